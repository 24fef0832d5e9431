/*
 * Drives KeypadController inside the example host activity under Robolectric. Keys are pressed
 * with synthetic touch events, and the test checks the callbacks the host collects in received.
 * Each test builds the activity in setUp and opens a pad with open, which calls initialize, then
 * lockInput, then drains the main looper. It types through tap and decrypts results with the
 * host's keypad. Keys are found by content description, because the replace key can move digits
 * between buttons. The order and resName helpers read the current key layout and the resource each
 * drawable was loaded from.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The half-screen four-line pad, opened through its own entry methods in the example host. */
@RunWith(RobolectricTestRunner.class)
public class KeypadControllerTest {
    /**
     * Kept so tearDown can destroy the same activity that setUp built.
     */
    private ActivityController<ExampleHostActivity> controller;
    private ExampleHostActivity host;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any test looks them up.
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Every pad opened here edits the "pin" field with a limit of six digits and a null last
     * argument. The caller sets only the multi-click and replace options. lockInput makes the
     * layout visible, and idling the looper runs posted layout work before the first key press.
     */
    private KeypadController open(boolean multiClick, boolean useReplace) {
        KeypadController pad = new KeypadController();
        pad.initialize(host, host.listener, "pin", 6, multiClick, useReplace, null);
        pad.lockInput();
        ShadowLooper.idleMainLooper();
        return pad;
    }

    private View view(String name) {
        // Ids are resolved by name at run time, so a name absent from the host's resources gives
        // id 0 and findViewById then returns null.
        return host.findViewById(host.getResources().getIdentifier(name, "id", host.getPackageName()));
    }

    private static ImageButton key(KeypadController pad, char digit) {
        // Only the first character of the description is compared, so the blank keys, whose
        // descriptions do not start with a digit, never match a digit.
        for (ImageButton b : pad.numKeys) {
            if (b.getContentDescription().charAt(0) == digit) return b;
        }
        throw new AssertionError("no key " + digit);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState. y stays at 1, so x
        // alone decides whether the finger is inside the key, and x of -500 is left of any key.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 1, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatch has finished with it.
        e.recycle();
    }

    /** Press and release inside the key, then run posted work (clicks, repaints). */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1);
        touch(v, MotionEvent.ACTION_UP, 1);
        // Draining the looper lets the posted click and repaint run before the caller asserts
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private void type(KeypadController pad, String digits) {
        for (char c : digits.toCharArray()) tap(key(pad, c));
    }

    private String decrypt(byte[] data) {
        // US_ASCII is enough because the decrypted buffer holds digit characters only.
        return new String(host.keypad.getDecryptData(data), StandardCharsets.US_ASCII);
    }

    private static String resName(View v, Drawable d) {
        // getCreatedFromResId gives the resource a drawable was inflated from. A null drawable or
        // an id of 0 or less maps to "", so a comparison then fails instead of throwing.
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id <= 0 ? "" : v.getResources().getResourceEntryName(id);
    }

    private static String order(KeypadController pad) {
        StringBuilder sb = new StringBuilder();
        // Joins the descriptions in numKeys order, so two snapshots taken before and after a
        // reshuffle compare unequal when any key changed its digit.
        for (ImageButton b : pad.numKeys) sb.append(b.getContentDescription());
        return sb.toString();
    }

    @Test
    public void digitsReleasedOnTheirKeyAndOkGiveEncryptedDigits() {
        KeypadController pad = open(false, true);
        host.received.clear();

        type(pad, "25");
        ImageButton seven = key(pad, '7');
        // Pressing 7 and sliding 500 px left before release is expected to produce no callback, so
        // only 2, 5 and 9 are counted below.
        touch(seven, MotionEvent.ACTION_DOWN, 1);
        touch(seven, MotionEvent.ACTION_MOVE, -500);
        touch(seven, MotionEvent.ACTION_MOVE, -500);
        touch(seven, MotionEvent.ACTION_UP, -500);
        type(pad, "9");
        assertEquals(3, host.received.size());
        for (ExampleHostActivity.Received r : host.received) assertEquals(12, r.buttonType);
        // The dummy text grows by one character per accepted digit, giving length 3 for "259".
        assertEquals(3, host.last().dummyData.length());

        // OK is expected to report buttonType 10 with the full buffer, and getE2EEncData must hold
        // the same encrypted digits.
        view("key_four_lines_ok").performClick();
        assertEquals(10, host.last().buttonType);
        assertEquals("259", decrypt(host.last().encryptData));
        assertEquals("259", decrypt(pad.getE2EEncData()));
    }

    @Test
    public void tenDigitsTwoBlanksAndTheLimitGivesOverClick() {
        KeypadController pad = open(false, true);
        host.received.clear();
        int blanks = 0;
        StringBuilder digits = new StringBuilder();
        // Each digit key must be enabled and drawn from ds_btn_no_0 plus its digit. Each other key
        // must be disabled, drawn from the blank logo, and silent when tapped.
        for (ImageButton b : pad.numKeys) {
            char c = b.getContentDescription().charAt(0);
            if (Character.isDigit(c)) {
                assertTrue(b.isEnabled());
                assertEquals("ds_btn_no_0" + c, resName(b, b.getDrawable()));
                digits.append(c);
            } else {
                assertFalse(b.isEnabled());
                assertEquals("logo_keypad_blank", resName(b, b.getDrawable()));
                blanks++;
                tap(b);
            }
        }
        assertEquals(2, blanks);
        // Ten distinct digit characters prove that every digit 0 to 9 sits on exactly one key.
        assertEquals(10, digits.chars().distinct().count());
        assertEquals(0, host.received.size());

        // With a limit of six, the sixth digit (index 5) still reports 12. The seventh reports 13
        // and leaves the buffer at "123456".
        type(pad, "1234567");
        assertEquals(7, host.received.size());
        assertEquals(12, host.received.get(5).buttonType);
        assertEquals(13, host.last().buttonType);
        assertEquals("123456", decrypt(host.last().encryptData));
    }

    @Test
    public void deleteAndLongPressDeleteClear() {
        KeypadController pad = open(false, true);
        View delete = view("key_four_lines_delete");
        View ok = view("key_four_lines_ok");
        host.received.clear();

        // Delete on an empty buffer must send no callback at all.
        delete.performClick();
        assertEquals(0, host.received.size());

        type(pad, "123");
        // Delete after "123" reports 12 with the last digit dropped, so the buffer decrypts to
        // "12".
        delete.performClick();
        assertEquals(12, host.last().buttonType);
        assertEquals("12", decrypt(host.last().encryptData));
        type(pad, "4");
        ok.performClick();
        assertEquals("124", decrypt(host.last().encryptData));

        // A long press on delete clears everything: the callback carries null encrypted data and
        // an empty dummy string. The looper is drained so any posted work from the long press runs
        // first.
        delete.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(12, host.last().buttonType);
        assertNull(host.last().encryptData);
        assertEquals("", host.last().dummyData);
        // Typing after the clear starts a fresh buffer, so OK gives "5" rather than "1245".
        type(pad, "5");
        ok.performClick();
        assertEquals(10, host.last().buttonType);
        assertEquals("5", decrypt(host.last().encryptData));
    }

    @Test
    public void replaceReshufflesOnlyWithUseReplace() {
        // With useReplace false, the replace key is disabled, not drawn from ds_btn_no_replace,
        // and tapping it leaves the key order as it was.
        KeypadController fixed = open(false, false);
        View replace = view("key_four_lines_replace");
        assertFalse(replace.isEnabled());
        assertNotEquals("ds_btn_no_replace", resName(replace, ((ImageButton) replace).getDrawable()));
        String before = order(fixed);
        tap(replace);
        assertEquals(before, order(fixed));
        // Both pads use the same host views, so the first is unlocked before the second one is
        // opened on the same layout.
        fixed.unlockInput();

        KeypadController pad = open(false, true);
        assertTrue(replace.isEnabled());
        type(pad, "3");
        before = order(pad);
        // A reshuffle can land on the same order by chance, so replace is tapped until the order
        // changes, with at most 20 taps.
        for (int i = 0; i < 20 && before.equals(order(pad)); i++) tap(replace);
        assertNotEquals(before, order(pad));
        // After the reshuffle, every key's image must still match its description, so a digit's
        // picture moves together with its value.
        for (ImageButton b : pad.numKeys) {
            char c = b.getContentDescription().charAt(0);
            assertEquals(Character.isDigit(c) ? "ds_btn_no_0" + c : "logo_keypad_blank",
                    resName(b, b.getDrawable()));
        }
        // The digit typed before the reshuffle is kept, so the buffer becomes "38".
        type(pad, "8");
        view("key_four_lines_ok").performClick();
        assertEquals("38", decrypt(host.last().encryptData));
    }

    @Test
    public void multiClickHighlightsDecoysAndClearsThem() {
        KeypadController pad = open(true, true);
        ImageButton four = key(pad, '4');
        host.received.clear();

        // In multi-click mode, pressing 4 lights its own background and three other enabled keys,
        // four in all.
        touch(four, MotionEvent.ACTION_DOWN, 1);
        assertEquals("ds_txt_bg_press", resName(four, four.getBackground()));
        int lit = 0;
        for (ImageButton b : pad.numKeys) {
            if (resName(b, b.getBackground()).equals("ds_txt_bg_press")) {
                assertTrue(b.isEnabled());
                lit++;
            }
        }
        assertEquals(4, lit);
        // Releasing sends a single callback and clears every highlight.
        touch(four, MotionEvent.ACTION_UP, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.received.size());
        for (ImageButton b : pad.numKeys) {
            assertNotEquals("ds_txt_bg_press", resName(b, b.getBackground()));
        }

        // Sliding off 6 before release adds no callback, so OK still decrypts to "4".
        ImageButton six = key(pad, '6');
        touch(six, MotionEvent.ACTION_DOWN, 1);
        touch(six, MotionEvent.ACTION_MOVE, -500);
        touch(six, MotionEvent.ACTION_MOVE, -500);
        touch(six, MotionEvent.ACTION_UP, -500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.received.size());
        view("key_four_lines_ok").performClick();
        assertEquals("4", decrypt(host.last().encryptData));
    }

    @Test
    public void unlimitedLengthTakesAKeyThatMovesWithinIt() {
        KeypadController pad = new KeypadController();
        // A maxLength of -1 is passed instead of a positive limit.
        pad.initialize(host, host.listener, "pin", -1, false, true, null);
        pad.lockInput();
        ShadowLooper.idleMainLooper();
        ImageButton five = key(pad, '5');
        // A move from x 1 to x 2 stays inside the key, so the release still counts the digit.
        touch(five, MotionEvent.ACTION_DOWN, 1);
        touch(five, MotionEvent.ACTION_MOVE, 2);
        touch(five, MotionEvent.ACTION_UP, 2);
        view("key_four_lines_ok").performClick();
        assertEquals("5", decrypt(host.last().encryptData));
    }

    @Test
    public void okKeepsTheFieldNameAfterAReinitWithoutOne() {
        KeypadController pad = open(false, true);
        // Re-initializing with a null field name is expected to keep the previous "pin", which OK
        // then reports.
        pad.initialize(host, host.listener, null, 6, false, true, null);
        view("key_four_lines_ok").performClick();
        assertEquals("pin", host.last().fieldName);
    }

    @Test
    public void lockInputShowsAndUnlockInputHides() {
        // The layout starts hidden until lockInput.
        View layout = view("num_keypad_fourlines");
        assertEquals(View.GONE, layout.getVisibility());
        KeypadController pad = open(false, true);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(pad.isInputLocked());

        pad.unlockInput();
        assertFalse(pad.isInputLocked());
        // isInputLocked turns false immediately, but the layout is GONE only after the looper
        // runs, so hiding is posted.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, layout.getVisibility());
    }
}
