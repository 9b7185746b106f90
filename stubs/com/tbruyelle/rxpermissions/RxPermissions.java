/*
 * Small working replacement for RxPermissions (no registry here serves it): it asks Android
 * directly whether a permission is granted or revoked, and asks the activity for it.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return Build.VERSION.SDK_INT >= 23
                && context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
    }

    public void request(String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
            ((Activity) context).requestPermissions(permissions, 0);
        }
    }
}
