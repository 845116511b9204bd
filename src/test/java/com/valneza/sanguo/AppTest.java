/*
 * Checks that App.isMainProcess is true in the default process and false once the process listed
 * under this pid is named with a :push suffix.
 */
package com.valneza.sanguo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void isMainProcessComparesThePackageWithThisProcessesName() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app.isMainProcess());

        // Same pid as this process, so isMainProcess finds this entry as its own process, named
        // package plus :push.
        ActivityManager.RunningAppProcessInfo pushProcess = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(pushProcess));
        assertFalse(app.isMainProcess());
    }
}
