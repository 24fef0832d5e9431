/*
 * Tests SecureKeypad, the default number pad, in the example host. start calls init with the
 * masking mode, length limit, toolbar, replace, multi-click, right-hand-row and anchor options,
 * then start. It then drains the looper and clears host.received, so a test counts only its own
 * callbacks. Keys are MagicVKeypadButton views found recursively by content description inside a
 * named container, so the same helpers drive the portrait pad and both landscape rows. Results are
 * read from callbacks, getEncryptedData, the insert-box text and the resources drawables were
 * created from.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The half-screen default number pad inside the example host, started behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeypadTest {
    private ActivityController<ExampleHostActivity> controller;
    private ExampleHostActivity host;

    @Before
    public void openHost() {
        controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = controller.get();
    }

    @After
    public void closeHost() {
        controller.destroy();
    }

    /**
     * The arguments follow init's order after the fixed "pin" field: masking, maxLength, toolbar,
     * useReplace, multiClick, numRight and anchor.
     */
    private SecureKeypad start(int masking, int maxLength, boolean toolbar, boolean useReplace,
            boolean multiClick, boolean numRight, View anchor) {
        SecureKeypad pad = new SecureKeypad();
        pad.init(host, host.listener, "pin", masking, maxLength, toolbar, useReplace, multiClick,
                numRight, anchor);
        pad.start();
        ShadowLooper.idleMainLooper();
        host.received.clear();
        return pad;
    }

    private View view(String name) {
        return host.findViewById(host.getResources().getIdentifier(name, "id", host.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** The digit key showing {@code digit} inside the container named {@code in}. */
    private View key(String in, char digit) {
        return find((ViewGroup) view(in), String.valueOf(digit));
    }

    /**
     * Searches depth first and returns the first MagicVKeypadButton whose description equals the
     * string. It returns null when none exists in the subtree. contentEquals is used because the
     * description is a CharSequence.
     */
    private static View find(ViewGroup group, String description) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MagicVKeypadButton
                    && description.contentEquals(child.getContentDescription())) {
                return child;
            }
            View found = child instanceof ViewGroup ? find((ViewGroup) child, description) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View key, int action) {
        long now = SystemClock.uptimeMillis();
        // (5, 5) lies inside the key, so a down/up pair counts as a press.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private void type(String in, String digits) {
        for (char digit : digits.toCharArray()) {
            View key = key(in, digit);
            touch(key, MotionEvent.ACTION_DOWN);
            touch(key, MotionEvent.ACTION_UP);
            // Posted work from each press finishes before the next key.
            ShadowLooper.idleMainLooper();
        }
    }

    private String decrypted(byte[] data) {
        byte[] plain = host.keypad.getDecryptData(data);
        return plain == null ? null : new String(plain);
    }

    private void click(String name) {
        view(name).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int drawable(String name) {
        return host.getResources().getIdentifier(name, "drawable", host.getPackageName());
    }

    /**
     * true reads the background, false reads the ImageButton's image.
     */
    private static int createdFrom(View view, boolean background) {
        return shadowOf(background ? view.getBackground() : ((ImageButton) view).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void typedDigitsAndOkGiveEncryptDataThatDecryptsToThem() {
        // Masking mode 2, a limit of 6, with the toolbar and replace on.
        SecureKeypad pad = start(2, 6, true, true, false, false, null);
        assertEquals(View.VISIBLE, view("num_keypad").getVisibility());

        type("num_keypad", "2580");
        assertEquals(4, host.received.size());
        assertEquals(12, host.last().buttonType);
        click("num_key_ok");

        assertEquals(10, host.last().buttonType);
        assertEquals("2580", decrypted(host.last().encryptData));
        assertEquals("2580", decrypted(pad.getEncryptedData()));
        // After stop and a looper pass, the pad reports not started and its layout is GONE.
        pad.stop();
        ShadowLooper.idleMainLooper();
        assertFalse(pad.isStarted());
        assertEquals(View.GONE, view("num_keypad").getVisibility());
    }

    @Test
    public void limitDeleteClearCancelAndReplace() {
        SecureKeypad pad = start(1, 3, true, true, false, false, null);
        // With a limit of 3, the fourth digit reports 13 and the buffer stays "917".
        type("num_keypad", "9174");
        assertEquals(13, host.last().buttonType);
        assertEquals("917", decrypted(pad.getEncryptedData()));

        click("key_delete");
        assertEquals(12, host.last().buttonType);
        assertEquals("91", decrypted(host.last().encryptData));
        // Masking mode 1 shows each of the two remaining digits as a mask dot.
        assertEquals("\u25cf\u25cf", text("num_key_insertPin"));

        // A long press clears the buffer and the insert text, and hides the insert-box delete
        // button.
        view("key_delete").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(12, host.last().buttonType);
        assertNull(host.last().encryptData);
        assertEquals("", text("num_key_insertPin"));
        assertEquals(View.GONE, view("num_insert_box_delete").getVisibility());

        type("num_keypad", "5");
        // The box delete button reappears once a digit is typed; clicking it empties the buffer
        // and hides it again.
        assertEquals(View.VISIBLE, view("num_insert_box_delete").getVisibility());
        click("num_insert_box_delete");
        assertEquals(12, host.last().buttonType);
        assertNull(pad.getEncryptedData());
        assertEquals(View.GONE, view("num_insert_box_delete").getVisibility());
        type("num_keypad", "63");
        assertEquals("63", decrypted(pad.getEncryptedData()));

        // Cancel reports buttonType 11.
        click("num_key_cancel");
        assertEquals(11, host.last().buttonType);

        String before = order(pad);
        // A single replace click is expected to change the order here, and each digit's image must
        // follow its description.
        click("key_replace");
        assertNotEquals(before, order(pad));
        for (ImageButton key : pad.digitButtons) {
            assertEquals(drawable("ds_btn_no_0" + key.getContentDescription()), createdFrom(key, false));
        }
    }

    @Test
    public void okKeepsTheFieldNameAfterAReinitWithoutOne() {
        SecureKeypad pad = start(2, 6, true, true, false, false, null);
        // Re-init with a null field name and start again; OK must still report "pin".
        pad.init(host, host.listener, null, 2, 6, true, true, false, false, null);
        pad.start();
        ShadowLooper.idleMainLooper();
        click("num_key_ok");
        assertEquals("pin", host.last().fieldName);
    }

    /**
     * Joins the digitButtons descriptions in order, e.g. "1234567890" before any reshuffle.
     */
    private static String order(SecureKeypad pad) {
        StringBuilder order = new StringBuilder();
        for (ImageButton key : pad.digitButtons) {
            order.append(key.getContentDescription());
        }
        return order.toString();
    }

    @Test
    public void maskingModesShowTheTypedDigits() {
        // Expected insert text per mode: mode 0 shows "38", mode 1 masks both, and modes 2 and 3
        // mask all but the last digit.
        String[] shown = {"38", "\u25cf\u25cf", "\u25cf8", "\u25cf8"};
        for (int mode = 0; mode <= 3; mode++) {
            start(mode, 6, true, true, false, false, null);
            type("num_keypad", "38");
            assertEquals(12, host.last().buttonType);
            assertEquals("mode " + mode, shown[mode], text("num_key_insertPin"));
        }
        // One second after the mode 3 start, the last digit is masked as well.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("\u25cf\u25cf", text("num_key_insertPin"));
    }

    @Test
    public void landscapeShowsTheRowOrTheRightHandRow() {
        // Covers numRight false and true. The right-hand row's ids carry the "right_" prefix, and
        // the other row must stay hidden.
        for (boolean right : new boolean[] {false, true}) {
            String prefix = right ? "right_" : "";
            String row = right ? "num_Keyboard_row_right" : "num_Keyboard_row";
            String other = right ? "num_Keyboard_row" : "num_Keyboard_row_right";
            SecureKeypad pad = start(0, 6, true, true, false, right, null);
            // "+land" adds landscape to the current qualifiers, and onConfigurationChanged is
            // called by hand to switch layouts.
            RuntimeEnvironment.setQualifiers("+land");
            pad.onConfigurationChanged(host.getResources().getConfiguration());
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, view("num_keypad").getVisibility());
            assertEquals(View.VISIBLE, view(row).getVisibility());
            assertEquals(View.GONE, view(other).getVisibility());
            assertEquals(View.VISIBLE, view(prefix + "key_row_replace").getVisibility());

            type(row, "47");
            assertEquals("47", text(prefix + "num_rowkey_insertPin"));
            click(prefix + "num_rowkey_ok");
            assertEquals(10, host.last().buttonType);
            assertEquals("47", decrypted(host.last().encryptData));
            click(prefix + "row_insert_box_delete");
            assertNull(pad.getEncryptedData());

            pad.stop();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, view(row).getVisibility());
            // Portrait is restored, so the next iteration starts in the same state.
            RuntimeEnvironment.setQualifiers("port");
        }
    }

    @Test
    public void toolbarHiddenReplaceOffAndMultiClick() {
        // Toolbar off hides the insert box, and replace off disables both replace keys and keeps
        // the order "1234567890" after a click.
        SecureKeypad pad = start(2, 6, false, false, true, false, null);
        assertEquals(View.GONE, view("num_insertbox").getVisibility());
        assertFalse(view("key_replace").isEnabled());
        assertFalse(view("key_row_replace").isEnabled());
        String before = order(pad);
        click("key_replace");
        assertEquals("1234567890", before);
        assertEquals(before, order(pad));

        View pressed = key("num_keypad", '6');
        // In multi-click mode, pressing 6 sets four backgrounds to num_ovr, including 6 itself.
        // Release resets all of them to num_nor.
        touch(pressed, MotionEvent.ACTION_DOWN);
        int lit = 0;
        for (ImageButton key : pad.digitButtons) {
            lit += createdFrom(key, true) == drawable("num_ovr") ? 1 : 0;
        }
        assertEquals(4, lit);
        assertEquals(drawable("num_ovr"), createdFrom(pressed, true));
        touch(pressed, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        for (ImageButton key : pad.digitButtons) {
            assertEquals(drawable("num_nor"), createdFrom(key, true));
        }
        assertEquals("6", decrypted(host.last().encryptData));

        // The box delete button stays enabled with the toolbar hidden, and clicking it empties the
        // buffer.
        assertTrue(view("num_insert_box_delete").isEnabled());
        click("num_insert_box_delete");
        assertNull(pad.getEncryptedData());

        RuntimeEnvironment.setQualifiers("+land");
        pad.onConfigurationChanged(host.getResources().getConfiguration());
        // In landscape the row shows while its insert box stays GONE.
        assertEquals(View.VISIBLE, view("num_Keyboard_row").getVisibility());
        assertEquals(View.GONE, view("num_row_insertbox").getVisibility());
    }

    @Test
    public void anchorViewHostsThePadAndAccessibilityTypesOnClick() {
        // With accessibility enabled, keys are typed by performClick instead of touch events, and
        // the pad is hosted under host.root.
        Settings.Secure.putInt(host.getContentResolver(), "accessibility_enabled", 1);
        SecureKeypad pad = start(2, 2, true, true, false, false, host.root);
        assertEquals(View.VISIBLE, view("num_keypad").getVisibility());
        for (char digit : "305".toCharArray()) {
            key("num_keypad", digit).performClick();
        }
        // With a limit of 2, the third click reports 13 and the buffer keeps "30".
        assertEquals(13, host.last().buttonType);
        click("num_key_ok");
        assertEquals("30", decrypted(host.last().encryptData));

        RuntimeEnvironment.setQualifiers("+land");
        pad.onConfigurationChanged(host.getResources().getConfiguration());
        assertEquals(View.VISIBLE, view("num_Keyboard_row").getVisibility());
        // Stopping also hides the landscape row hosted under the anchor.
        pad.stop();
        ShadowLooper.idleMainLooper();
        assertFalse(pad.isStarted());
        assertEquals(View.GONE, view("num_Keyboard_row").getVisibility());
    }
}
