/*
 * Robolectric tests for KeypadController2, the half-screen character pad drawn into the example
 * host's own layout. open builds the host, starts a new controller with the host listener, field
 * name pw, a masking mode and a length, then shows it. The tests press keys and read the host's
 * callbacks, the pad's input view and its encrypted data. Keys are found through the pad's
 * resourceHelper character lists, since what a letter button shows depends on the shift and symbol
 * state. type clicks when the pad's accessibilityEnabled is 1 and otherwise sends down/up touches.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The half-screen character pad inside the example host, started behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class KeypadController2Test {

    private ActivityController<ExampleHostActivity> controller;
    private ExampleHostActivity host;
    private KeypadController2 pad;

    private void open(int masking, int maxLength) {
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = controller.get();
        pad = new KeypadController2();
        pad.start(host, host.listener, "pw", masking, maxLength, true);
        pad.show();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    private View view(String name) {
        return host.findViewById(host.getResources().getIdentifier(name, "id", host.getPackageName()));
    }

    /** The key showing c, found through the code's own character lists. */
    private View key(char c) {
        // With shiftOff true, the number row reads getCurrentChars and letters start at display
        // index 0. Otherwise both come from the display list, with letters after its first 12
        // entries. For example, letterButtons[3] maps to display.get(3) in the first case and
        // display.get(15) in the second.
        ArrayList display = pad.resourceHelper.getDisplayChars();
        ArrayList digits = pad.shiftOff ? pad.resourceHelper.getCurrentChars() : display;
        int lower = pad.shiftOff ? 0 : 12;
        for (int i = 0; i < pad.numberButtons.length; i++)
            if ((Byte) digits.get(i) == c) return pad.numberButtons[i];
        for (int i = 0; i < pad.letterButtons.length; i++)
            if ((Byte) display.get(i + lower) == c) return pad.letterButtons[i];
        // Fails with the missing character named, instead of a later NullPointerException.
        throw new AssertionError("no key for " + c);
    }

    private static void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Both events carry the current uptime and land at (5,5), within the key's bounds.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Spaces always go through the space key by click, on either path.
            if (c == ' ') {
                view("key_cp_space").performClick();
            } else if (pad.accessibilityEnabled == 1) {
                key(c).performClick();
            } else {
                press(key(c), MotionEvent.ACTION_DOWN);
                press(key(c), MotionEvent.ACTION_UP);
            }
        }
    }

    private String decrypted() {
        // Decrypts the data of the most recent callback, so it shows what the pad last reported,
        // not its current state. Null plain bytes come back as null.
        byte[] plain = host.keypad.getDecryptData(host.last().encryptData);
        return plain == null ? null : new String(plain);
    }

    @Test
    public void mixedTextOkDecryptsToIt() {
        // Default masking with a limit of 20. Typing # reports type 12, and OK reports type 10
        // with the whole text "aB3 #" encrypted.
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING, 20);
        type("a");
        view("key_cp_shift").performClick();
        type("B3 ");
        view("key_cp_change").performClick();
        type("#");
        assertEquals(12, host.last().buttonType);
        view("char_key_ok").performClick();
        assertEquals(10, host.last().buttonType);
        assertEquals("aB3 #", decrypted());
    }

    @Test
    public void shiftCapsLockSymbolsAndReplace() {
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING, -1);
        View shift = view("key_cp_shift");
        shift.performClick();
        type("Q");
        // after a one-shot capital the pad is lowercase again: preview and the next shift agree
        press(key('w'), MotionEvent.ACTION_DOWN);
        assertEquals("ds_txt_s_w", host.getResources().getResourceEntryName(
                shadowOf(pad.popupButton.getDrawable()).getCreatedFromResId()));
        press(key('w'), MotionEvent.ACTION_UP);
        shift.performClick();
        type("E");
        shift.performClick();
        shift.performClick();
        // Two more taps lock caps, shown by the shift key's selected state. The next tap unlocks
        // it.
        assertTrue(shift.isSelected());
        type("RT");
        shift.performClick();
        assertFalse(shift.isSelected());
        type("y");
        view("key_cp_change").performClick();
        type("!~");
        view("key_cp_change").performClick();
        ArrayList before = new ArrayList(pad.resourceHelper.getDisplayChars());
        int callbacks = host.received.size();
        // Replace changes the display list without notifying the host: the callback count is
        // unchanged while the list differs.
        view("key_cp_replace").performClick();
        assertEquals(callbacks, host.received.size());
        assertNotEquals(before, pad.resourceHelper.getDisplayChars());
        type("z");
        // key() reads the changed list, so z is still found. With no masking, the input view shows
        // the raw text.
        assertEquals("QwERTy!~z", pad.inputView.getText().toString());
        view("char_key_ok").performClick();
        assertEquals("QwERTy!~z", decrypted());
    }

    @Test
    public void deleteClearAndTheLimit() {
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING, 3);
        // Limit 3: d and the space are both refused. Each reports type 13, so exactly two
        // callbacks arrive, and the pad's data still holds abc.
        type("abc");
        int callbacks = host.received.size();
        type("d ");
        assertEquals(callbacks + 2, host.received.size());
        assertEquals(13, host.last().buttonType);
        // Read straight from the pad, because the last callback was a refusal.
        assertEquals("abc", new String(host.keypad.getDecryptData(pad.getEncryptedData())));

        view("key_cp_delete").performClick();
        assertEquals(12, host.last().buttonType);
        assertEquals("ab", decrypted());
        assertEquals("ab", pad.inputView.getText().toString());

        // The long press clears the input once queued work runs. Its callback is type 12 with null
        // data.
        view("key_cp_delete").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(12, host.last().buttonType);
        assertNull(host.last().encryptData);
        assertEquals("", pad.inputView.getText().toString());

        type("x");
        View clear = view("char_insert_box_delete");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.last().encryptData);
        assertEquals(View.GONE, clear.getVisibility());

        type("yz");
        // The close key reports type 10 with the current text, just as OK does.
        view("key_cp_close").performClick();
        assertEquals(10, host.last().buttonType);
        assertEquals("yz", decrypted());
    }

    @Test
    public void maskingModes() {
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_ALLMASKING, -1);
        String[][] shown = {{"1", "\u25cf\u25cf", "\u25cf\u25cf"}, {"2", "\u25cfw", "\u25cfw"},
                {"3", "\u25cfw", "\u25cf\u25cf"}};
        for (String[] mode : shown) {
            // inputMode is set directly on each pass, overriding the masking passed to start. For
            // qw: mode 1 masks both at once; mode 2 masks all but the last letter and keeps it;
            // mode 3 shows the last letter, then masks it after a second.
            pad.inputMode = Integer.parseInt(mode[0]);
            type("qw");
            assertEquals(12, host.last().buttonType);
            assertEquals(mode[1], pad.inputView.getText().toString());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(mode[2], pad.inputView.getText().toString());
            // Clears the text between passes, so each mode starts empty.
            view("char_insert_box_delete").performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cancelLandscapeAndHide() {
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING, -1);
        type("a");
        // Cancel reports type 11, yet the pad stays visible and keeps its text: after the switch
        // to landscape it still shows a, and typing b gives ab.
        view("char_key_cancel").performClick();
        assertEquals(11, host.last().buttonType);

        RuntimeEnvironment.setQualifiers("+land");
        // The new orientation is handed to the pad directly; the host activity is not recreated.
        pad.applyOrientation(host.getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        assertEquals("a", pad.inputView.getText().toString());
        type("b");
        assertEquals("ab", decrypted());

        assertTrue(pad.isKeypadVisible());
        // hide keeps the typed data. Only a new start clears it, shown by null encrypted data
        // after show.
        pad.hide();
        assertFalse(pad.isKeypadVisible());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view("char_keypad").getVisibility());
        assertEquals("ab", new String(host.keypad.getDecryptData(pad.getEncryptedData())));

        pad.start(host, host.listener, "pw", -1, -1, true);
        pad.show();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view("char_keypad").getVisibility());
        assertNull(pad.getEncryptedData());
    }

    @Test
    public void clickPathUnderAccessibilityAndE2eAfterOk() throws Exception {
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        // Written after the host is built but before the pad is started; the test expects the
        // pad's accessibilityEnabled to read 1, which switches type to the click path.
        Settings.Secure.putInt(controller.get().getContentResolver(), "accessibility_enabled", 1);
        host = controller.get();
        pad = new KeypadController2();
        pad.start(host, host.listener, "pw", 0, -1, true);
        pad.show();
        ShadowLooper.idleMainLooper();
        view("key_cp_shift").performClick();
        type("A");
        view("key_cp_shift").performClick();
        type("Bc");

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key is set only after typing. OK then returns PKCS#1 ciphertext of ABc, as
        // raw bytes because the Base64 flag is false.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        host.keypad.setPublickeyForE2E(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), false);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        view("char_key_ok").performClick();
        assertArrayEquals("ABc".getBytes(), rsa.doFinal(host.last().encryptData));
        // the pad stays open: a key after OK continues the input, not the E2E output
        type("d");
        // The close key after the extra d reports type 10 with ABcd encrypted under the same key,
        // so the key set on the host still applies.
        view("key_cp_close").performClick();
        assertEquals(10, host.last().buttonType);
        assertArrayEquals("ABcd".getBytes(), rsa.doFinal(host.last().encryptData));
    }
}
