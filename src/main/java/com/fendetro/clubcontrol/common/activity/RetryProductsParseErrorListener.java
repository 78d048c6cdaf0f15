/*
 * Handles the retry button on the dialog shown when the products response failed to parse. It
 * calls cacheProducts again, which requests the list from the server anew and reparses it.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RetryProductsParseErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    RetryProductsParseErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.cacheProducts();
    }
}
