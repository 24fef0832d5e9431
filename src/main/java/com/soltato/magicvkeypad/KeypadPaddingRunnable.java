/*
 * Runnable for the controller's key layout that, on tablets only, sets equal left and right
 * padding from horizontalPadding with no top or bottom padding and a fixed background colour; on
 * other devices it does nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

/**
 * Adds 80 dp side padding and a light background on tablets.
 */
final class KeypadPaddingRunnable implements Runnable {
	private KeypadController keypadPanel;

	KeypadPaddingRunnable(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final void run() {
		if (keypadPanel.deviceChecker.isTablet()) {
			keypadPanel.keyLayout.setPadding(keypadPanel.horizontalPadding, 0, keypadPanel.horizontalPadding, 0);
			keypadPanel.keyLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}
}
