package com.soltato.magicvkeypad;

import android.widget.RelativeLayout;

/**
 * Runnable that adjusts the keypad layout height based on the current screen
 * width. On phones, the button row height is screenWidth/12 (or /15 when the
 * screen is wider than 2048 px). On tablets, it is screenWidth/15 (or /20 when
 * wider than 2048 px). Aligns the keypad layout to the parent bottom, creates
 * new bottom bar layout parameters, and applies the button row height to the
 * bottom bar.
 */
final class KeypadLayoutHeightRunnable implements Runnable {
	private KeypadController2 keypad;

	KeypadLayoutHeightRunnable(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	/**
	 * Recalculate the button row height from the current screen width and
	 * apply it to the bottom bar layout parameters. The divisor depends on
	 * device type and screen width.
	 */
	@Override
	public final void run() {
		// The keypad stays aligned to the bottom of its parent before the bottom bar is resized.
		keypad.keypadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		keypad.keypadLayout.setLayoutParams(keypad.keypadParams);
		// Example: a 1080 px phone gives 1080/12 = 90 px, and a 2560 px tablet gives 2560/20 = 128
		// px; integer division drops any remainder.
		if (!keypad.deviceHelper.isTablet()) { // phone
			if (keypad.screenWidth > 2048) {
				keypad.buttonRowHeight = keypad.screenWidth / 15; // phone, wide screen
            } else {
                keypad.buttonRowHeight = keypad.screenWidth / 12; // phone
            }
        } else if (keypad.screenWidth > 2048) {
            keypad.buttonRowHeight = keypad.screenWidth / 20; // tablet, wide screen
        } else {
            keypad.buttonRowHeight = keypad.screenWidth / 15; // tablet
        }
        // The bottom bar takes the full width at the computed row height.
        keypad.bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keypad.buttonRowHeight);
		keypad.bottomBar.setLayoutParams(keypad.bottomBarParams);
	}
}
