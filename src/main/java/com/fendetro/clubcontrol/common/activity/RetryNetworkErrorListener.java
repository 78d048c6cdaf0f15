/*
 * Handles the retry button on the dialog shown for a products network error, by calling
 * cacheProducts, which queues a new POST on the activity's shared request queue.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryNetworkErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryNetworkErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
