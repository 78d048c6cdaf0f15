/*
 * Handles the retry button on the dialog shown for an unclassified counters error. It calls
 * cacheProducts, so the refresh restarts with the product download and then reaches counters
 * again.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryCountersUnexpectedErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryCountersUnexpectedErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
