/*
 * Runs an on-screen numeric keypad whose digit keys can be shown in a shuffled order. init finds
 * the keypad views by resource name, either in the hosting Activity or in a supplied root view,
 * binds the listeners and applies a digit order to two button rows. start, stop and
 * onConfigurationChanged switch between a portrait layout (mainLayout) and a row panel (panelView)
 * that is shown in landscape, and UI work is posted to main-looper handlers. Input is held as
 * encryptedData: notifyKeyPressed renders it according to inputMode and reports result to
 * clickListener, while buildEncryptedData hands out a copy. init must run before start,
 * layoutKeypad or a configuration change, because it creates the handlers and
 * heightUpdateRunnable.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Holds all keypad state. The runnables and listeners it posts or registers are each constructed
 * with this instance.
 */
public final class SecureKeypad {
    /**
     * Filled by findThirdRowButtons. bindButtons indexes it in step with scrambledButtons, so both
     * arrays must hold ten buttons.
     */
    ImageButton[] digitButtons = new ImageButton[10];
    /**
     * Filled from the first row, or from the second row when the keypad is right-aligned and
     * bindButtons has run.
     */
    ImageButton[] scrambledButtons = new ImageButton[10];
    /**
     * Null until input exists; buildEncryptedData returns null while it is null.
     */
    byte[] encryptedData;
    /**
     * Text shown in both inputView and previewView. notifyKeyPressed extends it on each key and
     * masks it according to inputMode.
     */
    String maskedText = "";
    String dummyData = "";
    boolean slidOff = false;
    /**
     * -1 means no limit was given. init caps it at 120 whenever a public key is set.
     */
    int maxLength = -1;
    /**
     * Compared with the MagicVKeypadType masking constants in notifyKeyPressed; a mode that
     * matches none of them leaves the text unchanged.
     */
    int inputMode = 2;
    /**
     * These three are set by updateDisplayMetrics, and which axis each holds depends on
     * orientation and host. Read them through that method, not by their names.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int screenLongSide = 0;
    /**
     * While false, init posts PostLayoutRunnable and restoreLayout resizes mainLayout.
     */
    boolean keypadClosed = true;
    private boolean started = false;
    private boolean multiClick = false;
    Context context = null;
    LinearLayout mainLayout = null;
    View panelView = null;
    TextView inputView = null;
    TextView previewView = null;
    MagicVKeypadOnClickInterface clickListener = null;
    LinearLayout portraitPanel = null;
    LinearLayout landscapePanel = null;
    Handler mainHandler = null;
    private Handler showHandler = null;
    private Handler hideHandler = null;
    KeypadSetting displayHelper = null;
    KeypadResources resourceResolver = null;
    MagicVKeypadResult result = null;
    String fieldNameText = null;
    Boolean useReplace = true;
    ImageButton replaceButton;
    ImageButton clearButton;
    /**
     * Extra size added to the keypad heights. It is set on tablets in layoutKeypad and for
     * root-view hosts in portrait, and stays 0 otherwise.
     */
    int keyPadding = 0;
    private ContentTopCalculator layoutBuilder = null;
    LinearLayout.LayoutParams rowLayoutParams = null;
    LinearLayout bottomLayout = null;
    Boolean useToolbar = true;
    int digitCount = 0;
    EncryptionHelper cipher = null;
    /**
     * True at construction and set back to true by stop. While it is true, init rebuilds the
     * handlers, helpers and view references.
     */
    Boolean needsInit = true;
    /**
     * 0 means not yet known. Only a nonzero value resizes mainLayout in portrait.
     */
    int keyboardHeight = 0;
    ImageButton rowClearButton = null;
    ImageButton rowReplaceButton = null;
    private Handler delayHandler = null;
    private Runnable heightUpdateRunnable;
    Boolean layoutDone = true;
    DeviceTypeDetector deviceProfile = null;
    boolean layoutComplete = false;
    /**
     * Snapshot of screenWidth taken in layoutKeypad. restoreLayout uses it as the height of
     * mainLayout.
     */
    int windowHeight = 0;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * 1 when the system accessibility setting is on. It stays 0 if the setting cannot be read.
     */
    private int accessibilityEnabled = 0;
    boolean rightAligned = false;
    /**
     * sideMargin, paddingLarge and paddingSmall hold 130, 200 and 60 dp in pixels, set in init and
     * used for the landscape paddings.
     */
    int sideMargin = 0;
    int paddingLarge = 0;
    int paddingSmall = 0;
    View parentView = null;
    /**
     * One listener instance of each kind is shared by every button it is attached to.
     */
    private View.OnClickListener digitClickListener = new KeyAccessibilityClickListener(this);
    private View.OnTouchListener multiClickTouchListener = new KeyPressTouchListener(this);
    private View.OnTouchListener normalTouchListener = new KeyReleaseTouchListener(this);
    private View.OnLongClickListener longClickListener = new ButtonLongClickListener2(this);
    private View.OnClickListener buttonClickListener = new KeyButtonClickListener(this);

    /**
     * Reads Settings.Secure "accessibility_enabled". If the setting is missing, the exception is
     * only printed, and the previous value (0 at first) makes bindButtons fall back to touch
     * listeners.
     */
    private void loadAccessibilityState() {
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException settingsException) {
            settingsException.printStackTrace();
        }
    }

    /**
     * Prepares the keypad for one field: it clears the old result, rebuilds views and helpers when
     * needsInit is set, applies the digit order and stores masking, maxLength and the field title.
     * With a null rootView, context is cast to Activity, so it must be one. maxLength example with
     * a public key set: 200 becomes 120, -1 becomes 120, and 50 stays 50.
     */
    protected final void init(Context appContext, MagicVKeypadOnClickInterface callback, String fieldTitle, int masking, int maxLength, Boolean useToolbar, boolean useReplace, boolean multiClick, boolean numRight, View rootView) {
        context = appContext;
        clickListener = callback;
        loadAccessibilityState();
        this.multiClick = multiClick;
        rightAligned = numRight;
        this.useToolbar = useToolbar;
        parentView = rootView;
        // result is null on the first call, so clearing only applies when the keypad is reused.
        if (result != null) {
            result.clear();
        }
        if (needsInit) {
            mainHandler = new Handler(Looper.getMainLooper());
            showHandler = new Handler(Looper.getMainLooper());
            hideHandler = new Handler(Looper.getMainLooper());
            delayHandler = new Handler(Looper.getMainLooper());
            result = new MagicVKeypadResult();
            cipher = new EncryptionHelper();
            layoutBuilder = new ContentTopCalculator(context);
            displayHelper = new KeypadSetting(context);
            deviceProfile = new DeviceTypeDetector(context);
            resourceResolver = new KeypadResources(context);
            // Without a root view, every lookup goes through Activity.findViewById.
            if (parentView == null) {
                previewView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyInsertPin));
                mainLayout = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeypadLayout));
                // Right alignment selects the right-side variants of the row input, the row panel
                // and the row insert box.
                if (!rightAligned) {
                    inputView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyInsertPin));
                    panelView = ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRow));
                    landscapePanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowInsertBox));
                } else {
                    inputView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyInsertPin));
                    panelView = ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRowRight));
                    landscapePanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowInsertBox));
                }
                portraitPanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numInsertBox));
                bottomLayout = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeypadRes));
            } else {
                previewView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyInsertPin));
                mainLayout = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeypadLayout));
                if (!rightAligned) {
                    inputView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyInsertPin));
                    panelView = parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRow));
                    landscapePanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowInsertBox));
                } else {
                    inputView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyInsertPin));
                    panelView = parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRowRight));
                    landscapePanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowInsertBox));
                }
                portraitPanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numInsertBox));
                bottomLayout = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeypadRes));
            }
            // These dp-to-pixel conversions feed the tablet paddings applied in landscape.
            paddingLarge = (int) displayHelper.dpToPx(200);
            sideMargin = (int) displayHelper.dpToPx(130);
            paddingSmall = (int) displayHelper.dpToPx(60);
            // bindButtons looks these rows up again and picks the second row for right alignment,
            // so its result is what the listeners end up on.
            scrambledButtons = displayHelper.findFirstRowButtons(scrambledButtons);
            digitButtons = displayHelper.findThirdRowButtons(digitButtons);
            // Must follow the lookups above, since bindButtons relies on resourceResolver,
            // displayHelper and parentView.
            bindButtons();
        }
        // Only an Activity-hosted keypad sizes itself here; a root-view host gets no layout pass
        // in init.
        if (parentView == null) {
            layoutKeypad();
        }
        // The digit order is applied to both button rows on every init. useReplace decides
        // whether the shuffled arrangement is used.
        displayHelper.applyKeyLayout(digitButtons, scrambledButtons, useReplace, KeypadSetting.randomDigitOrder());
        // The field is stored after applyKeyLayout, which received the parameter directly.
        this.useReplace = useReplace;
        // Enabling or disabling is posted to the main looper, so it runs after the work currently
        // on the UI thread.
        if (!useReplace) {
            new Handler(Looper.getMainLooper()).post(new DisableButtonsRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new EnableButtonsRunnable(this));
        }
        // A masking of -1 keeps the current inputMode, which starts at 2.
        if (masking != -1) {
            inputMode = masking;
        }
        this.maxLength = maxLength;
        // When a public key is set, maxLength is capped at 120, including the default -1.
        if (DSVirtualKeyPad.isPublicKeySet() && (this.maxLength == -1 || this.maxLength > 120)) {
            this.maxLength = 120;
        }
        // A null title keeps the previous fieldNameText and leaves the result's field name unset
        // by this call.
        if (fieldTitle != null) {
            fieldNameText = fieldTitle;
            result.setFieldName(fieldNameText);
        }
        // Relayout is only needed when the keypad is already open.
        if (!keypadClosed) {
            new Handler(Looper.getMainLooper()).post(new PostLayoutRunnable(this));
        }
        // heightUpdateRunnable must be set before onConfigurationChanged posts it in portrait.
        heightUpdateRunnable = new HeightUpdateRunnable(this);
        // Passing false asks ResetRunnable not to notify the listener. The reset is posted, so it
        // runs after init returns.
        resetInput(false);
    }

    /**
     * Recreates the handlers and helpers and repeats init's view lookups and dp paddings, without
     * finding buttons or binding listeners.
     */
    private void findViews() {
        mainHandler = new Handler(Looper.getMainLooper());
        showHandler = new Handler(Looper.getMainLooper());
        hideHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());
        result = new MagicVKeypadResult();
        cipher = new EncryptionHelper();
        layoutBuilder = new ContentTopCalculator(context);
        displayHelper = new KeypadSetting(context);
        deviceProfile = new DeviceTypeDetector(context);
        resourceResolver = new KeypadResources(context);
        if (parentView == null) {
            previewView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyInsertPin));
            mainLayout = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeypadLayout));
            if (!rightAligned) {
                inputView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyInsertPin));
                panelView = ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRow));
                landscapePanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowInsertBox));
            } else {
                inputView = (TextView) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyInsertPin));
                panelView = ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRowRight));
                landscapePanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowInsertBox));
            }
            portraitPanel = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numInsertBox));
            bottomLayout = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeypadRes));
        } else {
            previewView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyInsertPin));
            mainLayout = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeypadLayout));
            if (!rightAligned) {
                inputView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyInsertPin));
                panelView = parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRow));
                landscapePanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowInsertBox));
            } else {
                inputView = (TextView) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyInsertPin));
                panelView = parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyboardRowRight));
                landscapePanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowInsertBox));
            }
            portraitPanel = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numInsertBox));
            bottomLayout = (LinearLayout) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeypadRes));
        }
        paddingLarge = (int) displayHelper.dpToPx(200);
        sideMargin = (int) displayHelper.dpToPx(130);
        paddingSmall = (int) displayHelper.dpToPx(60);
    }

    /**
     * Binds the delete, ok and cancel buttons in both the portrait and row layouts. Digit keys get
     * a listener type chosen by accessibility and multi-click mode.
     */
    private void bindButtons() {
        ImageButton delBtn;
        ImageButton okBtn;
        ImageButton cancelBtn;
        // The main delete, ok, cancel, replace and clear buttons use the same ids for both
        // alignments. Only the row buttons below depend on rightAligned.
        if (parentView == null) {
            delBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.keyDelete));
            okBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyOk));
            cancelBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numKeyCancel));
            replaceButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.keyReplace));
            clearButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numInsertBoxDelete));
        } else {
            delBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.keyDelete));
            okBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyOk));
            cancelBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numKeyCancel));
            replaceButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.keyReplace));
            clearButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numInsertBoxDelete));
        }
        ImageButton rowDelBtn;
        ImageButton rowOkBtn;
        ImageButton rowCancelBtn;
        if (parentView == null) {
            if (!rightAligned) {
                rowDelBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.keyRowDelete));
                rowOkBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyOk));
                rowCancelBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyCancel));
                rowClearButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rowInsertBoxDelete));
                rowReplaceButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.keyRowReplace));
                // The left row panel takes its shuffled keys from the first row.
                scrambledButtons = displayHelper.findFirstRowButtons(scrambledButtons);
            } else {
                rowDelBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightKeyRowDelete));
                rowOkBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyOk));
                rowCancelBtn = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyCancel));
                rowClearButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightRowInsertBoxDelete));
                rowReplaceButton = (ImageButton) ((Activity) context).findViewById(resourceResolver.getIdId(resourceResolver.rightKeyRowReplace));
                // The right-aligned panel takes its shuffled keys from the second row instead.
                scrambledButtons = displayHelper.findSecondRowButtons(scrambledButtons);
            }
        } else if (!rightAligned) {
            rowDelBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.keyRowDelete));
            rowOkBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyOk));
            rowCancelBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.numRowKeyCancel));
            rowClearButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rowInsertBoxDelete));
            rowReplaceButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.keyRowReplace));
            scrambledButtons = displayHelper.findFirstRowButtons(scrambledButtons);
        } else {
            rowDelBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightKeyRowDelete));
            rowOkBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyOk));
            rowCancelBtn = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightNumRowKeyCancel));
            rowClearButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightRowInsertBoxDelete));
            rowReplaceButton = (ImageButton) parentView.findViewById(resourceResolver.getIdId(resourceResolver.rightKeyRowReplace));
            scrambledButtons = displayHelper.findSecondRowButtons(scrambledButtons);
        }
        // Both button arrays are resolved before any listener is attached; a missing view would
        // fail on the calls below.
        digitButtons = displayHelper.findThirdRowButtons(digitButtons);
        delBtn.setOnClickListener(buttonClickListener);
        replaceButton.setOnClickListener(buttonClickListener);
        okBtn.setOnClickListener(buttonClickListener);
        cancelBtn.setOnClickListener(buttonClickListener);
        rowDelBtn.setOnClickListener(buttonClickListener);
        rowOkBtn.setOnClickListener(buttonClickListener);
        rowCancelBtn.setOnClickListener(buttonClickListener);
        rowReplaceButton.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        rowClearButton.setOnClickListener(buttonClickListener);
        // Only the two delete keys react to long presses.
        delBtn.setOnLongClickListener(longClickListener);
        rowDelBtn.setOnLongClickListener(longClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        rowClearButton.setOnClickListener(buttonClickListener);
        // With accessibility on, digit keys act on click, so assistive taps register. Otherwise
        // they act on touch, with a different listener in multi-click mode.
        if (accessibilityEnabled == 1) {
            // The loop bound comes from digitButtons but also indexes scrambledButtons, so both
            // arrays need equal length.
            for (int i = 0; i < digitButtons.length; i++) {
                digitButtons[i].setOnClickListener(digitClickListener);
                scrambledButtons[i].setOnClickListener(digitClickListener);
            }
        } else if (!multiClick) {
            for (int i = 0; i < digitButtons.length; i++) {
                digitButtons[i].setOnTouchListener(normalTouchListener);
                scrambledButtons[i].setOnTouchListener(normalTouchListener);
            }
        } else {
            for (int i = 0; i < digitButtons.length; i++) {
                digitButtons[i].setOnTouchListener(multiClickTouchListener);
                scrambledButtons[i].setOnTouchListener(multiClickTouchListener);
            }
        }
    }

    /**
     * Returns three distinct digits from 0 to 9, none equal to currentDigit. A rejected draw steps
     * index back, so the loop's ++index redraws the same slot. Example with currentDigit 4: draws
     * 7, then 4 (redrawn), then 7 (matches slot 0, redrawn), then 2, then 9, giving {7, 2, 9}.
     */
    static int[] pickDecoyDigits(int currentDigit) {
        int index;
        int[] digits = new int[3];
        Random rng = new Random();
        // Nine acceptable digits always remain, so each slot eventually fills.
        for (index = 0; index < digits.length; ++index) {
            digits[index] = rng.nextInt(10);
            if (digits[index] == currentDigit) {
                --index;
            }
            for (int j = 0; j < index; ++j) {
                if (digits[index] != digits[j]) continue;
                --index;
            }
        }
        return digits;
    }

    /**
     * Copies sizes into screenWidth, screenHeight and screenLongSide from the decor view or
     * parentView, depending on host and orientation, and hides the current orientation's insert
     * panel when useToolbar is false. Decor view sizes are 0 before the first layout pass. An
     * undefined orientation leaves all three fields unchanged.
     */
    private DisplayMetrics updateDisplayMetrics() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (parentView == null) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = ((Activity) context).getWindow().getDecorView().getWidth();
                screenHeight = dm.heightPixels;
                screenLongSide = ((Activity) context).getWindow().getDecorView().getHeight();
                // When useToolbar is false, the panel for the current orientation is hidden.
                if (!useToolbar) {
                    landscapePanel.setVisibility(View.GONE);
                }
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In Activity portrait, screenWidth takes the decor height and screenHeight the
                // display width, mirroring the landscape branch.
                screenWidth = ((Activity) context).getWindow().getDecorView().getHeight();
                screenHeight = dm.widthPixels;
                screenLongSide = ((Activity) context).getWindow().getDecorView().getWidth();
                if (!useToolbar) {
                    portraitPanel.setVisibility(View.GONE);
                }
            }
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = parentView.getHeight();
            screenHeight = parentView.getWidth();
            screenLongSide = parentView.getWidth();
            if (!useToolbar) {
                landscapePanel.setVisibility(View.GONE);
            }
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = parentView.getHeight();
            screenHeight = parentView.getWidth();
            screenLongSide = parentView.getWidth();
            if (!useToolbar) {
                portraitPanel.setVisibility(View.GONE);
            }
        }
        return dm;
    }

    /**
     * Refreshes the size fields, snapshots screenWidth into windowHeight and, on tablets only,
     * sets keyPadding. Example: screenWidth 2560 gives 2560 / 20 = 128, and 1920 gives 1920 / 15 =
     * 128. Phones keep the current keyPadding.
     */
    final void layoutKeypad() {
        DisplayMetrics dm = updateDisplayMetrics();
        windowHeight = screenWidth;
        if (deviceProfile.isTablet()) {
            if (screenWidth > 2048) {
                keyPadding = screenWidth / 20;
            } else {
                keyPadding = screenWidth / 15;
            }
        }
        // Sizing is posted so LayoutSizeTask runs on the main looper with the display width
        // measured now.
        new Handler(Looper.getMainLooper()).post(new LayoutSizeTask(this, dm.widthPixels));
    }

    private String getDummyData() {
        return dummyData;
    }

    /**
     * The dummyData parameter shadows the field, so only result is updated here.
     */
    void storeResult(byte[] encData, String dummyData) {
        result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
        result.setEncryptData(encData);
        result.setDummyData(dummyData);
    }

    /**
     * Always posted, so the reset is deferred even when called on the main thread.
     */
    protected final void resetInput(boolean notifyListener) {
        new Handler(Looper.getMainLooper()).post(new ResetRunnable(this, notifyListener));
    }

    protected final byte[] getEncryptedData() {
        return buildEncryptedData();
    }

    /**
     * Returns null when no input exists. With a public key set, it decrypts the held data into a
     * buffer, re-encrypts it through cipher.encrypt and returns a copy, and the finally block
     * clears the buffer on success and on failure. Any exception is logged and yields null.
     * Without a key, it returns a copy of encryptedData, so callers cannot change the held array.
     */
    final byte[] buildEncryptedData() {
        byte[] decBuf = null;
        if (encryptedData == null) {
            return null;
        }
        if (DSVirtualKeyPad.isPublicKeySet()) {
            try {
                decBuf = cipher.decryptInto(encryptedData, null);
                byte[] reEncrypted = cipher.encrypt(decBuf);
                if (reEncrypted == null) {
                    return null;
                }
                return reEncrypted.clone();
            } catch (Exception ex) {
                Logger.debug("MagicVKeypad", "getE2EEncData Error :" + ex.getMessage());
                return null;
            } finally {
                MagicVKeypadUtil.clearBuffer(decBuf);
            }
        }
        // The decrypted bytes are cleared at once and not used.
        MagicVKeypadUtil.clearBuffer(cipher.decryptInto(result.getEncryptData(), null));
        return encryptedData.clone();
    }

    protected final boolean isStarted() {
        return started;
    }

    /**
     * Cancels queued hide messages with what code 0, posts the orientation layout and marks the
     * keypad started. For an Activity host, it also adds the global layout listener to the decor
     * view. showHandler is not null-checked, so init must have run.
     */
    protected final void start() {
        if (hideHandler != null) {
            hideHandler.removeMessages(0);
        }
        showHandler.post(new OrientationLayoutRunnable(this));
        started = true;
        if (parentView == null) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            // The listener is created once and reused by later starts and by observeLayout.
            if (layoutListener == null) {
                layoutListener = new KeypadLayoutListener2(this, decorView);
            }
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Converts with the current display density; for example, 60 dp at density 2.0 gives 120 px.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Cancels queued messages with what code 0 on the main and show handlers and posts the hide
     * work. Setting needsInit makes the next init rebuild handlers, helpers and views.
     */
    protected final void stop() {
        mainHandler.removeMessages(0);
        showHandler.removeMessages(0);
        hideHandler.post(new HideButtonRunnable(this));
        started = false;
        needsInit = true;
    }

    /**
     * Acts only while started. Portrait shows mainLayout, hides panelView and schedules
     * heightUpdateRunnable after 500 ms. Landscape hides mainLayout and shows panelView, sized for
     * Activity hosts by device type and alignment. layoutComplete is set whatever the orientation
     * or started state.
     */
    protected final void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT -> {
                if (started) {
                    screenHeight = context.getResources().getDisplayMetrics().widthPixels;
                    if (parentView == null) {
                        if (useToolbar) {
                            portraitPanel.setVisibility(View.VISIBLE);
                            // The cast requires mainLayout to sit inside a RelativeLayout.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            // Example: keyboardHeight 600 and keyPadding 128 give a height of 728.
                            // While keyboardHeight is 0, the existing height is kept.
                            if (keyboardHeight != 0 && useToolbar) {
                                layoutParams.height = keyboardHeight + keyPadding;
                            }
                            mainLayout.setLayoutParams(layoutParams);
                        } else {
                            portraitPanel.setVisibility(View.GONE);
                        }
                    } else if (useToolbar) {
                        // A root-view host recomputes keyPadding from its width; for example, 1080
                        // / 8 gives 135.
                        keyPadding = parentView.getWidth() / 8;
                        portraitPanel.setVisibility(View.VISIBLE);
                    } else {
                        portraitPanel.setVisibility(View.GONE);
                    }
                    panelView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    mainLayout.invalidate();
                    // heightUpdateRunnable is created in init, so init must run before a portrait
                    // change while started.
                    delayHandler.postDelayed(heightUpdateRunnable, 500);
                }
            }
            case Configuration.ORIENTATION_LANDSCAPE -> {
                if (started) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    screenHeight = dm.heightPixels;
                    int displayWidth = dm.widthPixels;
                    // Checked case by case, these branches show the landscape panel exactly when
                    // useToolbar is true, on tablets and phones alike.
                    if (!deviceProfile.isTablet() || useToolbar) {
                        if (deviceProfile.isTablet() && useToolbar) {
                            landscapePanel.setVisibility(View.VISIBLE);
                        } else if (useToolbar) {
                            landscapePanel.setVisibility(View.VISIBLE);
                        } else {
                            landscapePanel.setVisibility(View.GONE);
                        }
                    } else {
                        landscapePanel.setVisibility(View.GONE);
                    }
                    // The sizes below are only applied for Activity hosts; a root-view host keeps
                    // its existing panel size.
                    RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    if (parentView == null) {
                        if (deviceProfile.isTablet()) {
                            bottomLayout.setPadding(sideMargin, 0, sideMargin, 0);
                            portraitPanel.setPadding(sideMargin, 0, sideMargin, 0);
                            if (!rightAligned) {
                                // Example: screenHeight 1600 gives a bottom panel 800 high across
                                // the full display width.
                                panelLayoutParams.height = screenHeight / 2;
                                panelLayoutParams.width = displayWidth;
                                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
                                panelView.setPadding(paddingLarge, 0, paddingLarge, 0);
                            } else {
                                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                if (parentView == null) {
                                    // Integer division runs first: screenHeight 1601 gives 1601 /
                                    // 5 = 320, times 4 = 1280.
                                    panelLayoutParams.width = (screenHeight / 5) * 4;
                                } else {
                                    panelLayoutParams.width = (screenHeight / 5) * 2;
                                }
                                panelLayoutParams.height = displayWidth;
                                panelView.setPadding(0, paddingSmall, 0, paddingSmall);
                                panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
                            }
                        } else {
                            bottomLayout.setPadding(0, 0, 0, 0);
                            if (!rightAligned) {
                                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // Example on a phone: screenHeight 1080 and keyPadding 0 give 540.
                                panelLayoutParams.height = (screenHeight / 2) + keyPadding;
                                panelLayoutParams.width = displayWidth;
                                panelView.setPadding(0, 0, 0, 0);
                            } else {
                                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                if (parentView == null) {
                                    panelLayoutParams.width = (screenHeight / 5) * 4;
                                } else {
                                    panelLayoutParams.width = (screenHeight / 5) * 2;
                                }
                                panelLayoutParams.height = displayWidth;
                                panelView.setPadding(0, paddingSmall, 0, paddingSmall);
                                panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
                            }
                        }
                    }
                    mainLayout.setVisibility(View.GONE);
                    panelView.setVisibility(View.VISIBLE);
                    panelView.invalidate();
                }
            }
        }
        layoutComplete = true;
    }

    /**
     * Shows both clear buttons, updates maskedText according to inputMode and reports result to
     * clickListener with the character-number button type. Any other mode leaves the text
     * unchanged, but the listener is still notified.
     */
    void notifyKeyPressed() {
        clearButton.setVisibility(View.VISIBLE);
        rowClearButton.setVisibility(View.VISIBLE);
        String bulletSuffix = "\u25cf";
        // The new character is shown and then masked in maskedText only. The view shows it until
        // RefreshPinTextRunnable runs 1000 ms later. Example: "●●" plus key 5 displays "●●5" and
        // stores "●●●".
        if (inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_TIMEMASKING) {
            maskedText += KeypadSetting.byteToString(cipher.lastDecryptedByte(encryptedData));
            inputView.setText(maskedText);
            previewView.setText(maskedText);
            // maskedText cannot be empty here, since a character was just appended.
            maskedText = maskedText.substring(0, maskedText.length() - 1);
            maskedText += bulletSuffix;
            mainHandler.postDelayed(new RefreshPinTextRunnable(this), 1000);
        } else if (inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING) {
            // Rebuilds the whole visible text from the decrypted bytes, then clears the byte
            // buffer.
            byte[] plainDigits = cipher.decryptInto(encryptedData, null);
            maskedText = Base64Util.bytesToText(plainDigits);
            MagicVKeypadUtil.clearBuffer(plainDigits);
            inputView.setText(maskedText);
            previewView.setText(maskedText);
            Base64Util.decodedText = "";
        } else if (inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_ALLMASKING) {
            maskedText += "\u25cf";
            inputView.setText(maskedText);
            previewView.setText(maskedText);
        } else if (inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING) {
            maskedText += KeypadSetting.byteToString(cipher.lastDecryptedByte(encryptedData));
            inputView.setText(maskedText);
            previewView.setText(maskedText);
            maskedText = maskedText.substring(0, maskedText.length() - 1);
            maskedText += bulletSuffix;
        }
        result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
        clickListener.onMagicVKeypadClick(result);
    }

    /**
     * Only an open keypad is resized: mainLayout is pinned to the bottom at the windowHeight
     * snapshot and made clickable.
     */
    void restoreLayout() {
        RelativeLayout.LayoutParams layoutParams;
        if (!keypadClosed) {
            layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.height = windowHeight;
            mainLayout.setLayoutParams(layoutParams);
            mainLayout.setClickable(true);
            mainLayout.invalidate();
        }
    }

    /**
     * Finds the row keyboard by literal id name (the right variant when right-aligned), sizes it
     * to half of screenHeight minus keyPadding, and stretches panelView to the full screenHeight
     * as a translucent clickable backdrop. Example: screenHeight 1080 and keyPadding 0 give a row
     * height of 540.
     */
    void adjustNumberRow() {
        LinearLayout numberRow;
        if (parentView == null) {
            if (rightAligned) {
                numberRow = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId("right_rowNumkeyboard"));
            } else {
                numberRow = (LinearLayout) ((Activity) context).findViewById(resourceResolver.getIdId("rowNumkeyboard"));
            }
        } else if (rightAligned) {
            numberRow = (LinearLayout) parentView.findViewById(resourceResolver.getIdId("right_rowNumkeyboard"));
        } else {
            numberRow = (LinearLayout) parentView.findViewById(resourceResolver.getIdId("rowNumkeyboard"));
        }
        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) numberRow.getLayoutParams();
        rowParams.height = screenHeight / 2 - keyPadding;
        numberRow.setLayoutParams(rowParams);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelParams.height = screenHeight;
        panelView.setLayoutParams(panelParams);
        // A clickable panel consumes taps, so they do not reach the views beneath it.
        panelView.setClickable(true);
        Paint p = new Paint();
        // Opaque black with alpha set to 70 of 255 gives a dim overlay.
        p.setColor(-16777216);
        p.setAlpha(70);
        panelView.setBackgroundColor(p.getColor());
        panelView.invalidate();
    }

    /**
     * Same listener reuse as start, but attached to the given root view rather than the Activity's
     * decor view.
     */
    private void observeLayout(View rootView) {
        if (layoutListener == null) {
            layoutListener = new KeypadLayoutListener2(this, rootView);
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
