/*
 * Handles the delete and OK buttons. Delete removes the last entry from the encrypted buffer,
 * drops one dummy digit and notifies the listener, and only then lowers digitCount. OK sends the
 * output of buildEncryptedData as an OK-button result.
 */
package com.soltato.magicvkeypad;

import android.view.View;

/**
 * 삭제 버튼 혹은 OK 버튼을 클릭했을 경우 이벤트를 처리하기위한 루틴
 * 
 * 
 * Special button event handler
 * 
 */
final class ControlClickListener implements View.OnClickListener {
	private VirtualKeypadController owner;

	ControlClickListener(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	@Override
	public void onClick(View vw) {
		int id = vw.getId();
		//Field name check
		if (owner.label != null && !owner.label.equalsIgnoreCase("")) {
			owner.result.setFieldName(owner.label);
		}

		if (id == owner.resourceHelper.getIdId(owner.resourceHelper.keyWidgetDelete)) {
			// With no digits entered, delete does nothing and sends no callback.
			if (owner.digitCount > 0) {
				owner.encryptedData = owner.cipher.decryptPrefix(owner.encryptedData, owner.digitCount);
			} else {
				return;
			}

			// Each entered digit appended one dummy character, so with digitCount above zero the
			// string is never empty here.
			owner.dummyDigits = owner.dummyDigits.substring(0, owner.dummyDigits.length() - 1);
			owner.pushResult(owner.encryptedData, owner.dummyDigits);
			owner.clickListener.onMagicVKeypadClick(owner.result);
			owner.digitCount--;
		} else if (id == owner.resourceHelper.getIdId(owner.resourceHelper.numWidgetKeyOk)) {  // If OK selected
			owner.result.setEncryptData(owner.buildEncryptedData());
			owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON); 
			owner.clickListener.onMagicVKeypadClick(owner.result);
		} 
	}
}
