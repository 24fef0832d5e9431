/*
 * Exercises KeypadView, the translucent pad, in the example host. Each test starts it with start,
 * which calls initialize, then showKeypad, then drains the looper. Keys are pressed by synthetic
 * touches, and the test checks the callbacks the host records and what host.keypad decrypts.
 * openHost asserts the host is unlicensed and clears earlier callbacks, so counts start at zero.
 * Keys are looked up by content description across the ten key_translucent_np ids. Backgrounds are
 * compared by the drawable resource they were created from.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Half-screen translucent number pad (KeypadView) inside the example host, behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class KeypadViewTest {

    private ActivityController<ExampleHostActivity> controller;
    private ExampleHostActivity host;
    /**
     * Set by start; a test may re-initialize and show it again.
     */
    private KeypadView pad;

    @Before
    public void openHost() {
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = controller.get();
        assertFalse(host.licensed);
        host.received.clear();
    }

    @After
    public void closeHost() {
        controller.destroy();
    }

    /**
     * The field is "pin" and the last argument is null; the caller sets the limit and the
     * multi-click mode.
     */
    private void start(int maxLength, boolean multiClick) {
        pad = new KeypadView();
        pad.initialize(host, host.listener, "pin", maxLength, multiClick, null);
        pad.showKeypad();
        ShadowLooper.idleMainLooper();
    }

    private View view(String name) {
        return host.findViewById(host.getResources().getIdentifier(name, "id", host.getPackageName()));
    }

    /** The digit key, found by the content description the pad gives it. */
    private ImageButton key(char digit) {
        // Every id is checked because the test does not assume that the button with id np d shows
        // digit d.
        for (int d = 0; d <= 9; d++) {
            ImageButton b = (ImageButton) view("key_translucent_np" + d);
            if (String.valueOf(digit).contentEquals(b.getContentDescription())) {
                return b;
            }
        }
        throw new AssertionError("no key for " + digit);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * No looper idle follows, since the callbacks are counted right after dispatch.
     */
    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            touch(key(c), MotionEvent.ACTION_DOWN, 1, 1);
            touch(key(c), MotionEvent.ACTION_UP, 1, 1);
        }
    }

    private String decrypted(byte[] data) {
        byte[] plain = host.keypad.getDecryptData(data);
        // A failed decrypt stays null, so an assertion shows null instead of throwing. Otherwise
        // the bytes are read with the platform default charset.
        return plain == null ? null : new String(plain);
    }

    private int backgroundResId(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void typedDigitsComeBackOnOk() {
        start(6, false);
        assertTrue(pad.isShown());
        assertEquals(View.VISIBLE, view("num_keypad_translucent").getVisibility());

        type("2580");
        assertEquals(4, host.received.size());
        for (ExampleHostActivity.Received r : host.received) {
            assertEquals(12, r.buttonType);
        }
        // One dummy character per digit gives length 4 for "2580".
        assertEquals(4, host.last().dummyData.length());

        view("num_translucent_key_ok").performClick();
        // OK adds a fifth callback, with buttonType 10 and the whole buffer.
        assertEquals(5, host.received.size());
        assertEquals(10, host.last().buttonType);
        assertEquals("2580", decrypted(host.last().encryptData));
    }

    @Test
    public void limitDeleteAndLongPressClear() {
        start(3, false);
        View delete = view("key_translucent_delete");

        delete.performClick();                 // nothing typed: no callback
        assertEquals(0, host.received.size());

        // With a limit of 3, the fourth digit still reports a callback but with 13, and the buffer
        // stays "916".
        type("9163");                          // the fourth is over the limit
        assertEquals(4, host.received.size());
        assertEquals(13, host.last().buttonType);
        assertEquals("916", decrypted(host.last().encryptData));

        // Delete drops the last digit: "91" with a dummy of length 2. Typing 4 then gives "914".
        delete.performClick();
        assertEquals(12, host.last().buttonType);
        assertEquals("91", decrypted(host.last().encryptData));
        assertEquals(2, host.last().dummyData.length());
        type("4");
        assertEquals("914", decrypted(host.last().encryptData));

        int before = host.received.size();
        // performLongClick returns true when the long click is handled. After the looper runs,
        // exactly one more callback arrives, with null data and an empty dummy.
        assertTrue(delete.performLongClick());
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, host.received.size());
        assertEquals(12, host.last().buttonType);
        assertNull(host.last().encryptData);
        assertEquals("", host.last().dummyData);

        type("7");
        view("num_translucent_key_ok").performClick();
        assertEquals("7", decrypted(host.last().encryptData));
    }

    @Test
    public void multiClickHighlightsDecoysAndSlideOffDrops() {
        start(4, true);
        // The highlighted and normal backgrounds are resolved by name, to compare with
        // getCreatedFromResId.
        int over = host.getResources().getIdentifier("num01_ovr", "drawable", host.getPackageName());
        int normal = host.getResources().getIdentifier("num01_nor", "drawable", host.getPackageName());

        // "3141" repeats 1, showing that every press lights four keys including the pressed one,
        // even for a digit already typed.
        for (char c : "3141".toCharArray()) {
            touch(key(c), MotionEvent.ACTION_DOWN, 1, 1);
            Set<Character> lit = new HashSet<>();
            for (char d = '0'; d <= '9'; d++) {
                if (backgroundResId(key(d)) == over) {
                    lit.add(d);
                }
            }
            assertEquals(4, lit.size());
            assertTrue(lit.contains(c));
            touch(key(c), MotionEvent.ACTION_UP, 1, 1);
            // After release, all ten keys are back on the normal background.
            for (char d = '0'; d <= '9'; d++) {
                assertEquals(normal, backgroundResId(key(d)));
            }
        }
        assertEquals(4, host.received.size());
        assertEquals("3141", decrypted(host.last().encryptData));

        // At the limit of four digits, a press lights nothing, and its release reports 13.
        touch(key('5'), MotionEvent.ACTION_DOWN, 1, 1);  // at the limit: no highlight
        for (char d = '0'; d <= '9'; d++) {
            assertEquals(normal, backgroundResId(key(d)));
        }
        touch(key('5'), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(13, host.last().buttonType);

        // Delete brings the buffer below the limit first, so the slide below is tested apart from
        // the limit case.
        view("key_translucent_delete").performClick();
        int before = host.received.size();
        ImageButton five = key('5');                       // slide off the key: no key counted
        touch(five, MotionEvent.ACTION_DOWN, 1, 1);
        touch(five, MotionEvent.ACTION_MOVE, -500, -500);
        touch(five, MotionEvent.ACTION_MOVE, -500, -500);
        // Moving off the key clears the highlights before the finger is lifted.
        for (char d = '0'; d <= '9'; d++) {
            assertEquals(normal, backgroundResId(key(d)));
        }
        touch(five, MotionEvent.ACTION_UP, -500, -500);
        // The release outside the key adds no callback.
        assertEquals(before, host.received.size());
    }

    @Test
    public void hideHidesAndNextStartBeginsEmpty() {
        start(6, false);
        View container = view("num_keypad_translucent");
        type("12");

        pad.hideKeypad();
        // isShown turns false at once, while the container becomes GONE only after the looper
        // drains.
        assertFalse(pad.isShown());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, container.getVisibility());

        pad.showKeypad();
        assertTrue(pad.isShown());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, container.getVisibility());

        // Hiding and re-initializing drops the earlier "12", so OK gives only "5".
        pad.hideKeypad();                      // a new start begins empty
        ShadowLooper.idleMainLooper();
        pad.initialize(host, host.listener, "pin", 6, false, null);
        pad.showKeypad();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, container.getVisibility());
        type("5");
        view("num_translucent_key_ok").performClick();
        assertEquals("5", decrypted(host.last().encryptData));
    }
}
