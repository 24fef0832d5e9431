/*
 * Holds what a keypad reports to its callback: encrypted input, dummy text, the button type, the
 * field name, and the masking and random-layout values. The input setters are protected, so only
 * package or subclass code fills them, and getEncryptData hands out a copy. The license status is
 * static, so it is shared by every instance and set through isLicenseSuccess.
 */
package com.soltato.magicvkeypad;

import java.util.ArrayList;

public class MagicVKeypadResult {
    private byte[] encryptData;
    private String dummyData;
    private int buttonType;
    private String fieldName;
    /**
     * Starts at -1 until a license check runs; isLicenseSuccess then stores 0 for success and 1
     * for failure.
     */
    private static int licenseResult = -1;
    private String maskingValue;
    private String secondaryText;
    private ArrayList randomValue;
    private Integer[][] charRandomValue;

    public MagicVKeypadResult()
    {
        encryptData = null;
        dummyData = "";
        buttonType = 0;
        fieldName = null;
        maskingValue = "";
        secondaryText = "";
        randomValue = null;
        charRandomValue = null;
   }

    protected final void setEncryptData(byte[] data) {
        encryptData = data;
    }

    public byte[] getEncryptData() {
        byte[] result;

        if (encryptData == null) {
            result = null;
        } else {
            // Returns a clone, so callers can wipe or change their copy without touching the
            // stored bytes.
            result = encryptData.clone();
        }

        return result;
    }

    protected final void setDummyData(String data) {
        dummyData = data;
    }

    public String getDummyData() {
        return dummyData;
    }

    public int getButtonType()
    {
        return buttonType;
    }

    protected final void setButtonType(int type) {
        buttonType = type;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    protected final void setFieldName(String field) {
        // A null name leaves the previous one in place.
        if(field != null)
        {
            fieldName = field;
        }
    }

    protected final void clear()
    {
        // Zeros the bytes in place before dropping the reference; licenseResult, masking and the
        // random values are left as they are.
        if (encryptData != null && encryptData.length > 0)
        {
            for (int i = 0; i < encryptData.length; i++)
            {
                encryptData[i] = 0;
            }
        }
        encryptData = null;
        dummyData = null;
        buttonType = 0;
        fieldName = null;
    }
    
    public void isLicenseSuccess(boolean flag) {
    	if(flag == true)
    	{
    		licenseResult = 0;
    	}
    	else
    	{
    		licenseResult = 1;
    	}
    }

    public int getLicenseResult()
    {
        return licenseResult;
    }
    
    public void setMaskingValue(String value)
    {
    	maskingValue = value;
    }
    
    public String getMaskingValue()
    {
    	return maskingValue;
    }
    
    public void setRandomValue(ArrayList values)
    {
    	randomValue = values;
    }
    
    public ArrayList getRandomValue()
    {
    	return randomValue;
    }

    public Integer[][] getCharRandomValue()
    {
        return charRandomValue;
    }

    public void setCharRadomValue(Integer[][] values)
    {
        charRandomValue = values;
    }
}
