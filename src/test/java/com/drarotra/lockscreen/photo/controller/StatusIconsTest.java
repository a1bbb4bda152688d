package com.drarotra.lockscreen.photo.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;

import com.os8.lockscreen.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusIconsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StatusIcons icons = new StatusIcons(LayoutInflater.from(app)
            .inflate(R.layout.core_passcode_layout, null).findViewById(R.id.status_indicator));

    private Object[] battery(Intent intent) {
        app.sendStickyBroadcast(intent.setAction(Intent.ACTION_BATTERY_CHANGED));
        return icons.getBatteryState();
    }

    @Test
    public void signalBarsFollowTheGsmStrength() {
        int[] asu = {99, 2, 3, 4, 5, 7, 8, 11, 12, 31};
        int[] bars = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < asu.length; i++) {
            assertEquals("asu " + asu[i], bars[i], icons.getCellularLevel(asu[i]));
        }
    }

    @Test
    public void batteryIconIndexAndCharging() {
        Intent intent = new Intent().putExtra(BatteryManager.EXTRA_SCALE, 100);
        assertArrayEquals(new Object[]{2, false}, battery(intent.putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)));
        assertArrayEquals(new Object[]{6, true}, battery(intent.putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)));
        assertArrayEquals(new Object[]{3, true}, battery(new Intent()
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)));
    }
}
