/*
 * Touch handling for number keys that hides which key is pressed. On press, the touched key and
 * three more chosen by pickRandomDigits get the overlay drawable. On release or move-out, every
 * number key goes back to normal. A release that never left the key records a press the same way
 * the click listener does, while at the length limit the release reports OverClick. The moved flag
 * carries the gesture state from move to release.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class NumKeyTouchListener implements View.OnTouchListener {
    private KeypadView owner;

    NumKeyTouchListener(KeypadView owner) {
        this.owner = owner;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        // Starts as three zeros, so if the view matches no number button, key 0 is the one
        // highlighted.
        int[] highlightIndexes = new int[3];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                owner.moved = false;
                if (owner.maxInputLength != -1 && owner.pressCount >= owner.maxInputLength) {
                    // At the limit a press shows no highlight; the release then reports OverClick.
                    break;
                }
                int clickedIndex = -1;
                for (int i = 0; i < owner.numberButtons.length; i++) {
                    if (view.getId() == owner.numberButtons[i].getId()) {
                        clickedIndex = i;
                        owner.numberButtons[clickedIndex].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.num01Overlay));
                        // Called with the matched index. Its three results are used directly as
                        // numberButtons indexes, so they must be in range.
                        highlightIndexes = owner.pickRandomDigits(clickedIndex);
                    }
                }
                // Also highlight three other keys so the pressed one cannot be told apart
                for (int i = 0; i < 3; i++) {
                    owner.numberButtons[highlightIndexes[i]].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.num01Overlay));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // After reporting OverClick, every key is restored, even though this press set no
                // highlight.
                if (owner.maxInputLength != -1 && owner.pressCount >= owner.maxInputLength) {
                    if (owner.maxInputLength == -1 || owner.pressCount >= owner.maxInputLength) {
                        byte[] decrypted = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
                        MagicVKeypadUtil.clearBuffer(decrypted);
                        owner.result.setButtonType(MagicVKeypadType.OverClick);
                        owner.clickListener.onMagicVKeypadClick(owner.result);
                        for (int i = 0; i < owner.numberButtons.length; i++) {
                            owner.numberButtons[i].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.num01Normal));
                        }
                    }
                } else {
                    int clickedIndex = -1;
                    for (int i = 0; i < owner.numberButtons.length; i++) {
                        if (view.getId() == owner.numberButtons[i].getId()) {
                            clickedIndex = i;
                        }
                    }
                    if (clickedIndex != -1) {
                        owner.numberButtons[clickedIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                    // Backgrounds are cleared on every release, before deciding whether the
                    // release counts, so highlights never outlast the touch.
                    for (int i = 0; i < owner.numberButtons.length; i++) {
                        owner.numberButtons[i].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.num01Normal));
                    }
                    // If the finger slid off the key, ACTION_MOVE set moved, and the release
                    // records no press.
                    if (!owner.moved) {
                        owner.mainHandler.removeMessages(0);
                        owner.inputBuffer = owner.cipher.appendListByte(clickedIndex, owner.buttonHelper.getCurrentChars(), owner.inputBuffer);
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
                // isPressed turns false once the finger leaves the view's bounds, and the
                // highlights are then cleared early.
                if (!view.isPressed()) {
                    owner.moved = true;
                    int clickedIndex = -1;
                    for (int i = 0; i < owner.numberButtons.length; i++) {
                        if (view.getId() == owner.numberButtons[i].getId()) {
                            clickedIndex = i;
                        }
                    }
                    if (clickedIndex != -1) {
                        owner.numberButtons[clickedIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                    for (int i = 0; i < owner.numberButtons.length; i++) {
                        owner.numberButtons[i].setBackgroundResource(owner.resourceIds.getDrawableId(owner.resourceIds.num01Normal));
                    }
                }
                break;
        }
        // Returning false lets the view's own touch handling and click listener run as well.
        return false;
    }
}
