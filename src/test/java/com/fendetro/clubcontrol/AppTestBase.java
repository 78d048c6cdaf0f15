package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;

import com.fendetro.clubcontrol.common.activity.LoginRegisterActivity;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.activity.RefreshDataActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Runs the app in Robolectric against the server stand-in on loopback, which Util.SERVER_ADDRESS
 * is pointed at before the app first reads it. Every activity a test starts is destroyed after it,
 * which ends the fragments' polling.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String WAITRESS = "wendy@bar.test", WAITRESS_PASSWORD = "wendy-pass", WAITRESS_ID = "1";
    static final String BARTENDER = "bob@bar.test", BARTENDER_PASSWORD = "bob-pass", BARTENDER_ID = "2";
    static ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // One server serves the whole run, on a free port picked through 0. reset runs before
        // every test, and the tests rely on it, e.g. each first order being #1.
        if (server == null) {
            server = new ApiServer(0, Paths.get("stubs/server/seed.txt"));
            server.start();
            System.setProperty("clubcontrol.server", server.address());
        }
        server.reset();
    }

    /** Closes every activity started so far, as leaving the app does. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // Destroying runs each activity's onDestroy, which in MainActivity cancels its Volley
            // requests and stops the queue.
            controller.pause().stop().destroy();
        }
        // Cleared so that a test which calls this itself is not destroyed a second time by @After.
        controllers.clear();
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controllers.add(controller);
        // setup takes the activity through create, start and resume, as a launch would.
        return controller.setup().get();
    }

    <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /** Starts the activity that the given one started, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity gives null until a start is recorded and then consumes it, so
        // each intent is followed once.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    static <T> T waitFor(Callable<T> condition) {
        // Gives up after 20 seconds. Each round advances the looper's clock by 10 ms and sleeps 10
        // ms of real time, so Volley's threads can deliver.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                T value = condition.call();
                // Boolean.FALSE counts like null, so a Callable<Boolean> keeps waiting until it
                // gives true.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // Any exception from the condition fails the test at once.
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
        }
    }

    /** Runs the main looper for that long, delivering whatever answers arrive meanwhile. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The Volley network threads now running: four for each request queue that is not stopped. */
    static long volleyThreads() {
        // Tests compare this before and after a click: an equal count shows no new request queue
        // was made.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /**
     * Waits for the toast with which the app reports an answer, so that no answer is left to
     * arrive after the test.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that a later wait for the same text needs a new toast, not this one.
        ShadowToast.reset();
    }

    /** Signs in through the launcher and the data refresh, as a user would, up to the main screen. */
    MainActivity signIn(String email, String password) {
        LoginRegisterActivity login = start(LoginRegisterActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        // Expects the launcher to go through RefreshDataActivity; going straight to MainActivity
        // fails follow's check.
        return follow(follow(login, RefreshDataActivity.class), MainActivity.class);
    }

    /** The row at that position once the list shows it. */
    static View row(RecyclerView list, int position) {
        return waitFor(() -> {
            // null until the row has been laid out.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The view of the activity's fragment of that type, once it has one. */
    static View fragmentView(AppCompatActivity activity, Class<? extends Fragment> type) {
        return waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return fragment.getView();
                }
            }
            return null;
        });
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** An order made by that user on another device: one unit of each product id given. */
    static void newOrder(String userId, String counterId, String... productIds) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String id : productIds) {
            // For ids "2" and "3" the value is
            // [{"id":2,"quantity":1,"is_cold":0},{"id":3,"quantity":1,"is_cold":0}]; with no ids
            // it is just "]".
            items.append(items.length() == 0 ? "[" : ",").append("{\"id\":").append(id).append(",\"quantity\":1,\"is_cold\":0}");
        }
        api("new-order.php", "user_id", userId, "items_in_order", items + "]", "counter_id", counterId, "client_name", "Table 1");
    }

    /** The user's orders as the stand-in holds them; order type as in waitress-get-orders.php. */
    static JSONArray ordersOf(String userId, String orderType) throws Exception {
        return api("waitress-get-orders.php", "user_id", userId, "order_type", orderType).getJSONArray("orders");
    }

    /** Calls the stand-in directly, as another device would; keys and values in turn. */
    static JSONObject api(String name, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys and values alternate, so an odd count throws. Only the values are URL-encoded,
            // and a trailing '&' is left.
            body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + name).openConnection();
        // Writing to the output stream makes this a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so the call fails then instead of parsing an
        // error body.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
