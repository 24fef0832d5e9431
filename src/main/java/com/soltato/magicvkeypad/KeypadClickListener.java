/*
 * Handles clicks on the four-line keypad's delete, OK and replace keys for a KeypadController,
 * reading and changing its shared fields directly. Delete trims the encrypted input and the dummy
 * string by one step and reports the new state. OK sends the encrypted data to the listener as an
 * OK-button result. Replace draws a new random key order and redraws the keys. A click on any
 * other view only refreshes the field name.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadClickListener implements View.OnClickListener {
    private KeypadController keypad;

    KeypadClickListener(KeypadController keypad) {
        this.keypad = keypad;
    }

    public final void onClick(View view) {
        int id = view.getId();
        // A non-empty fieldName is set as the field name.
        if (this.keypad.fieldName != null && !this.keypad.fieldName.equalsIgnoreCase("")) {
            this.keypad.result.setFieldName(this.keypad.fieldName);
        }

        if (id == this.keypad.resourceIds.getIdId(this.keypad.resourceIds.keyFourLinesDelete)) {
            // Deletion is skipped when spare is zero, which keeps substring from running on an
            // empty dummyDigits string. The listener is notified before spare is decremented.
            if (this.keypad.spare > 0) {
                // decryptPrefix is given the current count, spare, and the buffer it returns
                // replaces encryptData.
                this.keypad.encryptData = this.keypad.cryptoHelper.decryptPrefix(this.keypad.encryptData, this.keypad.spare);
                // dummyDigits drops its last character, so it shrinks in step with spare.
                this.keypad.dummyDigits = this.keypad.dummyDigits.substring(0, this.keypad.dummyDigits.length() - 1);
                this.keypad.storeResult(this.keypad.encryptData, this.keypad.dummyDigits);
                this.keypad.onClickInterface.onMagicVKeypadClick(this.keypad.result);
                this.keypad.spare = this.keypad.spare - 1;
            }
        } else if (id == this.keypad.resourceIds.getIdId(this.keypad.resourceIds.keyFourLinesOk)) {
            this.keypad.result.setEncryptData(this.keypad.getEncDataCopy());
            this.keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
            this.keypad.onClickInterface.onMagicVKeypadClick(this.keypad.result);
        } else if (id == this.keypad.resourceIds.getIdId(this.keypad.resourceIds.keyFourLinesReplace)) {
            // The decrypted bytes are never used and are wiped at once with clearBuffer.
            byte[] decrypted = this.keypad.cryptoHelper.decryptInto(this.keypad.result.getEncryptData(), null);
            MagicVKeypadUtil.clearBuffer(decrypted);
            // keyCodes is replaced before applyShuffledLetters runs, because that call reads the
            // new codes for numKeys.
            this.keypad.keyCodes = KeypadSetting.randomizeKeySequence();
            this.keypad.keypadLayout.applyShuffledLetters(this.keypad.numKeys, this.keypad.keyCodes);
        }

    }
}
