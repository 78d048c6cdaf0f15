/*
 * Static helpers for the app, grouped around a few jobs. A blocking login posts to the server over
 * Volley. Session handling lives in settings keys: checkInactivityTimeout reads and rewrites
 * SETTING_KEY_LAST_ACTIVITY_TIME and calls logout, which blanks the user keys. Other helpers turn
 * the server's orders JSON into Order objects, decide a once-a-day cache refresh, format money,
 * classify screen size and build intents for the store page and a social page. The only in-memory
 * state is the static flag that the login wait loop polls.
 */
package com.fendetro.clubcontrol.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendetro.clubcontrol.common.activity.LoginRegisterActivity;
import com.fendetro.clubcontrol.common.data.ItemInOrder;
import com.fendetro.clubcontrol.common.data.LoginResult;
import com.fendetro.clubcontrol.common.data.Order;
import com.fendetro.clubcontrol.common.data.Product;
import com.fendetro.clubcontrol.common.database.SettingsDatabase;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * 1 × 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes. checkInactivityTimeout compares it
     * with the time passed since the stored last-activity time.
     */
    private static final long INACTIVE_TIMEOUT = 1 * 30 * 60 * 1000;
    /** The API's address; the system property clubcontrol.server points a run at another server. */
    public static final String SERVER_ADDRESS = System.getProperty("clubcontrol.server",
            "http://192.168.1.2/appsource-cc/api/");

    /**
     * Stops the execution for the sleepInterval time
     *
     * @param sleepInterval milliseconds to wait for
     */
    public static void sleepMilli(int sleepInterval) {
        // An interrupt ends the sleep early and is only printed. Catching InterruptedException
        // clears the thread's interrupt status, so callers cannot see the interrupt afterwards.
        try {
            Thread.sleep(sleepInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each login call sets it false before sending, and either Volley listener sets it true. It is
     * volatile so the waiting thread sees a write made on the delivery thread. Because it is
     * static, all login calls in progress share it.
     */
    private static volatile boolean hasPerformQuickLoginRecievedResult;

    /**
     * Posts email and password to login.php, then blocks the calling thread until one of the
     * listeners fires, polling every 500 ms, and returns the filled LoginResult. Volley delivers
     * listener callbacks on the main thread, so this must run on a worker thread or the wait loop
     * would never end. A null context skips the request and returns the newly created LoginResult
     * as it was built.
     */
    public static LoginResult login(final Context activity, final String email, final String password) {
        final LoginResult loginResult = new LoginResult();
        if (activity != null) {
            hasPerformQuickLoginRecievedResult = false;
            //Instantiate the RequestQueue.
            RequestQueue queue = Volley.newRequestQueue(activity);
            String url = SERVER_ADDRESS + "login.php";

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseCurreant) {
                            Log.d(TAG, "Response in onResponse: " + Html.fromHtml(responseCurreant));

                            try {
                                // A status of "0" marks success; any other status, malformed JSON
                                // or a missing field ends with success false. If user_type or
                                // user_id is missing, the catch undoes the success flag set just
                                // before and records the error text.
                                JSONObject jsonObject = new JSONObject(responseCurreant);
                                if (jsonObject.getString("status").equals("0")) {
                                    loginResult.setFullName(jsonObject.getString("full_name"));
                                    loginResult.setIfLoginIsSuccessful(true);
                                    loginResult.setUserTypeId(jsonObject.getString("user_type"));
                                    loginResult.setUserID(jsonObject.getString("user_id"));
                                    Log.e(TAG, "jsonObject.getString(\"user_type\"): " + jsonObject.getString("user_type"));

                                } else {
                                    loginResult.setIfLoginIsSuccessful(false);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error while extracting JSON Data: " + e.toString());
                                loginResult.setIfLoginIsSuccessful(false);
                                loginResult.setError(e.toString());
                            }
                            // Set last, after loginResult is filled, so the volatile write
                            // publishes the finished result to the waiting thread.
                            hasPerformQuickLoginRecievedResult = true;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse(VolleyError error) : + " + error.toString());
                    hasPerformQuickLoginRecievedResult = true;
                    loginResult.setIfLoginIsSuccessful(false);
                    loginResult.setError(error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap();
                    params.put("email", email);
                    params.put("password", password);
                    Log.d(TAG, "stuff_for_login:" + "email:" + email + ":");
                    return params;
                }
            };

            // Add the request to the RequestQueue.
            queue.add(stringRequest);
            // There is no timeout here; the loop ends only when one of the two listeners runs.
            while (!hasPerformQuickLoginRecievedResult) {
                Log.d(TAG, "Waiting for login to receive response");
                Util.sleepMilli(SLEEP_INTERVAL_FOR_WHILE_LOOP);
            }
            // Each login builds its own queue, so stopping it here ends that queue's dispatcher
            // threads.
            queue.stop();
        }
        return loginResult;
    }

    /**
     * Resets the stored user identity to blank text or "-1". The last-activity time is left as it
     * is.
     */
    public static void logout(Context context) {
        DBUtils.setSetting(context, "USER_EMAIL", "");
        DBUtils.setSetting(context, "SETTING_KEY_USER_TYPE_ID", "-1");
        DBUtils.setSetting(context, "USER_ID", "-1");
        DBUtils.setSetting(context, "USER_FULL_NAME", "");
        DBUtils.setSetting(context, "USER_FULL_NAME", "");
    }

    /**
     * Groups digits with US separators whatever the device locale, for example 1234567 becomes
     * "1,234,567".
     */
    public static String formatMoney(Context context, int moneyInt) {
        return NumberFormat.getNumberInstance(Locale.US).format(moneyInt);
    }

    /**
     * Parses first, so a string such as "12.50" throws NumberFormatException.
     */
    public static String formatMoney(Context context, String moneyStr) {
        return formatMoney(context, Integer.parseInt(moneyStr));
    }

    private static String TAG = "Util";
    public static final int INTERVAL_CHECK = 500;
    public static final int MAX_NET_FAILS_TO_SHOW_ERROR = 3;
    /**
     * Poll interval for the login wait loop, in milliseconds.
     */
    private static final int SLEEP_INTERVAL_FOR_WHILE_LOOP = 500;

    /**
     * @return returns true if there is more than 0 counter(s) in the database
     */
    public static boolean isInitialised(Context context) {
        return DBUtils.isThereAnyCounter(context);
    }

    /**
     * Parses {"orders":[...]} JSON into Order objects, replaces the contents of the given list and
     * returns that same list. Each order needs its ids, names, counter, five flag fields and a
     * products array. Only a missing client_name is tolerated (it becomes empty text), and a
     * non-numeric waitress_id or cashier_id becomes -1. A JSONException is logged and leaves the
     * list unchanged. A NumberFormatException from a flag or product field reaches the caller,
     * also before the list is touched.
     */
    public static ArrayList<Order> makeOrdersArrayList(ArrayList<Order> allOrdersArrayList, String orderStr) {
        try {
            JSONObject allOrdersData = new JSONObject(orderStr);
            JSONArray allOrdersJsonArray = allOrdersData.getJSONArray("orders");

            // Read into a list of its own, so that malformed data leaves the given list as it was
            ArrayList<Order> readOrders = new ArrayList<>();
            for (int i = 0; i < allOrdersJsonArray.length(); i++) {
                final ArrayList<ItemInOrder> itemInOrderArrayList = new ArrayList<ItemInOrder>();
                JSONObject orderData = allOrdersJsonArray.getJSONObject(i);
                String orderId = orderData.getString("order_id");
                String orderTime = orderData.getString("order_time");
                String waitressName = orderData.getString("waitress_name");
                String cashierName = orderData.getString("cashiers_name");
                String clientName = "";
                try {
                    clientName = orderData.getString("client_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "client_name: " + clientName);

                int waitressId = -1;
                try {
                    // Only a non-numeric value is caught here; a missing key throws JSONException,
                    // which abandons the whole parse.
                    waitressId = Integer.parseInt(orderData.getString("waitress_id"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int cashierId = -1;
                try {
                    cashierId = Integer.parseInt(orderData.getString("cashier_id"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String counter = orderData.getString("counter");
                // Any integer other than 0 counts as true, so "2" gives true; non-numeric text
                // throws.
                Boolean isWaitressMarkedPicked = Integer.parseInt(orderData.getString("is_waitress_marked_picked")) != 0;
                Boolean isWaitressMarkedPaid = Integer.parseInt(orderData.getString("is_waitress_marked_paid")) != 0;
                Boolean isCashierMarkedPicked = Integer.parseInt(orderData.getString("is_cashier_marked_picked")) != 0;
                Boolean isCashierMarkedPaid = Integer.parseInt(orderData.getString("is_cashier_marked_paid")) != 0;
                Boolean isCashierMarkedReady = Integer.parseInt(orderData.getString("is_cashier_marked_ready")) != 0;
                JSONArray orderdProductsJsonArray = orderData.getJSONArray("products");

                for (int j = 0; j < orderdProductsJsonArray.length(); j++) {

                    // Unlike the order flags, is_cold is compared as text, so any value other than
                    // exactly "0" means cold.
                    boolean is_cold = !orderdProductsJsonArray.getJSONObject(j).getString("is_cold").equals("0");
                    itemInOrderArrayList.add(new ItemInOrder(new Product(orderdProductsJsonArray.getJSONObject(j).getString("name"),
                            Integer.parseInt(orderdProductsJsonArray.getJSONObject(j).getString("price")), Integer.parseInt(orderdProductsJsonArray.getJSONObject(j).getString("id"))),
                            Integer.parseInt(orderdProductsJsonArray.getJSONObject(j).getString("quantity")), is_cold));
                }
                readOrders.add(new Order(orderTime, itemInOrderArrayList, orderId, waitressName, isWaitressMarkedPicked, isWaitressMarkedPaid, isCashierMarkedPicked, isCashierMarkedPaid, isCashierMarkedReady, counter, waitressId, cashierId, cashierName, clientName));
            }
            // The list is cleared and refilled only after every order has parsed, so the caller's
            // list is never left half-filled.
            allOrdersArrayList.clear();
            allOrdersArrayList.addAll(readOrders);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error_in_coversion: " + e.toString());
        }

        return allOrdersArrayList;
    }

    /**
     * Returns true unless the stored last-refresh day equals today's text from getDate. Because
     * whole dates are compared as text, the answer can change once per calendar day in the
     * device's time zone. A missing setting yields the fixed default day, which reads as stale.
     */
    public static boolean shouldRefreshCache(Context context) {
        String lastRefreshDate = DBUtils.getSetting(context, "SETTING_KEY_LAST_REFRESH_DATE", "30-01-2000");
        Log.d(TAG, "lastRefreshDate: " + lastRefreshDate + ", " + new Date());
        return !getDate().equals(lastRefreshDate);
    }

    public static String getDate() {
        Date date = Calendar.getInstance().getTime();
// Display a date in day, month, year format
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String today = sdf.format(date);
        return today;
    }

    @WorkerThread
    public static void showAppInStore(Context context) {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Return codes of getScreenSize, compared by value.
     */
    public static int SCREEN_SIZE_PHONE = 1;
    public static int SCREEN_SIZE_7_INCH_TAB = 2;
    public static int SCREEN_SIZE_10_INCH_TAB = 3;


    public static Intent newFacebookIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Uri uri = Uri.parse("https://www.facebook.com/appsourceTechnologies/");
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/appsourceTechnologies/");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }


    /**
     * Classifies the display by its physical diagonal: pixels divided by dots per inch on each
     * axis, then Pythagoras. For example, 1080×1920 at 420 dpi gives 2.57 × 4.57 in, a diagonal of
     * about 5.2, so a phone. 1600×2560 at 300 dpi gives about 10.1, so a 10-inch tab. The limits
     * are inclusive: exactly 7.0 counts as a 7-inch tab.
     */
    public static int getScreenSize(AppCompatActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        float widthDpi = dm.xdpi;

        float heightDpi = dm.ydpi;
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        if (diagonalInches >= 10) {
            return SCREEN_SIZE_10_INCH_TAB;
        } else if (diagonalInches >= 7) {
            return SCREEN_SIZE_7_INCH_TAB;
        }
        return SCREEN_SIZE_PHONE;
    }
    /**
     * Reads one settings value and returns defaultValue itself only when the settings store fails
     * to open.
     */
    public static String getSetting(Context context, String key, @NonNull String defaultValue) {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        if (settingsDatabase.open() == SettingsDatabase.DB_OPEN_SUCCESSFUL) {
            String settingRetrieved = settingsDatabase.getSettingValue(key, defaultValue);
            settingsDatabase.close();
            return settingRetrieved;
        }
        return defaultValue;
    }

    /**
     * If the settings store fails to open, the write is dropped without notice.
     */
    public static void setSetting(Context context, String key, String value) {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        if (settingsDatabase.open() == SettingsDatabase.DB_OPEN_SUCCESSFUL) {
            settingsDatabase.updateSetting(context, key, value);
            settingsDatabase.close();
        }
    }

    /**
     * Stores the current epoch milliseconds as text for checkInactivityTimeout to read back.
     */
    private static void setNowAsLastActivityTime(Context context) {
        setSetting(context, "SETTING_KEY_LAST_ACTIVITY_TIME", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Logs out and opens LoginRegisterActivity when more than 30 minutes have passed since the
     * stored last-activity time. Otherwise it refreshes that time, so each call in time pushes the
     * deadline forward. With no stored time, the default "0" makes the gap the whole epoch time,
     * so that call logs out. Example: last activity at T and a call at T+31 min gives 1,860,000 >
     * 1,800,000, so the user is logged out.
     */
    public static void checkInactivityTimeout(final AppCompatActivity activity) {
        if(activity != null)
        {
            long lastActivityTime = Long.parseLong(getSetting(activity, "SETTING_KEY_LAST_ACTIVITY_TIME", "0"));
            if(System.currentTimeMillis() - lastActivityTime>INACTIVE_TIMEOUT)
            {
                logout(activity);
                Intent intent = new Intent(activity, LoginRegisterActivity.class);
                activity.startActivity(intent);
                // finish() removes the current screen so Back cannot return to it after logout.
                activity.finish();
            }
            else
            {
                setNowAsLastActivityTime(activity);
            }
        }
    }

    public static boolean isEmailValid(String emailStr) {
        return true;
    }

    public static boolean isPasswordValid(String passwordStr) {
        return true;
    }
}
