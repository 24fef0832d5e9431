/*
 * Acts on the replaceButton and rowReplaceButton of the SecureKeypad given at construction. It
 * holds no other state, so running it again gives the same result.
 */
package com.soltato.magicvkeypad;

/**
 * Disables both replace buttons and hides their icons.
 */
final class DisableButtonsRunnable implements Runnable {
    private SecureKeypad owner;

    DisableButtonsRunnable(SecureKeypad owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.replaceButton.setEnabled(false);
        // A transparent color used as the image draws nothing, which leaves the button blank.
        owner.replaceButton.setImageResource(android.R.color.transparent);
        owner.rowReplaceButton.setEnabled(false);
        owner.rowReplaceButton.setImageResource(android.R.color.transparent);
    }
}
