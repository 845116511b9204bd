/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here, and a
 * billing service that is not rebuilt): the members that PurchaseHelper calls, over a store kept
 * in this process. It answers unpaid: it connects, but owns no purchase, knows no product and
 * makes no purchase until a test's own call (the *ForTest methods) sets products, an owned
 * purchase or the answer of the next purchase flow.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<SkuDetails> sProducts = new ArrayList<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static int sFlowAnswer = BillingResponseCode.USER_CANCELED;
    private static int sOrderCount;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the store knows this product. */
    public static void addProductForTest(String sku) {
        sProducts.add(new SkuDetails(sku));
    }

    /** Test only: the player owns this product, bought and not consumed. */
    public static Purchase addOwnedPurchaseForTest(String sku) {
        Purchase purchase = newPurchase(sku);
        sOwned.add(purchase);
        return purchase;
    }

    /** Test only: how the next purchase flow ends; OK makes the purchase. */
    public static void setFlowAnswerForTest(int responseCode) {
        sFlowAnswer = responseCode;
    }

    /** Test only: back to the unpaid store. */
    public static void resetForTest() {
        sProducts.clear();
        sOwned.clear();
        sFlowAnswer = BillingResponseCode.USER_CANCELED;
    }

    private static Purchase newPurchase(String sku) {
        return new Purchase("GPA.STANDIN-" + (++sOrderCount), sku, UUID.randomUUID().toString());
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(sOwned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : sProducts) {
            if (params.getSkusList().contains(product.getSku())) {
                found.add(product);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * Starts the flow for a known product; its end reaches the PurchasesUpdatedListener on the
     * main thread, with the purchase when the flow's answer is OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sProducts.contains(params.getSkuDetails())) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final BillingResult answer = new BillingResult(sFlowAnswer);
        sFlowAnswer = BillingResponseCode.USER_CANCELED;
        final List<Purchase> purchases;
        if (answer.getResponseCode() == BillingResponseCode.OK) {
            purchases = Collections.singletonList(addOwnedPurchaseForTest(params.getSkuDetails().getSku()));
        } else {
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Consumes a purchase that the player owns; any other token is answered ITEM_NOT_OWNED.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                sOwned.remove(purchase);
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
                return;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

}
