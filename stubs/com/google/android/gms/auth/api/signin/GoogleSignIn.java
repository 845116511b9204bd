/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served here, and a
 * sign-in service that is not rebuilt): only the members that GoogleAgent calls. The sign-in
 * intent is started for a result as the real one is; the sign-in screen's part is played by
 * whoever answers it (a test, or the one who starts the app), with the account as the result
 * Intent's extras: "authAccount" (the account name), "id" and "idToken". A result
 * without an account name fails with an ApiException, as a cancelled sign-in does.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(name)) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(new Account(name, "com.google"),
                data.getStringExtra("id"), data.getStringExtra("idToken"));
        return new Task<>(account, null);
    }

}
