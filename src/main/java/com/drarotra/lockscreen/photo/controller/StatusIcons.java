/*
 * Shows Wi-Fi, cellular and battery icons in the first three child ImageViews of a root view.
 * Wi-Fi and battery are polled: the object posts itself as a Runnable on the root view, and each
 * run redraws both icons and reschedules itself. Cellular strength is pushed instead, through a
 * PhoneStateListener that redraws its icon on each callback. startUpdates registers the listener
 * and starts the loop, and stopUpdates cancels both. Below API 21 the views are never looked up,
 * and start and stop do nothing.
 */
package com.drarotra.lockscreen.photo.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.os8.lockscreen.photo.R;

public class StatusIcons implements Runnable {
	private static final String TAG = StatusIcons.class.getSimpleName();

	private ImageView wifiView;
	private ImageView cellularView;
	private ImageView batteryView;

	private View rootView;
	private Context context;

	/**
	 * Filled the first time isWifiConnected runs, then reused on later calls.
	 */
	NetworkInfo networkInfo;

	/**
	 * Six entries, and getWifiLevel passes this length as the level count, so every computed level
	 * is a valid index.
	 */
	private static int[] wifiIcons = { R.drawable.ic_signal_wifi_off_black_24dp, R.drawable.ic_signal_wifi_0_bar_24dp,
			R.drawable.ic_signal_wifi_1_bar_24dp, R.drawable.ic_signal_wifi_2_bar_24dp,
			R.drawable.ic_signal_wifi_3_bar_24dp, R.drawable.ic_signal_wifi_4_bar_24dp };

	/**
	 * Five entries, one for each bar index 0 to 4 that getCellularLevel can return.
	 */
	private static int[] cellularIcons = { R.drawable.ic_signal_cellular_0_bar_black_24dp,
			R.drawable.ic_signal_cellular_1_bar_black_24dp, R.drawable.ic_signal_cellular_2_bar_black_24dp,
			R.drawable.ic_signal_cellular_3_bar_black_24dp, R.drawable.ic_signal_cellular_4_bar_black_24dp, };

	/**
	 * Seven entries in the same order as chargingIcons, so one index from getBatteryState picks
	 * the matching icon in either array.
	 */
	private static int[] batteryIcons = { R.drawable.ic_battery_20_black_24dp,
			R.drawable.ic_battery_30_black_24dp,
			R.drawable.ic_battery_50_black_24dp,
			R.drawable.ic_battery_60_black_24dp,
			R.drawable.ic_battery_80_black_24dp,
			R.drawable.ic_battery_90_black_24dp,
			R.drawable.ic_battery_full_black_24dp
	};

	private static int[] chargingIcons = { R.drawable.ic_battery_charging_20_black_24dp,
			R.drawable.ic_battery_charging_30_black_24dp,
			R.drawable.ic_battery_charging_50_black_24dp,
			R.drawable.ic_battery_charging_60_black_24dp,
			R.drawable.ic_battery_charging_80_black_24dp,
			R.drawable.ic_battery_charging_90_black_24dp,
			R.drawable.ic_battery_charging_full_black_24dp };

	/**
	 * Delay in milliseconds passed to postDelayed between two runs.
	 */
	private static int updateInterval = 300;

	private PhoneStateListener signalListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength s) {
			super.onSignalStrengthsChanged(s);
			// The cellular icon is made visible here, on the first strength callback.
			cellularView.setVisibility(View.VISIBLE);
			int level = getCellularLevel(s.getGsmSignalStrength());

			cellularView.setImageResource(cellularIcons[level]);
		}

	};

	public StatusIcons(View view) {
		super();
		rootView = view;
		context = view.getContext();
		findViews();
	}

	private boolean isUnavailable() {
		// True below API 21 or without a root view; findViews, startUpdates and stopUpdates only
		// act when this is false.
		return Build.VERSION.SDK_INT <21 || rootView == null;
	}

	// maps the GSM signal strength (ASU) to a bar index
	public int getCellularLevel(int asu) {
		// 99 is the value for an unknown strength, so it maps to no bars, like 0 to 2. For
		// example, asu 10 fails the ">= 12" test, passes ">= 8" and gives 3.
		if (asu <= 2 || asu == 99)
			return 0;
		else if (asu >= 12)
			return 4;
		else if (asu >= 8)
			return 3;
		else if (asu >= 5)
			return 2;
		else
			return 1;
	}

	private void findViews() {
		if (!isUnavailable()) {
			// Relies on child order: Wi-Fi first, cellular second, battery third.
			wifiView = (ImageView) ((ViewGroup) rootView).getChildAt(0);
			cellularView = (ImageView) ((ViewGroup) rootView).getChildAt(1);
			batteryView = (ImageView) ((ViewGroup) rootView).getChildAt(2);
		}
	}

	private void startSignalListener() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// After this, each strength change reaches signalListener.onSignalStrengthsChanged.
		tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private void stopSignalListener() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	private void updateWifiIcon() {
		wifiView.setVisibility(View.VISIBLE);
		int level = getWifiLevel();
		wifiView.setImageResource(wifiIcons[level]);
	}

	private void updateNone() {

	}

	private void updateBatteryIcon() {
		Object[] batteryState = getBatteryState();
		// Index 0 holds the icon index and index 1 the charging flag, as packed by
		// getBatteryState.
		int level = (int) batteryState[0];
		boolean charging = (boolean) batteryState[1];

		if (charging) {
			batteryView.setImageResource(chargingIcons[level]);
		} else {
			batteryView.setImageResource(batteryIcons[level]);
		}
	}

	public void startUpdates() {
		if (!isUnavailable()) {
			startSignalListener();

			// Removing any pending run first keeps repeated startUpdates calls from running two
			// loops at once.
			rootView.removeCallbacks(this);
			rootView.post(this);
		}
	}

	public void stopUpdates() {
		if (!isUnavailable()) {
			rootView.removeCallbacks(this);
			releaseSignal();
		}
	}

	@Override
	public void run() {
		updateWifiIcon();
		updateNone();
		updateBatteryIcon();
		// The loop continues until stopUpdates removes this callback.
		rootView.postDelayed(this, updateInterval);
	}

	public int getWifiLevel() {

		// A new reading on every call, so the level follows the signal.
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// Returns a level from 0 to length - 1, which is 0 to 5 here.
		return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), wifiIcons.length);
	}

	private boolean isWifiConnected() {
		if (networkInfo == null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		return networkInfo.isConnected();
	}

	public Object[] getBatteryState() {
		// With a null receiver, registerReceiver only returns the last sticky battery broadcast
		// and registers nothing.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging, so it shows the charging icon.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
		
		// Missing extras fall back to the middle icon: 7 / 2 = 3.
		if (level == -1 || scale == -1) return new Object[] {batteryIcons.length/2, isCharging};
		
		// For example, level 45 and scale 100 give 0.45 * 6 = 2.7, which truncates to 2. Level
		// equal to scale gives 6, the last icon.
		int icon = (int) ((float) level / scale * (batteryIcons.length - 1));
		return new Object[] {icon,isCharging};
	}

	/**
	 * LISTEN_NONE unregisters signalListener; stopUpdates calls this.
	 */
	public void releaseSignal() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}
}
