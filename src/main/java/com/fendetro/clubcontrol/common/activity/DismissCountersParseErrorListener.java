/*
 * Closes the refresh screen when the user presses close on the dialog shown after the counters
 * response failed to parse as JSON with a "counters" array of id, name and description entries.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissCountersParseErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissCountersParseErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
