/*
 * Runnable that sets the controller's keyLayout to GONE, the counterpart of ShowKeypadTask, which
 * makes it VISIBLE.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class HideViewTask implements Runnable {
    private KeypadController keypad;

    HideViewTask(KeypadController keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void run() {
        this.keypad.keyLayout.setVisibility(View.GONE);
    }
}
