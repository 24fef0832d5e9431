/*
 * Clears all input: it zeroes the encrypted buffer before dropping it and resets the count,
 * display text and dummy digits. When notify is set, it pushes the emptied result to the listener.
 */
package com.soltato.magicvkeypad;

/**
 * Input reset runnable
 * 
 */
final class ResetInputRunnable implements Runnable {
	private VirtualKeypadController owner;
	private boolean notify = true;

	ResetInputRunnable(VirtualKeypadController controllerRef, boolean notify) {
		owner = controllerRef;
		this.notify = notify;
	}

	@Override
	public void run() {
		if (owner.encryptedData != null && owner.encryptedData.length > 0) {
			for (int i = 0; i < owner.encryptedData.length; i++) {
				// Zeroed in place so the released array keeps no input.
				owner.encryptedData[i] = 0;
			}
		}
		owner.encryptedData = null;

		owner.digitCount = 0;
		owner.displayText = "";
		owner.dummyDigits = "";
		
		MagicVKeypadUtil.clearBuffer(null);
		
		if (notify == true) {
			owner.pushResult(owner.encryptedData, owner.dummyDigits);
			owner.clickListener.onMagicVKeypadClick(owner.result);
		} // IF does notification
	}
}
