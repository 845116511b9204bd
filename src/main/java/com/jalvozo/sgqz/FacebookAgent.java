/*
 * Bridges Facebook login into the app's own login listener. init must run first: it initializes
 * the SDK, turns on app event logging, creates the callback manager and registers a callback with
 * the login manager. login then starts a read-permission login, and the host activity must forward
 * its results to onActivityResult so the callback manager can hand them to that registered
 * callback. On success the Facebook user id and token are repackaged as a LoginResult for the
 * listener, while cancel and error only show a toast and never reach the listener.
 */
package com.jalvozo.sgqz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;

import java.util.Arrays;

public class FacebookAgent {

    /**
     * Created in init, and onActivityResult dereferences it, so a result forwarded before init
     * throws a NullPointerException.
     */
    private CallbackManager callbackManager;

    public void init(final Context context, final OnLoginListener loginListener) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance()
                .registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                String userId = accessToken.getUserId();
                                String token = accessToken.getToken();
                                Log.d("dev", "userId=" + userId);
                                com.cyviza.sdk.listener.LoginResult loginResult1 = new com.cyviza.sdk.listener.LoginResult();
                                loginResult1.uid = userId;
                                loginResult1.sessionId = token;
                                // The username is the id with "fb" in front, so id 123 becomes
                                // "fb123".
                                loginResult1.username = "fb"+userId;
                                loginListener.onLoginSuccess(loginResult1);
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(context, "Facebook Login Cancel",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Toast.makeText(context, "Facebook Login onError",Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    public void login(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
