/*
 * Global-layout callback on a keypad view. Each pass first calls layoutKeypad(). Once keypadClosed
 * is set, it then unregisters itself and clears keypad.layoutListener. Otherwise it records a
 * changed root-view height in windowHeight, unless layoutComplete is set. layoutComplete is
 * cleared on every pass, so it suppresses only one height update.
 */
package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

final class KeypadLayoutListener2 implements OnGlobalLayoutListener
{
    private SecureKeypad keypad;
    private View view;

    KeypadLayoutListener2(SecureKeypad secureKeypad, View layoutView)
    {
        keypad = secureKeypad;
        view = layoutView;
    }

    public final void onGlobalLayout()
    {
        int currentHeight = view.getRootView().getHeight();

        keypad.layoutKeypad();

        if (keypad.keypadClosed) {
            // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN) on; older releases only
            // have the deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            keypad.layoutListener = null;
        } else if (keypad.windowHeight != currentHeight && !keypad.layoutComplete) {
            keypad.windowHeight = currentHeight;
        }
        keypad.layoutComplete = false;
    }
}
