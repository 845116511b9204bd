/*
 * Part of the Facebook stand-in (see com.facebook.FacebookSdk): starts the login for a result and
 * turns that result into the callback's success, cancel or error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** The request code of a Facebook login. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * A CallbackManager not made by CallbackManager.Factory fails here with a ClassCastException,
     * where Facebook's LoginManager throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
                callback.onError(new FacebookException("Facebook login failed: " + resultCode));
                return;
            }
            callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra("user_id"))));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Any app that answers this action plays the login screen, whereas Facebook's login opens
        // its own activity.
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

}
