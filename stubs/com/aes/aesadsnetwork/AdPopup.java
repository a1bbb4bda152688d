// Stand-in for the ad network's interstitial popup: it shows no ad.
package com.aes.aesadsnetwork;

import android.app.Activity;

public class AdPopup {

    public AdPopup(Activity activity, boolean cancelable) {
    }

    public void show() {
    }
}
