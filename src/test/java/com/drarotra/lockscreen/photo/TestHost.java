package com.drarotra.lockscreen.photo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.sound.SoundPlayer;
import com.os8.lockscreen.photo.R;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app the way the host does and types on its keypads.
 */
public class TestHost {

    /**
     * The sound player and the rate dialog's settings are one per process: each test starts a new
     * one.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Types on a photo or iPhone keypad (keys tagged with their digit), then lets the entry be
     * checked.
     */
    public static void typeOnKeys(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            root.findViewWithTag(digit - '0').performClick();
        }
        idleFor(400);
    }

    /**
     * Types on the passcode layout under root: on its classic PassCodeView if it has one, else on
     * its keys.
     */
    public static void typeOnPasscodeLayout(View root, String keys) {
        View passCodeView = root.findViewById(R.id.passcode_view);
        if (passCodeView != null) {
            typeOnPassCodeView(passCodeView, keys);
        } else {
            typeOnKeys(root, keys);
        }
    }

    /**
     * Taps digits on the classic PassCodeView: a row of dots, then four rows of three keys, the
     * last one blank, 0 and delete. Then lets the entry be checked.
     */
    private static void typeOnPassCodeView(View view, String keys) {
        for (char key : keys.toCharArray()) {
            int index = "123456789 0<".indexOf(key);
            float x = (index % 3 + 0.5f) * view.getWidth() / 3;
            float y = (index / 3 + 1.5f) * view.getHeight() / 5;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        idleFor(400);
    }
}
