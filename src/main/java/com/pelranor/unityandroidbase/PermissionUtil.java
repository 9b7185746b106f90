/*
 * Checks runtime permissions through RxPermissions against Unity's current activity. When write
 * access to external storage is missing, it shows a dialog that cannot be dismissed: one button
 * finishes the activity, the other opens a system permission editor for this package. The static
 * persisions list is consulted on every check. A revoked permission is removed from it, and a
 * permission already in it is not requested again.
 */
package com.pelranor.unityandroidbase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PermissionUtil{
	private static ArrayList<String> persisions = new ArrayList();
	/**
	 * Returns true only when the permission is granted. A permission that is not yet granted fires
	 * an asynchronous request and still returns false at once, so the outcome shows only on a
	 * later call.
	 */
	public static boolean CheckPersission(String nsPermission) {
		// Revocation is tested first, so a revoked permission never triggers a request.
		if (RxPermissions.getInstance(UnityPlayer.currentActivity).isRevoked(nsPermission)) {
			if (persisions.indexOf(nsPermission) != -1) {
				persisions.remove(nsPermission);
			}
			return false;
		} else if (!RxPermissions.getInstance(UnityPlayer.currentActivity).isGranted(nsPermission)) {
			if (persisions.indexOf(nsPermission) == -1) {
				RxPermissions.getInstance(UnityPlayer.currentActivity).request(nsPermission).subscribe();
			}
			return false;
		}
		return true;
	}

	public static void GoMIUIPermission() {
		// The same check may launch the system permission request while this dialog is shown.
		if(!CheckPersission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			AlertDialog alertDialog = (new AlertDialog.Builder(UnityPlayer.currentActivity))
					.setTitle("提示")
					.setMessage("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"-打开所需权限。")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// setCancelable(false) blocks back-press dismissal, so declining ends
							// the activity.
							UnityPlayer.currentActivity.finish();
						}
					})
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
							intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
							intent.putExtra("extra_pkgname", UnityPlayer.currentActivity.getPackageName());
							// The result comes back to the current activity's onActivityResult
							// with request code 999.
							UnityPlayer.currentActivity.startActivityForResult(intent, 999);
						}
					})
					.setCancelable(false)
					.show();
		}
	}
}
