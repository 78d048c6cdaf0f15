/*
 * Shows a waiter's list of ready orders and keeps it current by polling a server endpoint through
 * Volley; each row can mark its order picked and served, mark it paid, or delete it. onCreate
 * builds one request queue and one reusable poll request, and onViewCreated binds the list views
 * and starts a background thread that calls fetchReadyOrders every Util.INTERVAL_CHECK
 * milliseconds. Pull-to-refresh and the error view's retry button also call fetchReadyOrders,
 * which queues the poll only while isFreeToMakeNewRequest is set; either of the poll's listeners
 * sets that flag again. A successful poll replaces the shared order list, refreshes the adapter,
 * notifies the host and may post a notification, while failed polls are counted and shown only
 * past a limit. Row actions send one-off POST requests whose failures open retry dialogs, and
 * onDestroy ends the loop and cancels whatever is still queued.
 */
package com.fendetro.clubcontrol.waitress.fragment;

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
import androidx.appcompat.widget.AppCompatCheckBox;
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
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.waitress.adapter.ReadyOrdersRecyclerViewAdapter;
import com.fendetro.clubcontrol.waitress.notif.ReadyOrdersNotification;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener, so checkbox and delete taps on each row arrive in the three
 * row-action methods below; the hosting context must in turn implement the nested interface, or
 * onAttach throws.
 */
public class ReadyOrdersFragment extends Fragment implements ReadyOrdersRecyclerViewAdapter.OnReadyOrdersFragmentInteractionListener {

    /**
     * Log tag for every Log.d call here, built from a fixed prefix and the simple class name.
     */
    String TAG = "..." + ReadyOrdersFragment.class.getSimpleName();
    ReadyOrdersRecyclerViewAdapter mAdapter;
    RequestQueue requestQueue;
    StringRequest request;
    /**
     * The polling loop runs only while this is true; onCreate sets it and onDestroy clears it, and
     * it is volatile because the polling thread reads what the main thread writes.
     */
    volatile boolean iaAlive = false;
    /**
     * Cleared by fetchReadyOrders as it queues the poll request and set again first thing in both
     * of that request's listeners; while it is false, the loop, the swipe gesture and the retry
     * buttons queue nothing. If the request is cancelled in onDestroy, neither listener runs and
     * it stays false, by which time iaAlive is already false.
     */
    volatile boolean isFreeToMakeNewRequest = true;
    /**
     * Identity of the one thread allowed to keep looping; a loop whose own thread no longer
     * matches this field exits, so clearing or replacing the field stops the older thread.
     */
    volatile Thread pollingThread;
    /**
     * Poll endpoint, the server base from Util plus the script name; createRequest reads it once
     * and every poll reuses it.
     */
    String URL_ORDERS = Util.SERVER_ADDRESS + "waitress-get-orders.php";
    /**
     * Set to 1 or 0 by each mark action from the checkbox value it is given.
     */
    int mNewOrderStatus = 0;
    private OnReadyOrdersFragmentInteractionListener mListener;
    /**
     * The list the adapter was built with; the poll response handler assigns here whatever
     * Util.makeOrdersArrayList returns for the current list and the response text.
     */
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Default of 1 gives a single-column vertical list when no arguments were set.
     */
    private int mColumnCount = 1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout relativeLayoutError;

    public ReadyOrdersFragment() {
    }

    /**
     * Stores the column count in the fragment's argument bundle, which Android keeps when it
     * recreates the fragment, so onCreate can read it back. For example, newInstance(3) leads
     * manageViews to a three-column grid, while 1, 0 or a negative value gives a vertical list.
     */
    @SuppressWarnings("unused")
    public static ReadyOrdersFragment newInstance(int columnCount) {
        ReadyOrdersFragment fragment = new ReadyOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the queue and the poll request before any view exists, so both are ready when
     * onViewCreated starts the polling thread; getContext() must be non-null here, which holds
     * once the fragment is attached.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ids that manageViews looks up (error, recycler_view, swipe) must exist in this
        // layout, or its calls on the found views fail.
        return inflater.inflate(R.layout.fragment_ready_orders_list, container, false);
    }

    /**
     * Views are bound first because the poll response handler uses mAdapter, recyclerView and
     * swipeRefreshLayout, and the new thread's first pass may queue a poll at once. Each new view
     * starts and stores a new thread, which makes any earlier loop fail its identity check.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageViews();
        // One polling thread at a time, while the fragment has its view
        pollingThread = new Thread(new Runnable() {
            public void run() {
                // Both conditions are checked only before each pass, so a stopped loop may finish
                // its current sleep before it exits; the first pass tries a poll at once rather
                // than after one interval.
                while (iaAlive && pollingThread == Thread.currentThread()) {
                    if (isFreeToMakeNewRequest) {
                        Log.d(TAG, "Makin request isFreeToMakeNewRequest is true ");
                        fetchReadyOrders();
                    } else {
                        Log.d(TAG, "Not makin request isFreeToMakeNewRequest is false ");
                    }
                    // Paces the loop from the moment a poll was queued, not from when its answer
                    // arrived, so a slow answer makes the next pass find the flag still cleared
                    // and skip.
                    Util.sleepMilli(Util.INTERVAL_CHECK);
                }
            }
        });
        pollingThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference, not interrupting the thread, is what ends the loop: it stops at
        // its next check. iaAlive stays true, so a rebuilt view can start a new loop.
        pollingThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loop even if its thread still matches pollingThread; it is cleared before the
        // queue is stopped.
        iaAlive = false;
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * Does nothing when the fragment has no view. The adapter receives the current list reference,
     * and the swipe gesture goes through fetchReadyOrders, which queues nothing while a poll is
     * pending; the spinner then stops when that pending poll's listener runs.
     */
    private void manageViews() {
        View view = getView();
        if (null != view) {

            relativeLayoutError = view.findViewById(R.id.error);
            relativeLayoutError.setVisibility(View.GONE);

            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            // A count of 3 gives a three-column grid; 1 or less falls back to a vertical linear
            // list.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            }


            recyclerView.setVisibility(View.GONE); //show this view after the first set of orders has been fetched

            mAdapter = new ReadyOrdersRecyclerViewAdapter(orderArrayList, this);
            recyclerView.setAdapter(mAdapter);

            swipeRefreshLayout = view.findViewById(R.id.swipe);
            swipeRefreshLayout.setOnRefreshListener(() -> fetchReadyOrders());

            // Repeats the hiding done above through a fresh lookup by id on the current view.
            hideErrorView();

        }
    }

    /**
     * No-op when the fragment has no view, for example after onDestroyView.
     */
    private void hideErrorView() {
        if (getView() != null) {
            getView().findViewById(R.id.error).setVisibility(View.GONE);
        }
    }

    /**
     * Fails fast with a RuntimeException naming the context when the host does not implement the
     * listener, so mListener is either the host or null after detach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReadyOrdersFragmentInteractionListener) {
            mListener = (OnReadyOrdersFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnReadyOrdersFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the poll response handler, which checks for null, stops reporting counts to a
        // detached host.
        mListener = null;
    }

    /**
     * Built once and queued again on every poll, so each fetch shares the same URL and listeners.
     * Volley calls getParams when it builds the request body, so the user id and user type id are
     * read from settings on every send, falling back to "-1" when a setting is missing.
     */
    private void createRequest() {
        request = new StringRequest(Request.Method.POST, URL_ORDERS, response -> {
            // Set before anything else in the handler, so the next loop pass may queue a new poll.
            isFreeToMakeNewRequest = true;
            Log.d(TAG, "Response in onResponse for ready orders: " + Html.fromHtml(response));
            // The reference is replaced, so code below reads the returned list, not necessarily
            // the one the adapter was given.
            orderArrayList = Util.makeOrdersArrayList(orderArrayList, response);
            // A notification is posted only when at least one order came back; an empty result
            // posts nothing and nothing here cancels an earlier one.
            if (orderArrayList.size() >= 1) {
                ReadyOrdersNotification.notify(getContext(), 1, orderArrayList.size());
            }
            // The host gets the count after every successful poll, including zero.
            if (mListener != null) {
                mListener.onFinishedReadyOrdersRequest(orderArrayList.size());
            }
            mAdapter.notifyDataSetChanged();
            // The first success, or the first success after the error view hid the list, shows the
            // list and hides the error view.
            if (recyclerView.getVisibility() == View.GONE) {
                relativeLayoutError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
            // Reset on success, so the count measures consecutive failed polls only.
            mFailureCount = 0;
        }, onErrorResponse -> {
            // Failures below Util.MAX_NET_FAILS_TO_SHOW_ERROR leave the list and its last data on
            // screen; the failure that reaches the limit, and every later one until a success,
            // calls showNetworkError.
            isFreeToMakeNewRequest = true;
            swipeRefreshLayout.setRefreshing(false);
            mFailureCount++;
            if (mFailureCount >= Util.MAX_NET_FAILS_TO_SHOW_ERROR) {
                showNetworkError(onErrorResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                params.put("order_type", "1");
                params.put("user_type_id", DBUtils.getSetting(getContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));
                return params;
            }
        };
    }

    /**
     * Consecutive failed polls; only the poll request's two listeners read or write it.
     */
    private int mFailureCount = 0;

    /**
     * Picks the message from the start of VolleyError.toString(), which, as for any Throwable,
     * begins with the fully qualified class name. Order matters: NoConnectionError and
     * TimeoutError also contain "com.android.volley", so the third test would catch them if it
     * came first. Each branch hides the list, shows the error view and wires its retry button.
     */
    private void showNetworkError(VolleyError onErrorResponse) {
        if (onErrorResponse.toString().startsWith("com.android.volley.NoConnectionError")) { //When user turns off net connection
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView) relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.no_conn);
            Button button_retry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            // Retry hides the error view but leaves the list hidden; the list reappears only when
            // a later poll succeeds.
            button_retry.setOnClickListener(view -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchReadyOrders();
            });
        } else if (onErrorResponse.toString().startsWith("com.android.volley.TimeoutError")) { //When network is too slow
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView) relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_timeout);
            Button button_retry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button_retry.setText(getString(R.string.retry));
            button_retry.setOnClickListener(view -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchReadyOrders();
            });
        } else if (onErrorResponse.toString().contains("java.net") || onErrorResponse.toString().contains("com.android.volley")) {
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView) relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_error);
            Button button_retry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button_retry.setText(getString(R.string.retry));
            button_retry.setOnClickListener(view -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchReadyOrders();
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            ((TextView) relativeLayoutError.findViewById(R.id.error_desc)).
                    setText(getString(R.string.unexpected_network_error) + ": " + onErrorResponse.toString());
            Button button_retry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            button_retry.setText(getString(R.string.retry));
            button_retry.setOnClickListener(view -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchReadyOrders();
            });
        }
    }

    /**
     * Called from the polling thread, the swipe gesture and the retry buttons. The null context
     * check stops queuing once the fragment is detached, and the flag is cleared before the add so
     * the next caller sees it cleared.
     */
    private void fetchReadyOrders() {
        if (getContext() != null && isFreeToMakeNewRequest) {
            isFreeToMakeNewRequest = false;
            requestQueue.add(request);
        }
    }

    /**
     * Disables the tapped checkbox before anything is sent; the response or error listener of this
     * request enables it again. The request carries the user id from settings, the order id and
     * the new status.
     */
    @Override
    public void onMarkPickedAndServed(final Order order, final boolean isPickedAndServed, final AppCompatCheckBox checkBox) {
        checkBox.setEnabled(false);
        if (isPickedAndServed) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }

        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "waitress-mark-order-picked-n-served.php",
                    response -> {
                        checkBox.setEnabled(true);
                        Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A "status" of "0" counts as success and any other value as failure;
                            // text that is not JSON or lacks the key throws JSONException and
                            // shows the server-data toast.
                            if (jsonObject.getString("status").equals("0")) {
                                Toasty.success(getContext(), getString(R.string.successful)).show();
                            } else {
                                Toasty.error(getContext(), getString(R.string.failed)).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                        }
                        // Also stops the list's refresh spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }, onErrorResponse -> {
                checkBox.setEnabled(true);
                // Uses the same class-name order as showNetworkError. Each dialog cannot be
                // dismissed by tapping outside it, so the user must pick Retry, which calls this
                // method again with the same order, value and checkbox and thus builds and sends a
                // new request, or Close, which does nothing more and leaves the checkbox in the
                // state the tap gave it.
                if (onErrorResponse.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, isPickedAndServed, checkBox);
                                }
                            }).onNegative((dialog, which) -> {

                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().startsWith("com.android.volley.TimeoutError")) {
                    // The timeout dialog appends the raw error text to the timeout message.
                    String timeOut = getString(R.string.time_out_error) + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(timeOut)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, isPickedAndServed, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().contains("java.net") || onErrorResponse.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, isPickedAndServed, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else {
                    Log.d(TAG, onErrorResponse.toString());
                    String unexpectedError = getString(R.string.unexpected_network_error) + ": " + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(unexpectedError)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, isPickedAndServed, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    // Derived straight from isPickedAndServed, not from mNewOrderStatus: true is
                    // sent as "1", false as "0".
                    params.put("order_status", String.valueOf(isPickedAndServed ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);

        }
    }

    @Override
    public void onMarkPaid(final Order order, final boolean isPaid, final AppCompatCheckBox checkBox) {
        checkBox.setEnabled(false);
        if (isPaid) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }

        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "waitress-mark-order-paid.php",
                    response -> {
                        checkBox.setEnabled(true);
                        Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only "0" counts as success; anything else shows the failure toast.
                            if (jsonObject.getString("status").equals("0")) {
                                Toasty.success(getContext(), getString(R.string.successful)).show();
                            } else {
                                Toasty.error(getContext(), getString(R.string.failed)).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }, onErrorResponse -> {
                checkBox.setEnabled(true);
                if (onErrorResponse.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry sends a fresh request with the same order and value.
                                    onMarkPaid(order, isPaid, checkBox);
                                }
                            }).onNegative((dialog, which) -> {

                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().startsWith("com.android.volley.TimeoutError")) {
                    String timeOut = getString(R.string.time_out_error) + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(timeOut)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, isPaid, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().contains("java.net") || onErrorResponse.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, isPaid, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else {
                    Log.d(TAG, onErrorResponse.toString());
                    String unexpectedError = getString(R.string.unexpected_network_error) + ": " + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(unexpectedError)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, isPaid, checkBox);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    // True is sent as "1", false as "0".
                    params.put("order_status", String.valueOf(isPaid ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);

        }
    }

    @Override
    public void onDeleteOrder(Order order) {
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "delete-order.php",
                    response -> {
                        Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // "0" is success, "2" shows its own message resource, and any other
                            // status shows the failure toast.
                            if (status.equals("0")) {
                                Toasty.success(getContext(), getString(R.string.successful)).show();
                            } else if (status.equals("2")) {
                                Toasty.error(getContext(), getString(R.string.unckeck_all)).show();
                            } else {
                                Toasty.error(getContext(), getString(R.string.failed)).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                        }
                    }, onErrorResponse -> {
                if (onErrorResponse.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry sends a fresh delete request for the same order.
                                    onDeleteOrder(order);
                                }
                            }).onNegative((dialog, which) -> {

                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().startsWith("com.android.volley.TimeoutError")) {
                    String timeOut = getString(R.string.time_out_error) + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(timeOut)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onDeleteOrder(order);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else if (onErrorResponse.toString().contains("java.net") || onErrorResponse.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onDeleteOrder(order);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                } else {
                    Log.d(TAG, onErrorResponse.toString());
                    String unexpectedError = getString(R.string.unexpected_network_error) + ": " + onErrorResponse.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(unexpectedError)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onDeleteOrder(order);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).cancelable(false)
                            .show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The delete request sends no user id, only the order id.
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);

        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Util.checkInactivityTimeout((AppCompatActivity)getActivity());
        }
    }

    /**
     * Contract the host must implement, checked in onAttach.
     */
    public interface OnReadyOrdersFragmentInteractionListener {
        void onReadyOrderFragmentInteraction(Order item);

        /**
         * Receives the order count from each successful poll, including zero.
         */
        void onFinishedReadyOrdersRequest(int size);
    }
}
