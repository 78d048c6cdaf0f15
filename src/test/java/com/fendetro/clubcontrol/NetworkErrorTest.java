package com.fendetro.clubcontrol;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NetworkErrorTest extends AppTestBase {
    @Test
    public void aListShowsItsErrorViewWhileTheServerIsDownAndRetryRecovers() throws Exception {
        newOrder(WAITRESS_ID, "-1", "1");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        View screen = fragmentView(main, NewOrdersFragment.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        row(list, 0);

        server.stop();
        View error = screen.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_conn), text(error, R.id.error_desc));
        assertEquals(View.GONE, list.getVisibility());

        server.start();
        error.findViewById(R.id.btn_on_error_view).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("#1", text(row(list, 0), R.id.order_id));
    }

    @Test
    public void aFailedActionShowsAnErrorDialogWhoseRetryDoesIt() throws Exception {
        newOrder(WAITRESS_ID, "-1", "1");
        MainActivity main = signIn(BARTENDER, BARTENDER_PASSWORD);
        View markReady = row(fragmentView(main, NewOrdersFragment.class).findViewById(R.id.recycler_view), 0)
                .findViewById(R.id.btn_mark_ready);
        ShadowDialog.reset();

        server.stop();
        markReady.performClick();
        MaterialDialog dialog = waitFor(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.no_conn), dialog.getContentView().getText().toString());
        assertEquals(main.getString(R.string.close), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());

        server.start();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast(main.getString(R.string.successful));
        assertEquals(1, ordersOf(WAITRESS_ID, "1").length());
    }
}
