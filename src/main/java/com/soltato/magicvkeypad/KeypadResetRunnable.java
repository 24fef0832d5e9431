package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Runnable that resets the keypad input state. Zeros the encrypted input
 * byte array, clears the display text and plain text, resets the input
 * count to zero, clears the input view, and hides the delete button.
 *
 * Optionally notifies the click listener with reset status 12, after
 * storing the cleared state in the result.
 */
final class KeypadResetRunnable implements Runnable {
    private KeypadController2 keypad;
    private boolean notify;

    KeypadResetRunnable(KeypadController2 keypad, boolean notify) {
        this.keypad = keypad;
        this.notify = notify;
    }

    /**
     * Reset the keypad input state. Clears encrypted bytes, texts,
     * input count, input view, and hides the delete button. If notify
     * is true, sets status 12 (reset) and passes the result to the
     * click listener.
     */
    @Override
    public final void run() {
        // The bytes are overwritten with zeros in place before the reference is dropped, so the
        // content does not stay in the old array.
        if (keypad.encryptedInput != null && keypad.encryptedInput.length > 0) {
            for (int i = 0; i < keypad.encryptedInput.length; i++) {
                keypad.encryptedInput[i] = 0;
            }
        }
        keypad.encryptedInput = null;
        keypad.displayText = "";
        keypad.dummyText = "";
        // The input count goes back to 0 so the length limit checks start fresh.
        keypad.pendingSize = 0;
        keypad.inputView.setText("");
        keypad.deleteButton.setVisibility(View.GONE);
        // Status 12 is set and the cleared, null input is stored before the listener is called, so
        // the listener gets an empty result.
        if (notify) {
            keypad.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
            keypad.storeResult(keypad.encryptedInput, keypad.dummyText);
            keypad.clickListener.onMagicVKeypadClick(keypad.result);
        }
    }
}
