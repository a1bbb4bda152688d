/*
 * A keypad variant that skins each digit key with a pressed and a normal drawable, looked up by
 * name, in place of the masked photo. Its background is the blurred image shared with
 * PassCodeViewController.
 */
package com.drarotra.lockscreen.photo.controller.blur;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;
import com.drarotra.lockscreen.photo.custom.KeyPadView;

public class DrawableKeyPadController extends KeyPadController {

    public DrawableKeyPadController(Activity context, View rootView) {
        super(context, rootView);
    }

    public DrawableKeyPadController(Activity context, View rootView, boolean isPreview) {
        super(context, rootView, isPreview);
    }

    @Override
    protected void bindKeyPad(KeyPadView keyPad, int number) {
        keyPad.setClickable(true);
        keyPad.setEnableFunction(false);

        // Resource names are built from the digit, so key 5 uses btn5_normal and btn5_press.
        int defaultBtnResId = rootView.getContext().getResources().getIdentifier("btn" + number + "_normal",
                "drawable", rootView.getContext().getPackageName());
        int pressedBtnResId = rootView.getContext().getResources().getIdentifier("btn" + number + "_press",
                "drawable", rootView.getContext().getPackageName());

        StateListDrawable state = new StateListDrawable();
        // StateListDrawable takes the first state set that matches. The pressed state must come
        // before the empty set, which matches every state.
        state.addState(new int[]{android.R.attr.state_pressed}, rootView.getResources().getDrawable(
                pressedBtnResId));
        state.addState(new int[]{}, rootView.getResources().getDrawable(defaultBtnResId));
        keyPad.setImageDrawable(state);

        keyPad.setOnClickListener(this);
    }


    @Override
    public void updateBackground() {
        PassCodeViewController.loadBlurBackground(activity, backgroundView, isPreview);
    }


}
