/*
 * Lists orders, one row each, showing "#" plus the order ID, the bill from Order.calculateBill
 * formatted as money, the order time, and a nested RecyclerView of the order's items. Each bind
 * gives the inner list a new ItemsInOrderAdapter over that order's own item list. As a result, a
 * recycled row never shows the items of the order it held before. The inner list's layout manager
 * and fixed-size flag are set once, when the holder is built, and are kept across binds.
 */
package com.fendetro.clubcontrol.common.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.activity.MyOrdersActivity;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.common.view.ProductsListInOrderLayoutManager;

import java.util.List;

public class MyOrdersRecyclerViewAdapter extends RecyclerView.Adapter<MyOrdersRecyclerViewAdapter.ViewHolder> {

    private final List<Order> mValues;
    private final OnMyOrdersFragmentInteractionListener mListener;
    private String TAG=MyOrdersRecyclerViewAdapter.class.getSimpleName();

    /**
     * The activity is stored as an OnMyOrdersFragmentInteractionListener, so MyOrdersActivity must
     * implement that interface for this call to compile.
     */
    public MyOrdersRecyclerViewAdapter(List<Order> items, MyOrdersActivity listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_orders_, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // For example, an order whose ID is "17" shows "#17".
        holder.mOrderIdView.setText("#"+mValues.get(position).getOrderID());
        // The total is not stored on the order. calculateBill sums price times quantity over the
        // order's items each time the row is bound.
        holder.mTotalView.setText(Util.formatMoney(holder.mView.getContext(),mValues.get(position).calculateBill()));
        holder.mOrderTimeView.setText(mValues.get(position).getTime());

        // A fresh adapter per bind replaces whatever list the recycled holder showed before. This
        // also makes the inner list pick up the order's current items.
        holder.productsList.setAdapter(new ItemsInOrderAdapter(mValues.get(position).getOrderedProductArrayList()));
        Log.d(TAG,"holder.productsList: "+holder.productsList.getAdapter().getItemCount());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderIdView;
        public final TextView mTotalView;
         RecyclerView productsList;
        public final TextView mOrderTimeView;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderIdView = view.findViewById(R.id.order_id);
            mTotalView = view.findViewById(R.id.total_amount);
            productsList = view.findViewById(R.id.ordered_products_list);
            // Tells RecyclerView that the inner list's own size does not depend on its adapter's
            // contents, so content changes need not trigger a new layout of the parent.
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(new ProductsListInOrderLayoutManager(mView.getContext()));
            // Clears any touch listener set on the inner list.
            productsList.setOnTouchListener(null);
            mOrderTimeView = view.findViewById(R.id.order_time);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTotalView.getText() + "'";
        }
    }

    /**
     * Declares no methods; it serves only as the type the constructor's listener is stored under.
     */
    public interface OnMyOrdersFragmentInteractionListener {
    }
}
