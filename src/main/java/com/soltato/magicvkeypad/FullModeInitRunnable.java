/*
 * When the MagicVKeypad is not in full mode, sets its defaults: no masking, a max length of 120,
 * and toolbar and replace turned on.
 */
package com.soltato.magicvkeypad;

final class FullModeInitRunnable implements Runnable {
    private MagicVKeypad keypad;

    FullModeInitRunnable(MagicVKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        if (!keypad.bIsFullMode) {
            // -1 is masking's unset value, as in MagicVKeypad's field default.
            keypad.masking = -1;
            keypad.maxLength = 120;
            keypad.bUseToolbar = true;
            keypad.useReplace = true;
            // applyState runs before bIsMultiClick and bIsNumRight change, so it sees their old
            // values.
            keypad.applyState(false);
            keypad.bIsMultiClick = false;
            keypad.bIsNumRight = false;
        }
    }
}
