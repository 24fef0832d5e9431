package com.soltato.magicvkeypad;

/**
 * PIN 텍스트 갱신을 담당하는 Runnable 클래스.
 * 마스킹된 PIN 문자열을 UI에 반영합니다.
 */
final class PinTextUpdater implements Runnable {
	/** PIN 데이터를 관리하는 액티비티 참조. */
	private DSNumActivity activity;

	/**
	 * PinTextUpdater를 생성한다.
	 *
	 * @param dsActivity PIN 키패드를 관리하는 DSNumActivity 인스턴스
	 */
	PinTextUpdater(DSNumActivity dsActivity) {
		this.activity = dsActivity;
	}

	/**
	 * PIN 텍스트 갱신 실행.
	 * blank 문자열을 PIN 표시 영역에 설정합니다.
	 */
	@Override
	public final void run() {
		this.activity.rowInsertPin.setText(this.activity.blank);
		this.activity.insertPin.setText(this.activity.blank);
	}
}
