package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;

/**
 * Digit input through an accessibility click. It encrypts the tapped key's position, not its
 * label, against the current character set.
 */
final class KeyAccessibilityClickListener implements OnClickListener
{
    private SecureKeypad keypad;

    KeyAccessibilityClickListener(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void onClick(View view)
    {
        // Position stays -1 if the view is not in the button array for the current orientation,
        // and -1 is still passed to appendListByte.
        int position = -1;

        // Early abort case when the PIN length is reached at its maximum limit.
        if (keypad.maxLength != -1 && keypad.digitCount >= keypad.maxLength) {
            // This repeats the outer condition and is always true here.
            if (keypad.maxLength == -1 || keypad.digitCount >= keypad.maxLength) {
                // Notify the listener.
                keypad.result.setButtonType(MagicVKeypadType.OverClick);
                keypad.clickListener.onMagicVKeypadClick(keypad.result);

                // Decrypt and wipe out the buffer.
                byte[] decData = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
                MagicVKeypadUtil.clearBuffer(decData);
            }
        } else {
            // Read the digit based on the current position selection.
            if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses digitButtons and landscape uses scrambledButtons, so the index
                // refers to the array for the active orientation.
                for (int i = 0; i < keypad.digitButtons.length; i++) {
                    if (view.getId() == keypad.digitButtons[i].getId()) {
                        position = i;
                    }
                }

                if (position != -1) {
                    keypad.digitButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            } else {
                for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                    if (view.getId() == keypad.scrambledButtons[i].getId()) {
                        position = i;
                    }
                }

                if (position != -1) {
                    keypad.scrambledButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }

            // Remove pending handler messages.
            keypad.mainHandler.removeMessages(0);

            // Encrypt the digit.
            keypad.encryptedData = keypad.cipher.appendListByte(
                    position,
                    keypad.displayHelper.getCurrentChars(),
                    keypad.encryptedData
            );

            // Append a random placeholder digit.
            keypad.dummyData = keypad.dummyData + String.valueOf((int) (Math.random() * 10));
            // Incremented before storeResult so the count matches the appended
            // placeholder.
            keypad.digitCount++;
            keypad.storeResult(keypad.encryptedData, keypad.dummyData);

            // Store the field name and notify the key press.
            keypad.result.setFieldName(keypad.fieldNameText);
            keypad.notifyKeyPressed();
        }
    }
}
