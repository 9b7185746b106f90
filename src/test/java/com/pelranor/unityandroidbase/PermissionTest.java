/*
 * Checks PermissionUtil against the activity from GameTestBase. CheckPersission answers true for a
 * granted permission without asking, and requests a missing one. GoMIUIPermission shows a
 * non-cancelable dialog only while storage writing is denied; its buttons either open a vendor
 * permission editor for this package or finish the activity.
 */
package com.pelranor.unityandroidbase;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Permissions. */
public class PermissionTest extends GameTestBase {
    @Test
    public void checkRequestsWhatIsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertTrue(PermissionUtil.CheckPersission(READ_PHONE_STATE));
        // A granted permission triggers no runtime request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        assertFalse(PermissionUtil.CheckPersission(WRITE_EXTERNAL_STORAGE));
        // Only the missing permission is requested, as a one-element array.
        assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void miuiDialogOpensTheEditorOrFinishes() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionUtil.GoMIUIPermission();
        // With storage writing granted, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionUtil.GoMIUIPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // It is taken off the queue so that the next read returns the editor launch.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The editor is started for result with request code 999 and this app's package name as
        // extra_pkgname.
        assertEquals(999, editor.requestCode);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.intent.getAction());
        assertEquals("com.miui.permcenter.permissions.PermissionsEditorActivity", editor.intent.getComponent().getClassName());
        assertEquals("com.pelranor.lobby", editor.intent.getStringExtra("extra_pkgname"));

        // The same dialog's negative button finishes the activity instead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
