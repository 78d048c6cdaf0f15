/*
 * Shows a list of in-process orders, keeps it current by polling a server, and sends staff actions
 * on single orders back to the same server. Once the view exists, a background thread keeps
 * enqueuing one shared POST request on a Volley queue, and a volatile busy flag lets only one such
 * poll be outstanding at a time. Each successful answer is merged into the order list, the adapter
 * redraws, and the host activity is told the new count. Back-to-back failures swap the list for an
 * error panel with a retry button. The interface methods further down each build a one-off POST,
 * report the server's status code with a toast, and offer a retry dialog on network failure.
 * onDestroy ends the polling loop and cancels and stops the queue.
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
import com.fendetro.clubcontrol.bartender.adapter.InProcessOrdersRecyclerViewAdapter;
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
 * A fragment representing a list of in-process orders.
 */
public class InProcessOrdersFragment extends Fragment implements InProcessOrdersRecyclerViewAdapter.MyOnOldOrdersFragmentInteractionListener {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Log tag used by every Log.d call in this class.
     */
    String TAG = "..." + InProcessOrdersFragment.class.getSimpleName();
    /**
     * isFreeToMakeNewRequest gates the polling request. fetchInProcessOrders clears it when it
     * enqueues, and both listeners of that request set it back, so at most one poll is
     * outstanding. iaAlive is set in onCreate and cleared in onDestroy, and it keeps the polling
     * loop running. Both are volatile because the polling thread reads them while the main thread
     * writes them.
     */
    volatile boolean isFreeToMakeNewRequest = true, iaAlive = false;
    /**
     * Identity of the one polling thread that may keep looping. A thread whose own reference no
     * longer matches this field leaves its loop, so replacing or nulling the field retires the old
     * thread.
     */
    volatile Thread pollingThread;
    /**
     * Endpoint of the periodic order fetch, built on the shared server base address.
     */
    String URL_ORDERS = Util.SERVER_ADDRESS + "cashier-get-orders.php";
    /**
     * The single polling request. It is built once in createRequest and enqueued again for every
     * poll, so its listeners and parameter logic stay fixed for the fragment's lifetime.
     */
    StringRequest request;
    /**
     * Queue for the polling request and for every action request. It is created in onCreate and
     * stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Adapter over orderArrayList, created in manageViews with this fragment as its listener.
     */
    InProcessOrdersRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout relativeLayoutError;
    private RecyclerView recyclerView;

    /**
     * Host activity, set in onAttach and cleared in onDetach. The polling response checks it for
     * null because an answer can arrive while no host is attached.
     */
    private OnOldOrdersFragmentInteractionListener mListener;
    /**
     * Written by the four marking methods from their checked argument: 1 when checked, 0
     * otherwise.
     */
    int mNewOrderStatus = 0;
    /**
     * Orders shown by the list. After each successful poll it is replaced by whatever
     * Util.makeOrdersArrayList returns.
     */
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    /**
     * One column gives a vertical list; more gives a grid with that many columns.
     */
    private int mColumnCount = 1;
    /**
     * Number of failed polls in a row. Any successful answer resets it to zero, and the error
     * panel appears once it reaches Util.MAX_NET_FAILS_TO_SHOW_ERROR.
     */
    private int mFailureCount = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InProcessOrdersFragment() {
    }

    /**
     * Puts the column count in the arguments bundle, so the value survives when the framework
     * recreates the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static InProcessOrdersFragment newInstance(int columnCount) {
        InProcessOrdersFragment fragment = new InProcessOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the fragment alive, reads the column count, and prepares the queue and the reusable
     * polling request before any view exists. The polling thread started in onViewCreated
     * therefore finds both ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iaAlive = true;
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // The queue is bound to the context available at creation. Since onAttach has already run,
        // getContext() is non-null here.
        requestQueue = Volley.newRequestQueue(getContext());
        // The request must exist before the first fetch, because fetchInProcessOrders adds this
        // same object every time.
        createRequest();
    }


    /**
     * Builds the polling request. Both listeners reopen the busy gate as their first step, so a
     * later step that throws cannot block the next poll. Volley delivers these callbacks on the
     * main thread, which is why they can touch views directly.
     */
    private void createRequest() {
        request = new StringRequest(Request.Method.POST, URL_ORDERS, response -> {
            isFreeToMakeNewRequest = true;
            Log.d(TAG, "Response in onResponse process: " + Html.fromHtml(response));
            // Passes the current list and the raw answer to the parser and keeps the returned list
            // as the new current one.
            orderArrayList = Util.makeOrdersArrayList(orderArrayList, response);
            // The host hears the new size after every successful poll, even when the count has not
            // changed.
            if (mListener != null) {
                mListener.onFinishedInProcessOrdersRequest(orderArrayList.size());
            }
            mAdapter.notifyDataSetChanged();
            // The list starts hidden (see manageViews) and showNetworkError hides it again. The
            // first good answer after either case brings it back and hides the error panel.
            if (recyclerView.getVisibility() == View.GONE) {
                relativeLayoutError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Stops the pull-to-refresh spinner, whether the poll came from the thread or from a
            // swipe.
            swipeRefreshLayout.setRefreshing(false);
            // One success clears the streak, so failures must come back to back to reach the
            // limit. For example, with a limit of 3, the sequence fail, fail, success, fail leaves
            // the count at 1 and shows nothing.
            mFailureCount = 0;
        }, error -> {
            // A failed poll also reopens the gate and stops the spinner. The polling thread keeps
            // retrying while the count is still below the limit.
            isFreeToMakeNewRequest = true;
            swipeRefreshLayout.setRefreshing(false);
            mFailureCount++;
            // only show the error view after several consecutive failures
            if (mFailureCount >= Util.MAX_NET_FAILS_TO_SHOW_ERROR) {
                showNetworkError(error);
            }
        }) {
            // Volley calls this when it builds the request body, so the stored settings are read
            // again on every send and a changed setting applies from the next poll. Any setting
            // that is not stored is sent as "-1".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                // This list always requests order type "2".
                params.put("order_type", "2");
                params.put("user_type_id", DBUtils.getSetting(getContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));
                params.put("counter_id", DBUtils.getSetting(getContext(), "SETTING_KEY_CASHIER_COUNTER_ID", "-1"));
                return params;
            }
        };
    }

    /**
     * Swaps the list for the error panel and picks the message from the error's string form. The
     * cases are: a "com.android.volley.NoConnectionError" prefix; a
     * "com.android.volley.TimeoutError" prefix; text naming neither "java.net" nor
     * "com.android.volley"; and anything else. In every branch the panel button hides the panel
     * and fetches again. The list itself stays hidden until a poll succeeds.
     */
    void showNetworkError(VolleyError error){
        // This is the only branch that leaves the button text unchanged, so the button shows the
        // layout's text or a "retry" set by an earlier branch.
        if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            TextView errorDesc = relativeLayoutError.findViewById(R.id.error_desc);
            errorDesc.setText(R.string.no_conn);
            Button errorBtn = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            // Retry works because the failing poll already reopened the gate. If a poll is in
            // flight when the button is pressed, fetchInProcessOrders does nothing and the panel
            // stays hidden until that poll answers.
            errorBtn.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchInProcessOrders();
            });
        }
        else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
            // A timeout replaces the list with the timeout message and relabels the button as
            // retry.
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            TextView errorDesc = relativeLayoutError.findViewById(R.id.error_desc);
            errorDesc.setText(R.string.network_timeout);
            Button errorBtn = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            errorBtn.setText(getString(R.string.retry));
            errorBtn.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchInProcessOrders();
            });
        }
        else if(!(error.toString().contains("java.net") || error.toString().contains("com.android.volley"))){
            // Reached only when the text names neither package. The raw error text is appended
            // after the localized prefix, as "<prefix>: <error text>".
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            TextView errorDesc = relativeLayoutError.findViewById(R.id.error_desc);
            errorDesc.setText(getString(R.string.unexpected_network_error)+": "+error.toString());
            Button errorBtn = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            errorBtn.setText(getString(R.string.retry));
            errorBtn.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchInProcessOrders();
            });
        }
        else {
            // The remaining case is text that mentions java.net or com.android.volley but starts
            // with neither of the two checked prefixes. It gets the generic network message.
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);
            TextView errorDesc = relativeLayoutError.findViewById(R.id.error_desc);
            errorDesc.setText(R.string.network_error);
            Button errorBtn = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            errorBtn.setText(getString(R.string.retry));
            errorBtn.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchInProcessOrders();
            });
        }
    }

    /**
     * Inflates the list layout. manageViews looks up its parts later through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_neworders_list, container, false);

    }

    /**
     * Binds the views, then starts a new polling thread. Each INTERVAL_CHECK milliseconds the
     * thread asks for a fetch, which is skipped while the previous poll is outstanding. The loop
     * also compares itself with pollingThread, so a recreated view that replaces the field makes
     * the earlier thread exit at its next check.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageViews();
        // One polling thread at a time, while the fragment has its view
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // this will run in background thread
                while (iaAlive && pollingThread == Thread.currentThread()) {
                    // This pre-check only chooses the log line. fetchInProcessOrders tests the
                    // same flag again before it enqueues.
                    if (isFreeToMakeNewRequest) {
                        Log.d(TAG, "Makin request isFreeToMakeNewRequest is true ");
                        // Runs on the background thread. Only the enqueue happens here; the answer
                        // comes back through the listeners on the main thread.
                        fetchInProcessOrders();
                    } else {
                        Log.d(TAG, "Not makin request isFreeToMakeNewRequest is false ");
                    }
                    // The sleep sets the poll interval and also how long the thread takes to
                    // notice that it should stop.
                    Util.sleepMilli(Util.INTERVAL_CHECK);
                }

            }
        });
        pollingThread.start();
    }

    /**
     * The view's lifetime bounds the polling, while the queue and request live until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the reference cleared, the running thread fails its identity test and leaves the
        // loop, so no new poll starts while the fragment has no view.
        pollingThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this stops any polling loop still running, even one whose identity test would
        // pass.
        iaAlive = false;
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        // After the cancel, stopping the queue ends its dispatcher threads. Requests added later
        // by a thread that is still sleeping are not sent.
        requestQueue.stop();
    }

    /**
     * Binds the error panel, list, adapter and swipe layout that the listeners and
     * showNetworkError use later. Without a view nothing is bound and those fields stay null.
     */
    private void manageViews() {
        if (getView() != null) {
            relativeLayoutError = getView().findViewById(R.id.error);
            relativeLayoutError.setVisibility(View.GONE);
            // Set the adapter
            recyclerView = getView().findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // A column count of 0 or 1 gives a linear list. For example, newInstance(2) gives a
            // two-column grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            }
            // Kept hidden until the first successful poll shows it.
            recyclerView.setVisibility(View.GONE);
            // The adapter takes this fragment as its implementation of the interaction interface,
            // whose methods are defined below.
            mAdapter = new InProcessOrdersRecyclerViewAdapter(orderArrayList, this);
            recyclerView.setAdapter(mAdapter);

            swipeRefreshLayout = getView().findViewById(R.id.swipe);
            // A swipe uses the same gated fetch. Swiping while a poll is outstanding just waits
            // for that poll's answer to stop the spinner.
            swipeRefreshLayout.setOnRefreshListener(() -> fetchInProcessOrders());
            // Hides the same panel again by looking it up by id in the view.
            hideErrorView();
        }
    }

    /**
     * Hides the error panel found in the current view, and does nothing when there is no view.
     */
    private void hideErrorView() {
        if (getView() != null) {
            getView().findViewById(R.id.error).setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement the listener interface. Otherwise this fails fast with a
     * RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnOldOrdersFragmentInteractionListener) {
            mListener = (OnOldOrdersFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOldOrdersFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the polling response skips the count callback.
        mListener = null;
    }


    /**
     * Enqueues the shared polling request unless one is outstanding or the fragment has no
     * context. The polling thread, the swipe listener and the error panel button all call it.
     */
    private void fetchInProcessOrders() {
        if (getContext() != null && isFreeToMakeNewRequest) {
            // The gate closes here and reopens only in the request's listeners, which keeps one
            // poll in flight at a time.
            isFreeToMakeNewRequest = false;
            requestQueue.add(request);
        }
    }


    /**
     * Sends the picked-and-served state of one order as set by its checkbox. The checkbox stays
     * disabled while the request is out, and either listener enables it again, so it cannot be
     * toggled during a request. On network failure a non-cancelable dialog offers retry, which
     * calls this method again with the same arguments, or close, which does nothing. The order
     * list changes only on the next poll.
     */
    @Override
    public void onMarkPickedAndServed(Order order, boolean checked, AppCompatCheckBox checkBox) {
        // Disabled before the context check. When there is no context no request is sent, so
        // nothing enables the checkbox again.
        checkBox.setEnabled(false);
        if (checked) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "cashier-mark-order-picked.php", response -> {
                checkBox.setEnabled(true);
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                // The answer must be a JSON object with a "status" string. "0" shows a success
                // toast, any other value a failure toast, and an unparsable body or missing key
                // the server-data toast.
                try {
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("status");
                    switch (responseStatus) {
                        case "0": {
                            Toasty.success(getContext(), getString(R.string.successful)).show();
                        }
                        break;
                        default:
                            Toasty.error(getContext(), getString(R.string.failed)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                }
                // Stops a spinner left running by a swipe.
                swipeRefreshLayout.setRefreshing(false);
            }, error -> {
                // Re-enabled before any dialog appears, so the checkbox is usable again whichever
                // button the user picks.
                checkBox.setEnabled(true);
                // Failures are sorted by the error's string form in the same order as
                // showNetworkError: no connection, timeout (error text appended), other java.net
                // or Volley errors, and anything else, which is also logged and shown in full.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry re-enters the whole method, so the checkbox is
                                    // disabled again and a fresh request is built with the
                                    // original checked value.
                                    onMarkPickedAndServed(order, checked, checkBox);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false).show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    // The timeout text is the localized message followed directly by the error's
                    // string form, with no separator.
                    String errorMessage = getString(R.string.time_out_error) + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else {
                    Log.d(TAG, error.toString());
                    // Unrecognized errors are shown as "<prefix>: <error text>" so the raw cause
                    // is visible in the dialog.
                    String errorMessage = getString(R.string.unexpected_network_error)+": "+error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPickedAndServed(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // order_status carries the checkbox state: 1 for checked, 0 for unchecked. The
                    // counter id comes from the same setting the polling request sends.
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    params.put("order_status", String.valueOf(checked ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    params.put("counter_id", DBUtils.getSetting(getContext(), "SETTING_KEY_CASHIER_COUNTER_ID", "-1"));
                    Log.d(TAG, "counter_idcounter_id: " + DBUtils.getSetting(getContext(), "SETTING_KEY_CASHIER_COUNTER_ID", "-1"));
                    return params;
                }
            };
            // This request uses the fragment's shared queue, so onDestroy cancels it if it is
            // still pending.
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Same flow as onMarkPickedAndServed but against the paid endpoint. The checkbox is disabled
     * until the answer, status codes become toasts, and failures open retry dialogs that call this
     * method again with the same arguments.
     */
    @Override
    public void onMarkPaid(Order order, boolean checked, AppCompatCheckBox checkBox) {
        // Disabled before the context check, as in onMarkPickedAndServed.
        checkBox.setEnabled(false);
        if (checked) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "cashier-mark-order-paid.php", response -> {
                checkBox.setEnabled(true);
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                try {
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("status");
                    switch (responseStatus) {
                        case "0": {
                            Toasty.success(getContext(), getString(R.string.successful)).show();
                        }
                        break;
                        default:
                            Toasty.error(getContext(), getString(R.string.failed)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                }
                swipeRefreshLayout.setRefreshing(false);
            }, error -> {
                checkBox.setEnabled(true);
                // The retry dialogs use the same four-way error sort as the picked-and-served
                // method.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, checked, checkBox);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false).show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    String errorMessage = getString(R.string.time_out_error) + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else {
                    Log.d(TAG, error.toString());
                    String errorMessage = getString(R.string.unexpected_network_error)+": "+error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onMarkPaid(order, checked, checkBox);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sends only the user, the new status and the order id. Unlike the
                    // picked-and-served request, no counter id is included.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    params.put("order_status", String.valueOf(checked ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Waitress variant of picked-and-served marking. It hits its own endpoint with the same answer
     * handling and retry dialogs as onMarkPickedAndServed. It takes no checkbox, so no control is
     * disabled while the request is out.
     */
    @Override
    public void onWaitressMarkPickedAndServed(Order order, boolean checked) {
        if (checked) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }
        // With no context no request is sent, and the caller gets no feedback.
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "waitress-mark-order-picked-n-served.php", response -> {
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                try {
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("status");
                    switch (responseStatus) {
                        case "0": {
                            Toasty.success(getContext(), getString(R.string.successful)).show();
                        }
                        break;
                        default:
                            Toasty.error(getContext(), getString(R.string.failed)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                }
                swipeRefreshLayout.setRefreshing(false);
            }, error -> {
                // A retry from any dialog rebuilds the request with the same order and checked
                // value.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPickedAndServed(order, checked);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false).show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    String errorMessage = getString(R.string.time_out_error) + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPickedAndServed(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPickedAndServed(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else {
                    Log.d(TAG, error.toString());
                    String errorMessage = getString(R.string.unexpected_network_error)+": "+error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPickedAndServed(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // Same parameters as the cashier paid request: user, status (1 or 0) and order
                    // id.
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    params.put("order_status", String.valueOf(checked ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            // Queued on the shared queue, so it is cancelled if the fragment is destroyed first.
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Waitress variant of paid marking, against its own endpoint. Answers and failures are handled
     * exactly as in onWaitressMarkPickedAndServed, and no control is disabled meanwhile.
     */
    @Override
    public void onWaitressMarkPaid(Order order, boolean checked) {
        if (checked) {
            mNewOrderStatus = 1;
        } else {
            mNewOrderStatus = 0;
        }
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "waitress-mark-order-paid.php", response -> {
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                try {
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("status");
                    switch (responseStatus) {
                        case "0": {
                            Toasty.success(getContext(), getString(R.string.successful)).show();
                        }
                        break;
                        default:
                            Toasty.error(getContext(), getString(R.string.failed)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                }
                swipeRefreshLayout.setRefreshing(false);
            }, error -> {
                // Retry dialogs call this method again with the original arguments, so each retry
                // sends a new request.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPaid(order, checked);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false).show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    String errorMessage = getString(R.string.time_out_error) + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPaid(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPaid(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else {
                    Log.d(TAG, error.toString());
                    String errorMessage = getString(R.string.unexpected_network_error)+": "+error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onWaitressMarkPaid(order, checked);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // The user id is read from stored settings at send time and falls back to
                    // "-1".
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    params.put("order_status", String.valueOf(checked ? 1 : 0));
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Asks the server to delete one order by id. Failures open the same retry dialogs as the
     * marking methods. The list is not edited here; it changes on later polls. Unlike the other
     * actions, the answer handler leaves the swipe spinner as it is.
     */
    @Override
    public void onDeleteOrder(Order order) {
        if (getContext() != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "delete-order.php", response -> {
                Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                try {
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("status");
                    // Status "0" toasts success, "2" gets its own message, and any other status
                    // shows the generic failure toast.
                    switch (responseStatus) {
                        case "0": {
                            Toasty.success(getContext(), getString(R.string.successful)).show();
                        }
                        break;
                        // Status "2" shows the R.string.unckeck_all message instead of the generic
                        // failure.
                        case "2": {
                            Toasty.error(getContext(), getString(R.string.unckeck_all)).show();
                        }
                        break;
                        default:
                            Toasty.error(getContext(), getString(R.string.failed)).show();
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object with a "status" string shows the
                    // server-data toast.
                    e.printStackTrace();
                    Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                }
            }, error -> {
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry sends the delete for the same order again.
                                    onDeleteOrder(order);
                                }
                            })
                            .onNegative((dialog, which) -> {
                            })
                            .cancelable(false).show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    String errorMessage = getString(R.string.time_out_error) + error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onDeleteOrder(order);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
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
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                } else {
                    Log.d(TAG, error.toString());
                    String errorMessage = getString(R.string.unexpected_network_error)+": "+error.toString();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.error)
                            .content(errorMessage)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onDeleteOrder(order);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // Only the order id is sent. Unlike the marking requests, no user id goes with
                    // it.
                    params.put("order_id", order.getOrderID());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Runs the inactivity check each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The host activity is cast to AppCompatActivity for the check.
            Util.checkInactivityTimeout((AppCompatActivity) getActivity());
        }
    }


    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnOldOrdersFragmentInteractionListener {
        void onOldOrderFragmentInteraction(Order item);

        /**
         * Called after each successful poll with the size of the new order list, including zero.
         */
        void onFinishedInProcessOrdersRequest(int orderListSize);
    }
}
