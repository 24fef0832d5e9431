package com.soltato.magicvkeypad;

/**
 * Runnable that performs keypad initialization. Sets keyboard type 2,
 * loads the keypad resources, takes the number and letter button arrays
 * and binds the button listeners.
 */
final class KeypadInitRunnable implements Runnable {
	private KeypadController2 keypad;

	KeypadInitRunnable(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	/**
	 * Initialize keypad resources and layout. Sets the keyboard type,
	 * loads resources, retrieves button arrays, and binds the button
	 * listeners.
	 */
	@Override
	public final void run() {
		// The keyboard type is set before regenerateSlots(), which follows it.
		keypad.resourceHelper.createButtonGrid(2);
		keypad.resourceHelper.regenerateSlots();
		// The button arrays are read only after loading, and before bindButtons(), which runs
		// last.
		keypad.numberButtons = keypad.resourceHelper.getMainButtons();
		keypad.letterButtons = keypad.resourceHelper.getAllButtons();
		keypad.bindButtons();
	}
}
