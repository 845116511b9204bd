/*
 * Robolectric tests of MainActivity's start. Without storage permission it hands over to
 * PermissionActivity; with it, it fetches an app list (info.json) through the proxied server. An
 * entry for this package with a newer version makes it delete the package's old folder in external
 * storage, store the version in PrefNormalUtils and open the entry's URL with pkg added. A failed
 * list falls back to the configured URL, no answer within 30 s shows a slow-network toast, and
 * back must be pressed twice within 1500 ms to leave.
 */
package com.valneza.sanguo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.valneza.sanguo.TestHost.page;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;


import com.jalvozo.sgqz.PermissionActivity;
import com.valneza.sanguo.App;
import com.valneza.sanguo.TestHost;
import com.valneza.sanguo.utils.PrefNormalUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This app's package name, as the pkg parameter in the URL checks shows; it names the list
     * entry and the storage folder.
     */
    private static final String PKG = "com.wanzhuan.valneza";

    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Routes every http request the app makes to server.
        TestHost.proxyHttpTo(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void grantStorage() {
        // Both storage permissions, so MainActivity proceeds instead of handing over.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File oldGameFolder() {
        // The package's folder in external storage with a cache subfolder; mkdirs makes the
        // parents too.
        File folder = new File(Environment.getExternalStorageDirectory(), PKG);
        new File(folder, "cache").mkdirs();
        return folder;
    }

    @Test
    public void startWithStoragePermissionOpensThePage() throws Exception {
        grantStorage();
        // A 404 for the list; the page still opens.
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = (MainActivity) TestHost.launch().get();

        // App sets its static sContext to the application, which Utils.appendUrl uses.
        assertSame(app, App.sContext);
        // With permission, nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestHost.idleUntil(() -> page(activity) != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startWithoutStoragePermissionHandsOverToPermissionActivity() throws Exception {
        MainActivity activity = (MainActivity) TestHost.launch().get();

        assertEquals(new ComponentName(app, PermissionActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newVersionInTheListDeletesTheOldFolderAndOpensItsPage() throws Exception {
        grantStorage();
        File folder = oldGameFolder();
        // Two entries; only the one whose pkg equals this package is used, its version 7 newer
        // than none stored.
        server.enqueue(new MockResponse().setBody("[{\"pkg\":\"com.other\",\"ver\":3,\"url\":\"http://other.example/\"},"
                + "{\"pkg\":\"" + PKG + "\",\"ver\":7,\"url\":\"http://h5.games-two.example/play/index.html\"}]"));
        MainActivity activity = (MainActivity) TestHost.launch().get();
        TestHost.idleUntil(() -> page(activity) != null);

        // The list's address, as the app requested it through the proxy.
        assertEquals("http://cdn.games-two.example/info.json", server.takeRequest().getRequestUrl().toString());
        WebView web = page(activity);
        // The entry's url has no "?", so appendUrl adds "?pkg=".
        assertEquals("http://h5.games-two.example/play/index.html?pkg=" + PKG, shadowOf(web).getLastLoadedUrl());
        // The activity itself is the page's JavaScript bridge, under the name MainActivity.
        assertSame(activity, shadowOf(web).getJavascriptInterface("MainActivity"));
        assertEquals("http://gm-h5.games-two.example/api/share_recharge", App.sGameUrl);
        assertFalse(folder.exists());
        // The version is stored with the package name as key.
        assertEquals(7, PrefNormalUtils.getInstance(app).getInt(PKG, 0));

        // Passing the 30 s slow-network delay shows no toast once the page has opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void listThatCannotBeHadFallsBackToThePackagesConfig() throws Exception {
        grantStorage();
        server.enqueue(new MockResponse().setResponseCode(500));
        MainActivity activity = (MainActivity) TestHost.launch().get();
        TestHost.idleUntil(() -> page(activity) != null);

        // The fallback URL already has ?cc=appnative, so appendUrl adds "&pkg=".
        assertEquals("http://portal.games-two.example/?cc=appnative&pkg=" + PKG, shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void listThatDoesNotAnswerShowsTheSlowNetworkToastAfter30Seconds() throws Exception {
        grantStorage();
        // No response is queued, so the list request gets no answer.
        MainActivity activity = (MainActivity) TestHost.launch().get();
        // Waits until the app has sent the list request.
        server.takeRequest();
        // 29 s, just short of the 30 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(ShadowToast.getLatestToast());

        // Two more seconds, 31 in all, pass 30 s and the toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("当前网络状况较差，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        // No page opens while the list has not answered.
        assertNull(page(activity));
    }

    @Test
    public void storagePermissionAnswerDeletesTheOldFolderAndStoresTheVersion() throws Exception {
        grantStorage();
        server.enqueue(new MockResponse().setBody("[{\"pkg\":\"" + PKG + "\",\"ver\":9,\"url\":\"http://h5.games-two.example/\"}]"));
        MainActivity activity = (MainActivity) TestHost.launch().get();
        TestHost.idleUntil(() -> page(activity) != null);
        // Made after the page opened, so only the permission answer below can delete it.
        File folder = oldGameFolder();
        // Version set back to 0, so storing 9 again is visible.
        PrefNormalUtils.getInstance(app).putInt(PKG, 0);

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 6001 is the request code this answer must carry to be handled as the storage request.
        activity.onRequestPermissionsResult(6001, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(folder.exists());
        assertEquals(9, PrefNormalUtils.getInstance(app).getInt(PKG, 0));
    }

    @Test
    public void twoBackPressesWithin1500msLeave() throws Exception {
        grantStorage();
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = (MainActivity) TestHost.launch().get();

        // The first press only shows the toast.
        activity.onBackPressed();
        assertEquals("再按一次退出程式", ShadowToast.getTextOfLatestToast());
        // 1700 ms is past the 1500 ms window, so the next press counts as a first press again.
        Thread.sleep(1700);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Within the window of the previous press, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
