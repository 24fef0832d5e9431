/*
 * Title-less character keypad activity that reads its options from the launching intent, builds
 * randomized key buttons through KeypadSetting, and keeps the input in a MagicVKeypadResult as
 * encrypted bytes, a masked display string and random dummy characters. onCreate must call
 * setInitialValue first, because it creates the helpers and finds the views that every later step
 * uses. The listener objects it creates are given the activity itself. Its package-private methods
 * update the shown text, the enlarged key image and the stored result. Confirm and cancel both
 * report the result to the callback taken from MagicVKeypad.activeCallback and then finish the
 * activity.
 */
package com.soltato.magicvkeypad;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class DSCharActivity extends FragmentActivity {

	/**
	 * Filled in onCreate from KeypadSetting: keyCpNum holds the main buttons and keyCpChar all
	 * buttons, and setClickListener gives each of them either a click or a touch listener.
	 */
	ImageButton keyCpNum[] = null;
	ImageButton keyCpChar[] = null;
	ImageButton keyShift = null;
	TextView charInsertPin = null;
	TextView rowCharInsertPin = null;
	ImageButton bigButton = null;
	ImageButton insertBoxDelete = null;
	ImageButton rowInsertBoxDelete = null;
	private LinearLayout insertBox = null;

	/**
	 * encData is the encrypted input that setE2EEncDataIfExistPubKey may replace, blank is the
	 * text shown in both input fields, and dummyData grows by one random character per masked key
	 * press.
	 */
	byte[] encData = null;
	String blank = "";
	String dummyData = "";

	private String fieldName = "";
	int pinMaxLength = -1;
	/**
	 * Replaced in setInitialValue by the "masking" extra, which defaults to 0 there.
	 */
	int maskingSetting = 1;
	
	private Boolean screenshot = true;
	private Boolean portraitFixed = false;

	/**
	 * isCharOrNum gates maskingValue and is set false by both confirm and cancel; isEnglish false
	 * means the symbol layout is showing, and isSmallLetter picks lowercase over uppercase images
	 * in setBigButton.
	 */
	Boolean isCharOrNum = true;
	Boolean isEnglish = true;
	Boolean isSmallLetter = true;
	Boolean isFirstTouch = true;

	private Intent intent = null;
	Handler mHandler = null;
	KeypadSetting charkeySetting = null;
	
	private ContentTopCalculator statusBar = null;
	private int numberOfRandom = 2;

	EncryptionHelper cryptoUtil = null;

	KeypadResources searchResourceID = null;

	MagicVKeypadResult magicVKeypadResult;

	int numberOfShiftClick = 0;
	private RelativeLayout charActivity = null;

	private DeviceTypeDetector phoneInfo = null;
	private MagicVKeypadOnClickInterface mActivityOnClickInterface;
	/**
	 * Holds Settings.Secure.ACCESSIBILITY_ENABLED; it stays 0 when the setting is absent, which
	 * selects touch listeners.
	 */
	private int accessibilityEnabled = 0;
	
	/**
	 * Must run before setClickListener, which picks the key listener type from the value stored
	 * here.
	 */
	public void isAccessibilityEnabled() {				
		try {
			accessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
		            Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchResourceID = new KeypadResources(this);
		this.setContentView(searchResourceID.getLayoutId(searchResourceID.charActivityLayout));

		mActivityOnClickInterface = MagicVKeypad.activeCallback;

		// Must come first: it creates charkeySetting, magicVKeypadResult and the other helpers,
		// and finds the views used below.
		setInitialValue();
		
		isAccessibilityEnabled();
		// With no stored layout in the result, fresh slots are generated and their values saved
		// into it through getAllRandomValue; otherwise the saved layout is loaded back into the
		// slots.
		if (magicVKeypadResult.getCharRandomValue() == null)
		{
			charkeySetting.regenerateSlots();
			magicVKeypadResult.setCharRadomValue(this.getAllRandomValue());
		}
		else
		{
			charkeySetting.loadSlots(magicVKeypadResult.getCharRandomValue());
		}
		
		// The buttons exist only after createButtonGrid, so the arrays are fetched and listeners
		// attached after it.
		charkeySetting.createButtonGrid(numberOfRandom);
		keyCpNum = charkeySetting.getMainButtons();
		keyCpChar = charkeySetting.getAllButtons();
		
		setClickListener();

		// Hidden here and shown again by setKeyboardSize only in landscape on a non-tablet.
		insertBox.setVisibility(View.GONE);
		
		setKeyboardSize();
		makeBigbutton();
		// Lowercase is drawn first; the button type check below may redraw the keys and set the
		// mode flags to match.
		charkeySetting.showLowercaseKeyboard(keyCpNum, keyCpChar);

		// 화면 캡처 방지
		if (false == this.screenshot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The flag is added only when the "screenshot" extra is false, which is its default,
			// and only on API 11 or later.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		if (this.portraitFixed)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Button type 202 opens the keypad in uppercase, and 204 opens the symbol layout. Any
		// other value keeps lowercase.
		if (magicVKeypadResult.getButtonType() == MagicVKeypadType.BigCharButton) {
			charkeySetting.showUppercaseKeyboard(keyCpNum, keyCpChar);
			isEnglish = true;
			isSmallLetter = false;
		} else if (magicVKeypadResult.getButtonType() == MagicVKeypadType.specialButton) {
			charkeySetting.showSymbolKeyboard(keyCpNum, keyCpChar);
			isEnglish = false;
			isSmallLetter = true;
		}
		
		// A non-empty masking value from the result is put back into both input fields, with the
		// delete buttons visible.
		if (magicVKeypadResult.getMaskingValue().length() > 0) {
			insertBoxDelete.setVisibility(View.VISIBLE);
			rowInsertBoxDelete.setVisibility(View.VISIBLE);
			charInsertPin.setText(magicVKeypadResult.getMaskingValue());
			rowCharInsertPin.setText(magicVKeypadResult.getMaskingValue());
		}
		
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		if (am != null) am.getMemoryInfo(mi);
	}

	private void setInitialValue() {
		charkeySetting = new KeypadSetting(this);
		mHandler = new Handler();

		statusBar = new ContentTopCalculator(this);
		cryptoUtil = new EncryptionHelper();
		
		phoneInfo = new DeviceTypeDetector(this);
		magicVKeypadResult = new MagicVKeypadResult();

		Intent intent = this.getIntent();
		// Missing extras fall back to defaults: masking 0, maxLength -1, screenshot and
		// portraitFixed false.
		this.fieldName = intent.getStringExtra("fieldName");
		maskingSetting = intent.getIntExtra("masking", 0);
		pinMaxLength = intent.getIntExtra("maxLength", -1);
		
		this.screenshot = intent.getBooleanExtra("screenshot", false);
		this.portraitFixed = intent.getBooleanExtra("portraitFixed", false);
		String logoTitle = intent.getStringExtra("logoTitle");
		String subTitle = intent.getStringExtra("subTitle");
		
		if (null != this.fieldName) {
			magicVKeypadResult.setFieldName(this.fieldName);
		}

		// with a public key set, the PIN is limited to 120 characters
		if (DSVirtualKeyPad.isPublicKeySet()) {
			// Example: maxLength 200 or -1 becomes 120, while 50 is kept; without a public key the
			// value is left as given.
			if ((pinMaxLength == -1)
					|| (pinMaxLength > 120)) {
				pinMaxLength = 120;
			}
		} 

		charActivity = (RelativeLayout) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charActivityName));
		insertBox = (LinearLayout) this.findViewById(searchResourceID
				.getIdId(searchResourceID.insertBoxLayout));
		charInsertPin = (TextView) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charInsertPinLayout));
		rowCharInsertPin = (TextView) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charKeyInsertPin));
		keyShift = (ImageButton) this.findViewById(searchResourceID
				.getIdId(searchResourceID.keyCpShift));
		insertBoxDelete = (ImageButton) this.findViewById(searchResourceID
				.getIdId(searchResourceID.insertBoxDelete));
		rowInsertBoxDelete = (ImageButton) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charInsertBoxDelete));

		ImageView image = (ImageView) this.findViewById(searchResourceID
				.getIdId("title"));
		LinearLayout customTitle = (LinearLayout) this.findViewById(searchResourceID
				.getIdId("title_custom"));
		TextView tv = (TextView) this.findViewById(searchResourceID
				.getIdId("char_sub_title"));
		// A non-empty logoTitle replaces the logo image with a text title; otherwise the image is
		// shown and the text title hidden.
		if ((logoTitle != null) && !logoTitle.equals("") )
		{
			TextView tvCustomTitle = (TextView) this.findViewById(searchResourceID
					.getIdId("custom_title_tv"));
			tvCustomTitle.setText(logoTitle);
			customTitle.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		}
		else
		{
			customTitle.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
		}
		
		// Without a subtitle the text is emptied, but the view's visibility is left as the layout
		// sets it.
		if ((subTitle != null) && !subTitle.equals(""))
		{
			tv.setText(subTitle);
			tv.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setText("");
		}
		
	}

	private void setClickListener() {

		ImageButton closeButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.keyCpClose));
		ImageButton changeButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.keyCpChange));
		ImageButton replaceButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.keyCpReplace));
		ImageButton deleteButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.keyCpDelete));
		ImageButton spaceButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.keyCpSpace));

		Button okButton = (Button) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charOkButton));
		Button cancelButton = (Button) this.findViewById(searchResourceID
				.getIdId(searchResourceID.charCancelButton));
		ImageButton charKeyOkButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.charKeyOk));
		ImageButton charKeyCancelButton = (ImageButton) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.charKeyCancel));

		keyShift.setOnClickListener(mOnclickListener);
		insertBoxDelete.setOnClickListener(mOnclickListener);
		rowInsertBoxDelete.setOnClickListener(mOnclickListener);
		changeButton.setOnClickListener(mOnclickListener);
		deleteButton.setOnClickListener(mOnclickListener);
		closeButton.setOnClickListener(mOnclickListener);
		spaceButton.setOnClickListener(mOnclickListener);
		replaceButton.setOnClickListener(mOnclickListener);

		// The two Button views use the confirm/cancel listener, while the image-button OK and
		// cancel keys share mOnclickListener with the other function keys.
		okButton.setOnClickListener(mButtonOnClickListener);
		cancelButton.setOnClickListener(mButtonOnClickListener);
		charKeyOkButton.setOnClickListener(mOnclickListener);
		charKeyCancelButton.setOnClickListener(mOnclickListener);

		// setClickListener gives the keys either click or touch listeners, not both; only an
		// accessibility value of exactly 1 selects clicks.
		if(accessibilityEnabled == 1){
			for(int i =0; i<keyCpChar.length; i++){
				keyCpChar[i].setOnClickListener(keypadClickListener);
			}
			
			for(int i =0; i<keyCpNum.length; i++){
				keyCpNum[i].setOnClickListener(keypadClickListener);
			}
		}else{
			for (int i = 0; i < keyCpChar.length; i++) {
				keyCpChar[i].setOnTouchListener(keypadTouchListener);
			}

			for (int i = 0; i < keyCpNum.length; i++) {
				keyCpNum[i].setOnTouchListener(keypadTouchListener);
			}
		}
		
		deleteButton.setOnLongClickListener(new PinResetLongClickListener2(this));
	}


	/**
	 * Field initializers run when the activity object is built, so both listeners exist before
	 * setClickListener attaches them.
	 */
	private OnClickListener keypadClickListener = new CharKeyClickListener(this);

	private OnTouchListener keypadTouchListener = new CharKeyTouchListener2(this);
	
	/**
	 * Clears the input from both the activity fields and the result, empties both input fields and
	 * hides the delete buttons.
	 */
	final void setPinReset() {
		this.encData = null;
		this.blank = "";
		this.dummyData = "";
		magicVKeypadResult.setEncryptData(this.encData);
		magicVKeypadResult.setMaskingValue(this.blank);
		magicVKeypadResult.setDummyData(this.dummyData);
		rowCharInsertPin.setText(blank);
		charInsertPin.setText(blank);
		
		insertBoxDelete.setVisibility(View.GONE);
		rowInsertBoxDelete.setVisibility(View.GONE);		
	}
	
	private void setKeyboardSize() {
		LinearLayout charKeyboard = (LinearLayout) this
				.findViewById(searchResourceID
						.getIdId(searchResourceID.charKeypadLayout));
		LayoutParams lp = (RelativeLayout.LayoutParams) charKeyboard
				.getLayoutParams();

		// Hidden first, so that returning from landscape, or running on a tablet, leaves the
		// insert box hidden.
		insertBox.setVisibility(View.GONE);

		switch (this.getResources().getConfiguration().orientation) {
		// Portrait and any other orientation let the keyboard wrap its content.
		default: {

			lp.height = LayoutParams.WRAP_CONTENT;
			charKeyboard.setLayoutParams(lp);
			charKeyboard.invalidate();
			break;
		}

		case Configuration.ORIENTATION_LANDSCAPE: {
			
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			
			LayoutParams insertBoxLp = (RelativeLayout.LayoutParams) insertBox.getLayoutParams();			
			int insertBoxHeight = dm.heightPixels;
			
			// Example with a 720 px tall display: a phone gets a 90 px insert box and a 630 px
			// keyboard, while a tablet gets a 360 px keyboard and no insert box.
			if (phoneInfo.isTablet() == false){
				insertBoxHeight = dm.heightPixels / 8;
				
				insertBoxLp.height = insertBoxHeight; //insertBox 세로값
				insertBox.setLayoutParams(insertBoxLp);
				insertBox.setVisibility(View.VISIBLE);

				lp.height = dm.heightPixels - insertBoxHeight;
			}else{
				lp.height = dm.heightPixels / 2;
			}

			charKeyboard.setLayoutParams(lp);
			charKeyboard.invalidate();
			charKeyboard.setClickable(true);
			charKeyboard.setOnTouchListener(new NoOpTouchListener(this));
			break;
		}
		}
	}

	/**
	 * Delete buttons are shown on every call; the rest runs only while isCharOrNum is true. It
	 * appends one random character to the dummy data, rebuilds the shown text for the masking mode
	 * and stores that text in the result.
	 */
	final void maskingValue() {
		Base64RandomChar base64 = new Base64RandomChar();

		insertBoxDelete.setVisibility(View.VISIBLE);
		rowInsertBoxDelete.setVisibility(View.VISIBLE);

		if (isCharOrNum == true) {
			
			// 매 클릭마다 뒤에 붙여지는 dummyData
			dummyData = magicVKeypadResult.getDummyData();
			dummyData += base64.randomChar();
			magicVKeypadResult.setDummyData(dummyData);
			
			blank = magicVKeypadResult.getMaskingValue();
			
			// Plain-text mode decrypts the activity's encData field and shows it whole, then wipes
			// the decrypted bytes and Base64Util.decodedText.
			if (maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING) { // plain text
				byte[] decData = cryptoUtil.decryptInto(encData, null);
				blank = Base64Util.bytesToText(decData);

				rowCharInsertPin.setText(blank);
				charInsertPin.setText(blank);
				
				// 처리 후 Clear Buffer
				MagicVKeypadUtil.clearBuffer(decData);
				Base64Util.decodedText = "";

			} else if (maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_ALLMASKING) { // every character masked
				blank += "\u25cf";

				rowCharInsertPin.setText(blank);
				charInsertPin.setText(blank);			
			}
			else if (maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING) // last character shown
			{
				// The result's masking value equals blank here, so the first character has nothing
				// to replace; for example "●a" followed by b becomes "●●b".
				if ((magicVKeypadResult.getMaskingValue().length() > 0)) {
					blank = blank.substring(0, blank.length() - 1);
					blank += "\u25cf";
				}
				
				blank+=KeypadSetting.byteToString
						( cryptoUtil.lastDecryptedByte(magicVKeypadResult.getEncryptData()) );
				rowCharInsertPin.setText(blank);
				charInsertPin.setText(blank);
			}
			else if (maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_TIMEMASKING) // last character shown briefly
			{
				// The new character is shown in clear, but the stored value already ends in ●:
				// stored "●●" plus c shows "●●c" and stores "●●●". ClearInsertPinRunnable is
				// posted to run 1000 ms later.
				blank+=KeypadSetting.byteToString
						( cryptoUtil.lastDecryptedByte(magicVKeypadResult.getEncryptData()) );
				rowCharInsertPin.setText(blank);
				charInsertPin.setText(blank);
				
				blank = blank.substring(0, blank.length() - 1);
				blank += "\u25cf";
				mHandler.postDelayed(new ClearInsertPinRunnable(this), 1000);
			}

			magicVKeypadResult.setMaskingValue(blank);
		}
	}
	
	private OnClickListener mButtonOnClickListener = new ConfirmCancelClickListener2(this);
	
	private OnClickListener mOnclickListener = new ActivityKeyClickListener(this);

	/**
	 * Setting isCharOrNum false first stops maskingValue; the public-key step runs before the
	 * callback, so the reported result carries its output.
	 */
	final void clickConfirmButton() {
		isCharOrNum = false;
		setE2EEncDataIfExistPubKey();
		magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON);
		mActivityOnClickInterface.onMagicVKeypadClick(magicVKeypadResult);
		finish();
	}

	/**
	 * The decrypted bytes are wiped, and the encrypted and dummy data are removed from the result
	 * before it is reported with the cancel type.
	 */
	final void clickCancelButton() {
		isCharOrNum = false;
		byte[] decData = null;
		if (magicVKeypadResult.getEncryptData() != null) {
			decData = cryptoUtil.decryptInto(magicVKeypadResult.getEncryptData(), null);
		}
		
		// Clear Buffer
		MagicVKeypadUtil.clearBuffer(decData);

		magicVKeypadResult.setEncryptData(null);
		magicVKeypadResult.setDummyData("");
		magicVKeypadResult.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON);
		mActivityOnClickInterface.onMagicVKeypadClick(magicVKeypadResult);
		finish();
	}
	
	/**
	 * 공개키 설정이 되어 있다면 E2E 시나리오 수행
	 */
	private void setE2EEncDataIfExistPubKey()
	{
		if (false == DSVirtualKeyPad.isPublicKeySet())
		{
			byte[] decData = cryptoUtil.decryptInto(magicVKeypadResult.getEncryptData(), null);
			// Clear Buffer
			MagicVKeypadUtil.clearBuffer(decData);
			
			return;
		}
		
		
		// With a public key and data present, the stored input is decrypted and re-encrypted with
		// cryptoUtil.encrypt, replacing both encData and the result's data, and the plaintext
		// buffer is wiped afterwards; null data is left as it is.
		if (null == magicVKeypadResult.getEncryptData()) {
			return;
		} else {
			byte[] decData = cryptoUtil.decryptInto(magicVKeypadResult.getEncryptData(), null);
			
			encData = cryptoUtil.encrypt(decData);
			magicVKeypadResult.setEncryptData(encData);
			
			// Clear Buffer
			MagicVKeypadUtil.clearBuffer(decData);
		}
	}
	
	/**
	 * Creates the hidden image button on the root layout that setBigButton later sizes, places and
	 * fills with a key image.
	 */
	private void makeBigbutton() {
		bigButton = new ImageButton(this);
		bigButton.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		charActivity.addView(bigButton);
		bigButton.setVisibility(View.GONE);
	}

	/**
	 * The background depends only on isNumKey, while the key image depends on isEnglish, isNumKey
	 * and isSmallLetter.
	 */
	final void setBigButton(float rawX, float rawY, ImageButton viewButton,
			Boolean isNumKey, int number) {

		int keyHeight = viewButton.getHeight();
		int keyWidth = viewButton.getWidth();

		int bgResId = 0;
		int keyResId = 0;

		if (isNumKey) {
			bgResId = searchResourceID
					.getDrawableId(searchResourceID.noBgNormal);
		} else {
			bgResId = searchResourceID
					.getDrawableId(searchResourceID.textBgNormal);
		}

		if (isEnglish != true) {
			if (isNumKey) {
				// In symbol mode, number-row keys use the number index as it is, and other
				// keys use the index plus 12.
				keyResId = charkeySetting.resolveButtonResource(MagicVKeypadType.specialButton,
						number);
			} else {
				keyResId = charkeySetting.resolveButtonResource(MagicVKeypadType.specialButton,
						(number + 12));
			}
		} else {
			if (isNumKey) {
				keyResId = charkeySetting.resolveButtonResource(MagicVKeypadType.numButton,
						number);

			} else if (!isNumKey && isSmallLetter) {
				keyResId = charkeySetting.resolveButtonResource(MagicVKeypadType.SmallCharButton,
						number);

			} else if (!isNumKey && !isSmallLetter) {
				keyResId = charkeySetting.resolveButtonResource(MagicVKeypadType.BigCharButton,
						number);
			}
		}

		// For example, a 100 x 80 px key gives a 150 x 96 px enlarged key.
		int toHeight = keyHeight + (keyHeight / 5); // charKey 높이
		int toWidth = keyWidth + (keyWidth / 2); // charKey 길이

		switch (this.getResources().getConfiguration().orientation) {
		// In landscape, x comes from the key's left edge inside its row, shifted one key width on
		// the "char_forth_line" row, and a touch more than 30 px right of that edge snaps to it.
		case Configuration.ORIENTATION_LANDSCAPE: {

			int left = viewButton.getLeft();

			LinearLayout parent = (LinearLayout) viewButton.getParent();

			int id = parent.getId();
			if (id == searchResourceID.getIdId("char_forth_line")) {
				left = viewButton.getLeft() + keyWidth;
			}

			if ((rawX - left) > 30) {
				rawX = left;
			}

			break;
		}
		case Configuration.ORIENTATION_PORTRAIT: {

			break;
		}

		}

		// The enlarged key sits a quarter key width left of x and wholly above the touch, less the
		// content top and a 5 dp stroke; for example, rawY 900, content top 75, height 96 and a 10
		// px stroke give a top margin of 719.
		int toXmove = ((int) (rawX - (keyWidth / 4)));
		int toYmove = ((int) (rawY - statusBar.getContentTop() - toHeight));
		int strokeWidth = (int) charkeySetting.dpToPx(5);

		toYmove = toYmove - strokeWidth;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				toWidth, toHeight);

		lp.leftMargin = toXmove;
		lp.topMargin = toYmove;

		bigButton.setLayoutParams(lp);
		bigButton.setBackgroundResource(bgResId);
		bigButton.setImageResource(keyResId);
		bigButton.invalidate();
				
	}

	/**
	 * Rows 0 to 3 hold the first two entries of slots 1 to 4, and only row 2 also holds entries 2
	 * and 3, so the other rows end in null; each slot list must have at least that many entries.
	 */
	final Integer[][] getAllRandomValue() {
		Integer[][] arrValue = new Integer[4][4];

		for (int i = 0; i < 4 ; i++) { //4개의 슬롯
			for (int j = 0; j < 2; j++) {
				List<Integer> temp = charkeySetting.getSlotList(i + 1);
				arrValue[i][j] = temp.get(j);
			}
			
			if (i == 2)	{
				for(int j = 2; j < 4; j++) {
					List<Integer> temp1 = charkeySetting.getSlotList(i + 1);
					arrValue[i][j] = temp1.get(j);					
				}
			}
		}

		return arrValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Writes each byte as two lowercase hex digits plus a space, so {0x0A, (byte) 0xFF} gives "0a
	 * ff "; masking with 0xff keeps negative bytes from sign-extending.
	 */
	String byteArrayToHex(byte[] bytes) {
	   StringBuilder sb = new StringBuilder();
	   for(byte b: bytes)
	      sb.append(String.format("%02x ", b&0xff));
	   return sb.toString();
	}

	/**
	 * Android calls this only when the activity handles the configuration change itself; the
	 * keyboard is then resized for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setKeyboardSize();
	}
}
