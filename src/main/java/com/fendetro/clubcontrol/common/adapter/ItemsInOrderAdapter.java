/*
 * Shows the items of one order as rows, each with the quantity and product name, a line total
 * formatted through Util.formatMoney, and a circular image whose border colour marks the item as
 * cold or warm. The adapter reads the list it was given directly, so the row count follows that
 * list's current size. MyOrdersRecyclerViewAdapter builds a new instance of it for each order row
 * it binds, over that order's own item list.
 */
package com.fendetro.clubcontrol.common.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.data.ItemInOrder;
import com.fendetro.clubcontrol.common.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ItemsInOrderAdapter extends RecyclerView.Adapter<ItemsInOrderAdapter.ViewHolder> {

    /**
     * Kept by reference and not copied, so changes to the caller's list appear only once the
     * RecyclerView is told of them.
     */
    private final List<ItemInOrder> mOrderedProductList;
    String TAG=ItemsInOrderAdapter.class.getSimpleName();

    public ItemsInOrderAdapter(List<ItemInOrder> items) {
        mOrderedProductList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product_in_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mOrderedProductList.get(position);
        // The title joins quantity and product name with one space, so quantity 2 of a product
        // named "Cola" shows "2 Cola".
        holder.mTitleView.setText(mOrderedProductList.get(position).getQuantity()+" "+mOrderedProductList.get(position).getProduct().getName());
        // The line total is the unit price times the quantity, taken before formatting. For
        // example, price 150 and quantity 3 pass 450 to Util.formatMoney.
        holder.mPriceView.setText(Util.formatMoney(holder.mView.getContext(),mOrderedProductList.get(position).getProduct().getPrice()*mOrderedProductList.get(position).getQuantity()));
        Log.d(TAG,"Namexxxx222: "+mOrderedProductList.get(position).getQuantity());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Recycled views keep their previous border colour, so it is set for both states.
        if (mOrderedProductList.get(position).isCold()){
            holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.cold));

        }else {
            holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.warm));
        }
        holder.mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderedProductList.size();
    }

    /**
     * Looks up the row's child views once per inflated view, so that binding a recycled row does
     * not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mPriceView;
        CircleImageView mImgView;
        public ItemInOrder mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView=view.findViewById(R.id.title);
            mPriceView=view.findViewById(R.id.price);
            mImgView=view.findViewById(R.id.img);
        }

        @Override
        public String toString() {
            // Adds the price text to the default description, which is useful in logs and the
            // debugger.
            return super.toString() + " '" + mPriceView.getText() + "'";
        }
    }
}
