package com.soltato.magicvkeypad;

import android.view.View;

/**
 * A long press on the delete key clears the input.
 */
final class ButtonLongClickListener implements View.OnLongClickListener {
	private KeypadController keypadPanel;

	ButtonLongClickListener(KeypadController keypadPanel) {
		this.keypadPanel = keypadPanel;
	}

	public final boolean onLongClick(View v) {
		if (v.getId() == keypadPanel.resourceIds.getIdId(keypadPanel.resourceIds.keyFourLinesDelete))
			keypadPanel.resetInput(true);
		return true;
	}
}
