/*
 * A TextView that always renders with one thin display typeface loaded from the app's assets.
 * Every constructor first lets TextView apply attributes and styles, then calls applyFont, so the
 * asset font replaces any typeface set from XML.
 */
package com.drarotra.lockscreen.photo.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class ITextView extends TextView {

    public ITextView(Context context) {
        super(context);
        applyFont();
    }

    public ITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * The four-argument TextView constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont();
    }

    /**
     * Builds a new Typeface from the asset file on each call, so every instance reads the font
     * file itself instead of sharing a loaded one.
     */
    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SF-UI-Display-Thin.otf");
        setTypeface(typeface);
    }
}
