package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnLongClickListener;

/**
 * PIN 초기화 롱클릭 이벤트를 담당하는 리스너 클래스.
 * 삭제 버튼 롱클릭 시 PIN 입력을 리셋합니다.
 */
final class PinResetLongClickListener implements OnLongClickListener {
	/** PIN 데이터를 관리하는 액티비티 참조. */
	private DSNumActivity activity;

	/**
	 * PinResetLongClickListener를 생성한다.
	 *
	 * @param dsActivity PIN 키패드를 관리하는 DSNumActivity 인스턴스
	 */
	PinResetLongClickListener(DSNumActivity dsActivity) {
		super();
		this.activity = dsActivity;
	}

	/**
	 * 롱클릭 이벤트 처리.
	 * 삭제 버튼 롱클릭 시 PIN을 초기화합니다.
	 *
	 * @param view 롱클릭된 뷰
	 * @return 이벤트 처리 완료 여부 (항상 true)
	 */
	@Override
	public final boolean onLongClick(View view) {

		// The portrait and landscape delete keys both lead to the same reset.
		if (view.getId() == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyDelete) ||
				view.getId() == this.activity.searchResourceID.getIdId(this.activity.searchResourceID.keyRowDelete)
				) {
			this.activity.setPinReset();
		}

		// Always returns true so the long press is consumed and no normal click on delete follows
		// it.
		return true;
	}
}
