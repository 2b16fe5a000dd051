package com.xmen.core;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the ad SDK's initialiser, which can't be had here. It only logs the call.
 */
public class Initializer {

    public static void init(Application application) {
        Log.i("Initializer", "init " + application.getPackageName());
    }
}
