package com.soltato.magicvkeypad;

/**
 * Clears all input. When notifyListener is true, it also tells the listener with the emptied result.
 */
final class ClearRunnable implements Runnable {
    private boolean notifyListener;
    private KeypadView owner;

    ClearRunnable(KeypadView owner, boolean notifyListener) {
        this.owner = owner;
        this.notifyListener = notifyListener;
    }

    @Override
    public final void run() {
        // Wipe the input bytes before dropping the reference
        if (owner.inputBuffer != null && owner.inputBuffer.length > 0) {
            for (int i = 0; i < owner.inputBuffer.length; i++) {
                owner.inputBuffer[i] = 0;
            }
        }
        MagicVKeypadUtil.clearBuffer(null);
        // Set to null only after zeroing, so no other reference keeps the digits.
        owner.inputBuffer = null;
        owner.pressCount = 0;
        owner.inputText = "";
        if (notifyListener) {
            owner.updateResult(owner.inputBuffer, owner.inputText);
            owner.clickListener.onMagicVKeypadClick(owner.result);
        }
    }
}
