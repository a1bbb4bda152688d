package com.drarotra.lockscreen.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.os8.lockscreen.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startsOnTheHomeScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals("Classic", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        for (int id : new int[]{R.id.enable_btn, R.id.slide_unlock_btn, R.id.passcode_btn, R.id.picture_btn,
                R.id.wallpaper_btn, R.id.style_btn, R.id.new_app_btn}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        System.out.println("MainActivity is up: " + toolbar.getTitle());
    }
}
