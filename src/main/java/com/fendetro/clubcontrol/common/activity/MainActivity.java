/*
 * Builds the main screen from the stored user type. A waitress gets the Make order, Submitted and
 * Ready tabs plus the report menu item; any other type gets New, In process and Make order plus a
 * spinner that chooses the counter. The fragments call back with their list sizes, which showCount
 * writes into the tab titles by position. The New orders fragment asks this activity to delete an
 * order through a Volley request on the activity's own queue. onDestroy cancels and stops that
 * queue, so every request sent here ends with the screen.
 */
package com.fendetro.clubcontrol.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.bartender.fragment.InProcessOrdersFragment;
import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.data.User;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.waitress.activity.GetReportActivity;
import com.fendetro.clubcontrol.waitress.adapter.MyFragmentPagerAdapter;
import com.fendetro.clubcontrol.waitress.fragment.ReadyOrdersFragment;
import com.fendetro.clubcontrol.waitress.fragment.SubmitedOrdersFragment;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: three tabs that depend on the user's type, whose titles show the counts the
 * fragments report, the menu and, for every type but the waitress, the counter served.
 */
public class MainActivity extends AppCompatActivity implements MakeOrderFragment.OnFragmentInteractionListener,
        NewOrdersFragment.OnNewOrdersFragmentInteractionListener,
        InProcessOrdersFragment.OnOldOrdersFragmentInteractionListener,
        SubmitedOrdersFragment.OnNewOrdersFragmentInteractionListener,
        ReadyOrdersFragment.OnReadyOrdersFragmentInteractionListener {
    TabLayout tabLayout;
    /**
     * Set once in onCreate and read again by onCreateOptionsMenu to show or hide the report item.
     */
    boolean isWaitress;
    /**
     * Title resources by tab position. showCount indexes this array with the position a fragment
     * reports, so its order must match the pages.
     */
    int[] tabTitles;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestQueue = Volley.newRequestQueue(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default "-1" also parses, so a missing type selects the non-waitress tabs unless
        // USER_TYPE_WAITRESS is -1. A stored value that is not a number would throw here.
        isWaitress = Integer.parseInt(DBUtils.getSetting(this, "SETTING_KEY_USER_TYPE_ID", "-1")) == User.USER_TYPE_WAITRESS;
        // In the order of MyFragmentPagerAdapter.getItem
        if (isWaitress) {
            tabTitles = new int[]{R.string.tab_make_order, R.string.tab_submitted, R.string.tab_ready};
        } else {
            tabTitles = new int[]{R.string.tab_new, R.string.tab_in_process, R.string.tab_make_order};
        }

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(this, getSupportFragmentManager()));
        // All three lists keep refreshing, so every tab's count stays current
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces the titles that setupWithViewPager took from the adapter. This assumes the
        // pager has at least as many tabs as tabTitles has entries.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }

        if (!isWaitress) {
            manageCounterChooser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * The counter whose orders New and In process show, stored as SETTING_KEY_CASHIER_COUNTER_ID.
     */
    private void manageCounterChooser() {
        Spinner spinner = findViewById(R.id.counter);
        spinner.setVisibility(View.VISIBLE);
        ArrayList<String> counters = DBUtils.getCounters(this, true);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, counters);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        String counterId = DBUtils.getSetting(this, "SETTING_KEY_CASHIER_COUNTER_ID", "-1");
        // indexOf gives -1 when the stored counter's name is not among the choices, as with the
        // default "-1", and Math.max turns that into the first entry. A stored counter found at
        // index 2 selects index 2.
        spinner.setSelection(Math.max(0, counters.indexOf(DBUtils.getCounterName(this, counterId))));
        // Stores the counter by its ID, looked up again from the chosen name, so each name is
        // taken to stand for a single counter.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DBUtils.setSetting(MainActivity.this, "SETTING_KEY_CASHIER_COUNTER_ID",
                        String.valueOf(DBUtils.getCounterID(MainActivity.this, counters.get(position))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showCount(int position, int count) {
        // Rebuilds the title from the plain resource and the count through tab_title_count each
        // time, so repeated counts never pile up in the text.
        tabLayout.getTabAt(position).setText(getString(R.string.tab_title_count, getString(tabTitles[position]), count));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Only waitresses see the report item; the other items stay as the menu resource declares
        // them.
        menu.findItem(R.id.action_report).setVisible(isWaitress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_report) {
            startActivity(new Intent(this, GetReportActivity.class));
        } else if (id == R.id.action_my_orders) {
            startActivity(new Intent(this, MyOrdersActivity.class));
        } else if (id == R.id.action_refresh_data) {
            // RefreshDataActivity opens a new main screen when it is done
            startActivity(new Intent(this, RefreshDataActivity.class));
            finish();
        } else if (id == R.id.action_sign_out) {
            // LoginRegisterActivity forwards again while USER_ID holds anything but "-1", so the
            // form appears only if Util.logout has reset it.
            Util.logout(this);
            startActivity(new Intent(this, LoginRegisterActivity.class));
            finish();
        } else if (id == R.id.action_rate_app) {
            Util.showAppInStore(this);
        } else if (id == R.id.action_facebook) {
            startActivity(Util.newFacebookIntent(this));
        }
        // Falls through to the superclass even for handled items, and its result is what's
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewOrderDelete(Order order) {
        // Answer status "0" is success and "2" shows the unckeck_all message. Any other status
        // shows a failure, and a body that isn't JSON with a status shows a data problem. A
        // transport error shows Volley's error text.
        StringRequest request = new StringRequest(Request.Method.POST, Util.SERVER_ADDRESS + "delete-order.php", response -> {
            try {
                String status = new JSONObject(response).getString("status");
                if (status.equals("0")) {
                    Toasty.success(this, getString(R.string.successful)).show();
                } else if (status.equals("2")) {
                    Toasty.error(this, getString(R.string.unckeck_all)).show();
                } else {
                    Toasty.error(this, getString(R.string.failed)).show();
                }
            } catch (JSONException e) {
                Toasty.error(this, getString(R.string.server_data_issues)).show();
            }
        }, error -> Toasty.error(this, getString(R.string.network_error) + ": " + error.toString()).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", order.getOrderID());
                return params;
            }
        };
        // Goes on the activity's queue, so onDestroy cancels it if the answer hasn't arrived yet.
        requestQueue.add(request);
    }

    @Override
    public void onFinishedNewOrdersRequest(int newOrdersCount) {
        // Position 0 is New for the non-waitress types; a waitress's tab 0 is Make order, which
        // reports no count here.
        showCount(0, newOrdersCount);
    }

    @Override
    public void onFinishedInProcessOrdersRequest(int orderListSize) {
        showCount(1, orderListSize);
    }

    @Override
    public void onFinishedSubmittedOrdersRequest(int count) {
        // For a waitress, position 1 is Submitted, the same slot In process holds for the other
        // types.
        showCount(1, count);
    }

    @Override
    public void onFinishedReadyOrdersRequest(int size) {
        // Ready is the waitress's third tab.
        showCount(2, size);
    }

    /**
     * Required by the fragment listener interfaces; these interactions need nothing from the
     * activity.
     */
    @Override
    public void onMakeOrderFragmentInteraction(Uri uri) {
    }

    @Override
    public void onNewOrderFragmentInteraction(Order order) {
    }

    @Override
    public void onOldOrderFragmentInteraction(Order item) {
    }

    @Override
    public void onReadyOrderFragmentInteraction(Order item) {
    }
}
