/*
 * Robolectric tests of in-app purchases through the PurchaseHelper that UnionSDKManager.init
 * creates, with BillingClient's test hooks setting the products, the owned purchases and the
 * billing flow's answer. Each purchase is checked by a form POST to the SDK server over https,
 * reached through a CONNECT tunnel on sdkServer. A {"code":1} answer leads to consumption and
 * onPaySuccess, {"code":0} leaves the purchase owned and shows pay_auth_fail, a cancel shows the
 * pay_cancel toast, and a purchase already owned at launch is checked and consumed.
 */
package com.cyviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.overseas.PurchaseHelper;
import com.valneza.sanguo.TestHost;
import com.valneza.sanguo.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Purchases through the PurchaseHelper that the SDK starts, the SDK server (https) reached through
 * the JVM's https proxy setting at a local server whose certificate the JVM trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Static so the certificate and the trust store properties are made once per JVM; the default
     * SSL context reads those properties when it first loads, so a certificate made later would
     * not be trusted.
     */
    private static HandshakeCertificates sdkServerCertificates;

    private final MockWebServer listServer = new MockWebServer();
    private final MockWebServer sdkServer = new MockWebServer();
    private MainActivity activity;
    private PaymentResult paid;

    @Before
    public void setUp() throws Exception {
        if (sdkServerCertificates == null) {
            // Through a CONNECT tunnel TLS is checked against the origin host, so the certificate
            // carries the host name the app's https requests name.
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.sdk.example").build();
            sdkServerCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // load(null, null) makes an empty keystore to add the certificate to.
            trusted.load(null, null);
            trusted.setCertificateEntry("sdk-server", certificate.certificate());
            File file = File.createTempFile("trusted", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                trusted.store(out, "changeit".toCharArray());
            }
            // The JVM's default trust manager then uses this file instead of its built-in store,
            // trusting only this certificate.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        // true: the server expects a CONNECT first and then does TLS inside the tunnel.
        sdkServer.useHttps(sdkServerCertificates.sslSocketFactory(), true);
        sdkServer.start();
        // Every https request of the JVM goes through sdkServer as its proxy, whatever host it
        // names.
        System.setProperty("https.proxyHost", sdkServer.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(sdkServer.getPort()));
        listServer.start();
        // The app list request gets a 404.
        listServer.enqueue(new MockResponse().setResponseCode(404));
        TestHost.proxyHttpTo(listServer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called both here and in tearDown, so no billing state carries from one test to the next.
        BillingClient.resetForTest();
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.resetForTest();
        listServer.shutdown();
        sdkServer.shutdown();
    }

    /** The SDK server's answer to the next check, on a connection of its own. */
    private void sdkServerAnswers(String body) {
        // The first response answers the CONNECT and then switches the socket to TLS, as a
        // tunnelling proxy does.
        sdkServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        // The second is the check's answer inside the tunnel; closing afterwards makes a later
        // check open a new tunnel, which needs its own CONNECT response.
        sdkServer.enqueue(new MockResponse().setBody(body).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
    }

    /** The body of the next check that the SDK server got, after the tunnel's CONNECT. */
    private String nextCheck() throws InterruptedException {
        // Skips the CONNECT requests each tunnel records, waiting up to 10 s for each.
        for (RecordedRequest request; (request = sdkServer.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if ("POST".equals(request.getMethod())) {
                return request.getBody().readUtf8();
            }
        }
        throw new AssertionError("the SDK server got no check");
    }

    private List<Purchase> owned() {
        // Purchases the billing client still holds; empty means every purchase was consumed.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    private PurchaseHelper startAndListen() throws Exception {
        activity = (MainActivity) TestHost.launch().get();
        // purchaseHelper is package-private, readable here because this test shares
        // UnionSDKManager's package.
        PurchaseHelper helper = UnionSDKManager.getInstance(activity).purchaseHelper;
        helper.setPaymentListener(new OnPaymentListener() {
            @Override
            public void onPaySuccess(PaymentResult result) {
                paid = result;
            }

            @Override
            public void onPayFailure(int errCode, String errMsg) {
            }
        });
        return helper;
    }

    private void buy(PurchaseHelper helper, String sku, int flowAnswer) {
        SkuDetails details = helper.getSkuD(sku);
        // The answer the billing flow will give: OK for a purchase, USER_CANCELED for a cancel.
        BillingClient.setFlowAnswerForTest(flowAnswer);
        // The last argument is the SDK order id, which the server check carries as orderid.
        helper.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build(), "SDK-ORDER-" + sku);
    }

    @Test
    public void purchaseAcceptedByTheServerIsConsumedAndPaid() throws Exception {
        BillingClient.addProductForTest("3");
        PurchaseHelper helper = startAndListen();
        assertEquals("3", helper.getSkuD("3").getSku());
        // Queued before buying, so the check made after the purchase finds an answer waiting.
        sdkServerAnswers("{\"code\":1}");

        buy(helper, "3", BillingClient.BillingResponseCode.OK);
        // paid is set only by onPaySuccess; idleUntil fails after 10 s if it never comes.
        TestHost.idleUntil(() -> paid != null);

        // The success message is the sku followed by 支付成功.
        assertEquals("3支付成功", paid.msg);
        // Consumed, so the same product can be bought again.
        assertTrue(owned().isEmpty());
        String check = nextCheck();
        // The check is a form body: appid, the SDK order id, then the purchase JSON; appid is the
        // union_appid string that init read.
        assertTrue(check, check.startsWith("appid=0&orderid=SDK-ORDER-3&json="));
    }

    @Test
    public void purchaseRefusedByTheServerStaysUnconsumed() throws Exception {
        BillingClient.addProductForTest("4");
        PurchaseHelper helper = startAndListen();
        // code 0 means the server refused the purchase.
        sdkServerAnswers("{\"code\":0}");

        buy(helper, "4", BillingClient.BillingResponseCode.OK);
        // The refusal's only visible sign is the pay_auth_fail toast, so the test waits for that.
        TestHost.idleUntil(() -> activity.getString(R.string.pay_auth_fail).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(paid);
        // Left owned and unconsumed, so a later start can check it again.
        assertEquals(1, owned().size());
        // Confirms that a check was still sent.
        nextCheck();
    }

    @Test
    public void cancelledPurchaseShowsTheLongCancelToast() throws Exception {
        BillingClient.addProductForTest("5");
        PurchaseHelper helper = startAndListen();

        buy(helper, "5", BillingClient.BillingResponseCode.USER_CANCELED);
        TestHost.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        // The cancel toast is long, unlike the short ones from UnionSDK.showMessage.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void purchaseLeftUnconsumedIsCheckedAndConsumedAtStart() throws Exception {
        // Owned before launch, so only the start-up path can check and consume it.
        BillingClient.addOwnedPurchaseForTest("7");
        // Queued before launch, because the check begins during start-up.
        sdkServerAnswers("{\"code\":1}");

        startAndListen();
        TestHost.idleUntil(() -> owned().isEmpty());

        String check = nextCheck();
        // The purchase JSON is form-encoded: %22productId%22%3A%227%22 is "productId":"7".
        assertTrue(check, check.contains("%22productId%22%3A%227%22"));
    }
}
