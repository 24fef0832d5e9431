/*
 * One-shot global layout listener that ShowKeypadTask adds to the first number key. On the first
 * layout pass it clears the keypad's showDummy flag if the device is in portrait, then removes
 * itself. It uses removeOnGlobalLayoutListener on API 16 and later and
 * removeGlobalOnLayoutListener before that.
 */
package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.content.res.Configuration;

final class OrientationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ShowKeypadTask showTask;

    OrientationLayoutListener(ShowKeypadTask showTask) {
        this.showTask = showTask;
    }

    public final void onGlobalLayout() {
        // The flag is turned off only in portrait.
        if (this.showTask.keypad.showDummy && this.showTask.keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.showTask.keypad.showDummy = Boolean.FALSE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.showTask.keypad.numKeys[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.showTask.keypad.numKeys[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
