package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * 가상키패드 컨트롤러 클래스
 * 
 */
public final class VirtualKeypadController {
	/**
	 * Reads the system accessibility setting into accessibilityEnabled. If the setting is missing,
	 * the field keeps its previous value, which starts at 0, and touch listeners get bound instead
	 * of click listeners.
	 */
	private void loadAccessibilityState() {		
		try {
			accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), 
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layouter initializer
	 * 
	 */
	protected final void initialize(Context context, 
			MagicVKeypadOnClickInterface callListener, String label, int maxLength, 
			boolean multiClick, View contentView) {
		// Reference Class
		// 참조 클래스
		this.context = context;
		// initialize runs again on each reuse. Views, handlers and helper objects are built only
		// while firstShow is true, and hideKeypad sets it back to true.
		this.clickListener = callListener;
		this.parentView = contentView;
		
		// Accessibility check
		// 접근성 확인
		loadAccessibilityState();
		
		// Layout mode
		// 레이아웃 모드
		this.multiClick = multiClick;
		
		// Clear result
		// 결과 객체 초기화
		if (result != null) {
			// result is null on the very first call because initComponents has not run yet. On
			// later calls the previous field's data is cleared before new input begins.
			result.clear();
		}
		
		// First show
		// 첫번째 화면 출력인 경우
		if (firstShow == true) {
			// Initialize handler
			// 핸들러 초기화
			this.initComponents();
			
			// Find buttons
			// 버튼 객체 찾기
			if (parentView == null) {
				// Without a content view, buttons are looked up on the Activity, so context must
				// be an Activity in that case.
				digitButtons = layoutHelper.findTopRowButtons(digitButtons);
			} else {
				digitButtons = layoutHelper.findTopRowButtonsIn(digitButtons, parentView);
			}
		
			// Control buttons
			// 컨트롤 버튼
			bindButtons();
		} // First show (if)
				
		// Layout style
		// 레이아웃 스타일
		applyStyleLater();
		
		// Shuffle key
		// 키 석기 수행
		ArrayList<Byte> keyList = KeypadSetting.randomDigitOrder();
		// The two spacer keys go into the shuffled list at random places: the first at an index
		// from randomBelow(0, 4), the second from randomBelow(6, 9). Because the first insert
		// happens first, it shifts later entries before the second index is applied.
		// pickRandomDigits skips these two indices when it picks highlights.
		spacerIndexA = KeypadSetting.randomBelow(0, 4);
		keyList.add(spacerIndexA, (byte)10);
		spacerIndexB = KeypadSetting.randomBelow(6, 9);
		keyList.add(spacerIndexB, (byte)59);
		layoutHelper.applyShuffledKeys(digitButtons, keyList);
		
		// Max length
		// 최대값
		this.maxLength = maxLength;
		// E2E 암호화 사용 시 최대 길이는 120으로 제한
		if (DSVirtualKeyPad.isPublicKeySet() == true && (this.maxLength == -1 || this.maxLength > 120)) {
			// While a public key is set, the length is capped at 120. Unlimited (-1) or any larger
			// value becomes 120; smaller limits are kept.
			this.maxLength = 120;
		} // E2E max length (if)
		
		// Label
		// 레이블
		if (label != null) {
			this.label = label;
			// result comes from initComponents. When initialize runs before any first show, result
			// must already exist at this point.
			result.setFieldName(this.label);
		}
		
		// 초기화
		resetInput(false);
	}
	
	/**
	 * Runs only while firstShow is true. Every handler and helper that the listeners use is
	 * created here, so no listener may fire before this runs.
	 */
	private void initComponents() {
		// Handler
		// 핸들러
		this.mainHandler = new Handler(Looper.getMainLooper());	
		this.showHandler = new Handler(Looper.getMainLooper());
		this.hideHandler = new Handler(Looper.getMainLooper());
		this.taskHandler = new Handler(Looper.getMainLooper());
		
		// Reference Class
		// 참조 클래스
		this.keyState = new Base64RandomChar();
		this.result = new MagicVKeypadResult();
		this.cipher = new EncryptionHelper();
		this.layoutHelper = new KeypadSetting(context);
		this.deviceChecker = new DeviceTypeDetector(context);
		this.resourceHelper = new KeypadResources(context);
		
		// Find layouts
		// 레이아웃 리소스 ID값을 찾아온다. 컨텐츠 뷰가 지정된 경우 그 안에서 찾는다.
		if (parentView == null) {
			// The cast needs context to be an Activity whenever no content view was passed.
			this.keypadLayout = (LinearLayout)((Activity)context).findViewById(
					resourceHelper.getIdId(resourceHelper.numKeypadWidgetLayout));
			this.secondaryLayout = (LinearLayout)((Activity)context).findViewById(
					resourceHelper.getIdId(resourceHelper.numWidgetKeypadRes));
		} else {
			this.keypadLayout = (LinearLayout)parentView.findViewById(
					resourceHelper.getIdId(resourceHelper.numKeypadWidgetLayout));
			this.secondaryLayout = (LinearLayout)parentView.findViewById(
					resourceHelper.getIdId(resourceHelper.numWidgetKeypadRes));
		}
		// The 80dp side padding is used only for the tablet style in ApplyLayoutStyleRunnable.
		this.horizontalPadding = (int)layoutHelper.dpToPx(80);
	}
	
	/**
	 * Bind buttons
	 * 버튼 등록
	 * 
	 */
	private void bindButtons() {
		ImageButton delButton, okButton;
		if (parentView == null) {
			// 레이아웃 리소스 ID값을 찾아온다. 컨텐츠 뷰가 지정된 경우 그 안에서 찾는다.
			delButton = (ImageButton)((Activity)context).findViewById(resourceHelper.getIdId(
					resourceHelper.keyWidgetDelete));
			// If the resources do not contain either control button, these lookups give null and
			// setOnClickListener below fails.
			okButton = (ImageButton)((Activity)context).findViewById(resourceHelper.getIdId(
					resourceHelper.numWidgetKeyOk));
		} else {
			delButton = (ImageButton)parentView.findViewById(resourceHelper.getIdId(
					resourceHelper.keyWidgetDelete));
			okButton = (ImageButton)parentView.findViewById(resourceHelper.getIdId(
					resourceHelper.numWidgetKeyOk));
		}
		
		// Find buttons
		// 버튼 객체 찾기
		if (parentView == null) {
			digitButtons = layoutHelper.findTopRowButtons(digitButtons);
		} else {
			digitButtons = layoutHelper.findTopRowButtonsIn(digitButtons, parentView);
		}
		
		// Control buttons
		// 제어용 버튼들
		delButton.setOnClickListener(controlClickListener);
		okButton.setOnClickListener(controlClickListener);
		// 삭제 버튼 롱클릭 리스너 설정
		delButton.setOnLongClickListener(longClickListener);
		
		// Bind listeners (accessibility)
		// 접근성 서비스를 사용하는 경우 클릭 리스너로 설정
		if (accessibilityEnabled == 1) {
			// With accessibility on, digits use click listeners so that accessibility services can
			// trigger them. Touch listeners are not bound in that case.
			for (int i = 0; i < digitButtons.length; i++) {
				digitButtons[i].setOnClickListener(digitClickListener);
			}
		}
		// Without accessibility, bind touch listener
		// 접근성 서비스를 사용하지 않는 경우 터치 리스너로 설정
		else {
			// Multi-click mode uses the listener that highlights three decoy keys on each
			// press.
			if (multiClick == false) {
				for (int i = 0; i < digitButtons.length; i++) {
					digitButtons[i].setOnTouchListener(touchListener);
				}
			} else {
				for (int i = 0; i < digitButtons.length; i++) {
					digitButtons[i].setOnTouchListener(highlightTouchListener);
				}
			}
		} // Without accessibility, bind touch listener (else)
	}

	
	// 미리 클릭한 버튼 위치를 기준으로 3개 버튼을 뽑음 (중복, 특수 버튼 제외)
	int[] pickRandomDigits(int clickedIndex) {
		// Returns three distinct positions in 0..9. None of them equals clickedIndex or either spacer
		// index. There must be at least three such positions, or the loop never ends.
		int[] positions = new int[3];
		SecureRandom r = new SecureRandom();
		
		for (int i = 0; i < positions.length; i++) {
			// 0~9 추출
			positions[i] = r.nextInt(10);
			
			// 새로고침 or 공백 or 기존 클릭한 버튼위치는 비사용
		    if (positions[i] == clickedIndex || positions[i] == spacerIndexA || positions[i] == spacerIndexB) { 
		    	// Rejected draws step i back, so the same slot is drawn again.
		    	i--; 
		    	continue;  
		    }  
		    
		    // 3개의 숫자가 중복이면 1개만 추출
		    for (int j = 0; j < i; j++) {
                // A draw that repeats an earlier slot is also drawn again.
                if (positions[i]==positions[j]) { 
                	i--;
    				break;
    			}
		    }
		}
		
		return positions;
	}
	
	int horizontalPadding = 0;
	
	private void applyStyleLater() {
		retryCount = 0;
		// Posted to the main looper so the style is applied after the current layout pass.
		new Handler(Looper.getMainLooper()).post(new ApplyLayoutStyleRunnable(this));
	}

	
	private String getDummyDigits() {
		return dummyDigits;
	}
	
	/**
	 * Pass result to listener
	 * 결과값을 결과 객체에 설정한다.
	 * 
	 */
	void pushResult(byte[] inputCipher, String buf) {
		// Button type 12 marks a digit or data-update event in the result.
		result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
		result.setEncryptData(inputCipher);
		result.setDummyData(buf);
	}
	
	/**
	 * 입력값을 초기화한다. notify가 true이면 콜백 리스너에 결과를 전달한다.
	 * 
	 */
	protected final void resetInput(boolean notify) {
		// Posted rather than run directly, so the reset runs on the main thread after any queued
		// input handling.
		new Handler(Looper.getMainLooper()).post(new ResetInputRunnable(this, notify));
	}
	
	protected final byte[] getEncryptedInput() {
		return buildEncryptedData();
	}
	
	/**
	 * 입력값의 복사본을 반환한다. 공개키가 설정된 경우 E2E 암호화하여 반환한다.
	 * 
	 */
	final byte[] buildEncryptedData() {
		// Returns null when there is no input yet.
		if (encryptedData == null) {
			return null;
		}
		if (DSVirtualKeyPad.isPublicKeySet()) {
			byte[] plain = null;
			try {
				// The stored data is decrypted, re-encrypted for end-to-end use, and the plaintext
				// buffer is cleared in finally on every path.
				plain = cipher.decryptInto(encryptedData, null);
				byte[] e2eData;
				if ((e2eData = cipher.encrypt(plain)) == null) {
					return null;
				}
				return e2eData.clone();
			} catch (Exception e) {
				Logger.debug("MagicVKeypad", "getE2EEncData Error :" + e.getMessage());
				return null;
			} finally {
				MagicVKeypadUtil.clearBuffer(plain);
			}
		}
		// A clone is returned so callers cannot change the stored input.
		return encryptedData.clone();
	}
	
	protected final boolean isKeypadShown() {
		return shown;
	}
	
	// 키패드 출력
	protected final void showKeypad() {
		if (hideHandler != null) {
			hideHandler.removeMessages(0);
		}
		// Posting while a hide is still queued would flicker, so any pending hide is dropped
		// first.
		showHandler.post(new ShowLayoutRunnable(this));
		shown = true;
	}
	
	private float toPixels(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
	
	// 키패드 감추기
	protected final void hideKeypad() {
		mainHandler.removeMessages(0);
		showHandler.removeMessages(0);
		hideHandler.post(new HideLayoutRunnable(this));
		shown = false;
		// Setting firstShow back to true makes the next initialize rebuild the components and
		// rebind the buttons.
		firstShow = true;
	}

	int maxLength = -1; 		// 무제한
	byte[] encryptedData; 		// 암호화된 사용자 input
	String displayText = "";
	/**
	 * Holds one random dummy digit per key press. It is what the callback sees as the typed text,
	 * and its length follows digitCount.
	 */
	String dummyDigits = "";	// 임의 생성된 더미 입력값
	
	private View.OnClickListener digitClickListener = new DigitClickListener(this);
	private View.OnTouchListener highlightTouchListener = new ButtonHighlightTouchListener2(this);
		
	private View.OnTouchListener touchListener = new ButtonTouchListener2(this);
		
	/**
	 * Set when the touch moves off the pressed button
	 * 
	 */
	boolean moved = false;

	/**
	 * Reset input when long press on delete button
	 * 삭제버튼을 길게 누를 경우 이벤트 발생.
	 * 
	 */
	private View.OnLongClickListener longClickListener = new BackspaceLongClickListener(this);
	
	// 삭제, OK 버튼 클릭 리스너
	private View.OnClickListener controlClickListener = new ControlClickListener(this);
		
	private int counter = 0;
	private boolean enabled = true;
	private boolean shown = false;
		
	Context context = null;
	LinearLayout keypadLayout = null;
	
	MagicVKeypadOnClickInterface clickListener = null;
	Handler mainHandler = null;
	// 패드 출력 핸들러, 패드 감추는 핸들러
	private Handler showHandler = null, hideHandler = null;
	
	KeypadSetting layoutHelper = null;
	KeypadResources resourceHelper = null;
	private Base64RandomChar keyState = null;
	MagicVKeypadResult result = null;
	String label = null;
	private Boolean readyFlag = true;
	private ContentTopCalculator optionsHolder = null;
	private LinearLayout secondaryLayout = null;
	
	/**
	 * Holds 12 buttons, and digit indexes 0..11 point into this array. pickRandomDigits only
	 * returns values in 0..9.
	 */
	ImageButton[] digitButtons = new ImageButton[12]; // 버튼(ImageButton형) 12개
		
	int digitCount = 0;
	EncryptionHelper cipher = null;
	Boolean firstShow = true;
	
	private Handler taskHandler = null;
	private Runnable pendingTask;
	/**
	 * Checked on first layout
	 * 
	 */
	Boolean needsLayout = true;

	DeviceTypeDetector deviceChecker = null;
	
	private boolean pending = false;
	private int retryCount = 0;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

	// Layout mode
	// 레이아웃 모드
	private boolean multiClick = false;
	
	// Randomized spacer button indices
	// 랜덤한 스페이서 버튼(ReNum, 공백)) 위치
	int spacerIndexA;
	/**
	 * Set on every initialize. Both are indices into the shuffled key list.
	 */
	int spacerIndexB;
	
	// Content view
	// 컨텐츠 뷰 저장
	private View parentView = null;
	
	
	// 접근성 서비스 사용 여부
	private int accessibilityEnabled = 0;
}
