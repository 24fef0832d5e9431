/*
 * Public entry point that configures and opens secure keypads and reads back their encrypted
 * input. A caller sets options through the public fields or setters, calls initializeMagicVKeypad
 * to run the license check, then calls startNumKeypad or startCharKeypad with a callback.
 * getEncryptData, isKeyboardOpen, configurationChanged and closeKeypad then act on whichever pad
 * keypadType and the half-mode flags select. Full mode instead starts a separate activity, with
 * the options passed as intent extras. finalizeMagicVKeypad releases the shared key pad and
 * restores the default options.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class MagicVKeypad
{

    /**
     * Returned by getVersion.
     */
    private final String version = "1.4.1";

    private Context context;

    /**
     * One instance per keypad style is created in the constructor and kept for the object's
     * lifetime; the start, close and query calls choose among them.
     */
    private SecureKeypad numPad;

    private KeypadController2 charPad;

    private VirtualKeypadController numWidgetPad;

    private KeypadView translucentPad;

    private KeypadController fourLinePad;

    private View anchorView;

    private MagicVKeypadUtil          util;

    /**
     * Kept between 0 and 120 by setMaxLength; resetState sets it to 120.
     */
    public int          maxLength;

    /**
     * Passed unchanged to the default number pad, the character pad and the full-screen
     * activities; it stays -1 until set, and resetState does not change it.
     */
    public int          masking = -1;

    public boolean      screenshot;

    public boolean      portraitFixed;

    public boolean      useReplace;

    public boolean      bIsFullMode;

    public boolean      bIsMultiClick;

    public boolean      bIsNumRight;

    /**
     * Only the default number pad and the character pad receive this toolbar flag.
     */
    public boolean      bUseToolbar = true;

    /**
     * The three half-mode number-pad flags are checked in this order: widget, translucent, four
     * lines; when none is set, the default pad is used.
     */
    public boolean      useNumWidget;

    public boolean      useTranslucent;

    public boolean      useFourLines;

    private MagicVKeypadResult result;

    private String          nativeLibDir;

    private int             licenseResult;

    private HeadsetPlugReceiver   headsetReceiver;

    /**
     * Shows a toast only when the shared license status is not 0, which includes the initial -1
     * before any check has run.
     */
    private MagicVKeypadOnClickInterface defaultListener = new MagicVKeypadOnClickInterface()
    {
        @Override
        public void onMagicVKeypadClick(MagicVKeypadResult vkeypadResult)
        {
            if (result.getLicenseResult() != 0)
            {
                Toast.makeText(context, "empty MagicVKeypadOnClickInterface", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Static, so the last listener passed to any start method replaces the one set by any other
     * instance.
     */
    static MagicVKeypadOnClickInterface activeCallback = null;

    public String fieldName = null;

    public String logoTitle = null;

    public String subTitle = null;

    boolean useSpeaker = false;

    private Intent intent = null;

    /**
     * Stays 0 until a half-mode pad is started, and full mode leaves it unchanged, so
     * getEncryptData then falls through to the character pad.
     */
    private int keypadType = 0;

    /**
     * Gates the license call so it runs only once, until finalizeMagicVKeypad sets this back to
     * true.
     */
    private Boolean firstLicenseCheck = true;

    private String licenseKey = null;

    /**
     * Restores the defaults: 120 characters, replace on, and everything else off or null. Masking,
     * the half-mode flags, the toolbar flag and the number-right flag are not touched.
     */
    private void resetState() {
        maxLength = 120;
        screenshot = false;
        portraitFixed = false;
        useReplace = true;
        bIsFullMode = false;
        bIsMultiClick = false;
        fieldName = null;
        logoTitle = null;
        subTitle = null;
        useSpeaker = false;

        MagicVKeypadUtil.clearBuffer(null);
    }

    public MagicVKeypad()
    {
        context = null;
        numPad = null;
        charPad = null;
        numWidgetPad = null;
        translucentPad = null;
        fourLinePad = null;
        anchorView = null;

        // All five pads are built up front, so the query methods can call any of them without a
        // null check.
        charPad = new KeypadController2();
        numPad = new SecureKeypad();
        numWidgetPad = new VirtualKeypadController();
        translucentPad = new KeypadView();
        fourLinePad = new KeypadController();

        util = null;
        nativeLibDir = null;
        licenseResult = -1;

        resetState();

        // util is the process-wide singleton, shared with every other MagicVKeypad.
        util = MagicVKeypadUtil.getInstance();
        result = new MagicVKeypadResult();
        headsetReceiver = new HeadsetPlugReceiver();
    }

    public boolean initializeMagicVKeypad(Context context, String license)
    {
        this.context = context;
        licenseKey = license;

        // After the first call, the cached licenseResult is reused even if a different license
        // string is passed; only the key and the context are updated.
        if (firstLicenseCheck) {
            licenseResult = util.initLicense(this.context, license, nativeLibDir);
            firstLicenseCheck = false;
        }

        boolean result = true;

        if (licenseResult != 0)
        {
            result = false;

            // Sets the static status seen by every MagicVKeypadResult; the start methods read it
            // before opening a pad.
            MagicVKeypad.this.result.isLicenseSuccess(false);

        }
        else
        {
            MagicVKeypad.this.result.isLicenseSuccess(true);
        }

        return result;
    }

    public void setScreenshot(boolean allow)
    {
        if (allow == true)
        {
            screenshot = true;
        }
        else
        {
            screenshot = false;
        }
    }

    public void setPortraitFixed(boolean fixed)
    {
        portraitFixed = fixed;
    }

    public void setTitleText(String text)
    {
        logoTitle = text;
    }

    public void setSubTitleText(String text)
    {
        subTitle = text;
    }

    public void setMaxLength(int length)
    {
        // Out-of-range values fall back to 120 rather than being clamped: 200 gives 120 and -5
        // gives 120, while 0 and 120 are stored as given.
        if ((length < 0) || (length > 120))
        {
            maxLength = 120;
        }
        else
        {
            maxLength = length;
        }
    }

    public void setPublickeyForE2E(String publicKey, boolean base64Encoding) throws Exception
    {
        Logger.debug(MagicVKeypadType.TAG, "setPublickeyForE2E() publicKey : " + publicKey);
        // The string is always Base64-decoded here; base64Encoding is only passed on with the
        // decoded bytes.
        util.setPublicKey(Base64Util.decodeBase64(publicKey), base64Encoding);
    }

    public void setMasking(int masking)
    {
        this.masking = masking;
    }

    public void setFullMode(Boolean isFullMode)
    {
        bIsFullMode = isFullMode;
    }

    public void setNumUseReplace(Boolean useReplace)
    {
        this.useReplace = useReplace;
    }

    public byte[] getEncryptData()
    {
        byte[] result = null;

        // The source is chosen with the same precedence as startNumKeypad; any keypadType other
        // than NUM_PAD, including the initial 0, reads the character pad.
        if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget) {
                result = numWidgetPad.getEncryptedInput();
            } else if (useTranslucent) {
                result = translucentPad.getEncryptedData();
            } else if (useFourLines) {
                result = fourLinePad.getE2EEncData();
            } else {
                result = numPad.getEncryptedData();
            }
        } else {
            result = charPad.getEncryptedData();
        }

        return result;
    }

    public byte[] getDecryptData(byte[] data)
    {
        Logger.debug(MagicVKeypadType.TAG, "getDecryptData() called");
        byte[] result = null;

        try {
            // Any exception from decrypt is logged and turned into a null return.
            result = util.getVirtualKeyPad().decrypt(data);
        } catch (Exception e) {
            Logger.error(MagicVKeypadType.TAG, e.getMessage());
            result = null;
        }

        return result;
    }

    public String getDummyData(Intent data)
    {
        return data.getStringExtra(MagicVKeypadType.EXTRA_NAME_DUMMYDATA);
    }

    public void closeKeypad()
    {
        // Only the pad selected by keypadType and the half-mode flags is closed. With keypadType 0
        // nothing is hidden, but the speaker flag is still cleared and the headset receiver is
        // still unregistered.
        if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget) {
                numWidgetPad.hideKeypad();
            } else if (useTranslucent) {
                translucentPad.hideKeypad();
            } else if (useFourLines) {
                fourLinePad.unlockInput();
            } else {
                numPad.stop();
            }
            // These runnables are posted to the main looper, so they run after closeKeypad
            // returns, not inline.
            new Handler(Looper.getMainLooper()).post(new FullModeInitRunnable(this));
        } else if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD) {
            charPad.hide();
            new Handler(Looper.getMainLooper()).post(new ModeInitRunnable(this));
        }
        // Turning the speaker off also clears HeadsetPlugReceiver's override, so
        // MagicVKeypadButton stops filling hover events unless a headset is plugged in.
        setUseSpeaker(false);
        MagicVKeypadUtil.clearBuffer(null);

        headsetReceiver.unregister();
    }

    public void finalizeMagicVKeypad()
    {
        // The release is skipped when no license key was stored; in either case the next
        // initialize call runs a fresh license check.
        if (licenseKey != null) {
            util.release();
        }
        licenseKey = null;
        firstLicenseCheck = true;

        resetState();
    }

    public void configurationChanged(Configuration newConfig)
    {
        // Ignored in full mode. Otherwise the character pad gets applyOrientation, while on the
        // number side only numPad is told, and only when neither the widget nor the translucent
        // style is selected.
        if (!bIsFullMode)
        {
            if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD)
            {
                charPad.applyOrientation(newConfig);
            }
            else
            {
                if (!useNumWidget && !useTranslucent) {
                    numPad.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    public Boolean isKeyboardOpen()
    {
        if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget) {
                return numWidgetPad.isKeypadShown();
            } else if (useTranslucent) {
                return translucentPad.isShown();
            } else if (useFourLines) {
                // For the four-line pad, an open keypad is reported through its input-locked
                // state, which startNumKeypad sets with lockInput.
                return fourLinePad.isInputLocked();
            } else {
                return numPad.isStarted();
            }
        } else if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD) {
            return charPad.isKeypadVisible();
        } else {
            return false;
        }
    }

    public void setHalfModeToolbarHidden(boolean hidden)
    {
        if (!hidden)
        {
            bUseToolbar = true;
        }
        else
        {
            bUseToolbar = false;
        }
    }

    public void setFieldName(String name)
    {
        fieldName = name;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void startNumKeypad(MagicVKeypadOnClickInterface listener)
    {
        // The listener is stored statically and called once with the result before anything opens,
        // so the caller can read getLicenseResult; when the license has not succeeded, nothing
        // else happens.
        activeCallback = listener;

        activeCallback.onMagicVKeypadClick(result);
        // This overload opens without an anchor view.
        anchorView = null;
        if(result.getLicenseResult() == 0)
        {
            // Registered on every successful start; closeKeypad is what unregisters it.
            headsetReceiver.register(context);

            if (bIsFullMode)
            {
                // Full mode passes the options as intent extras; context must be an Activity, or
                // the cast below throws ClassCastException.
                intent = new Intent(context, DSNumActivity.class);
                intent.putExtra("fieldName", fieldName);
                intent.putExtra("masking", masking);
                intent.putExtra("maxLength", maxLength);
                intent.putExtra("screenshot", screenshot);
                intent.putExtra("useReplace", useReplace);
                intent.putExtra("portraitFixed", portraitFixed);
                intent.putExtra("logoTitle", logoTitle);
                intent.putExtra("subTitle", subTitle);
                // An open half-mode pad is closed before the full-screen activity starts, so the
                // two never show at once; closing unregisters the headset receiver, so it is
                // registered again for the full screen.
                if (isKeyboardOpen()) {
                    closeKeypad();
                    headsetReceiver.register(context);
                }
                ((Activity)context).startActivity(intent);
            }
            else
            {
                // keypadType is set only on the half-mode path, and an open character pad is
                // hidden first so that only one pad shows at a time.
                keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD;
                if (charPad.isKeypadVisible()) {
                    charPad.hide();
                }

                if (useNumWidget) {
                    numWidgetPad.initialize(context, listener, fieldName,
                            maxLength, bIsMultiClick, anchorView);
                    numWidgetPad.showKeypad();
                } else if (useTranslucent) {
                    translucentPad.initialize(context, listener, fieldName,
                            maxLength, bIsMultiClick, anchorView);
                    translucentPad.showKeypad();
                } else if (useFourLines) {
                    // The four-line pad is opened with lockInput and closed later with
                    // unlockInput.
                    fourLinePad.initialize(context, listener, fieldName, maxLength, bIsMultiClick, useReplace, anchorView);
                    fourLinePad.lockInput();
                } else {
                    numPad.init(context, listener, fieldName, masking,
                            maxLength, bUseToolbar, useReplace, bIsMultiClick,
                            bIsNumRight, anchorView);
                    numPad.start();
                }
            }
        }
    }

    public void startNumKeypad(MagicVKeypadOnClickInterface listener, View anchor)
    {
        activeCallback = listener;

        activeCallback.onMagicVKeypadClick(result);
        // Same flow as the one-argument overload, except that the given anchor view is stored and
        // passed to the pad.
        anchorView = anchor;
        if(result.getLicenseResult() == 0)
        {
            headsetReceiver.register(context);

            if (bIsFullMode)
            {
                intent = new Intent(context, DSNumActivity.class);
                intent.putExtra("fieldName", fieldName);
                intent.putExtra("masking", masking);
                intent.putExtra("maxLength", maxLength);
                intent.putExtra("screenshot", screenshot);
                intent.putExtra("useReplace", useReplace);
                intent.putExtra("portraitFixed", portraitFixed);
                intent.putExtra("logoTitle", logoTitle);
                intent.putExtra("subTitle", subTitle);
                if (isKeyboardOpen()) {
                    closeKeypad();
                    headsetReceiver.register(context);
                }
                ((Activity)context).startActivity(intent);
            }
            else
            {
                keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD;
                if (charPad.isKeypadVisible()) {
                    charPad.hide();
                }

                if (useNumWidget) {
                    numWidgetPad.initialize(context, listener, fieldName,
                            maxLength, bIsMultiClick, anchorView);
                    numWidgetPad.showKeypad();
                } else if (useTranslucent) {
                    translucentPad.initialize(context, listener, fieldName,
                            maxLength, bIsMultiClick, anchorView);
                    translucentPad.showKeypad();
                } else if (useFourLines) {
                    fourLinePad.initialize(context, listener, fieldName, maxLength, bIsMultiClick, useReplace, anchorView);
                    fourLinePad.lockInput();
                } else {
                    numPad.init(context, listener, fieldName, masking,
                            maxLength, bUseToolbar, useReplace, bIsMultiClick,
                            bIsNumRight, anchorView);
                    numPad.start();
                }
            }
        }
    }

    public void startCharKeypad(MagicVKeypadOnClickInterface listener)
    {
        activeCallback = listener;

        activeCallback.onMagicVKeypadClick(result);
        anchorView = null;
        if(result.getLicenseResult() == 0)
        {
            headsetReceiver.register(context);

            if (bIsFullMode)
            {
                // The character activity gets the same extras as the number activity, minus
                // useReplace.
                intent = new Intent(context, DSCharActivity.class);
                intent.putExtra("fieldName", fieldName);
                intent.putExtra("masking", masking);
                intent.putExtra("maxLength", maxLength);
                intent.putExtra("screenshot", screenshot);
                intent.putExtra("portraitFixed", portraitFixed);
                intent.putExtra("logoTitle", logoTitle);
                intent.putExtra("subTitle", subTitle);
                if (isKeyboardOpen()) {
                    closeKeypad();
                    headsetReceiver.register(context);
                }
                ((Activity)context).startActivity(intent);
            }
            else
            {
                keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD;
                // Only one half-mode pad is shown at a time, so an open number pad is hidden first.
                if (numPad.isStarted()) {
                    numPad.stop();
                } else if (numWidgetPad.isKeypadShown()) {
                    numWidgetPad.hideKeypad();
                } else if (translucentPad.isShown()) {
                    translucentPad.hideKeypad();
                } else if (fourLinePad.isInputLocked()) {
                    fourLinePad.unlockInput();
                }

                // The character pad takes masking and the toolbar flag, but not the multi-click or
                // replace options.
                charPad.start(context, listener, fieldName, masking, maxLength, bUseToolbar);
                charPad.show();
            }
        }
    }

    /**
     * The headset override in HeadsetPlugReceiver follows the flag.
     */
    public void setUseSpeaker(boolean flag)
    {
        useSpeaker = flag;

        HeadsetPlugReceiver.setOverridden(flag);
    }

    /**
     * Updates only the local flag; unlike setUseSpeaker, it leaves HeadsetPlugReceiver's override
     * as it was.
     */
    void applyState(boolean useSpeaker)
    {
        this.useSpeaker = useSpeaker;
    }

    public String getVersion()
    {
        return version;
    }

    public void setMultiClick(boolean multiClick)
    {
        bIsMultiClick = multiClick;
    }

    public void setNativeLibDir(String path)
    {
        nativeLibDir = path;
    }

    public boolean isFullMode()
    {
        return bIsFullMode;
    }

    /**
     * Each known option sets at most one of the three style flags (none for the default); an
     * unknown value leaves all three as they were.
     */
    public void setHalfNumType(int option)
    {
        switch (option) {
            case MagicVKeypadType.MAGICVKEYPAD_TYPE_HALF_NUM_DEFAULT:
                useNumWidget = false;
                useTranslucent = false;
                useFourLines = false;
                break;
            case MagicVKeypadType.MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_RANDOM:
                useNumWidget = true;
                useTranslucent = false;
                useFourLines = false;
                break;
            case MagicVKeypadType.MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_TRANSLUCENT:
                useNumWidget = false;
                useTranslucent = true;
                useFourLines = false;
                break;
            case MagicVKeypadType.MAGICVKEYPAD_TYPE_HALF_NUM_FOUR_LINES:
                useNumWidget = false;
                useTranslucent = false;
                useFourLines = true;
                break;
        }
    }

}
