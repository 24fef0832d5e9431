package com.soltato.magicvkeypad.activitytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.soltato.magicvkeypad.KeypadController;
import com.soltato.magicvkeypad.KeypadEngine;

@SuppressWarnings("unused")
public class MagicVKeypadActivity {
	/** holds caller context */
	private Context context = null;
	private Intent intent = null;

	/* 결과 처리에 사용되는 객체 및 인자들 */
	private int maskingMode = 2; // 마스킹 모드 (기본값 2)
	private int maxLength = -1; // 패스워드 입력 최대 길이
	private Boolean screenshotEnabled = true; // Screenshot 허용 유무
	private Boolean portraitFixed = false; // 생성 시 orientation 고정 여부
	private Boolean useReplace = true;
	private Boolean initialized = true; // 초기화 유무
	
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	private String fieldName = null;
	private String titleText = null; // LOGO 대신 사용할 수 있도록...
	private boolean useSpeaker = false; // 음성 피드백 옵션
	
	private String licenseKey = null;
	
	private KeypadEngine keypadEngine;
	
	/**
	 * Create MagicVKeypadActivity with context.
	 * you should assign this activity to app activity's context.
	 * @param context
	 */
	public MagicVKeypadActivity(Context context) {
		this.context = context;
		keypadEngine = KeypadEngine.getInstance();
	}

	/**
	 * Set Password Masking Options
	 * 
	 * @param textMaskingMode
	 *            mode Option
	 * @param textMaxLength
	 *            Password maximum length Option
	 */
	public void setFunction(int textMaskingMode, int textMaxLength) {
		maskingMode = textMaskingMode;
		maxLength = textMaxLength;
	}

	/**
	 * Initialize the keypad engine with the license key.
	 * 
	 * @param key
	 *            license string
	 * @return initializing status code
	 */
	public int initializeMagicVKeypad(String key) {
		this.licenseKey = key;
		int engineCode = 0;
		// The engine is initialised only once until finalizeMagicVKeypad sets the flag back. A
		// repeat call returns -1 and does not keep the engine's code.
		if (initialized) {
			engineCode = keypadEngine.initEngine(context, key);
			initialized = false;
		} else return -1;
		
		return engineCode;
	}
	
	public void setPublickeyForE2E(String publickey, boolean isSDK) throws Exception{
		// The public key is expected as a Base64 string, which is decoded with the DEFAULT flags.
		keypadEngine.setPublicKey(Base64.decode(publickey, Base64.DEFAULT), isSDK);
	}
	
	public byte[] getEncSymmetricKey(String license) {
		byte[] out = null;
		// On failure this logs the error and returns null, so callers must check for null.
		try {
			out = keypadEngine.wrapSymmetricKey(license);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Open Character Keypad
	 * 
	 * @param requestCode Activity request code
	 */
	public void startCharKeypad(int requestCode) {
		// The engine is initialised again with the stored license key each time a keypad is
		// opened.
		keypadEngine.initEngine(context, this.licenseKey);
		intent = new Intent(context, com.soltato.magicvkeypad.activitytype.DSCharActivity.class);
		intent.putExtra("setMasking", maskingMode);
		intent.putExtra("setMaxLength", maxLength);
		intent.putExtra("setScreenshot", screenshotEnabled);
		intent.putExtra("setPortraitFixed", portraitFixed);
		intent.putExtra("setLogoTitle", titleText);
		
		// SINGLE_TOP together with CLEAR_TOP reuses an existing keypad instance on top of the
		// stack rather than stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		((Activity) context).startActivityForResult(intent, requestCode); // caller에서 처리해줌.
		// Options apply to one launch only, so every setter has to be called again before the next
		// start call.
		resetOptions(); // 옵션 초기화.
	}

	/**
	 * Open Number Keypad
	 * 
	 * @param requestCode
	 *            Activity request code value
	 */
	public void startNumKeypad(int requestCode) {
		keypadEngine.initEngine(context, this.licenseKey);
		// Only the number keypad receives setUseReplace. The character keypad intent leaves it
		// out.
		intent = new Intent(context, com.soltato.magicvkeypad.activitytype.DSNumActivity.class);

		intent.putExtra("setMasking", maskingMode);
		intent.putExtra("setMaxLength", maxLength);

		intent.putExtra("setUseReplace", useReplace);
		intent.putExtra("setScreenshot", screenshotEnabled);
		intent.putExtra("setPortraitFixed", portraitFixed);
		intent.putExtra("setLogoTitle", titleText);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		((Activity) context).startActivityForResult(intent, requestCode); // caller에서 처리.
		resetOptions(); // 옵션 초기화.
	}

	private void resetOptions() {
		useSpeaker = false; // 음성 피드백 초기화
		
		maskingMode = 2;
		maxLength = -1;
		
		screenshotEnabled = true; // Screenshot 허용 유무
		portraitFixed = false; // 생성 시 orientation 고정 여부
		useReplace = true;
		
		titleText = null;
		useSpeaker = false;
	}

	/**
	 * Set Logo title OR Not
	 * 
	 * @param setText
	 *            Title text
	 */
	public void setTitleText(String setText) {
		titleText = setText;
	}
	
	/**
	 * Disable screenshots.
	 */

	public void setNoScreenshot() {
		this.screenshotEnabled = false;
	}

	/**
	 * Set Password Masking Mode
	 * 
	 * @param maskingOption
	 *            password masking mode
	 */
	public void setMasking(int maskingOption) {
		this.maskingMode = maskingOption;
	}

	/**
	 * Set Maximum Input Length Option
	 * 
	 * @param length
	 *            Enter maximum length of text
	 */
	public void setMaxLength(int length) {
		this.maxLength = length;
	}

	/**
	 * Get encrypted data.
	 * @param returnIntent
	 * @return encrypted data. byte[]
	 */
	public byte[] getEncryptData(Intent returnIntent) {
		return returnIntent.getByteArrayExtra("encData");
	}
	
	/**
	 * Get dummy data value.
	 * 
	 * @param returnIntent
	 * @return String , which dummy data value
	 */
	public String getDummyData(Intent returnIntent) {
		return returnIntent.getStringExtra("dummyData");
	}

	/**
	 * Set orientation permanent fixed as portrait.
	 */
	public void setPortraitFixed() {
		this.portraitFixed = true;
	}
	
	/**
	 * Don't use left, right button at number keypad.
	 */
	public void setNoUseReplace() {
		this.useReplace = false;
	}

	/**
	 * release virtual keypad resources. call this function before finish activity.
	 */
	public void finalizeMagicVKeypad() {
		// The engine is released only if a license key was set, and the flag is cleared so that
		// initialisation can run again.
		if (licenseKey != null) {
			keypadEngine.release();
		}
		licenseKey = null;
		initialized = true;
		useSpeaker = false; // 음성 피드백 초기화	
	}
	
	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
		
		// Turning speech on sets the shared static KeypadController flags, which affect every
		// keypad instance. Passing false does not reset them.
		if(this.useSpeaker) {
			KeypadController.useSpeaker = Boolean.TRUE;
			KeypadController.speakerOn = true;
		}
	}
	
	public byte[] decryptData(byte[] data) {
		return keypadEngine.decrypt(data);
	}
}
