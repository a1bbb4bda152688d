/*
 * Checks how StatusIcons turns system readings into icon states. GSM strength in ASU becomes a bar
 * count, and the sticky battery broadcast becomes an icon index with a charging flag. The Wi-Fi
 * connection's RSSI becomes a level. The icons sit on the status_indicator view of an inflated
 * passcode layout, and Wi-Fi levels come from the framework's own calculateSignalLevel through the
 * PlatformSignalLevel shadow.
 */
package com.drarotra.lockscreen.photo.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.LayoutInflater;

import com.os8.lockscreen.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatusIconsTest.PlatformSignalLevel.class)
public class StatusIconsTest {

    /**
     * The host's Wi-Fi level ignores the reading; the platform's follows its signal strength.
     */
    @Implements(WifiManager.class)
    public static class PlatformSignalLevel extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // Shadow.directlyOn runs WifiManager's real static method and bypasses this shadow, so
            // the level depends on rssi and numLevels.
            return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel",
                    ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, numLevels));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final StatusIcons icons = new StatusIcons(LayoutInflater.from(app)
            .inflate(R.layout.core_passcode_layout, null).findViewById(R.id.status_indicator));

    /**
     * Sends the intent as a sticky ACTION_BATTERY_CHANGED broadcast, then reads the state back as
     * an icon index followed by a charging flag.
     */
    private Object[] battery(Intent intent) {
        app.sendStickyBroadcast(intent.setAction(Intent.ACTION_BATTERY_CHANGED));
        return icons.getBatteryState();
    }

    @Test
    public void signalBarsFollowTheGsmStrength() {
        // The readings sit in pairs on each side of every step. 2 gives 0 bars and 3 gives 1; 4
        // and 5 give 1 and 2; 7 and 8 give 2 and 3; 11 and 12 give 3 and 4. 99 gives 0 and 31
        // gives 4.
        int[] asu = {99, 2, 3, 4, 5, 7, 8, 11, 12, 31};
        int[] bars = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < asu.length; i++) {
            assertEquals("asu " + asu[i], bars[i], icons.getCellularLevel(asu[i]));
        }
    }

    @Test
    public void batteryIconIndexAndCharging() {
        Intent intent = new Intent().putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level 45 of scale 100 while discharging maps to index 2, not charging.
        assertArrayEquals(new Object[]{2, false}, battery(intent.putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)));
        // The same intent has its level and status overwritten: full at 100 of 100 gives index 6
        // and counts as charging.
        assertArrayEquals(new Object[]{6, true}, battery(intent.putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)));
        // With no level or scale at all, a charging status alone gives index 3 and charging true.
        assertArrayEquals(new Object[]{3, true}, battery(new Intent()
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)));
    }

    @Test
    public void wifiLevelFollowsEachNewReading() {
        int[] rssi = {-50, -100};
        int[] levels = {5, 0};
        for (int i = 0; i < rssi.length; i++) {
            // Each pass installs a new connection info, so the level must be read afresh each
            // time: -50 gives 5 and -100 gives 0.
            WifiInfo reading = ShadowWifiInfo.newInstance();
            shadowOf(reading).setRssi(rssi[i]);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(reading);
            assertEquals("rssi " + rssi[i], levels[i], icons.getWifiLevel());
        }
    }
}
