/*
 * Shows the keypad. It lays out the lowercase keys, calls postReset(false) and makes the keypad
 * and root layout visible. It then sizes the root layout and bottom bar for the orientation and
 * device type. Work that needs measured views is deferred to one-shot layout listeners on the root
 * layout, which reach the controller through the keypad field. It reads and then clears the active
 * flag on KeypadController2, and it casts context to Activity, so the context must be an Activity.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Runnable that lays out the buttons and shows the keypad, sizing the root
 * layout and bottom bar for the current orientation and device type.
 */
final class KeypadShowRunnable implements Runnable {
    /**
     * Read by ShowKeypadPostLayoutListener and ShowKeypadWidthLayoutListener through their parent
     * field.
     */
    final KeypadController2 keypad;

    KeypadShowRunnable(KeypadController2 keypad) {
        this.keypad = keypad;
    }

    /**
     * Lay out the keys, then size the root layout: half the screen height in landscape, and
     * WRAP_CONTENT in portrait when not active. active, keypadVisible, enabled and shiftOff are
     * always reset at the end.
     */
    @Override
    public final void run() {
        keypad.resourceHelper.showLowercaseKeyboard(keypad.numberButtons, keypad.letterButtons);
        // The root layout's params are fetched once, edited in place below and then set back with
        // setLayoutParams().
        keypad.headerParams = (RelativeLayout.LayoutParams)keypad.rootLayout.getLayoutParams();
        // Clears any previous input without a callback.
        keypad.postReset(false);
        if (keypad.showBottomBar) {
            keypad.bottomBar.setVisibility(View.VISIBLE);
        } else {
            keypad.bottomBar.setVisibility(View.INVISIBLE);
        }
        keypad.keypadLayout.setVisibility(View.VISIBLE);
        keypad.rootLayout.setVisibility(View.VISIBLE);
        keypad.keypadLayout.invalidate();
        if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (keypad.deviceHelper.isTablet()) {
                // A tablet in landscape refreshes screenHeight from the display metrics and
                // screenWidth from the decor view's current width before sizing.
                DisplayMetrics metrics = keypad.context.getResources().getDisplayMetrics();
                if (metrics.heightPixels != keypad.screenHeight) {
                    keypad.screenHeight = metrics.heightPixels;
                }

                keypad.screenWidth = ((Activity)keypad.context).getWindow().getDecorView().getWidth();
                if (keypad.blackoutLayout != null && !keypad.active) {
                    keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                }

                if (!keypad.deviceHelper.isTablet()) { // phone
                    if (keypad.screenWidth > 2048) {
                        keypad.buttonRowHeight = keypad.screenWidth / 15; // phone, wide screen
                    } else {
                        keypad.buttonRowHeight = keypad.screenWidth / 12; // phone
                    }
                } else if (keypad.screenWidth > 2048) {
                    // For example, a 1600 px wide tablet gets 1600 / 15 = 106 px rows after
                    // integer division, and a 2560 px wide one gets 2560 / 20 = 128 px.
                    keypad.buttonRowHeight = keypad.screenWidth / 20; // tablet, wide screen
                } else {
                    keypad.buttonRowHeight = keypad.screenWidth / 15; // tablet
                }

                keypad.bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keypad.buttonRowHeight);
                keypad.bottomBar.setLayoutParams(keypad.bottomBarParams);
                if (keypad.showBottomBar) {
                    keypad.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    keypad.bottomBar.setVisibility(View.INVISIBLE);
                }

                // The root layout takes half the screen height; for example, 1200 px gives 600.
                keypad.headerParams.height = keypad.screenHeight / 2;
            } else {
                // Phones in landscape use the stored screenHeight without refreshing it and leave
                // the bottom bar params unchanged.
                keypad.headerParams.height = keypad.screenHeight / 2;
                if (!keypad.showBottomBar) {
                    keypad.bottomBar.setVisibility(View.INVISIBLE);
                } else {
                    keypad.bottomBar.setVisibility(View.VISIBLE);
                }

                if (!keypad.active) {
                    keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                }
            }

            keypad.rootLayout.setLayoutParams(keypad.headerParams);
        } else {
            // In portrait only an inactive keypad is resized and the root wraps its content. On
            // tablets the blackout takes portraitKeypadHeight, or, while that is still 0,
            // screenWidth is handed to updateLayoutHeight() after the next layout pass.
            if (!keypad.active) {
                keypad.headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                keypad.rootLayout.setLayoutParams(keypad.headerParams);
                if (keypad.deviceHelper.isTablet()) {
                    RelativeLayout.LayoutParams btmBarParams = (RelativeLayout.LayoutParams) keypad.blackoutLayout.getLayoutParams();
                    if(keypad.portraitKeypadHeight == 0) {
                        keypad.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ShowKeypadWidthLayoutListener(this));
                    } else {
                        btmBarParams.height = keypad.portraitKeypadHeight;
                        keypad.blackoutLayout.setLayoutParams(btmBarParams);
                    }
                }

                if (keypad.showBottomBar) {
                    keypad.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    keypad.bottomBar.setVisibility(View.INVISIBLE);
                }

                keypad.blackoutLayout.setVisibility(View.INVISIBLE);
            }
        }
        // This check must come before active is cleared below. When active, the blackout layer and
        // popup are built after the next layout pass.
        if (keypad.active) {
            keypad.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ShowKeypadPostLayoutListener(this));
        }
        keypad.active = Boolean.FALSE;
        keypad.keypadVisible = Boolean.TRUE;
        keypad.enabled = Boolean.TRUE;
        keypad.shiftOff = Boolean.TRUE;
        keypad.shiftButton.setSelected(false);
        // A layout listener is added on the window's decor view at the end of every show.
        keypad.addLayoutListener(((Activity)keypad.context).getWindow().getDecorView());
    }
}
