package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 확인/취소 버튼 클릭 이벤트를 담당하는 리스너 클래스.
 */
final class ConfirmCancelClickListener implements OnClickListener {
	/** PIN 데이터를 관리하는 액티비티 참조. */
	private DSNumActivity activity;

	/**
	 * ConfirmCancelClickListener를 생성한다.
	 *
	 * @param dsActivity PIN 키패드를 관리하는 DSNumActivity 인스턴스
	 */
	ConfirmCancelClickListener(DSNumActivity dsActivity) {
		super();
		this.activity = dsActivity;
	}

	/**
	 * 확인/취소 버튼 클릭 처리.
	 * 확인 시 PIN 입력값을 암호화하여 전달하고, 취소 시 입력값을 초기화합니다.
	 *
	 * @param view 클릭된 버튼 뷰 (확인 또는 취소)
	 */
	@Override
	public final void onClick(View view) {
		int keyID = view.getId();

		// The OK id is found through the numOk field, while cancel uses a literal resource name.
		if (keyID == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.numOk)) {
			this.activity.isCharOrNum = false;
			this.activity.setE2EEncDataIsExistPubKey();
			// Button type 10 means confirm; the callback runs before finish() so the result is
			// sent while the activity is still alive.
			this.activity.magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
			this.activity.mActivityOnClickInterface.onMagicVKeypadClick(this.activity.magicVKeypadResult);
			this.activity.finish();
		}
		// 취소 버튼 클릭
		else if (keyID == this.activity.searchResourceID.getIdId("num_cancel")) {
			this.activity.isCharOrNum = false;
			byte[] decData = null;
			// Encrypt data may be null when nothing was typed, and decryption is skipped in that
			// case.
			if (this.activity.magicVKeypadResult.getEncryptData() != null) {
				decData = this.activity.cryptoUtil.decryptInto(this.activity.magicVKeypadResult.getEncryptData(), null);
			}
			MagicVKeypadUtil.clearBuffer(decData);
			// Clears the encrypted data and the dummy data before button type 11 (cancel) is
			// reported, so the callback gets an empty result.
			this.activity.magicVKeypadResult.setEncryptData(null);
			this.activity.magicVKeypadResult.setDummyData("");
			this.activity.magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON);
			this.activity.mActivityOnClickInterface.onMagicVKeypadClick(this.activity.magicVKeypadResult);
			this.activity.finish();
		}
	}
}
