/*
 * Part of the Google Play Billing stand-in (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final String sku;
    private final String purchaseToken;

    Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in sells at once: each of its purchases is PURCHASED. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** No payload is stored with a purchase here. */
    public String getDeveloperPayload() {
        return "";
    }

    /** The stand-in holds no signing key: its purchases are unsigned. */
    public String getSignature() {
        return "";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

}
