package com.cyviza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.overseas.PurchaseHelper;
import com.jalvozo.sgqz.FacebookAgent;
import com.jalvozo.sgqz.GoogleAgent;

/**
 * The SDK's one facade: it starts the login agents and the purchase helper, and hands each login
 * result on to the login under way.
 */
public class UnionSDKManager {

    private static UnionSDKManager sInstance;
    private static String sAppid;

    public String userId;

    private Activity activity;
    private GoogleAgent googleAgent;
    private FacebookAgent facebookAgent;
    PurchaseHelper purchaseHelper;
    private OnLogoutListener logoutListener;
    private OnLoginListener loginListener;

    /**
     * Keeps the player's id, then hands the result on to the login under way.
     */
    private final OnLoginListener sdkLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(LoginResult result) {
            userId = result.uid;
            if (loginListener != null) {
                loginListener.onLoginSuccess(result);
            }
        }

        @Override
        public void onLoginFailure(int errCode, String errMsg) {
            if (loginListener != null) {
                loginListener.onLoginFailure(errCode, errMsg);
            }
        }
    };

    public static UnionSDKManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnionSDKManager();
        }
        return sInstance;
    }

    /**
     * The SDK's app id, which the app ships as the string union_appid.
     */
    public static String getAppid() {
        return sAppid;
    }

    public void init(Activity activity, OnInitListener initListener) {
        this.activity = activity;
        sAppid = activity.getString(R.string.union_appid);
        googleAgent = new GoogleAgent();
        googleAgent.init(activity);
        facebookAgent = new FacebookAgent();
        facebookAgent.init(activity, sdkLoginListener);
        purchaseHelper = new PurchaseHelper();
        purchaseHelper.init(activity, null);
        initListener.onSuccess();
    }

    public void setLogoutListener(OnLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Finishes the purchases left unconsumed.
     */
    public void onCreate() {
        purchaseHelper.startUp();
    }

    /**
     * Lets the player choose Google or Facebook; the result reaches loginListener. auto is not
     * used: the chooser always shows.
     */
    public void login(boolean auto, OnLoginListener loginListener) {
        this.loginListener = loginListener;
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Google", "Facebook"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            googleAgent.login(activity);
                        } else {
                            facebookAgent.login(activity);
                        }
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        googleAgent.onActivityResult(requestCode, resultCode, data, sdkLoginListener);
        facebookAgent.onActivityResult(requestCode, resultCode, data);
    }

}
