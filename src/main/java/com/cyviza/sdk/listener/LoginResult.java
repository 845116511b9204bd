/*
 * Holds a login's outcome; UnionSDKManager keeps its uid as userId.
 */
package com.cyviza.sdk.listener;

public class LoginResult {

    public String uid;
    public String sessionId;
    public String username;

}
