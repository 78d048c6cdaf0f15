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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.fendetro.clubcontrol.waitress.adapter.MyNewOrdersRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnNewOrdersFragmentInteractionListener}
 * interface.
 */
public class SubmitedOrdersFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private OnNewOrdersFragmentInteractionListener mListener;
    MyNewOrdersRecyclerViewAdapter mAdapter;
    StringRequest request;
    RequestQueue requestQueue;

    String TAG = "..." + SubmitedOrdersFragment.class.getSimpleName();

    /**
     * The polling thread and the main-thread Volley callbacks share this flag. It is cleared just
     * before a request is queued and set again in both the success and error listeners, so the
     * shared request is not queued again while it is pending.
     */
    volatile boolean isFreeToMakeNewRequest =true;

    private RecyclerView recyclerView;
    private RelativeLayout relativeLayoutError;
    private SwipeRefreshLayout swipeRefreshLayout;
    volatile boolean iaAlive = false; //Notify the looping threads when to die
    volatile Thread pollingThread; //The one looping thread while the view exists



    String URL_ORDERS = Util.SERVER_ADDRESS + "waitress-get-orders.php";


    private ArrayList<Order> orderArrayList = new ArrayList<>();
    private int mColumnCount = 1;
    private int mFailureCount = 0; //Keep count of failed requests


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SubmitedOrdersFragment() {
    }

    @SuppressWarnings("unused")
    public static SubmitedOrdersFragment newInstance(int columnCount) {
        SubmitedOrdersFragment fragment = new SubmitedOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // iaAlive spans the whole fragment lifetime. Views can be destroyed and recreated while it
        // stays true, and each new view starts its own polling thread.
        iaAlive = true;

        // The queue belongs to this fragment instance and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getContext());
        createRequest();

    }

    private void createRequest() {
        // One request object is built in onCreate and queued again on every poll, pull-to-refresh
        // and retry.
        request = new StringRequest(Request.Method.POST, URL_ORDERS, response -> {
            isFreeToMakeNewRequest = true; //Request completed

            Log.d(TAG,"Response for submitted orders: "+ Html.fromHtml(response));
            // The adapter was built over the list held when manageViews ran. The display follows
            // this assignment only while the returned list is that same instance.
            orderArrayList = Util.makeOrdersArrayList(orderArrayList,response);

            if(mListener != null){
                mListener.onFinishedSubmittedOrdersRequest(orderArrayList.size());
            }

            mAdapter.notifyDataSetChanged(); //Notify the list to sync with the arraylist

            //Check if the recyclerview is still hiding, the unhide it.
            if(recyclerView.getVisibility()==View.GONE){
                relativeLayoutError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            swipeRefreshLayout.setRefreshing(false); //Nofity the swiperefreshlayout to call off the refreshbar display
            // Resetting here means the error view needs that many consecutive failures. For
            // example, two failures and then a success brings the count back to 0.
            mFailureCount = 0; //Fresh count starts now
        }, error -> {
            isFreeToMakeNewRequest = true; //Request completed
            swipeRefreshLayout.setRefreshing(false); //Nofity the swiperefreshlayout to call off the refreshbar display
            mFailureCount++;

            // Once the threshold is reached, every further failure redraws the error view until a
            // success resets the count.
            if(mFailureCount >= Util.MAX_NET_FAILS_TO_SHOW_ERROR){
                //Show error after 3 failures
                showNetworkError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                params.put("order_type", "2");
                params.put("user_type_id", DBUtils.getSetting(getContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));


                return params;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neworders_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageViews();

        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when onDestroy clears iaAlive, or when this thread is no longer
                // the one stored in pollingThread. onDestroyView nulls the field and a new view
                // stores its own thread, so the thread from an earlier view stops after its
                // current sleep.
                while (iaAlive && pollingThread == Thread.currentThread()){

                    if(isFreeToMakeNewRequest){
                        Log.d(TAG, "Makin request isFreeToMakeNewRequest is true ");
                        fetchSubmittedOrders();
                    }else{
                        Log.d(TAG, "Not makin request isFreeToMakeNewRequest is false ");
                    }

                    Util.sleepMilli(Util.INTERVAL_CHECK); //Delay by half a second
                }
            }
        });
        pollingThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pollingThread = null; //A new view starts a new thread
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iaAlive = false; //Kill threads
        // Cancelling every queued request before stopping means no listener touches views after
        // the fragment is gone.
        requestQueue.cancelAll(request -> true); //No answer reaches the closed screen
        requestQueue.stop(); //End the queue's threads
    }

    /**
     * This method sets required views
     */
    private void manageViews() {
        if(getView() != null){
            //Initialise views
            relativeLayoutError = getView().findViewById(R.id.error);
            relativeLayoutError.setVisibility(View.GONE);
            recyclerView = getView().findViewById(R.id.recycler_view);

            recyclerView.setHasFixedSize(true);

            //Set the layout manager
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            }

            // - hide the recyclerview
            recyclerView.setVisibility(View.GONE);

            //Set the adapter
            mAdapter = new MyNewOrdersRecyclerViewAdapter(orderArrayList, mListener);
            recyclerView.setAdapter(mAdapter);


            swipeRefreshLayout = getView().findViewById(R.id.swipe);

            // Pull-to-refresh goes through the same guard. If a request is pending, the pull
            // queues nothing and that request's listener stops the spinner.
            swipeRefreshLayout.setOnRefreshListener(this::fetchSubmittedOrders);
            hideErrorView();
        }
    }

    /**
     * Hides the retry layout
     */
    private void hideErrorView() {
        if(getView() != null){
            getView().findViewById(R.id.error).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails straight away.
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
        mListener = null;
    }

    /**
     * This method fetches the submitted orders
     */
    private void fetchSubmittedOrders(){
        // After detach getContext() is null, so late calls from the polling thread or a retry
        // button queue nothing.
        if(getContext() != null && isFreeToMakeNewRequest){ //Not while a request is under way
            isFreeToMakeNewRequest = false;
            requestQueue.add(request);
        }
    }

    /**
     * This method sets error layout according to error obtained
     *
     * @param error - error to determine the correct layout to display
     */
    private void showNetworkError(VolleyError error) {
        // Errors are told apart by the class name at the start of toString(). These two specific
        // checks must come before the broad "com.android.volley" test, which would otherwise catch
        // them.
        if(error.toString().startsWith("com.android.volley.NoConnectionError")){
            //No internet connection error
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);

            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.no_conn);
            Button btnRetry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            btnRetry.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchSubmittedOrders();
            });

        }else if(error.toString().startsWith("com.android.volley.TimeoutError")){
            //Connection slow
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);

            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_timeout);
            Button btnRetry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            btnRetry.setText(getString(R.string.retry));
            btnRetry.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchSubmittedOrders();
            });

        }else if(error.toString().contains("java.net") || error.toString().contains("com.android.volley")){
            //java.net.UnknownHostException
            //com.android.volley.ServerError / Authfailure

            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);

            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(R.string.network_error);
            Button btnRetry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            btnRetry.setText(getString(R.string.retry));
            btnRetry.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchSubmittedOrders();
            });

        }else{
            //Other errors
            recyclerView.setVisibility(View.GONE);
            relativeLayoutError.setVisibility(View.VISIBLE);

            ((TextView)relativeLayoutError.findViewById(R.id.error_desc)).setText(getString(R.string.unexpected_network_error) + ": " + error.toString());
            Button btnRetry = relativeLayoutError.findViewById(R.id.btn_on_error_view);
            btnRetry.setText(getString(R.string.retry));
            btnRetry.setOnClickListener(v -> {
                relativeLayoutError.setVisibility(View.GONE);
                fetchSubmittedOrders();
            });
        }
    }

    /**
     * Checks the inactivity timeout when this fragment becomes visible to the user.
     * @param isVisibleToUser True if the user can see this fragment
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The cast requires the host to be an AppCompatActivity.
            Util.checkInactivityTimeout((AppCompatActivity) getActivity());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNewOrdersFragmentInteractionListener {

        /**
         * this method is triggered when an order has been tapped
         *
         * @param order  - The order tapped
         */
        void onNewOrderFragmentInteraction(Order order);

        /**
         * this method is triggered when a new order has been deleted by the user
         *
         * @param order - The deleted Order
         */
        void onNewOrderDelete(Order order);

        /**
         * triggered when a request has finished in this fragment
         * @param count - the number of orders we got
         * */
        void onFinishedSubmittedOrdersRequest(int count);
    }
}
