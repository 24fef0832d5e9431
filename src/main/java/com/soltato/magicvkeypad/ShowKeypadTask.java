/*
 * Runnable that makes the controller's keyLayout visible. When useRandom or showDummy is set, it
 * also adds an OrientationLayoutListener to the first number key. useRandom is always cleared
 * afterwards.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ShowKeypadTask implements Runnable {
    final KeypadController keypad;

    ShowKeypadTask(KeypadController keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        this.keypad.keyLayout.setVisibility(View.VISIBLE);
        this.keypad.keyLayout.invalidate();
        if (this.keypad.useRandom || this.keypad.showDummy) {
            this.keypad.numKeys[0].getViewTreeObserver().addOnGlobalLayoutListener(new OrientationLayoutListener(this));
        }

        this.keypad.useRandom = Boolean.FALSE;
    }
}
