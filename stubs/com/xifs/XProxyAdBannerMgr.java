package com.xifs;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner manager, which can't be had here. It only logs the calls the
 * app makes and shows no ad.
 */
public class XProxyAdBannerMgr {

    private static final String TAG = "XProxyAdBannerMgr";

    public static void load(Activity activity, String slot, Object listener) {
        Log.i(TAG, "load " + slot);
    }

    public static void showAsync(Activity activity, String slot, Object listener, ViewGroup wrapper) {
        Log.i(TAG, "showAsync " + slot);
    }
}
