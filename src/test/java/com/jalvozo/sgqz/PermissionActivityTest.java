/*
 * Robolectric tests of PermissionActivity, the gate for storage permission. With
 * WRITE_EXTERNAL_STORAGE granted it starts MainActivity and finishes; otherwise it requests the
 * permission with code 100, and a denial brings up a dialog naming the denied permissions, whose
 * positive button shows a toast and asks again.
 */
package com.jalvozo.sgqz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valneza.sanguo.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void storageGrantedStartsTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // setupActivity takes the activity through create, start and resume before the checks
        // below.
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageDeniedShowsTheDialogThatListsItAndAsksAgain() {
        // No permission is granted here, so the activity requests it at start.
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Robolectric does not answer permission requests, so the test hands the denial in
        // directly.
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message lists the denied permissions in brackets after 需要权限:.
        assertEquals("需要权限:[" + STORAGE + "]", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Kept to show the button makes a new request rather than leaving this one as the last.
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(activity).getLastRequestedPermission();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the button posted to the main thread run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("要去应用管理设置应用权限", ShadowToast.getTextOfLatestToast());
        // the button asks again, so a player who denied can still get into the game
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
