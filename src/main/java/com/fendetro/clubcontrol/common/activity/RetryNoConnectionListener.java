/*
 * Handles the retry button on the dialog shown for a products NoConnectionError, by calling
 * cacheProducts, which builds and queues a fresh request for each press.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryNoConnectionListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryNoConnectionListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
