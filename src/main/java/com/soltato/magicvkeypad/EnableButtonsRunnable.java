package com.soltato.magicvkeypad;

/**
 * Re-enables both delete buttons and restores their enabled drawable.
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
                keypad.resourceResolver.resolveDrawable(keypad.resourceResolver.drawableEnabled)
        );
        keypad.deleteButtonAlt.setEnabled(true);
        keypad.deleteButtonAlt.setImageResource(
                keypad.resourceResolver.resolveDrawable(keypad.resourceResolver.drawableEnabled)
        );
    }
}
