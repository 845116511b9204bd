/*
 * Stand-in, for this project, of the outside SDK helper of the same name (not served by any
 * registry), which closes the SDK's loading dialog. Nothing in this project opens one, so there is
 * none to close.
 */
package com.sfrz.sdk.util;

public class ProgressDialogUtil {

    public static void stopLoad() {
    }

}
