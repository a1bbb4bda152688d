/*
 * Robolectric tests of the whole lock flow. Each test resets the per-process singletons, stores
 * passcode 1234, sends a sticky half-charged battery broadcast and starts LockScreenService.
 * screenOff sends the screen-off broadcast and checks that the service asked for
 * LockScreenActivity in a new task. It then builds that activity from the captured intent, because
 * Robolectric records started activities without launching them. The tests tell whether the lock
 * is still shown by looking for its window among the views the shadow window manager holds.
 * tearDown clears the static locked flag so that one test's lock does not block the next.
 */
package com.drarotra.lockscreen.photo.activities;

import static com.drarotra.lockscreen.photo.TestHost.idle;
import static com.drarotra.lockscreen.photo.TestHost.idleFor;
import static com.drarotra.lockscreen.photo.TestHost.newProcess;
import static com.drarotra.lockscreen.photo.TestHost.typeOnPasscodeLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockScreenService;
import com.os8.lockscreen.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private ServiceController<LockScreenService> service;
    /**
     * Set by screenOff so that a test can recreate the activity it built.
     */
    private ActivityController<LockScreenActivity> lockController;

    @Before
    public void setUp() {
        // Must run before anything touches SoundPlayer or AppRate, so that each test gets new
        // instances.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        // The controllers load this passcode when they are built; the tests unlock with 1234 and
        // treat any other entry as wrong.
        ControllerSettings.setPasscode("1234", app);
        // Being sticky, the broadcast gives the lock's battery icon a value as soon as the lock
        // registers for it.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // create registers the screen-off receiver; without it no broadcast in these tests would
        // start the lock.
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the activity, so a lock left up by one test would make
        // the next test's screen-off do nothing.
        LockScreenActivity.isLocked = false;
    }

    /**
     * The system's sticky battery broadcast.
     */
    private void battery(int level, int status) {
        // The scale is 100, so the level reads directly as a percent; for example, 20 means 20
        // percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /**
     * The window that the lock added over the screen.
     */
    private static View overlay(LockScreenActivity lock) {
        // Any view in the lock layout leads to the root of its window; the status indicator is
        // present for every lock type the tests use.
        View overlay = lock.findViewById(R.id.status_indicator).getRootView();
        // Asserts that the window is still attached through the window manager, not merely
        // inflated.
        assertTrue(overlays().contains(overlay));
        return overlay;
    }

    private static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * The screen goes off; the host starts the activity the service asked for.
     */
    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the receiver, which is delivered through the main looper.
        idle();
        // Robolectric only records the start; the activity is built by hand below from the same
        // intent, so its extras and flags are kept.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The service starts the activity from a non-activity context, which requires a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        lockController = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        idle();
        return lockController.get();
    }

    @Test
    public void theScreenGoingOffLocksUntilThePasscodeIsTyped() {
        // Covers all six combinations of slide unlock off and on with lock types 0, 1 and 2,
        // resetting the lock between rounds.
        for (int slide = 0; slide < 2; slide++) {
            for (int type = 0; type < 3; type++) {
                ControllerSettings.setLockType(type, app);
                ControllerSettings.setSlideUnlockEnabled(slide == 1, app);
                LockScreenActivity lock = screenOff();
                View overlay = overlay(lock);
                assertTrue(LockScreenActivity.isLocked);
                if (slide == 1) {
                    // With slide unlock on, the overlay's second child is a pager, and the lock
                    // must open on its page 1.
                    ViewPager pager = (ViewPager) ((ViewGroup) overlay).getChildAt(1);
                    assertEquals(1, pager.getCurrentItem());
                }
                // The clock runs once when the controller starts, so the time is filled in before
                // any idling.
                assertFalse(((TextView) overlay.findViewById(R.id.tv_time)).getText().toString().isEmpty());

                Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
                typeOnPasscodeLayout(overlay, "9999");
                // A wrong full entry must vibrate once for 200 ms, the AppUtils feedback length;
                // the message names the failing combination.
                assertEquals("type " + type + " slide " + slide, 200, shadowOf(vibrator).getMilliseconds());
                assertFalse(lock.isFinishing());
                // Types 1 and 2 show indicator dots; once the wrong entry is cleared, the first
                // dot must show circle_shape again.
                if (type > 0) {
                    ViewGroup dots = (ViewGroup) lock.findViewById(R.id.idicator);
                    assertEquals(R.drawable.circle_shape, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
                }

                typeOnPasscodeLayout(overlay, "1234");
                // The right passcode removes the overlay window and finishes the activity.
                assertFalse(overlays().contains(overlay));
                assertTrue(lock.isFinishing());
                // The vibrator shadow and the static flag carry over between rounds, so both are
                // reset by hand.
                shadowOf(vibrator).reset();
                LockScreenActivity.isLocked = false;
            }
        }
    }

    @Test
    public void aLockAlreadyUpIsNotStartedAgain() {
        screenOff();
        // A second screen-off while the lock is up must start nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Destroying the service unregisters its receiver, so no lock starts even with the flag
        // cleared.
        service.destroy();
        LockScreenActivity.isLocked = false;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecreatedLockLeavesOneOverlay() {
        View overlay = overlay(screenOff());
        // Recreating destroys and rebuilds the activity; the old overlay must be removed and the
        // new one attached.
        lockController.recreate();
        idle();
        assertFalse(overlays().contains(overlay));
        overlay(lockController.get());
    }

    private static int batteryIcon(LockScreenActivity lock) {
        // The third child of the status indicator row is the battery icon.
        ImageView battery = (ImageView) ((ViewGroup) lock.findViewById(R.id.status_indicator)).getChildAt(2);
        return shadowOf(battery.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusIconsStopWhileTheScreenIsOff() {
        // Full and charging before the lock starts, so the battery icon begins at the full
        // charging drawable.
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        LockScreenActivity lock = screenOff();
        assertEquals(R.drawable.ic_battery_charging_full_black_24dp, batteryIcon(lock));

        // While the screen is off, the lock must ignore the battery change even after a second of
        // idling.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idleFor(1000);
        assertEquals(R.drawable.ic_battery_charging_full_black_24dp, batteryIcon(lock));

        // With the screen on again, the icon catches up with the sticky state: 20 percent
        // discharging shows as the 30 icon.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(R.drawable.ic_battery_30_black_24dp, batteryIcon(lock));
    }

    @Test
    public void onlyTheLockCommandDismisses() {
        LockScreenActivity lock = screenOff();
        View overlay = overlay(lock);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(lock);
        // Neither a broadcast with no command nor the unlock command may finish the lock.
        broadcasts.sendBroadcast(new Intent(LockScreenActivity.ACTION_LOCK_FILTER));
        broadcasts.sendBroadcast(new Intent(LockScreenActivity.ACTION_LOCK_FILTER)
                .putExtra(LockScreenActivity.COMMAND_EXTRA, LockScreenActivity.COMMAND_UNLOCK));
        idle();
        assertFalse(lock.isFinishing());
        // Only the lock command dismisses, and the overlay goes with it.
        broadcasts.sendBroadcast(new Intent(LockScreenActivity.ACTION_LOCK_FILTER)
                .putExtra(LockScreenActivity.COMMAND_EXTRA, LockScreenActivity.COMMAND_LOCK));
        idle();
        assertTrue(lock.isFinishing());
        assertFalse(overlays().contains(overlay));
    }
}
