/*
 * Keeps app settings in the private preferences file "vsettings.xml" through static typed
 * accessors. init must run first; until then preferences is null and every accessor throws
 * NullPointerException. Setters pass through put, getters through get, and both choose the
 * preferences call by the value's runtime type. Writes use apply, so they show in memory at once
 * and reach disk later. Unset keys give false, except open-startup, which gives true, and light
 * mode, which gives the Flash label.
 */
package com.sun.shining.dark.multifunc.flashlight.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Settings {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("vsettings.xml", Context.MODE_PRIVATE);
    }

    public static void setSound(boolean isSound) {
        put("key_sound", isSound);
    }

    public static boolean isSound() {
        // get returns the Boolean from getBoolean; the cast unboxes it, which works because the
        // default is non-null.
        return (boolean) get("key_sound", false);
    }

    public static void setBackgroundProcess(boolean backgroundProcess) {
        put("key_background_process", backgroundProcess);
    }

    public static boolean isBackgroundProcess() {
        return (boolean) get("key_background_process", false);
    }

    public static void setOpenStartup(boolean openStartup) {
        put("key_open_startup", openStartup);
    }

    public static boolean isOpenStartup() {
        return (boolean) get("key_open_startup", true);
    }

    public static void setFeedbackShown(boolean feedbackShown) {
        put("key_feedback_shown", feedbackShown);
    }

    public static boolean isFeedbackShown() {
        return (boolean) get("key_feedback_shown", false);
    }

    public static void setLightMode(Mode mode) {
        put("key_light_mode", mode.getLabel());
    }

    /**
     * Returns the stored label, not a Mode; compare it with Mode.getLabel(). A fresh install gives
     * "Flash".
     */
    public static String getLightMode() {
        return (String) get("key_light_mode", Mode.Flash.getLabel());
    }


    /**
     * A value of any type not listed here (for example Double or null) matches no branch, so apply
     * commits an empty edit and nothing is stored.
     */
    private static void put(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Set) {
            editor.putStringSet(key, (Set<String>) object);
        }
        editor.apply();
    }


    /**
     * The default's type picks the getter, so it must be non-null and match the stored type; a
     * null or unlisted default returns null.
     */
    private static Object get(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        }
        if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        }
        if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        }
        if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        }
        if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        }
        if (defaultObject instanceof Set) {
            return preferences.getStringSet(key, (Set<String>) defaultObject);
        }
        return null;
    }

}
