/*
 * Renders each order in a shared list as a card and forwards "mark ready" taps to a listener. A
 * card shows the order ID, the formatted bill, the time, the waitress (or a "by me" label) and a
 * nested list of the ordered products. The adapter keeps the list it was given, so the owner
 * changes that list and then calls notifyDataSetChanged for new data to appear.
 */
package com.fendetro.clubcontrol.bartender.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.adapter.ItemsInOrderAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.common.view.ProductsListInOrderLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewOrdersRecyclerViewAdapter extends RecyclerView.Adapter<NewOrdersRecyclerViewAdapter.ViewHolder> {
    /**
     * This is the caller's list object itself, not a copy, so changes the owner makes to it show
     * up here after a notify call.
     */
    private final List<Order> mValues;
    private final OnNewOrderInteractionListener mListener;
    private String TAG =NewOrdersRecyclerViewAdapter.class.getSimpleName();

    /**
     * The fragment is accepted as the listener because it implements
     * OnNewOrderInteractionListener.
     */
    public NewOrdersRecyclerViewAdapter(List<Order> items, NewOrdersFragment listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_new_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The order is stored on the holder so the button handler reads the order bound to this
        // row when it is tapped, not when it was bound.
        holder.mItem = mValues.get(position);
        holder.mOrderIdView.setText("#"+mValues.get(position).getOrderID());
        holder.mTotalView.setText(Util.formatMoney(holder.mView.getContext(), (mValues.get(position).calculateBill())));
        holder.mOrderTimeView.setText(mValues.get(position).getTime());

        // If the waitress name matches the stored USER_FULL_NAME setting, the card shows the
        // "ordered by me" string. When that setting is absent its default is an empty string.
        if (mValues.get(position).getWaitressName().equals(DBUtils.getSetting(holder.mView.getContext(), "USER_FULL_NAME",""))){
            holder.mWaitessNameView.setText(holder.mView.getContext().getString(R.string.ordered_by_me));
        }else {
            holder.mWaitessNameView.setText(mValues.get(position).getWaitressName());
        }

        // A new nested adapter is built on every bind, so a recycled row always shows the products
        // of the order now bound to it.
        ItemsInOrderAdapter itemsInOrderAdapter = new ItemsInOrderAdapter(mValues.get(position).getOrderedProductArrayList());
        holder.productsList.setAdapter(itemsInOrderAdapter);

        Log.d(TAG, "holder.productsList: "+holder.productsList.getAdapter().getItemCount());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.mBtnMarkReadyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then a tap on the button does nothing.
                if (null != mListener) {
                    mListener.onMarkedReady(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the views of one card, looked up once when the card is created and reused by every
     * later bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderIdView, mOrderTimeView;
        public final TextView mWaitessNameView;
        public final Button mBtnMarkReadyView;
        public final CircleImageView mWaitressPicView;
        public final TextView mTotalView;
        RecyclerView productsList;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderIdView =  view.findViewById(R.id.order_id);
            mTotalView =  view.findViewById(R.id.total_amount);

            productsList = view.findViewById(R.id.ordered_products_list);
            // The nested product list gets its own layout manager here, once per card, because
            // every card owns a separate RecyclerView.
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(new ProductsListInOrderLayoutManager(mView.getContext()));
            productsList.setOnTouchListener(null);

            mOrderTimeView =  view.findViewById(R.id.order_time);
            mBtnMarkReadyView =  view.findViewById(R.id.btn_mark_ready);
            mWaitressPicView = view.findViewById(R.id.img);
            mWaitessNameView = view.findViewById(R.id.waitress_name);
        }

        @Override
        public String toString() {
            // Adds the displayed total to the default text, for logging.
            return super.toString() + " '" + mTotalView.getText() + "'";
        }
    }

    /**
     * Implemented by NewOrdersFragment, which sends the mark-ready request for the given order.
     */
    public interface OnNewOrderInteractionListener {
        void onMarkedReady(Order item);
    }
}
