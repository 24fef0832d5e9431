/*
 * Once the controller posts it to the main thread, it pads the keypad layout sideways by
 * horizontalPadding and sets a fixed background color, but only on a tablet; on a phone it changes
 * nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

/**
 * Apply density related layout style to layout
 * 
 */
final class ApplyLayoutStyleRunnable implements Runnable {
	private VirtualKeypadController owner;
	ApplyLayoutStyleRunnable(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	@Override
	public void run() {
		if (owner.deviceChecker.isTablet() == true) {
			// Tablet layout
			owner.keypadLayout.setPadding(owner.horizontalPadding, 0,
					owner.horizontalPadding, 0);
			owner.keypadLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}
}
