/*
 * Robolectric tests that drive VirtualKeypadController inside ExampleHostActivity through real
 * touch and click events, then check the key views and the events the host records in
 * host.received. Each test opens a pad through open(), which clears earlier events, so assertTypes
 * sees only the presses made after it. In these tests a recorded buttonType of 12 follows each
 * accepted digit or delete, 13 a digit past the length limit, and 10 the OK key. Typed digits are
 * checked by passing the encrypted bytes back through host.keypad.getDecryptData.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/** Two-line random number pad in the example host's layout, started behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeypadControllerTest {

    private ExampleHostActivity host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its layout and listener
        // exist before any pad is initialized.
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper; showing and hiding are only partly
        // immediate, so visibility is checked after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VirtualKeypadController open(VirtualKeypadController pad, int maxLength,
            boolean multiClick, View anchor) {
        // Showing is followed by idle() so the pad is laid out, and events raised while opening
        // are cleared so they do not count in later assertions.
        pad.initialize(host, host.listener, "pin", maxLength, multiClick, anchor);
        pad.showKeypad();
        idle();
        host.received.clear();
        return pad;
    }

    private View view(String name) {
        // Resolves the id from its name at run time, then finds the view in the host layout.
        return host.findViewById(host.getResources().getIdentifier(name, "id", host.getPackageName()));
    }

    private int drawable(String name) {
        return host.getResources().getIdentifier(name, "drawable", host.getPackageName());
    }

    private static int background(View v) {
        // The shadow reports which drawable resource the background was inflated from, so it can
        // be compared with drawable(name).
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static ImageButton key(VirtualKeypadController pad, char digit) {
        // Digits sit in random slots, so a key is found by its content description rather than by
        // position; a blank slot never matches a digit.
        for (ImageButton b : pad.digitButtons) {
            if (String.valueOf(digit).contentEquals(b.getContentDescription())) {
                return b;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    private static void touch(View v, int action, float x) {
        // The touch is at y = 1 and the given x; x = 1 falls inside a key, while -1000 lies well
        // off to its left.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void type(VirtualKeypadController pad, String digits) {
        for (char c : digits.toCharArray()) {
            touch(key(pad, c), MotionEvent.ACTION_DOWN, 1);
            touch(key(pad, c), MotionEvent.ACTION_UP, 1);
        }
    }

    private String decrypt(byte[] data) {
        byte[] plain = host.keypad.getDecryptData(data);
        // A null result is passed on as null, so a cleared input can be asserted with assertNull.
        return plain == null ? null : new String(plain);
    }

    private void assertTypes(int... types) {
        int[] got = new int[host.received.size()];
        for (int i = 0; i < got.length; i++) {
            got[i] = host.received.get(i).buttonType;
        }
        // The message lists every received event so a mismatch shows what arrived; clearing
        // afterwards lets the next call check only newer events.
        assertArrayEquals(host.received.toString(), types, got);
        host.received.clear();
    }

    /** Ten digits in random slots, two blank slots disabled. */
    private static void assertKeys(VirtualKeypadController pad, int selector) {
        // A sorted set turns the ten digits into the exact string below; a repeated or missing
        // digit would change it.
        TreeSet<String> digits = new TreeSet<>();
        int blanks = 0;
        for (ImageButton b : pad.digitButtons) {
            if (b.getDrawable() == null) {
                assertFalse(b.isEnabled());
                blanks++;
            } else {
                assertTrue(b.isEnabled());
                assertEquals(selector, background(b));
                digits.add(b.getContentDescription().toString());
            }
        }
        // Exactly two slots must be disabled and blank, and every other slot enabled with the
        // selector background.
        assertEquals(2, blanks);
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", digits.toString());
    }

    @Test
    public void typedDigitsAndOkGiveEncryptDataOfThoseDigits() {
        VirtualKeypadController pad = open(new VirtualKeypadController(), 6, false, null);
        assertTrue(pad.isKeypadShown());
        assertEquals(View.VISIBLE, view("num_keypad_widget").getVisibility());
        assertKeys(pad, drawable("ds_widget_bg_selector"));

        type(pad, "190");
        // dummyData grows one character per digit; only encryptData holds the digits themselves.
        assertEquals(3, host.last().dummyData.length());
        assertTypes(12, 12, 12);
        view("num_widget_key_ok").performClick();
        assertEquals(10, host.last().buttonType);
        assertEquals("190", decrypt(host.last().encryptData));
        assertEquals("190", decrypt(pad.getEncryptedInput()));
        // OK reports type 10 and leaves the pad shown.
        assertTrue(pad.isKeypadShown());
    }

    @Test
    public void pressesOverTheLimitOrSlidOffAddNothing() {
        VirtualKeypadController pad = open(new VirtualKeypadController(), 2, false, null);
        // With a limit of 2 the third press reports 13 and adds nothing, so the input stays "12".
        type(pad, "123");
        assertEquals("12", decrypt(host.last().encryptData));
        assertTypes(12, 12, 13);

        pad = open(new VirtualKeypadController(), -1, false, null);
        ImageButton seven = key(pad, '7');
        touch(seven, MotionEvent.ACTION_DOWN, 1);
        // Sliding off the key before release cancels the press, so no event at all is recorded.
        touch(seven, MotionEvent.ACTION_MOVE, -1000);
        touch(seven, MotionEvent.ACTION_MOVE, -1000);
        touch(seven, MotionEvent.ACTION_UP, -1000);
        assertTypes();

        // With accessibility on, digits are clicked, not touched.
        Settings.Secure.putInt(host.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // With accessibility on, the limit of 1 rejects the second click with 13.
        pad = open(new VirtualKeypadController(), 1, false, null);
        key(pad, '4').performClick();
        key(pad, '5').performClick();
        assertEquals("4", decrypt(host.last().encryptData));
        assertTypes(12, 13);
    }

    @Test
    public void deleteDropsTheLastDigitAndLongPressClears() {
        VirtualKeypadController pad = open(new VirtualKeypadController(), -1, false, null);
        View delete = view("key_widget_delete");
        // Delete on an empty input records no event.
        delete.performClick();
        assertTypes();

        type(pad, "123");
        // Delete also reports 12 and trims both the encrypted and the dummy input by one.
        delete.performClick();
        assertEquals("12", decrypt(host.last().encryptData));
        assertEquals(2, host.last().dummyData.length());
        assertTypes(12, 12, 12, 12);

        // After a long press clears the input, encryptData becomes null and dummyData empty.
        delete.performLongClick();
        idle();
        assertNull(host.last().encryptData);
        assertEquals("", host.last().dummyData);
        assertTypes(12);

        type(pad, "4");
        // Deleting the only digit leaves the same null encryptData as a clear, and typing then
        // starts again from empty.
        delete.performClick();
        assertNull(host.last().encryptData);
        type(pad, "56");
        view("num_widget_key_ok").performClick();
        assertEquals("56", decrypt(host.last().encryptData));
        assertTypes(12, 12, 12, 12, 10);
    }

    @Test
    public void multiClickHighlightsThreeDecoyDigitsWithEachPress() {
        // Multi-click mode with the host root as anchor.
        VirtualKeypadController pad = open(new VirtualKeypadController(), -1, true, host.root);
        int pressed = drawable("ds_widget_btn_pressed_shape");
        int normal = drawable("ds_widget_btn_normal_shape");
        for (char c : "0123456789".toCharArray()) {
            ImageButton k = key(pad, c);
            touch(k, MotionEvent.ACTION_DOWN, 1);
            int lit = 0;
            for (ImageButton b : pad.digitButtons) {
                if (background(b) == pressed) {
                    assertTrue(b.isEnabled());
                    lit++;
                }
            }
            assertEquals(pressed, background(k));
            // On press the touched key plus three other keys take the pressed shape, and all of
            // them are enabled, so a blank is never lit.
            assertEquals(4, lit);
            touch(k, MotionEvent.ACTION_UP, 1);
            for (ImageButton b : pad.digitButtons) {
                // On release every key returns to the normal shape, not the selector background.
                assertEquals(normal, background(b));
            }
        }
        view("num_widget_key_ok").performClick();
        // The decoy highlights add no digits: only the ten touched digits are decrypted.
        assertEquals("0123456789", decrypt(host.last().encryptData));
    }

    @Test
    public void okKeepsTheFieldNameAfterAReinitWithoutOne() {
        VirtualKeypadController pad = open(new VirtualKeypadController(), 6, false, null);
        pad.hideKeypad();
        // The second initialize passes a null field name, yet OK below still reports "pin".
        pad.initialize(host, host.listener, null, 6, false, null);
        pad.showKeypad();
        idle();
        view("num_widget_key_ok").performClick();
        assertEquals("pin", host.last().fieldName);
    }

    @Test
    public void hideHidesAndTheReusedPadStartsClean() {
        VirtualKeypadController pad = open(new VirtualKeypadController(), 3, false, null);
        type(pad, "12");
        pad.hideKeypad();
        // isKeypadShown turns false at once, while the widget is GONE only after the looper runs.
        assertFalse(pad.isKeypadShown());
        idle();
        assertEquals(View.GONE, view("num_keypad_widget").getVisibility());

        // A show still queued is dropped by hide.
        pad.showKeypad();
        // Hiding right after showing, before idle(), leaves the widget GONE.
        pad.hideKeypad();
        idle();
        assertEquals(View.GONE, view("num_keypad_widget").getVisibility());

        // Reuse until the blanks move: keys that were blank get their pressed look back.
        int a = pad.spacerIndexA, b = pad.spacerIndexB;
        // Random blank positions may repeat, so the pad is reopened up to 100 times until either
        // index differs; the assertion below fails if they never move.
        for (int i = 0; i < 100 && pad.spacerIndexA == a && pad.spacerIndexB == b; i++) {
            pad.hideKeypad();
            open(pad, 3, false, null);
        }
        assertTrue(pad.spacerIndexA != a || pad.spacerIndexB != b);
        assertTrue(pad.isKeypadShown());
        assertEquals(View.VISIBLE, view("num_keypad_widget").getVisibility());
        // Keys that were blank before the move are enabled again with the selector background.
        assertKeys(pad, drawable("ds_widget_bg_selector"));

        type(pad, "7");
        view("num_widget_key_ok").performClick();
        assertEquals("7", decrypt(host.last().encryptData));
        // The reused pad accepts input as before: "7" then OK decrypts to just "7".
        assertNotNull(pad.getEncryptedInput());
    }
}
