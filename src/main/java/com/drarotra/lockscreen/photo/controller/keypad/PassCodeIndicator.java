/*
 * A row of dot views that shows how many passcode digits are entered. If the container is visible,
 * the constructor adds max_passcode_length dots. filledIndex moves one step per add or remove and
 * stays between -1, meaning none, and maxLength - 1. Every method does nothing while the container
 * is GONE.
 */
package com.drarotra.lockscreen.photo.controller.keypad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.os8.lockscreen.photo.R;

public class PassCodeIndicator {

	private static final String TAG = PassCodeIndicator.class.getSimpleName();

	private ViewGroup container;
	/**
	 * Index of the last filled dot; -1 when none are filled.
	 */
	int filledIndex;
	final int maxLength;

	public PassCodeIndicator(View rootView) {
		container = (ViewGroup) rootView;

		maxLength = rootView.getContext().getResources().getInteger(R.integer.max_passcode_length);

		if (isVisible()) {
			filledIndex = -1;

			ImageView view;

			for (int i = 1; i <= maxLength; i++) {
				view = (ImageView) LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_indicator,
						container, false);
				container.addView(view);
			}
		}
	}

	private boolean isVisible() {
		return container.getVisibility() != View.GONE;
	}

	public void addDigit() {
		// Calls past the last dot are ignored. With maxLength 6, the seventh add changes nothing.
		if (isVisible() && filledIndex < maxLength - 1) {
			filledIndex++;
			ImageView view = (ImageView) container.getChildAt(filledIndex);
			view.setImageResource(R.drawable.circle_shape_filled);
			Log.d(TAG, "increase state = " + filledIndex);
		}
	}

	public void removeDigit() {
		if (isVisible() && filledIndex >= 0) {
			// Clears the dot at filledIndex first, then steps back, so filledIndex still points at
			// the last filled dot.
			ImageView view = (ImageView) container.getChildAt(filledIndex);
			view.setImageResource(R.drawable.circle_shape);
			Log.d(TAG, "decrease state = " + filledIndex);
			filledIndex--;
		}
	}
	
	public void shake() {
		if (isVisible()) {
			Animation shake = AnimationUtils.loadAnimation(container.getContext(), R.anim.shake);
			container.startAnimation(shake);
		}
	}

	public void reset() {
		if (!isVisible())
			return;
		ImageView view;
		for (int i = 0; i < container.getChildCount(); i++) {
			view = (ImageView) container.getChildAt(i);
			view.setImageResource(R.drawable.circle_shape);
		}
		// Back to -1, so the next addDigit fills the first dot.
		filledIndex = -1;
	}

}
