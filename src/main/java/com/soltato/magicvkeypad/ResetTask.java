/*
 * Runnable that wipes a KeypadController's input: encryptData is zeroed and dropped, spare goes to
 * 0 and dummyDigits to empty. When notifyOnClear is true, this cleared state with null data is
 * stored and sent to onClickInterface.
 */
package com.soltato.magicvkeypad;

final class ResetTask implements Runnable {
    private KeypadController keypad;
    private boolean notifyOnClear;

    ResetTask(KeypadController keypad, boolean notifyOnClear) {
        this.keypad = keypad;
        this.notifyOnClear = notifyOnClear;
    }

    @Override
    public final void run() {
        // The bytes are overwritten before the reference is dropped, so the old array holds zeros
        // even if other code still refers to it.
        if (this.keypad.encryptData != null && this.keypad.encryptData.length > 0) {
            for (int i = 0; i < this.keypad.encryptData.length; ++i) {
                this.keypad.encryptData[i] = 0;
            }
        }
        this.keypad.encryptData = null;
        this.keypad.spare = 0;
        this.keypad.dummyDigits = "";
        MagicVKeypadUtil.clearBuffer(null);
        if (this.notifyOnClear) {
            this.keypad.storeResult(this.keypad.encryptData, this.keypad.dummyDigits);
            this.keypad.onClickInterface.onMagicVKeypadClick(this.keypad.result);
        }
    }
}
