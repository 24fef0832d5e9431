/*
 * One-shot layout callback. When owner.layoutDone is set and the device is in portrait, it stores
 * bottomLayout's height as keyboardHeight and clears layoutDone. In every case it then removes
 * itself from the ViewTreeObserver of digitButtons[0], so it is meant to be registered there.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

final class LayoutHeightListener implements OnGlobalLayoutListener
{
    private OrientationLayoutRunnable layoutRunnable;

    LayoutHeightListener(OrientationLayoutRunnable holder)
    {
        layoutRunnable = holder;
    }

    public final void onGlobalLayout()
    {
        // Check if current orientation is portrait to capture its height.
        if (layoutRunnable.owner.layoutDone &&
                layoutRunnable.owner.context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            layoutRunnable.owner.keyboardHeight = layoutRunnable.owner.bottomLayout.getHeight();
            layoutRunnable.owner.layoutDone = false;
        }

        // Ensure that the listener is removed for only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // removeOnGlobalLayoutListener needs API 16 (JELLY_BEAN); older releases use the
            // deprecated removeGlobalOnLayoutListener.
            layoutRunnable.owner.digitButtons[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            layoutRunnable.owner.digitButtons[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
