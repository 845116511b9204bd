/*
 * Reports SDK start-up; UnionSDKManager.init calls onSuccess after starting its helpers.
 */
package com.cyviza.sdk.listener;

public interface OnInitListener {

    void onSuccess();

    void onFailure(String errMsg);

}
