/*
 * Shows ready orders as cards with id, total, time, counter, client name and products. Each card
 * has four marks: two the waitress can change and two cashier marks that this adapter only
 * displays. Clicks on the waitress checkboxes and on delete go to the fragment passed in, together
 * with the bound order. Delete is refused with an error toast while any of the four marks is
 * checked. The adapter keeps a reference to the caller's list and never changes it.
 */
package com.fendetro.clubcontrol.waitress.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.adapter.ItemsInOrderAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.common.view.ProductsListInOrderLayoutManager;
import com.fendetro.clubcontrol.waitress.fragment.ReadyOrdersFragment;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class ReadyOrdersRecyclerViewAdapter extends RecyclerView.Adapter<ReadyOrdersRecyclerViewAdapter.ViewHolder> {

    private final List<Order> mValues;
    /**
     * Not null-checked before use, unlike in the new-orders adapter, so the constructor must get a
     * fragment.
     */
    private final OnReadyOrdersFragmentInteractionListener mListener;
    private String TAG = ReadyOrdersRecyclerViewAdapter.class.getSimpleName();

    /**
     * The fragment is stored as the listener, so ReadyOrdersFragment must implement
     * OnReadyOrdersFragmentInteractionListener.
     */
    public ReadyOrdersRecyclerViewAdapter(List<Order> items, ReadyOrdersFragment listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_ready_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mOrderIdView.setText("#" + mValues.get(position).getOrderID());
        holder.mTotalView.setText(Util.formatMoney(holder.mView.getContext(), mValues.get(position).calculateBill()));
        holder.mOrderTimeView.setText(mValues.get(position).getTime());
        holder.productsList.setAdapter(new ItemsInOrderAdapter(mValues.get(position).getOrderedProductArrayList()));
        holder.mViewCounter.setText(mValues.get(position).getCounter());


        // An explicit no-op click handler on the card.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicking the row itself does nothing
            }
        });


        holder.mBtnPickedAndServed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order at the position captured at bind time, the checkbox's new state
                // and the checkbox itself.
                mListener.onMarkPickedAndServed(mValues.get(position), holder.mBtnPickedAndServed.isChecked(), holder.mBtnPickedAndServed);
            }
        });
        // The checkbox takes the order's stored state. A click listener, unlike a checked-change
        // listener, does not fire on setChecked, so this sync does not report a change back.
        if ((holder.mBtnPickedAndServed.isChecked() != mValues.get(position).isWaitressMarkedPickednServed())) {
            holder.mBtnPickedAndServed.setChecked(mValues.get(position).isWaitressMarkedPickednServed());
        }

        holder.mCheckBoxPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMarkPaid(mValues.get(position), holder.mCheckBoxPaid.isChecked(), holder.mCheckBoxPaid);
            }
        });
        if ((holder.mCheckBoxPaid.isChecked() != mValues.get(position).isWaitressMarkedPaid())) {
            holder.mCheckBoxPaid.setChecked(mValues.get(position).isWaitressMarkedPaid());
        }


        // The cashier marks have no listener here. They only mirror the order's state, which is
        // reset on every bind because holders are recycled.
        if ((holder.mBtnCashierMarkedServed.isChecked() != mValues.get(position).isCashierMarkedServed())) {
            holder.mBtnCashierMarkedServed.setChecked(mValues.get(position).isCashierMarkedServed());
        }


        if ((holder.mBtnCashierMarkedPaid.isChecked() != mValues.get(position).isCashierMarkedPiad())) {
            holder.mBtnCashierMarkedPaid.setChecked(mValues.get(position).isCashierMarkedPiad());
        }

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // an order can only be deleted once every mark is cleared
                 if (holder.mCheckBoxPaid.isChecked()
                         || holder.mBtnCashierMarkedPaid.isChecked() || holder.mBtnCashierMarkedServed.isChecked() || holder.mBtnPickedAndServed.isChecked()
                 ) {
                    // Example: with only the paid box checked, the condition is true, so the error
                    // toast shows and the listener is not called.
                    Toasty.error(holder.mView.getContext(), holder.mView.getContext().getResources().getString(R.string.unckeck_all), Toast.LENGTH_LONG).show();
                } else {
                    mListener.onDeleteOrder(mValues.get(position));

                }
            }
        });


        // A null or empty name hides the view. Visibility is set in both branches because a
        // recycled holder may keep it from a previous order.
        String s = mValues.get(position).getClientName();
        if (s == null || s.length() < 1) {
            holder.mTxtClientName.setVisibility(View.GONE);
        } else {
            holder.mTxtClientName.setVisibility(View.VISIBLE);
            holder.mTxtClientName.setText("(" + s + ")");
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Implemented by the fragment that owns the ready-orders list. The checkbox passed with each
     * mark change is the view that was clicked.
     */
    public interface OnReadyOrdersFragmentInteractionListener {
        void onMarkPickedAndServed(Order order, boolean checked, AppCompatCheckBox appCompatCheckBox);

        void onMarkPaid(Order order, boolean checked, AppCompatCheckBox appCompatCheckBox);

        void onDeleteOrder(Order order);
    }

    /**
     * Looks up all card views and the four mark checkboxes once per inflated row, and sets up the
     * nested products list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderIdView;
        public final TextView mTotalView;
        RecyclerView productsList;
        public final TextView mOrderTimeView;
        AppCompatCheckBox mBtnPickedAndServed;
        AppCompatCheckBox mCheckBoxPaid;
        public final TextView mViewCounter;
        AppCompatCheckBox mBtnCashierMarkedServed;
        AppCompatCheckBox mBtnCashierMarkedPaid;
        public final TextView mTxtClientName;
        public Order mItem;

        AppCompatButton mBtnDelete;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderIdView = view.findViewById(R.id.order_id);
            mTotalView = view.findViewById(R.id.total_amount);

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
            mBtnPickedAndServed = view.findViewById(R.id.btn_mark_ready);
            mCheckBoxPaid = view.findViewById(R.id.paid);
            mViewCounter = view.findViewById(R.id.counter);
            mBtnCashierMarkedServed = view.findViewById(R.id.cashier_marked_picked);
            mBtnCashierMarkedPaid = view.findViewById(R.id.cashier_marked_paid);
            mTxtClientName = view.findViewById(R.id.client_name);

            mBtnDelete = view.findViewById(R.id.delete);
        }

        @Override
        public String toString() {
            // Adds the shown total to the default description for log output.
            return super.toString() + " '" + mTotalView.getText() + "'";
        }
    }
}
