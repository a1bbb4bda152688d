/*
 * Gives the shared setup flow the modern passcode layout and a KeyPadController over it. The
 * iPhone setup subclass keeps this layout and replaces only the controller.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;

public class PasscodeModernSetupFragment extends BasePasscodeSetupFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The iPhone setup screen uses this layout too, so its view ids must suit both
        // controllers.
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    protected LockController createController() {
        return new KeyPadController(getActivity(), getView());
    }
}
