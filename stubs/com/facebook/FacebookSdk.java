/*
 * Stand-in for Facebook Login (com.facebook.android:facebook-login, not served here, and a
 * sign-in service that is not rebuilt): only the members that FacebookAgent calls. The login is
 * started for a result as the real one is; the login screen's part is played by whoever answers it
 * (a test, or the one who starts the app): RESULT_OK with the extras "user_id" and "access_token"
 * is a login, RESULT_CANCELED a cancel, and RESULT_OK without a token an error.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** Nothing to set up in the stand-in. */
    public static void sdkInitialize(Context context) {
    }

}
