/*
 * Checks the style and wallpaper screens opened from the home screen, and the blurred background
 * used behind the lock previews. Tapping a style tile stores the lock type and moves its check
 * mark. Picking a bundled wallpaper or a gallery picture stores its URI and shows a preview
 * fragment for the current lock type, blurred for the Classic one. Two shadows make the host act
 * like a device: RenderScript creation fails, so blurring runs in Java, and text toasts carry a
 * view. Pictures are compared pixel by pixel with difference.
 */
package com.drarotra.lockscreen.photo.picker;

import static com.drarotra.lockscreen.photo.TestHost.idle;
import static com.drarotra.lockscreen.photo.TestHost.newProcess;
import static com.drarotra.lockscreen.photo.TestHost.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.blur.PassCodeViewController;
import com.drarotra.lockscreen.photo.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os8.lockscreen.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StyleAndWallpaperTest.TextToastWithView.class, StyleAndWallpaperTest.NoRenderScript.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleAndWallpaperTest {

    /**
     * The host's RenderScript does nothing; without it, as on a device that lacks it, Blurry blurs
     * in Java.
     */
    @Implements(RenderScript.class)
    public static class NoRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            // Every create call throws, as if RenderScript were unavailable, so the blur must take
            // its other path.
            throw new RSRuntimeException("no RenderScript here");
        }
    }

    /**
     * The host's text toasts have no view; the platform's have one for apps that target API 29
     * and older, as this one does.
     */
    @Implements(Toast.class)
    public static class TextToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Resolves the resource text and delegates to the other overload, so both overloads
            // attach a view.
            return makeText(context, context.getText(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // ShadowToast still records the text, so getTextOfLatestToast keeps working; the added
            // TextView gives the toast its view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        // Each test calls newProcess and starts MainActivity; tests that need a lock type set it
        // before opening a screen.
        activity = startMain();
    }

    // Taps a home row and, after idling, returns the fragment that now fills R.id.root.
    private Fragment open(int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
        return shown();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    // The preview's background must be a BitmapDrawable; any other drawable fails the cast.
    private static Bitmap background(Fragment preview) {
        ImageView view = preview.getView().findViewById(R.id.background);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The mean difference per channel between two pictures of the same size.
     */
    private static double difference(Bitmap a, Bitmap b) {
        // Widths must match, and heights are taken from a. For one red pixel against one black
        // pixel, the result is (255 + 0 + 0) / 3 = 85.
        assertEquals(a.getWidth(), b.getWidth());
        long sum = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    private static boolean checked(GridView grid, int position) {
        // A tile's second child is its check mark. It counts as shown only when it holds a
        // BitmapDrawable with a bitmap, so a cleared image or any other drawable reads as
        // unchecked.
        ImageView check = (ImageView) ((ViewGroup) grid.getChildAt(position)).getChildAt(1);
        return check.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) check.getDrawable()).getBitmap() != null;
    }

    @Test
    public void aTappedStyleIsStoredCheckedAndShownOnTheHomeScreen() {
        ControllerSettings.setLockType(1, app);
        GridView grid = open(R.id.style_btn).getView().findViewById(R.id.grid_view);
        int[] previews = {R.drawable.prev_classic, R.drawable.prev_modern, R.drawable.prev_iphone};
        for (int i = 0; i < 3; i++) {
            ViewGroup item = (ViewGroup) grid.getChildAt(i);
            // Tiles follow the order Classic, Modern, iPhone, and with lock type 1 only the middle
            // tile is checked.
            assertEquals(previews[i], shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 1, checked(grid, i));
        }

        // refreshed after the lock type changed elsewhere, the tiles show it alone
        ControllerSettings.setLockType(0, app);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        idle();
        assertTrue(checked(grid, 0));
        assertFalse(checked(grid, 1));

        // Tapping the third tile stores type 2, shows the text_17 toast and moves the check from
        // tile 0 to tile 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(2, ControllerSettings.getLockType(app));
        assertEquals(activity.getString(R.string.text_17), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(grid, 0));
        assertTrue(checked(grid, 2));

        // Back on the home screen, the subtitle and the picture row follow type 2.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertEquals("iPhone", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        assertFalse(activity.findViewById(R.id.picture_btn).isClickable());
    }

    @Test
    public void aBundledWallpaperShowsBlurredBehindTheClassicPreview() {
        ControllerSettings.setLockType(0, app);
        RecyclerView wallpapers = open(R.id.wallpaper_btn).getView().findViewById(R.id.recycler_view);
        idle();
        // There are twelve bundled wallpapers; position 2 is stored as s3.jpg, so the asset names
        // count from 1.
        assertEquals(12, wallpapers.getAdapter().getItemCount());
        wallpapers.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();

        assertEquals("assets://wallpaper/s3.jpg", ControllerSettings.getBackground(app));
        assertEquals(activity.getString(R.string.text_11), ShadowToast.getTextOfLatestToast());
        Fragment preview = shown();
        assertTrue(preview instanceof ClassicPasscodeFragment);
        // The same asset, loaded plainly with the app's display options. A mean difference above 2
        // per channel shows the preview's copy was blurred, and the width check in difference
        // requires the blurred copy to keep the asset's width.
        Bitmap plain = ImageLoader.getInstance().loadImageSync("assets://wallpaper/s3.jpg", AppUtils.getDisplayOptions());
        assertTrue(difference(background(preview), plain) > 2);
        // The Classic preview also fills in the time.
        assertFalse(((TextView) preview.getView().findViewById(R.id.tv_time)).getText().toString().isEmpty());
    }

    @Test
    public void aGalleryPictureIsSavedAndShownBehindTheKeypadPreview() throws Exception {
        ControllerSettings.setLockType(1, app);
        File picture = new File(app.getCacheDir(), "picked.jpg");
        // A 40 by 60 solid red picture saved as JPEG at quality 100.
        Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Fragment wallpaper = open(R.id.wallpaper_btn);
        // A file is already saved in backup. After the pick exactly one file remains there, and it
        // is the one that the stored background names.
        File backup = new File(app.getFilesDir(), "backup");
        backup.mkdirs();
        assertTrue(new File(backup, "wallpaper1.jpg").createNewFile());

        wallpaper.getView().findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        File[] saved = backup.listFiles();
        assertEquals(1, saved.length);
        assertEquals(Uri.fromFile(saved[0]).toString(), ControllerSettings.getBackground(app));
        Fragment preview = shown();
        // Lock type 1 previews with LegacyPasscodeFragment, whose background is the red picture
        // within small limits for JPEG loss.
        assertTrue(preview instanceof LegacyPasscodeFragment);
        int pixel = background(preview).getPixel(5, 5);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void aPictureThatCannotBeReadIsRefused() throws Exception {
        // Text bytes saved as .jpg, so decoding fails.
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        File current = new File(app.getFilesDir(), "backup/wallpaper1.jpg");
        current.getParentFile().mkdirs();
        assertTrue(current.createNewFile());
        // An existing wallpaper is stored first, so the test can show that the refusal leaves both
        // the setting and the file in place.
        ControllerSettings.setWallpaper(Uri.fromFile(current).toString(), app);
        Fragment wallpaper = open(R.id.wallpaper_btn);
        wallpaper.getView().findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        idle();
        // The refusal appears as the error_image toast, and the wallpaper screen stays on top.
        assertEquals(activity.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertEquals(wallpaper, shown());
        assertEquals(Uri.fromFile(current).toString(), ControllerSettings.getBackground(app));
        assertTrue(current.isFile());
    }

    @Test
    public void onlyTheLockKeepsTheBlurredCopyThatItDraws() {
        ImageView view = new ImageView(activity);
        // With true, the background is drawn but no blurred copy is recorded.
        PassCodeViewController.loadBlurBackground(activity, view, true);
        assertNull(ControllerSettings.getBlurBackground(app));

        // With false, a blurred copy is written to a file and its file URI is stored.
        PassCodeViewController.loadBlurBackground(activity, view, false);
        String cached = ControllerSettings.getBlurBackground(app);
        assertTrue(new File(Uri.parse(cached).getPath()).isFile());

        Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A second call reuses the stored copy: the URI is unchanged, and the drawn picture
        // differs by under 3 per channel.
        PassCodeViewController.loadBlurBackground(activity, view, false);
        assertEquals(cached, ControllerSettings.getBlurBackground(app));
        assertTrue(difference(drawn, ((BitmapDrawable) view.getDrawable()).getBitmap()) < 3);
    }
}
