/*
 * Shows the classic passcode layout and drives it with a PassCodeViewController. The date-time
 * block and indicator are made visible, and the controller is created and started in
 * onViewCreated. It is released in onDestroyView, so each view gets its own controller for as long
 * as that view exists.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.blur.PassCodeViewController;

public class ClassicPasscodeFragment extends BasePasscodeFragment {
    PassCodeViewController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout_classic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These two views are forced visible on every view creation, whatever visibility the
        // inflated layout gives them.
        getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);
        // The cast relies on createController below returning a PassCodeViewController. That call
        // reads getView(), which is only set after onCreateView returns, so it has to stay here
        // rather than in an earlier callback.
        passcodeController = (PassCodeViewController) createController();
        passcodeController.start(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller started in onViewCreated, once per view.
        passcodeController.release();
    }

    @Override
    protected LockController createController() {
        return new PassCodeViewController(getActivity(), getView());
    }
}
