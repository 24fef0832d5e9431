/*
 * Shows a number keypad whose digit buttons, and a mirrored second set, get their values from key
 * data kept in a retained TaskFragment, so key data, display text and dummy text survive
 * configuration changes. onCreate inflates the layout through LayoutHelper and finds or adds the
 * fragment. It then reads the caller's options from the launching Intent in initializeState, binds
 * listeners, assigns digits and shows the portrait or landscape views. clearInput and
 * updateInputDisplay set both display TextViews to the same text and write the new state back to
 * the fragment. keypadController is started at the end of setup and released in onDestroy.
 */
package com.soltato.magicvkeypad.activitytype;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltato.magicvkeypad.CipherHelper;
import com.soltato.magicvkeypad.DSVirtualKeyPad;
import com.soltato.magicvkeypad.DeviceLayoutChecker;
import com.soltato.magicvkeypad.KeyDataFormatter;
import com.soltato.magicvkeypad.KeypadController;
import com.soltato.magicvkeypad.KeypadHelper;
import com.soltato.magicvkeypad.LayoutHelper;
import com.soltato.magicvkeypad.TaskFragment;

/**
 * 숫자패드 Activity.
 */
public class DSNumActivity extends FragmentActivity {
	/**
	 * 키 입력 상태 최대 길이.
	 */
	private static final int MAX_INPUT_LENGTH = 120;

	/*
	 * 뷰에서 사용되는 인자들
	 */
	ImageButton[] digitButtons = new ImageButton[10];
	/**
	 * Parallel to digitButtons: index i of both arrays gets the same listener and the same content
	 * description, so the two arrays must have the same length.
	 */
	ImageButton[] digitButtonsMirror = new ImageButton[10];
	TextView primaryDisplay = null, secondaryDisplay = null;

	/*
	 * 결과값 처리에 사용되는 인자들
	 */
	byte[] encryptedData;
	/**
	 * Built by updateInputDisplay according to maskingMode, then stored in the fragment so the
	 * next keystroke or a recreated activity continues from it.
	 */
	String displayText = ""; // 별표 시 디스플레이 되는 글자
	/**
	 * Grows by KeypadHelper.randomString(0, 10) on every displayed keystroke and is emptied only
	 * by clearInput.
	 */
	String dummyText = "";
	/**
	 * Taken from the caller; when DSVirtualKeyPad.isEnabled(), -1 or anything above
	 * MAX_INPUT_LENGTH becomes 120 (e.g. 200 gives 120, while 8 stays 8).
	 */
	int maxLength = -1; // 최대 입력 길이
	/**
	 * Selects a branch in updateInputDisplay for values 0 to 3; any other value leaves the stored
	 * display text unchanged.
	 */
	int maskingMode = 0; // 마스킹 타입
	/**
	 * When false, updateInputDisplay still shows the clear buttons but changes no text.
	 */
	Boolean inputEnabled = true; // 입력 가능 유무 확인하기 위해

	/*
	 * 기능 제한 관련 인자들
	 */
	private Boolean screenshotEnabled = true; // Screenshot 허용 유무
	private Boolean portraitFixed = false; // 생성 시 orientation 고정 여부

	/*
	 * 각 orientation layout들을 위한 변수들.
	 */
	private LinearLayout portraitLayout = null;
	private LinearLayout landscapeLayout = null;
	private LinearLayout bottomLayout = null;

	/*
	 * 내부 사용되는 Helper 클래스들 및 Object.
	 */
	Intent intent = null; // Activity 생성 시 오는 Intent
	/**
	 * Used only to post MaskRevealRunnable one second after a keystroke in masking mode 3.
	 */
	Handler handler = null; // Handler
	KeypadHelper keypadHelper = null; // Helper 클래스
	LayoutHelper resourceResolver = null;

	/*
	 * 기존 virtual keypad function
	 */
	Boolean useReplace = true; // 왼쪽, 오른쪽 버튼 replace 유무
	ImageButton leftSpecialButton = null;
	ImageButton rightSpecialButton = null;
	ImageButton clearButton = null; // CLEAR 버튼
	ImageButton clearButtonMirror = null; // CLEAR 버튼(미러링)

	/*
	 * 나머지 버튼 선언.
	 */
	private ImageButton deleteButton = null; // 삭제 버튼
	
	private KeypadController keypadController = null;
	
	CipherHelper cryptoHelper = null;

	/*
	 * TaskFragment for storing
	 */
	TaskFragment taskFragment;

	/*
	 * 레이아웃 종류 확인 용 클래스
	 */
	private DeviceLayoutChecker layoutHelper = null;

	/**
	 * Each listener is one instance built with this activity and shared by every button it is
	 * attached to; buttonClickListener alone serves delete, clear, special and extra buttons.
	 */
	private View.OnClickListener digitClickListener = new DigitClickListener(this);
	private View.OnTouchListener digitTouchListener = new DigitTouchListener(this);
	private View.OnClickListener sideKeyClickListener = new SideKeyClickListener(this);
	private View.OnLongClickListener deleteLongClickListener = new DeleteLongClickListener(this);
	private View.OnClickListener buttonClickListener = new ButtonClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		resourceResolver = new LayoutHelper(this);
		setContentView(resourceResolver.inflateLayout(resourceResolver.mainLayoutRes));

		// retain fragment
		FragmentManager fm = getSupportFragmentManager();
		// A fragment found under this tag belongs to the previous instance, so its key data,
		// display text and dummy text carry over to the new screen.
		taskFragment = (TaskFragment) fm.findFragmentByTag("task_fragment");
		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "task_fragment").commit();
		}
		
		// Must run before bindButtonListeners, because it replaces both digit button arrays with
		// the shuffled ones that the listener loop and assignDigits use.
		initializeState();

		bindButtonListeners();

		// The key is generated only when the fragment has none, so a rotation keeps the same key
		// while a fresh start, or a start after clearInput nulled it, gets a new one.
		if(taskFragment.getKeyData() == null) {
			taskFragment.setKeyData(KeypadHelper.generateKey());
		}
		
		// 버튼 이미지 setting 및 assign value
		keypadHelper.assignDigits(digitButtons, digitButtonsMirror, useReplace, taskFragment.getKeyData());
		updateButtonDescriptions();
		keypadController.start();
		
		// With replace turned off, both special buttons are disabled and drawn with the
		// transparent image so they take no input.
		if (!useReplace) {
			leftSpecialButton.setEnabled(false);
			leftSpecialButton.setImageResource(resourceResolver.drawableId("transparent"));

			rightSpecialButton.setEnabled(false);
			rightSpecialButton.setImageResource(resourceResolver.drawableId("transparent"));
		}

		// orientation setting
		applyOrientationLayout();
		// FLAG_SECURE blocks screenshots and is applied only on Honeycomb (API 11) and later.
		if (!screenshotEnabled) {
			// prevent screenshot
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
		
		if (portraitFixed) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Restores the masked text after recreation; the clear buttons stay hidden when nothing
		// has been entered.
		if (taskFragment.getDisplayText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
			clearButtonMirror.setVisibility(View.VISIBLE);
			primaryDisplay.setText(taskFragment.getDisplayText());
			secondaryDisplay.setText(taskFragment.getDisplayText());
		}
	}

	private void initializeState() {
		handler = new Handler();
		keypadHelper = new KeypadHelper(this);
		cryptoHelper = new CipherHelper();
		layoutHelper = new DeviceLayoutChecker(this);
		keypadController = new KeypadController(this);

		intent = getIntent();
		// The launching Intent must carry extras, since getExtras() returns null otherwise and
		// every read here depends on it.
		maskingMode = intent.getExtras().getInt("setMasking");
		maxLength = intent.getExtras().getInt("setMaxLength");
		if(DSVirtualKeyPad.isEnabled() && (maxLength == -1 || maxLength > MAX_INPUT_LENGTH)) {
			this.maxLength = MAX_INPUT_LENGTH;
		}

		screenshotEnabled = intent.getExtras().getBoolean("setScreenshot");

		useReplace = intent.getExtras().getBoolean("setUseReplace");
		portraitFixed = intent.getExtras().getBoolean("setPortraitFixed");
		String title = intent.getExtras().getString("setLogoTitle");

		// 뷰와 연결.
		primaryDisplay = (TextView) findViewById(resourceResolver.viewId(resourceResolver.primaryDisplayRes));
		secondaryDisplay = (TextView) findViewById(resourceResolver.viewId(resourceResolver.secondaryDisplayRes));
		portraitLayout = (LinearLayout) findViewById(resourceResolver.viewId(resourceResolver.portraitLayoutRes));
		landscapeLayout = (LinearLayout) findViewById(resourceResolver.viewId(resourceResolver.landscapeLayoutRes));
		bottomLayout = (LinearLayout) findViewById(resourceResolver.viewId(resourceResolver.bottomLayoutRes));

		// The helper's returned arrays replace the fields, so every later use of the digit buttons
		// sees the shuffled order.
		digitButtonsMirror = keypadHelper.shuffleMirrorButtons(digitButtonsMirror);

		digitButtons = keypadHelper.shuffleDigitButtons(digitButtons);

		ImageView imageView = (ImageView) findViewById(resourceResolver.viewId("title"));
		LinearLayout titleLayout = (LinearLayout) findViewById(resourceResolver.viewId("title_custom"));
		// A non-empty title shows the custom text title and hides the logo image; a null or empty
		// one does the opposite.
		if (title != null && !title.equals("")) {
			TextView titleView = (TextView) findViewById(resourceResolver.viewId("custom_title_tv"));
			titleView.setText(title);
			titleLayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	private void bindButtonListeners() {
		deleteButton = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.deleteButtonRes));
		Button sideKeyLeft = (Button) findViewById(resourceResolver.viewId(resourceResolver.sideKeyLeftRes));
		Button sideKeyRight = (Button) findViewById(resourceResolver.viewId(resourceResolver.sideKeyRightRes));
		leftSpecialButton = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.leftSpecialRes));
		ImageButton deleteButtonMirror = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.deleteMirrorRes));
		ImageButton extraButton = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.extraButtonRes));
		ImageButton extraButton2 = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.extraButton2Res));
		rightSpecialButton = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.rightSpecialRes));
		clearButton = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.clearButtonRes));
		clearButtonMirror = (ImageButton) findViewById(resourceResolver.viewId(resourceResolver.clearButtonMirrorRes));

		// Top buttons click listeners
		deleteButton.setOnClickListener(buttonClickListener);
		sideKeyLeft.setOnClickListener(sideKeyClickListener);
		sideKeyRight.setOnClickListener(sideKeyClickListener);
		leftSpecialButton.setOnClickListener(buttonClickListener);
		clearButton.setOnClickListener(buttonClickListener);
		clearButtonMirror.setOnClickListener(buttonClickListener);

		// Bottom buttons click listener
		deleteButtonMirror.setOnClickListener(buttonClickListener);
		extraButton.setOnClickListener(buttonClickListener);
		extraButton2.setOnClickListener(buttonClickListener);
		rightSpecialButton.setOnClickListener(buttonClickListener);

		// Buttons long click listener
		deleteButton.setOnLongClickListener(deleteLongClickListener);
		deleteButtonMirror.setOnLongClickListener(deleteLongClickListener);

		// Digit button click listener
		for (int i = 0; i < digitButtons.length; i++) {
			digitButtons[i].setOnClickListener(digitClickListener);
			digitButtonsMirror[i].setOnClickListener(digitClickListener);
		}
	}

	private void applyOrientationLayout() {
		// Landscape hides the portrait and bottom layouts; orientations other than landscape and
		// portrait leave visibility as the layout defines it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portraitLayout.setVisibility(View.GONE);
			landscapeLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			landscapeLayout.invalidate();

			// On devices needing the special layout, the bottom bar is shown again and the
			// landscape keypad is pinned to the parent's bottom with a computed height.
			if (layoutHelper.needsSpecialLayout()) {
				LinearLayout hiddenLayout = (LinearLayout) findViewById(resourceResolver.viewId(resourceResolver.hiddenLayoutRes));
				bottomLayout.setVisibility(View.VISIBLE);
				hiddenLayout.setVisibility(View.GONE);

				// The cast assumes landscapeLayout sits inside a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) landscapeLayout.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				int heightSize = getResources().getDisplayMetrics().heightPixels;
				int widthSize = getResources().getDisplayMetrics().widthPixels;
				int topMargin = 0;

				// Integer division sets the margin: width 2560 gives 2560/15 = 170, so a height of
				// 1600 yields 800 - 170 = 630; width 1920 gives 96, so a height of 1080 yields 540
				// - 96 = 444.
				if (widthSize > 2048) {
					topMargin = widthSize / 15;
				} else
					topMargin = widthSize / 20;

				params.height = (heightSize / 2) - topMargin;
				landscapeLayout.setLayoutParams(params);
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscapeLayout.setVisibility(View.GONE);
			portraitLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			portraitLayout.invalidate();
		}
	}

	private void restoreEncryptedData() {
		// Runs only when the keypad is enabled and the fragment holds cipher data; the decoded and
		// decrypted bytes become both the field value and the fragment's key data.
		if(!DSVirtualKeyPad.isEnabled() || taskFragment.getCipherData() == null)
			return;
		byte[] encrypted = cryptoHelper.decodeBytes(taskFragment.getCipherData());
		encryptedData = cryptoHelper.decryptBytes(encrypted);
		taskFragment.setKeyData(encryptedData);
	}
	
	// Buttons Logic
	private void clearInput() {
		// Resets the field and the fragment together, including key data, so a later recreation
		// regenerates the key in onCreate.
		encryptedData = null;
		displayText = "";
		dummyText = "";

		taskFragment.setKeyData(encryptedData);
		taskFragment.setDisplayText(displayText);
		taskFragment.setDummyText(dummyText);

		secondaryDisplay.setText(displayText);
		primaryDisplay.setText(displayText);

		clearButton.setVisibility(View.GONE);
		clearButtonMirror.setVisibility(View.GONE);
	}

	private void updateInputDisplay() {
		// The clear buttons become visible before inputEnabled is checked, so they show even when
		// the text is not updated.
		clearButton.setVisibility(View.VISIBLE);
		clearButtonMirror.setVisibility(View.VISIBLE);
		if (inputEnabled) {
			// Process text for secondary display
			dummyText = taskFragment.getDummyText();
			dummyText += KeypadHelper.randomString(0, 10);
			displayText = taskFragment.getDisplayText();

			if (maskingMode == 0) {
				// Mode 0 rebuilds the whole text from the fragment's decoded cipher data instead
				// of appending to it.
				displayText = KeyDataFormatter.formatKeyData(cryptoHelper.decodeBytes(taskFragment.getCipherData()));
			}
			else if (maskingMode == 1)  {
				// Mode 1 appends one ● per keystroke and shows nothing of the key itself.
				displayText += "●";
			}
			else if (maskingMode == 2) {
				// Mode 2 first turns the last shown character into ● (e.g. "●x" becomes "●●"),
				// then appends the masked form of the newest cipher data.
				if (taskFragment.getDisplayText().length() > 0) {
					displayText = displayText.substring(0, displayText.length() - 1);
					displayText += "●";
				}
				displayText += KeypadHelper.toMaskString(cryptoHelper.maskBytes(taskFragment.getCipherData()));
			} else if (maskingMode == 3) {
				displayText += KeypadHelper.toMaskString(cryptoHelper.maskBytes(taskFragment.getCipherData()));
			}

			// Set display text

			secondaryDisplay.setText(displayText);
			primaryDisplay.setText(displayText);

			// In mode 3 the screen keeps the appended character, while the stored text already has
			// it replaced by ●; the runnable posted one second later runs against that stored
			// state.
			if (maskingMode == 3) {
				displayText = displayText.substring(0, displayText.length() - 1);
				displayText += "●";
				handler.postDelayed(new MaskRevealRunnable(this), 1000);
			}

			// Saving to the fragment keeps the state across rotation and gives the next call its
			// starting text.
			taskFragment.setDisplayText(displayText);
			taskFragment.setDummyText(dummyText);
		}
	}
	
	final void updateButtonDescriptions() {
		for (int i = 0; i < digitButtons.length; i++) {
			// getDigitValues() must hold a Byte at each index in the same order as digitButtons,
			// or the cast fails.
			byte value = (Byte) keypadHelper.getDigitValues().get(i);
			String desc = KeypadHelper.describeKey(value);
			digitButtons[i].setContentDescription(desc);
			digitButtonsMirror[i].setContentDescription(desc);
		}
	}

	@Override
	protected void onDestroy() {
		// The controller is released before the framework tears the activity down.
		keypadController.release();
		
		super.onDestroy();
	}
}
