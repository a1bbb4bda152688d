/*
 * A keypad button image that can draw its key number, taken from the view tag, centred on top of
 * the image. Touches dim the button while it is pressed, and setShowNumber controls whether the
 * number is drawn. The view is its own Runnable: setShowNumber posts it with a delay, and when it
 * runs it hides the number again. The enableFunction flag switches off both the number drawing and
 * the touch feedback.
 */
package com.drarotra.lockscreen.photo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.os8.lockscreen.photo.R;

/**
 * Display number of keypad
 */
public class KeyPadView extends ImageView implements Runnable {

    private static final String TAG = KeyPadView.class.getSimpleName();

    private static final long CALLBACK_DELAY_MS = 5000;

    private boolean enableFunction = true;

    private Paint paint;

    /**
     * Whether the key's number is drawn
     */
    private boolean numberShown;

    public KeyPadView(Context context) {
        super(context);
        setUp();
    }

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public KeyPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    public void setEnableFunction(boolean enableFunction) {
        this.enableFunction = enableFunction;
    }

    /**
     * Redraws only when the state actually changes. A call with true while the number is already
     * shown restarts the 5000 ms timer, so the number hides 5 s after the last such call; a first
     * call with true only shows it.
     */
    public void setShowNumber(boolean showNumber) {
        boolean oldState = numberShown;
        numberShown = showNumber;
        if (oldState != numberShown) {
            Log.d(TAG, "invalidate keypadView");
            invalidate();
        }
        if (oldState && numberShown) {
            Log.d(TAG, "post delay this");
            removeCallbacks(this);
            postDelayed(this, CALLBACK_DELAY_MS);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Prevent null tag
        if (enableFunction && getTag() != null && numberShown) {
            // The tag must hold an Integer, since it is unboxed straight to int.
            int number = (int) getTag();
            int x = canvas.getWidth() / 2;
            // Moves the baseline so the text is centred vertically: with height 100, ascent -30
            // and descent 10, (10 + -30) / 2 = -10, so y = 50 + 10 = 60.
            int y = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
            canvas.drawText(String.valueOf(number), x, y, paint);
        }

    }

    private void setUp() {
        setClickable(true);
        numberShown = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_huge));
        paint.setColor(Color.WHITE);
        // Alpha 210 out of 255 makes the white digits slightly see-through.
        paint.setAlpha(210);
        paint.setTextAlign(Paint.Align.CENTER);
        setPadding(2, 2, 2, 2);
    }

    /**
     * While enabled, the alpha drops to 0.6 on any finger down and returns to 1 on up or cancel.
     * The event is always consumed so later events in the gesture keep arriving, and super still
     * runs so clicks fire.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableFunction) {
            int action = event.getActionMasked();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    setAlpha(1);
                    break;
            }
            super.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Called from the delayed post in setShowNumber; hiding the number also triggers a redraw.
     */
    @Override
    public void run() {
        Log.d(TAG, "runnable "+getTag());
        setShowNumber(false);
    }
}
