/*
 * Tracks the root view height for a KeypadView. While the layout is shown, it calls
 * adjustLayoutHeight whenever the height changes outside a drag. Once the layout is hidden, it
 * detaches itself and clears the owner's reference to it.
 */
package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeypadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View view;
    private KeypadView owner;

    KeypadLayoutListener(KeypadView owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public final void onGlobalLayout() {
        int rootHeight = view.getRootView().getHeight();
        if (!owner.layoutHidden) {
            // If the height is unchanged or a drag is in progress, no adjustment is made, so
            // keypadHeight is only updated when it is acted on.
            if (owner.keypadHeight != rootHeight && !owner.dragging) {
                owner.keypadHeight = rootHeight;
                owner.adjustLayoutHeight();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            owner.layoutListener = null;
        }
        // The dragging flag is cleared on every callback, including the final one that detaches the
        // listener.
        owner.dragging = false;
    }
}
