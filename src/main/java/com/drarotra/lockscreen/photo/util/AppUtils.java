/*
 * Static helpers for toasts, opening a store page, window flags, vibration, screen size, saving
 * bitmaps, emptying a directory and the image loader's options. None of them keeps state; each
 * works only from the context or arguments it is given.
 */
package com.drarotra.lockscreen.photo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

    /**
     * Length of the feedback vibration in milliseconds; the lock screen test expects exactly 200
     * after a wrong passcode.
     */
    private static final long FEEDBACK_MS = 200;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        // Takes a string resource id, which Toast looks up itself.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, int resId) {
        // Same as showMessage, but shown for the long duration.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the store page of the package, in the store app or else in the browser.
     */
    public static void openApp(Context context, String packageName) {
        try {
            // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be one that can start
            // activities as is, such as an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * A full-screen overlay shown over the keyguard that takes touches.
     */
    public static int getWindowFlags(Context context) {
        // The context is not read; every caller gets the same three flags.
        return WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    /**
     * Uses the platform vibrator service, which needs the VIBRATE permission, for a single
     * vibration of FEEDBACK_MS.
     */
    public static void playFeedback(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(FEEDBACK_MS);
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Values are in physical pixels, not dp; for example, a 1080 by 1920 screen gives {1080,
        // 1920}.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void saveBitmap(Bitmap bitmap, int quality, String path) {
        // Nothing runs after the write.
        saveBitmap(bitmap, quality, path, null);
    }

    /**
     * Writes the bitmap as a JPEG, then runs the callback, if any.
     */
    public static void saveBitmap(Bitmap bitmap, int quality, String path, Runnable callback) {
        // try-with-resources closes the stream even when compress fails; any existing file at path
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // quality runs from 0 to 100 for JPEG, and any alpha channel is dropped.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the callback is skipped, so callers only hear about saves that
            // finished.
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    public static void clearDirectory(File directory) {
        // listFiles returns null when the path is not a readable directory, hence the check.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are deleted; delete fails on a subdirectory that is not
                // empty, so it stays.
                file.delete();
            }
        }
    }

    /**
     * Nothing is cached in memory: the key photos and the blurred wallpaper are rewritten under the
     * same file names.
     */
    public static DisplayImageOptions getDisplayOptions() {
        // considerExifParams rotates photos according to their EXIF orientation.
        return new DisplayImageOptions.Builder().considerExifParams(true).build();
    }

    public static DisplayImageOptions getLoadOptions() {
        // EXACTLY scales the decoded image down to the target size instead of stopping at a
        // power-of-two sample.
        return new DisplayImageOptions.Builder().considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
    }
}
