/*
 * Handles a digit key click on a DSNumActivity. When the masked value has reached pinMaxLength, it
 * reports OverClick to the callback and adds nothing. Otherwise it finds the clicked key's index
 * in the key array for the current orientation and sends it a hover accessibility event. The index
 * and the current key characters then go to cryptoUtil.appendListByte to extend the encrypted
 * data, and a random dummy digit is added. The result is stored and masking() refreshes the
 * display.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;

/**
 * 숫자 키패드 클릭 이벤트를 담당하는 리스너 클래스.
 */
final class NumKeyClickListener implements OnClickListener {
	/** PIN 데이터를 관리하는 액티비티 참조. */
	private DSNumActivity activity;

	/**
	 * NumKeyClickListener를 생성한다.
	 *
	 * @param dsActivity PIN 키패드를 관리하는 DSNumActivity 인스턴스
	 */
	NumKeyClickListener(DSNumActivity dsActivity) {
		super();
		this.activity = dsActivity;
	}

	/**
	 * 키패드 숫자 버튼 클릭 처리.
	 * 입력된 숫자를 암호화하여 저장하고 마스킹 화면을 갱신합니다.
	 *
	 * @param view 클릭된 숫자 키 뷰
	 */
	@Override
	public final void onClick(View view) {
		// Stays -1 if no key id matches, and is passed to appendListByte as is.
		int keyIndex = -1;
		// 입력 length를 넘어서는 경우 처리
		if (this.activity.pinMaxLength != -1 && this.activity.magicVKeypadResult.getMaskingValue().length() >= this.activity.pinMaxLength) {
			// A pinMaxLength of -1 means no limit. For example, with a maximum of 6 and 6 masked
			// characters, the click only reports OverClick.
			if (this.activity.pinMaxLength != -1 && this.activity.magicVKeypadResult.getMaskingValue().length() >= this.activity.pinMaxLength) {
				byte[] decData = this.activity.cryptoUtil.decryptInto(this.activity.magicVKeypadResult.getEncryptData(), null);
				MagicVKeypadUtil.clearBuffer(decData);
				this.activity.magicVKeypadResult.setButtonType(MagicVKeypadType.OverClick);
				this.activity.mActivityOnClickInterface.onMagicVKeypadClick(this.activity.magicVKeypadResult);
				return;
			}
			return;
		}
		// Portrait uses numKey and any other orientation uses rowNumKey.
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int i = 0; i < this.activity.numKey.length; i++) {
				if (view.getId() == this.activity.numKey[i].getId()) {
					keyIndex = i;
				}
			}
			if (keyIndex >= 0) {
				this.activity.numKey[keyIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		} else {
			for (int i = 0; i < this.activity.rowNumKey.length; i++) {
				if (view.getId() == this.activity.rowNumKey[i].getId()) {
					keyIndex = i;
				}
			}
			if (keyIndex >= 0) {
				this.activity.rowNumKey[keyIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		}
		this.activity.mHandler.removeMessages(0);
		this.activity.encData = this.activity.cryptoUtil.appendListByte(keyIndex, this.activity.numkeySetting.getCurrentChars(), this.activity.magicVKeypadResult.getEncryptData());

		new Base64RandomChar();
		// Math.random()*10 truncated gives 0–9, so 0.73 yields 7; one dummy digit is added per key
		// press.
		this.activity.dummyData += String.valueOf((int) (Math.random() * 10));

		this.activity.magicVKeypadResult.setEncryptData(this.activity.encData);
		// Digit input sets isCharOrNum to true, whereas every action button sets it to false.
		this.activity.isCharOrNum = true;
		this.activity.masking();
	}
}
