/*
 * Part of the Google Sign-In stand-in (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final Account account;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(Account account, String id, String idToken) {
        this.account = account;
        this.id = id;
        this.idToken = idToken;
    }

    public Account getAccount() {
        return account;
    }

    public String getId() {
        return id;
    }

    /**
     * Google Sign-In gives null unless an ID token was requested; this stub does not.
     */
    public String getIdToken() {
        return idToken;
    }

}
