/*
 * Checks the home screen that MainActivity shows first. It covers the title and rows for each lock
 * type, the enable switch with and without a passcode, and the sound toggle. It also covers the
 * menu and promotion links, the overlay-permission request and the rate dialog offered on Back.
 * Each test calls newProcess and starts the activity through TestHost, setting the lock type and
 * other ControllerSettings before startMain where the screen depends on them. Results are read
 * from settings, started intents and services, toasts, dialogs, and the SoundPool held by
 * SoundPlayer.
 */
package com.drarotra.lockscreen.photo.picker;

import static com.drarotra.lockscreen.photo.TestHost.idle;
import static com.drarotra.lockscreen.photo.TestHost.newProcess;
import static com.drarotra.lockscreen.photo.TestHost.startMain;
import static com.drarotra.lockscreen.photo.TestHost.typeOnKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockScreenService;
import com.drarotra.lockscreen.photo.sound.SoundPlayer;
import com.os8.lockscreen.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        newProcess();
    }

    /**
     * Each row is a layout whose switch is the child with id switch_btn.
     */
    private static CheckBox box(MainActivity activity, int rowId) {
        return (CheckBox) activity.findViewById(rowId).findViewById(R.id.switch_btn);
    }

    private static ShadowSoundPool sounds() {
        // Reads the SoundPlayer instance's private soundPool by reflection, so that its shadow can
        // report which resources were played.
        SoundPlayer player = SoundPlayer.getInstance(null);
        return shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
    }

    @Test
    public void startsOnTheHomeScreen() {
        ControllerSettings.setLockType(1, app);
        MainActivity activity = startMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        // Lock type 1 is shown as Modern under the app name.
        assertEquals("Modern", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        for (int id : new int[]{R.id.enable_btn, R.id.slide_unlock_btn, R.id.passcode_btn, R.id.picture_btn,
                R.id.wallpaper_btn, R.id.style_btn, R.id.new_app_btn}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Music Player", ((TextView) activity.findViewById(R.id.new_app_title)).getText().toString());
        System.out.println("MainActivity is up, titled " + toolbar.getTitle());
    }

    @Test
    public void enableToggleWithAndWithoutPasscodeAndTheSoundItem() {
        ControllerSettings.setLockType(1, app);
        MainActivity activity = startMain();

        // No passcode yet: the setup of the lock type opens, and the lock waits for it.
        activity.findViewById(R.id.enable_btn).performClick();
        idle();
        // Sound is still on at this point, so the click plays the tone.
        assertTrue(sounds().wasResourcePlayed(R.raw.tone));
        View setup = activity.getSupportFragmentManager().findFragmentById(R.id.root).getView();
        // With no passcode stored, the switch does not enable the lock; the setup screen has taken
        // R.id.root instead.
        assertFalse(ControllerSettings.isLockEnabled(app));
        // The same four digits typed twice confirm the passcode. That enables the lock, starts
        // LockScreenService and returns to the home screen with the switch ticked.
        typeOnKeys(setup, "1234");
        typeOnKeys(setup, "1234");
        assertTrue(ControllerSettings.isLockEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof HomeFragment);
        assertTrue(box(activity, R.id.enable_btn).isChecked());

        // Unticking turns it off; with a passcode, ticking turns it straight on.
        box(activity, R.id.enable_btn).performClick();
        assertFalse(ControllerSettings.isLockEnabled(app));
        // Turning the lock off also stops the service.
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        box(activity, R.id.enable_btn).performClick();
        assertTrue(ControllerSettings.isLockEnabled(app));
        // With a passcode already stored, ticking skips setup and starts the service again.
        assertNotNull(shadowOf(app).getNextStartedService());

        // Sound off: the icon, the setting and the player follow, and rows click silently.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem sound = toolbar.getMenu().findItem(R.id.action_sound);
        // One tap of the sound item must change three things that agree: its icon, the stored
        // setting and SoundPlayer's static flag.
        toolbar.getMenu().performIdentifierAction(R.id.action_sound, 0);
        assertEquals(R.drawable.ic_notifications_off_black_24dp, shadowOf(sound.getIcon()).getCreatedFromResId());
        assertFalse(ControllerSettings.isSoundEnabled(app));
        assertFalse(SoundPlayer.soundEnabled);
        // Clears the record of played sounds, so the next check sees only the row click.
        sounds().clearPlayed();
        activity.findViewById(R.id.slide_unlock_btn).performClick();
        // The row still does its work and turns slide unlock on, but silently.
        assertFalse(sounds().wasResourcePlayed(R.raw.tone));
        assertTrue(ControllerSettings.isSlideUnlockEnabled(app));
    }

    @Test
    public void rowsFollowTheLockTypeAndTheSlideSettingStays() {
        String[] names = {"Classic", "Modern", "iPhone"};
        // Each lock type gets a newly started activity; the picture row is clickable only for type
        // 1, Modern.
        for (int type = 0; type < 3; type++) {
            ControllerSettings.setLockType(type, app);
            MainActivity activity = startMain();
            assertEquals(names[type], ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
            assertEquals(type == 1, activity.findViewById(R.id.picture_btn).isClickable());
        }
        // Stored before startMain, the slide setting must show as ticked on the new screen.
        ControllerSettings.setSlideUnlockEnabled(true, app);
        assertTrue(box(startMain(), R.id.slide_unlock_btn).isChecked());
    }

    @Test
    public void menuAndPromotionOpenTheirTargets() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.new_app_btn).performClick();
        // The promotion row opens a market link for its own app; the rate item opens one for this
        // package.
        assertEquals("market://details?id=com.media.mp3.musicplayer", shadowOf(activity).getNextStartedActivity().getDataString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_rate, 0);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        toolbar.getMenu().performIdentifierAction(R.id.action_cart, 0);
        idle();
        // The cart item shows a dialog fragment under the tag crossAppsDialog once idle.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("crossAppsDialog"));
    }

    @Test
    public void overlayPermissionIsAskedAndBackOffersTheRateDialog() {
        MainActivity activity = startMain();
        // Starting MainActivity asks for overlay permission, and refusing it shows a toast.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        shadowOf(activity).receiveResult(asked, MainActivity.RESULT_CANCELED, null);
        assertEquals("You need to enable overlay setting to make screen lock working!", ShadowToast.getTextOfLatestToast());

        // The first Back shows the rate dialog instead of finishing; its neutral button then
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertFalse(activity.isFinishing());
        System.gc();
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Declined, the dialog's conditions no longer hold and Back leaves at once.
        MainActivity again = startMain();
        again.onBackPressed();
        // The negative button keeps the activity open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(again.isFinishing());
        // Forgets earlier dialogs, so a null latest dialog afterwards proves that Back showed
        // none.
        ShadowAlertDialog.reset();
        again.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());
    }
}
