/*
 * Small replacement, for this project, of the outside SDK helper of the same name (not served by
 * any registry): closes the SDK's loading dialog. Nothing in this project opens one, so there is
 * only the closing side.
 */
package com.sfrz.sdk.util;

import android.app.Dialog;

public class ProgressDialogUtil {

    private static Dialog sLoadingDialog;

    /**
     * Closes the loading dialog if one shows.
     */
    public static void stopLoad() {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        sLoadingDialog = null;
    }

}
