package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Handles the control keys: delete, cancel, submit, shuffle and close. Each has three possible
 * view ids, and any of them triggers the same action.
 */
final class KeyButtonClickListener implements OnClickListener
{
    private SecureKeypad keypad;

    KeyButtonClickListener(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void onClick(View view)
    {
        int tempId = view.getId();

        if (keypad.fieldNameText != null) {
            // The field name is copied into the result only when it is non-null and non-empty.
            if (!keypad.fieldNameText.equalsIgnoreCase("")) {
                keypad.result.setFieldName(keypad.fieldNameText);
            }
        }

        if (tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.keyDelete) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.keyRowDelete) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rightKeyRowDelete)) {
            // digitCount holds the number of digits entered, so delete does nothing on empty
            // input; without this guard the substring calls would throw on an empty string.
            if (keypad.digitCount > 0) {
                // Strip one digit from the encrypted buffer.
                keypad.encryptedData = keypad.cipher.decryptPrefix(keypad.encryptedData, keypad.digitCount);

                // Update the displayed text by one digit as well.
                keypad.maskedText = keypad.maskedText.substring(0, keypad.maskedText.length() - 1);
                // dummyData holds one random placeholder character per digit, so it shrinks in
                // step with maskedText.
                keypad.dummyData = keypad.dummyData.substring(0, keypad.dummyData.length() - 1);
                keypad.storeResult(keypad.encryptedData, keypad.dummyData);

                keypad.inputView.setText(keypad.maskedText);
                keypad.previewView.setText(keypad.maskedText);

                // Notify the listener.
                keypad.clickListener.onMagicVKeypadClick(keypad.result);

                // Update the digit count accordingly.
                keypad.digitCount--;

                // Hide the buttons once the input is empty.
                if (keypad.digitCount == 0) {
                    // When the count returns to 0, both clear buttons are hidden because there is
                    // nothing to act on.
                    keypad.clearButton.setVisibility(View.GONE);
                    keypad.rowClearButton.setVisibility(View.GONE);
                }
            }
        } else if (tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.numKeyCancel) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.numRowKeyCancel) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rightNumRowKeyCancel)) {
            // Clear the buffer.
            byte[] decData = null;
            // Cancel may come before any digit was entered, so the decrypt is skipped when no data
            // exists; clearBuffer then gets null.
            if (keypad.result.getEncryptData() != null) {
                decData = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
            }
            MagicVKeypadUtil.clearBuffer(decData);

            // Status 11 reports cancel to the listener, and status 10 below reports submit.
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
        } else if (tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.numKeyOk) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.numRowKeyOk) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rightNumRowKeyOk)) {
            // Finalize the result encryption.
            keypad.result.setEncryptData(keypad.buildEncryptedData());
            // The encrypted data is built before the status is set, so the listener sees the final
            // payload.
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
        } else if (tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.keyReplace) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.keyRowReplace) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rightKeyRowReplace)) {
            // Shuffle has an effect only when useReplace is on; it applies a new random digit
            // order to both button sets.
            if (keypad.useReplace) {
                keypad.displayHelper.applyKeyLayout(keypad.digitButtons, keypad.scrambledButtons, keypad.useReplace, KeypadSetting.randomDigitOrder());
                // Unlike cancel, this decrypt has no null check on the existing encrypted data.
                byte[] decData = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
                MagicVKeypadUtil.clearBuffer(decData);
            }
        } else if (tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.numInsertBoxDelete) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rowInsertBoxDelete) ||
                tempId == keypad.resourceResolver.getIdId(keypad.resourceResolver.rightRowInsertBoxDelete)) {
            // Close clears the input and the display, then notifies the listener without
            // changing the status.
            keypad.resetInput(true);
            keypad.storeResult(keypad.encryptedData, keypad.dummyData);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
        }
    }
}
