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
        keypad.deleteButton.setEnabled(true);
        keypad.deleteButton.setImageResource(
                keypad.resourceResolver.getDrawableId(keypad.resourceResolver.btnNoReplace)
        );
        keypad.cancelButton.setEnabled(true);
        keypad.cancelButton.setImageResource(
                keypad.resourceResolver.getDrawableId(keypad.resourceResolver.btnNoReplace)
        );
    }
}
