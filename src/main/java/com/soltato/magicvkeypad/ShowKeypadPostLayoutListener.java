package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * One-shot layout listener that builds the blackout layer and adds the key
 * popup once the root layout has been laid out.
 */
final class ShowKeypadPostLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private KeypadShowRunnable parent;
    ShowKeypadPostLayoutListener(KeypadShowRunnable parent) {
        this.parent = parent;
    }
    /**
     * It removes itself after running, so the layer and popup are added once per show.
     */
    public final void onGlobalLayout() {
        this.parent.keypad.createBlackoutLayer();
        this.parent.keypad.addPopupButton();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.parent.keypad.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.parent.keypad.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
