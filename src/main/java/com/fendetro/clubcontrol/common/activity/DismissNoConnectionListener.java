/*
 * Closes the refresh screen when the user presses close on the dialog that cacheProducts shows for
 * a NoConnectionError; counters are never requested on this path.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissNoConnectionListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissNoConnectionListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
