/*
 * Hosts the home screen and handles the overlay permission the lock screen depends on. On first
 * creation it adds HomeFragment to R.id.root. When hasOverlayPermission reports false, it opens
 * the system overlay settings page with request code 123, and onActivityResult shows a toast if
 * the permission is still missing on return. initAds sets up AppRate, and a back press shows its
 * rate dialog when its conditions are met.
 */
package com.drarotra.lockscreen.photo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aes.aesadsnetwork.f;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.picker.HomeFragment;
import com.drarotra.lockscreen.photo.util.AppUtils;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private f crossAppsDialog = null;
    // AppRate keeps only a weak reference to its listener.
    private OnClickButtonListener rateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAds();
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root, new HomeFragment()).commit();
        }
        if (!hasOverlayPermission(this)) {
            requestOverlayPermission(this, 123);
        }
    }

    @SuppressLint("InlinedApi")
    public static void requestOverlayPermission(final Activity activity, int requestCode) {
        try {
            // The package: URI opens the settings page for this app; if the page cannot be
            // started, for example because no settings screen matches, the failure is only logged.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCrossAppsDialog() {
        try {
            crossAppsDialog = new f();
            crossAppsDialog.show(getSupportFragmentManager(), "crossAppsDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && !hasOverlayPermission(this)) {
            AppUtils.showToast(this, "You need to enable overlay setting to make screen lock working!");
        }
    }

    private void initAds() {
        // Zero install days, one launch and a 99-day remind interval make the prompt eligible from
        // the first launch.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(1).setRemindInterval(99).setShowLaterButton(true)
                .setDebug(false).setOnClickButtonListener(rateListener = new OnClickButtonListener() {
            @Override
            public void onClickButton(int status) {
                if (status == DialogInterface.BUTTON_NEUTRAL) {
                    try {
                        // Calls the base class back handling directly and bypasses this class's
                        // override, so the rate dialog is not asked for again; the neutral button
                        // then leaves like a normal back press.
                        MainActivity.super.onBackPressed();
                    } catch (Exception e) {
                    }
                }
            }
        }).monitor();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPress");
        // The default back behaviour runs only when AppRate.showRateDialogIfMeetsConditions(this)
        // returns false.
        if (!AppRate.showRateDialogIfMeetsConditions(this)) {
            super.onBackPressed();
        }
    }

    @SuppressLint("NewApi")
    public static boolean hasOverlayPermission(Context context) {
        // Below API 21 overlay access is assumed granted. Settings.canDrawOverlays exists only
        // from API 23, so on 21 and 22 the call throws NoSuchMethodError and the app-ops check is
        // used instead.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        } else {
            try {
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                return checkOverlayOp(context);
            }
        }
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection; any failure,
     * including a missing method or a null manager, counts as not allowed.
     */
    public static boolean checkOverlayOp(final Context context) {
        try {
            final AppOpsManager manager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
            final Class<?>[] parameterTypes = {Integer.TYPE, Integer.TYPE, String.class};
            final Method method = AppOpsManager.class.getMethod("checkOp", parameterTypes);
            // 24 is the op code of drawing over other apps. Outside an incoming binder call,
            // getCallingUid returns this process's own uid.
            final Object[] args = {24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()};
            return (Integer) method.invoke(manager, args) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            return false;
        }
    }
}
