/*
 * Keeps the lock's settings in one private shared-preferences file, read and written through
 * static methods that each open the file from the given context. Writes go through apply(), so a
 * change is seen in memory at once and reaches disk later. Each getter passes its own default for
 * when nothing is stored. setWallpaper clears the blurred copy in the same edit, so the two values
 * never disagree.
 */
package com.drarotra.lockscreen.photo.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored settings of the lock. Lock types are 0 Classic, 1 Modern and 2 iPhone; the key shape
 * is an index into VectorParser.ICON_RES_IDS.
 */
public class ControllerSettings {
    /**
     * Name of the preferences file; renaming it would leave earlier stored settings in the old
     * file.
     */
    private static final String PREFS = "lock_settings";
    private static final String LOCK_ENABLED = "lock_enabled";
    private static final String SLIDE_UNLOCK = "slide_unlock";
    private static final String LOCK_TYPE = "lock_type";
    private static final String SOUND = "sound";
    private static final String PASSCODE = "passcode";
    private static final String SHAPE = "shape";
    private static final String BACKGROUND = "background";
    private static final String BLUR_BACKGROUND = "blur_background";
    private static final String MODE = "mode";
    private static final String DEFAULT_BACKGROUND = "assets://wallpaper/s1.jpg";

    /**
     * The platform hands back the same instance for a given name, so every method here sees the
     * others' writes at once.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLockEnabled(Context context) {
        // False until enableLock is called, so a fresh install starts with the lock off.
        return prefs(context).getBoolean(LOCK_ENABLED, false);
    }

    public static void enableLock(Context context) {
        prefs(context).edit().putBoolean(LOCK_ENABLED, true).apply();
    }

    public static void disableLock(Context context) {
        prefs(context).edit().putBoolean(LOCK_ENABLED, false).apply();
    }

    public static boolean isSlideUnlockEnabled(Context context) {
        return prefs(context).getBoolean(SLIDE_UNLOCK, false);
    }

    public static void setSlideUnlockEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(SLIDE_UNLOCK, enabled).apply();
    }

    public static int getLockType(Context context) {
        // Gives 0, the Classic lock, when no type has been chosen.
        return prefs(context).getInt(LOCK_TYPE, 0);
    }

    public static void setLockType(int type, Context context) {
        prefs(context).edit().putInt(LOCK_TYPE, type).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound defaults to on, unlike the lock and slide-unlock flags, which default to off.
        return prefs(context).getBoolean(SOUND, true);
    }

    public static void setSoundEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(SOUND, enabled).apply();
    }

    /**
     * Null until a passcode has been set.
     */
    public static String getPasscode(Context context) {
        return prefs(context).getString(PASSCODE, null);
    }

    public static void setPasscode(String passcode, Context context) {
        // Storing null removes the key, so getPasscode reports null again afterwards.
        prefs(context).edit().putString(PASSCODE, passcode).apply();
    }

    public static int getKeyPadShape(Context context) {
        // Stored by setShape under the same key, despite the different method names.
        return prefs(context).getInt(SHAPE, 0);
    }

    public static void setShape(int shape, Context context) {
        prefs(context).edit().putInt(SHAPE, shape).apply();
    }

    public static String getBackground(Context context) {
        return prefs(context).getString(BACKGROUND, DEFAULT_BACKGROUND);
    }

    /**
     * A new wallpaper drops the cached blurred copy of the old one.
     */
    public static void setWallpaper(String uri, Context context) {
        // One edit carries both changes, so no reader sees the new background alongside the old
        // blur.
        prefs(context).edit().putString(BACKGROUND, uri).remove(BLUR_BACKGROUND).apply();
    }

    public static String getBlurBackground(Context context) {
        // Null until setBlurBackground stores a copy, and null again after each setWallpaper.
        return prefs(context).getString(BLUR_BACKGROUND, null);
    }

    public static void setBlurBackground(String uri, Context context) {
        prefs(context).edit().putString(BLUR_BACKGROUND, uri).apply();
    }

    public static int getMode(Context context) {
        // 0 when nothing is stored under the mode key.
        return prefs(context).getInt(MODE, 0);
    }
}
