/*
 * Touches only SecureKeypad's replaceButton and rowReplaceButton, giving each the drawable id
 * resolved from btnNoReplace. It calls view setters, so under Android's rules it has to run on the
 * thread that owns those views, usually the main thread.
 */
package com.soltato.magicvkeypad;

/**
 * Re-enables both replace buttons and restores their enabled drawable.
 */
final class EnableButtonsRunnable implements Runnable
{
    private SecureKeypad keypad;

    EnableButtonsRunnable(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void run()
    {
        keypad.replaceButton.setEnabled(true);
        keypad.replaceButton.setImageResource(
                keypad.resourceResolver.getDrawableId(keypad.resourceResolver.btnNoReplace)
        );
        keypad.rowReplaceButton.setEnabled(true);
        keypad.rowReplaceButton.setImageResource(
                keypad.resourceResolver.getDrawableId(keypad.resourceResolver.btnNoReplace)
        );
    }
}
