/*
 * Closes the refresh screen when the user presses close on the dialog that cacheCounters shows for
 * a TimeoutError; finishing ends the refresh without sending any further request.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissCountersTimeoutListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissCountersTimeoutListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
