package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MakeOrderTest extends AppTestBase {
    @Test
    public void aWaitressBuildsAnOrderAndSubmitsItToACounter() throws Exception {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        View screen = fragmentView(main, MakeOrderFragment.class);
        RecyclerView products = screen.findViewById(R.id.full_products_list);
        RecyclerView order = screen.findViewById(R.id.ordered_products_list);

        // The fragment hooks the toolbar's search view to its filter once the menu is there
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = waitFor(() -> (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView());
        idle(1500);
        search.setQuery("JUICE", false);
        waitFor(() -> products.getAdapter().getItemCount() == 1);
        row(products, 0).performClick();
        search.setQuery("", false);
        waitFor(() -> products.getAdapter().getItemCount() == 4);
        row(products, 0).performClick(); // Beer, 300
        row(products, 2).performClick(); // Cola, 150
        assertEquals("650", text(screen, R.id.total_amount));

        View juice = row(order, 0);
        juice.findViewById(R.id.decrease_quantity).performClick();
        assertEquals("1", text(juice, R.id.quantity));
        View beer = row(order, 1);
        beer.findViewById(R.id.increase_quantity).performClick();
        beer.findViewById(R.id.increase_quantity).performClick();
        // Before the list lays out again, the rows below the removed one still stand where they were
        juice.findViewById(R.id.remove_item).performClick();
        beer.findViewById(R.id.decrease_quantity).performClick();
        beer.findViewById(R.id.img).performClick(); // cold to warm
        assertEquals("750", text(screen, R.id.total_amount));

        screen.findViewById(R.id.btn_counter).performClick();
        MaterialDialog counters = latestDialog();
        counters.setSelectedIndex(2); // Any counter, Main bar, Terrace bar
        counters.getActionButton(DialogAction.POSITIVE).performClick();
        screen.findViewById(R.id.btn_set_client).performClick();
        latestDialog().getInputEditText().setText("Table 4");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Terrace bar", text(screen, R.id.btn_counter));

        long threads = volleyThreads();
        screen.findViewById(R.id.submit_order).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast(main.getString(R.string.submit_sucess));
        assertEquals("0", text(screen, R.id.total_amount));
        assertEquals(threads, volleyThreads());

        JSONObject submitted = ordersOf(WAITRESS_ID, "2").getJSONObject(0);
        assertEquals("Terrace bar", submitted.getString("counter"));
        assertEquals("Table 4", submitted.getString("client_name"));
        JSONArray items = submitted.getJSONArray("products");
        assertEquals(2, items.length());
        assertEquals("Beer 2 0", item(items, 0));
        assertEquals("Cola 1 1", item(items, 1));
    }

    private static String item(JSONArray items, int i) throws Exception {
        JSONObject item = items.getJSONObject(i);
        return item.getString("name") + " " + item.getString("quantity") + " " + item.getString("is_cold");
    }

    @Test
    public void anEmptyOrderIsRefusedWithoutARequest() throws Exception {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        ShadowDialog.reset();
        fragmentView(main, MakeOrderFragment.class).findViewById(R.id.submit_order).performClick();
        assertEquals(main.getString(R.string.no_products_in_order), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ordersOf(WAITRESS_ID, "").length());
    }
}
