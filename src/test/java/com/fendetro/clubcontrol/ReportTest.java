package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.util.Util;
import com.fendetro.clubcontrol.waitress.activity.GetReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportTest extends AppTestBase {
    static String figures(GetReportActivity activity) {
        View report = activity.getWindow().getDecorView();
        return text(report, R.id.names) + " " + text(report, R.id.orders) + " " + text(report, R.id.units_sold) + " "
                + text(report, R.id.amount) + " / " + text(report, R.id.names_) + " " + text(report, R.id.orders_) + " "
                + text(report, R.id.units_sold_);
    }

    static void ask(GetReportActivity report, String start, String end) {
        ((EditText) report.findViewById(R.id.start)).setText(start);
        ((EditText) report.findViewById(R.id.end)).setText(end);
        report.findViewById(R.id.btn_report).performClick();
    }

    @Test
    public void theReportCountsHerOrdersAndAllOrdersBetweenTwoDates() throws Exception {
        newOrder(WAITRESS_ID, "-1", "1", "2"); // 150 + 300
        newOrder("3", "-1", "3");
        MainActivity main = signIn(WAITRESS, WAITRESS_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_report);
        GetReportActivity report = follow(main, GetReportActivity.class);
        waitFor(() -> figures(report).equals("Wendy Walker 1 2 45 / All 2 3"));

        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        long threads = volleyThreads();
        ask(report, yesterday, yesterday);
        waitFor(() -> figures(report).equals("Wendy Walker 0 0 0 / All 0 0"));
        ask(report, yesterday, Util.getDate());
        waitFor(() -> figures(report).equals("Wendy Walker 1 2 45 / All 2 3"));
        assertEquals(threads, volleyThreads());

        // An error that arrives after the report is closed shows no dialog
        ShadowDialog.reset();
        server.stop();
        ask(report, yesterday, yesterday);
        destroyActivities();
        idle(1000);
        server.start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
