/*
 * Long-pressing the attached view calls postReset(true) and returns true, consuming the long click
 * so no ordinary click follows.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadLongClickListener implements View.OnLongClickListener {
	private KeypadController2 keypad;

	KeypadLongClickListener(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	public final boolean onLongClick(View v) {
		this.keypad.postReset(true);
		return true;
	}
}
