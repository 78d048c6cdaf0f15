/*
 * Handles the retry button on the dialog shown for a counters TimeoutError. It calls
 * cacheProducts, so products are fetched again first, and counters are requested only after that
 * succeeds.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryCountersTimeoutListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryCountersTimeoutListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
