/*
 * One-shot layout listener for ShowLayoutRunnable2's KeypadView. On the first layout pass it
 * records secondaryLayout's height and clears needsLayout.
 */
package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.ViewTreeObserver;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ShowLayoutRunnable2 owner;

    LayoutReadyListener(ShowLayoutRunnable2 owner) {
        this.owner = owner;
    }

    public final void onGlobalLayout() {
        owner.owner.keyAreaHeight = owner.owner.secondaryLayout.getHeight();
        owner.owner.needsLayout = Boolean.FALSE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Detaches after the first callback, so later layout passes do not overwrite
            // keyAreaHeight.
            owner.owner.numberButtons[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            owner.owner.numberButtons[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
