/*
 * Binds a list of Order objects into rows that show the order number, the bill total, the order
 * time, who ordered it and the ordered products, plus four checkboxes for the cashier and waitress
 * served and paid states and a delete button. Every click is passed to the
 * MyOnOldOrdersFragmentInteractionListener together with the order at the row's bound position,
 * and the adapter itself never changes an order. The list given to the constructor is kept by
 * reference, so the caller must notify the adapter after changing it. Checkbox states are copied
 * from the order on each bind, so a recycled row never shows stale ticks.
 */
package com.fendetro.clubcontrol.bartender.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.bartender.fragment.InProcessOrdersFragment;
import com.fendetro.clubcontrol.common.adapter.ItemsInOrderAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.common.view.ProductsListInOrderLayoutManager;

import es.dmoral.toasty.Toasty;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link MyOnOldOrdersFragmentInteractionListener}.
 */
public class InProcessOrdersRecyclerViewAdapter extends RecyclerView.Adapter<InProcessOrdersRecyclerViewAdapter.ViewHolder> {
    private String TAG = InProcessOrdersRecyclerViewAdapter.class.getSimpleName();
    private final List<Order> mValues;
    private final MyOnOldOrdersFragmentInteractionListener mListener;

    /**
     * The listener argument is an InProcessOrdersFragment stored as the interface type, so that
     * fragment has to implement MyOnOldOrdersFragmentInteractionListener for this to compile.
     */
    public InProcessOrdersRecyclerViewAdapter(List<Order> items, InProcessOrdersFragment listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_old_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // The order ID gets a "#" prefix, so ID 42 shows as "#42".
        holder.mOrderIdView.setText("#"+mValues.get(position).getOrderID());
        // The total is recalculated from the order's items on every bind and is not cached.
        holder.mTotalView.setText(Util.formatMoney(holder.mView.getContext(), mValues.get(position).calculateBill()));

        holder.mOrderTimeView.setText(mValues.get(position).getTime());
        // The USER_FULL_NAME setting defaults to an empty string when it is absent, so without a
        // stored name only an order whose waitress name is empty is labelled as ordered by me.
        String myName = DBUtils.getSetting(holder.mView.getContext(), "USER_FULL_NAME", "");
        if(mValues.get(position).getWaitressName().equals(myName)){
            holder.mWaitessNameView.setText(holder.mView.getContext().getString(R.string.ordered_by_me));
        } else {
            holder.mWaitessNameView.setText(mValues.get(position).getWaitressName());
        }

        /* Get the items ordered */
        holder.productsList.setAdapter(new ItemsInOrderAdapter(mValues.get(position).getOrderedProductArrayList()));
        Log.d(TAG,"holder.productsList: "+holder.productsList.getAdapter().getItemCount());

        /* Set clickable effect on whole row */
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This is a click listener, not a checked-change listener, so the setChecked sync below
        // never calls back into the listener. Only a real tap does, and by then isChecked already
        // holds the new, toggled state.
        holder.mBtnPickedAndServed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the row is bound, so the list must be rebound after items
                // are inserted or removed, or this click will act on whatever order now sits at
                // that index.
                mListener.onMarkPickedAndServed(mValues.get(position), holder.mBtnPickedAndServed.isChecked(), holder.mBtnPickedAndServed);
            }
        });
        // The checkbox is changed only when it differs from the order's cashier-served flag, so a
        // recycled row takes on this order's state.
        if(holder.mBtnPickedAndServed.isChecked()!=mValues.get(position).isCashierMarkedServed()) holder.mBtnPickedAndServed.setChecked(mValues.get(position).isCashierMarkedServed());

        holder.mCheckBoxPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onMarkPaid(mValues.get(position), holder.mCheckBoxPaid.isChecked(), holder.mCheckBoxPaid);
            }
        });
        if(holder.mCheckBoxPaid.isChecked()!=mValues.get(position).isCashierMarkedPiad()) holder.mCheckBoxPaid.setChecked(mValues.get(position).isCashierMarkedPiad());

        holder.mBtnWaitressMarkedPicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onWaitressMarkPickedAndServed(mValues.get(position), holder.mBtnWaitressMarkedPicked.isChecked());
            }
        });
        if(holder.mBtnWaitressMarkedPicked.isChecked()!=mValues.get(position).isWaitressMarkedPickednServed()) holder.mBtnWaitressMarkedPicked.setChecked(mValues.get(position).isWaitressMarkedPickednServed());

        holder.mBtnWaitressMarkedPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onWaitressMarkPaid(mValues.get(position), holder.mBtnWaitressMarkedPaid.isChecked());
            }
        });
        if(holder.mBtnWaitressMarkedPaid.isChecked()!=mValues.get(position).isWaitressMarkedPaid()) holder.mBtnWaitressMarkedPaid.setChecked(mValues.get(position).isWaitressMarkedPaid());

        // A missing USER_ID falls back to -1, and a value that is not numeric throws
        // NumberFormatException during bind.
        int myUserID = Integer.parseInt(DBUtils.getSetting(holder.mView.getContext(), "USER_ID", "-1"));
        // The waitress checkboxes are enabled only when the current user is both the waitress and
        // the cashier of the order. For example, user 7 on an order with waitress 7 and cashier 3
        // sees them disabled.
        if(mValues.get(position).getWaitressId()==myUserID&&mValues.get(position).getCashierId()==myUserID) {
            holder.mBtnWaitressMarkedPicked.setEnabled(true);
            holder.mBtnWaitressMarkedPaid.setEnabled(true);
        } else {
            holder.mBtnWaitressMarkedPicked.setEnabled(false);
            holder.mBtnWaitressMarkedPaid.setEnabled(false);
        }
        if(holder.mBtnWaitressMarkedPicked.isChecked()!=mValues.get(position).isWaitressMarkedPickednServed()) holder.mBtnWaitressMarkedPicked.setChecked(mValues.get(position).isWaitressMarkedPickednServed());
        if(holder.mBtnWaitressMarkedPaid.isChecked()!=mValues.get(position).isWaitressMarkedPaid()) holder.mBtnWaitressMarkedPaid.setChecked(mValues.get(position).isWaitressMarkedPaid());

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused with an error toast while either cashier box, paid or
                // picked-and-served, is ticked, and the waitress boxes play no part. The check
                // reads the checkboxes' current state rather than the order's fields.
                if(holder.mCheckBoxPaid.isChecked()||holder.mCheckBoxPaid.isChecked()||holder.mBtnPickedAndServed.isChecked()||holder.mBtnPickedAndServed.isChecked()) {
                    Toasty.error(holder.mView.getContext(), holder.mView.getContext().getResources().getString(R.string.unckeck_all), Toast.LENGTH_LONG).show();
                } else {
                    mListener.onDeleteOrder(mValues.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so the list and the notify calls must
        // stay in step.
        return mValues.size();
    }

    /**
     * Looks up a row's views once when the row is inflated, so rebinding a recycled row only sets
     * values and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderIdView;
        public final TextView mTotalView;
        RecyclerView productsList;
        public final TextView mOrderTimeView;
        public final TextView mWaitessNameView;
        AppCompatCheckBox mBtnPickedAndServed;
        AppCompatCheckBox mCheckBoxPaid;
        AppCompatCheckBox mBtnWaitressMarkedPicked;
        AppCompatCheckBox mBtnWaitressMarkedPaid;
        AppCompatButton mBtnDelete;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderIdView = view.findViewById(R.id.order_id);
            mTotalView = view.findViewById(R.id.total_amount);
            productsList = view.findViewById(R.id.ordered_products_list);
            // setHasFixedSize tells the inner list that changes to its adapter's content do not
            // change its own size, so it can skip relayout when rows change.
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(new ProductsListInOrderLayoutManager(mView.getContext()));
            // Passing null clears any touch listener on the nested product list.
            productsList.setOnTouchListener(null);
            mOrderTimeView = view.findViewById(R.id.order_time);
            mWaitessNameView = view.findViewById(R.id.waitress_name);
            mBtnPickedAndServed = view.findViewById(R.id.btn_mark_ready);
            mCheckBoxPaid = view.findViewById(R.id.paid);
            mBtnWaitressMarkedPicked = view.findViewById(R.id.waitress_marked_picked);
            mBtnWaitressMarkedPaid = view.findViewById(R.id.waitress_marked_paid);
            mBtnDelete = view.findViewById(R.id.delete);
        }

        @Override
        public String toString() {
            // Adds the shown total to the default description to make holders easier to tell apart
            // in logs.
            return super.toString() + " '" + mTotalView.getText() + "'";
        }
    }

    /**
     * The cashier callbacks also receive the checkbox that was clicked, so the implementation can
     * update or revert it after handling the change. The waitress callbacks receive only the order
     * and the new boolean state.
     */
    public interface MyOnOldOrdersFragmentInteractionListener {
        void onMarkPickedAndServed(Order order, boolean markReady, AppCompatCheckBox checkBox);
        void onMarkPaid(Order order, boolean markPaid, AppCompatCheckBox checkBox);
        void onWaitressMarkPickedAndServed(Order order, boolean markReady);
        void onWaitressMarkPaid(Order order, boolean markPaid);
        void onDeleteOrder(Order order);
    }
}
