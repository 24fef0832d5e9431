/*
 * Runnable that sets the keypadView's keypadLayout to GONE, so it stops taking space as well as
 * being hidden.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class HideLayoutTask implements Runnable {
    private KeypadView keypadView;

    HideLayoutTask(KeypadView keypadView) {
        this.keypadView = keypadView;
    }

    @Override
    public final void run() {
        this.keypadView.keypadLayout.setVisibility(View.GONE);
    }
}
