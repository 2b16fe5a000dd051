package com.xifs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial manager, which can't be had here. It only logs the calls
 * the app makes and shows no ad.
 */
public class XProxyAdInMgr {

    private static final String TAG = "XProxyAdInMgr";

    public static void load(Context context, String slot, Object listener) {
        Log.i(TAG, "load " + slot);
    }

    public static void showAsync(Context context, String slot, Object listener) {
        Log.i(TAG, "showAsync " + slot);
    }
}
