package com.soltato.magicvkeypad;

import android.view.View;

/**
 * 가상키패드를 가리기 위해 실행되는 클래스
 * 
 */
final class HideLayoutRunnable implements Runnable {
	private VirtualKeypadController owner;

	HideLayoutRunnable(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	// Hide layout
	@Override
	public void run() {
		// GONE rather than INVISIBLE, so the keypad gives up its layout space.
		owner.keypadLayout.setVisibility(View.GONE);
	}
}
