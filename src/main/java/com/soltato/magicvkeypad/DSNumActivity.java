/*
 * Runs a numeric PIN entry screen. onCreate builds the layout through KeypadResources, reads the
 * caller's options from the launching Intent in setInitialValue, attaches listener objects that
 * each hold this activity, shuffles the digit order and lays out the keys, then sizes the keypad
 * for the current orientation. The listeners call back into masking, setPinReset and
 * setE2EEncDataIsExistPubKey. These share the package-visible fields encData, blank and dummyData
 * with the MagicVKeypadResult that stores the typed PIN. setKeyboardShape and
 * onConfigurationChanged choose between the keypad and rowKeypad layouts by orientation, showing
 * one and hiding the other.
 */
package com.soltato.magicvkeypad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DSNumActivity extends FragmentActivity  {

    /**
     * setClickListner and settingContentDescription index both arrays with the same i up to
     * numKey.length, so rowNumKey must be at least as long as numKey.
     */
    ImageButton[] numKey = new ImageButton[10];
    ImageButton[] rowNumKey = new ImageButton[10];
    TextView insertPin = null;
    TextView rowInsertPin = null;
    /**
     * masking decrypts this field in no-masking mode, so it must hold the current encrypted PIN
     * when masking runs; setPinReset and setE2EEncDataIsExistPubKey replace it.
     */
    byte[] encData;
    /**
     * Text shown in both PIN boxes, one character per typed digit; masking extends it and stores
     * it back as the result's masking value.
     */
    String blank = "";
    /**
     * Grows by one random digit for each masked keystroke, so its length follows the PIN length
     * without holding the real digits.
     */
    String dummyData = "";
    private String fieldName = "";
    /**
     * -1 means the Intent gave no maximum; setInitialValue caps it at 120 when a public key is
     * set.
     */
    int pinMaxLength = -1;
    private int maskingSetting = 0; // 1: mask every digit, 2: show only the last digit, 3: show the last digit for a second
    /**
     * masking does nothing unless this is true.
     */
    boolean isCharOrNum = true;
    private boolean screenshot = false;
    private boolean portraitFixed = false;
    private LinearLayout keypad = null , rowKeypad = null, activityView = null;
    private Intent intent = null;
    Handler mHandler = null; 
    KeypadSetting numkeySetting = null;
    KeypadResources searchResourceID = null;
    boolean useReplace = true;
    ImageButton key_replace = null, rowKey_replace = null, insertBoxDelete = null, rowInsertBoxDelete = null, key_delete = null;
    EncryptionHelper cryptoUtil = null;
    private DeviceTypeDetector phoneInfo = null;
    MagicVKeypadResult magicVKeypadResult = null;
    MagicVKeypadOnClickInterface mActivityOnClickInterface = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // Created before setContentView because the layout id comes from it, and every later view
        // lookup goes through it too.
        searchResourceID = new KeypadResources(this);
        this.setContentView(searchResourceID.getLayoutId(searchResourceID.numActivityLayout));
        
        // Takes the callback held in MagicVKeypad's static field at creation time.
        mActivityOnClickInterface = MagicVKeypad.activeCallback;
        
        // setInitialValue creates magicVKeypadResult and numkeySetting, which the following lines
        // use, so it must run first.
        setInitialValue();
        setClickListner();
        
        // shuffle the digit order of the keys
        magicVKeypadResult.setRandomValue(KeypadSetting.randomDigitOrder());
        
        // Places the shuffled digits on both key sets; settingContentDescription reads the same
        // current characters afterwards, so the order matters.
        numkeySetting.applyKeyLayout(numKey, rowNumKey, useReplace, magicVKeypadResult.getRandomValue());
        settingContentDescription();
        // With replacement off, both replace keys stop reacting and show a transparent image while
        // keeping their slot in the layout.
        if (!useReplace){
            key_replace.setEnabled(false);
            key_replace.setImageResource(searchResourceID.getColorId("transparent"));
            rowKey_replace.setEnabled(false);
            rowKey_replace.setImageResource(searchResourceID.getColorId("transparent"));
        }
        
        setKeyboardShape();
        // Unless the screenshot extra is true, FLAG_SECURE keeps the window out of screenshots on
        // Honeycomb and later.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            if(screenshot == false){
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } 
        }    
        
        if (portraitFixed){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // When the result already holds masked text, both boxes show it and the clear buttons
        // become visible.
        if(magicVKeypadResult.getMaskingValue().length() > 0){
            insertBoxDelete.setVisibility(View.VISIBLE);
            rowInsertBoxDelete.setVisibility(View.VISIBLE);
            insertPin.setText(magicVKeypadResult.getMaskingValue());
            rowInsertPin.setText(magicVKeypadResult.getMaskingValue());
        }
    }

    /**
     * Reads the launch options and finds the views. Missing extras default to masking 0, maxLength
     * -1, screenshot false, useReplace true and portraitFixed false.
     */
    private void setInitialValue() {
        mHandler = new Handler(); 
        numkeySetting = new KeypadSetting(DSNumActivity.this);
        cryptoUtil = new EncryptionHelper();
        phoneInfo = new DeviceTypeDetector(DSNumActivity.this);
        magicVKeypadResult = new MagicVKeypadResult();
        Intent intent = getIntent();
        fieldName = intent.getStringExtra("fieldName");
        maskingSetting = intent.getIntExtra("masking", 0);
        pinMaxLength = intent.getIntExtra("maxLength", -1);
        screenshot = intent.getBooleanExtra("screenshot", false);
        useReplace = intent.getBooleanExtra("useReplace", true);
        portraitFixed = intent.getBooleanExtra("portraitFixed", false);

        String logoTitle = intent.getStringExtra("logoTitle");
        String subTitle = intent.getStringExtra("subTitle");

        if (fieldName != null){
            magicVKeypadResult.setFieldName(fieldName);
        }

        // With a public key set, a missing or over-120 maximum becomes 120: maxLength -1 or 200
        // gives 120, and 50 stays 50. Without a key the value is kept, including -1.
        if ( (DSVirtualKeyPad.isPublicKeySet() && pinMaxLength == -1)
                || (DSVirtualKeyPad.isPublicKeySet() && pinMaxLength > 120) ){
            pinMaxLength = 120;
        }

        insertPin = (TextView)findViewById(searchResourceID.getIdId(searchResourceID.numEditView));
        rowInsertPin = (TextView)findViewById(searchResourceID.getIdId(searchResourceID.numRowKeyInsertPin));
        keypad = (LinearLayout)findViewById(searchResourceID.getIdId(searchResourceID.numKeypadLayout));
        rowKeypad = (LinearLayout)findViewById(searchResourceID.getIdId(searchResourceID.numKeyboardRow));
        activityView = (LinearLayout)findViewById(searchResourceID.getIdId(searchResourceID.activityView));

        // rowNumKey comes from the first-row lookup and numKey from the third-row lookup; the
        // fields take whatever arrays these calls return.
        rowNumKey = numkeySetting.findFirstRowButtons(rowNumKey);
        numKey = numkeySetting.findThirdRowButtons(numKey);

        final ImageView titleImage           = (ImageView) findViewById(searchResourceID.getIdId("title"));
        final LinearLayout customTitleLayout = (LinearLayout) findViewById(searchResourceID.getIdId("title_custom"));
        final TextView subTitleView          = (TextView) findViewById(searchResourceID.getIdId("num_sub_title"));

        // An absent or empty logoTitle keeps the image logo; otherwise the custom text title takes
        // its place.
        if (logoTitle == null || logoTitle.equals("")){
            customTitleLayout.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
        }else{
            final TextView customTitleView = (TextView) findViewById(
                    searchResourceID.getIdId("custom_title_tv"));
            customTitleView.setText(logoTitle);
            customTitleLayout.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);

        }

        // An empty subtitle clears the text but leaves the view's visibility as the layout sets
        // it.
        if (subTitle == null || subTitle.equals("")){
            subTitleView.setText("");
        }else{
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Each group of controls shares one listener. Digit keys go to NumKeyClickListener and the OK
     * and cancel Buttons go to ConfirmCancelClickListener. The delete, replace and clear-box keys
     * and the row OK and cancel ImageButtons go to ActionClickListener. Long presses on either
     * delete key go to PinResetLongClickListener.
     */
    private void setClickListner(){          
        key_delete = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.keyDelete));
        Button key_ok = (Button)findViewById(searchResourceID.getIdId(searchResourceID.numOk));
        Button key_cancel = (Button)findViewById(searchResourceID.getIdId(searchResourceID.numCancel));
        key_replace = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.keyReplace));
        ImageButton rowKey_Delete = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.keyRowDelete));
        ImageButton rowKey_Ok = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.numRowKeyOk));
        ImageButton rowKey_cancel = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.numRowKeyCancel));
        rowKey_replace = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.keyRowReplace));
        insertBoxDelete = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.insertBoxDelete));
        rowInsertBoxDelete = (ImageButton)findViewById(searchResourceID.getIdId(searchResourceID.rowInsertBoxDelete));
                
        key_delete.setOnClickListener(numOnClickListener);
        key_ok.setOnClickListener(numButtonOnClickListener);
        key_cancel.setOnClickListener(numButtonOnClickListener);
        key_replace.setOnClickListener(numOnClickListener);
        insertBoxDelete.setOnClickListener(numOnClickListener);
        rowInsertBoxDelete.setOnClickListener(numOnClickListener);
        rowKey_Delete.setOnClickListener(numOnClickListener);
        rowKey_Ok.setOnClickListener(numOnClickListener);
        rowKey_cancel.setOnClickListener(numOnClickListener);
        rowKey_replace.setOnClickListener(numOnClickListener);
        key_delete.setOnLongClickListener(numOnLongClickListener);
        rowKey_Delete.setOnLongClickListener(numOnLongClickListener);
        
        for (int i=0; i<numKey.length; i++){
            numKey[i].setOnClickListener(mOnClickListener);
            rowNumKey[i].setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Only landscape and portrait are handled; any other orientation value leaves the views as
     * they are.
     */
    private void setKeyboardShape(){
        if (this.getResources().getConfiguration().orientation ==
             Configuration.ORIENTATION_LANDSCAPE) {
            	blank = magicVKeypadResult.getMaskingValue();
                keypad.setVisibility(View.GONE);
                rowKeypad.setVisibility(View.VISIBLE);
                activityView.setVisibility(View.GONE);
                rowKeypad.invalidate();
                
                // tablet landscape check
                if (phoneInfo.isTablet()){
                    LinearLayout dummy = (LinearLayout)findViewById(searchResourceID.getIdId(searchResourceID.numRowInsertBox2));
                    activityView.setVisibility(View.VISIBLE);
                    dummy.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rowKeypad.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    int rovisionPixel = 15;
                    int min = getResources().getDisplayMetrics().heightPixels;
                    int max = getResources().getDisplayMetrics().widthPixels;
                    // The height is half the screen height minus a slice of the width, with a
                    // divisor of 15 above 2048 px wide and 20 otherwise: 2560x1600 gives 800 - 170
                    // = 630 px, and 1280x800 gives 400 - 64 = 336 px.
                    if(max > 2048){
                        rovisionPixel = 15;
                    }else{
                        rovisionPixel = 20;
                    }
                    layoutParams.height = (min / 2) -  (getResources().getDisplayMetrics().widthPixels / rovisionPixel);
                    rowKeypad.setLayoutParams(layoutParams);
                }
                
          } else if (this.getResources().getConfiguration().orientation ==
                  Configuration.ORIENTATION_PORTRAIT){
              int width = getResources().getDisplayMetrics().widthPixels;
              int height = getResources().getDisplayMetrics().heightPixels;
              int padding = (width / 8);

              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)keypad.getLayoutParams();
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              layoutParams.height = padding * 6;
              
              // All of this is integer math, and width/4*3 divides first. When three quarters of
              // the width exceeds half the height, the keypad gets two fifths of the width;
              // otherwise it gets three quarters of the width minus an eighth. For 1080x1440, 810
              // > 720, so 216 << 1 = 432 px. For 1080x1920, 810 <= 960, so 810 - 135 = 675 px.
              if ((width /4 * 3) > (height / 2)) {
                  layoutParams.height = (width /5) << 1;
              } else {
                  layoutParams.height = (width /4 * 3) - padding; 
              }
              
              keypad.setLayoutParams(layoutParams);
              rowKeypad.setVisibility(View.GONE);
              keypad.setVisibility(View.VISIBLE);
              activityView.setVisibility(View.VISIBLE);
              keypad.invalidate();
        }
      }

    
    
    /**
     * Field initialisers like this run during construction, before onCreate, so the listener
     * already exists when setClickListner attaches it.
     */
    private View.OnClickListener mOnClickListener = new NumKeyClickListener(DSNumActivity.this);
           
    /**
     * With a public key and stored data, decrypts the stored PIN, re-encrypts the plaintext with
     * cryptoUtil.encrypt, saves the new bytes in encData and the result, then wipes the plaintext
     * buffer. With a key but no data, it leaves everything unchanged.
     */
    final void setE2EEncDataIsExistPubKey(){
        byte[] orgData = null;
        if (!DSVirtualKeyPad.isPublicKeySet()){
            orgData = cryptoUtil.decryptInto(magicVKeypadResult.getEncryptData(), null);
            MagicVKeypadUtil.clearBuffer(orgData);
        }else{
           if (magicVKeypadResult.getEncryptData() == null) {
              return;
           } else {
              orgData = cryptoUtil.decryptInto(magicVKeypadResult.getEncryptData(), null);
              encData = cryptoUtil.encrypt(orgData);
              magicVKeypadResult.setEncryptData(encData);
              MagicVKeypadUtil.clearBuffer(orgData);
           }
        }
    }
    
    private View.OnClickListener numButtonOnClickListener = new ConfirmCancelClickListener(DSNumActivity.this);
    
    
    private View.OnLongClickListener numOnLongClickListener = new PinResetLongClickListener(DSNumActivity.this);
    
    /**
     * Empties the encrypted data, display text and dummy digits in both the fields and the result,
     * clears both boxes and hides the clear buttons.
     */
    final void setPinReset(){
        encData = null;
        blank = "";
        dummyData = "";
        magicVKeypadResult.setEncryptData(encData);
        magicVKeypadResult.setMaskingValue(blank);
        magicVKeypadResult.setDummyData(dummyData);
        MagicVKeypadUtil.clearBuffer(null);
        rowInsertPin.setText(blank);
        insertPin.setText(blank);
        insertBoxDelete.setVisibility(View.GONE);
        rowInsertBoxDelete.setVisibility(View.GONE);
    }
    
    @SuppressLint("NewApi")
    private View.OnClickListener numOnClickListener = new ActionClickListener(DSNumActivity.this);
    
    /**
     * Rebuilds the box text after a keystroke according to maskingSetting, always starting from
     * the result's stored masking value, and adds one random digit to dummyData. A mode matching
     * none of the four constants shows the stored text unchanged.
     */
    final void masking(){
        insertBoxDelete.setVisibility(View.VISIBLE);
        rowInsertBoxDelete.setVisibility(View.VISIBLE);
        if(isCharOrNum){
            // dummy data gets a random digit 0~9 appended
            dummyData = magicVKeypadResult.getDummyData();
            dummyData = dummyData + KeypadSetting.randomBelow(0, 10);
            blank = magicVKeypadResult.getMaskingValue();
            if(maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING){
                // No-masking mode shows the whole PIN by decrypting encData, then wipes the
                // plaintext bytes and resets the shared decoded text.
                byte[] temp = cryptoUtil.decryptInto(encData, null);
                blank = Base64Util.bytesToText(temp);
                MagicVKeypadUtil.clearBuffer(temp);
                Base64Util.decodedText = "";
            } else if(maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_ALLMASKING){
                blank = blank + "\u25cf";
            } else if(maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING){
                // The guard keeps substring from failing on the first digit. After that, the
                // previously shown digit becomes a dot before the new one is added: stored "●●3"
                // plus 7 gives "●●●7".
                if (magicVKeypadResult.getMaskingValue().length() > 0) {
                    blank = blank.substring(0, blank.length() - 1);
                    blank = blank + "\u25cf";
                }
                blank = blank + KeypadSetting.byteToString(cryptoUtil.lastDecryptedByte(magicVKeypadResult.getEncryptData()));
            } else if(maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_TIMEMASKING){
                // Timed mode appends the real last digit so the boxes show it.
                blank = blank + KeypadSetting.byteToString(cryptoUtil.lastDecryptedByte(magicVKeypadResult.getEncryptData()));
            }
                rowInsertPin.setText(blank);
                insertPin.setText(blank);
            // the last digit stays visible for a second, then gets masked
            if(maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_TIMEMASKING){
                // The stored copy masks that digit at once, so the boxes show "●●7" while the
                // result keeps "●●●". PinTextUpdater then runs 1000 ms later through mHandler.
                blank = blank.substring(0, blank.length() - 1);
                blank = blank + "\u25cf";
                mHandler.postDelayed(new PinTextUpdater(DSNumActivity.this), 1000);
            }
            // Saved so that the next keystroke and a switch to landscape start from this text.
            magicVKeypadResult.setMaskingValue(blank);
            magicVKeypadResult.setDummyData(dummyData);
        }
    }
    
    /**
     * Gives each key pair the character now at its index in getCurrentChars as its accessibility
     * description, so spoken labels follow the shuffle. It must run after applyKeyLayout.
     */
    final void settingContentDescription(){
        for(int i = 0 ; i < numKey.length ; i++){
            String keyName = KeypadSetting.byteToString((Byte) numkeySetting.getCurrentChars().get(i));
            numKey[i].setContentDescription(keyName);
            rowNumKey[i].setContentDescription(keyName);
        }
    }
    
    
    /**
     * Android calls this, instead of recreating the activity, only for changes the manifest
     * declares the activity handles. Each case repeats the matching branch of setKeyboardShape,
     * using the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:{
              int width = getResources().getDisplayMetrics().widthPixels;
              int height = getResources().getDisplayMetrics().heightPixels;
              int padding = width/8;
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)keypad.getLayoutParams();
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              layoutParams.height = padding * 6;
              
              if ((width /4 * 3) > (height / 2)) {
                  layoutParams.height = (width /5) << 1;
              } else {
                  layoutParams.height = (width /4 * 3) - padding; 
              }
              keypad.setLayoutParams(layoutParams);
              rowKeypad.setVisibility(View.GONE);
              keypad.setVisibility(View.VISIBLE);
              activityView.setVisibility(View.VISIBLE);
              keypad.invalidate();
              break;
              }
        case Configuration.ORIENTATION_LANDSCAPE:{
            blank = magicVKeypadResult.getMaskingValue();
            keypad.setVisibility(View.GONE);
            rowKeypad.setVisibility(View.VISIBLE);
            activityView.setVisibility(View.GONE);
            rowKeypad.invalidate();
                
                // tablet landscape check
            if (phoneInfo.isTablet()){
                  LinearLayout dummy = (LinearLayout)findViewById(searchResourceID.getIdId(searchResourceID.numRowInsertBox2));
                  activityView.setVisibility(View.VISIBLE);
                  dummy.setVisibility(View.GONE);
                  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rowKeypad.getLayoutParams();
                  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                  int rovisionPixel = 15;
                  int min = getResources().getDisplayMetrics().heightPixels;
                  int max = getResources().getDisplayMetrics().widthPixels;
                  if(max > 2048){
                      rovisionPixel = 15;
                  }else{
                      rovisionPixel = 20;
                  }
                  layoutParams.height = (min / 2) -  (getResources().getDisplayMetrics().widthPixels / rovisionPixel);
                  rowKeypad.setLayoutParams(layoutParams);
              }
            break;
            }
        }
        super.onConfigurationChanged(newConfig);
    }        
}
