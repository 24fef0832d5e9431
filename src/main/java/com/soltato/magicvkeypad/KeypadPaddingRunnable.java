package com.soltato.magicvkeypad;

import android.graphics.Color;

/**
 * Adds side padding one key wide and a light background when the settings ask for it.
 */
final class KeypadPaddingRunnable implements Runnable {
	private KeypadController keypadPanel;

	KeypadPaddingRunnable(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final void run() {
		if (keypadPanel.keypadSettings.isTablet()) {
			keypadPanel.keyLayout.setPadding(keypadPanel.keySize, 0, keypadPanel.keySize, 0);
			keypadPanel.keyLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}
}
