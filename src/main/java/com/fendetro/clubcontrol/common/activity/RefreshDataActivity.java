/*
 * Downloads the product list and then the counter list from the server and writes both into the
 * local databases before opening MainActivity. onCreate queues the products POST, and its success
 * handler stores every product and then calls cacheCounters, which stores the counters, records
 * the refresh date, starts MainActivity and finishes. A Volley error or a JSON parse failure in
 * either step shows a non-cancelable dialog. Its retry listener calls cacheProducts again, and its
 * close listener finishes the activity. Both requests send the stored USER_ID setting, with "-1"
 * passed as the fallback, and share the one request queue that onDestroy cancels and stops.
 */
package com.fendetro.clubcontrol.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.database.CountersDatabase;
import com.fendetro.clubcontrol.common.database.ProductsDatabase;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshDataActivity extends AppCompatActivity {
    String TAG = RefreshDataActivity.class.getSimpleName();
    /**
     * Created in onCreate before the first request is queued, and shared by both download steps
     * and every retry.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_up);
        requestQueue = Volley.newRequestQueue(this.getBaseContext());
        // The queue must already exist here, because cacheProducts adds its request to it.
        cacheProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No answer reaches the closed screen, and the queue's threads end
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * Package-private so that the Retry listeners in this package can restart the refresh here.
     * Each call builds and queues a new request, so every retry press sends one more POST.
     */
    final void cacheProducts() {

        // When the base context is null, nothing is queued and no dialog is shown, so the screen
        // keeps showing its loading layout.
        if (this.getBaseContext() != null) {
            String url = Util.SERVER_ADDRESS + "get-products.php";

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Html.fromHtml only shapes the log text; the raw response string is what
                        // gets parsed below.
                        Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));

                        JSONArray products;
                        // Inserting all products in the local database
                        ProductsDatabase productsDb = new ProductsDatabase(getBaseContext());
                        try {
                            // A response that is not a JSON object, or that lacks a "products"
                            // array, throws JSONException and leads to the retry/close dialog. The
                            // expected shape is, for example,
                            // {"products":[{"id":"1","name":"Cola","price":"2.50"}]}.
                            JSONObject obj = new JSONObject(response);
                            products = obj.getJSONArray("products");

                            productsDb.open();

                            // Each entry needs id, name and price, and getString coerces numbers,
                            // so a price of 2.5 is stored as "2.5". A missing key throws partway
                            // through, and entries written before it are kept. An empty array
                            // writes nothing and still moves on to counters.
                            for (int i = 0; i < products.length(); i++) {
                                productsDb.insertOrUpdateProduct(products.getJSONObject(i).getString("id"),
                                        products.getJSONObject(i).getString("name"),
                                        products.getJSONObject(i).getString("price"));
                            }
                            // The database is closed before the counters download begins, so it is
                            // not left open during the second request.
                            productsDb.close();

                            Integer.parseInt(DBUtils.getSetting(getBaseContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));

                            // Counters are requested only after all products were stored, so the
                            // two downloads run one after the other.
                            cacheCounters();

                        } catch (JSONException e) {
                            // The database is also closed on the failure path, and this close is
                            // reached even when parsing failed before open was called.
                            productsDb.close();
                            e.printStackTrace();
                            // The localized message is joined with the exception text, so the user
                            // sees which key or token failed.
                            String mess = getString(R.string.server_data_issues) + "     -     " + e.toString();
                            // Inside the lambda, this is the activity, which the dialog needs as
                            // its context. cancelable(false) stops back presses and outside taps
                            // from dismissing the dialog without a choice.
                            new MaterialDialog.Builder(this)
                                    .title(R.string.error)
                                    .content(mess)
                                    .positiveText(R.string.retry)
                                    .negativeText(R.string.close)
                                    .onPositive(new RetryProductsParseErrorListener(this))
                                    .onNegative(new DismissProductsParseErrorListener(this))
                                    .cancelable(false)
                                    .show();

                        }

                    }, error -> {
                Log.e(TAG, "Volley error in silent method of catching TVs: " + error.toString() + " With SERVER_ADDRESS: " + Util.SERVER_ADDRESS + "get-products.php");


                // The branches test error.toString(), which begins with the error's class name.
                // NoConnectionError and TimeoutError must be tested first, because the broad
                // contains test below would also match them.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryNoConnectionListener(this))
                            .onNegative(new DismissNoConnectionListener(this))
                            .cancelable(false)
                            .show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.network_timeout)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryTimeoutListener(this))
                            .onNegative(new DismissTimeoutListener(this))
                            .cancelable(false)
                            .show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    // Matches any other Volley error class, such as server or auth errors, and any
                    // error whose text mentions java.net.
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryNetworkErrorListener(this))
                            .onNegative(new DismissNetworkErrorListener(this))
                            .cancelable(false)
                            .show();
                } else {
                    // Reached by an error whose text contains neither marker; the raw error text
                    // is appended so the user can see it.
                    String mess = getString(R.string.unexpected_network_error) + ": " + error.toString();
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(mess)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryUnexpectedErrorListener(this))
                            .onNegative(new DismissUnexpectedErrorListener(this))
                            .cancelable(false)
                            .show();
                }


            }
            ) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Volley calls this when it builds the POST body, so USER_ID is read at send
                    // time and sent form-encoded as user_id.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", DBUtils.getSetting(getBaseContext(), "USER_ID", "-1"));
                    return params;
                }
            };

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);


        }


    }


    /**
     * The second step, called only from the products success handler. It mirrors cacheProducts but
     * fills CountersDatabase and, on success, leaves this screen.
     */
    private void cacheCounters() {

        if (this.getBaseContext() != null) {
            String url = Util.SERVER_ADDRESS + "get-counters.php";

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        Log.d(TAG, "Response in onResponse: " + Html.fromHtml(response));

                        JSONArray counters;
                        // Inserting all counters in the local database
                        CountersDatabase countersDb = new CountersDatabase(getBaseContext());
                        try {
                            // The expected shape is, for example,
                            // {"counters":[{"id":"3","name":"Bar","description":"Main bar"}]}. A
                            // missing "counters" array throws and leads to the dialog.
                            JSONObject obj = new JSONObject(response);
                            counters = obj.getJSONArray("counters");

                            countersDb.open();

                            // Each entry needs id, name and description. A missing key throws
                            // after earlier entries were written, and an empty array writes
                            // nothing.
                            for (int i = 0; i < counters.length(); i++) {
                                countersDb.insertOrUpdateCounter(counters.getJSONObject(i).getString("id"),
                                        counters.getJSONObject(i).getString("name"),
                                        counters.getJSONObject(i).getString("description"));
                            }
                            // The refresh date is stored only after every counter was written, so
                            // a parse failure leaves the stored date unchanged.
                            countersDb.close();


                            //////////// Refresh the products and Counters time
                            DBUtils.setSetting(getBaseContext(), "SETTING_KEY_LAST_REFRESH_DATE", Util.getDate());


                            Integer.parseInt(DBUtils.getSetting(getBaseContext(), "SETTING_KEY_USER_TYPE_ID", "-1"));


                            // Finishing after starting MainActivity removes this screen, so going
                            // back from MainActivity does not return to the loading layout.
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                            finish();

                        } catch (JSONException e) {
                            // The counters database is also closed here, even when the failure
                            // came before open.
                            countersDb.close();
                            e.printStackTrace();
                            String mess = getString(R.string.server_data_issues) + "     -     " + e.toString();
                            // The retry listener in this dialog calls cacheProducts, so a retry
                            // downloads the products again before the counters.
                            new MaterialDialog.Builder(this)
                                    .title(R.string.error)
                                    .content(mess)
                                    .positiveText(R.string.retry)
                                    .negativeText(R.string.close)
                                    .onPositive(new RetryCountersParseErrorListener(this))
                                    .onNegative(new DismissCountersParseErrorListener(this))
                                    .cancelable(false)
                                    .show();

                        }

                    }, error -> {
                Log.e(TAG, "Volley error in silent method of catching TVs: " + error.toString() + " With SERVER_ADDRESS: " + Util.SERVER_ADDRESS + "get-counters.php");


                // The tests are in the same order as in cacheProducts, for the same reason, but
                // each branch wires the Counters variants of the listeners.
                if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.no_conn)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryCountersNoConnectionListener(this))
                            .onNegative(new DismissCountersNoConnectionListener(this))
                            .cancelable(false)
                            .show();
                } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.network_timeout)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryCountersTimeoutListener(this))
                            .onNegative(new DismissCountersTimeoutListener(this))
                            .cancelable(false)
                            .show();
                } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(R.string.network_error)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryCountersNetworkErrorListener(this))
                            .onNegative(new DismissCountersNetworkErrorListener(this))
                            .cancelable(false)
                            .show();
                } else {
                    String mess = getString(R.string.unexpected_network_error) + ": " + error.toString();
                    new MaterialDialog.Builder(this)
                            .title(R.string.error)
                            .content(mess)
                            .positiveText(R.string.retry)
                            .negativeText(R.string.close)
                            .onPositive(new RetryCountersUnexpectedErrorListener(this))
                            .onNegative(new DismissCountersUnexpectedErrorListener(this))
                            .cancelable(false)
                            .show();
                }


            }
            ) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // As in cacheProducts, USER_ID is read when Volley builds the body, with "-1"
                    // passed as the fallback.
                    params.put("user_id", DBUtils.getSetting(getBaseContext(), "USER_ID", "-1"));
                    return params;
                }
            };

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);


        }


    }

}
