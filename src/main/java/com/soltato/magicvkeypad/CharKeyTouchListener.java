/*
 * Turns touches on char keypad keys into key presses. A release that stays on the key appends that
 * key's value to the encrypted buffer, adds a placeholder char to the text, raises the press count
 * and notifies the listener. The moved flag links the steps of one gesture: a press clears it and
 * a move-out sets it. At the length limit the release reports OverClick instead.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class CharKeyTouchListener implements View.OnTouchListener {
    private KeypadView owner;

    CharKeyTouchListener(KeypadView owner) {
        this.owner = owner;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.moved = false;
                break;
            case MotionEvent.ACTION_UP:
                // A limit of -1 means unlimited. With a limit of 6, for example, the seventh
                // release lands here.
                if (owner.maxInputLength != -1 && owner.pressCount >= owner.maxInputLength) {
                    if (owner.maxInputLength == -1 || owner.pressCount >= owner.maxInputLength) {
                        // The buffer returned by decryptInto goes straight to clearBuffer and is
                        // not kept.
                        byte[] decrypted = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
                        MagicVKeypadUtil.clearBuffer(decrypted);
                        owner.result.setButtonType(MagicVKeypadType.OverClick);
                        owner.clickListener.onMagicVKeypadClick(owner.result);
                    }
                } else {
                    // Stays -1 when the view is not among numberButtons, and -1 is still passed to
                    // appendListByte.
                    int clickedIndex = -1;
                    for (int i = 0; i < owner.numberButtons.length; i++) {
                        if (view.getId() == owner.numberButtons[i].getId()) {
                            owner.numberButtons[i].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.translucentBgSelector));
                            clickedIndex = i;
                        }
                    }
                    if (clickedIndex != -1) {
                        owner.numberButtons[clickedIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                    if (!owner.moved) {
                        // Cancels any pending messages with what 0 on the main handler before the
                        // press is recorded.
                        owner.mainHandler.removeMessages(0);
                        owner.inputBuffer = owner.cipher.appendListByte(clickedIndex, owner.buttonHelper.getCurrentChars(), owner.inputBuffer);
                        // Math.random() times 10, truncated, gives a digit from 0 to 9 that has
                        // nothing to do with the key.
                        owner.inputText += String.valueOf((int) (Math.random() * 10.0d));
                        owner.pressCount = owner.pressCount + 1;
                        owner.updateResult(owner.inputBuffer, owner.inputText);
                        owner.result.setFieldName(owner.fieldName);
                        owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
                        owner.clickListener.onMagicVKeypadClick(owner.result);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger left the key: the release must not count as a key press
                if (!view.isPressed()) {
                    owner.moved = true;
                }
                break;
        }
        // Returning false leaves the event to the view, so its pressed state and its own listeners
        // still work.
        return false;
    }
}
