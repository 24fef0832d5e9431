/*
 * On tablets only, gives the KeypadView's keypad layout equal left and right padding and a light
 * grey background. On other devices it changes nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

final class LayoutPaddingRunnable implements Runnable {
    private KeypadView owner;

    LayoutPaddingRunnable(KeypadView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.deviceChecker.isTablet()) {
            owner.keypadLayout.setPadding(owner.horizontalPadding, 0, owner.horizontalPadding, 0);
            owner.keypadLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
    }
}
