/*
 * Touch handler that records a key entry on release rather than on click, without highlighting or
 * reshuffling. ACTION_DOWN clears the shared moved flag, ACTION_MOVE sets it once the view is no
 * longer pressed, and ACTION_UP records the entry only if the flag is still clear, so a press that
 * slides off the key is dropped. Once spare reaches maxLength (when it is not -1), the release
 * reports an over-click instead and is consumed.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonTouchListener implements View.OnTouchListener {
	private KeypadController keypadPanel;

	ButtonTouchListener(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			keypadPanel.moved = false;
			if (keypadPanel.maxLength == -1 || keypadPanel.spare < keypadPanel.maxLength) {
				break;
			} else {
				// Consuming ACTION_DOWN when the input is full means the key is not pressed, and the
				// release is reported as an over-click.
				return true;
			}
		case MotionEvent.ACTION_MOVE:
			if (!v.isPressed()) {
				keypadPanel.moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (keypadPanel.maxLength == -1 || keypadPanel.spare < keypadPanel.maxLength) {
				int index = -1;
				int i;
				for (i = 0; i < keypadPanel.numKeys.length; i++) {
					if (v.getId() == keypadPanel.numKeys[i].getId()) {
						index = i;
						// If v is not one of numKeys, index stays -1, no hover event is sent, and
						// -1 is passed to appendListByte.
						break;
					}
				}

				if (index != -1) {
					keypadPanel.numKeys[index].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
				}

				if (!keypadPanel.moved) {
					keypadPanel.mainHandler.removeMessages(0);
					keypadPanel.encryptData = keypadPanel.cryptoHelper.appendListByte(index,
							keypadPanel.keypadLayout.getCurrentChars(), keypadPanel.encryptData);
					// Adds one random digit from 0 to 9 for each accepted key; for example,
					// Math.random() returning 0.73 gives 7, so each accepted key adds exactly one
					// character.
					keypadPanel.dummyDigits += String.valueOf((int) (Math.random() * 10D));
					keypadPanel.spare++;
					keypadPanel.storeResult(keypadPanel.encryptData, keypadPanel.dummyDigits);
					keypadPanel.result.setFieldName(keypadPanel.fieldName);
					keypadPanel.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
					keypadPanel.onClickInterface.onMagicVKeypadClick(keypadPanel.result);
				}
				break;
			}
			if (keypadPanel.maxLength == -1 || keypadPanel.spare < keypadPanel.maxLength) {
				break;
			} else {
				byte dummy[] = keypadPanel.cryptoHelper.decryptInto(keypadPanel.result.getEncryptData(), null);
				MagicVKeypadUtil.clearBuffer(dummy);
				keypadPanel.result.setButtonType(MagicVKeypadType.OverClick);
				keypadPanel.onClickInterface.onMagicVKeypadClick(keypadPanel.result);
				return true;
			}
		}
		return false;
	}
}
