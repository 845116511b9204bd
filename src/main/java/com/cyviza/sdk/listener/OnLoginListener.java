/*
 * Receives a login's outcome: a LoginResult on success, else code and message.
 */
package com.cyviza.sdk.listener;

public interface OnLoginListener {

    void onLoginSuccess(LoginResult result);

    void onLoginFailure(int errCode, String errMsg);

}
