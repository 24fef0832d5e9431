/*
 * When not in full mode, resets masking, sets a max length of 120, turns the toolbar on and calls
 * applyState(false). Unlike FullModeInitRunnable, it leaves the replace, multi-click and
 * right-number settings alone.
 */
package com.soltato.magicvkeypad;

final class ModeInitRunnable implements Runnable {
    private MagicVKeypad keypad;

    ModeInitRunnable(MagicVKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        if (!keypad.bIsFullMode) {
            keypad.masking = -1;
            keypad.maxLength = 120;
            keypad.bUseToolbar = true;
            keypad.applyState(false);
        }
    }
}
