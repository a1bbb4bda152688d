// Stand-in for the ad network's list of promoted apps: the list it hands on is empty.
package com.drarotra.lockscreen.photo.utils;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class AppListLoader {

    public static void loadApps(Context context, AppListCallback callback) {
        callback.onAppsLoaded(Collections.<AppListItem>emptyList());
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppListItem> items);
    }

    public interface AppListItem {
        String getIconUrl();

        String getTitle();

        String getPackageName();
    }
}
