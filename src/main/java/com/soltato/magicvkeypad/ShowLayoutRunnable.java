/*
 * Makes the keypad visible. On the first show, or while needsLayout is set, it registers a
 * one-shot FirstLayoutListener on the first digit button's tree, then clears firstShow until
 * hideKeypad sets it again.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ShowLayoutRunnable implements Runnable {
	final VirtualKeypadController owner;
	ShowLayoutRunnable(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	@Override
	public void run() {
		owner.keypadLayout.setVisibility(View.VISIBLE);
		owner.keypadLayout.invalidate();
		
		if ((owner.firstShow == true || owner.needsLayout == true)) {
			owner.digitButtons[0].getViewTreeObserver().addOnGlobalLayoutListener(new FirstLayoutListener(this));
		} // If first show

		// Done
		owner.firstShow = false;
	}
}
