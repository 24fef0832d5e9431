package com.soltato.magicvkeypad;

import android.content.res.Configuration;

/**
 * In portrait orientation, updates the keypad height from the screen width
 * the first time it runs.
 */
final class OrientationPortraitRunnable implements Runnable {
    private KeypadController2 keypad;

    OrientationPortraitRunnable(KeypadController2 keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        if (this.keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portraitBlackout is set even when the update is skipped, so later runs in portrait do
            // nothing.
            if (!this.keypad.portraitBlackout) {
                this.keypad.updateLayoutHeight(this.keypad.screenWidth, true);
            }

            this.keypad.portraitBlackout = Boolean.TRUE;
        }

    }
}
