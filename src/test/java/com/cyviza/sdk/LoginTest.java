/*
 * Robolectric tests that start a login from MainActivity.showLogin, pick Google or Facebook in the
 * SDK's chooser dialog, and hand the sign-in activity's result back with receiveResult. A success
 * is checked both on the page, which must load a javascript:jsLoginSuccess call carrying the uid,
 * and in UnionSDKManager.userId; a failure must leave both unchanged.
 */
package com.cyviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valneza.sanguo.TestHost;
import com.valneza.sanguo.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Logging in from the page's showLogin(), the player picking Google or Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Answers every http request of the app, through the proxy that openThePage sets.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private WebView page;

    @Before
    public void openThePage() throws Exception {
        server.start();
        // The app's first http request gets a 404; the page still opens, which idleUntil below
        // waits for.
        server.enqueue(new MockResponse().setResponseCode(404));
        TestHost.proxyHttpTo(server);
        // Without storage permission the launcher hands over to PermissionActivity and no page
        // would show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = (MainActivity) TestHost.launch().get();
        TestHost.idleUntil(() -> TestHost.page(activity) != null);
        page = TestHost.page(activity);
        // userId lives on the singleton; clearing it makes each test's userId check depend on that
        // test alone.
        UnionSDKManager.getInstance(activity).userId = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The page calls showLogin(), the player picks an item; returns the login screen's request. */
    private ShadowActivity.IntentForResult pick(int item) {
        activity.showLogin();
        // The chooser is the latest AlertDialog, item 0 Google and item 1 Facebook, as
        // UnionSDKManager.login builds it.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        // Runs what the click posted to the main thread, so the sign-in request has been made
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void googleAccountWithIdAndTokenReachesThePage() {
        ShadowActivity.IntentForResult signIn = pick(0);
        // A signed-in account carrying both id and idToken, the case that must succeed.
        Intent account = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com")
                .putExtra("id", "g-1001").putExtra("idToken", "token-1");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        // The page learns of the login through a javascript: URL with the uid quoted.
        assertEquals("javascript:jsLoginSuccess('g-1001')", shadowOf(page).getLastLoadedUrl());
        assertEquals("g-1001", UnionSDKManager.getInstance(activity).userId);
    }

    @Test
    public void googleAccountWithoutTokenFails() {
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        ShadowActivity.IntentForResult signIn = pick(0);
        // The same account without idToken: the login must fail.
        Intent account = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com").putExtra("id", "g-1001");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        // The page's last URL is unchanged, so no jsLoginSuccess call was loaded.
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());
        // Still the null that openThePage set, because sdkLoginListener writes userId only on
        // success.
        assertNull(UnionSDKManager.getInstance(activity).userId);
    }

    @Test
    public void facebookLoginReachesThePageAndACancelShowsItsToast() {
        ShadowActivity.IntentForResult login = pick(1);
        // Facebook's result carries user_id and access_token; user_id becomes the uid.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-42").putExtra("access_token", "fb-token"));
        assertEquals("javascript:jsLoginSuccess('fb-42')", shadowOf(page).getLastLoadedUrl());

        login = pick(1);
        // A cancelled result with null data; the agent must cope with the missing Intent and show
        // its cancel toast.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook Login Cancel", ShadowToast.getTextOfLatestToast());
    }
}
