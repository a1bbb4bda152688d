// Stand-in for the ad network's cross-apps dialog: a plain dialog that shows no ad.
package com.aes.aesadsnetwork;

import android.support.v4.app.DialogFragment;

public class f extends DialogFragment {
}
