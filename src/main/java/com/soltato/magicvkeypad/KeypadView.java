/*
 * Drives a translucent number keypad. initialize binds it to an Activity or a parent view, finds
 * its layouts and ten number buttons, and picks touch or click listeners for them. It also posts
 * layout and clear work to the main thread. Typed input is held in inputBuffer and reported
 * through result to clickListener, and buildEncryptedData returns a copy of it, encrypted again
 * when a public key is set. showKeypad and hideKeypad post their show and hide tasks on separate
 * handlers and track the shown flag. Many fields are package-visible because task classes such as
 * RestoreLayoutTask and HideLayoutTask read them directly.
 */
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
import android.widget.RelativeLayout;

import java.util.Random;

public final class KeypadView {

    /**
     * Ten slots, refilled by findBottomRowButtons or findBottomRowButtonsIn; bindButtonListeners
     * loops over every entry, so each slot must hold a button by then.
     */
    ImageButton[] numberButtons = new ImageButton[10];
    /**
     * -1 means no limit was given; with a public key set, initialize caps it at 120.
     */
    int maxInputLength = -1;
    /**
     * When TRUE, initialize creates its handlers, helpers and views again; hideKeypad sets it back
     * to TRUE.
     */
    Boolean reset = Boolean.TRUE;
    Boolean needsLayout = Boolean.TRUE;
    Context context = null;
    Handler mainHandler = null;
    LinearLayout secondaryLayout = null;
    EncryptionHelper cipher = null;
    DeviceTypeDetector deviceChecker = null;
    private ContentTopCalculator deviceHelper = null;
    KeypadResources resourceIds = null;
    KeypadSetting buttonHelper = null;
    LinearLayout keypadLayout = null;
    /**
     * Stored input in the form that cipher.decryptInto reads; while it is null, buildEncryptedData
     * returns null.
     */
    byte[] inputBuffer;
    boolean moved = false;
    int keyAreaHeight = 0;
    String fieldName = null;
    MagicVKeypadOnClickInterface clickListener = null;
    MagicVKeypadResult result = null;
    String inputText = "";
    /**
     * While false, initialize posts RestoreLayoutTask and adjustLayoutHeight resizes keypadLayout;
     * while true, both leave the layout alone.
     */
    boolean layoutHidden = true;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    int pressCount = 0;
    int horizontalPadding = 0;
    boolean dragging = false;
    /**
     * Height that RestoreLayoutTask and adjustLayoutHeight apply to keypadLayout; it is zeroed
     * before each LayoutPaddingRunnable is posted.
     */
    int keypadHeight = 0;
    private int counter = 0;
    private int state = 2;
    private Boolean multiClick = Boolean.FALSE;
    private Base64RandomChar encryptor = null;
    private Handler toggleHandler = null;
    private Handler removeHandler = null;
    private View parentView = null;
    private Handler uiHandler = null;
    private boolean shown = false;
    /**
     * 1 makes bindButtonListeners use click listeners for the number keys; it stays 0 when the
     * setting is missing.
     */
    private int accessibilityEnabled = 0;
    private Runnable openAction;
    private Boolean enabled = Boolean.TRUE;
    /**
     * Each listener object is built once per KeypadView and shared by every button it is bound to.
     */
    private View.OnClickListener numberClickListener2 = new NumKeyClickListener2(this);
    private View.OnTouchListener numberTouchListener2 = new CharKeyTouchListener(this);
    private View.OnTouchListener numberSecureTouchListener = new NumKeyTouchListener(this);
    private View.OnLongClickListener longClickListener = new DeleteLongClickListener(this);
    private View.OnClickListener actionClickListener = new CharButtonClickListener(this);

    /**
     * A missing accessibility_enabled setting is ignored and leaves the previous value, 0 on the
     * first call.
     */
    private void readAccessibilityState() {
        try {
            this.accessibilityEnabled = Settings.Secure.getInt(this.context.getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            ;
        }

    }

    /**
     * Sets the keypad up for one input session. When view is null, context must be an Activity,
     * because every view is then looked up through it. An existing result is cleared, and the
     * field name and length cap are settled before resetInput(false) posts a clear.
     */
    protected final void initialize(Context context, MagicVKeypadOnClickInterface clickListener, String fieldName, int maxInputLength, boolean multiClick, View view) {
        this.context = context;
        this.clickListener = clickListener;
        this.readAccessibilityState();
        this.parentView = view;
        this.multiClick = multiClick;
        this.maxInputLength = maxInputLength;
        if (this.result != null) {
            this.result.clear();
        }

        // Each handler and helper is made fresh here, and the layouts are found in view when one
        // is given, else in the Activity.
        if (this.reset) {
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.uiHandler = new Handler(Looper.getMainLooper());
            this.removeHandler = new Handler(Looper.getMainLooper());
            this.toggleHandler = new Handler(Looper.getMainLooper());
            this.encryptor = new Base64RandomChar();
            this.result = new MagicVKeypadResult();
            this.cipher = new EncryptionHelper();
            this.deviceHelper = new ContentTopCalculator(this.context);
            this.buttonHelper = new KeypadSetting(this.context);
            this.deviceChecker = new DeviceTypeDetector(this.context);
            this.resourceIds = new KeypadResources(this.context);

            if (this.parentView == null) {
                this.keypadLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadTranslucentLayout));
            } else {
                this.keypadLayout = (LinearLayout) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadTranslucentLayout));
            }

            if (this.parentView == null) {
                this.secondaryLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeypadRes));
            } else {
                this.secondaryLayout = (LinearLayout) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeypadRes));
            }

            this.horizontalPadding = (int) this.buttonHelper.dpToPx(80);
            if (this.parentView == null) {
                this.numberButtons = this.buttonHelper.findBottomRowButtons(this.numberButtons);
            } else {
                this.numberButtons = this.buttonHelper.findBottomRowButtonsIn(this.numberButtons, this.parentView);
            }

            // Listeners are bound only on this path, so they are not bound again while reset is
            // false.
            this.bindButtonListeners();
        }

        // Zeroes the height and posts LayoutPaddingRunnable, the same as applyStyleLater.
        this.keypadHeight = 0;
        (new Handler(Looper.getMainLooper())).post(new LayoutPaddingRunnable(this));
        // The digit order is randomized before the buttons' descriptions are refreshed from their
        // characters.
        KeypadSetting.randomDigitOrder();
        this.buttonHelper.updateDescriptionsFromChars(this.numberButtons);
        // With a public key set, the input length is capped at 120
        if (DSVirtualKeyPad.isPublicKeySet()) {
            // For example, -1 or 200 become 120, while 50 stays 50.
            if (this.maxInputLength == -1 || this.maxInputLength > 120) {
                this.maxInputLength = 120;
            }
        }

        // A null fieldName keeps the earlier field name.
        if (fieldName != null) {
            this.fieldName = fieldName;
        }
        // result always gets the current fieldName, which is still null if none was ever given.
        this.result.setFieldName(this.fieldName);

        if (!this.layoutHidden) {
            (new Handler(Looper.getMainLooper())).post(new RestoreLayoutTask(this));
        }

        // A new KeypadHeightUpdater replaces openAction on every call.
        this.openAction = new KeypadHeightUpdater(this);
        // false means the posted clear does not notify clickListener.
        this.resetInput(false);
    }

    /**
     * Repeats the creation steps of initialize without finding buttons or binding listeners, so
     * context and parentView must already be set.
     */
    private void createComponents() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.removeHandler = new Handler(Looper.getMainLooper());
        this.toggleHandler = new Handler(Looper.getMainLooper());
        this.encryptor = new Base64RandomChar();
        this.result = new MagicVKeypadResult();
        this.cipher = new EncryptionHelper();
        this.deviceHelper = new ContentTopCalculator(this.context);
        this.buttonHelper = new KeypadSetting(this.context);
        this.deviceChecker = new DeviceTypeDetector(this.context);
        this.resourceIds = new KeypadResources(this.context);
        if (this.parentView == null) {
            this.keypadLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadTranslucentLayout));
            this.secondaryLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeypadRes));
        } else {
            this.keypadLayout = (LinearLayout) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.numKeypadTranslucentLayout));
            this.secondaryLayout = (LinearLayout) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeypadRes));
        }
        this.horizontalPadding = (int) this.buttonHelper.dpToPx(80);
    }

    /**
     * Only one listener style is bound to the number keys. Accessibility mode uses clicks, and
     * otherwise multiClick picks the decoy-highlighting or normal touch listener.
     */
    private void bindButtonListeners() {
        ImageButton backspaceBtn;
        ImageButton submitBtn;
        if (this.parentView == null) {
            backspaceBtn = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentDelete));
            submitBtn = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeyOk));
        } else {
            backspaceBtn = (ImageButton) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentDelete));
            submitBtn = (ImageButton) this.parentView.findViewById(this.resourceIds.getIdId(this.resourceIds.numTranslucentKeyOk));
        }

        // The buttons are looked up again here, replacing the array that initialize filled just
        // before.
        if (this.parentView == null) {
            this.numberButtons = this.buttonHelper.findBottomRowButtons(this.numberButtons);
        } else {
            this.numberButtons = this.buttonHelper.findBottomRowButtonsIn(this.numberButtons, this.parentView);
        }

        // Delete and OK share actionClickListener, and only delete gets the long-press listener.
        backspaceBtn.setOnClickListener(this.actionClickListener);
        submitBtn.setOnClickListener(this.actionClickListener);
        backspaceBtn.setOnLongClickListener(this.longClickListener);
        int i;
        if (this.accessibilityEnabled == 1) {
            for (i = 0; i < this.numberButtons.length; ++i) {
                this.numberButtons[i].setOnClickListener(this.numberClickListener2);
            }
        } else if (!this.multiClick) {
            for (i = 0; i < this.numberButtons.length; ++i) {
                this.numberButtons[i].setOnTouchListener(this.numberTouchListener2);
            }
        } else {
            for (i = 0; i < this.numberButtons.length; ++i) {
                this.numberButtons[i].setOnTouchListener(this.numberSecureTouchListener);
            }
        }

    }

    /**
     * Returns three different digits from 0 to 9, none equal to excluded. Decrementing i makes the
     * loop draw the same slot again. For example, with excluded 4, the draws 7, 7, 4, 2, 9 give
     * {7, 2, 9}.
     */
    static int[] pickRandomDigits(int excluded) {
        int[] digits = new int[3];
        Random random = new Random();

        for (int i = 0; i < digits.length; ++i) {
            digits[i] = random.nextInt(10);
            if (digits[i] == excluded) {
                --i;
            }

            for (int j = 0; j < i; ++j) {
                if (digits[i] == digits[j]) {
                    --i;
                }
            }
        }

        return digits;
    }

    private void applyStyleLater() {
        this.keypadHeight = 0;
        (new Handler(Looper.getMainLooper())).post(new LayoutPaddingRunnable(this));
    }

    private String getInputText() {
        return this.inputText;
    }

    /**
     * Marks result as a character/number key press and stores both the encrypted and the dummy
     * form, without calling the listener.
     */
    void updateResult(byte[] data, String dummyData) {
        this.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
        this.result.setEncryptData(data);
        this.result.setDummyData(dummyData);
    }

    /**
     * The clear is posted to the main looper rather than run inline, so it runs after work already
     * queued there. notifyListener is passed on to ClearRunnable.
     */
    protected final void resetInput(boolean notifyListener) {
        (new Handler(Looper.getMainLooper())).post(new ClearRunnable(this, notifyListener));
    }

    protected final byte[] getEncryptedData() {
        return this.buildEncryptedData();
    }

    /**
     * With a public key set, the stored input is decrypted, encrypted again with cipher.encrypt
     * and cloned. The plain bytes are wiped in finally on every path, and any exception returns
     * null. Without a public key, a clone of inputBuffer is returned, so callers cannot change the
     * stored bytes.
     */
    final byte[] buildEncryptedData() {
        if (this.inputBuffer == null) {
            return null;
        } else {
            if (DSVirtualKeyPad.isPublicKeySet()) {
                byte[] plain = null;

                try {
                    plain = this.cipher.decryptInto(this.inputBuffer, null);
                    byte[] encrypted = this.cipher.encrypt(plain);
                    if (encrypted == null) {
                        return null;
                    }

                    return encrypted.clone();
                } catch (Exception e) {
                    Logger.debug("MagicVKeypad", "getE2EEncData Error :" + e.getMessage());
                    return null;
                } finally {
                    MagicVKeypadUtil.clearBuffer(plain);
                }
            } else {
                return this.inputBuffer.clone();
            }
        }
    }

    protected final boolean isShown() {
        return this.shown;
    }

    /**
     * Messages with what 0 still queued on removeHandler are removed before the show is posted.
     * shown becomes true at once, before ShowLayoutRunnable2 runs.
     */
    protected final void showKeypad() {
        if (this.removeHandler != null) {
            this.removeHandler.removeMessages(0);
        }

        this.uiHandler.post(new ShowLayoutRunnable2(this));
        this.shown = true;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
    }

    /**
     * Removes what-0 messages from mainHandler and uiHandler, then posts HideLayoutTask. shown
     * turns false at once, and reset TRUE makes the next initialize rebuild its components.
     */
    protected final void hideKeypad() {
        this.mainHandler.removeMessages(0);
        this.uiHandler.removeMessages(0);
        this.removeHandler.post(new HideLayoutTask(this));
        this.shown = false;
        this.reset = Boolean.TRUE;
    }

    /**
     * Does the same steps as RestoreLayoutTask but runs directly, so it must be called on the main
     * thread like any other view change.
     */
    void adjustLayoutHeight() {
        if (!this.layoutHidden) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.keypadLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.height = this.keypadHeight;
            this.keypadLayout.setLayoutParams(layoutParams);
            this.keypadLayout.setClickable(true);
            this.keypadLayout.invalidate();
        }
    }

    /**
     * The listener is created once and reused, so a second view gets the same KeypadLayoutListener
     * that was built for the first view.
     */
    private void addLayoutListener(final View view) {
        if (this.layoutListener == null) {
            this.layoutListener = new KeypadLayoutListener(this, view);
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }
}
