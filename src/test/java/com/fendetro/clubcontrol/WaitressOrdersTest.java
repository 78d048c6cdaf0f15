package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.activity.MyOrdersActivity;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;
import com.fendetro.clubcontrol.waitress.fragment.ReadyOrdersFragment;
import com.fendetro.clubcontrol.waitress.fragment.SubmitedOrdersFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WaitressOrdersTest extends AppTestBase {
    @Test
    public void submittedListsHerOrderAndDeletesIt() throws Exception {
        newOrder(WAITRESS_ID, "-1", "1", "2");
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        RecyclerView submitted = fragmentView(main, SubmitedOrdersFragment.class).findViewById(R.id.recycler_view);
        View order = row(submitted, 0);
        assertEquals("#1", text(order, R.id.order_id));
        assertEquals("(Table 1)", text(order, R.id.client_name));
        assertEquals("450", text(order, R.id.total_amount));

        order.findViewById(R.id.delete).performClick();
        waitForToast(main.getString(R.string.successful));
        waitFor(() -> submitted.getAdapter().getItemCount() == 0);
        assertEquals(0, ordersOf(WAITRESS_ID, "").length());
    }

    @Test
    public void readyOrdersNotifyAndHerMarksReachTheServer() throws Exception {
        newOrder(WAITRESS_ID, "1", "1");
        api("cashier-mark-order-ready.php", "user_id", BARTENDER_ID, "new_value", "1", "order_id", "1", "counter_id", "1");
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        RecyclerView ready = fragmentView(main, ReadyOrdersFragment.class).findViewById(R.id.recycler_view);
        View order = row(ready, 0);
        assertEquals("Main bar", text(order, R.id.counter));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        long threads = volleyThreads();
        order.findViewById(R.id.btn_mark_ready).performClick();
        waitForToast(main.getString(R.string.successful));
        assertEquals(threads, volleyThreads());
        assertEquals("1", ordersOf(WAITRESS_ID, "1").getJSONObject(0).getString("is_waitress_marked_picked"));
        order.findViewById(R.id.delete).performClick();
        assertEquals(main.getString(R.string.unckeck_all), ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.paid).performClick();
        waitForToast(main.getString(R.string.successful));
        assertEquals(0, ordersOf(WAITRESS_ID, "1").length());
        JSONObject done = ordersOf(WAITRESS_ID, "").getJSONObject(0);
        assertEquals("1", done.getString("is_waitress_marked_paid"));
        waitFor(() -> ready.getAdapter().getItemCount() == 0);
    }

    @Test
    public void myOrdersListsEveryOrderSheMadeWithItsItemsAndTotal() {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        View screen = fragmentView(main, MakeOrderFragment.class);
        RecyclerView products = screen.findViewById(R.id.full_products_list);
        for (int product : new int[]{0, 3}) { // Beer, then Orange juice
            row(products, product).performClick();
            screen.findViewById(R.id.submit_order).performClick();
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
            waitForToast(main.getString(R.string.submit_sucess));
        }

        shadowOf(main).clickMenuItem(R.id.action_my_orders);
        MyOrdersActivity myOrders = follow(main, MyOrdersActivity.class);
        RecyclerView list = myOrders.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("300", text(row(list, 0), R.id.total_amount));
        RecyclerView items = row(list, 1).findViewById(R.id.ordered_products_list);
        assertEquals("1 Orange juice", text(row(items, 0), R.id.title));
        assertEquals("200", text(row(list, 1), R.id.total_amount));
    }
}
