package com.soltato.magicvkeypad;

/**
 * Disables delete and clear and hides their icons.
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
        owner.clearButton.setEnabled(false);
        owner.clearButton.setImageResource(android.R.color.transparent);
    }
}
