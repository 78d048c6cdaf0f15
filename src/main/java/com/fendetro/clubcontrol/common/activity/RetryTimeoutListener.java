/*
 * Handles the retry button on the dialog shown for a products TimeoutError, by calling
 * cacheProducts, which queues a new POST with the same timeout behaviour as before.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryTimeoutListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryTimeoutListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
