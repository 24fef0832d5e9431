package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

/**
 * Layout listener that updates the keypad height when the anchor bottom
 * changes while the blackout is shown.
 */
final class KeypadResizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private KeypadController2 keypad;

	KeypadResizeLayoutListener(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	public final void onGlobalLayout() {
		int anchorBottom = keypad.getAnchorBottom();
		// It only acts when the anchor bottom differs from the stored height, which avoids
		// repeated updates on every layout pass.
		if (keypad.containerHeight != anchorBottom && keypad.blackoutShown) {
			keypad.updateLayoutHeight(anchorBottom, keypad.layoutPending);
		}
	}
}
