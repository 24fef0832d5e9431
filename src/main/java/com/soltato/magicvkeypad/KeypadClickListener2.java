/*
 * Handles presses of the keypad's function buttons by comparing the clicked view's id with ids
 * resolved from the controller's resource table, with one branch per button. Each branch reads and
 * changes the controller's fields directly: the encrypted input buffer, the masked dummy text, the
 * display text, the pending character count and the shift flags. Most branches then report
 * keypad.result to the controller's click listener. Edits to characters go through the
 * controller's cipher helper, which decrypts, changes and re-encrypts the whole buffer, and
 * decrypted copies are cleared after use.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener for the keypad's function buttons.
 * Routes button presses to keypad actions.
 */
final class KeypadClickListener2 implements OnClickListener {

    /**
     * Shared controller whose fields this listener changes in place, so the controller sees each
     * change at once.
     */
    private KeypadController2 keypad;

    KeypadClickListener2(KeypadController2 keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View view) {

        int buttonId = view.getId();

        if (view.getId() == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpChange)) {
            keypad.shiftButton.setSelected(false);
            // shiftOff acts as a toggle: true means a letter set is showing, so this press
            // switches to the symbol set.
            if (keypad.shiftOff) {
                keypad.resourceHelper.showSymbolKeyboard(keypad.numberButtons, keypad.letterButtons);
                keypad.shiftOff = false;
            } else {
                keypad.resourceHelper.showLowercaseKeyboard(keypad.numberButtons, keypad.letterButtons);
                keypad.lowercaseShown = true;
                keypad.shiftOff = true;
            }
            keypad.enabled = true;
        } else if (view.getId() == keypad.resourceIds.getIdId(keypad.resourceIds.charKeyOk)) {
            // OK and close both pack the whole input into result and report it as an OK press.
            keypad.result.setEncryptData(keypad.buildEncryptedData());
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
            keypad.enabled = false;
        } else if (view.getId() == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpReplace)) {
            // The decrypted copy is wiped in finally, even if decrypting fails, before the number
            // and letter keys are redrawn.
            byte[] decrypted = null;
            try {
                decrypted = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
            } finally {
                MagicVKeypadUtil.clearBuffer(decrypted);
            }
            keypad.resourceHelper.redrawKeyboard(keypad.numberButtons, keypad.letterButtons);
            int[] outLoc = new int[2];
            keypad.numberButtons[0].getLocationOnScreen(outLoc);
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpShift)) {
            // While the symbol set is showing (shiftOff false), a shift press changes nothing but
            // the enabled flag.
            if (keypad.shiftOff) {
                // shiftTapCount counts presses while shiftOff is set: 1 with lowercaseShown gives
                // a one-shot shift, 2 marks the shift button selected, anything else resets to 0
                // and lower case.
                keypad.shiftTapCount += 1;
                // Example: from lower case with a count of 0, the first press makes it 1 and shows
                // upper case, the second makes it 2 and selects the button, and the third makes it
                // 3, which resets to 0 and lower case.
                if (keypad.shiftTapCount == 1 && keypad.lowercaseShown) {
                    keypad.resourceHelper.showUppercaseKeyboard(keypad.numberButtons, keypad.letterButtons);
                    keypad.lowercaseShown = false;
                    keypad.shiftOff = true;
                } else if (keypad.shiftTapCount == 2) {
                    keypad.shiftButton.setSelected(true);
                } else {
                    keypad.shiftTapCount = 0;
                    keypad.shiftButton.setSelected(false);
                    keypad.resourceHelper.showLowercaseKeyboard(keypad.numberButtons, keypad.letterButtons);
                    keypad.lowercaseShown = true;
                    keypad.shiftOff = true;
                }
            }
            keypad.enabled = false;
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpDelete)) {
            // pendingSize is the number of characters entered, so nothing is deleted from an empty
            // buffer.
            if (keypad.pendingSize > 0) {
                // Delete last character
                keypad.encryptedInput = keypad.cipher.decryptPrefix(keypad.encryptedInput, keypad.pendingSize);
                // The dummy text gains one random character per entered character, so it shrinks
                // in step with the buffer.
                keypad.dummyText = keypad.dummyText.substring(0, keypad.dummyText.length() - 1);
                keypad.storeResult(keypad.encryptedInput, keypad.dummyText);
                // Without masking, the visible text is rebuilt from the decrypted remainder;
                // otherwise one masked character is dropped from its end.
                if (keypad.inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING) {
                    if (keypad.pendingSize == 1) {
                        keypad.displayText = "";
                    } else {
                        // The decrypted remainder is turned into text and then cleared, and
                        // Base64Util's static decodedText is reset to empty.
                        byte[] combined = keypad.cipher.decryptInto(keypad.encryptedInput, null);
                        keypad.displayText = Base64Util.bytesToText(combined);
                        MagicVKeypadUtil.clearBuffer(combined);
                        Base64Util.decodedText = "";
                    }
                } else {
                    keypad.displayText = keypad.displayText.substring(0, keypad.displayText.length() - 1);
                }
                keypad.inputView.setText(keypad.displayText);
                keypad.clickListener.onMagicVKeypadClick(keypad.result);
                // The count drops only after the listener call, so the listener sees the count
                // from before the delete.
                keypad.pendingSize -= 1;
                if (keypad.pendingSize == 0) {
                    keypad.deleteButton.setVisibility(View.GONE);
                }
            }
            keypad.enabled = false;
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.charInsertBoxDelete)) {
            // Clearing the input box resets the keypad through postReset(true).
            keypad.postReset(true);
            keypad.enabled = false;
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpClose)) {
            keypad.result.setEncryptData(keypad.buildEncryptedData());
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
            keypad.enabled = false;
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.charKeyCancel)) {
            byte[] decrypted = null;
            try {
                // Decrypting is skipped when nothing has been stored; any decrypted copy is wiped
                // before a cancel press is reported with result otherwise unchanged.
                if (keypad.result.getEncryptData() != null) {
                    decrypted = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
                }
            } finally {
                MagicVKeypadUtil.clearBuffer(decrypted);
            }
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
            keypad.enabled = false;
        } else if (buttonId == keypad.resourceIds.getIdId(keypad.resourceIds.keyCpSpace)) {
            // A maxInputLength of -1 means no limit; with a limit of 4 and 4 characters pending,
            // the space is refused.
            if (keypad.maxInputLength == -1 || keypad.pendingSize < keypad.maxInputLength) {
                // The space is stored as byte 0x20 inside the encrypted buffer, and the dummy text
                // gains one random character to keep its length equal to pendingSize.
                keypad.encryptedInput = keypad.cipher.encryptWithSpace(keypad.encryptedInput);
                keypad.dummyText += keypad.dummyCharGenerator.randomChar();
                keypad.storeResult(keypad.encryptedInput, keypad.dummyText);
                keypad.pendingSize += 1;
                keypad.enabled = true;
                keypad.appendKey();
                keypad.clickListener.onMagicVKeypadClick(keypad.result);
            } else if (keypad.maxInputLength == -1 || keypad.pendingSize >= keypad.maxInputLength) {
                MagicVKeypadUtil.clearBuffer(null);
                keypad.result.setButtonType(MagicVKeypadType.OverClick);
                keypad.clickListener.onMagicVKeypadClick(keypad.result);
            }
        }
    }
}
