/*
 * Part of the Google Sign-In stand-in (see com.google.android.gms.auth.api.signin.GoogleSignIn).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

}
