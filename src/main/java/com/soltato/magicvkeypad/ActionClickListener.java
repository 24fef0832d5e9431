/*
 * Handles the keypad's function buttons on a DSNumActivity by matching the clicked view's id
 * against ids looked up through searchResourceID, with each action covering both its portrait and
 * row-layout button. Delete trims one character from the masked value and dummy data and swaps in
 * new encrypted data. The clear buttons reset the PIN. OK and cancel set a button type, pass
 * magicVKeypadResult to mActivityOnClickInterface and finish the activity. Replace reshuffles the
 * digit order when useReplace is set. All state is read from and written back to the shared
 * activity.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 키패드 액션 버튼(삭제, 확인, 취소, 재배치) 클릭 이벤트를 담당하는 리스너 클래스.
 */
final class ActionClickListener implements OnClickListener {
	/** PIN 데이터를 관리하는 액티비티 참조. */
	private DSNumActivity activity;

	/**
	 * ActionClickListener를 생성한다.
	 *
	 * @param dsActivity PIN 키패드를 관리하는 DSNumActivity 인스턴스
	 */
	ActionClickListener(DSNumActivity dsActivity) {
		super();
		this.activity = dsActivity;
	}

	/**
	 * 액션 버튼 클릭 처리.
	 * 삭제, 확인, 취소, 재배치 버튼의 클릭 이벤트를 처리하고 해당 동작을 수행합니다.
	 *
	 * @param view 클릭된 버튼 뷰
	 */
	@Override
	public final void onClick(View view) {
		int keyID = view.getId();

		if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyDelete) ||
				keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyRowDelete)) {
			this.activity.isCharOrNum = false;
			//한글자 지우기
			if (this.activity.magicVKeypadResult.getMaskingValue().length() > 0) {
				// The length passed here is the masked length before trimming; the trimmed masked
				// value, dummy data and encData are then stored on the result together.
				this.activity.encData = this.activity.cryptoUtil.decryptPrefix(this.activity.magicVKeypadResult.getEncryptData(),
						this.activity.magicVKeypadResult.getMaskingValue().length());
				this.activity.blank = this.activity.magicVKeypadResult.getMaskingValue();
				this.activity.blank = this.activity.blank.substring(0, this.activity.blank.length() - 1);
				this.activity.dummyData = this.activity.magicVKeypadResult.getDummyData();
				this.activity.dummyData = this.activity.dummyData.substring(0, this.activity.dummyData.length() - 1);
				// Both PIN fields get the same text because either the portrait or the row layout
				// may be showing.
				this.activity.rowInsertPin.setText(this.activity.blank);
				this.activity.insertPin.setText(this.activity.blank);
				this.activity.magicVKeypadResult.setDummyData(this.activity.dummyData);
				this.activity.magicVKeypadResult.setMaskingValue(this.activity.blank);
				this.activity.magicVKeypadResult.setEncryptData(this.activity.encData);

				// Once the last character is gone, both clear buttons are hidden.
				if (this.activity.magicVKeypadResult.getMaskingValue().length() == 0) {
					this.activity.insertBoxDelete.setVisibility(View.GONE);
					this.activity.rowInsertBoxDelete.setVisibility(View.GONE);
				}
			}
		} else if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.rowInsertBoxDelete) ||
				keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.insertBoxDelete)
				) {
			this.activity.setPinReset();
		} else if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.numRowKeyOk)) {
			this.activity.isCharOrNum = false;
			// E2E data is prepared before the callback receives the result, and finish() comes
			// only after the callback.
			this.activity.setE2EEncDataIsExistPubKey();
			this.activity.magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
			this.activity.mActivityOnClickInterface.onMagicVKeypadClick(this.activity.magicVKeypadResult);
			this.activity.finish();
		} else if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.numRowKeyCancel)) {
			// decData stays null when nothing has been entered, and that null goes to clearBuffer.
			byte[] decData = null;
			if (this.activity.magicVKeypadResult.getEncryptData() != null) {
				decData = this.activity.cryptoUtil.decryptInto(this.activity.magicVKeypadResult.getEncryptData(), null);
			}
			MagicVKeypadUtil.clearBuffer(decData);
			this.activity.isCharOrNum = false;
			// With encrypted data null and dummy data empty, the cancel callback carries no input.
			this.activity.magicVKeypadResult.setEncryptData(null);
			this.activity.magicVKeypadResult.setDummyData("");
			this.activity.magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON);
			this.activity.mActivityOnClickInterface.onMagicVKeypadClick(this.activity.magicVKeypadResult);
			this.activity.finish();
		} else if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyReplace) ||
				keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyRowReplace)
				) {
			if (this.activity.useReplace) {
				byte[] decData = this.activity.cryptoUtil.decryptInto(this.activity.magicVKeypadResult.getEncryptData(), null);
				MagicVKeypadUtil.clearBuffer(decData);
				// A new random order is stored on the result first, because applyKeyLayout reads
				// it back to relabel both layouts. The content descriptions are refreshed
				// afterwards so they match the new positions.
				this.activity.magicVKeypadResult.setRandomValue(KeypadSetting.randomDigitOrder());
				this.activity.numkeySetting.applyKeyLayout(this.activity.numKey, this.activity.rowNumKey, this.activity.useReplace, this.activity.magicVKeypadResult.getRandomValue());
				this.activity.settingContentDescription();
			} else {
				// With replacement off, the button only gets a transparent image in both layouts.
				this.activity.key_replace.setImageResource(this.activity.searchResourceID.getColorId("transparent"));
				this.activity.rowKey_replace.setImageResource(this.activity.searchResourceID.getColorId("transparent"));
			}
			this.activity.isCharOrNum = false;
		}
	}
}
