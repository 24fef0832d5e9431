/*
 * Acts on the SecureKeypad given at construction. The array is zeroed in place before its
 * reference is dropped, and the listener gets a result stored from null data and empty dummy text.
 */
package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Wipes the encrypted data and the text fields and hides both clear buttons.
 * Notification happens only when notifyListener is true.
 */
final class ResetRunnable implements Runnable {
    private boolean notifyListener;
    private SecureKeypad owner;

    ResetRunnable(SecureKeypad owner, boolean notifyListener) {
        this.owner = owner;
        this.notifyListener = notifyListener;
    }

    @Override
    public final void run() {
        // Zeroing in place means any other holder of this same array also sees zeros.
        if (owner.encryptedData != null && owner.encryptedData.length > 0) {
            for (int i = 0; i < owner.encryptedData.length; i++) {
                owner.encryptedData[i] = 0;
            }
        }
        owner.encryptedData = null;
        owner.digitCount = 0;
        owner.maskedText = "";
        owner.dummyData = "";
        owner.inputView.setText("");
        owner.previewView.setText("");
        owner.clearButton.setVisibility(View.GONE);
        owner.rowClearButton.setVisibility(View.GONE);
        if (notifyListener) {
            // storeResult gets the now-null array and an empty string, so the listener sees an
            // emptied result.
            owner.storeResult(owner.encryptedData, owner.dummyData);
            owner.clickListener.onMagicVKeypadClick(owner.result);
        }
    }
}
