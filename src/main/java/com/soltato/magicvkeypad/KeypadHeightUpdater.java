/*
 * Copies secondaryLayout's current height into the KeypadView's keyAreaHeight. Before layout the
 * height reads 0.
 */
package com.soltato.magicvkeypad;

final class KeypadHeightUpdater implements Runnable {
    private KeypadView owner;

    KeypadHeightUpdater(KeypadView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.keyAreaHeight = owner.secondaryLayout.getHeight();
    }
}
