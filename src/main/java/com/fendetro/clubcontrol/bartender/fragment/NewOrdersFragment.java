/*
 * Shows the new orders waiting at the bartender's counter and keeps them current by polling a
 * server. onCreate builds a Volley queue and one POST request that is reused. onViewCreated sets
 * up the views and starts a thread that calls fetchNewOrders at every Util.INTERVAL_CHECK. A flag
 * keeps a poll from queueing while the previous request is still pending. A successful reply
 * rebuilds orderArrayList, refreshes the adapter and sends the count to the host activity.
 * Repeated failures replace the list with an error panel that has a retry button. Marking an order
 * ready sends a separate request and reports the outcome in a toast or a retry dialog.
 */
package com.fendetro.clubcontrol.bartender.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.bartender.adapter.NewOrdersRecyclerViewAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the OnNewOrdersFragmentInteractionListener
 * interface.
 */
public class NewOrdersFragment extends Fragment implements NewOrdersRecyclerViewAdapter.OnNewOrderInteractionListener {
    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private RelativeLayout relativeLayoutError;
    String TAG = "..." +NewOrdersFragment.class.getSimpleName();
    RequestQueue requestQueue;
    StringRequest request ;
    /**
     * Set in onCreate and cleared in onDestroy. The polling loop reads it from its own thread,
     * which is why it is volatile.
     */
    volatile boolean iaAlive = false;
    /**
     * The running loop compares this field with its own thread. Replacing or nulling the field
     * therefore makes an older loop exit on its next check.
     */
    volatile Thread pollingThread;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    NewOrdersRecyclerViewAdapter mAdapter;

    /**
     * Cleared just before the orders request is queued and set again in both the success and the
     * error callback, so polls are skipped until the pending request finishes.
     */
    volatile boolean isFreeToMakeNewRequest = true;
    String URL_ORDERS = Util.SERVER_ADDRESS + "cashier-get-orders.php";
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    private int mColumnCount = 1;
    /**
     * Counts failures in a row; any successful reply resets it to 0.
     */
    private int mFailureCount =0;

    private OnNewOrdersFragmentInteractionListener mListener;

    @SuppressWarnings("unused")
    public static NewOrdersFragment newInstance(int columnCount) {
        NewOrdersFragment fragment = new NewOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewOrdersFragment() {
    }

    /**
     * The queue and the reusable request are built here, before any view exists, so they last
     * until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        iaAlive = true;
        requestQueue = Volley.newRequestQueue(getContext());
        createRequest();
    }

    /**
     * Builds the single request that every poll, swipe and retry sends. Its parameters are read in
     * getParams when the request is sent, so setting changes are picked up without rebuilding it.
     */
    void createRequest(){
        request = new  StringRequest(Request.Method.POST, URL_ORDERS, resp -> {
            Log.d(TAG, "Response_in_onResponse_new_orders: "+Html.fromHtml(resp));
            isFreeToMakeNewRequest = true;
            // Passes the current list together with the raw reply and keeps the list returned as
            // the new data.
            orderArrayList = Util.makeOrdersArrayList(orderArrayList, resp);

            if (mListener!=null){
                // The host may already be detached, and then no count is reported.
                mListener.onFinishedNewOrdersRequest(orderArrayList.size());
            }

            mAdapter.notifyDataSetChanged();

            // The list is hidden at start and after an error panel, so the first successful reply
            // after either one shows it again.
            if (recyclerView.getVisibility()==View.GONE){
                relativeLayoutError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
            mFailureCount =0;
        }, error -> {
            // The flag is also released on failure, so polling keeps going after errors.
            isFreeToMakeNewRequest = true;
            swipeRefreshLayout.setRefreshing(false);

            // Show the error view only after several failures in a row
            mFailureCount++;
            // If the limit were 3, the first two failures in a row would only stop the refresh
            // spinner, and the third would bring up the error panel.
            if (mFailureCount >= Util.MAX_NET_FAILS_TO_SHOW_ERROR){
                showNetworkError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Each setting falls back to "-1" when it is not stored.
                params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                params.put("order_type", "1");
                params.put("user_type_id", DBUtils.getSetting(getContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));
                params.put("counter_id", DBUtils.getSetting(getContext(), "SETTING_KEY_CASHIER_COUNTER_ID", "-1"));
                return params;
            }
        };
    }

    /**
     * Chooses the message from the text of the error. NoConnectionError and TimeoutError are
     * checked first. Any other text containing "java.net" or "com.android.volley" counts as a
     * general network error, and everything else shows the raw error. The timeout check must come
     * before the general test, because its text also contains "com.android.volley". In every
     * branch the list is hidden, and the retry button hides the panel and fetches again.
     */
    private void showNetworkError(VolleyError error) {
        if (error.toString().startsWith("com.android.volley.NoConnectionError")) {

            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.no_conn);

            // This branch leaves the button text as it is, so it shows the layout's text or
            // whatever an earlier branch set.
            relativeLayoutError.findViewById(R.id.btn_on_error_view).setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchNewOrders();
            });
        }else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_timeout);

            Button button = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button.setText(getString(R.string.retry));
            button.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchNewOrders();
            });

        } else if (error.toString().contains("java.net")
                || error.toString().contains("com.android.volley")) {

            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_error);

            Button button = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button.setText(getString(R.string.retry));
            button.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchNewOrders();
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(getString(R.string.unexpected_network_error) +": "+error.toString());

            Button button = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button.setText(getString(R.string.retry));
            button.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchNewOrders();
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The inactivity check runs only when the page becomes visible to the user, not when it is
        // hidden.
        if (isVisibleToUser){
            Util.checkInactivityTimeout((AppCompatActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neworders_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found and the adapter attached before polling starts, because the reply
        // callback uses recyclerView, mAdapter and swipeRefreshLayout.
        manageViews();

        // Poll for new orders while the fragment is alive and has its view, one thread at a time
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops once the fragment is destroyed or once this thread is no longer
                // the one held in pollingThread.
                while (iaAlive && pollingThread == Thread.currentThread()){
                    if (isFreeToMakeNewRequest){
                        Log.d(TAG, "Makin request isFreeToMakeNewRequest is true " );
                        fetchNewOrders();
                    }else {
                        Log.d(TAG, "Not makin request isFreeToMakeNewRequest is false " );
                    }
                    // The thread sleeps after every pass, whether or not a request was sent, so
                    // checks are spaced by the interval.
                    Util.sleepMilli(Util.INTERVAL_CHECK);
                }
            }
        });
        pollingThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field makes the running loop exit on its next pass, so polling stops while
        // the view is gone. The next onViewCreated starts a new thread.
        pollingThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also ends the polling loop, in case its thread is still running.
        iaAlive = false;
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * Runs only when the view exists. It wires the error panel, the list and the swipe-to-refresh
     * control to the fields that the callbacks use.
     */
    private void manageViews(){
        if (getView() != null) {
            relativeLayoutError = (getView().findViewById(R.id.error));
            relativeLayoutError.setVisibility(View.GONE);

            recyclerView = (getView().findViewById(R.id.recycler_view));
            recyclerView.setHasFixedSize(true);
            // A column count of 0, 1 or a negative number gives a vertical list; a larger count
            // gives a grid with that many columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            }
            // The list starts hidden and is shown by the first successful reply.
            recyclerView.setVisibility(View.GONE);

            // The adapter gets the fragment's current orderArrayList object, and the reply
            // callback notifies it after rebuilding that list.
            mAdapter = new NewOrdersRecyclerViewAdapter(orderArrayList, NewOrdersFragment.this);
            recyclerView.setAdapter(mAdapter);

            swipeRefreshLayout = getView().findViewById(R.id.swipe);

            // A swipe while a request is pending queues nothing. The spinner then stops when the
            // pending request finishes.
            swipeRefreshLayout.setOnRefreshListener(
                    () -> fetchNewOrders()
            );

            hideErrorView();
        }
    }

    private void hideErrorView(){
        if (getView() != null) {
            getView().findViewById(R.id.error).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching throws a
        // RuntimeException.
        if (context instanceof OnNewOrdersFragmentInteractionListener) {
            mListener = (OnNewOrdersFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOldOrdersFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later replies do not call into a detached activity; the reply callback
        // checks for null.
        mListener = null;
    }

    /**
     * Called from the polling thread, the swipe control and the retry buttons. It queues the
     * shared request only when the fragment has a context, because getParams reads settings
     * through getContext, and only when no earlier request is pending.
     */
    private void fetchNewOrders() {
        if (getContext() !=null && isFreeToMakeNewRequest) {
            isFreeToMakeNewRequest = false;
            requestQueue.add(request);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNewOrdersFragmentInteractionListener {
        void onNewOrderFragmentInteraction(Order order);
        /**
         * Receives the number of orders after each successful fetch.
         */
        void onFinishedNewOrdersRequest(int newOrdersCount);
    }

    /**
     * Sends one mark-ready request for the given order through the fragment's queue, so onDestroy
     * cancels it as well. A new request object is built on each call, which lets the retry buttons
     * below simply call this method again with the same order.
     */
    @Override
    public void onMarkedReady(Order order) {
        if (getContext() != null) {
            RequestQueue requestQueue;
            requestQueue = this.requestQueue;
            String URL_MARK_ORDER_READY = Util.SERVER_ADDRESS + "cashier-mark-order-ready.php";
            StringRequest request = new StringRequest(Request.Method.POST, URL_MARK_ORDER_READY, response -> {
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A "status" of "0" counts as success and any other value as failure. A reply
                    // that is not JSON, or has no "status" key, goes to the catch block.
                    if (jsonObject.getString("status").equals("0")) {
                        Toasty.success(getContext(), getString(R.string.successful)).show();
                    } else {
                        Toasty.error(getContext(), getString(R.string.failed)).show();
                    }

                } catch (JSONException e) {
                    Toasty.error(getContext(),  getString(R.string.server_data_issues)).show();
                    Log.e(TAG, "JSOn_Error: " + e.toString());
                    e.printStackTrace();
                }

                // The refresh spinner is stopped even though this request did not start it.
                swipeRefreshLayout.setRefreshing(false);
            }, error -> {
                // Errors are classified by the text of the error, in the same order as in
                // showNetworkError. Each dialog cannot be dismissed by tapping outside it, Retry
                // resends the request, and Close does nothing.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkedReady(order);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false)
                            .show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {

                    // The timeout message has the raw error text appended to it.
                    String errorDesc = getString(R.string.time_out_error) + error.toString();

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorDesc)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkedReady(order);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false)
                            .show();
                } else if (error.toString().contains("java.net")
                        || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkedReady(order);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false)
                            .show();
                } else {
                    Log.d(TAG, error.toString());
                    String errorDesc = getString(R.string.unexpected_network_error) + ": " + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorDesc)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkedReady(order);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false)
                            .show();
                }

            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    // Asks the server to set the order's ready value to "1" for this order at the
                    // stored counter.
                    params.put("new_value", "1");
                    params.put("order_id", order.getOrderID());
                    params.put("counter_id", DBUtils.getSetting(getContext(), "SETTING_KEY_CASHIER_COUNTER_ID", "-1"));

                    return params;
                }
            };

            requestQueue.add(request);
        }
    }
}
