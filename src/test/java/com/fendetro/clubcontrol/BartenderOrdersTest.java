/*
 * Drives the bartender's main screen against the test server. Orders are seeded by direct API
 * calls, as another device would make them, and the bartender signs in through the launcher. Each
 * test clicks rows in New or In process, then checks both the lists on screen and the state the
 * server stores. volleyThreads counts taken before and after a click confirm that the click's
 * request went on an existing queue rather than a new one.
 */
package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.fendetro.clubcontrol.bartender.fragment.InProcessOrdersFragment;
import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BartenderOrdersTest extends AppTestBase {
    /**
     * The server's In process list for the bartender: order type 2 on counter -1, the same counter
     * the seeded orders use.
     */
    static JSONArray inProcess() throws Exception {
        return api("cashier-get-orders.php", "user_id", BARTENDER_ID, "order_type", "2", "counter_id", "-1").getJSONArray("orders");
    }

    @Test
    public void markingANewOrderReadyMovesItToInProcess() throws Exception {
        newOrder(WAITRESS_ID, "-1", "2");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        RecyclerView newOrders = fragmentView(main, NewOrdersFragment.class).findViewById(R.id.recycler_view);
        RecyclerView inProcessOrders = fragmentView(main, InProcessOrdersFragment.class).findViewById(R.id.recycler_view);
        View order = row(newOrders, 0);
        assertEquals("Wendy Walker", text(order, R.id.waitress_name));

        // Every request queue adds four network threads, so an unchanged count shows the click
        // started no new queue.
        long threads = volleyThreads();
        order.findViewById(R.id.btn_mark_ready).performClick();
        waitForToast(main.getString(R.string.successful));
        assertEquals(threads, volleyThreads());
        // The order must leave New and show as #1 in In process, and the server must record the
        // bartender's name on it.
        waitFor(() -> newOrders.getAdapter().getItemCount() == 0);
        assertEquals("#1", text(row(inProcessOrders, 0), R.id.order_id));
        assertEquals("Bob Barker", inProcess().getJSONObject(0).getString("cashiers_name"));
        // The waitress still sees her one order under type 1.
        assertEquals(1, ordersOf(WAITRESS_ID, "1").length());
    }

    @Test
    public void servedAndPaidReachTheServerAndDeleteWaitsForTheMarksToBeCleared() throws Exception {
        newOrder(WAITRESS_ID, "-1", "2");
        // Marked ready directly on the server, so the order opens already in In process.
        api("cashier-mark-order-ready.php", "user_id", BARTENDER_ID, "new_value", "1", "order_id", "1", "counter_id", "-1");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        RecyclerView list = fragmentView(main, InProcessOrdersFragment.class).findViewById(R.id.recycler_view);
        View order = row(list, 0);
        // The bartender can't set the waitress's paid mark on her order.
        assertFalse(order.findViewById(R.id.waitress_marked_paid).isEnabled());

        long threads = volleyThreads();
        order.findViewById(R.id.btn_mark_ready).performClick();
        waitForToast(main.getString(R.string.successful));
        assertEquals(threads, volleyThreads());
        assertEquals("1", inProcess().getJSONObject(0).getString("is_cashier_marked_picked"));
        order.findViewById(R.id.delete).performClick();
        // Checked without running the looper for an answer: with a mark still set, the delete is
        // refused at once.
        assertEquals(main.getString(R.string.unckeck_all), ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.paid).performClick();
        waitForToast(main.getString(R.string.successful));
        // Once paid, the order is gone from the server's In process list and then from the
        // screen's.
        assertEquals(0, inProcess().length());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void heMarksForTheWaitressOnHisOwnOrderAndDeletesAnUnmarkedOne() throws Exception {
        // This time the bartender places the order himself, so his row shows ordered_by_me and
        // lets him set the waitress's marks.
        newOrder(BARTENDER_ID, "-1", "3");
        api("cashier-mark-order-ready.php", "user_id", BARTENDER_ID, "new_value", "1", "order_id", "1", "counter_id", "-1");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        RecyclerView list = fragmentView(main, InProcessOrdersFragment.class).findViewById(R.id.recycler_view);
        View order = row(list, 0);
        assertEquals(main.getString(R.string.ordered_by_me), text(order, R.id.waitress_name));
        assertTrue(order.findViewById(R.id.waitress_marked_picked).isEnabled());

        String done = main.getString(R.string.successful);
        order.findViewById(R.id.waitress_marked_picked).performClick();
        waitForToast(done);
        order.findViewById(R.id.waitress_marked_paid).performClick();
        waitForToast(done);
        assertEquals("1 1", inProcess().getJSONObject(0).getString("is_waitress_marked_picked") + " "
                + inProcess().getJSONObject(0).getString("is_waitress_marked_paid"));
        // Both marks are cleared again, in the opposite order, before the delete, which then
        // succeeds.
        order.findViewById(R.id.waitress_marked_paid).performClick();
        waitForToast(done);
        order.findViewById(R.id.waitress_marked_picked).performClick();
        waitForToast(done);

        order.findViewById(R.id.delete).performClick();
        waitForToast(done);
        assertEquals(0, inProcess().length());
    }

    @Test
    public void answersThatArriveAfterTheMainScreenIsClosedAreDropped() throws Exception {
        // Starts a request from each fragment's action, including submitting a new order, while
        // all of them may still be pending.
        newOrder(WAITRESS_ID, "-1", "2");
        newOrder(WAITRESS_ID, "-1", "3");
        api("cashier-mark-order-ready.php", "user_id", BARTENDER_ID, "new_value", "1", "order_id", "1", "counter_id", "-1");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        View inProcess = row(fragmentView(main, InProcessOrdersFragment.class).findViewById(R.id.recycler_view), 0);
        View newOrder = row(fragmentView(main, NewOrdersFragment.class).findViewById(R.id.recycler_view), 0);
        View makeOrder = fragmentView(main, MakeOrderFragment.class);
        row(makeOrder.findViewById(R.id.full_products_list), 0).performClick();
        makeOrder.findViewById(R.id.submit_order).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        inProcess.findViewById(R.id.btn_mark_ready).performClick();
        newOrder.findViewById(R.id.btn_mark_ready).performClick();

        // Closes the screen straight away, so the answers arrive only after the fragments are
        // gone.
        destroyActivities();
        idle(1000); // an answer that reached the closed fragments would throw here
    }
}
