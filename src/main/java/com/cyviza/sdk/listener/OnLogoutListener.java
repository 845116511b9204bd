/*
 * Receives the outcome of a logout, each with a code and message.
 */
package com.cyviza.sdk.listener;

public interface OnLogoutListener {

    void onLogoutSuccess(int code, String msg);

    void onLogoutFailure(int code, String msg);

}
