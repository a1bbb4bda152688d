package com.drarotra.lockscreen.photo.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.sound.SoundPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the lock controllers: binds a passcode layout, matches the typed keys against the stored
 * passcode and shows the wallpaper and the clock once started.
 */
public abstract class LockController {

    private static final long CLOCK_INTERVAL_MS = 1000;

    protected final Activity activity;
    protected final View rootView;
    protected boolean isPreview;
    protected ImageView backgroundView;
    protected final int passcodeLength;
    protected LockListener listener;
    protected final KeySequence keySequence;
    protected final KeyFeedback keyFeedback;
    protected int mode;
    protected boolean interactive = true;
    private View dateTimeView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LockController(Activity activity, View rootView) {
        this(activity, rootView, false);
    }

    public LockController(Activity activity, View rootView, boolean isPreview) {
        this.activity = activity;
        this.rootView = rootView;
        this.isPreview = isPreview;
        backgroundView = rootView.findViewById(R.id.background);
        dateTimeView = rootView.findViewById(R.id.datetime_layout);
        passcodeLength = rootView.getResources().getInteger(R.integer.max_passcode_length);
        keySequence = new KeySequence(ControllerSettings.getPasscode(activity));
        keyFeedback = new KeyFeedback(SoundPlayer.getInstance(activity));
        initIndicator();
        initKeyPad();
    }

    protected abstract void initIndicator();

    protected abstract void initKeyPad();

    public abstract void clearPasscode();

    public abstract void updateBackground();

    public void setLockListener(LockListener listener) {
        this.listener = listener;
    }

    public void setPasscode(String passcode) {
        keySequence.setPasscode(passcode);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setBackgroundView(ImageView backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setDateTimeView(View dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    /**
     * A full entry that is not the passcode is reported as wrong; the entry is cleared either way.
     */
    protected void verifyPasscode(String entered) {
        if (listener != null) {
            if (!entered.equals(keySequence.passcode)) {
                listener.onWrongPasscode(entered);
            } else if (!keySequence.isMatched()) {
                // Typed with a deletion, the entry is the passcode though the last keys are not.
                listener.onKeySequenceMatched(entered);
            }
        }
        clearPasscode();
    }

    public void start(boolean isPreview) {
        this.isPreview = isPreview;
        start();
    }

    public void start() {
        updateBackground();
        handler.removeCallbacks(clock);
        clock.run();
    }

    public void release() {
        handler.removeCallbacks(clock);
    }

    /**
     * Shows the current time and date, then again every second until release.
     */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            if (dateTimeView != null) {
                Date now = new Date();
                ((TextView) dateTimeView.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("HH:mm").format(now));
                ((TextView) dateTimeView.findViewById(R.id.tv_date)).setText(new SimpleDateFormat("EEEE, d MMMM").format(now));
            }
            handler.postDelayed(this, CLOCK_INTERVAL_MS);
        }
    };

    public interface LockListener {
        void onKeyClicked(int keycode);

        void onKeySequenceMatched(String number);

        void onPasscodeEntered(String number);

        void onWrongPasscode(String entered);
    }

    /**
     * The last keys typed; it matches once they end with the passcode, whatever came before.
     */
    public static class KeySequence {
        private String passcode;
        private final StringBuilder keys = new StringBuilder();

        KeySequence(String passcode) {
            this.passcode = passcode;
        }

        public void setPasscode(String passcode) {
            this.passcode = passcode;
            keys.setLength(0);
        }

        public void add(char key) {
            keys.append(key);
            if (passcode != null && keys.length() > passcode.length()) {
                keys.deleteCharAt(0);
            }
        }

        public boolean isMatched() {
            return passcode != null && passcode.contentEquals(keys);
        }
    }

    /**
     * The click of a key, played while the sound setting is on.
     */
    public static class KeyFeedback {
        private final SoundPlayer player;

        KeyFeedback(SoundPlayer player) {
            this.player = player;
        }

        public void perform() {
            player.play();
        }
    }
}
