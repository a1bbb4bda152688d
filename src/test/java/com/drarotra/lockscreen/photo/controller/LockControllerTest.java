/*
 * Drives a keypad controller built on an inflated passcode layout and records what its lock
 * listener reports, with the stored passcode set to 1234 before the main activity starts. Each
 * listener callback appends a short string to events, so a test can check the whole order of
 * reports at once through the list's toString. Digits are typed through TestHost, and filled dots
 * are counted from the indicator's drawables. KeySequence is also tested on its own, apart from
 * any keypad.
 */
package com.drarotra.lockscreen.photo.controller;

import static com.drarotra.lockscreen.photo.TestHost.idle;
import static com.drarotra.lockscreen.photo.TestHost.newProcess;
import static com.drarotra.lockscreen.photo.TestHost.startMain;
import static com.drarotra.lockscreen.photo.TestHost.typeOnKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;
import com.os8.lockscreen.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {
    /**
     * Filled by the listener in callback order; each test gets a fresh list because JUnit makes a
     * new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();
    private View root;

    @Before
    public void setUp() {
        newProcess();
        ControllerSettings.setPasscode("1234", RuntimeEnvironment.getApplication());
        MainActivity activity = startMain();
        root = LayoutInflater.from(activity).inflate(R.layout.core_passcode_layout, null);
        KeyPadController controller = new KeyPadController(activity, root);
        controller.setLockListener(new LockController.LockListener() {
            public void onKeyClicked(int keycode) {
            }

            public void onKeySequenceMatched(String number) {
                events.add("matched");
            }

            public void onPasscodeEntered(String number) {
                events.add("entered " + number);
            }

            public void onWrongPasscode(String entered) {
                events.add("wrong " + entered);
            }
        });
    }

    /**
     * Counts the indicator dots whose drawable Robolectric records as made from
     * circle_shape_filled; any other drawable counts as empty.
     */
    private int filledDots() {
        ViewGroup dots = root.findViewById(R.id.idicator);
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.circle_shape_filled) {
                filled++;
            }
        }
        return filled;
    }

    @Test
    public void aWrongEntryIsReportedOnceAndClearedAndTheLastDigitsStillMatch() {
        // A full four-digit entry that differs from 1234 must give exactly one entered and one
        // wrong report, in that order, and leave no dot filled.
        typeOnKeys(root, "9123");
        assertEquals("[entered 9123, wrong 9123]", events.toString());
        assertEquals(0, filledDots());

        // The last four keys pressed are now 1234, so the sequence match fires as the third event
        // even though the entry itself was reset.
        typeOnKeys(root, "4");
        assertEquals("matched", events.get(2));
    }

    @Test
    public void deleteRemovesTheLastDigitAndDoesNothingOnEmptyInput() {
        View delete = root.findViewById(R.id.del_btn);
        // Delete on an empty entry keeps the button hidden and fills no dot.
        delete.performClick();
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(0, filledDots());

        typeOnKeys(root, "12");
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Removes the 2 of 12 and leaves one dot; typing 234 then completes 1234.
        delete.performClick();
        assertEquals(1, filledDots());
        typeOnKeys(root, "234");
        // The matched report is expected only after idle(), and no wrong report may appear because
        // the entry equals the passcode.
        idle();
        assertEquals("[entered 1234, matched]", events.toString());
    }

    @Test
    public void aKeySequenceMatchesOnlyItsPasscode() {
        // Built with a null passcode, which no run of keys matches.
        LockController.KeySequence sequence = new LockController.KeySequence(null);
        for (char key : "1234".toCharArray()) {
            sequence.add(key);
        }
        assertFalse(sequence.isMatched());
        sequence.setPasscode("34");
        sequence.add('3');
        sequence.add('4');
        assertTrue(sequence.isMatched());
        // The last two keys are now 44, so the match ends: only the trailing run counts, not a
        // match made earlier.
        sequence.add('4');
        assertFalse(sequence.isMatched());
    }
}
