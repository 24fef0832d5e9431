/*
 * Handles clicks on the translucent char keypad's delete and OK keys. It edits the KeypadView's
 * input buffer, shown text and press count, then reports the result through the owner's click
 * listener.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class CharButtonClickListener implements View.OnClickListener {
    private KeypadView owner;

    CharButtonClickListener(KeypadView owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        int viewId = view.getId();
        // The field name is copied only when it is non-empty, so an empty name leaves the result's
        // earlier name in place.
        if (owner.fieldName != null && !owner.fieldName.equalsIgnoreCase("")) {
            owner.result.setFieldName(owner.fieldName);
        }
        if (viewId == owner.resourceIds.getIdId(owner.resourceIds.keyTranslucentDelete)) {
            // When no presses are recorded, delete does nothing and the listener is not called.
            if (owner.pressCount > 0) {
                owner.inputBuffer = owner.cipher.decryptPrefix(owner.inputBuffer, owner.pressCount);
                // Drops one char from the shown text to match the value removed from the buffer.
                // The press count falls only after the listener has run.
                owner.inputText = owner.inputText.substring(0, owner.inputText.length() - 1);
                owner.updateResult(owner.inputBuffer, owner.inputText);
                owner.clickListener.onMagicVKeypadClick(owner.result);
                owner.pressCount -= 1;
                return;
            }
        } else if (viewId == owner.resourceIds.getIdId(owner.resourceIds.numTranslucentKeyOk)) {
            owner.result.setEncryptData(owner.buildEncryptedData());
            // Button type 10 reports OK, 12 a key press, and 13 a key press refused at the length
            // limit.
            owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
            owner.clickListener.onMagicVKeypadClick(owner.result);
        }
    }
}
