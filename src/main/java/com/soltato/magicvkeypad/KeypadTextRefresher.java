/*
 * Runnable that, when run, sets the input view's text to the controller's current displayText.
 */
package com.soltato.magicvkeypad;

final class KeypadTextRefresher implements Runnable {
	
	private KeypadController2 keypad;

	KeypadTextRefresher(KeypadController2 keypad) {
		this.keypad = keypad;
	}

	@Override
	public final void run() {
		keypad.inputView.setText(keypad.displayText);
	}
}
