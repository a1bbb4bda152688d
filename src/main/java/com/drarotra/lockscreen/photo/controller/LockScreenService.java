/*
 * Keeps a screen-off receiver registered for as long as the service lives, and opens the lock
 * activity from it. The receiver is registered in onCreate and removed in onDestroy, so the two
 * calls must stay paired.
 */
package com.drarotra.lockscreen.photo.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.drarotra.lockscreen.photo.activities.LockScreenActivity;

/**
 * While it runs, the screen going off brings up the lock screen, unless one is already up.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!LockScreenActivity.isLocked) {
                // A service has no task of its own, so the activity has to be started in a new
                // task.
                startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_OFF reaches only receivers registered in code, which is why the service holds the
        // receiver.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The sticky mode asks the system to recreate the service after killing it, which brings
        // the receiver back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
