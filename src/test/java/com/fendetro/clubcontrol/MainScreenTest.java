package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.activity.LoginRegisterActivity;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.activity.MyOrdersActivity;
import com.fendetro.clubcontrol.common.activity.RefreshDataActivity;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.waitress.activity.GetReportActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    static String tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    @Test
    public void aWaitressGetsHerTabsWithTheCountsHerListsReport() throws Exception {
        newOrder(WAITRESS_ID, "-1", "1");
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        waitFor(() -> tabTitles(main).equals("Make order | Submitted (1) | Ready (0)"));
        assertEquals(View.GONE, main.findViewById(R.id.counter).getVisibility());
    }

    @Test
    public void aBartenderGetsHisTabsAndNewShowsTheChosenCountersOrders() throws Exception {
        newOrder(WAITRESS_ID, "1", "1");
        newOrder(WAITRESS_ID, "2", "2");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        waitFor(() -> tabTitles(main).equals("New (2) | In process (0) | Make order"));

        Spinner counter = main.findViewById(R.id.counter);
        assertEquals("Any counter", counter.getSelectedItem());
        counter.setSelection(DBUtils.getCounters(main, true).indexOf("Terrace bar"));
        waitFor(() -> DBUtils.getSetting(main, "SETTING_KEY_CASHIER_COUNTER_ID", "").equals("2"));
        RecyclerView newOrders = fragmentView(main, NewOrdersFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> tabTitles(main).startsWith("New (1)"));
        assertEquals("#2", text(row(newOrders, 0), R.id.order_id));
    }

    @Test
    public void signingOutClearsTheSessionAndOpensSignIn() {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_sign_out);
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("-1", DBUtils.getSetting(main, "USER_ID", "-1"));
        assertEquals("-1", DBUtils.getSetting(main, "SETTING_KEY_USER_TYPE_ID", "-1"));
        assertEquals("", DBUtils.getSetting(main, "USER_FULL_NAME", ""));
    }

    @Test
    public void thirtyIdleMinutesSignTheUserOut() {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        DBUtils.setSetting(main, "SETTING_KEY_LAST_ACTIVITY_TIME", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(LoginRegisterActivity.class.getName(),
                waitFor(() -> shadowOf(main).getNextStartedActivity()).getComponent().getClassName());
        assertEquals("-1", DBUtils.getSetting(main, "USER_ID", "-1"));
    }

    @Test
    public void theMenuOpensTheOtherScreensTheStoreAndFacebook() {
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        int[] items = {R.id.action_report, R.id.action_my_orders, R.id.action_refresh_data};
        Class<?>[] screens = {GetReportActivity.class, MyOrdersActivity.class, RefreshDataActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fendetro.clubcontrol", store.getDataString());
        shadowOf(main).clickMenuItem(R.id.action_facebook);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("facebook.com"));
    }
}
