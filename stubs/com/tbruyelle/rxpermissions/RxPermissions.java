/*
 * Small working replacement for RxPermissions (no registry here serves it): it asks Android
 * directly whether a permission is granted or revoked, and asks the activity for it when the
 * Observable that request returns is subscribed to. The answer goes to the activity.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import rx.Observable;
import rx.functions.Func0;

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

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
                    ((Activity) context).requestPermissions(permissions, 0);
                }
                return Observable.empty();
            }
        });
    }
}
