/*
 * Pins the KeypadView's keypad layout to the bottom of its parent and shows it. When reset or
 * needsLayout is set, it attaches a LayoutReadyListener to the first number button.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.widget.RelativeLayout;

final class ShowLayoutRunnable2 implements Runnable {
    final KeypadView owner;

    ShowLayoutRunnable2(KeypadView keypadView) {
        owner = keypadView;
    }

    @Override
    public final void run() {
        owner.context.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.keypadLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        owner.keypadLayout.setLayoutParams(params);
        owner.keypadLayout.invalidate();
        owner.keypadLayout.setVisibility(View.VISIBLE);
        owner.keypadLayout.invalidate();
        // That listener later records the key area height and clears needsLayout. reset is cleared
        // right here, so the next run adds a listener only if needsLayout is still set.
        if (owner.reset || owner.needsLayout) {
            owner.numberButtons[0].getViewTreeObserver().addOnGlobalLayoutListener(
                    new LayoutReadyListener(this));
        }
        owner.reset = Boolean.FALSE;
    }
}
