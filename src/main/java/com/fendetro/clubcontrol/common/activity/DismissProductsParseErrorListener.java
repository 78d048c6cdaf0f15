/*
 * Closes the refresh screen when the user presses close on the dialog shown after the products
 * response failed to parse as JSON with a "products" array of id, name and price entries.
 */
package com.fendetro.clubcontrol.common.activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class DismissProductsParseErrorListener implements MaterialDialog.SingleButtonCallback {
    final RefreshDataActivity activity;

    DismissProductsParseErrorListener(RefreshDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.finish();
    }
}
