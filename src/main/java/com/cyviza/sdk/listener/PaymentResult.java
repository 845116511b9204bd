/*
 * Carries the message that a successful purchase hands to OnPaymentListener.
 */
package com.cyviza.sdk.listener;

public class PaymentResult {

    public String msg;

}
