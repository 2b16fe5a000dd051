/*
 * Runtime-permission helpers. Below API 23, requestPermissions does nothing and hasPermissions
 * returns true.
 */
package com.sun.shining.dark.multifunc.flashlight.light;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Asks only for the permissions not yet granted. The result goes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (String per : perms) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(per);
            }
        }
        String[] ret = permissions.toArray(new String[0]);
        // Skips the request when everything is already granted, so the system shows no dialog.
        if (ret.length > 0) {
            ActivityCompat.requestPermissions(activity, ret, requestCode);
        }
    }


    /**
     * Returns true only when every listed permission is granted; an empty list also returns true.
     */
    public static boolean hasPermissions(Activity activity, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissions = new ArrayList<>();
        for (String per : perms) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(per);
            }
        }
        return permissions.isEmpty();
    }

}
