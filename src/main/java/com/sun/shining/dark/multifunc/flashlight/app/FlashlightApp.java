/*
 * Tracks whether the app has any started activity and reports foreground and background changes.
 * attachBaseContext runs before onCreate: it installs MultiDex and registers the single static
 * LifecycleCallbacks object. That object counts activity starts minus stops. It notifies an
 * optional AppStateListener, supplied through setStateListener, when the count goes from 0 to 1
 * and from 1 to 0. onCreate stores the application in a static field and then calls the core
 * initializer.
 */
package com.sun.shining.dark.multifunc.flashlight.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

public class FlashlightApp extends Application {

    private static FlashlightApp instance;
    /**
     * Static so it exists before attachBaseContext registers it; setStateListener can then attach
     * a listener to it at any later point.
     */
    private static LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();

    static class LifecycleCallbacks implements ActivityLifecycleCallbacks {
        private AppStateListener listener;
        /**
         * Android starts the next activity before stopping the previous one. Going from A to B
         * gives 1→2 (B started), then 2→1 (A stopped), so neither edge fires.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                Logger.log("AppActivitylifeCycle", "应用在前台...");
                if (listener != null) {
                    listener.onAppForeground(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                if (listener != null) {
                    listener.onAppBackground(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        public void setListener(AppStateListener listener) {
            this.listener = listener;
        }

    }


    public static interface AppStateListener {
        void onAppForeground(Activity activity);

        void onAppBackground(Activity activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is set, so anything reading that field during init sees the
        // application.
        com.xmen.core.Initializer.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so secondary dex files are loaded before any class in them is
        // touched.
        MultiDex.install(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setStateListener(AppStateListener stateListener) {
        lifecycleCallbacks.setListener(stateListener);
    }
}
