/*
 * Lays out the SecureKeypad for the current orientation. The side panel for that orientation is
 * shown only when the toolbar is used. In portrait, the main layout is pinned to the bottom and
 * given a fixed height when one is known. On the first run, or after layoutDone, a
 * LayoutHeightListener is attached to the first digit button.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

final class OrientationLayoutRunnable implements Runnable {
    final SecureKeypad owner;

    OrientationLayoutRunnable(SecureKeypad owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            owner.context.getResources().getDisplayMetrics();
            owner.panelView.getLayoutParams();
            if (!owner.useToolbar) {
                if (owner.landscapePanel.getVisibility() == View.VISIBLE) {
                    owner.landscapePanel.setVisibility(View.GONE);
                }
            } else {
                owner.landscapePanel.setVisibility(View.VISIBLE);
            }
            owner.panelView.setVisibility(View.VISIBLE);
            owner.panelView.invalidate();
        } else {
            if (!owner.useToolbar) {
                if (owner.portraitPanel.getVisibility() == View.VISIBLE) {
                    owner.portraitPanel.setVisibility(View.GONE);
                }
                // The cast requires mainLayout's layout params to be RelativeLayout params;
                // otherwise it throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) owner.mainLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // In this branch useToolbar is false, so only a zero keyboardHeight skips this
                // step. For example, 600 plus a keyPadding of 20 sets a height of 620.
                if (!(owner.keyboardHeight == 0 || owner.useToolbar)) {
                    layoutParams.height = owner.keyboardHeight + owner.keyPadding;
                }
                owner.mainLayout.setLayoutParams(layoutParams);
                owner.mainLayout.invalidate();
            } else if (owner.useToolbar) {
                owner.portraitPanel.setVisibility(View.VISIBLE);
            }
            owner.mainLayout.setVisibility(View.VISIBLE);
            owner.mainLayout.invalidate();
            if (owner.needsInit || owner.layoutDone) {
                owner.digitButtons[0].getViewTreeObserver().addOnGlobalLayoutListener(
                        new LayoutHeightListener(this));
            }
        }
        // Cleared in both orientations, so later runs attach the listener only while layoutDone is
        // true.
        owner.needsInit = Boolean.FALSE;
    }
}
