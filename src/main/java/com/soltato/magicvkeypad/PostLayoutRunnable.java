/*
 * Calls keypad.restoreLayout() and then, only when deviceProfile reports a tablet,
 * adjustNumberRow(), so the row adjustment always follows the restore.
 */
package com.soltato.magicvkeypad;

final class PostLayoutRunnable implements Runnable
{
    private SecureKeypad keypad;

    PostLayoutRunnable(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void run()
    {
        keypad.restoreLayout();

        if (keypad.deviceProfile.isTablet()) {
            keypad.adjustNumberRow();
        }
    }
}
