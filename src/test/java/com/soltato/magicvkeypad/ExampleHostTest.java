/*
 * Checks that when initializeMagicVKeypad returns false, starting either keypad in half or full
 * mode only reports back through the listener and opens nothing.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The example host uses the library as an app does; the stand-in refuses the licence. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    @Test
    public void refusedLicenceOpensNoKeypad() {
        ActivityController<ExampleHostActivity> controller =
                Robolectric.buildActivity(ExampleHostActivity.class).setup();
        ExampleHostActivity host = controller.get();
        assertFalse(host.licensed);

        // Both modes run on one host. Each start call must give exactly one callback with button
        // type 0 and a non-zero licence result. No keyboard may be open and no activity may be
        // started.
        for (boolean fullMode : new boolean[] {false, true}) {
            host.keypad.setFullMode(fullMode);
            host.received.clear();
            host.keypad.startNumKeypad(host.listener);
            host.keypad.startCharKeypad(host.listener);
            assertEquals(2, host.received.size());
            for (ExampleHostActivity.Received entry : host.received) {
                assertEquals(0, entry.buttonType);
                assertNotEquals(0, entry.licenseResult);
            }
            assertFalse(host.keypad.isKeyboardOpen());
            // getNextStartedActivity removes what it returns, so each pass checks only the starts
            // from that pass.
            assertNull(shadowOf(host).getNextStartedActivity());
        }
        controller.destroy();
    }
}
