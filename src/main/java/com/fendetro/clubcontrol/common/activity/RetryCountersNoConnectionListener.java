/*
 * Handles the retry button on the dialog shown for a counters NoConnectionError. It calls
 * cacheProducts, so products are downloaded and stored again before counters are requested anew.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryCountersNoConnectionListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryCountersNoConnectionListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
