/*
 * Touch handler for keys that shows a pressed background on the touched key plus three keys picked
 * by the controller, and reshuffles the key letters when the finger leaves a key or lifts. Press,
 * move and release share the controller's moved flag: a drag off the key sets it, and a release
 * with it set is not recorded. Recording on release follows the same steps as the click listener:
 * encrypted append, one random dummy digit, count, result update and callback.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonHighlightTouchListener implements View.OnTouchListener {
	private KeypadController keypadPanel;

	ButtonHighlightTouchListener(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		int randomNum[] = new int[3];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			keypadPanel.moved = false;
			// When the input is already full, the down event is consumed, so no highlight is drawn
			// and the view's own touch handling is skipped.
			if (keypadPanel.maxLength != -1 && keypadPanel.spare >= keypadPanel.maxLength) {
				return true;
			} else {
				int i;
				for (i = 0; i < keypadPanel.numKeys.length; i++) {
					if (v.getId() == keypadPanel.numKeys[i].getId()) {
						int index = i;
						keypadPanel.numKeys[index].setBackgroundResource(
								keypadPanel.resourceIds.getDrawableId(keypadPanel.resourceIds.txtBgPress));
						randomNum = keypadPanel.pickRandomKeyIndices(index);
						break;
					}
				}
				// Also highlight the three keys picked at random
				for (i = 0; i < 3; i++) {
					keypadPanel.numKeys[randomNum[i]].setBackgroundResource(
							keypadPanel.resourceIds.getDrawableId(keypadPanel.resourceIds.txtBgPress));
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (!v.isPressed()) {
				keypadPanel.moved = true;
				keypadPanel.keypadLayout.applyShuffledLetters(keypadPanel.numKeys, keypadPanel.keyCodes);
			}
			break;
		case MotionEvent.ACTION_UP:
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

				// The letters are reshuffled on every release below the limit, before the pressed
				// index is resolved against getCurrentChars().
				keypadPanel.keypadLayout.applyShuffledLetters(keypadPanel.numKeys, keypadPanel.keyCodes);
				if (!keypadPanel.moved) {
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
		// Returning false lets the view's default touch handling run as well.
		return false;
	}
}
