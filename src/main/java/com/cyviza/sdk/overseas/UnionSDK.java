package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.widget.Toast;

public class UnionSDK {

    /**
     * Shows the SDK's message to the player.
     */
    public static void showMessage(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

}
