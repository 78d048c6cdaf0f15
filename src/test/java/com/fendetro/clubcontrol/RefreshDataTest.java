package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendetro.clubcontrol.common.activity.MainActivity;
import com.fendetro.clubcontrol.common.activity.RefreshDataActivity;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class RefreshDataTest extends AppTestBase {
    @Test
    public void productsAndCountersAreStoredBeforeTheMainScreenOpens() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Util.isInitialised(context));
        RefreshDataActivity refresh = start(RefreshDataActivity.class);
        assertEquals(MainActivity.class.getName(),
                waitFor(() -> shadowOf(refresh).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(4, DBUtils.getProducts(context).size());
        assertEquals(Arrays.asList("Main bar", "Terrace bar"), DBUtils.getCounters(context));
        assertTrue(Util.isInitialised(context));
        assertFalse(Util.shouldRefreshCache(context));
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheDataErrorAndRetryAsksAgain() throws Exception {
        server.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("Oops!".getBytes());
            exchange.close();
        });
        broken.start();
        RefreshDataActivity refresh = start(RefreshDataActivity.class);
        MaterialDialog dialog = waitFor(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        assertTrue(dialog.getContentView().getText().toString().startsWith(refresh.getString(R.string.server_data_issues)));
        broken.stop(0);
        server.start();

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(),
                waitFor(() -> shadowOf(refresh).getNextStartedActivity()).getComponent().getClassName());
    }
}
