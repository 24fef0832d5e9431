/*
 * Stores bottomLayout's current height in keypad.keyboardHeight; View.getHeight() returns 0 until
 * that view has been laid out.
 */
package com.soltato.magicvkeypad;

final class HeightUpdateRunnable implements Runnable
{
    private SecureKeypad keypad;

    HeightUpdateRunnable(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void run()
    {
        keypad.keyboardHeight = keypad.bottomLayout.getHeight();
    }
}
