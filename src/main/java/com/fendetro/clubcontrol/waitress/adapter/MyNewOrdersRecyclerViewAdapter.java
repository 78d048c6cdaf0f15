/*
 * Shows each order in a list as a card with its id, formatted total, time, client name and a
 * nested list of its products. Clicking the card or its delete button passes the bound order to
 * the listener. The adapter keeps a reference to the caller's list and changes nothing itself, so
 * the listener or its owner must update that list and notify the adapter.
 */
package com.fendetro.clubcontrol.waitress.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.adapter.ItemsInOrderAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.common.view.ProductsListInOrderLayoutManager;
import com.fendetro.clubcontrol.waitress.fragment.SubmitedOrdersFragment;

import java.util.List;

public class MyNewOrdersRecyclerViewAdapter extends RecyclerView.Adapter<MyNewOrdersRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference rather than copied, so changes the caller makes show up only after a
     * notify call.
     */
    private final List<Order> mValues;
    /**
     * May be null, so both click handlers check it before calling.
     */
    private final SubmitedOrdersFragment.OnNewOrdersFragmentInteractionListener mListener;
    private String TAG = MyNewOrdersRecyclerViewAdapter.class.getSimpleName();

    public MyNewOrdersRecyclerViewAdapter(List<Order> items, SubmitedOrdersFragment.OnNewOrdersFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The order is stored on the holder so the click handlers report the order bound at click
        // time, even after the holder has been recycled for another position.
        holder.mItem = mValues.get(position);
        holder.mOrderIdView.setText("#" + mValues.get(position).getOrderID());
        // Shows the result of calculateBill, formatted as money for the view's context.
        holder.mTotalView.setText(Util.formatMoney(holder.mView.getContext(), mValues.get(position).calculateBill()));
        holder.mOrderTimeView.setText(mValues.get(position).getTime());
        // Each bind gives the nested products list a new ItemsInOrderAdapter over that order's
        // products.
        holder.productsList.setAdapter(new ItemsInOrderAdapter(mValues.get(position).getOrderedProductArrayList()));

        // The client name is always shown in parentheses. Unlike the ready-orders rows, this row
        // does not hide a missing name.
        holder.mTxtClientName.setText("(" + mValues.get(position).getClientName() + ")");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onNewOrderFragmentInteraction(holder.mItem);
                }

            }
        });

        // Only reports the delete request. The order stays in mValues until the listener removes
        // it and notifies the adapter.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onNewOrderDelete(holder.mItem);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the card's views once per inflated row and sets up the nested products list, so
     * binding only fills in values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderIdView;
        public final TextView mTotalView;
        RecyclerView productsList;
        public final TextView mOrderTimeView;
        public final TextView mTxtClientName;
        public Order mItem;
        AppCompatButton button;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderIdView = view.findViewById(R.id.order_id);
            mTotalView = view.findViewById(R.id.total_amount);
            button = view.findViewById(R.id.delete);
            productsList = view.findViewById(R.id.ordered_products_list);

            // The nested list's size does not depend on its adapter contents, so item changes do
            // not force it to lay itself out again.
            productsList.setHasFixedSize(true);

            ProductsListInOrderLayoutManager productsListInOrderLayoutManager = new ProductsListInOrderLayoutManager(mView.getContext());

            productsList.setLayoutManager(productsListInOrderLayoutManager);

            // Removes any touch listener from the nested list, so touches fall back to its default
            // handling.
            productsList.setOnTouchListener(null);


            mOrderTimeView = view.findViewById(R.id.order_time);
            mTxtClientName = view.findViewById(R.id.client_name);
        }

        @Override
        public String toString() {
            // Adds the shown total to the default description, which helps identify a holder in
            // logs.
            return super.toString() + " '" + mTotalView.getText() + "'";
        }
    }
}
