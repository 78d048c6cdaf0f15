/*
 * Fetches a waitress report for a date range from the server and shows two sets of figures from
 * it, one taken from the response's "report" object and one from its "report_all" object. onCreate
 * wires the views, builds a Volley queue and loads the report once. After that, the button, the
 * swipe-down gesture and the retry button of every error dialog all call getReport again.
 * getReport posts the stored user id and the two typed dates as a form, and its callbacks stop the
 * refresh spinner and then either fill the text views or open a blocking error dialog chosen by
 * the kind of failure. The queue lives as long as the screen and is cancelled and stopped in
 * onDestroy.
 */
package com.fendetro.clubcontrol.waitress.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportActivity extends AppCompatActivity {

    private static final String TAG = ":::" + GetReportActivity.class.getSimpleName();
    AppCompatEditText editTextStart;
    AppCompatEditText editTextEnd;
    Button btnGetReport;
    TextView txtName;
    TextView txtNunOrders;
    TextView txtUnitsSold;
    /**
     * The underscore-suffixed views show the "report_all" figures, while the unsuffixed ones show
     * the "report" figures.
     */
    TextView txtName_;
    TextView txtNunOrders_;
    TextView txtUnitsSold_;
    /**
     * Shows only the "report" object's total_waitress_share; no view receives the report_all
     * share.
     */
    TextView txtAmount;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One queue per screen, created in onCreate and stopped in onDestroy, so each getReport call
     * shares its worker threads.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before getReport, because getReport and its callbacks use swipeRefreshLayout
        // and the date and result views found here.
        manageViews();

        // Created before the first getReport so that the request has a queue to join;
        // newRequestQueue also starts the queue's dispatcher threads.
        requestQueue = Volley.newRequestQueue(getBaseContext());
        getReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    private void manageViews() {
        btnGetReport = findViewById(R.id.btn_report);
        btnGetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReport();
            }
        });
        editTextStart = findViewById(R.id.start);
        editTextEnd = findViewById(R.id.end);

        txtName = findViewById(R.id.names);
        txtNunOrders = findViewById(R.id.orders);
        txtUnitsSold = findViewById(R.id.units_sold);

        txtName_ = findViewById(R.id.names_);
        txtNunOrders_ = findViewById(R.id.orders_);
        txtUnitsSold_ = findViewById(R.id.units_sold_);

        txtAmount = findViewById(R.id.amount);

        swipeRefreshLayout = findViewById(R.id.swipe);
        // Pulling down runs the same request as the button, so both paths show the same spinner
        // and the same dialogs.
        swipeRefreshLayout.setOnRefreshListener(() -> getReport());
    }

    /**
     * Each call builds a fresh request, so pressing the button again while a request is pending
     * queues a second one, and each answer rewrites the views when it arrives.
     */
    final void getReport() {
        // The spinner is switched off as the first step of both the success and the error
        // callback, so it stays visible only while a request is pending.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest reportRequest = new StringRequest(
                Request.Method.POST,
                Util.SERVER_ADDRESS + "get-a-waitress-report.php",
                response -> {
                    swipeRefreshLayout.setRefreshing(false);
                    Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));
                    try {
                        JSONObject jsObject = new JSONObject(response);
                        String status = jsObject.getString("status");
                        // Only status "0" fills the views; any other status leaves the previous
                        // figures in place and shows no message.
                        if (status.equals("0")) {

                            // A missing "report" or "report_all" object, or a missing field inside
                            // either, throws JSONException and lands in the error dialog below,
                            // before any view is changed.
                            JSONObject report = jsObject.getJSONObject("report");
                            JSONObject report_all = jsObject.getJSONObject("report_all");

                            String name = report.getString("full_name");
                            String num_orders = report.getString("num_orders");
                            String total_units_sold = report.getString("num_units_sold");
                            String total_waitress_share = report.getString("total_waitress_share");

                            String _name = report_all.getString("full_name");
                            String _num_orders = report_all.getString("num_orders");
                            String _total_units_sold = report_all.getString("num_units_sold");
                            String _total_waitress_share = report_all.getString("total_waitress_share");

                            txtName.setText(name);
                            txtNunOrders.setText(num_orders);
                            txtUnitsSold.setText(total_units_sold);
                            txtAmount.setText(total_waitress_share);

                            txtName_.setText(_name);
                            txtNunOrders_.setText(_num_orders);
                            txtUnitsSold_.setText(_total_units_sold);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The exception text is appended to the localized message, so the dialog
                        // shows which key or value failed to parse.
                        String errorMessage = getString(R.string.server_data_issues) + "     -     " + e.toString();

                        new MaterialDialog.Builder(this)
                                .title(R.string.error)
                                .content(errorMessage)
                                .positiveText(R.string.retry)
                                .negativeText(R.string.close)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        getReport();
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
                }, volleyError -> {
            swipeRefreshLayout.setRefreshing(false);
            Log.e(TAG, "Volley error in silent method of catching TVs: " + volleyError.toString() + " With SERVER_ADDRESS: " + Util.SERVER_ADDRESS + "get-a-waitress-report.php");
            // Branches go by the text of Throwable.toString(), which starts with the exception's
            // class name; for example, a timeout starts with "com.android.volley.TimeoutError" and
            // gets the timeout message.
            if (volleyError.toString().startsWith("com.android.volley.NoConnectionError")) {
                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .content(R.string.no_conn)
                        .positiveText(R.string.retry)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getReport();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .cancelable(false)
                        .show();

            } else if (volleyError.toString().startsWith("com.android.volley.TimeoutError")) {
                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .content(R.string.network_timeout)
                        .positiveText(R.string.retry)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getReport();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .cancelable(false)
                        .show();
            } else if (volleyError.toString().contains("java.net") || volleyError.toString().contains("com.android.volley")) {
                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .content(R.string.network_error)
                        .positiveText(R.string.retry)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getReport();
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
                // Any error whose text names neither java.net nor a Volley class ends here, and
                // its full text is shown so the cause remains visible.
                String errorMessage = getString(R.string.unexpected_network_error) + ": " + volleyError.toString();

                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .content(errorMessage)
                        .positiveText(R.string.retry)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getReport();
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
                HashMap<String, String> parameters = new HashMap<>();
                // With no stored user id, the server receives "-1" instead of a missing field.
                parameters.put("user_id", DBUtils.getSetting(getBaseContext(), "USER_ID", "-1"));

                // The dates are sent exactly as typed; nothing here checks their format or that
                // the start date comes before the end date.
                parameters.put("start_date", editTextStart.getText().toString());
                parameters.put("end_date", editTextEnd.getText().toString());

                return parameters;
            }
        };

        // The request is added only when a base context exists; otherwise the call returns without
        // sending anything.
        if (getBaseContext() != null) {
            requestQueue.add(reportRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen, and onDestroy then cancels any request
            // still pending.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
