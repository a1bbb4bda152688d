/*
 * Shows the same core passcode layout as the legacy screen, but drives it with a
 * DrawableKeyPadController supplied by createController. The controller is created and started in
 * onViewCreated and released in onDestroyView, so its life matches the view's.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.blur.DrawableKeyPadController;

public class PasscodeFragment extends BasePasscodeFragment {
    LockController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createController passes getView(), which is set only after onCreateView returns, so it
        // has to be called from here.
        passcodeController = createController();
        passcodeController.start(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with start(true) in onViewCreated. The controller is released with the view it
        // drives.
        passcodeController.release();
    }

    @Override
    protected LockController createController() {
        return new DrawableKeyPadController(getActivity(), getView());
    }
}
