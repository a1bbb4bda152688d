/*
 * Exercises the picture keypad screen, opened from the home screen's picture row with lock type 1.
 * Tapping a key asks for a gallery pick through a chooser. The test answers that request, then
 * answers the UCrop request that follows by writing the cropped file itself. It checks that the
 * photo is stored as p plus the key's digit in the files dir and drawn in the key. The shape
 * dialog, the reset action, cancelled picks and unreadable crops are covered too, and
 * PathMaskDrawable is checked directly for how it scales a parsed vector shape into a key's
 * bounds.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;
import com.drarotra.lockscreen.photo.custom.vector.VectorParser;
import com.os8.lockscreen.photo.R;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePicTest {
    private MainActivity activity;
    private Fragment screen;

    @Before
    public void setUp() {
        newProcess();
        ControllerSettings.setLockType(1, RuntimeEnvironment.getApplication());
        activity = startMain();
        // Drains the request that starting MainActivity makes, the overlay-permission one, so the
        // next request read is one that a key starts.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.findViewById(R.id.picture_btn).performClick();
        idle();
        // The picture screen is whichever fragment now fills R.id.root.
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /**
     * Keys carry their digit as an Integer tag.
     */
    private View key(int number) {
        return screen.getView().findViewWithTag(number);
    }

    /**
     * The gallery that the key's tap opened, if any, answers with a picture or with nothing.
     */
    private Intent answerGallery(int result, Uri picture) {
        // Takes the pending request, so a later call sees only requests started after this one.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
        // On a cancel the picture is null, so the reply intent carries no data.
        shadowOf(activity).receiveResult(asked, result, new Intent().setData(picture));
        idle();
        return asked;
    }

    private static Uri picture(File file, int color) throws Exception {
        // A 300 by 300 solid colour saved as PNG, large enough for the centre-pixel check.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Whether the centre of the key is the pure green of the photo the tests pick.
     */
    private static boolean showsThePhoto(View key) {
        Drawable drawable = ((android.widget.ImageView) key).getDrawable();
        Rect bounds = drawable.getBounds();
        // The bitmap spans from the origin to the bounds' far corner, so the drawable draws at its
        // own offsets and the centre of its bounds lies inside the bitmap.
        Bitmap drawn = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(drawn));
        int color = drawn.getPixel(bounds.centerX(), bounds.centerY());
        // Loose limits allow filtering and masking to shift the colour a little. A solid green
        // centre passes; a transparent or white centre fails.
        return Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60;
    }

    private static RectF maskBounds(View key) {
        // Reads the drawable's private path field by reflection, so the key's drawable must be a
        // mask drawable that holds one.
        Object drawable = ((android.widget.ImageView) key).getDrawable();
        RectF bounds = new RectF();
        ((Path) ReflectionHelpers.getField(drawable, "path")).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void aKeyTakesACroppedPhotoAndEveryKeyTheChosenShape() throws Exception {
        // the keypad takes the screen's room, beside an ad bar that has no ad
        assertTrue(((View) screen.getView().findViewById(R.id.background).getParent()).getHeight() > 0);
        for (int number = 0; number < 10; number++) {
            // Every digit key must be laid out with a real size before any photo is fitted into
            // it.
            assertTrue(key(number).getWidth() > 0 && key(number).getHeight() > 0);
        }
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        key(3).performClick();
        answerGallery(Activity.RESULT_OK, picture(new File(cache, "gallery.png"), Color.GREEN));
        // The crop request follows the gallery answer. No crop screen runs here, so the test
        // writes the green result to the output URI the request names and then answers it.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(output.getPath()), Color.GREEN);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        idle();

        // A key's photo is stored under its digit, so key 3 gives p3.jpg.
        File photo = new File(activity.getFilesDir(), "p3.jpg");
        assertTrue(photo.isFile());
        assertTrue(showsThePhoto(key(3)));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_shape, 0);
        idle();
        // The shape dialog is found by type among all fragments; if several match, the last one
        // wins.
        ChangePicFragment.ShapeDialogFragment shapes = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChangePicFragment.ShapeDialogFragment) {
                shapes = (ChangePicFragment.ShapeDialogFragment) fragment;
            }
        }
        RecyclerView grid = shapes.getView().findViewById(R.id.recycler_view);
        // Seventeen shapes; tapping the tile at position 5 stores shape 5 and reshapes all ten
        // keys, not only the key that has a photo.
        assertEquals(17, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(5, ControllerSettings.getKeyPadShape(activity));
        for (int number = 0; number < 10; number++) {
            RectF bounds = maskBounds(key(number));
            // shape 5, the pentagon, is 22 wide and 21 high in its viewport of 24
            assertEquals(22f / 21f, bounds.width() / bounds.height(), 0.01f);
        }

        toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photo.exists());
        assertFalse(showsThePhoto(key(3)));
    }

    @Test
    public void aCancelledPickOrAFailedCropFreesTheKeys() throws Exception {
        // The second tap comes while the first pick is still pending; the null check after the
        // cancel shows that it started no second request.
        key(3).performClick();
        key(5).performClick();
        answerGallery(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After the cancel, the key opens the gallery again, so the pending state was cleared.
        key(5).performClick();
        answerGallery(Activity.RESULT_OK, picture(new File(activity.getCacheDir(), "gallery.png"), Color.GREEN));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output holds text, not an image, so nothing may be stored as p5.jpg.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write("not a picture".getBytes());
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        idle();
        assertFalse(new File(activity.getFilesDir(), "p5.jpg").exists());

        key(5).performClick();
        // Even after a failed crop, the key starts a new chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aShapeIsReadFromItsVectorAndFittedIntoTheKey() throws Exception {
        VectorParser.VectorData pentagon = VectorParser.parseVector(activity.getResources(), VectorParser.ICON_RES_IDS[5]);
        assertEquals(24f, pentagon.viewportWidth, 0f);
        assertEquals(24f, pentagon.viewportHeight, 0f);
        assertEquals("M12,1 L23,9 L19,22 L5,22 L1,9 Z", pentagon.pathData);

        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A 10 by 10 photo is enough, since only the path's geometry is checked.
        KeyPadController.PathMaskDrawable drawable = new KeyPadController.PathMaskDrawable(photo, Color.WHITE, 4f,
                pentagon.path, pentagon.viewportWidth, pentagon.viewportHeight);
        // The scale is the smaller of 120/24 = 5 and 96/24 = 4. The pentagon's x then runs from
        // 1·4 + 12 = 16 to 23·4 + 12 = 104, and its y from 1·4 = 4 to 22·4 = 88.
        drawable.setBounds(0, 0, 120, 96);
        RectF bounds = new RectF();
        ((Path) ReflectionHelpers.getField(drawable, "path")).computeBounds(bounds, true);
        // scaled by 4 to fit the height, and centred: 12 px to each side
        assertEquals(new RectF(16, 4, 104, 88), bounds);

        // laid out again at half the size, it fits from the vector again
        drawable.setBounds(0, 0, 60, 48);
        ((Path) ReflectionHelpers.getField(drawable, "path")).computeBounds(bounds, true);
        // At 60 by 48 the scale is min(2.5, 2) = 2 and the side offset is (60 - 48) / 2 = 6. That
        // puts x at 2 + 6 = 8 to 46 + 6 = 52 and y at 2 to 44.
        assertEquals(new RectF(8, 2, 52, 44), bounds);
    }
}
