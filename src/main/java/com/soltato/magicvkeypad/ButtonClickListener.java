/*
 * Click handler for the controller's character and number keys that records a key press into
 * shared controller state, or reports an over-click once the limit is reached. Each accepted press
 * finds the clicked view's position in numKeys, appends an encrypted entry, adds one random dummy
 * digit, raises the count and hands the controller's single result object to its callback.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonClickListener implements View.OnClickListener {
	private KeypadController keypadPanel;

	ButtonClickListener(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final void onClick(View v) {
		// A maxLength of -1 means no limit; otherwise spare counts accepted presses, so with
		// maxLength 4 the fifth click falls through to the over-click branch.
		if (keypadPanel.maxLength == -1 || keypadPanel.spare < keypadPanel.maxLength) {
			int index = -1;
			int i;
			for (i = 0; i < keypadPanel.numKeys.length; i++) {
				if (v.getId() == keypadPanel.numKeys[i].getId()) {
					index = i;
				}
			}

			if (index != -1) {
				keypadPanel.numKeys[index].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}

			keypadPanel.mainHandler.removeMessages(0);
			keypadPanel.encryptData = keypadPanel.cryptoHelper.appendListByte(index,
					keypadPanel.keypadLayout.getCurrentChars(), keypadPanel.encryptData);
			keypadPanel.dummyDigits += String.valueOf((int) (Math.random() * 10D));
			keypadPanel.spare++;
			keypadPanel.storeResult(keypadPanel.encryptData, keypadPanel.dummyDigits);
			keypadPanel.result.setFieldName(keypadPanel.fieldName);
			keypadPanel.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
			keypadPanel.onClickInterface.onMagicVKeypadClick(keypadPanel.result);
		}
		else if (keypadPanel.maxLength == -1
				|| keypadPanel.spare >= keypadPanel.maxLength) {
			// Input is full: report an over-click
			byte dummy[] = keypadPanel.cryptoHelper.decryptInto(
					keypadPanel.result.getEncryptData(), null);
			MagicVKeypadUtil.clearBuffer(dummy);
			keypadPanel.result.setButtonType(MagicVKeypadType.OverClick);
			keypadPanel.onClickInterface.onMagicVKeypadClick(keypadPanel.result);
		}
	}
}
