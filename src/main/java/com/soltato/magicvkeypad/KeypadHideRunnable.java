package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Runnable that hides the keypad UI components. Sets the blackout overlay,
 * bottom bar, and keypad layout to {@code GONE}, invalidates the keypad
 * layout for redraw, and in landscape mode resets the root layout height
 * to WRAP_CONTENT.
 */
final class KeypadHideRunnable implements Runnable {
    private KeypadController2 keypad;

    KeypadHideRunnable(KeypadController2 keypad) {
        this.keypad = keypad;
    }

    /**
     * Hide all keypad UI elements (blackout, bottom bar, keypad layout)
     * and invalidate the layout. If the device is in landscape orientation,
     * also restores the root layout height to WRAP_CONTENT so it is no
     * longer stretched to half the screen for the keypad display.
     */
    @Override
    public final void run() {
        keypad.blackoutLayout.setVisibility(View.GONE);
        keypad.bottomBar.setVisibility(View.GONE);
        keypad.keypadLayout.setVisibility(View.GONE);
        keypad.keypadLayout.invalidate();
        // Only landscape changes the root height while showing, so only landscape needs it set
        // back to WRAP_CONTENT here.
        if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams)keypad.rootLayout.getLayoutParams();
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            keypad.rootLayout.setLayoutParams(headerParams);
            keypad.rootLayout.invalidate();
        }
    }
}
