/*
 * Puts one front end over a number keypad and a character keypad, chosen by keypadType (100 for
 * number, 200 for character). Setters only store options in fields. Those options reach the chosen
 * keypad when settingKeyboard opens it, so they must be set before that call. Encryption goes
 * through the object returned by KeypadEngine.getInstance(): initializeMagicVKeypad starts it
 * once, and finalizeMagicVKeypad finishes it and allows a new start. Close and screenshot work is
 * posted to the main looper.
 */
package com.soltato.magicvkeypad.viewtype;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import com.soltato.magicvkeypad.KeypadController;
import com.soltato.magicvkeypad.KeypadEngine;

/**
 * <p>MagicVKeypadView class</p>
 * instance generation and about keypad data
 *
 * @see CharKeypadView
 * @see NumKeypadView
 */
public class MagicVKeypadView {
	Context context = null;
	private NumKeypadView numKeypad = null;
	private CharKeypadView charKeypad = null;

	//char keypad setting parameter
	int charMasking = -1;
	int charMaxLength = -1;
	Boolean charBackgroundClickable = true;
	boolean useSpeaker = false;

	//num keypad setting parameter
	int numMasking = -1;
	int numMaxLength = -1;
	Boolean numBackgroundClickable = true;
	Boolean numReplaceEnabled = true;

	private int keypadType = 0;
	private String fieldName = null;
	private KeypadEngine crypto;

	private String licenseKey = null;
	/**
	 * True means the engine has not been started yet. initializeMagicVKeypad sets it to false, and
	 * finalizeMagicVKeypad sets it back to true.
	 */
	private Boolean initialized = true;
	private KeypadController speakerSettings = null;


	Window window = null;



	public MagicVKeypadView(Context context, MagicVKeypadOnClickInterface listener) {

		this.context = context;
		this.charKeypad = new CharKeypadView(context, listener);
		this.numKeypad = new NumKeypadView(context, listener);
		this.crypto = KeypadEngine.getInstance();
		this.speakerSettings = new KeypadController(context);
	}

	/**
	 * Only the character keypad receives the view and window; the number keypad is built the same
	 * way as in the other constructor.
	 */
	public MagicVKeypadView(Context context, MagicVKeypadOnClickInterface listener, View view, Window window)
	{
        this.context = context;
		this.window = window;
		this.charKeypad = new CharKeypadView(context, listener, view, window);
		this.numKeypad = new NumKeypadView(context, listener);
		this.crypto = KeypadEngine.getInstance();
		this.speakerSettings = new KeypadController(context);
	}

	/**
	 * KeyPad engine generated
	 *
	 * @param LicenseKey license key(String key)
	 * @return engine result, -1 if already initialized
	 */
	public int initializeMagicVKeypad(String LicenseKey) {
		int ret = -1;

		// The key is stored even when the engine is not started. finalizeMagicVKeypad then treats
		// a non-null key as a reason to call finish.
		this.licenseKey = LicenseKey;
		if(initialized) {
			// Runs only on the first call after construction or after finalizeMagicVKeypad. Later
			// calls return -1 without reaching the engine.
			ret = crypto.initialize(context, LicenseKey);
			initialized = false;
		}

		return ret;
	}

	/**
	 * encrypt the KeyPad's symmetric Key data
	 *
	 * @param symmatricKey symmetric key
	 * @return EncryptedData (byte - array), null on failure
	 */
	public byte[] getEncSymmetricKey(String symmatricKey)
	{
		byte[] encSymmKey = null;
		try {
			// Any exception is printed and swallowed, so the caller only sees null.
			encSymmKey = crypto.encryptSymmetricKey(symmatricKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encSymmKey;
	}


	/**
	 * open the virtual keypad
	 *
	 * @param keypadType 100 is  num keypad. 200 is char keypad
	 */
	public void settingKeyboard(int keypadType) {
		this.keypadType = keypadType;
		// Runs for any keypadType, even a value that opens no keypad.
		this.speakerSettings.onKeypadOpen();
		if(keypadType == 100) {
			// The other keypad is hidden first, so at most one of the two is showing after this
			// call.
			if(charKeypad.isShowing())
			{
				charKeypad.hide();
			}

			// The stored options are read only here. A setter called while the keypad is open
			// takes effect the next time it is opened.
			numKeypad.configure(fieldName, numMasking, numMaxLength, numBackgroundClickable, numReplaceEnabled);
			numKeypad.show();
		}
		else if(keypadType == 200){

			if(numKeypad.isShowing())
			{
				numKeypad.hide();
			}

			charKeypad.configure(fieldName, charMasking, charMaxLength, charBackgroundClickable);
			charKeypad.show();
		}
	}
	/** Hide Keypad */
	public void closeKeyboard() {

		if(keypadType == 100)
		{
			numKeypad.hide();
			Handler mHandler = new Handler(Looper.getMainLooper());
			// The runnable runs later on the UI thread. When this is called from the main thread,
			// it runs after closeKeyboard has returned.
			mHandler.post(new NumKeypadCloseRunnable(this));
		}
		else if(keypadType == 200)
		{
			charKeypad.hide();
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new CharKeypadCloseRunnable(this));

		}
		this.speakerSettings.onKeypadClose();
	}

	/**
	 * Open Keypad Check
	 *
	 * @return true : KeyPad open, false : KeyPad close
	 * @see Boolean
	 */
	public Boolean isKeyboardOpen() {
		// Before the first settingKeyboard call, keypadType is 0, so this returns false.
		if(keypadType == 100) return numKeypad.isShowing();
		else if(keypadType == 200) return charKeypad.isShowing();
		else return false;
	}

	/**
	 * get Encrypted Date by Keypad type
	 *
	 * @return encrypt data (byte - array)
	 */
	public byte[] getEncryptData() {

		byte[] edata = null;
		// Any type other than 100 reads from the character keypad, including 0 before any keypad
		// was opened. getDummyData uses the same rule.
		if(keypadType == 100)
		{
			edata = numKeypad.getEncryptData();
		}
		else
		{
			edata = charKeypad.getEncryptData();
		}

		return edata;
	}

	/**
	 * Keypad Encrypted data setting
	 *
	 * @param publicKey Base64 encoded public key
	 */

	public void setPublickeyForE2E(String publicKey, boolean bJson) throws Exception {
		// The key is decoded with Base64.DEFAULT. Android's decoder throws
		// IllegalArgumentException on malformed input.
		this.crypto.setPublicKey(Base64.decode(publicKey, Base64.DEFAULT), bJson);
	}

	/**
	 * get Dummy Date by Keypad type
	 *
	 * @return Dummy data
	 */
	public String getDummyData() {
		String dnum = null;
		if(keypadType == 100)
		{
			dnum = numKeypad.getDummyData();
		}
		else
		{
			dnum =  charKeypad.getDummyData();
		}

		return dnum;
	}

	public void configurationChanged(Configuration newConfig)
	{
		// Here the test is on 200, so any other type, including 0, goes to the number keypad.
		if( this.keypadType == 200)
		{
			this.charKeypad.onConfigurationChanged(newConfig);
		}
		else
		{
			this.numKeypad.onConfigurationChanged(newConfig);
		}
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getFieldName()
	{
		return this.fieldName;
	}

	public void setCharBackgroundClickable(Boolean bCharBackgroundClickable)
	{
		this.charBackgroundClickable = bCharBackgroundClickable;
	}

	public void setCharMasking(int iCharMasking)
	{
		this.charMasking = iCharMasking;
	}

	public void setCharMaxLength(int iCharMaxLenght)
	{
		this.charMaxLength = iCharMaxLenght;
	}

	public void setNumMasking(int iNumMasking)
	{
		this.numMasking = iNumMasking;
	}

	public void setNumMaxLength(int iNumMaxLength)
	{
		this.numMaxLength = iNumMaxLength;
	}

	public void setNumBackgroundClickable( Boolean bNumBackgroundClickable)
	{
		this.numBackgroundClickable = bNumBackgroundClickable;
	}

	public void setNumNoUseReplace()
	{
		// No setter turns this back on; only setNumFunction can set it to true again.
		this.numReplaceEnabled = false;
	}

	public void setNoScreenShot()
	{
		Handler mHandler = new Handler(Looper.getMainLooper());
		// Posted to the main looper, so the screenshot setting is applied after this method
		// returns.
		mHandler.post(new NoScreenShotRunnable(this));
	}

	/**
	 * Sets the character keypad options and the field name.
	 */
	public void setCharFunction(String strFieldName, int masking, int max_length, Boolean backgroundClickable )
	{
		this.charMasking = masking;
		this.charMaxLength = max_length;
		this.charBackgroundClickable = backgroundClickable;
		// fieldName is shared by both keypads, so this also changes the name the number keypad
		// gets when it is next opened.
		this.fieldName = strFieldName;
	}

	public void setNumFunction(String strFieldName, int masking, int max_length, Boolean backgroundClickable, boolean enable_replace )
	{
		this.numMasking = masking;
		this.numMaxLength = max_length;
		this.numBackgroundClickable = backgroundClickable;
		this.numReplaceEnabled = enable_replace;
		this.fieldName = strFieldName;
	}

	public void finalizeMagicVKeypad()
	{
		// A non-null key means initializeMagicVKeypad was called since the last finalize, whether
		// or not that call started the engine.
		if(this.licenseKey != null) {
			this.crypto.finish();
		}

		this.licenseKey = null;
		this.initialized = true;
		// Only the local flag is reset; the static KeypadController flags set by setUseSpeaker
		// keep their values.
		this.useSpeaker = false;
	}

	public void setUseSpeaker(boolean use)
	{
		this.useSpeaker = use;
		if(this.useSpeaker)
		{
			// These are static fields, so every KeypadController is affected. Passing false leaves
			// them unchanged.
			KeypadController.useSpeaker = Boolean.TRUE;
			KeypadController.speakerEnabled = true;
		}
	}

	public byte[] decryptData(byte[] aen)
	{
		return this.crypto.decrypt(aen);
	}

}
