/*
 * Receives a purchase's outcome: a PaymentResult on success, else code and message.
 */
package com.cyviza.sdk.listener;

public interface OnPaymentListener {

    void onPaySuccess(PaymentResult result);

    void onPayFailure(int errCode, String errMsg);

}
