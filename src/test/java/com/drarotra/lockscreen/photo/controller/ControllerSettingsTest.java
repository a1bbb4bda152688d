/*
 * Checks ControllerSettings against the Robolectric application's preferences, which start empty
 * for each test. It covers the default each getter returns when nothing is stored, and that each
 * value written comes back from the matching getter.
 */
package com.drarotra.lockscreen.photo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsTest {
    /**
     * The application context Robolectric creates for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAnythingIsStored() {
        assertFalse(ControllerSettings.isLockEnabled(context));
        assertFalse(ControllerSettings.isSlideUnlockEnabled(context));
        assertEquals(0, ControllerSettings.getLockType(context));
        assertTrue(ControllerSettings.isSoundEnabled(context));
        assertNull(ControllerSettings.getPasscode(context));
        assertEquals(0, ControllerSettings.getKeyPadShape(context));
        // The bundled wallpaper asset is used until one is chosen.
        assertEquals("assets://wallpaper/s1.jpg", ControllerSettings.getBackground(context));
        assertNull(ControllerSettings.getBlurBackground(context));
        assertEquals(0, ControllerSettings.getMode(context));
    }

    @Test
    public void valuesSetUnderOneNameAreReadUnderTheOther() {
        // Stored by setShape and read by getKeyPadShape under the same key.
        ControllerSettings.setShape(5, context);
        assertEquals(5, ControllerSettings.getKeyPadShape(context));

        // A blurred copy stored first must be gone once a new wallpaper is set.
        ControllerSettings.setBlurBackground("file:///blur.jpg", context);
        ControllerSettings.setWallpaper("assets://wallpaper/s3.jpg", context);
        assertEquals("assets://wallpaper/s3.jpg", ControllerSettings.getBackground(context));
        assertNull(ControllerSettings.getBlurBackground(context));

        ControllerSettings.enableLock(context);
        ControllerSettings.setPasscode("1234", context);
        ControllerSettings.setLockType(2, context);
        assertTrue(ControllerSettings.isLockEnabled(context));
        assertEquals("1234", ControllerSettings.getPasscode(context));
        assertEquals(2, ControllerSettings.getLockType(context));
        // disableLock writes false rather than removing the key, and the read reflects it.
        ControllerSettings.disableLock(context);
        assertFalse(ControllerSettings.isLockEnabled(context));
    }
}
