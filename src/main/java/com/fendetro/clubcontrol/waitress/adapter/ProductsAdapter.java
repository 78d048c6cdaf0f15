/*
 * Lists products by name and formatted price, with row backgrounds that alternate, and filters
 * them by a case-insensitive name search. Two lists are kept: the full product list and the
 * filtered list that the rows show. Both start as the same list. The Filter builds a new filtered
 * list off the main thread, and publishResults swaps it in and redraws. A tap on a row passes that
 * row's product to the callback given at construction.
 */
package com.fendetro.clubcontrol.waitress.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.data.Product;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;
import com.fendetro.clubcontrol.common.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends
        RecyclerView.Adapter<ProductsAdapter.ViewHolder> implements Filterable {
    String TAG = ProductsAdapter.class.getSimpleName();
    /**
     * The full list that every search starts from. The filter never changes it.
     */
    private final List<Product> productList;
    /**
     * The list behind positions and item count. It is replaced only in publishResults.
     */
    private List<Product> filteredProductList;
    private ProductsAdapterInterface productsAdapterInterface;

    /**
     * The fragment passed in is stored as the click callback, so it must implement
     * ProductsAdapterInterface.
     */
    public ProductsAdapter(MakeOrderFragment productsAdapterInterface, List<Product> items) {
        productList = items;
        this.filteredProductList = items;
        this.productsAdapterInterface = productsAdapterInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions refer to the filtered list, not the full product list.
        holder.mItem = filteredProductList.get(position);
        holder.mTitleView.setText(filteredProductList.get(position).getName());
        holder.mPriceView.setText(Util.formatMoney(holder.mImgView.getContext(), filteredProductList.get(position).getPrice()));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ABC");
                // Reports the product the row shows, also while the list is about to change
                productsAdapterInterface.onProductClick(holder.mItem);
            }
        });

        // Stripes follow the visible position: rows 0 and 2 get the canvas colour, rows 1 and 3
        // are transparent. After filtering, a product's colour can change.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.colorCanvas));
        } else {
            holder.mView.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.transparent));
        }


    }

    @Override
    public int getItemCount() {
        return filteredProductList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, which shares the two list fields of this adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Product> results;
                // An empty query gives back the full list itself rather than a copy.
                if (charString.isEmpty()) {
                    results = productList;
                    Log.w(TAG, "charString is Empty: " + charString);
                } else {
                    Log.d(TAG, "charString is : " + charString);

                    ArrayList<Product> filteredList = new ArrayList<>();
                    for (Product product : productList) {
                        // Both strings are lower-cased before the substring test, so the query
                        // "COL" matches "Cola" and "Hot Chocolate".
                        if (product.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(product);
                        }
                    }

                    // The shown list changes only in publishResults, on the main thread
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query publishes the constructor's list unchanged, so this cast needs
                // that list to be an ArrayList. Any other List type throws ClassCastException
                // here.
                filteredProductList = (ArrayList<Product>) filterResults.values;
                // Every row is rebound, which also recomputes the alternating colours for the new
                // positions.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the fragment that receives product taps.
     */
    public interface ProductsAdapterInterface {
        void onProductClick(Product product);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mPriceView;
        public Product mItem;
        /**
         * Used here only as the source of a Context for formatting the price.
         */
        ImageView mImgView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.title);
            mPriceView = view.findViewById(R.id.price);
            mImgView = view.findViewById(R.id.img);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mPriceView.getText() + "'";
        }
    }
}
