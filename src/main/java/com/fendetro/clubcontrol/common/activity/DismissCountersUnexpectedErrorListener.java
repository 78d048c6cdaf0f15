/*
 * Closes the refresh screen when the user presses close on the dialog that cacheCounters shows for
 * an error matching none of its other tests, whose raw text the dialog displays.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissCountersUnexpectedErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissCountersUnexpectedErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
