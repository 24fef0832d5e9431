/*
 * Static helpers turn bytes into Base64 text with no line breaks and back again. bytesToText
 * builds a string with one char per byte and keeps adding to a shared static field.
 */
package com.soltato.magicvkeypad;

import android.util.Base64;

public final class Base64Util {
    /**
     * Every bytesToText call shares this field and nothing here resets it, so decoding [65] twice
     * returns "A" and then "AA".
     */
    public static String decodedText = "";

    public static byte[] decodeBase64(String str) {
        return Base64
                .decode(str, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] srcArr) {

        return Base64.encodeToString(srcArr,
                Base64.NO_WRAP);
    }

    // Appends each byte as a char to the shared decodedText field and returns it
    public static String bytesToText(byte[] byteArray) {
        if (byteArray != null && byteArray.length != 0) {
            for (int i = 0; i < byteArray.length; i++) {
                decodedText = decodedText + byteToChar(byteArray[i]);
            }
        }
        return decodedText;
    }

    private static String byteToChar(byte b) {
        return String.valueOf((char) b);
    }

}
