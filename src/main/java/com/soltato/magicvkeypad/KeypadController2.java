/*
 * Drives a character virtual keypad hosted in an Activity. The first start call builds the
 * helpers, looks up the keypad views and measures the screen, then posts init, height and reset
 * runnables to the main looper. Later calls only regenerate the key slots. Key listeners are built
 * with this controller and share its fields. appendKey refreshes the shown text from
 * encryptedInput according to the masking mode, and buildEncryptedData returns that buffer,
 * re-encrypted when a public key is set. show and hide post runnables, applyOrientation resizes
 * the header on rotation, and updateLayoutHeight and createBlackoutLayer size a translucent layer
 * that sits above the bottom bar.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class KeypadController2 {
	/**
	 * bindButtons reads the lengths of both key arrays, so both must be non-null before it runs.
	 */
	ImageButton[] numberButtons = null;
	ImageButton[] letterButtons = null;
	Context context = null;
	RelativeLayout keypadLayout = null;
	RelativeLayout blackoutLayout = null;
	LinearLayout bottomBar = null;
	ImageButton shiftButton = null;
	ImageButton popupButton = null;
	ImageButton deleteButton = null;
	/**
	 * shiftOff and lowercaseShown pick the image set that positionPopup draws in the popup preview. hide()
	 * resets both to true, so every new show starts in the same key case.
	 */
	Boolean shiftOff = true;
	Boolean lowercaseShown = true;
	Boolean keypadVisible = false;
	Boolean enabled = true;
	Boolean popupNeverShown = true;
	TextView inputView = null;
	/**
	 * Encrypted typed input that appendKey decrypts for display and buildEncryptedData exports;
	 * null means nothing is held yet.
	 */
	byte[] encryptedInput = null;
	/**
	 * Text pushed to inputView; in the masking modes the stored value already ends in a ●
	 * placeholder even while the view still shows the last plain character.
	 */
	String displayText = "";
	String dummyText = "";
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * start replaces this value unless it is called with masking -1.
	 */
	int inputMode = 2;
	/**
	 * -1 means no limit; start lowers it to 120 when a public key is set.
	 */
	int maxInputLength = -1;
	/**
	 * Zero means not yet computed; updateLayoutHeight derives it once and then keeps it.
	 */
	int buttonRowHeight = 0;
	RelativeLayout.LayoutParams keypadParams = null;
	RelativeLayout.LayoutParams headerParams = null;
	MagicVKeypadOnClickInterface clickListener = null;
	RelativeLayout.LayoutParams bottomBarParams = null;
	EncryptionHelper cipher = null;
	/**
	 * Runs KeypadTextRefresher in the time-masking mode; hide clears pending messages with code 0
	 * from it.
	 */
	Handler mainHandler = null;
	private Handler hideHandler = null;
	private Handler showHandler = null;
	/**
	 * Created at the end of each start and posted 200 ms after a switch to portrait.
	 */
	private Runnable relayoutTask;
	int pendingSize;
	KeypadSetting resourceHelper = null;
	ContentTopCalculator layoutHelper = null;
	Base64RandomChar dummyCharGenerator = null;
	KeypadResources resourceIds = null;
	MagicVKeypadResult result = null;
	private String fieldName = null;
	LinearLayout rootLayout = null;
	/**
	 * Together with firstInit, decides whether start performs the one-time setup.
	 */
	Boolean active = true;
	private Boolean firstInit = true;
	Boolean portraitBlackout = false;
	int shiftTapCount = 0;
	DeviceTypeDetector deviceHelper = null;
	/**
	 * Blackout layer heights last computed for each orientation by updateLayoutHeight,
	 * createBlackoutLayer or applyOrientation.
	 */
	int portraitKeypadHeight = 0;
	int landscapeKeypadHeight = 0;
	private View anchorView = null;
	private Window window = null;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Total height last passed to updateLayoutHeight while visible.
	 */
	int containerHeight = 0;
	boolean blackoutShown = false;
	/**
	 * Height of rootLayout that is subtracted when the blackout layer is sized.
	 */
	int bottomBarHeight = 0;
	boolean showBottomBar = true;
	private Handler layoutHandler = null;
	private int reserved = 0;
	/**
	 * Set by applyOrientation and cleared by updateLayoutHeight once the blackout layer is
	 * resized.
	 */
	boolean layoutPending = false;
	ImageButton closeButton = null;
	/**
	 * Copy of the secure accessibility setting; 1 makes bindButtons use click listeners on the
	 * keys instead of touch listeners.
	 */
	int accessibilityEnabled = 0;
	/**
	 * Each listener is built with this controller and reaches its fields through it.
	 */
	View.OnTouchListener keyTouchListener = new KeyPressTouchListener2(this);
	View.OnClickListener keyClickListener = new KeyPressClickListener(this);
	View.OnClickListener actionClickListener = new KeypadClickListener2(this);
	View.OnLongClickListener longClickListener = new KeypadLongClickListener(this);

    /**
     * If the setting does not exist, the exception is swallowed and the field keeps its previous
     * value, which starts at 0.
     */
    private void loadAccessibilityState()
    {
        try
        {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
            return;
        }
        catch(android.provider.Settings.SettingNotFoundException e)
        {
            return;
        }
    }

    /**
     * Only the first call while active builds helpers, looks up views and measures the screen.
     * Later calls only regenerate the key slots, so views and handlers are reused. Masking -1 keeps
     * the current inputMode, and a null fieldName keeps the previous field name.
     */
    protected final void start(Context keypadContext, MagicVKeypadOnClickInterface onClickInterface, String fieldName, int masking, int maxLength, Boolean useToolbar)
    {
        context = keypadContext;
        clickListener = onClickInterface;
        showBottomBar = useToolbar.booleanValue();
        // result is null before the first setup, so only a reused keypad clears the previous
        // result here.
        if(result != null)
            result.clear();
        if(active.booleanValue() && firstInit.booleanValue())
        {
            // Cleared first, so every later start call takes the regenerateSlots branch instead.
            firstInit = Boolean.valueOf(false);
            resourceIds = new KeypadResources(context);
            dummyCharGenerator = new Base64RandomChar();
            resourceHelper = new KeypadSetting(context, null);
            cipher = new EncryptionHelper();
            deviceHelper = new DeviceTypeDetector(context);
            layoutHelper = new ContentTopCalculator(context, null);
            result = new MagicVKeypadResult();
            // The context is cast to Activity, so start needs an Activity whose layout holds all
            // these ids; a missing id leaves the field null.
            rootLayout = (LinearLayout)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charKeypadWidget));
            keypadLayout =  (RelativeLayout)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charKeypadLayout));
            shiftButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpShift));
            deleteButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charInsertBoxDelete));
            inputView = (TextView)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charKeyInsertPin));
            bottomBar = (LinearLayout)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.insertBoxLayout));
            // All handlers use the main looper, so every posted runnable runs on the UI thread
            // after start returns.
            mainHandler = new Handler(Looper.getMainLooper());
            layoutHandler = new Handler(Looper.getMainLooper());
            showHandler = new Handler(Looper.getMainLooper());
            hideHandler = new Handler(Looper.getMainLooper());
            // Read synchronously, so the value is already set when any runnable posted here runs.
            loadAccessibilityState();
            (new Handler(Looper.getMainLooper())).post(new KeypadInitRunnable(this));
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            keypadParams = ((RelativeLayout.LayoutParams)keypadLayout.getLayoutParams());
            // In portrait the fields are filled
            // swapped: screenHeight gets the metrics width and screenWidth gets the decor view
            // height. The decor view may not be measured yet and return 0; createBlackoutLayer
            // then falls back to getAnchorBottom.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                screenHeight = displaymetrics.heightPixels;
                screenWidth = ((Activity)context).getWindow().getDecorView().getWidth();
            } else
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                screenHeight = displaymetrics.widthPixels;
                screenWidth = ((Activity)context).getWindow().getDecorView().getHeight();
            }
            (new Handler(Looper.getMainLooper())).post(new KeypadLayoutHeightRunnable(this));
        } else
        {
            // Reuses the existing views and handlers and only reshuffles the key slots.
            resourceHelper.regenerateSlots();
        }
        
        if(masking != -1)
            inputMode = masking;
        maxInputLength = maxLength;
        // Example: with a public key set, maxLength -1 or 200 becomes 120, while 50 stays 50.
        if(DSVirtualKeyPad.isPublicKeySet() && (maxInputLength == -1 || maxInputLength > 120))
            maxInputLength = 120;
        if(fieldName != null)
        {
            this.fieldName = fieldName;
        }
        // Called on every start, because the result was cleared above and needs the remembered
        // field name again.
        result.setFieldName(this.fieldName);
        // Queued after the runnables posted above on the same main queue, with false as its notify
        // flag.
        postReset(false);
        rootLayout.setClickable(true);
        // Blocks touches on the root until bindButtons replaces this with SwallowTouchListener,
        // since a view holds only one touch listener.
        rootLayout.setOnTouchListener(new BlockTouchListener(this));
        relayoutTask = new OrientationPortraitRunnable(this);
    }
    
    // Creates the helpers and looks up the keypad views
    private void initViews(){
        this.resourceIds = new KeypadResources(context);
        this.dummyCharGenerator = new Base64RandomChar();
        this.resourceHelper = new KeypadSetting(context, null);
        this.cipher = new EncryptionHelper();
        this.deviceHelper = new DeviceTypeDetector(context);
        this.layoutHelper = new ContentTopCalculator(context, null);
        this.result = new MagicVKeypadResult();
        this.rootLayout = (LinearLayout)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.charKeypadWidget));
        this.keypadLayout = (RelativeLayout)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.charKeypadLayout));
        this.shiftButton = (ImageButton)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyCpShift));
        this.deleteButton = (ImageButton)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.charInsertBoxDelete));
        this.inputView = (TextView)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.charKeyInsertPin));
        this.bottomBar = (LinearLayout)((Activity)context).findViewById(this.resourceIds.getIdId(this.resourceIds.insertBoxLayout));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.layoutHandler = new Handler(Looper.getMainLooper());
        this.showHandler = new Handler(Looper.getMainLooper());
        this.hideHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the preview that positionPopup resizes, so it must run before any key preview is
     * shown.
     */
    void addPopupButton()
    {
        popupButton = new ImageButton(context);
        popupButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        keypadLayout.addView(popupButton);
        popupButton.setVisibility(View.GONE);
    }

    /**
     * Sizes and places the preview above the touched key. It is 1.5 times the key width and 1.2
     * times its height. Example: a 100x80 key touched at x=300 gives a 150x96 preview with left
     * margin 275. The image comes from table 204 in symbol mode (+12 for letter keys), 203 for
     * number keys, and 201 or 202 for lower or upper case letters.
     */
    void positionPopup(float touchX, float touchY, ImageButton imagebutton, Boolean isNumberKey, int keyIndex)
    {
        int bgResource;
        int imgResource;
        int top;
        int boxWidth;
        int offsetY;
        int btnHeight = imagebutton.getHeight();
        int btnWidth = imagebutton.getWidth();
        bgResource = 0;
        imgResource = 0;

        // Number keys and letter keys use different background drawables.
        if(isNumberKey)
            bgResource = resourceIds.getDrawableId(resourceIds.noBgNormal);
        else
            bgResource = resourceIds.getDrawableId(resourceIds.textBgNormal);
        // With shift on, the symbol image table is used for both key kinds.
        if(!shiftOff)
        {
            if(isNumberKey)
                imgResource = resourceHelper.resolveButtonResource(MagicVKeypadType.specialButton, keyIndex);
            else
                imgResource = resourceHelper.resolveButtonResource(MagicVKeypadType.specialButton, keyIndex + 12);
        } else
        if(isNumberKey)
            imgResource = resourceHelper.resolveButtonResource(MagicVKeypadType.numButton, keyIndex);
        else
        if(!isNumberKey && lowercaseShown)
        {
            imgResource = resourceHelper.resolveButtonResource(MagicVKeypadType.SmallCharButton, keyIndex);
        } else
        if(!isNumberKey && !lowercaseShown)
            imgResource = resourceHelper.resolveButtonResource(MagicVKeypadType.BigCharButton, keyIndex);

        boxWidth = 0;
        int boxHeight = btnHeight + btnHeight / 5;
        int popupWidth = btnWidth + btnWidth / 2;
        // In landscape the horizontal anchor is clamped. If the touch lies more than 30 px right
        // of the key's left edge, the preview is placed at that edge instead. Example: key left
        // 200, touch 260 gives 60 > 30, so touchX becomes 200.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int buttonLeft = imagebutton.getLeft();
            // id 값을 받아서 4줄(4번째 키패드) 키만
            LinearLayout parent = (LinearLayout) imagebutton.getParent();
            // Keys in the fourth row measure from one key width further right. Example: left 200,
            // width 100 gives 300, so touch 260 yields -40 and stays unchanged.
            if(parent.getId() == resourceIds.getIdId("char_forth_line"))
                buttonLeft = imagebutton.getLeft() + btnWidth;

            if(touchX - buttonLeft>30)
                touchX = buttonLeft;
        }
        boxWidth = (int)(touchX - btnWidth / 4);
        // Subtracts the content top to move into layout coordinates, then lifts the preview by its
        // own height so that it ends at the touch point.
        top = (int)(touchY - layoutHelper.getContentTop() - boxHeight);
        int marginOffset = (int)resourceHelper.dpToPx(5);
        // Example: top 10 with a 5 dp margin of 15 px gives -5, so the height shrinks by 5 and the
        // preview is pinned at top margin 0.
        int offsetY1 = top - marginOffset;
        if(offsetY1 < 0)
        {
            boxHeight += offsetY1;
            offsetY1 = 0;
        }
        offsetY = offsetY1;
        // New params on each call, so the previous preview's size and margins never carry over.
        RelativeLayout.LayoutParams keypadLayout2 = new RelativeLayout.LayoutParams(popupWidth, boxHeight);
        keypadLayout2.leftMargin = boxWidth;
        keypadLayout2.topMargin = offsetY;
        popupButton.setLayoutParams(keypadLayout2);
        popupButton.setBackgroundResource(bgResource);
        popupButton.setImageResource(imgResource);
        popupButton.invalidate();
    }

    void bindButtons()
    {
        int i;
        int j;
        closeButton = null;
        // findViewById returns null for an id missing from the layout, and the listener calls
        // below would then throw.
        ImageButton changeButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpChange));
        ImageButton deleteKeyButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpDelete));
        closeButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpClose));
        ImageButton spaceButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpSpace));
        ImageButton okButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charKeyOk));
        ImageButton cancelButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.charKeyCancel));
        ImageButton replaceButton = (ImageButton)((Activity)context).findViewById(resourceIds.getIdId(resourceIds.keyCpReplace));
        // All action buttons share a single listener, which has to tell them apart by the view it
        // receives.
        changeButton.setOnClickListener(actionClickListener);
        deleteKeyButton.setOnClickListener(actionClickListener);
        closeButton.setOnClickListener(actionClickListener);
        spaceButton.setOnClickListener(actionClickListener);
        okButton.setOnClickListener(actionClickListener);
        cancelButton.setOnClickListener(actionClickListener);
        shiftButton.setOnClickListener(actionClickListener);
        replaceButton.setOnClickListener(actionClickListener);
        deleteButton.setOnClickListener(actionClickListener);
        // With accessibility on, keys react to clicks. Otherwise the touch listener receives each
        // press and release.
        if(accessibilityEnabled == 1)
        {
            for(i = 0; i < letterButtons.length; i++)
                letterButtons[i].setOnClickListener(keyClickListener);

            for(j = 0; j < numberButtons.length; j++)
                numberButtons[j].setOnClickListener(keyClickListener);

        } else
        {
            for(i = 0; i < letterButtons.length; i++)
                letterButtons[i].setOnTouchListener(keyTouchListener);

            for(j = 0; j < numberButtons.length; j++)
                numberButtons[j].setOnTouchListener(keyTouchListener);
        }
        // Only the keypad's delete key gets long-press handling; the input box delete button does
        // not.
        deleteKeyButton.setOnLongClickListener(longClickListener);
        // Replaces the BlockTouchListener installed by start.
        rootLayout.setOnTouchListener(new SwallowTouchListener(this));
    }

    void appendKey()
    {
        // The input box delete button becomes visible as soon as any character is shown.
        deleteButton.setVisibility(View.VISIBLE);
        // Shows the old text plus the newly typed character in plain form, then stores the masked
        // form. Example: "●●" plus 'a' displays "●●a" and stores "●●●". The refresher posted a
        // second later pushes the stored form to the view.
        if(inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_TIMEMASKING)
        {
            String previous = displayText;
            displayText = (new StringBuilder(String.valueOf(previous))).append(KeypadSetting.byteToString(cipher.lastDecryptedByte(encryptedInput))).toString();
            inputView.setText(displayText);
            displayText = displayText.substring(0, displayText.length() - 1);
            displayText = (new StringBuilder(String.valueOf(displayText))).append("\u25cf").toString();
            mainHandler.postDelayed(new KeypadTextRefresher(this), 1000L);
            return;
        }
        if(inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING)
        {
            // Decrypts the whole buffer to show it unmasked, then wipes the plain bytes and
            // Base64Util.decodedText so that no plain copy stays in these buffers.
            byte plain[] = cipher.decryptInto(encryptedInput, null);
            displayText = Base64Util.bytesToText(plain);
            inputView.setText(displayText);
            MagicVKeypadUtil.clearBuffer(plain);
            Base64Util.decodedText = "";
            return;
        }
        // Appends a placeholder without decrypting anything.
        if(inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_ALLMASKING)
        {
            displayText = displayText + "\u25cf";
            inputView.setText(displayText);
            return;
        }
        // Same as time masking, but no refresher is posted, so the last character stays visible
        // until the view is next updated.
        if(inputMode == MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING)
        {
            String previous = displayText;
            byte lastByte = cipher.lastDecryptedByte(encryptedInput);
            String lastChar = KeypadSetting.byteToString(lastByte);
            displayText = (new StringBuilder(String.valueOf(previous))).append(lastChar).toString();
            inputView.setText(displayText);
            displayText = displayText.substring(0, displayText.length() - 1);
            displayText = (new StringBuilder(String.valueOf(displayText))).append("\u25cf").toString();
        }
    }

    protected final void applyOrientation(Configuration configuration)
    {
        // The preview is positioned for the old layout, so it is hidden on any rotation.
        if(popupButton != null)
            popupButton.setVisibility(View.GONE);
        rootLayout.setPressed(false);
        switch(configuration.orientation)
        {
        // Unknown orientations return without marking a pending layout.
        default:
            return;

        case Configuration.ORIENTATION_LANDSCAPE:
	        // A hidden keypad returns without marking a pending layout; only visible landscape and
	        // every portrait change reach the flag at the end.
	        if (keypadVisible){
	            if ( deviceHelper.isTablet() )	// 가로형 타블렛
	            {
	                // Tablets re-read the display height, because the value stored at setup may
	                // belong to the other orientation.
	                DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

	                if ( displaymetrics.heightPixels != screenHeight )
	                {
	                	screenHeight = displaymetrics.heightPixels;
	                }

	                RelativeLayout.LayoutParams blackLayout = (RelativeLayout.LayoutParams) blackoutLayout.getLayoutParams();

	                // Example: a height of 1600 px gives 800 for both the blackout layer and the
	                // header.
	                landscapeKeypadHeight = screenHeight / 2;

	                blackLayout.height = landscapeKeypadHeight;
	                blackoutLayout.setLayoutParams(blackLayout);
	                blackoutLayout.invalidate();
	                blackoutLayout.setVisibility(View.GONE);

	                if ( showBottomBar )
	                	bottomBar.setVisibility(View.VISIBLE);
	                else
	                	bottomBar.setVisibility(View.INVISIBLE);
	               
	                // Root height becomes half the screen, the same value that updateLayoutHeight
	                // uses for landscape.
	                headerParams.height = (screenHeight / 2);
	            }
	            else // 가로형 폰
	            {
		            if ( showBottomBar )
		            	bottomBar.setVisibility(View.VISIBLE);
		            else
		            	bottomBar.setVisibility(View.INVISIBLE);
		           
		            headerParams.height = (screenHeight / 2);
	            	
	            	// 가로형 블랙 숨김
	                if ( blackoutLayout != null )
	                	blackoutLayout.setVisibility(View.GONE);
	            }
	            
	            rootLayout.setLayoutParams(headerParams);
	            keypadLayout.invalidate();
	            break;
	        }
            return;

        case Configuration.ORIENTATION_PORTRAIT:
            if ( keypadVisible )
            {
                // Portrait lets the root wrap its content, and relayoutTask runs 200 ms later,
                // after the new layout has settled.
                headerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
	            rootLayout.setLayoutParams(headerParams);
	         
	            rootLayout.invalidate();
	            
				layoutHandler.postDelayed(relayoutTask, 200L);
                
	            if ( showBottomBar )
	            {
	            	bottomBar.setVisibility(View.VISIBLE);
	                keypadLayout.invalidate();
	            }
	            else
	            {
	            	bottomBar.setVisibility(View.INVISIBLE);
	                keypadLayout.invalidate();
	            }
            }
            break;
        }

		layoutPending = true;
    }

    /**
     * Repeats the screen measurement from start's setup, then posts a fresh height runnable.
     */
    private void refreshLayout()
    {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        keypadParams = (RelativeLayout.LayoutParams)keypadLayout.getLayoutParams();
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            screenHeight = displaymetrics.heightPixels;
            screenWidth = ((Activity)context).getWindow().getDecorView().getWidth();
        } else
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            screenHeight = displaymetrics.widthPixels;
            screenWidth = ((Activity)context).getWindow().getDecorView().getHeight();
        }
        (new Handler(Looper.getMainLooper())).post(new KeypadLayoutHeightRunnable(this));
    }

    protected final Boolean isKeypadVisible()
    {
        return keypadVisible;
    }

    private String getDummyText()
    {
        return dummyText;
    }

    protected final byte[] getEncryptedData()
    {
        return buildEncryptedData();
    }
    // 캐릭터 패드
    final byte[] buildEncryptedData() {
        // Returns null when nothing has been typed.
        if(encryptedInput == null)
            return null;

        // With a public key set, the buffer is decrypted and encrypted again by the helper. Any
        // exception is logged and gives null, and the finally block wipes the plain bytes on every
        // path.
        if(DSVirtualKeyPad.isPublicKeySet()) {
            byte plain[] = null;
            try {
                plain = cipher.decryptInto(encryptedInput, null);
                byte encrypted[] = cipher.encrypt(plain);
                if(encrypted == null)
                    return null;
                return encrypted.clone();
            } catch(Exception exception) {
                Logger.debug("MagicVKeypad", new StringBuilder("getE2EEncData Error :").append(exception.getMessage()).toString());
                return null;
            } finally {
                MagicVKeypadUtil.clearBuffer(plain);
            }
        }
        // Without a public key, the stored result data is decrypted only to be wiped at once. A
        // clone is returned, so caller changes never reach encryptedInput.
        MagicVKeypadUtil.clearBuffer(cipher.decryptInto(result.getEncryptData(), null));
        return encryptedInput.clone();
    }

    void postReset(boolean notifyListener)
    {
        (new Handler(Looper.getMainLooper())).post(new KeypadResetRunnable(this, notifyListener));
    }

    /**
     * Fills result with the character keypad type plus the encrypted and dummy data.
     */
    void storeResult(byte[] encrypted, String dummy)
    {
        result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
        result.setEncryptData(encrypted);
        result.setDummyData(dummy);
    }

    protected final void hide()
    {
        // Clears pending messages with code 0 on the text-refresh and show handlers before queuing
        // the hide.
        mainHandler.removeMessages(0);
        showHandler.removeMessages(0);
        hideHandler.post(new KeypadHideRunnable(this));
        // The flags change at once, while the view work waits for the posted runnable.
        keypadVisible = Boolean.valueOf(false);
        shiftOff = Boolean.valueOf(true);
        lowercaseShown = Boolean.valueOf(true);
    }

    protected final void show()
    {
        // keypadVisible is not set here; that is left to the posted show runnable.
        hideHandler.removeMessages(0);
        showHandler.post(new KeypadShowRunnable(this));
    }

    void updateLayoutHeight(int total, boolean update) {
        int orientation = context.getResources().getConfiguration().orientation;

        // Calls made while hidden change nothing, so layoutPending stays set.
        if(keypadVisible) {
            containerHeight = total;
            int layoutHeight = 0;
            layoutHeight = rootLayout.getHeight();

            // 1. 전달받는 bottomBar 갱신 값은 전달값으로 설정
            if (update){
                bottomBarHeight = layoutHeight;
            }
            else{
                // 2. 요청에 의한 키패드 높이에 의한 갱신값은 기존값을 확인하여 변경
                if ( orientation == Configuration.ORIENTATION_PORTRAIT ){
                    // 2-1. 세로형태에서의 갱신이 필요한 경우는 화면 회전후 bottom layout 높이와 현재 높이가 다른 경우 (약간의 딜레이로 판단)
                    // 하단 입력 박스의 사이즈 변경되는 경우
                    if ( bottomBarHeight != layoutHeight ){
                        // 기존 bottomBarHeight 유지
                    }
                    else{
                        // 높이가 변화 없는 경우 유지
                        bottomBarHeight = layoutHeight;
                    }
                }
                // 2-2. 가로형태의 경우는 뷰의 서브레이아웃이 화면 가득 차기 때문에 화면의 절반 값으로 사용
                else if ( orientation == Configuration.ORIENTATION_LANDSCAPE ){
                    // Half the screen height, to match the header height set by applyOrientation
                    // in landscape.
                    bottomBarHeight = (screenHeight / 2);
                }
                else{
                    bottomBarHeight = layoutHeight;
                }
            }

            // Row height is derived once from the total. Example: a phone at 1920 gives 160 and at
            // 2400 gives 160; a tablet at 2560 gives 128 and at 1920 gives 128. The bottom bar
            // takes that height.
            if ( buttonRowHeight == 0 ){
                if ( !deviceHelper.isTablet() ){
                    if ( total <= 2048 ){ // 작은사이즈 PHONE
                        buttonRowHeight = total / 12;
                    }
                    else{ // 큰사이즈 PHONE
                        buttonRowHeight = total / 15;
                    }
                }
                else{ // 태블릿
                    if ( total > 2048 ){ // 큰사이즈 TABLET
                        buttonRowHeight = total / 20;
                    }
                    else{ // 작은사이즈 타블렛
                        buttonRowHeight = total / 15;
                    }
                }

                bottomBarParams = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
                bottomBarParams.height = buttonRowHeight;
                bottomBar.setLayoutParams(bottomBarParams);
                bottomBar.invalidate();
            }

            // Example: total 1920, bottom bar 600, content top 72 and row 160 give a 1088 px
            // blackout layer, recorded for the current orientation.
            int blackoutHeight = containerHeight - bottomBarHeight - layoutHelper.getContentTop() - buttonRowHeight;
            RelativeLayout.LayoutParams blackoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, blackoutHeight);
            blackoutLayout.setLayoutParams(blackoutparam);
            if(orientation == Configuration.ORIENTATION_LANDSCAPE)
                landscapeKeypadHeight = blackoutHeight;
            else
                portraitKeypadHeight = blackoutHeight;

            layoutPending = false;
        }
    }

    /**
     * Builds the translucent layer and places the bottom bar below it, using the same height
     * formula as updateLayoutHeight.
     */
    void createBlackoutLayer() {
        int total = 0;
        blackoutLayout = new RelativeLayout(context);
        // Replaced further down by black with alpha 70 out of 255.
        blackoutLayout.setBackgroundColor(Color.parseColor("#000000"));

        // Zero means the decor view was not measured during setup, so the bottom of the close
        // button or the display height is used.
        if(screenWidth == 0) {
            screenWidth = getAnchorBottom();
        }

        // In portrait screenWidth holds the decor height stored by start, while landscape uses
        // screenHeight.
        total = screenWidth;
        bottomBarHeight = rootLayout.getHeight();

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            total = screenHeight;
            containerHeight = screenHeight;
        }

        int blackoutHeight = total - bottomBarHeight - layoutHelper.getContentTop() - buttonRowHeight;
        RelativeLayout.LayoutParams blackoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, blackoutHeight);
        Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setAlpha(70);
        blackoutLayout.setBackgroundColor(paint.getColor());
        blackoutLayout.setLayoutParams(blackoutParams);
        // Id 1 is what the BELOW rule refers to. The rule is added to the same bottomBarParams
        // object that updateLayoutHeight assigns.
        blackoutLayout.setId(1);
        bottomBarParams.addRule(RelativeLayout.BELOW, blackoutLayout.getId());
        bottomBar.setLayoutParams(bottomBarParams);
        keypadLayout.addView(blackoutLayout);

        // The layer starts invisible in both orientations; only the bottom bar's visibility
        // follows showBottomBar.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitBlackout = Boolean.valueOf(true);
            portraitKeypadHeight = blackoutHeight;
            blackoutLayout.setVisibility(View.INVISIBLE);

            if ( !showBottomBar )
            {
                bottomBar.setVisibility(View.INVISIBLE);
            } else
            {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            if ( deviceHelper.isTablet() )
            {
                if ( !showBottomBar )
                {
                    bottomBar.setVisibility(View.INVISIBLE);
                    
                } else if ( showBottomBar )
                	bottomBar.setVisibility(View.VISIBLE);
            }
            else
            {
                if ( !showBottomBar )
                {
                    bottomBar.setVisibility(View.INVISIBLE);
                    
                } else if ( showBottomBar )
                	bottomBar.setVisibility(View.VISIBLE);
            }
            
            blackoutLayout.setVisibility(View.INVISIBLE);
            portraitBlackout = Boolean.valueOf(false);
            landscapeKeypadHeight = blackoutHeight;
        }
        blackoutLayout.setClickable(true);
        // Records that the layer now exists inside keypadLayout.
        blackoutShown = true;
    }

    /**
     * One listener instance is created lazily and reused, so every view registered here shares it.
     */
    void addLayoutListener(View view) {
        if(layoutListener == null)
            layoutListener = new KeypadResizeLayoutListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns the screen bottom of the close button. It falls back to the display height when the
     * button has no visible area yet.
     */
    final int getAnchorBottom()
    {
        int i;
        Rect rect = new Rect();
        // closeButton is assigned in bindButtons, so this call depends on bindButtons having run.
        closeButton.getGlobalVisibleRect(rect);
        i = rect.bottom;

        if(i == 0) {
            WindowManager windowmanager;
            Display display;
            
            windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            display = windowmanager.getDefaultDisplay();
            
            // getSize exists from API 13; older systems use the display's height getter.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                i = point.y;
            } else {
                i = display.getHeight();
            }
        }
        return i;
    }
}
