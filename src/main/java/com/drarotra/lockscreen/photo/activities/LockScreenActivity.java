/*
 * Shows the lock screen as a full-screen system overlay attached through WindowManager, not as the
 * activity's own content. onCreate builds the overlay params. setupPasscodeView then picks a
 * controller and view by lock type, and can wrap the passcode view in a two-page ViewPager with a
 * slide page; the result is added as the overlay. A matching passcode or a COMMAND_LOCK local
 * broadcast leads to dismiss, which removes the overlay and finishes the activity. onDestroy
 * releases the controller, status icons and receivers, and screen on and off broadcasts pause and
 * resume the status icon updates.
 */
package com.drarotra.lockscreen.photo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.StatusIcons;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;
import com.drarotra.lockscreen.photo.controller.blur.DrawableKeyPadController;
import com.drarotra.lockscreen.photo.controller.blur.PassCodeViewController;
import com.drarotra.lockscreen.photo.util.AppUtils;

public class LockScreenActivity extends AppCompatActivity {
    public static final String COMMAND_EXTRA = "command";
    public static final int COMMAND_LOCK = 0;
    public static final int COMMAND_UNLOCK = 1;
    public static final String ACTION_LOCK_FILTER = "com.bsoft.lock_screen.filter";
    /**
     * Static flag shared across the process: set true in onCreate and false in onDestroy.
     */
    public static boolean isLocked = false;
    private static final String LOG_TAG = "thuckechsu";
    ScreenStateReceiver screenReceiver = null;
    private WindowManager windowManager;
    private View overlayView;
    private LockController controller;
    private WindowManager.LayoutParams layoutParams;
    private BroadcastReceiver extraReceiver = null;
    /**
     * Listens on the local broadcast manager for ACTION_LOCK_FILTER; it is registered at the end
     * of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only COMMAND_LOCK is handled, and it dismisses the lock; COMMAND_UNLOCK, the -1
            // default for a missing extra and any other value are ignored.
            int type = intent.getIntExtra(COMMAND_EXTRA, -1);
            if (type != -1) {
                switch (type) {
                    case COMMAND_LOCK:
                        dismiss();
                        break;
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(LOG_TAG, "onWindowsFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(LOG_TAG, "onRestore Instance state");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLocked = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // These params drive the overlay window added below, not the activity's content view, and
        // several of the fields set here are overwritten before the view is added.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        getWindow().setAttributes(layoutParams);

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Overrides the translucent format passed to the constructor.
        layoutParams.format = PixelFormat.OPAQUE;

        // API 21 and up uses TYPE_PHONE and older releases TYPE_SYSTEM_ERROR; both are overlay
        // window types that need the system alert window permission.
        if (Build.VERSION.SDK_INT >= 21) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Replaces the whole flag set, so the FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH
        // bits from the constructor survive only if getWindowFlags returns them.
        layoutParams.flags = AppUtils.getWindowFlags(this);

        // Must run before addView, since it sets overlayView, and before the StatusIcons lookup,
        // since findViewById searches passcodeView.
        setupPasscodeView();
        windowManager.addView(overlayView, layoutParams);
        indicator = new StatusIcons(findViewById(R.id.status_indicator));
        indicator.startUpdates();
        registerScreenReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(ACTION_LOCK_FILTER));
    }

    /**
     * Each call returns a new object, so each view gets its own params.
     */
    private ViewGroup.LayoutParams createMatchParams() {
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }
    View passcodeView = null;

    /**
     * Chooses the layout and controller from the stored lock type: 0 gives the classic layout with
     * PassCodeViewController, 1 KeyPadController and 2 DrawableKeyPadController, the last two
     * sharing one layout. Any other value leaves controller null, so setMode would throw. Each
     * controller gets !enableSlide, and in the slide branch it receives the background and
     * date-time views before start.
     */
    private void setupPasscodeView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean enableSlide = ControllerSettings.isSlideUnlockEnabled(this);
        switch (ControllerSettings.getLockType(LockScreenActivity.this)) {
            case 0:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                controller = new PassCodeViewController(LockScreenActivity.this, passcodeView, !enableSlide);
                break;
            case 1:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                controller = new KeyPadController(LockScreenActivity.this, passcodeView, !enableSlide);
                break;
            case 2:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                controller = new DrawableKeyPadController(LockScreenActivity.this, passcodeView, !enableSlide);
                break;
        }
        controller.setMode(ControllerSettings.getMode(this));
        controller.setLockListener(new LockController.LockListener() {
            @Override
            public void onKeyClicked(int keycode) {
            }

            @Override
            public void onKeySequenceMatched(String number) {
                // A correct code removes the overlay and closes the activity.
                dismiss();
                finish();
            }

            @Override
            public void onWrongPasscode(String entered) {
                // A wrong code only plays feedback; the entered digits are not used here.
                AppUtils.playFeedback(LockScreenActivity.this.getApplicationContext());
            }

            @Override
            public void onPasscodeEntered(String number) {

            }
        });
        // Without slide unlock the bare passcode view is the overlay; the slide branch replaces it
        // with the FrameLayout.
        overlayView = passcodeView;
        if (!enableSlide) {
            controller.start();
        } else {
            FrameLayout frameLayout = new FrameLayout(this);
            ViewPager pager = new ViewPager(this);
            frameLayout.setLayoutParams(createMatchParams());
            pager.setLayoutParams(createMatchParams());

            ImageView backgroundView = new ImageView(this);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundView.setLayoutParams(createMatchParams());
            // Adding the background first puts it beneath the pager, so both pages draw over it.
            frameLayout.addView(backgroundView);
            frameLayout.addView(pager);
            final View slideView = inflater.inflate(R.layout.slide_unlock_layout, null);
            View layout = slideView.findViewById(R.id.datetime_layout);
            TextView date = layout.findViewById(R.id.tv_date);
            TextView time = layout.findViewById(R.id.tv_time);
            // getTextSize returns pixels, so passing COMPLEX_UNIT_PX doubles the size exactly; for
            // example, 24 px becomes 48 px.
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, date.getTextSize() * 2);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, time.getTextSize() * 2);
            controller.setBackgroundView(backgroundView);
            controller.setDateTimeView(slideView.findViewById(R.id.datetime_layout));
            controller.start();

            pager.setAdapter(new PagerAdapter() {
                // Page 0 is the passcode view and page 1 the slide page; each page is one view
                // inflated in advance that is added and removed, never recreated.
                public int getCount() {
                    return 2;
                }

                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the view itself as the key object, so an identity
                    // comparison is enough.
                    return view == object;
                }

                public Object instantiateItem(ViewGroup container, int position) {
                    View view;
                    if (position == 1) {
                        container.addView(slideView);
                        view = slideView;
                    } else {
                        // The passcode page gets a grey_300 background each time it is
                        // instantiated.
                        passcodeView.setBackgroundColor(passcodeView.getResources().getColor(R.color.grey_300));
                        container.addView(passcodeView);
                        view = passcodeView;
                    }
                    return view;
                }

                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Starts on the slide page, so the user swipes toward page 0 to reach the passcode.
            pager.setCurrentItem(1);
            pager.requestDisallowInterceptTouchEvent(true);
            overlayView = frameLayout;
        }
    }

    public StatusIcons indicator;

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver(this);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this one is
        // registered in code.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public View findViewById(@IdRes int id) {
        return passcodeView.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy lock acitivity");
        isLocked = false;
        if (extraReceiver != null) {
            unregisterReceiver(extraReceiver);
        }
        // Any controller or indicator work ends here, together with the receivers registered in
        // onCreate and the overlay, if dismiss has not removed it yet.
        controller.release();
        indicator.stopUpdates();
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (commandReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        }
        super.onDestroy();
    }

    /**
     * Removing an overlay that is not attached throws; the catch lets dismiss run more than once,
     * and finish is skipped when the activity is already finishing.
     */
    public void dismiss() {
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
        }
        if (!isFinishing()) {
            finish();
        }
        Log.d(LOG_TAG, "change locked = false");
    }

    /**
     * Re-adds the current overlay with the same params; if the overlay is already attached,
     * addView throws and the exception is ignored.
     */
    public void show() {
        try {
            windowManager.addView(overlayView, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the activity directly and is unregistered in onDestroy.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        private LockScreenActivity activity = null;

        ScreenStateReceiver(LockScreenActivity activity) {
            this.activity = activity;
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(LOG_TAG, "screen OFF");
                // Status icon updates pause while the screen is off and resume when it turns on.
                activity.indicator.stopUpdates();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(LOG_TAG, "screen ON");
                activity.indicator.startUpdates();
            }
        }
    }
}
