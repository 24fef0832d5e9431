package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event on the view it is attached to.
 */
final class BlockTouchListener implements View.OnTouchListener {
	private KeypadController2 keypad;

	BlockTouchListener(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	/**
	 * Returning true consumes the event, so no touch reaches the views below.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
