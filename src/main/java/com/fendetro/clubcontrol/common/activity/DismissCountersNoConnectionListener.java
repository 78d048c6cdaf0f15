/*
 * Closes the refresh screen when the user presses close on the dialog that cacheCounters shows for
 * a NoConnectionError; products already written earlier in that run are not removed here.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissCountersNoConnectionListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissCountersNoConnectionListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
