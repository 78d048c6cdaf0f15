/*
 * Handles the retry button on the dialog shown for a counters network error. It calls
 * cacheProducts, so the whole refresh restarts with the product download, and counters follow only
 * after that succeeds.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryCountersNetworkErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryCountersNetworkErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
