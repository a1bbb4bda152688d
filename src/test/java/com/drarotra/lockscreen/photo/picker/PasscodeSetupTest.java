/*
 * Checks the passcode setup screen for each of the three lock types; the passcode row opens the
 * Classic, Modern or iPhone setup fragment that matches the stored type. Two different entries
 * leave the stored 0000 in place and keep the setup screen. Two equal entries store the new
 * passcode and, after idling, bring back HomeFragment.
 */
package com.drarotra.lockscreen.photo.picker;

import static com.drarotra.lockscreen.photo.TestHost.idle;
import static com.drarotra.lockscreen.photo.TestHost.newProcess;
import static com.drarotra.lockscreen.photo.TestHost.startMain;
import static com.drarotra.lockscreen.photo.TestHost.typeOnPasscodeLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.os8.lockscreen.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasscodeSetupTest {

    @Test
    public void eachSetupScreenStoresThePasscodeTypedTwice() {
        Context context = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {PasscodeClassicSetupFragment.class, PasscodeModernSetupFragment.class,
                PasscodeIphoneSetupFragment.class};
        for (int type = 0; type < 3; type++) {
            // Each type starts from newProcess with 0000 stored, so any change can only come from
            // this pass's typing.
            newProcess();
            ControllerSettings.setPasscode("0000", context);
            ControllerSettings.setLockType(type, context);
            MainActivity activity = startMain();
            activity.findViewById(R.id.passcode_btn).performClick();
            idle();
            Fragment setup = activity.getSupportFragmentManager().findFragmentById(R.id.root);
            assertEquals(screens[type], setup.getClass());

            typeOnPasscodeLayout(setup.getView(), "1234");
            // 1234 and 5678 do not agree, so nothing is stored and the setup screen stays.
            typeOnPasscodeLayout(setup.getView(), "5678");
            assertEquals("0000", ControllerSettings.getPasscode(context));
            assertEquals(setup, activity.getSupportFragmentManager().findFragmentById(R.id.root));

            typeOnPasscodeLayout(setup.getView(), "1234");
            typeOnPasscodeLayout(setup.getView(), "1234");
            idle();
            assertEquals("1234", ControllerSettings.getPasscode(context));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof HomeFragment);
        }
    }
}
