/*
 * Click-based handling for number keys. Below the length limit, each click appends the clicked
 * key's value to the KeypadView's encrypted buffer, adds a placeholder digit to the text, raises
 * pressCount and notifies the listener. At the limit it reports OverClick instead. There is no
 * moved check here, so every click counts.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class NumKeyClickListener2 implements View.OnClickListener {
    private KeypadView owner;

    NumKeyClickListener2(KeypadView owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        // A maxInputLength of -1 means unlimited; otherwise, once pressCount reaches the limit
        // (for example 4 of 4), the key is refused.
        if (owner.maxInputLength != -1 && owner.pressCount >= owner.maxInputLength) {
            if (owner.maxInputLength == -1 || owner.pressCount >= owner.maxInputLength) {
                byte[] decrypted = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
                MagicVKeypadUtil.clearBuffer(decrypted);
                owner.result.setButtonType(MagicVKeypadType.OverClick);
                owner.clickListener.onMagicVKeypadClick(owner.result);
            }
        } else {
            int clickedIndex = -1;
            for (int i = 0; i < owner.numberButtons.length; i++) {
                if (view.getId() == owner.numberButtons[i].getId()) {
                    // There is no break, so the last matching button wins, and the index stays -1
                    // if none matches.
                    clickedIndex = i;
                }
            }
            if (clickedIndex != -1) {
                owner.numberButtons[clickedIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
            owner.mainHandler.removeMessages(0);
            owner.inputBuffer = owner.cipher.appendListByte(clickedIndex, owner.buttonHelper.getCurrentChars(), owner.inputBuffer);
            // The displayed text only gets a random placeholder digit
            owner.inputText += String.valueOf((int) (Math.random() * 10.0d));
            owner.pressCount = owner.pressCount + 1;
            owner.updateResult(owner.inputBuffer, owner.inputText);
            owner.result.setFieldName(owner.fieldName);
            owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
            owner.clickListener.onMagicVKeypadClick(owner.result);
        }
    }
}
