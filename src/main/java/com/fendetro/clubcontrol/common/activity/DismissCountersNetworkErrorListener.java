/*
 * Closes the refresh screen when the user presses close on the dialog that cacheCounters shows for
 * a Volley error whose text mentions java.net or com.android.volley; nothing is retried.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissCountersNetworkErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissCountersNetworkErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
