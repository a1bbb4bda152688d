// Stand-in for the PassCodeView library, which no registry serves: a numeric keypad of 3 x 4 keys
// (1-9, then 0 and delete) under one dot per passcode digit.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PassCodeView extends View {
    private static final String KEYS = "123456789 0<";
    private static final int DIGIT_LENGTH = 4;
    private static final char DELETE = '<';

    private final StringBuilder text = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private KeypadPressListener keypadListener;
    private TextChangeListener textListener;
    private char pressedKey = ' ';

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnKeypadPressListener(KeypadPressListener listener) {
        keypadListener = listener;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textListener = listener;
    }

    /**
     * Clears the typed digits.
     */
    public void reset() {
        text.setLength(0);
        invalidate();
    }

    private float rowHeight() {
        return getHeight() / 5f;
    }

    /**
     * The key under the point; a blank when there is none. The first fifth holds the dots.
     */
    private char keyAt(float x, float y) {
        int row = (int) (y / rowHeight()) - 1;
        int column = (int) (x * 3 / getWidth());
        if (row < 0 || row > 3 || column < 0 || column > 2) {
            return ' ';
        }
        return KEYS.charAt(row * 3 + column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        char key = keyAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = key;
                if (Character.isDigit(key) && keypadListener != null) {
                    keypadListener.onKeyDown(key);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (key == pressedKey) {
                    press(key);
                }
                pressedKey = ' ';
                break;
        }
        invalidate();
        return true;
    }

    private void press(char key) {
        if (Character.isDigit(key)) {
            if (keypadListener != null) {
                keypadListener.onKeyPressed(key);
            }
            if (text.length() < DIGIT_LENGTH) {
                text.append(key);
                textChanged();
            }
        } else if (key == DELETE && text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            textChanged();
        }
    }

    private void textChanged() {
        if (textListener != null) {
            textListener.onTextChanged(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float keyWidth = getWidth() / 3f;
        float radius = Math.min(keyWidth, rowHeight) / 3;
        for (int i = 0; i < DIGIT_LENGTH; i++) {
            paint.setStyle(i < text.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f + (i - 1.5f) * radius, rowHeight / 2, radius / 5, paint);
        }
        paint.setTextSize(radius);
        for (int i = 0; i < KEYS.length(); i++) {
            float x = (i % 3 + 0.5f) * keyWidth;
            float y = (i / 3 + 1.5f) * rowHeight;
            char key = KEYS.charAt(i);
            // A pressed key is filled half-transparent, so its white digit stays readable.
            paint.setStyle(key == pressedKey ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setAlpha(key == pressedKey ? 120 : 255);
            if (Character.isDigit(key)) {
                canvas.drawCircle(x, y, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);
            canvas.drawText(String.valueOf(key), x, y + radius / 3, paint);
        }
    }

    public interface KeypadPressListener {
        /**
         * A digit was pressed.
         */
        void onKeyPressed(char number);

        /**
         * A digit was touched down.
         */
        void onKeyDown(char number);
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }
}
