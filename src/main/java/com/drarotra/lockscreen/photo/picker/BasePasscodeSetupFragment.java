/*
 * Drives whichever setup keypad a subclass builds in createController. The controller is built
 * once the view exists, started in preview mode, and reports finished entries back here through
 * the lock listener. The first entry waits in firstEntry until the second arrives to be compared
 * with it.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.view.View;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.util.AppUtils;

/**
 * The user types a new passcode, then the same again. A match is stored, handed to the listener
 * and the screen goes back; a mismatch starts over.
 */
public abstract class BasePasscodeSetupFragment extends BasePasscodeFragment implements LockController.LockListener {
    private SetupListener listener;
    private LockController controller;
    /**
     * Null while waiting for the first entry; holds that entry until the second one arrives.
     */
    private String firstEntry = null;

    public void setListener(SetupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses build their controller over getView, which is only set once onCreateView has
        // returned.
        controller = createController();
        // No stored passcode may match while a new one is typed.
        controller.setPasscode(null);
        controller.setLockListener(this);
        // Starting shows the wallpaper and runs the clock, which keeps posting itself until
        // release is called.
        controller.start(true);
        AppUtils.showMessage(getActivity(), R.string.enter_new_passcode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            // Stops the clock's repeating callback, which would otherwise keep running after the
            // view is gone.
            controller.release();
        }
    }

    @Override
    public void onPasscodeEntered(String passcode) {
        if (firstEntry == null) {
            firstEntry = passcode;
            AppUtils.showMessage(getActivity(), R.string.confirm_passcode);
        } else if (firstEntry.equals(passcode)) {
            ControllerSettings.setPasscode(passcode, getActivity());
            if (listener != null) {
                listener.onComplete(passcode);
            }
            // Leaves the setup screen; its view is then destroyed and the controller released.
            getFragmentManager().popBackStack();
        } else {
            // Example: 1234 and then 1243 clear the first entry, so the next entry counts as a new
            // first one.
            firstEntry = null;
            AppUtils.showMessage(getActivity(), R.string.passcode_mismatch);
        }
    }

    @Override
    public void onKeyClicked(int keycode) {
    }

    @Override
    public void onKeySequenceMatched(String number) {
    }

    @Override
    public void onWrongPasscode(String entered) {
    }

    public interface SetupListener {
        void onComplete(String passcode);
    }
}
