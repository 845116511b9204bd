/*
 * Small replacement, for this project, of the outside SDK helper of the same name (not served by
 * any registry): shows a toast.
 */
package com.sfrz.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

}
