package com.soltato.magicvkeypad;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener {
	private VirtualKeypadController owner;
	BackspaceLongClickListener(VirtualKeypadController controllerRef) {
		super();
		owner = controllerRef;
	}

	/**
	 * 삭제 버튼을 길게 눌렀을 때 기존 입력내용을 지운다.
	 *
	 */
	@Override
	public boolean onLongClick(View v) {
		// Long-press on delete clears all input and notifies the listener.
		if (v.getId() == owner.resourceHelper.getIdId(owner.resourceHelper.keyWidgetDelete)) {
			owner.resetInput(true);
		} // IF deleted
		// Returning true consumes the long press, so no normal click on delete follows.
		return true;
	}

}
