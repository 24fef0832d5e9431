/*
 * Test host activity that owns one MagicVKeypad and records every callback it receives. onCreate
 * builds a RelativeLayout root and inflates the library's half-screen pad layouts into it by name.
 * It then initialises the keypad, keeping the result in licensed, and sets the defaults the tests
 * rely on: length 6, default masking and field name pin. Configuration changes are forwarded to
 * the keypad, and onDestroy finalises it, so destroying the host through its controller also
 * finalises the keypad.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host app: the library's start, used as a host app uses it. Its content view is a
 * RelativeLayout holding the library's half-screen pad layouts, inflated by name.
 */
public class ExampleHostActivity extends Activity {

    /**
     * Looked up by name at run time. getIdentifier returns 0 for a name without a layout, and such
     * names are skipped in onCreate.
     */
    static final String[] PAD_LAYOUTS = {"ds_half_numkeypad", "ds_half_numwidgetkeypad",
            "ds_num_keypad_translucent", "ds_num_fourlines_half", "ds_char_keypad_half"};

    /** What the listener received, one entry per callback. */
    static final class Received {
        final int buttonType;
        final int licenseResult;
        final byte[] encryptData;
        final String dummyData;
        final String maskingValue;
        final String fieldName;

        /**
         * Reads each getter once, when the callback runs.
         */
        Received(MagicVKeypadResult result) {
            buttonType = result.getButtonType();
            licenseResult = result.getLicenseResult();
            encryptData = result.getEncryptData();
            dummyData = result.getDummyData();
            maskingValue = result.getMaskingValue();
            fieldName = result.getFieldName();
        }

        @Override
        public String toString() {
            // encryptData is printed only as its length.
            return "buttonType=" + buttonType + " licenseResult=" + licenseResult
                    + " encryptData=" + (encryptData == null ? "null" : encryptData.length + " bytes")
                    + " dummyData=" + dummyData + " maskingValue=" + maskingValue;
        }
    }

    final MagicVKeypad keypad = new MagicVKeypad();
    final List<Received> received = new ArrayList<>();

    Received last() {
        // Throws IndexOutOfBoundsException when nothing has been received, so callers use it only
        // after a callback is expected.
        return received.get(received.size() - 1);
    }
    /**
     * Appends one entry per callback in arrival order and prints it to standard output.
     */
    final MagicVKeypadOnClickInterface listener = result -> {
        Received entry = new Received(result);
        received.add(entry);
        System.out.println("listener received: " + entry);
    };
    RelativeLayout root;
    boolean licensed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(this);
        setContentView(root);
        for (String name : PAD_LAYOUTS) {
            int id = getResources().getIdentifier(name, "layout", getPackageName());
            if (id != 0) {
                getLayoutInflater().inflate(id, root, true);
            }
        }
        // The result is stored for the tests to check. The settings below are applied whatever it
        // returns.
        licensed = keypad.initializeMagicVKeypad(this, "host-licence-key");
        keypad.setMaxLength(6);
        keypad.setMasking(MagicVKeypadType.MAGICVKEYPAD_TYPE_DEFAULTMASKING);
        keypad.setFieldName("pin");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the keypad react to rotation when the host itself receives the configuration
        // change.
        keypad.configurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        keypad.finalizeMagicVKeypad();
        super.onDestroy();
    }
}
