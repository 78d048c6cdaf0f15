/*
 * Shows one list filled by a single request made when the screen opens. The answer from
 * waitress-get-orders.php, sent with the stored user ID and type and no order type, is parsed by
 * Util.makeOrdersArrayList into the list the adapter already holds, and the adapter is then told
 * to redraw. The request goes on this activity's own queue, which onDestroy cancels and stops.
 */
package com.fendetro.clubcontrol.common.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.adapter.MyOrdersRecyclerViewAdapter;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists all of the signed-in user's orders, each with its items and total.
 */
public class MyOrdersActivity extends AppCompatActivity implements MyOrdersRecyclerViewAdapter.OnMyOrdersFragmentInteractionListener {
    /**
     * The same list instance is handed to the adapter, so whatever is filled in place is what the
     * adapter shows. Assigning a new list here would leave the adapter on the old one.
     */
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    MyOrdersRecyclerViewAdapter mAdapter;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyOrdersRecyclerViewAdapter(orderArrayList, this);
        recyclerView.setAdapter(mAdapter);

        requestQueue = Volley.newRequestQueue(this);
        getMyOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    final void getMyOrders() {
        // No order_type: all of this user's orders
        StringRequest request = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "waitress-get-orders.php", response -> {
            // Runs on the main thread, where Volley delivers answers, so the list and adapter
            // change on the thread that draws them.
            Util.makeOrdersArrayList(orderArrayList, response);
            mAdapter.notifyDataSetChanged();
        }, error -> Toasty.error(this, getString(R.string.network_error) + ": " + error.toString()).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read from settings when Volley builds the body, falling back to "-1" when
                // nothing is stored.
                params.put("user_id", DBUtils.getSetting(getBaseContext(), "USER_ID", "-1"));
                params.put("user_type_id", DBUtils.getSetting(getBaseContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
