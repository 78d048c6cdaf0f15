/*
 * Builds a new order on one screen: a filterable list of products read from local storage, a list
 * of the items already picked, a running total, a counter choice and an optional client name.
 * Tapping a product appends an item to orderedItemsList, which the ordered-items adapter shares by
 * reference, so each change is followed by notifyDataSetChanged and upDateTotal. The search view
 * lives in the host's options menu, so it is hooked up by a background wait that ends once
 * onCreateOptionsMenu has run, and its text drives the products adapter's filter. Submitting posts
 * the items, user, counter and client name through a fragment-owned Volley queue. A "0" status
 * clears the order, and each kind of failure offers a retry that runs submitOrder again.
 */
package com.fendetro.clubcontrol.common.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.adapter.NewOrderItemAdapter;
import com.fendetro.clubcontrol.common.data.ItemInOrder;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.data.Product;
import com.fendetro.clubcontrol.common.database.SettingsDatabase;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.waitress.adapter.ProductsAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback sets: search text changes, product taps from ProductsAdapter, and
 * removal and quantity events from NewOrderItemAdapter.
 */
public class MakeOrderFragment extends Fragment implements SearchView.OnQueryTextListener,
        ProductsAdapter.ProductsAdapterInterface, NewOrderItemAdapter.NewOrderInterface {
    String TAG = "..." + MakeOrderFragment.class.getSimpleName();

    /**
     * The list the order is built from; preapreAdapter hands this same instance to
     * NewOrderItemAdapter, so adding or removing here changes what that adapter shows once it is
     * notified. It stays null until onViewCreated runs.
     */
    ArrayList<ItemInOrder> orderedItemsList;
    ProductsAdapter productsAdapter;
    NewOrderItemAdapter newOrderItemAdapter;
    RecyclerView recyclerViewProducts;
    RecyclerView orderedProductsRecyclerview;
    Button btnChooseCounter;
    AppCompatButton btnClient;
    Button btn_calculate_bill;
    TextView txtTotalAmount;
    /**
     * Kept from onCreateOptionsMenu so the search item can be looked up later on the main thread.
     */
    private Menu myMenu;
    private SearchView searchView;
    CardView orderCard;
    /**
     * Set on the main thread and read by the waiting thread started in setUserVisibleHint;
     * volatile lets that loop see the change. It is cleared whenever the fragment becomes
     * invisible.
     */
    private volatile boolean isOnCreateOptionsMenuCalled = false;
    ImageButton btnSubmiteOrder;
    MaterialProgressBar progressBar;
    /**
     * Created in onCreate and stopped in onDestroy; submitOrder adds its request here, so it
     * belongs to this fragment's lifetime only.
     */
    RequestQueue requestQueue;


    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards only while
     * it is set.
     */
    private OnFragmentInteractionListener mListener;

    public MakeOrderFragment() {
    }

    /**
     * Puts both strings into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read them back.
     */
    public static MakeOrderFragment newInstance(String param1, String param2) {
        MakeOrderFragment fragment = new MakeOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // onCreate runs after onAttach, so getContext has a value here.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Opts in to options-menu callbacks; without it onCreateOptionsMenu never runs and the
        // search hookup in setUserVisibleHint keeps waiting.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_make_order, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMakeOrderFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface makes attaching fail at once with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start searchView is still null, because it is only assigned after the
        // options menu exists, so the call throws and is logged. On later starts it registers this
        // fragment as the query listener again.
        try {
            searchView.setOnQueryTextListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "searchView not yet instantiated");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback the host activity must implement; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onMakeOrderFragmentInteraction(Uri uri);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView already returns the inflated layout at this point, which every findViewById in
        // this method relies on.
        manageViews();
        orderCard = getView().findViewById(R.id.card_account_stuff);

        // Must run before either RecyclerView gets its adapter, because it creates both adapters
        // and orderedItemsList.
        preapreAdapter();
        recyclerViewProducts = getView().findViewById(R.id.full_products_list);
        recyclerViewProducts.setHasFixedSize(true);
        recyclerViewProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewProducts.setAdapter(productsAdapter);


        orderedProductsRecyclerview = getView().findViewById(R.id.ordered_products_list);
        orderedProductsRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        orderedProductsRecyclerview.setAdapter(newOrderItemAdapter);

        btnChooseCounter = getView().findViewById(R.id.btn_counter);
        // "-1", which is also the default when nothing is stored, means no particular counter and
        // shows the any-counter label. Any other value is a counter ID whose name is shown
        // instead.
        String counterIDs = DBUtils.getSetting(getContext(), "SETTING_KEY_ORDERING_COUNTER_ID", "-1");
        if (counterIDs.equals("-1")) {
            btnChooseCounter.setText(getString(R.string.to_any_counter));
        } else {
            btnChooseCounter.setText(DBUtils.getCounterName(getContext(), counterIDs));

        }
        // The dialog lists counter names from DBUtils.getCounters, with the first entry
        // preselected whatever the current choice is. Picking one shows its name on the button and
        // stores its ID under the same setting key, so later visits start with it.
        btnChooseCounter.setOnClickListener((View v) -> {
            ArrayList<String> mCounters = DBUtils.getCounters(getContext(), false);
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.chooseCounter))
                    .items(mCounters)

                    .itemsCallbackSingleChoice(
                            0,
                            (dialog, itemView, which, text) -> {
                                btnChooseCounter.setText(text);
                                SettingsDatabase db = new SettingsDatabase(getContext());
                                // The ID is stored only when the settings database opens.
                                // Otherwise the button still shows the new name, and submission
                                // still uses it, because getParams reads the button text.
                                if (db.open() == SettingsDatabase.DB_OPEN_SUCCESSFUL) {
                                    db.updateSetting(getContext(), "SETTING_KEY_ORDERING_COUNTER_ID",
                                            String.valueOf(DBUtils.getCounterID(getContext(),
                                                    text.toString())));
                                }
                                // Returning true accepts the picked item as the selection.
                                return true;
                            })
                    .positiveText(R.string.choose)
                    .cancelable(true)
                    .show();
        });

        txtTotalAmount = getView().findViewById(R.id.total_amount);

        progressBar = getView().findViewById(R.id.progress);

        btnSubmiteOrder = getView().findViewById(R.id.submit_order);
        btnSubmiteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty order never reaches the server: an error toast replaces the
                // confirmation dialog. A non-empty one is sent only after the user taps yes in a
                // dialog that cannot be dismissed.
                if (orderedItemsList.size() >= 1) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.confirm)
                            .content(getString(R.string.conform_submit_order))
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    submitOrder();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .cancelable(false)
                            .show();
                } else
                    Toasty.error(getContext(), getString(R.string.no_products_in_order))
                            .show();
            }
        });

    }

    /**
     * The client button opens a text-input dialog. Non-empty input becomes the button text, and
     * empty input restores the placeholder label, which getParams turns back into an empty client
     * name.
     */
    private void manageViews() {

        btnClient = getView().findViewById(R.id.btn_set_client);
        btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.client_name))
                        .cancelable(true)
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence text) {
                                if (text.toString().length() >= 1)
                                    btnClient.setText(text.toString());
                                else {
                                    btnClient.setText(getString(R.string.client_name));
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onProductClick(Product product) {
        // Each tap appends a new entry with quantity 1, even when the same product is already
        // listed, so tapping one product twice gives two rows rather than one row with quantity 2.
        ItemInOrder orderedItem = new ItemInOrder(product, 1, true);
        orderedItemsList.add(orderedItem);
        newOrderItemAdapter.notifyDataSetChanged();
        upDateTotal();
        Toasty.info(getContext(), getString(R.string.added_to_order), Toast.LENGTH_SHORT).show();

    }


    @Override
    public void removeItemFromOrder(ItemInOrder obj) {
        // ArrayList.remove(Object) drops the first element equal to obj; the adapter is then told
        // to redraw and the total is recomputed.
        orderedItemsList.remove(obj);
        newOrderItemAdapter.notifyDataSetChanged();
        upDateTotal();
    }

    @Override
    public void increasedItemQuantity(ItemInOrder obj) {
        // This method leaves the item itself unchanged and only recomputes the total from the
        // current list.
        upDateTotal();
    }


    @Override
    public void decreasedItemQuantity(ItemInOrder obj) {
        upDateTotal();
    }

    /**
     * Recomputes from scratch on every change by wrapping the whole current list in an Order and
     * formatting its calculateBill result. After a successful submit clears the list, this shows
     * the bill of an empty order.
     */
    void upDateTotal() {
        Order order = new Order(orderedItemsList);
        txtTotalAmount.setText(Util.formatMoney(getContext(), order.calculateBill()));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated here and super is not called; the menu is only stored and the flag
        // raised so the thread started in setUserVisibleHint can go on. The search item is looked
        // up in this menu, so it must be put there by the host.
        this.myMenu = menu;
        isOnCreateOptionsMenuCalled = true;
        Log.d(TAG, "VonCreateOptionsMenu called");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG, "onPrepareOptionsMenu called");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is shown, the inactivity timeout is checked and the search-view hookup
        // starts. When it is hidden, the flag is cleared, so the next showing waits for a fresh
        // onCreateOptionsMenu call.
        if (isVisibleToUser) {
            Util.checkInactivityTimeout((AppCompatActivity) getActivity());
            // Wait in the background until the options menu exists, then hook up the search view
            new Thread(() -> {
                // Polls at Util.INTERVAL_CHECK intervals; the loop's only exit is the flag being
                // set.
                while (!isOnCreateOptionsMenuCalled) {
                    Log.d(TAG, "SearchViewX... waiting for OnCreateOptionsMenu() to be fired");
                    Util.sleepMilli(Util.INTERVAL_CHECK);
                }
                // Views are touched on the main thread only
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // If the menu has no search item, or its action view is not a SearchView,
                        // the exception is caught below and searching stays unhooked.
                        searchView = (SearchView) myMenu.findItem(R.id.action_search).getActionView();
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                            @Override
                            public boolean onClose() {
                                Log.d(TAG, "On Close listener");
                                return false;
                            }
                        });
                        searchView.setOnSearchClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "On Click listener");

                            }
                        });

                        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // While the search field has focus the order card is hidden,
                                // leaving the screen to the product list; it comes back when focus
                                // leaves.
                                if (hasFocus) {
                                    orderCard.setVisibility(View.GONE);
                                } else {
                                    orderCard.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }).start();
        } else {
            isOnCreateOptionsMenuCalled = false;
            try {
                Log.w(TAG, "VISI_TEST:: TV Frag InVisible");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering starts only once preapreAdapter has run. TextUtils.isEmpty also accepts null,
        // so both null and empty text reach the filter as "".
        if (productsAdapter != null) {
            if (TextUtils.isEmpty(newText)) {
                productsAdapter.getFilter().filter("");
                Log.d(TAG, "Query text is empty: " + newText);
            } else {

                productsAdapter.getFilter().filter(newText);
                Log.d(TAG, "Query text changed to: " + newText);
            }
        }
        // Returning true marks the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; the filter already
        // follows each keystroke through onQueryTextChange.
        return false;
    }

    void preapreAdapter() {
        // Products are read through DBUtils.getProducts whenever the view is created, so the list
        // shows the stored data as of that moment.
        productsAdapter = new ProductsAdapter(this, DBUtils.getProducts(getContext()));
        // A fresh empty list is made each time the view is created, so items not yet sent do not
        // carry over to a recreated view.
        orderedItemsList = new ArrayList<>();
        newOrderItemAdapter = new NewOrderItemAdapter(this, orderedItemsList);
    }

    final void submitOrder() {
        // Nothing is sent while the fragment has no context, so a retry tapped in that state does
        // nothing.
        if (getContext() != null) {
            Util.checkInactivityTimeout((AppCompatActivity) getActivity());
            // Swapping the submit button for the progress bar blocks a second tap while the
            // request is pending; both the response and the error listener swap them back first.
            btnSubmiteOrder.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            String url = Util.SERVER_ADDRESS + "new-order.php";

            // Request a string response from the provided URL.
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            btnSubmiteOrder.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            try {

                                // A body that is not JSON or has no "status" field throws
                                // JSONException and shows the server-data toast; the order is kept
                                // so it can be sent again.
                                JSONObject obj = new JSONObject(response);
                                String responseStatus = obj.getString("status");
                                // Only a status of "0" counts as success: the list, the total and
                                // the client label are reset, while the chosen counter stays. Any
                                // other status keeps the order as it was.
                                if (responseStatus.equals("0")) {
                                    orderedItemsList.clear();
                                    newOrderItemAdapter.notifyDataSetChanged();
                                    upDateTotal();
                                    btnClient.setText(getString(R.string.client_name));
                                    Toasty.success(getContext(),
                                            getString(R.string.submit_sucess)).show();

                                } else {
                                    Toasty.error(getContext(),
                                            getString(R.string.failed_to_make_order)).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toasty.error(getContext(), getString(R.string.server_data_issues)).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            btnSubmiteOrder.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Log.e(TAG, "Volley error in silent method of catching TVs: " + error.toString()
                                    + " With SERVER_ADDRESS: " + url);
                            // Errors are sorted by the text of error.toString, which starts with
                            // the error's class name. The broad third test also matches these two
                            // kinds, so it must come after them. Each branch shows a dialog that
                            // cannot be dismissed, whose retry calls submitOrder again with the
                            // current list.
                            if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                                new MaterialDialog
                                        .Builder(getActivity())
                                        .title(R.string.error)
                                        .content(R.string.no_conn)
                                        .positiveText(R.string.retry)
                                        .negativeText(R.string.close)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                submitOrder();
                                            }
                                        })
                                        .onNegative((MaterialDialog dialog, DialogAction which)-> {
                                            })
                                        .cancelable(false).show();
                            } else if (error.toString().startsWith("com.android.volley" +
                                    ".TimeoutError")) {
                                // For a timeout the dialog text is the timeout message followed by
                                // the error's own text.
                                String content = getString(R.string.time_out_error)
                                        + error.toString();
                                new MaterialDialog
                                        .Builder(getActivity())
                                        .title(R.string.error)
                                        .content(content)
                                        .positiveText(R.string.retry)
                                        .negativeText(R.string.close)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                submitOrder();
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                            }
                                        })
                                        .cancelable(false).show();
                            } else if (error.toString().contains("java.net") || error.toString()
                                    .contains("com.android.volley")) {
                                // Any other error whose text mentions java.net or Volley gets the
                                // general network message.
                                new MaterialDialog
                                        .Builder(getActivity())
                                        .title(R.string.error)
                                        .content(R.string.network_error)
                                        .positiveText(R.string.retry)
                                        .negativeText(R.string.close)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                submitOrder();
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                            }
                                        })
                                        .cancelable(false).show();
                            } else {
                                // An error matching none of the tests is logged and shown together
                                // with its text.
                                Log.d(TAG, error.toString());
                                String content = getString(R.string.unexpected_network_error) + ": "
                                        + error.toString();
                                new MaterialDialog
                                        .Builder(getActivity())
                                        .title(R.string.error)
                                        .content(content)
                                        .positiveText(R.string.retry)
                                        .negativeText(R.string.close)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                submitOrder();
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                            }
                                        })
                                        .cancelable(false).show();
                            }

                        }
                    }
            ) {
                // Volley calls this when it writes the request body, not when the request is
                // built, so the list and the button texts are read as they are at send time.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    JSONArray itemsInOrder = new JSONArray();
                    for (int i = 0; i < orderedItemsList.size(); i++) {
                        // Each item becomes an object with id, quantity and is_cold, the last as 1
                        // or 0. For example, two of product 7 marked cold give
                        // {"id":7,"quantity":2,"is_cold":1}. An item that fails to serialize is
                        // left out and the rest are still sent.
                        int coldInt = orderedItemsList.get(i).isCold() ? 1 : 0;
                        JSONObject jobj = new JSONObject();
                        try {
                            jobj.put("id", orderedItemsList.get(i).getProduct().getId());
                            jobj.put("quantity", orderedItemsList.get(i).getQuantity());
                            jobj.put("is_cold", coldInt);
                            itemsInOrder.put(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    Map<String, String> params = new HashMap<>();
                    // The user ID comes from settings, with "-1" when none is stored.
                    params.put("user_id", DBUtils.getSetting(getContext(), "USER_ID", "-1"));
                    params.put("items_in_order", itemsInOrder.toString());
                    // The counter ID is looked up from the name shown on the counter button, so
                    // that text must match a name DBUtils.getCounterID knows.
                    params.put("counter_id", String.valueOf(
                            DBUtils.getCounterID(getContext(), btnChooseCounter.getText().toString())));
                    String clientName = btnClient.getText().toString();
                    // The label shown while no name is given is not a name
                    params.put("client_name", clientName.equals(btnClient.getContext().getString(R.string.client_name)) ? "" : clientName);
                    return params;
                }
            };
            // Only enqueues; Volley runs the request off the main thread and delivers both
            // listeners on the main thread.
            requestQueue.add(postRequest);  // Add the request to the RequestQueue.
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resumexxxx");
    }
}
