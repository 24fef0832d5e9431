/*
 * Holds one keypad result: encrypted bytes, dummy text, a focus value and a field name. The
 * setters are protected final, so only same-package or subclass code fills it, and callers read
 * through the public getters. reset zeroes the byte array in place before dropping every
 * reference.
 */
package com.soltato.magicvkeypad.viewtype;

/**
 * <p>a MagicVKeypad transfer object</p>
 * store the Encrypted data about inputed datas and Dummy data
 */
public class MagicVKeypadTO {
    private byte[] encryptData = null;
    private String dummyData = null;
    private int focus = 0;
    private String fieldName = null;

    protected final void setEncryptData(final byte[] encryptData) {
        this.encryptData = encryptData;
    }

    public byte[] getEncryptData() {
        if (encryptData == null) {
            return null;
        }
        // Hands back a copy, so callers cannot change the stored array, and the zeroing done by
        // reset does not reach copies already handed out.
        return encryptData.clone();
    }

    protected final void setDummyData(final String dummyData) {
        this.dummyData = dummyData;
    }
    public String getDummyData() {
        return dummyData;
    }
    public int getFocus() {
        return focus;
    }

    protected final void setFocus(final int focus) {
        this.focus = focus;
    }
    public String getFieldName() {
        return fieldName;
    }

    protected final void setFieldName(final String fieldName) {
        // A null name is ignored, and the previous field name is kept.
        if (fieldName != null) {
            this.fieldName = fieldName;
        }
    }

    /**
     * erase the Encrypted data And Dummy data
     */
    protected final void reset() {
        if (encryptData != null && encryptData.length > 0) {
            // Wipes the bytes inside the array itself before the reference is cleared.
            for(int i=0;i < encryptData.length;++i) encryptData[i] = 0;
        }
        this.encryptData = null;
        this.dummyData = null;
        this.focus = 0;
        this.fieldName = null;
    }

}
