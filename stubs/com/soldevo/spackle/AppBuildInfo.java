// Stand-in for the com.soldevo spackle library, which no registry serves: only the member the app calls.
package com.soldevo.spackle;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppBuildInfo {

    /** The versionCode of the app's own manifest. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppBuildInfo() {
    }
}
