package com.soltato.magicvkeypad;

import android.view.View;

/**
 * A long press on the masking key reveals the masked input.
 */
final class ButtonLongClickListener implements View.OnLongClickListener {
	private KeypadController keypadPanel;

	ButtonLongClickListener(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final boolean onLongClick(View v) {
		if (v.getId() == keypadPanel.resourceIds.getViewId(keypadPanel.resourceIds.maskingKey))
			keypadPanel.showMasking(true);
		return true;
	}
}
