/*
 * Keeps the layout its parent inflates and builds a DrawableKeyPadController over it instead of
 * the parent's controller.
 */
package com.drarotra.lockscreen.photo.picker;

import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.blur.DrawableKeyPadController;

/**
 * The photo keypad's layout with the iPhone keys.
 */
public class PasscodeIphoneSetupFragment extends PasscodeModernSetupFragment {

    @Override
    protected LockController createController() {
        return new DrawableKeyPadController(getActivity(), getView());
    }
}
