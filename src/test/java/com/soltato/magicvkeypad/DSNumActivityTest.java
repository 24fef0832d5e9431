/*
 * Robolectric tests for the full-screen number keypad activity. Each test builds the example host,
 * sets masking and length on its keypad, starts the number pad and launches DSNumActivity with the
 * keypad's fields as extras. It then presses shuffled digit keys and checks the shown text, the
 * screen's encrypted result and the callbacks the host records. The controllers are kept in fields
 * so close can destroy the screen and host. close also resets the orientation qualifier and the
 * static headset override, which would otherwise carry into later tests. Further tests cover
 * landscape, RSA end-to-end output and spoken key descriptions.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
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

/** The full-screen number keypad, started as the facade starts it, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class DSNumActivityTest {

    private ActivityController<ExampleHostActivity> hostController;
    private ExampleHostActivity host;
    /**
     * Kept so tests can push configuration changes and close can destroy the screen. It is set to
     * null after closing, so a second close does nothing.
     */
    private ActivityController<DSNumActivity> controller;
    private DSNumActivity screen;

    /** startNumKeypad sets the callback, then the screen opens with the facade's extras. */
    private void open(int masking, int maxLength) {
        hostController = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        host = hostController.get();
        MagicVKeypad keypad = host.keypad;
        keypad.setFullMode(true);
        keypad.setMasking(masking);
        keypad.setMaxLength(maxLength);
        // startNumKeypad stores host.listener as the callback. The activity is then launched by
        // hand with the keypad's current settings as extras.
        keypad.startNumKeypad(host.listener);
        Intent intent = new Intent(host, DSNumActivity.class)
                .putExtra("fieldName", keypad.fieldName)
                .putExtra("masking", keypad.masking)
                .putExtra("maxLength", keypad.maxLength)
                .putExtra("screenshot", keypad.screenshot)
                .putExtra("useReplace", keypad.useReplace)
                .putExtra("portraitFixed", keypad.portraitFixed)
                .putExtra("logoTitle", keypad.logoTitle)
                .putExtra("subTitle", keypad.subTitle);
        controller = Robolectric.buildActivity(DSNumActivity.class, intent).setup();
        screen = controller.get();
        // Lets work posted while the screen starts run before received is cleared, so no start-up
        // callback is counted.
        ShadowLooper.idleMainLooper();
        host.received.clear();
    }

    @After
    public void close() {
        // Undoes global state that tests change, the landscape qualifier and the headset override.
        // Without this, a later test could start in landscape or with the override still set.
        RuntimeEnvironment.setQualifiers("+port");
        HeadsetPlugReceiver.setOverridden(false);
        // Guarded on controller because tests call close inside their loops and JUnit calls it
        // again afterwards; the guard prevents destroying twice.
        if (controller != null) {
            controller.destroy();
            hostController.destroy();
            controller = null;
        }
    }

    private View view(String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    /** Keys are shuffled: each digit is pressed by its content description. */
    private void type(String keyPrefix, String digits) {
        // For each digit, the ten ids prefix0 to prefix9 are searched for the key whose
        // description is that digit. keyPrefix chooses the portrait set (key_np) or the landscape
        // row set (key_row_np).
        for (char digit : digits.toCharArray()) {
            View key = null;
            for (int n = 0; n <= 9 && key == null; n++) {
                View candidate = view(keyPrefix + n);
                if (String.valueOf(digit).contentEquals(candidate.getContentDescription())) {
                    key = candidate;
                }
            }
            key.performClick();
        }
    }

    private String shown() {
        // The main edit view and the row layout's pin view must show the same text, and every read
        // checks this.
        String text = ((TextView) view("num_editView")).getText().toString();
        assertEquals(text, ((TextView) view("num_rowkey_insertPin")).getText().toString());
        return text;
    }

    private void assertTyped(String digits) {
        // The decrypted bytes must equal the digits, and the dummy data must have one character
        // per digit.
        assertArrayEquals(digits.getBytes(), host.keypad.getDecryptData(screen.magicVKeypadResult.getEncryptData()));
        assertEquals(digits.length(), screen.magicVKeypadResult.getDummyData().length());
    }

    @Test
    public void typedPinIsConfirmedEncrypted() {
        // Masking is the default and the limit is 6. No callback arrives while typing. OK sends
        // type 10 with the encrypted pin and a four-digit dummy string, then finishes the screen.
        open(MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING, 6);
        type("key_np", "2580");
        assertTrue(host.received.isEmpty());

        view("num_ok").performClick();

        assertEquals(1, host.received.size());
        assertEquals(10, host.last().buttonType);
        assertArrayEquals("2580".getBytes(), host.keypad.getDecryptData(host.last().encryptData));
        assertTrue(host.last().dummyData.matches("[0-9]{4}"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void overTheLimitReportsThirteenAndAddsNothing() {
        // Masking 1 with a limit of 4. The fifth digit raises exactly one callback of type 13 and
        // is not added, and the screen stays open.
        open(1, 4);
        type("key_np", "1234");
        type("key_np", "5");

        assertEquals(1, host.received.size());
        assertEquals(13, host.last().buttonType);
        // Mode 1 shows every digit as a filled circle.
        assertEquals("\u25cf\u25cf\u25cf\u25cf", shown());
        assertTyped("1234");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deleteDropsOneDigitAndLongPressOrXClearsAll() {
        open(1, 6);
        type("key_np", "123");
        view("key_delete").performClick();
        assertEquals("\u25cf\u25cf", shown());
        assertTyped("12");

        // A long press on delete empties the input and nulls the encrypted data. The clear button
        // is then hidden until digits exist again.
        view("key_delete").performLongClick();
        assertEquals("", shown());
        assertNull(screen.magicVKeypadResult.getEncryptData());
        // Clearing with the button also empties the dummy data. Typing 7 afterwards starts from
        // scratch, so only "7" is held.
        assertEquals(View.GONE, view("insert_box_delete").getVisibility());

        type("key_np", "45");
        assertEquals(View.VISIBLE, view("insert_box_delete").getVisibility());
        view("insert_box_delete").performClick();
        assertEquals("", shown());
        assertNull(screen.magicVKeypadResult.getEncryptData());
        assertEquals("", screen.magicVKeypadResult.getDummyData());

        type("key_np", "7");
        assertTyped("7");
    }

    @Test
    public void cancelReportsElevenWithNoData() {
        // Both cancel buttons, the portrait one and the row one, are tried on a fresh host. Cancel
        // reports type 11 with null data and empty dummy data. close runs inside the loop before
        // the next open.
        for (String cancel : new String[] {"num_cancel", "num_rowkey_cancel"}) {
            open(1, 6);
            type("key_np", "99");
            view(cancel).performClick();

            assertEquals(1, host.received.size());
            assertEquals(11, host.last().buttonType);
            assertNull(host.last().encryptData);
            assertEquals("", host.last().dummyData);
            assertTrue(screen.isFinishing());
            close();
        }
    }

    @Test
    public void maskingModesShowTheDigitsAsAsked() {
        // Expected text after typing 12, right away and then after one second. Mode 0 shows the
        // digits. Mode 1 masks both. Mode 2 masks all but the last digit and keeps it visible.
        // Mode 3 shows the last digit, then masks it once a second has passed.
        String[][] expected = {
                {"12", "12"}, {"\u25cf\u25cf", "\u25cf\u25cf"},
                {"\u25cf2", "\u25cf2"}, {"\u25cf2", "\u25cf\u25cf"}};
        for (int mode = 0; mode <= 3; mode++) {
            open(mode, 6);
            type("key_np", "12");
            assertEquals("mode " + mode, expected[mode][0], shown());
            // Advances the main looper by one second, so delayed masking posted by the screen
            // runs.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("mode " + mode + " after a second", expected[mode][1], shown());
            assertTyped("12");
            close();
        }
    }

    @Test
    public void landscapeRowKeepsTheInputAndConfirms() {
        open(1, 6);
        type("key_np", "31");
        // The new configuration is passed to the controller. The portrait keypad must then be
        // gone, the row layout shown, and the two typed digits kept.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(screen.getResources().getConfiguration()));
        assertEquals(View.GONE, view("num_keypad").getVisibility());
        assertEquals(View.VISIBLE, view("num_Keyboard_row").getVisibility());
        assertEquals("\u25cf\u25cf", shown());

        // Row digits add to the same input: 31 plus 40, then one delete, gives 314.
        type("key_row_np", "40");
        view("key_row_delete").performClick();
        view("num_rowkey_ok").performClick();

        assertEquals(10, host.last().buttonType);
        assertArrayEquals("314".getBytes(), host.keypad.getDecryptData(host.last().encryptData));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okReturnsThePinEncryptedUnderTheHostKey() throws Exception {
        // A 1024-bit RSA pair is made once. Each pass sets the public key as Base64 of its encoded
        // form. The flag decides whether encryptData comes back as raw ciphertext or as Base64
        // text of it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        for (boolean base64 : new boolean[] {false, true}) {
            open(1, 6);
            host.keypad.setPublickeyForE2E(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()), base64);
            type("key_np", "2580");
            view("num_ok").performClick();

            // With the Base64 flag set, the returned bytes are decoded first; then PKCS#1
            // decryption with the private key must give the typed pin.
            byte[] data = base64 ? Base64.getDecoder().decode(host.last().encryptData) : host.last().encryptData;
            assertArrayEquals("2580".getBytes(), rsa.doFinal(data));
            close();
            // After the screen and host are destroyed, no public key may remain set, so the next
            // pass and other tests start without one.
            assertFalse(DSVirtualKeyPad.isPublicKeySet());
        }
    }

    @Test
    public void badPublicKeyThrowsAndLeavesNoKeySet() {
        open(1, 6);
        String notAnRsaKey = Base64.getEncoder().encodeToString("not an RSA key".getBytes());
        // Two bad inputs: text that is not Base64, and valid Base64 of bytes that are not a key.
        // Each must throw. No key is set afterwards, so OK still returns data the keypad itself
        // can decrypt.
        for (String bad : new String[] {"not base64 !", notAnRsaKey}) {
            try {
                host.keypad.setPublickeyForE2E(bad, true);
                fail(bad);
            } catch (Exception expected) {
            }
        }
        assertFalse(DSVirtualKeyPad.isPublicKeySet());
        type("key_np", "12");
        view("num_ok").performClick();
        assertArrayEquals("12".getBytes(), host.keypad.getDecryptData(host.last().encryptData));
    }

    private List<CharSequence> announced(View key) {
        // Simulates a hover entering the key and collects the text the key adds to the event. An
        // empty list means the key stays silent.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        key.dispatchPopulateAccessibilityEvent(event);
        return event.getText();
    }

    @Test
    public void keysAreSpokenOnlyWithAHeadsetOrTheSpeakerSet() {
        // Keys announce their description only while a headset is reported plugged (state 1) or
        // the speaker option is on. An unplug broadcast (state 0) silences them again.
        open(1, 6);
        View key = view("key_np1");
        assertTrue(announced(key).isEmpty());

        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver();
        receiver.register(host);
        // Broadcast delivery is queued, so the looper is idled before the check.
        host.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(key.getContentDescription().toString(), announced(key).get(0).toString());
        host.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(announced(key).isEmpty());
        receiver.unregister();

        host.keypad.setUseSpeaker(true);
        assertEquals(key.getContentDescription().toString(), announced(key).get(0).toString());
    }

    @Test
    public void unregisterInSpeakerModeStillDropsTheReceiver() {
        open(1, 6);
        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver();
        receiver.register(host);
        // The override is set after registering. unregister must still drop the receiver, so a
        // later plug broadcast leaves isPlugged false, and it must also clear the override.
        HeadsetPlugReceiver.setOverridden(true);
        receiver.unregister();
        host.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertFalse(HeadsetPlugReceiver.isPlugged());
        assertFalse(HeadsetPlugReceiver.isOverridden());
    }

    @Test
    public void speakerOffOrCloseKeypadEndsTheOverride() {
        open(1, 6);
        View key = view("key_np1");
        host.keypad.setUseSpeaker(true);
        // closeKeypad must end the speaker override, and keys go silent again.
        host.keypad.closeKeypad();
        assertFalse(HeadsetPlugReceiver.isOverridden());
        assertTrue(announced(key).isEmpty());

        host.keypad.setUseSpeaker(true);
        // A separate MagicVKeypad turning the speaker off also ends the override set through the
        // host's keypad, so the override is shared, not per instance.
        new MagicVKeypad().setUseSpeaker(false);
        assertTrue(announced(key).isEmpty());
    }
}
