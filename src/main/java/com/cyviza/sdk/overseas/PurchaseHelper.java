/*
 * Wraps the Play Billing client to sell in-app products, have a server verify each purchase, and
 * then consume it. The caller runs init first, because every later step uses the stored context
 * and the "ordermap" preferences, then startUp to connect, re-handle purchases already owned and
 * cache product details. launchBillingFlow records the SDK order id. purchasesUpdatedListener maps
 * each new Play order id to that id, then passes the purchase through handlePurchase and
 * GrantEntitlement to consumePurchase. consumePurchase posts the receipt to the notify endpoint on
 * a background thread, and only a reply code of 1 leads to consuming and to onPaySuccess.
 */
package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sfrz.sdk.center.MResource;
import com.sfrz.sdk.util.ToastUtil;
import com.cyviza.sdk.R;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.web.GetDataImpl;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {
    /**
     * Set true only when billing setup answers OK and false on disconnect; executeServiceRequest
     * and getSkuD use it to choose between running now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Built lazily on the first startServiceConnection call; later reconnects reuse the same
     * client and its purchase listener.
     */
    private BillingClient billingClient;
    private final List<Purchase> mPurchases = new ArrayList<>();
    private String TAG = "PurchaseHelper";
    private Context context;
    private OnPaymentListener paymentListener;
    /**
     * Backed by the private "ordermap" file, keyed by Play order id with the SDK order id as
     * value, so purchases found after an app restart can still be reported under their SDK order.
     */
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    private ArrayList<String> listOrder = new ArrayList<>();
    private ArrayList<String> templistOrder = new ArrayList<>();
    /**
     * SDK order id of the most recent launchBillingFlow call; the purchase listener writes it
     * against every new purchase, so it assumes only one billing flow is open at a time.
     */
    private String orderid;
    /**
     * Server endpoint that receives the receipt; consumePurchase consumes only when its JSON reply
     * carries code 1.
     */
    private final String NOTIFY_URL = "https://api.sdk.example/unionapi.php?ac=google_notify";


    /**
     * Must run before any other method. The context is later cast to Activity in toast, so it has
     * to be an Activity.
     */
    public void init(Context context, OnPaymentListener paymentListener) {
        this.context = context;
        this.paymentListener = paymentListener;
        sp = context.getSharedPreferences("ordermap", Activity.MODE_PRIVATE);
        edit = sp.edit();
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }


    public void startUp() {
        startServiceConnection(this::queryPurchases);
    }

    /**
     * Builds the client once with pending purchases enabled, then connects. On an OK setup it sets
     * the flag and runs executeOnSuccess. On any other code it toasts that code and drops the
     * callback, so the queued request never runs.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    toast(context.getString(R.string.pay_server_connect_fail) + billingResult.getResponseCode());
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                // Reconnects at once with the same callback, so after each disconnect and
                // successful reconnect the callback runs again (for startUp that means a fresh
                // queryPurchases).
                startServiceConnection(executeOnSuccess);
                toast(context.getString(R.string.pay_server_disconnect));
            }
        });
    }

    /**
     * Runs the request at once when connected; otherwise it hands the request to
     * startServiceConnection, which runs it only after a successful setup.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Queues two independent requests. When disconnected, each one starts its own connection
     * attempt and runs from its own setup callback.
     */
    public void queryPurchases() {
        Runnable queryToExecute = () -> {
            // Synchronous query of the client's cached in-app purchases; each one still owned, for
            // example one bought but never consumed in an earlier session, goes through
            // handlePurchase again.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            onQueryPurchasesFinished(purchasesResult);
        };
        Runnable skuDetailTask = () -> storeSkuDetail();

        executeServiceRequest(queryToExecute);
        executeServiceRequest(skuDetailTask);

    }

    /**
     * A missing client or a non-OK code drops the whole result without notice; otherwise every
     * listed purchase is processed in order.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        for (Purchase purchase : result.getPurchasesList()) {
            handlePurchase(purchase);
        }

    }

    /**
     * Receives the outcome of launchBillingFlow. Only OK with a non-null list leads to
     * verification; cancellation and other errors end here without any OnPaymentListener callback.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // map the Google order id to the SDK order id of the pending purchase
                if (sp.getString(purchase.getOrderId(), "").isEmpty()) {
                    // Written only when no mapping exists, so a repeated update for the same Play
                    // order keeps the SDK order id stored first instead of taking a later flow's
                    // id.
                    edit.putString(purchase.getOrderId(), orderid);
                    edit.commit();
                }
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is logged as analytics event "1001" with the user id and shown as a long
            // toast.
            Map<String, String> umentmap = new HashMap<>();
            umentmap.put("userid", UnionSDKManager.getInstance(context).userId);
            umentmap.put("msg", context.getString(R.string.pay_cancel));
            MobclickAgent.onEvent(context, "1001", umentmap);
            ToastUtil.showLongToast(context, context.getString(R.string.pay_cancel));
        } else {
            // Any other code is toasted with the numeric response code appended, through toast,
            // which also logs event "1002".
            toast(context.getString(R.string.pay_fail) + billingResult.getResponseCode());
        }
    };

    /**
     * Only PURCHASED purchases move on. PENDING ones are left alone here and are handled by a
     * later queryPurchases pass if they reach PURCHASED.
     */
    void handlePurchase(Purchase purchase) {

        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            GrantEntitlement(purchase);
        }
    }

    void GrantEntitlement(Purchase purchase) {
        consumePurchase(purchase);
    }


    /**
     * Builds a fixed list of 21 product ids. Each id comes from the string resource productN when
     * it exists, or falls back to the number N as text; for example, with no "product3" resource
     * the id "3" is queried. The query runs asynchronously and fills skuDetailsList.
     */
    public void storeSkuDetail() {

        List<String> skuGroup = new ArrayList<>();
        String product1 = "1";
        if (MResource.getIdByName(context, "string", "product1") != 0) {
            product1 = context.getString(MResource.getIdByName(context, "string", "product1"));
        }
        String product2 = "2";
        if (MResource.getIdByName(context, "string", "product2") != 0) {
            product2 = context.getString(MResource.getIdByName(context, "string", "product2"));
        }
        String product3 = "3";
        if (MResource.getIdByName(context, "string", "product3") != 0) {
            product3 = context.getString(MResource.getIdByName(context, "string", "product3"));
        }

        String product4 = "4";
        if (MResource.getIdByName(context, "string", "product4") != 0) {
            product4 = context.getString(MResource.getIdByName(context, "string", "product4"));
        }
        String product5 = "5";
        if (MResource.getIdByName(context, "string", "product5") != 0) {
            product5 = context.getString(MResource.getIdByName(context, "string", "product5"));
        }
        String product6 = "6";
        if (MResource.getIdByName(context, "string", "product6") != 0) {
            product6 = context.getString(MResource.getIdByName(context, "string", "product6"));
        }

        String product7 = "7";
        if (MResource.getIdByName(context, "string", "product7") != 0) {
            product7 = context.getString(MResource.getIdByName(context, "string", "product7"));
        }
        String product8 = "8";
        if (MResource.getIdByName(context, "string", "product8") != 0) {
            product8 = context.getString(MResource.getIdByName(context, "string", "product8"));
        }
        String product9 = "9";
        if (MResource.getIdByName(context, "string", "product9") != 0) {
            product9 = context.getString(MResource.getIdByName(context, "string", "product9"));
        }

        String product10 = "10";
        if (MResource.getIdByName(context, "string", "product10") != 0) {
            product10 = context.getString(MResource.getIdByName(context, "string", "product10"));
        }
        String product11 = "11";
        if (MResource.getIdByName(context, "string", "product11") != 0) {
            product11 = context.getString(MResource.getIdByName(context, "string", "product11"));
        }
        String product12 = "12";
        if (MResource.getIdByName(context, "string", "product12") != 0) {
            product12 = context.getString(MResource.getIdByName(context, "string", "product12"));
        }

        String product13 = "13";
        if (MResource.getIdByName(context, "string", "product13") != 0) {
            product13 = context.getString(MResource.getIdByName(context, "string", "product13"));
        }
        String product14 = "14";
        if (MResource.getIdByName(context, "string", "product14") != 0) {
            product14 = context.getString(MResource.getIdByName(context, "string", "product14"));
        }
        String product15 = "15";
        if (MResource.getIdByName(context, "string", "product15") != 0) {
            product15 = context.getString(MResource.getIdByName(context, "string", "product15"));
        }

        String product16 = "16";
        if (MResource.getIdByName(context, "string", "product16") != 0) {
            product16 = context.getString(MResource.getIdByName(context, "string", "product16"));
        }
        String product17 = "17";
        if (MResource.getIdByName(context, "string", "product17") != 0) {
            product17 = context.getString(MResource.getIdByName(context, "string", "product17"));
        }
        String product18 = "18";
        if (MResource.getIdByName(context, "string", "product18") != 0) {
            product18 = context.getString(MResource.getIdByName(context, "string", "product18"));
        }

        String product19 = "19";
        if (MResource.getIdByName(context, "string", "product19") != 0) {
            product19 = context.getString(MResource.getIdByName(context, "string", "product19"));
        }
        String product20 = "20";
        if (MResource.getIdByName(context, "string", "product20") != 0) {
            product20 = context.getString(MResource.getIdByName(context, "string", "product20"));
        }
        String product21 = "21";
        if (MResource.getIdByName(context, "string", "product21") != 0) {
            product21 = context.getString(MResource.getIdByName(context, "string", "product21"));
        }


        skuGroup.add(product1);
        skuGroup.add(product2);
        skuGroup.add(product3);

        skuGroup.add(product4);
        skuGroup.add(product5);
        skuGroup.add(product6);

        skuGroup.add(product7);
        skuGroup.add(product8);
        skuGroup.add(product9);

        skuGroup.add(product10);
        skuGroup.add(product11);
        skuGroup.add(product12);

        skuGroup.add(product13);
        skuGroup.add(product14);
        skuGroup.add(product15);

        skuGroup.add(product16);
        skuGroup.add(product17);
        skuGroup.add(product18);

        skuGroup.add(product19);
        skuGroup.add(product20);
        skuGroup.add(product21);
        SkuDetailsParams.Builder skuDetailsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsBuilder.setSkusList(skuGroup).setType(BillingClient.SkuType.INAPP);
        // The answer arrives later on a callback, so getSkuD called right after may still find the
        // list empty or stale.
        billingClient.querySkuDetailsAsync(skuDetailsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Replaces the whole cache on success; a failed query keeps the
                            // previous list unchanged.
                            PurchaseHelper.this.skuDetailsList = skuDetailsList;
                        }
                    }
                });
    }

    List<SkuDetails> skuDetailsList;

    /**
     * Stores the SDK order id before launching so the purchase listener can link it to the Play
     * order id. The returned result only covers the launch; the purchase outcome arrives in
     * purchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params, String orderid) {
        this.orderid = orderid;
        return billingClient.launchBillingFlow(activity, params);

    }

    public void setPaymentListener(OnPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Returns the cached details whose SKU equals merchantId. On a miss, an empty cache or a null
     * merchantId it returns null and starts a refresh (or a reconnect when disconnected), so
     * callers must retry once the async query has finished.
     */
    public SkuDetails getSkuD(String merchantId) {
        if (mIsServiceConnected) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList
                ) {
                    String sku = skuDetails.getSku();
                    if (merchantId != null) {
                        if (merchantId.equals(sku)) {
                            return skuDetails;
                        }
                    }
                }
                storeSkuDetail();
                return null;
            } else {
                storeSkuDetail();
                return null;
            }
        } else {

            // Reconnecting runs queryPurchases after setup, which reloads the SKU details as well
            // as re-handling owned purchases.
            startServiceConnection(this::queryPurchases);
            return null;
        }
    }

    /**
     * Looks up the SDK order id for this purchase (empty string if no mapping exists), posts the
     * receipt from a background task, and decides in onPostExecute whether to consume.
     */
    private void consumePurchase(final Purchase purchase) {
        try {
            String sdkOrderid = sp.getString(purchase.getOrderId(), "");
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String packageName = context.getPackageName();
                    String productId = purchase.getSku();
                    // The body pairs the app package, the purchased SKU and the purchase token.
                    String json = String.format("{\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\"}", packageName, productId, purchase.getPurchaseToken());
                    String signature = purchase.getSignature();
                    String receipt = purchase.getPurchaseToken();
                    String pdata = null;
                    try {
                        // Form-encoded payload: json, receipt and signature are URL-encoded, while
                        // appid and the SDK order id are inserted unchanged.
                        pdata = String.format("appid=%s&orderid=%s&json=%s&receipt=%s&signature=%s", UnionSDKManager.getAppid(), sdkOrderid, URLEncoder.encode(json, "utf-8"), URLEncoder.encode(receipt, "utf-8"), URLEncoder.encode(signature, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The reply string from this call is what onPostExecute parses as JSON.
                    return GetDataImpl.getInstance(context).login(NOTIFY_URL, pdata);
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing or null "code" becomes -1 and counts as failure, the same as
                        // any code other than 1.
                        int codes = json.isNull("code") ? -1 : json.getInt(
                                "code");
                        if (codes == 1) {
                            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                            consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                            // The SDK order id is attached as developer payload only when the
                            // purchase has none of its own.
                            if (purchase.getDeveloperPayload().isEmpty()) {
                                consumeParams.setDeveloperPayload(sdkOrderid);
                            }
                            ConsumeParams build = consumeParams.build();

                            if (billingClient != null) {
                                // Consumption releases the product for purchase again; the
                                // listener is told about success only after this answer, not after
                                // server verification.
                                billingClient.consumeAsync(build, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        // With no listener set, the consume result is dropped and
                                        // the stored mapping stays in place.
                                        if (paymentListener != null) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // Drops the order-id mapping for this purchase once
                                                // it has been consumed.
                                                edit.remove(purchase.getOrderId());
                                                PaymentResult result1 = new PaymentResult();
                                                result1.msg = purchase.getSku() + "支付成功";
                                                paymentListener.onPaySuccess(result1);
                                            } else {
                                                // Failure code 108 marks a consume error, as
                                                // distinct from verification failures, which only
                                                // show a toast.
                                                paymentListener.onPayFailure(108, context.getString(R.string.pay_comsum_error));
                                                toast(context.getString(R.string.pay_comsum_error));
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            toast(context.getString(R.string.pay_auth_fail));
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is reported exactly like a rejected
                        // verification.
                        toast(context.getString(R.string.pay_auth_fail));
                    }
                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the message as analytics event "1002" with the user id, then shows it on the UI thread,
     * so callers on background or billing callback threads can use it; the context must be an
     * Activity for the cast.
     */
    private void toast(final String msg) {
        Map<String, String> mapToast = new HashMap<>();
        mapToast.put("uid", UnionSDKManager.getInstance(context).userId);
        mapToast.put("msg", msg);
        MobclickAgent.onEvent(context, "1002", mapToast);
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.showMessage(activity, msg);
            }
        });
    }

}
