package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * MagicVKeypad 키패드의 입력 처리, 레이아웃 관리,
 * 암호화/복호화 및 마스킹 그리드 표시 등을 담당하는 메인 컨트롤러 클래스.
 */
public final class KeypadController {
	/** 키패드의 12개 버튼 참조 배열. */
	ImageButton[] numKeys = new ImageButton[12];
	/** 암호화된 입력 데이터. */
	byte[] encryptData;
	/** 키마다 하나씩 붙는 임의의 더미 숫자 문자열. */
	String dummyDigits = "";
	/** 터치가 키 밖으로 벗어났는지 여부. */
	boolean moved = false;
	/** 최대 입력 길이 (-1이면 무제한). */
	int maxLength = -1;
	/** 사용자 입력 잠금 여부. */
	private boolean locked = false;
	/** 안드로이드 Context 참조. */
	Context context = null;
	/** 키패드 레이아웃 LinearLayout 컨테이너. */
	LinearLayout keyLayout = null;
	/** 입력 결과 콜백 인터페이스. */
	MagicVKeypadOnClickInterface onClickInterface = null;
	/** 메인 스레드 핸들러. */
	Handler mainHandler = null;
	/** 키패드 표시용 핸들러. */
	private Handler showHandler = null;
	/** 키패드 숨김용 핸들러. */
	private Handler hideHandler = null;
	/** 키패드 레이아웃 관리자. */
	KeypadSetting keypadLayout = null;
	/** 리소스 ID 관리 클래스. */
	KeypadResources resourceIds = null;
	/** 키패드 입력 결과를 담는 객체. */
	MagicVKeypadResult result = null;
	/** 입력창 이름. */
	String fieldName = null;
	/** 가로 모드 키패드 LinearLayout 컨테이너. */
	private LinearLayout rowKeyLayout = null;
	int spare = 0;
	/** 암호화/복호화를 담당하는 유틸리티. */
	EncryptionHelper cryptoHelper = null;
	/** true이면 initialize에서 구성 요소를 새로 만들고 버튼을 설정한다. */
	Boolean useRandom = true;
	Boolean showDummy = true;
	/** 디바이스 설정 감지기. */
	DeviceTypeDetector deviceChecker = null;
	/** 멀티 클릭 여부. */
	private boolean multiClick = false;
	/** 재배치 버튼 사용 여부. */
	private boolean useReplace = false;
	/** 접근성 설정 값 (1이면 활성화). */
	private int accessibilityEnabled = 0;
	/** 태블릿 좌우 여백(px). */
	int horizontalPadding = 0;
	/** 랜덤하게 섞인 키 코드 순서 리스트. */
	ArrayList keyCodes;
	/** 키패드 루트 뷰. */
	private View rootView = null;
	/** 숫자 키 클릭 리스너 (접근성 모드). */
	private OnClickListener numKeyClickListener = new ButtonClickListener(this);
	/** 키 터치 리스너 (일반 모드). */
	private OnTouchListener keyTouchListener = new ButtonTouchListener(this);
	/** 키 터치 하이라이트 리스너 (터치 모드). */
	private OnTouchListener highlightTouchListener = new ButtonHighlightTouchListener(this);
	/** 롱클릭 초기화 리스너. */
	private OnLongClickListener deleteLongClickListener = new ButtonLongClickListener(this);
	/** 버튼 클릭 리스너 (삭제, 확인, 재배치). */
	private OnClickListener buttonClickListener = new KeypadClickListener(this);

	/** 접근성 설정 상태를 로드합니다. */
	private void loadAccessibilityState() {
		try {
			// Throws SettingNotFoundException when the key is missing; the value then stays 0 and
			// the keys get touch listeners instead of click listeners.
			this.accessibilityEnabled = Settings.Secure.getInt(this.context.getContentResolver(), "accessibility_enabled");
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 컨트롤러 초기화.
	 *
	 * @param context       안드로이드 Context
	 * @param onClickInterface 입력 결과 콜백 인터페이스
	 * @param fieldName       입력창 이름
	 * @param maxLength     최대 입력 길이 (-1이면 무제한)
	 * @param multiClick    멀티 클릭 여부
	 * @param useReplace 재배치 버튼 사용 여부
	 * @param rootView      키패드 루트 뷰 (null이면 Activity에서 검색)
	 */
	protected final void initialize(Context context, MagicVKeypadOnClickInterface onClickInterface, String fieldName, int maxLength, boolean multiClick, boolean useReplace, View rootView) {
		this.context = context;
		this.onClickInterface = onClickInterface;
		this.rootView = rootView;
		// Must run before setupButtons, which picks the listener type from accessibilityEnabled.
		loadAccessibilityState();
		this.multiClick = multiClick;
		this.useReplace = useReplace;
		// 이전 결과 초기화
		if (this.result != null) {
			this.result.clear();
		}

		// When useRandom is false, the handlers, result and layout manager created earlier are
		// reused; keypadLayout must already exist.
		if (this.useRandom.booleanValue()) {
			initComponents(); // 클래스형 변수 대입(객체)

			// 버튼 바인딩 및 리스너 설정
			if (this.rootView == null) {
				this.numKeys = this.keypadLayout.findLetterButtons(this.numKeys);
			} else {
				this.numKeys = this.keypadLayout.findLetterButtonsIn(this.numKeys, this.rootView);
			}

			setupButtons();
		}

		// The update is posted to the main looper, so it runs after initialize returns and sees
		// maxLength and the shuffled keys.
		new Handler(Looper.getMainLooper()).post(new KeypadPaddingRunnable(this));

		//키패드 순서 랜덤
		this.keyCodes = KeypadSetting.randomizeKeySequence();
		this.keypadLayout.applyShuffledLetters(this.numKeys, this.keyCodes);

		this.maxLength = maxLength;

		// 조건에 따라 최대 입력 길이를 120으로 제한
		if (DSVirtualKeyPad.isPublicKeySet()) {
			if (this.maxLength == -1 || this.maxLength > 120) {
				this.maxLength = 120;
			}
		}

		if (fieldName != null) {
			//입력창 이름 매칭
			this.fieldName = fieldName;
			this.result.setFieldName(this.fieldName);
		}
		this.resetInput(false);
	}


	/** 클래스 변수 초기화. */
	private void initComponents() {
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.showHandler = new Handler(Looper.getMainLooper());
		this.hideHandler = new Handler(Looper.getMainLooper());
		this.result = new MagicVKeypadResult();
		this.cryptoHelper = new EncryptionHelper();
		this.keypadLayout = new KeypadSetting(this.context);
		this.deviceChecker = new DeviceTypeDetector(this.context);
		this.resourceIds = new KeypadResources(this.context);

		if (this.rootView == null) {
			// Without a root view, the context must be an Activity, or the cast fails.
			this.keyLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadFourLines));
			this.rowKeyLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numFourLinesKeypad));
		} else {
			this.keyLayout = (LinearLayout) this.rootView.findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadFourLines));
			this.rowKeyLayout = (LinearLayout) this.rootView.findViewById(this.resourceIds.getIdId(this.resourceIds.numFourLinesKeypad));
		}

		// horizontalPadding : tablet side padding
		this.horizontalPadding = (int) this.keypadLayout.dpToPx(80);
	}


	/**
	 * 버튼 및 리스너 - 클래스 필드에 저장 (리스너에서 getId로 매칭)
	 */
	private void setupButtons() {
		//Ok, Delete 레이아웃 분기처리
		ImageButton okButton;
		ImageButton deleteButton;
		ImageButton replaceButton;

		if (this.rootView == null) {
			deleteButton = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesDelete));
			okButton = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesOk));
			replaceButton = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesReplace));
		} else {
			deleteButton = (ImageButton) this.rootView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesDelete));
			okButton = (ImageButton) this.rootView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesOk));
			replaceButton = (ImageButton) this.rootView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesReplace));
		}

		// Looks the letter buttons up again, as initialize already did, so the listeners below are
		// attached to the current instances.
		if (this.rootView == null) {
			this.numKeys = this.keypadLayout.findLetterButtons(this.numKeys);
		} else {
			this.numKeys = this.keypadLayout.findLetterButtonsIn(this.numKeys, this.rootView);
		}

		//기능키 클릭이벤트
		deleteButton.setOnClickListener(this.buttonClickListener);
		okButton.setOnClickListener(this.buttonClickListener);
		if (this.useReplace) {
			replaceButton.setOnClickListener(this.buttonClickListener);
			replaceButton.setEnabled(true);
		} else {
			replaceButton.setImageResource(android.R.color.transparent);
			replaceButton.setEnabled(false);
		}
		//기능키 롱클릭이벤트
		deleteButton.setOnLongClickListener(this.deleteLongClickListener);

		// 접근성 설정이 on 되어 있으면 클릭 리스너, 아니면 터치 옵션에 따라 터치 리스너 설정
		if (this.accessibilityEnabled == 1) {
			for (int i = 0; i < this.numKeys.length; i++) {
				this.numKeys[i].setOnClickListener(this.numKeyClickListener);
			}
		} else if (!this.multiClick) {
			for (int i = 0; i < this.numKeys.length; i++) {
				this.numKeys[i].setOnTouchListener(this.keyTouchListener);
			}
		} else { //터치 옵션 true
			for (int i = 0; i < this.numKeys.length; i++) {
				this.numKeys[i].setOnTouchListener(this.highlightTouchListener);
			}
		}
	}

	/**
	 * spareIndex가 아니고 키 코드가 10, 59가 아닌 서로 다른 키 인덱스 3개를 무작위로 고른다.
	 */
	int[] pickRandomKeyIndices(int pressedIndex) {
		int last = 0;
		int[] randomSequence = new int[3];
		Random rand = new Random();

		while (last < 3) {
			int index = rand.nextInt(12);
			if (index != pressedIndex) {
				int keyCode = ((Byte) this.keyCodes.get(index)).byteValue();
				if (keyCode != 10 && keyCode != 59) {
					boolean repeat = false;

					int i;
					for (i = 0; i < last; ++i) {
						if (randomSequence[i] == index) {
							repeat = true;
							break;
						}
					}

					if (!repeat) {
						randomSequence[last++] = index;
					}
				}
			}
		}

		return randomSequence;
	}

	private void postRefresh() {
		new Handler(Looper.getMainLooper()).post(new KeypadPaddingRunnable(this));
	}

	/**
	 * 마스킹될 문자열 리턴
	 *
	 * @return : 문자열
	 */
	private String getDummyDigits() {
		return this.dummyDigits;
	}

	// 결과 객체에 버튼 타입(12)과 데이터를 설정
	void storeResult(byte[] encData, String dummyData) {
		this.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
		this.result.setEncryptData(encData);
		this.result.setDummyData(dummyData);
	}

	/**
	 * 입력된 데이터를 지운다.
	 *
	 * @param notifyOnClear true이면 지운 뒤 리스너를 호출
	 */
	protected final void resetInput(boolean notifyOnClear) {
		new Handler(Looper.getMainLooper()).post(new ResetTask(this, notifyOnClear));
	}

	/**
	 * Returns null when nothing was entered or E2E encryption fails.
	 */
	protected final byte[] getE2EEncData() {
		return getEncDataCopy();
	}

	final byte[] getEncDataCopy() {
		if (this.encryptData == null) {
			return null;
		}

		// With a public key set, the stored data is decrypted and re-encrypted for E2E; the
		// plaintext buffer is cleared in finally on every path.
		if (DSVirtualKeyPad.isPublicKeySet()) {
			byte[] dataToEncrypt = null;
			try {
				// 암호화된 데이터를 복호화한 뒤 다시 암호화함.
				dataToEncrypt = this.cryptoHelper.decryptInto(this.encryptData, null);
				byte[] e2eData = this.cryptoHelper.encrypt(dataToEncrypt);
				if (e2eData == null) return null;
				return e2eData.clone();
			} catch (Exception e) {
				Logger.debug("MagicVKeypad", "getE2EEncData Error :" + e.getMessage());
				return null;
			} finally {
				MagicVKeypadUtil.clearBuffer(dataToEncrypt);
			}
		}

		// Without a public key, a copy is returned so that callers cannot change the internal
		// buffer.
		return this.encryptData.clone();
	}

	protected final boolean isInputLocked() {
		return this.locked;
	}

	// 키패드를 보여준다.
	protected final void lockInput() {
		// hideHandler is null until initComponents has run; showHandler below has no such check
		// and must already exist.
		if (this.hideHandler != null) {
			this.hideHandler.removeMessages(0);
		}
		this.showHandler.post(new ShowKeypadTask(this));
		this.locked = true;
	}

	private float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
	}


	// 키패드를 숨긴다.
	protected final void unlockInput() {
		this.mainHandler.removeMessages(0);
		this.showHandler.removeMessages(0);
		// hideHandler is used without a null check, so unlockInput requires that initialize has
		// already run.
		this.hideHandler.post(new HideViewTask(this));
		this.locked = false;
		// Sets useRandom so that the next initialize rebuilds the components and buttons.
		this.useRandom = true;
	}
}
