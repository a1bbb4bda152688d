/*
 * Abstract fragment base whose subclasses each supply the lock controller that drives their
 * passcode view.
 */
package com.drarotra.lockscreen.photo.picker;

import android.support.v4.app.Fragment;

import com.drarotra.lockscreen.photo.controller.LockController;

public abstract class BasePasscodeFragment extends Fragment  {

    protected abstract LockController createController();
}
