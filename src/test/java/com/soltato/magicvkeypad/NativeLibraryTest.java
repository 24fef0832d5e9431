/*
 * Calls the library's native wrapper directly: MagicVKeypadUtil for the licence check,
 * EncryptionHelper for the keystroke buffer, and MagicVKeypad.getDecryptData on bytes it did not
 * produce. release runs after every test, so singleton state never carries into the next one.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence check and the keystroke buffer, through the library's own native wrapper. */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {

    @After
    public void release() {
        MagicVKeypadUtil.getInstance().release();
    }

    @Test
    public void licenceIsRefusedForAnyKey() {
        // initLicense must return non-zero for each of the three keys, including the empty one.
        // Release between tries gives each attempt a fresh start.
        for (String key : new String[] {"host-licence-key", "", "com.soltato.magicvkeypad"}) {
            assertNotEquals(0, MagicVKeypadUtil.getInstance()
                    .initLicense(RuntimeEnvironment.getApplication(), key, null));
            MagicVKeypadUtil.getInstance().release();
        }
    }

    @Test
    public void keystrokesRoundTripAndDeleteDropsTheLast() {
        MagicVKeypadUtil.getInstance().initLicense(RuntimeEnvironment.getApplication(), "key", null);
        EncryptionHelper helper = new EncryptionHelper();
        ArrayList keys = new ArrayList(Arrays.asList(new Byte[] {(byte) '4', (byte) '2', (byte) '7'}));
        byte[] buffer = null;
        // The buffer starts as null, and each call's result feeds the next, adding keys[i] each
        // time.
        for (int i = 0; i < keys.size(); i++) {
            buffer = helper.appendListByte(i, keys, buffer);
        }
        assertArrayEquals("427".getBytes(), helper.decryptInto(buffer, null));
        // decryptPrefix(buffer, 3) on three keystrokes decrypts to "42", dropping the last one;
        // encryptWithSpace adds a trailing space.
        assertArrayEquals("42".getBytes(), helper.decryptInto(helper.decryptPrefix(buffer, 3), null));
        assertArrayEquals("427 ".getBytes(), helper.decryptInto(helper.encryptWithSpace(buffer), null));
    }

    @Test
    public void foreignDataDoesNotDecrypt() {
        MagicVKeypad keypad = new MagicVKeypad();
        keypad.initializeMagicVKeypad(RuntimeEnvironment.getApplication(), "key");
        // Bytes from outside the keypad and null both decrypt to null.
        assertNull(keypad.getDecryptData("not keypad data at all".getBytes()));
        assertNull(keypad.getDecryptData(null));
    }
}
