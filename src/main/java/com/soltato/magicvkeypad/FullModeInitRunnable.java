package com.soltato.magicvkeypad;

/**
 * Applies the default settings when the keypad is not in full mode, including turning off
 * multi-click and right-side number layout.
 */
final class FullModeInitRunnable implements Runnable {
    private MagicVKeypad keypad;

    FullModeInitRunnable(MagicVKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        if (!keypad.bIsFullMode) {
            // -1 here and for maxLength-style fields elsewhere in this keypad acts as the value
            // for no limit or no setting.
            keypad.masking = -1;
            keypad.maxLength = 120;
            keypad.bUseToolbar = true;
            keypad.useReplace = true;
            keypad.applyState(false);
            keypad.bIsMultiClick = false;
            keypad.bIsNumRight = false;
        }
    }
}
