package com.soltato.magicvkeypad.activitytype;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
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
import com.soltato.magicvkeypad.DummyDataGenerator;
import com.soltato.magicvkeypad.KeyDataFormatter;
import com.soltato.magicvkeypad.KeypadController;
import com.soltato.magicvkeypad.KeypadHelper;
import com.soltato.magicvkeypad.LayoutHelper;
import com.soltato.magicvkeypad.ScreenHelper;
import com.soltato.magicvkeypad.TaskFragment;

/**
 * Character keypad activity.
 */
public class DSCharActivity extends FragmentActivity {

	// Key button arrays
	ImageButton[] keyButtons = null;
	ImageButton[] symbolButtons = null;

	ImageButton backspaceButton = null;		// 지우는 button

	TextView displayText = null;
	TextView maskedText = null;

	ImageButton popupButton = null;
	ImageButton clearButton = null;
	ImageButton confirmButton = null;

	private LinearLayout infoLayout = null;

	// Data storage //
	byte[] encryptedBytes = null;
	String plainText = "";
	String dummyText = "";
	int maxLength = -1;
	int maskingMode = 1;	// default masking mode : seperated star masks

	private Boolean screenshotAllowed = true;
	private Boolean portraitFixed = false;

	// Status of the keypad state
	Boolean inputActive = true;
	Boolean normalMode = true;
	Boolean shiftToggle = true;
	Boolean pendingFlag = true;

	// Intent for receiving result of the keypad input
	Intent resultIntent = null;

	// Handler for async tasks
	Handler handler = null;

	KeypadHelper keypad = null;		// 키패드 배치를 만드는 Object

	ScreenHelper screenHelper = null;

	private int keypadType = 2;		// Default keypad type

	CipherHelper cipher = null;

	LayoutHelper layoutHelper = null;

	// Fragment for retaining important variables
	TaskFragment taskFragment;

	// Just a counter for the test
	int counter = 0;

	// Helper object for common components
	private KeypadController resources = null;

	// Root relative layout for placing a popup view
	// To show a popup view over other views, we need to place a main view in a relative layout

	private RelativeLayout rootLayout = null;

	// Decides how the keypad is sized in landscape orientation
	private DeviceLayoutChecker orientationHelper = null;

	// Check accessibility status
	private int accessibilityEnabled = 0;

	private void readAccessibilityState() {

		try {
			accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			//Do nothing, Since accessibilityEnabled is false by default
		}
	}

	// LifeCycle : onCreate //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Title 보이는 것 방지

		layoutHelper = new LayoutHelper(this);		// View id 를 layout 에서 받는다...

		setContentView(layoutHelper.getLayoutId(layoutHelper.layoutChar));

		readAccessibilityState();

		initialize();

	}

	private View.OnClickListener numberClickListener = new AccessibleKeyClickListener(this);

	private View.OnTouchListener touchListener = new KeyTouchListener(this);

	private void initialize() {

		// Initialize our helpers
		keypad = new KeypadHelper(this);
		handler = new Handler();
		screenHelper = new ScreenHelper(this);
		resources = new KeypadController(this);
		cipher = new CipherHelper();
		orientationHelper = new DeviceLayoutChecker(this);

		// Read intent values
		resultIntent = getIntent();

		// Read masking mode from the result
		maskingMode = resultIntent.getExtras().getInt("setMasking");

		// Read max text length from the result
		maxLength = resultIntent.getExtras().getInt("setMaxLength");

		if(DSVirtualKeyPad.isEncryptionEnabled() == true)
		{
			// With encryption on, an unset length (-1) or anything above 120 is clamped to 120; a
			// requested 200 becomes 120.
			if(maxLength == -1 || maxLength > 120)
			{
				maxLength = 120;			// Max length of random masks
			}
		}

		// Read value for setting screenshot allowed
		screenshotAllowed = resultIntent.getExtras().getBoolean("setScreenshot");

		// Read value for setting default input mode
		portraitFixed = resultIntent.getExtras().getBoolean("setPortraitFixed");

		// Read value for title
		String logoTitle = resultIntent.getExtras().getString("setLogoTitle");

		// Read root view for popup button
		rootLayout = (RelativeLayout) findViewById(layoutHelper.getViewId(layoutHelper.idRootLayout));

		infoLayout = (LinearLayout) findViewById(layoutHelper.getViewId(layoutHelper.idInfoLayout));

		// Find text display for input flow values
		displayText = (TextView) findViewById(layoutHelper.getViewId(layoutHelper.idDisplayText));
		maskedText = (TextView) findViewById(layoutHelper.getViewId(layoutHelper.idMaskedText));

		backspaceButton = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idBackspaceButton));
		clearButton = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idClearButton));
		confirmButton = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idConfirmButton));

		// Set title
		ImageView title_img = (ImageView) findViewById(layoutHelper.getViewId("title"));
		LinearLayout logo_layout = (LinearLayout) findViewById(layoutHelper.getViewId("title_custom"));

		if (logoTitle != null && !logoTitle.equals(""))
		{
			TextView title_tv = (TextView) findViewById(layoutHelper.getViewId("custom_title_tv"));
			title_tv.setText(logoTitle);
			logo_layout.setVisibility(View.VISIBLE);
			title_img.setVisibility(View.GONE);
		}
		else
		{
			logo_layout.setVisibility(View.GONE);
			title_img.setVisibility(View.VISIBLE);
		}

		// 1) Get a reference of the task fragment by tag
		String TAG_TASK_FRAGMENT = "task_fragment";
		FragmentManager fm = getSupportFragmentManager();
		taskFragment = (TaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);


		// The fragment is found by tag so that key layout, keypad type and typed text survive
		// recreation; a new one is added only on first creation.
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, TAG_TASK_FRAGMENT).commit();
		}

		// 2) Get last layout information from the task fragment
		if (taskFragment.getKeyMatrix() == null) {
			keypad.initKeyLayout();		// re-initiating
			taskFragment.setKeyMatrix(createKeyMatrix());
		} else {
			Integer[][] keyMatrix = taskFragment.getKeyMatrix();
			keypad.restoreKeyLayout(keyMatrix);
		}

		keypad.setKeypadType(keypadType);


		// 3) Initialize button tags for later use
		// Find of store key buttons
		keyButtons = keypad.getKeyButtons();
		symbolButtons = keypad.getSymbolButtons();

	// 4) Bind keyup, keydown listeners to the buttons

	this.bindListeners();

		// Re-initialize the first line's margins to fit to the popup buttons

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int heightPixels = metrics.heightPixels;

		RelativeLayout.LayoutParams infoLayoutLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();

		infoLayout.setVisibility(View.GONE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			LinearLayout layout = (LinearLayout) findViewById(layoutHelper.getViewId(layoutHelper.idKeypadLayout));

			RelativeLayout.LayoutParams lytp = (RelativeLayout.LayoutParams) layout.getLayoutParams();

			if ( !orientationHelper.isCompactScreen() ) {

				int infoTextHeight = heightPixels / 6;
				infoLayoutLayoutParams.height = infoTextHeight;
				infoLayout.setLayoutParams(infoLayoutLayoutParams);
				infoLayout.setVisibility(View.VISIBLE);

				lytp.height = heightPixels - infoTextHeight;
			}
			else {

				lytp.height = heightPixels / 2;
			}

			layout.setLayoutParams(lytp);
			layout.invalidate();
			layout.setClickable(true);
			layout.setOnTouchListener(new KeypadLayoutTouchListener(this));
		}

		// Popup button initialization
		this.initPopupButton();

		// Store the reference with buttons so that we can locate them
		// dynamically
		keypad.placeButtons(keyButtons, symbolButtons);

		// Read and initialize resources
		resources.initResources();

		// 5) Screenshot / orientation options
		if (!screenshotAllowed) {
			// FLAG_SECURE is only added from API 11 onward; older versions keep screenshots
			// allowed.
			if (Build.VERSION.SDK_INT >= 11) {
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
		if (portraitFixed) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 7) Check previous keypad type
		if (taskFragment.getKeypadType() == 202) {
			keypad.showUpperCharKeys(keyButtons, symbolButtons);
			normalMode = true;
			shiftToggle = false;
		} else if (taskFragment.getKeypadType() == 204) {
			keypad.showSymbolKeys(keyButtons, symbolButtons);
			normalMode = false;
			shiftToggle = true;
		}

		// 8) Check for previous input values
		if (taskFragment.getDisplayText().length() > 0) {
			clearButton.setVisibility(Button.VISIBLE);
			confirmButton.setVisibility(Button.VISIBLE);
			displayText.setText(taskFragment.getDisplayText());
			maskedText.setText(taskFragment.getDisplayText());
		}

		// 9) Query memory information
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
	}

	private void bindListeners() {
		// Key/Symbol buttons events
		ImageButton key003Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey003));
		ImageButton key004Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey004));
		ImageButton key005Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey005));
		ImageButton key006Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey006));
		ImageButton key007Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey007));
		Button changeButton = (Button) findViewById(layoutHelper.getViewId(layoutHelper.idChangeButton));                // change
		Button initButton = (Button) findViewById(layoutHelper.getViewId(layoutHelper.idInitButton));                    // init
		ImageButton key008Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey008));
		ImageButton key009Button = (ImageButton) findViewById(layoutHelper.getViewId(layoutHelper.idKey009));

		backspaceButton.setOnClickListener(keyClickListener);
		clearButton.setOnClickListener(keyClickListener);
		confirmButton.setOnClickListener(keyClickListener);

		key003Button.setOnClickListener(keyClickListener);
		key006Button.setOnClickListener(keyClickListener);
		key004Button.setOnClickListener(keyClickListener);
		key007Button.setOnClickListener(keyClickListener);
		key005Button.setOnClickListener(keyClickListener);
		changeButton.setOnClickListener(actionClickListener);
		initButton.setOnClickListener(actionClickListener);
		key008Button.setOnClickListener(keyClickListener);
		key009Button.setOnClickListener(keyClickListener);

		// check if the accessibility setting of the device is 'on' or 'off'
		if(accessibilityEnabled == 1) {

			for (int i = 0; i < symbolButtons.length; i++) {
				symbolButtons[i].setOnClickListener(numberClickListener);
			}

			for (int i = 0; i < keyButtons.length; i++) {
				keyButtons[i].setOnClickListener(numberClickListener);
			}
		}
		else {

			for (int i = 0; i < symbolButtons.length; i++) {
				symbolButtons[i].setOnTouchListener(touchListener);
			}

			for (int i = 0; i < keyButtons.length; i++) {
				keyButtons[i].setOnTouchListener(touchListener);
			}
		}

		// Long click handler for key006Button
		key006Button.setOnLongClickListener(new KeyLongClickListener(this));
	}

	/**
	 * Resets both the fields and the fragment copies, so restored state after recreation is empty
	 * too.
	 */
	private void clearInput() {
		encryptedBytes = null;
		plainText = "";
		dummyText = "";

		taskFragment.setInputData(encryptedBytes);
		taskFragment.setDisplayText(plainText);
		taskFragment.setDummyText(dummyText);

		maskedText.setText(plainText);
		displayText.setText(plainText);
		clearButton.setVisibility(Button.GONE);
		confirmButton.setVisibility(Button.GONE);
	}

	/**
	 * Repeats the landscape sizing done in initialize; keep both in step if the split changes.
	 */
	private void adjustPopupLayout() {

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int heightPixels = metrics.heightPixels;

		RelativeLayout.LayoutParams infoLayoutLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();

		infoLayout.setVisibility(View.GONE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			LinearLayout layout = (LinearLayout) findViewById(layoutHelper.getViewId(layoutHelper.idKeypadLayout));

			RelativeLayout.LayoutParams lytp = (RelativeLayout.LayoutParams) layout.getLayoutParams();

			if ( !orientationHelper.isCompactScreen() ) {

				int infoTextHeight = heightPixels / 6;

				infoLayoutLayoutParams.height = infoTextHeight;
				infoLayout.setLayoutParams(infoLayoutLayoutParams);
				infoLayout.setVisibility(View.VISIBLE);

				lytp.height = heightPixels - infoTextHeight;
			}
			else
			{
				lytp.height = heightPixels / 2;
			}

			layout.setLayoutParams(lytp);
			layout.invalidate();

			layout.setClickable(true);
			layout.setOnTouchListener(new KeypadLayoutTouchListener(this));
		}
	}
	// key events

	private View.OnClickListener keyClickListener = new FunctionKeyClickListener(this);

	private View.OnClickListener actionClickListener = new ActionButtonClickListener(this);

	// Update the user inputs
	private void updateDisplay() {

		DummyDataGenerator dummyHelper = new DummyDataGenerator();

		clearButton.setVisibility(Button.VISIBLE);
		confirmButton.setVisibility(Button.VISIBLE);

		// Once confirm or cancel clears inputActive, further presses only show the buttons and do
		// not change the text.
		if (inputActive == true) {
			// Get previous dummy text
			dummyText = taskFragment.getDummyText();
			// Add dummy text to the random display
			dummyText += dummyHelper.generate();
			// Store the dummy text information to the task fragment
			taskFragment.setDummyText(dummyText);

			// Get previous input text
			plainText = taskFragment.getDisplayText();
			// Update main masks according to masking mode
			if (maskingMode == 0)	// 0 = Text formatted from the stored input
			{
				plainText = KeyDataFormatter.format(cipher.decrypt(taskFragment.getInputData()));
				maskedText.setText(plainText);
				displayText.setText(plainText);
			} else if (maskingMode == 1)	// 1 = Every character masked
			{
				plainText += "\u25cf";
				maskedText.setText(plainText);
				displayText.setText(plainText);
			} else if (maskingMode == 2 )	// 2 = Only the latest character shown
			{
				// Remove previous character and mask it
				if (taskFragment.getDisplayText().length() > 0)
				{
					plainText = plainText.substring(0, plainText.length() - 1);
					plainText += "\u25cf";
				}
				plainText += KeypadHelper.toDisplayChar(cipher.extractLastKey(taskFragment.getInputData()));

				maskedText.setText(plainText);
				displayText.setText(plainText);
			}
			else if (maskingMode == 3)	// 3 = Latest character shown for one second
			{
				plainText += KeypadHelper.toDisplayChar(cipher.extractLastKey(taskFragment.getInputData()));
				maskedText.setText(plainText);
				displayText.setText(plainText);
				// Replace the latest character with a mask in the stored text
				plainText = plainText.substring(0, plainText.length() - 1);
				plainText += "\u25cf";
				// Hide the shown character on delay
				handler.postDelayed(
				new HideLastCharRunnable(this), 1000);
			}

			// Store the temporary result without encryption
			taskFragment.setDisplayText(plainText);
		}

	}


	// Confirm the user's inputs for masking mode
	private void confirmInput() {
		inputActive = false;

		// With encryption on and input present, data is decrypted and encrypted again before being
		// returned; null input is passed on unchanged.
		if(DSVirtualKeyPad.isEncryptionEnabled() == true && taskFragment.getInputData() != null) {
			byte[] decryptedBytes = cipher.decrypt(taskFragment.getInputData());
			encryptedBytes = cipher.encrypt(decryptedBytes);
			taskFragment.setInputData(encryptedBytes);
		}

		// Store to intent result
		resultIntent.putExtra("encData", taskFragment.getInputData());
		resultIntent.putExtra("dummyData", taskFragment.getDummyText());


		// Send result
		setResult(Activity.RESULT_OK, resultIntent);

		// Finish activity
		finish();

	}


	// cancel input
	private void cancelInput() {
		inputActive = false;

		encryptedBytes = null;
		resultIntent.putExtra("encData", encryptedBytes);
		resultIntent.putExtra("dummyData", "");

		// Send result
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();

	}


	private void encryptInput() {
		if(DSVirtualKeyPad.isEncryptionEnabled() != true)
		{
			return;
		}
			if(taskFragment.getInputData() == null) {
			return;
		}

		byte[] encryptedByte = cipher.decrypt(taskFragment.getInputData());
		this.encryptedBytes = cipher.encrypt(encryptedByte);

		taskFragment.setInputData(encryptedBytes);

	}
	private void initPopupButton() {

		// The popup is added to the root relative layout so it can be drawn over the keys, and
		// starts hidden.
		popupButton = new ImageButton(this);
		popupButton.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT ) );
		rootLayout.addView( popupButton );
		popupButton.setVisibility(View.GONE);
	}


	/**
	 * Shows the enlarged key image above the touched key.
	 *
	 * @param tx
	 * @param ty
	 * @param srcButton
	 * @param isCharButton
	 * @param buttonIndex
	 */
	private void showKeyPopup(float tx, float ty, ImageButton srcButton, Boolean isCharButton, int buttonIndex) {

		int backgroundResId = 0;
		int foregroundResId = 0;

		int srcButtonHeight = srcButton.getHeight();	// button 의 height 값만큼...
		int srcButtonWidth = srcButton.getWidth();

		if (isCharButton == true) {
			backgroundResId = layoutHelper.getDrawableId(layoutHelper.drawableCharPopup);
		} else {
			backgroundResId = layoutHelper.getDrawableId(layoutHelper.drawableSymbolPopup);
		}

		// Pick the key image by the current keypad type (201, 202, 203, 204)
		if (normalMode != true) {
			if (isCharButton == true) {
				foregroundResId = keypad.getKeyImage(204, buttonIndex);
			} else {
				foregroundResId = keypad.getKeyImage(204, buttonIndex + 12);
			}
		} else if (isCharButton == true) {
			foregroundResId = keypad.getKeyImage(203, buttonIndex);
		} else if (isCharButton != true && shiftToggle == true) {
			foregroundResId = keypad.getKeyImage(201, buttonIndex);
		} else if (isCharButton != true && shiftToggle != true) {
			foregroundResId = keypad.getKeyImage(202, buttonIndex);
		}

		// Popup is 1.5 times the key width and 1.2 times its height; a 60x80 key gives a 90x96
		// popup.
		int layoutWidth = srcButtonWidth + srcButtonWidth / 2;
		int layoutHeight = srcButtonHeight + srcButtonHeight / 5;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			int left = srcButton.getLeft();
			LinearLayout layout = (LinearLayout) srcButton.getParent();

			// Keys in this row are offset by one key width, so the left edge is moved right to
			// match where they are drawn.
			if (layout.getId() == layoutHelper.getViewId("char_forth_line")) {
				left = left + srcButtonWidth;
			}

			// In landscape, a touch more than 30 pixels right of the key's left edge snaps to that
			// edge so the popup stays aligned with the key.
			if (tx - left > 30) {
				tx = left;
			}

		}

		// Shifts the popup left by a quarter key width so the wider popup sits roughly centred
		// over the key; 60 wide moves it 15 pixels.
		int lx = (int) (tx - (srcButtonWidth / 4));
		// Touch y is in screen coordinates, so the window top offset is removed before placing the
		// popup a full popup height above the touch point.
		int ly = (int) (ty - screenHelper.getTopOffset() - layoutHeight);

		// Adds a further 5 units, converted to pixels, of gap so the popup does not overlap the
		// touched key.
		ly = ly - (int) keypad.toPixels(5);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);

		params.leftMargin = lx;
		params.topMargin = ly;

		// Display popup
		popupButton.setLayoutParams(params);
		popupButton.setBackgroundResource(backgroundResId);
		popupButton.setImageResource(foregroundResId);
		popupButton.setVisibility(View.VISIBLE);
		popupButton.invalidate();
	}


	/**
	 * Collects the current key layout rows so that the task fragment can restore it.
	 */
	final Integer[][] createKeyMatrix() {

		// Rows 1, 2 and 4 keep two entries each and row 3 keeps four; unused cells stay null.
		Integer[][] defaultMatrix = new Integer[4][4];
		Integer[][] matrix = defaultMatrix;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 2; j++) {
				matrix[i][j] = keypad.getKeyRow(i + 1).get(j);
			}
			if (i == 2) {
				for (int j = 2; j < 4; j++) {
					matrix[i][j] = keypad.getKeyRow(i + 1).get(j);
				}
			}
		}
		return matrix;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clean up common resources utilizied from the controller
		resources.release();

	}

	// Formats bytes as a space separated hexadecimal string

	private static String toHexString( byte[] bytes ) {

		StringBuilder hexString = new StringBuilder();

		for( byte aByte : bytes ) {

			// Masking with 0xFF prints negative bytes as two digits; -1 becomes "ff ".
			hexString.append( String.format("%02x ", aByte & 0xFF) );

		}

		return hexString.toString();

	}
}
