/*
 * Runnable that KeypadView.initialize posts while layoutHidden is false. It pins keypadLayout to
 * the parent's bottom, applies keypadHeight and makes the layout clickable. layoutHidden is
 * checked again when the task runs, because it can change after the task is posted.
 */
package com.soltato.magicvkeypad;

import android.widget.RelativeLayout;

final class RestoreLayoutTask implements Runnable {
    private KeypadView keypadView;

    RestoreLayoutTask(KeypadView keypadView) {
        this.keypadView = keypadView;
    }

    @Override
    public final void run() {
        if (!this.keypadView.layoutHidden) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.keypadView.keypadLayout.getLayoutParams();
            // The layout must sit in a RelativeLayout, or the cast
            // fails.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // keypadHeight is read when the task runs, not when it is posted.
            layoutParams.height = this.keypadView.keypadHeight;
            this.keypadView.keypadLayout.setLayoutParams(layoutParams);
            this.keypadView.keypadLayout.setClickable(true);
            this.keypadView.keypadLayout.invalidate();
        }
    }
}
