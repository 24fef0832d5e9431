/*
 * Copies keypad.maskedText into both inputView and previewView, so the two displays always show
 * the same masked PIN.
 */
package com.soltato.magicvkeypad;

final class RefreshPinTextRunnable implements Runnable
{
    private SecureKeypad keypad;

    RefreshPinTextRunnable(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void run()
    {
        keypad.inputView.setText(keypad.maskedText);
        keypad.previewView.setText(keypad.maskedText);
    }
}
