/*
 * Static helpers around Context and PackageManager that start a service by class or read an app's
 * label or version name, either for the caller's own package or for a named one. Each helper
 * returns null instead of throwing when the context is null, the package name is empty, the
 * package is not installed, or starting the service fails.
 */
package com.solvenor.android.library.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public final class AppGeneralManager {

    /**
     * Returns the ComponentName from Context.startService, which is null when no matching service
     * is found; exceptions such as SecurityException or a background-start IllegalStateException
     * are logged and also yield null.
     */
    public static ComponentName startService(Context context, Class<?> serviceClass) {
        ComponentName serviceComponentName = null;
        try {
            serviceComponentName = context.startService(new Intent(context, serviceClass));
        } catch (Exception e) {
            Log.d("AppGeneralManager", "Error on start service: " + e.getMessage());
        }
        return serviceComponentName;
    }

    /**
     * Delegates with the context's own package name, so a null context returns null without
     * touching PackageManager.
     */
    public static String getAppLabel(Context context) {
        String appLabel = null;
        if (context != null) {
            appLabel = getAppLabel(context, context.getPackageName());
        }
        return appLabel;
    }

    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // Flags 0 asks for basic info only; an unknown package throws
                    // NameNotFoundException, which leaves the result null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (applicationInfo != null) {
                        appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return appLabel;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            versionName = getVersionName(context, context.getPackageName());
        }
        return versionName;
    }

    public static String getVersionName(Context context, String packageName) {
        String versionName = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    if (packageInfo != null) {
                        // The version name comes from the package's manifest and can itself be
                        // null if none is declared.
                        versionName = packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return versionName;
    }
}
