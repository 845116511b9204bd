package com.valneza.sanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The README's start: launches the manifest's launcher activity in Robolectric as Android does
 * (the Application first), lets it run until a page shows or it hands over, and prints what the
 * screen then shows. Run it on its own: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = TestHost.launch().get();
        System.out.println("launched: " + activity.getClass().getName());
        long end = System.currentTimeMillis() + 15_000;
        while (TestHost.page(activity) == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()));
        }
        WebView page = TestHost.page(activity);
        System.out.println(page != null ? "WebView shows: " + shadowOf(page).getLastLoadedUrl() : "no page shows");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + activity.isFinishing());
    }
}
