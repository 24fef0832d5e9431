package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * One-shot layout listener that updates the keypad height from the screen
 * width once the root layout has been laid out.
 */
final class ShowKeypadWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private KeypadShowRunnable parent;
    ShowKeypadWidthLayoutListener(KeypadShowRunnable parent) {
        this.parent = parent;
    }

    /**
     * It removes itself after the first call, so the height update runs once per registration.
     */
    public final void onGlobalLayout() {
        this.parent.keypad.updateLayoutHeight(parent.keypad.screenWidth, false);
        // removeOnGlobalLayoutListener is only available from API 16; older versions use the
        // deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.parent.keypad.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.parent.keypad.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
