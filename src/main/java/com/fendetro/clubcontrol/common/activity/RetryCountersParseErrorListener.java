/*
 * Handles the retry button on the dialog shown when the counters response failed to parse. It
 * calls cacheProducts, so the refresh restarts from the product download rather than from
 * counters.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryCountersParseErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryCountersParseErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
