/*
 * A digit keypad. Each KeyPadView shows a photo clipped to the vector shape chosen in settings:
 * the user's p<N>.jpg file if one exists, otherwise a bundled asset. onClick passes each key's tag
 * to onKeyPressed, which updates the input buffer, the indicator dots, the delete button and
 * keySequence. When the input reaches passcodeLength, verification is delayed by CLEAR_DELAY_MS
 * through run(), and the waiting flag stops key handling in the meantime. The nested
 * CircleBitmapDrawable paints a bitmap as a bordered circle, and PathMaskDrawable reuses its
 * paints to fill an arbitrary path.
 */
package com.drarotra.lockscreen.photo.controller.keypad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.custom.KeyPadView;
import com.drarotra.lockscreen.photo.custom.vector.VectorParser;
import com.drarotra.lockscreen.photo.util.AppUtils;

import java.io.File;

public class KeyPadController extends LockController implements View.OnClickListener, Runnable {

    /**
     * Delay in ms between the last digit and the call to run().
     */
    private static final long CLEAR_DELAY_MS = 300;

    /**
     * Indexed by digit, so keyPads[7] is the 7 key.
     */
    private KeyPadView[] keyPads;
    private View deleteButton;
    private PassCodeIndicator indicator;

    protected StringBuilder input = new StringBuilder();
    private Handler handler;
    /**
     * True from scheduleVerify until run() finishes; while true, onClick still tells the listener
     * but does not touch the input.
     */
    private boolean waiting = false;
    /**
     * Parsed shape and viewport size; stays null if parsing failed.
     */
    VectorParser.VectorData keyPadStyle = null;

    public KeyPadController(Activity context, View rootView) {
        super(context, rootView);
    }

    public KeyPadController(Activity context, View rootView, boolean isPreview) {
        super(context, rootView, isPreview);
    }

    @Override
    protected void initIndicator() {
        indicator = new PassCodeIndicator(rootView.findViewById(R.id.idicator));
    }

    @Override
    protected void initKeyPad() {
        int id = ControllerSettings.getKeyPadShape(rootView.getContext());

        try {
            // The shape setting indexes ICON_RES_IDS. If parsing throws, keyPadStyle stays null
            // and bindKeyPad tries loadStyle again.
            keyPadStyle = VectorParser.parseVector(rootView.getResources(), VectorParser.ICON_RES_IDS[id]);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // initialize keypads
        keyPads = new KeyPadView[10];

        // 0 key
        KeyPadView view = rootView.findViewById(R.id.keypad0);
        // bindkeypad
        bindKeyPad(view, 0);

        // onClick reads this tag as the digit.
        view.setTag(0);
        view.setOnClickListener(this);
        keyPads[0] = view;

        // rows with keys 1 to 9
        initRow(0);
        initRow(1);
        initRow(2);

        // delete button
        deleteButton = rootView.findViewById(R.id.del_btn);

        // INVISIBLE keeps its layout space. A button the layout sets to GONE stays GONE here, in
        // hideDeleteButton and in showDeleteButton.
        if (deleteButton.getVisibility() != View.GONE)
            deleteButton.setVisibility(View.INVISIBLE);

        // bind delete button to -1 tag
        deleteButton.setTag(-1);
        deleteButton.setOnClickListener(this);

    }

    protected void initRow(int row) {
        // Row containers are found by name: row0, row1, row2.
        int rowId = rootView.getContext().getResources().getIdentifier("row" + row, "id",
                rootView.getContext().getPackageName());

        ViewGroup container = rootView.findViewById(rowId);
        KeyPadView view;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child instanceof KeyPadView) {
                view = (KeyPadView) child;

                // Row 1, child 2 gives 1 * 3 + 2 + 1 = 6. i counts every child, so a non-key child
                // still takes up a position.
                int number = row * 3 + i + 1;
                bindKeyPad(view, number);

                view.setTag(number);
                view.setOnClickListener(this);

                keyPads[number] = view;
            }
        }
    }

    protected void bindKeyPad(KeyPadView keyPad, int number) {
        File file = new File(keyPad.getContext().getFilesDir(), "p" + number + ".jpg");

        Uri imageUri;

        if (file.exists()) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = Uri.parse("assets://pad/a" + number + ".png");
        }

        // The layout size is the decode target and also the size of the gray fallback bitmap.
        int width = keyPad.getLayoutParams().width;
        int height = keyPad.getLayoutParams().height;

        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri.toString(), new ImageSize(
                        width, height),
                AppUtils.getDisplayOptions());

        if (keyPadStyle == null) {
            loadStyle();
        }

        // A failed load still gives a gray key, so the shape mask always has a bitmap.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }

        // White border 4 px wide; the path is in the vector's viewport units and is scaled in
        // onBoundsChange.
        PathMaskDrawable drawable = new PathMaskDrawable(bitmap, Color.WHITE, 4f, keyPadStyle.path,
                keyPadStyle.viewportWidth, keyPadStyle.viewportHeight);

        keyPad.setImageDrawable(null);
        keyPad.setImageDrawable(drawable);
        keyPad.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Rebuilds one key so it picks up a changed photo file or shape.
     */
    public void refreshKeyPad(int index) {
        keyPads[index].setImageBitmap(null);
        bindKeyPad(keyPads[index], index);
    }

    public void refreshAll() {
        // Parses the shape again first, so all ten keys use the current setting.
        loadStyle();
        for (int i = 0; i < 10; i++) {
            refreshKeyPad(i);
        }
    }

    private void loadStyle() {
        int id = ControllerSettings.getKeyPadShape(rootView.getContext());
        try {
            keyPadStyle = VectorParser.parseVector(rootView.getResources(), VectorParser.ICON_RES_IDS[id]);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void clearPasscode() {
        if (indicator != null)
            indicator.reset();

        // Only the buffer and the dots are cleared; waiting is left as it is.
        input = new StringBuilder();
    }

    @Override
    public void updateBackground() {
        String pathBg = ControllerSettings.getBackground(rootView.getContext());
        // loadImageSync blocks the calling thread until the image is decoded.
        final Bitmap background = ImageLoader.getInstance().loadImageSync(pathBg, AppUtils.getDisplayOptions());

        backgroundView.setImageBitmap(background);

    }

    @Override
    public void onClick(View v) {
        // The tag is a digit 0 to 9, or -1 for the delete button.
        int number = (int) v.getTag();
        if (listener != null) {
            listener.onKeyClicked(number);
        }

        if (!waiting) {
            onKeyPressed(number);
        }
    }

    private void hideDeleteButton() {
        if (deleteButton.getVisibility() != View.GONE)
            deleteButton.setVisibility(View.INVISIBLE);
    }

    private void showDeleteButton() {
        if (deleteButton.getVisibility() != View.GONE)
            deleteButton.setVisibility(View.VISIBLE);
    }

    protected void onKeyPressed(int number) {
        // delete button
        if (number < 0) {
            try {
                keyFeedback.perform();
                indicator.removeDigit();
                // On empty input deleteCharAt throws, and the catch below just hides the delete
                // button.
                input.deleteCharAt(input.length() - 1);

                if (input.length() == 0) {
                    hideDeleteButton();
                }

            } catch (Exception e) {
                e.printStackTrace();

                hideDeleteButton();
            }
        } else {
            // Every digit goes to keySequence, even when input is full. The listener gets the
            // input as it was before this digit.
            keySequence.add(String.valueOf(number).charAt(0));
            if (keySequence.isMatched()) {
                if (listener != null) {
                    listener.onKeySequenceMatched(input.toString());
                }
            }

            // Input longer than passcodeLength is refused here, after keySequence has already seen
            // the digit.
            if (input.length() > passcodeLength)
                return;

            showAllNumbers();

            showDeleteButton();
            keyFeedback.perform();

            indicator.addDigit();
            input.append(number);
        }

        // Reached after a delete as well as after a digit, so deleting back down to passcodeLength
        // also schedules a check.
        if (input.length() == passcodeLength) {
            scheduleVerify(input.toString());
        }
    }

    private void showAllNumbers() {

        for (KeyPadView view : keyPads) {
            view.setShowNumber(true);

        }
    }

    private void scheduleVerify(String inputString) {
        // Created lazily; a no-argument Handler posts to the looper of the thread that creates it.
        if (handler == null)
            handler = new Handler();

        // From here until run(), onClick ignores key input.
        waiting = true;
        handler.postDelayed(this, CLEAR_DELAY_MS);
    }

    @Override
    public void run() {
        // Reads the current input when the delay ends.
        if (listener != null) {
            listener.onPasscodeEntered(input.toString());
        }

        verifyPasscode(input.toString());
        // Cleared only after verification, so no key can change the input while it is checked.
        waiting = false;
    }

    /**
     * Fills a vector path with the photo instead of a circle. The parsed path is never changed;
     * each bounds change writes a scaled copy into path.
     */
    public static class PathMaskDrawable extends CircleBitmapDrawable {
        private RectF bounds;
        private Path maskPath;
        private Path path;

        public PathMaskDrawable(Bitmap bitmap, Integer borderColor, float borderWidth, Path maskPath,
                                float viewPortWidth, float viewPortHeight) {
            super(bitmap, borderColor, borderWidth);

            // The parsed style's path stays as it is; each bounds change fits it into path anew.
            this.maskPath = maskPath;
            path = new Path(maskPath);
            bounds = new RectF(0, 0, viewPortWidth, viewPortHeight);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // scaling
            Matrix matrix = new Matrix();
            // super.onBoundsChange has just updated drawBounds. CENTER keeps the aspect ratio, so
            // a 24x24 viewport in 120x120 bounds scales by 5.
            matrix.setRectToRect(this.bounds, this.drawBounds, Matrix.ScaleToFit.CENTER);
            maskPath.transform(matrix, path);
            path.close();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The border is stroked along the same path as the fill.
            canvas.drawPath(path, fillPaint);
            if (borderPaint != null)
                canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * Paints a bitmap through a shader as a circle with radius half the shorter side of the
     * bounds. The border is drawn at radius - borderWidth/2, so the stroke stays inside the fill
     * circle. For example, bounds of 100x80 with a 4 px border give radius 40 and borderRadius 38,
     * so the stroke covers 36 to 40.
     */
    public static class CircleBitmapDrawable extends Drawable {

        protected final BitmapShader shader;
        protected final RectF imageRect;

        protected final Paint fillPaint;
        protected final Paint borderPaint;

        protected final float borderWidth;

        protected final RectF drawBounds = new RectF();

        protected float radius;
        protected float borderRadius;

        public CircleBitmapDrawable(Bitmap bitmap, Integer borderColor, float borderWidth) {
            super();

            // calculate radius
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;

            // create shader
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // setup position and shader's matrix
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            // A null color means no border paint, and draw skips the stroke.
            if (borderColor == null) {
                borderPaint = null;
            } else {
                borderPaint = new Paint();
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setAntiAlias(true);
            }

            this.borderWidth = borderWidth;
            borderRadius = radius - borderWidth / 2;

        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            drawBounds.set(bounds);
            radius = Math.min(bounds.width(), bounds.height()) / 2;

            borderRadius = radius - borderWidth / 2;

            Matrix shaderMatrix = new Matrix();
            // Fits the whole image centred in the bounds with its aspect ratio kept. CLAMP repeats
            // the edge pixels into any uncovered space.
            shaderMatrix.setRectToRect(imageRect, drawBounds, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if (borderPaint != null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), borderRadius, borderPaint);
            }
        }

        @Override
        public int getOpacity() {
            // The area outside the shape is transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Only the fill gets the alpha; the border paint keeps its own.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }
    }


}
