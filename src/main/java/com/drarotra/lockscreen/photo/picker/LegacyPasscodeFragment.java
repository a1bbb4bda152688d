/*
 * Shows the core passcode layout driven by a KeyPadController, which is created and started once
 * the view exists and released when the view is destroyed. It extends Fragment directly, with no
 * createController hook.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;

public class LegacyPasscodeFragment extends Fragment {
    LockController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller is built on getView(), which is only set after onCreateView returns, so
        // it is created here.
        passcodeController = new KeyPadController(getActivity(), getView());
        passcodeController.start(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller created for this view; the next onViewCreated builds a fresh
        // one.
        passcodeController.release();
    }
}
