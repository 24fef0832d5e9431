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
        owner.deleteButton.setEnabled(false);
        owner.deleteButton.setImageResource(android.R.color.transparent);
        owner.cancelButton.setEnabled(false);
        owner.cancelButton.setImageResource(android.R.color.transparent);
    }
}
