package com.soltato.magicvkeypad;

/**
 * Runnable that performs keypad initialization. Sets keyboard type 2,
 * loads the keypad resources, takes the number and letter button arrays
 * and refreshes the layout.
 */
final class KeypadInitRunnable implements Runnable {
	private KeypadController keypad;

	KeypadInitRunnable(KeypadController keypad) {
		this.keypad = keypad;
	}

	/**
	 * Initialize keypad resources and layout. Sets the keyboard type,
	 * loads resources, retrieves button arrays, and refreshes the keypad
	 * layout.
	 */
	@Override
	public final void run() {
		// The keyboard type is set before loadResources(), which follows it.
		keypad.resourceHelper.setKeyboardType(2);
		keypad.resourceHelper.loadResources();
		// The button arrays are read only after loading, and before refreshLayout(), which runs
		// last.
		keypad.numberButtons = keypad.resourceHelper.getNumberButtons();
		keypad.letterButtons = keypad.resourceHelper.getLetterButtons();
		keypad.refreshLayout();
	}
}
