package com.soltato.magicvkeypad;

/**
 * Integer and string constants shared by the keypad API: keypad kinds, masking modes, the button
 * types reported in a result, half-mode number layouts and orientation values.
 */
public class MagicVKeypadType {
	
    public static final int MAGICVKEYPAD_TYPE_NUM_PAD = 100;

    public static final int MAGICVKEYPAD_TYPE_CHAR_PAD = 200;
    
    public static final int MAGICVKEYPAD_TYPE_NOMASKING = 0;
    
    public static final int MAGICVKEYPAD_TYPE_ALLMASKING = 1;
    
    public static final int MAGICVKEYPAD_TYPE_DEFAULTMASKING = 2;
    
    public static final int MAGICVKEYPAD_TYPE_TIMEMASKING = 3;
    
    public static final int MAGICVKEYPAD_TYPE_OK_BUTTON = 10;
    
    public static final int MAGICVKEYPAD_TYPE_CANCEL_BUTTON = 11;
    
    public static final int MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON = 12;
    
    /**
     * Options for setHalfNumType; each one selects a single number-pad implementation in
     * MagicVKeypad.
     */
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_DEFAULT = 0;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_RANDOM = 1;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_TRANSLUCENT = 2;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_FOUR_LINES = 3;

    /**
     * Reported as the button type when a key is pressed after the input has reached its maximum
     * length.
     */
    public static final int OverClick = 13;

    public static final int SmallCharButton = 201;

    public static final int BigCharButton = 202;

    public static final int numButton = 203;

    public static final int specialButton = 204;

    public static final int horizontal = 1000;

    public static final int Vertical = 1001;

    public static final String TAG = "MagicVKeypad";

    /**
     * Intent extra key that getDummyData reads.
     */
    public static final String EXTRA_NAME_DUMMYDATA = "dummyData";

}
