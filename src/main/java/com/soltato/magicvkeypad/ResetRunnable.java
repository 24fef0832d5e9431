package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Wipes the encrypted data and the text fields and hides the clear and submit buttons.
 * Notification happens only when clear is true.
 */
final class ResetRunnable implements Runnable {
    private boolean clear;
    private SecureKeypad owner;

    ResetRunnable(SecureKeypad owner, boolean clear) {
        this.owner = owner;
        this.clear = clear;
    }

    @Override
    public final void run() {
        // The bytes are zeroed in place before the reference is dropped.
        if (owner.encryptedData != null && owner.encryptedData.length > 0) {
            for (int i = 0; i < owner.encryptedData.length; i++) {
                owner.encryptedData[i] = 0;
            }
        }
        owner.encryptedData = null;
        owner.retryCount = 0;
        owner.maskedText = "";
        owner.lastValue = "";
        owner.inputView.setText("");
        owner.previewView.setText("");
        owner.clearButton.setVisibility(View.GONE);
        owner.submitButton.setVisibility(View.GONE);
        if (clear) {
            // Sends a null buffer and empty text.
            owner.sendResult(owner.encryptedData, owner.lastValue);
            owner.clickListener.onMagicVKeypadClick(owner.result);
        }
    }
}
