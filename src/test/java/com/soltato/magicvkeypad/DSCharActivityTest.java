/*
 * Robolectric tests that drive the full-screen character keypad activity as a user would, then
 * read the outcome from the host's listener and from the screen's result object. Each test calls
 * open first. open builds the example host, writes the accessibility setting, asks the host's
 * keypad to start the character pad, then launches DSCharActivity with the keypad's own fields as
 * extras. Every later helper reads the host and screen fields that open fills. The clickPath flag
 * chosen in open decides whether type presses keys by click or by a down/up touch pair.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The full-screen character keypad, opened behind the licence gate as the facade would open it. */
@RunWith(RobolectricTestRunner.class)
public class DSCharActivityTest {
    private ExampleHostActivity host;
    private DSCharActivity screen;
    /**
     * Copied from the accessibility argument of open. When true, type uses performClick; when
     * false, it sends touch events and checks the enlarged preview key.
     */
    private boolean clickPath;

    /** initializeMagicVKeypad (host), startCharKeypad, then the screen with the facade's extras. */
    private void open(boolean accessibility) {
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // Written before the screen is built, so the setting is already in place when
        // DSCharActivity goes through setup.
        Settings.Secure.putInt(host.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED,
                accessibility ? 1 : 0);
        clickPath = accessibility;
        MagicVKeypad keypad = host.keypad;
        keypad.setFullMode(true);
        // startCharKeypad stores host.listener as the callback and raises one callback of its own.
        // The activity is then started by hand with the keypad's current settings, so the screen
        // gets the host defaults: field name pin and length 6.
        keypad.startCharKeypad(host.listener);
        Intent intent = new Intent(host, DSCharActivity.class)
                .putExtra("fieldName", keypad.fieldName).putExtra("masking", keypad.masking)
                .putExtra("maxLength", keypad.maxLength).putExtra("screenshot", keypad.screenshot)
                .putExtra("portraitFixed", keypad.portraitFixed)
                .putExtra("logoTitle", keypad.logoTitle).putExtra("subTitle", keypad.subTitle);
        screen = Robolectric.buildActivity(DSCharActivity.class, intent).setup().get();
        // Drops the callback raised by startCharKeypad, so each test counts only the callbacks its
        // own key presses cause.
        host.received.clear();
    }

    private View view(String name) {
        // Resolves the id from its resource name at run time, so the tests name views exactly as
        // the layouts do.
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    private void tap(String name) {
        view(name).performClick();
        // Runs the work the click posted to the main looper, so the UI is updated before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The shown key whose content description names c (upper-case keys read "대문자 X ..."). */
    private ImageButton key(char c) {
        // Number keys are searched first, then character keys. The first visible match wins, so
        // keys hidden by the current shift or symbol mode are skipped.
        List<ImageButton> keys = new ArrayList<>(List.of(screen.keyCpNum));
        keys.addAll(List.of(screen.keyCpChar));
        for (ImageButton b : keys) {
            // Stripping the upper-case prefix lets 'A' match a key whose description is that
            // prefix followed by A. Only the first remaining character is compared.
            String d = String.valueOf(b.getContentDescription()).replaceFirst("^대문자 ", "");
            if (b.getVisibility() == View.VISIBLE && d.charAt(0) == c) {
                return b;
            }
        }
        // Null means no visible key shows c in the current mode. shiftAndSymbolModesSwitchTheKeys
        // uses this to tell which key set is on screen.
        return null;
    }

    /** Touch path: press shows the enlarged key, release commits. Click path: one click. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            ImageButton b = key(c);
            assertTrue("no key " + c, b != null);
            if (clickPath) {
                b.performClick();
            } else {
                // The press alone must show the enlarged key, built from the same drawable
                // resource as the pressed key. The resource ids are compared through Robolectric
                // shadows.
                b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                assertEquals(View.VISIBLE, screen.bigButton.getVisibility());
                assertEquals(shadowOf(b.getDrawable()).getCreatedFromResId(),
                        shadowOf(screen.bigButton.getDrawable()).getCreatedFromResId());
                // The release must hide the enlarged key again.
                b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                assertEquals(View.GONE, screen.bigButton.getVisibility());
            }
            // Drains posted main-thread work after each character, so any updates the key handler
            // queued land before the next key.
            ShadowLooper.idleMainLooper();
        }
    }

    private String typed() {
        // Decrypts whatever the screen holds so far, before OK is pressed. A null plain result
        // reads as the empty string, which the clear checks compare against.
        byte[] plain = host.keypad.getDecryptData(screen.magicVKeypadResult.getEncryptData());
        return plain == null ? "" : new String(plain);
    }

    @Test
    public void mixedTextTypedThenOkReturnsItEncrypted() {
        // Types a, a shifted B, then ! from the symbol set, switches back, adds a space and 7,
        // giving "aB! 7". OK must send exactly one callback with one dummy character per typed
        // character (5), and the screen must be finishing.
        open(false);
        type("a");
        tap("key_cp_shift");
        type("B");
        tap("key_cp_change");
        type("!");
        tap("key_cp_change");
        tap("key_cp_space");
        type("7");
        tap("char_ok");

        assertEquals(1, host.received.size());
        ExampleHostActivity.Received result = host.last();
        assertEquals(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON, result.buttonType);
        assertEquals("aB! 7", new String(host.keypad.getDecryptData(result.encryptData)));
        assertEquals(5, result.dummyData.length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shiftAndSymbolModesSwitchTheKeys() {
        // Accessibility is on, so keys are clicked. Shift once gives a single capital and falls
        // back to lower case. Two more taps lock caps, and a third releases the lock.
        open(true);
        tap("key_cp_shift");                       // once: one upper-case letter
        assertTrue(key('A') != null && key('a') == null);
        type("A");
        assertTrue(key('a') != null && key('A') == null);
        tap("key_cp_shift");
        tap("key_cp_shift");                       // twice: caps lock
        assertTrue(screen.keyShift.isSelected());
        type("B");
        assertTrue(key('C') != null);
        tap("key_cp_shift");                       // third: back to lower case
        assertFalse(screen.keyShift.isSelected());
        type("d");

        tap("key_cp_change");                      // symbols, digits line too
        assertTrue(key('a') == null && key('~') != null && key('1') == null);
        // While the symbol set is shown, the screen's result carries button type 204, yet no
        // callback is sent to the host.
        assertEquals(204, screen.magicVKeypadResult.getButtonType());
        type("~");
        tap("key_cp_change");                      // and back to lower case
        assertTrue(key('a') != null && key('1') != null && key('~') == null);
        // Only committed characters remain: A (one-shot shift), B (caps lock), d, then ~. Nothing
        // reaches the host while typing.
        assertEquals("ABd~", typed());
        assertTrue(host.received.isEmpty());
    }

    @Test
    public void deleteAndClearAll() {
        open(false);
        TextView pin = (TextView) view("char_insertPin");
        type("abc");
        // One delete removes the last character from the encrypted text, the shown pin and the
        // dummy data together, so all three have length 2.
        tap("key_cp_delete");
        assertEquals("ab", typed());
        assertEquals(2, pin.getText().length());
        assertEquals(2, screen.magicVKeypadResult.getDummyData().length());
        type("c");
        assertEquals("abc", typed());

        // A long press on delete empties the input and hides the small clear button, which shows
        // only while there is text.
        view("key_cp_delete").performLongClick();
        assertEquals("", typed());
        assertEquals("", pin.getText().toString());
        assertEquals(View.GONE, view("insert_box_delete").getVisibility());

        // Both clear buttons are tried in turn. Each needs fresh text first because it is hidden
        // while the input is empty.
        for (String clear : new String[] {"insert_box_delete", "char_insert_box_delete"}) {
            type("xy");
            assertEquals(View.VISIBLE, view(clear).getVisibility());
            tap(clear);
            assertEquals("", typed());
            assertEquals("", screen.magicVKeypadResult.getDummyData());
            assertEquals("", ((TextView) view("char_key_insertPin")).getText().toString());
        }
        // Delete on an empty input must leave it empty rather than fail.
        tap("key_cp_delete");                      // nothing left to delete
        assertEquals("", typed());
    }

    @Test
    public void maxLengthStopsInput() {
        open(false);                               // the host sets maxLength 6
        // Six letters fill the host's limit of 6. The seventh letter and the space are dropped
        // without any callback to the host.
        type("abcdef");
        type("g");
        tap("key_cp_space");
        assertEquals("abcdef", typed());
        assertTrue(host.received.isEmpty());
    }

    @Test
    public void cancelReturnsType11WithoutData() {
        // Runs once per cancel button. open rebuilds the host and screen on each pass, so received
        // starts empty each time.
        for (String cancel : new String[] {"char_cancel", "char_key_cancel"}) {
            open(false);
            type("ab");
            tap(cancel);
            assertEquals(1, host.received.size());
            assertEquals(MagicVKeypadType.MAGICVKEYPAD_TYPE_CANCEL_BUTTON, host.last().buttonType);
            // Cancel returns no encrypted data even though two characters were typed.
            assertNull(host.last().encryptData);
            assertTrue(screen.isFinishing());
        }
    }
}
