/*
 * Runnable that sizes a SecureKeypad's layouts from its screen measurements and the height passed
 * in. mainLayout is pinned to the bottom, with a height taken from screenLongSide, or from
 * keyboardHeight when that is set and no toolbar is used. panelView is pinned to the bottom or to
 * the right, with padding and color chosen by tablet and rightAligned. Both row panels get a
 * full-width row that is keyPadding tall. keyPadding and rowLayoutParams are written back into the
 * keypad, so they keep the values from the last run.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class LayoutSizeTask implements Runnable {
    private int height;
    private SecureKeypad keypad;

    LayoutSizeTask(SecureKeypad keypad, int height) {
        this.keypad = keypad;
        this.height = height;
    }

    @Override
    public final void run() {

        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) this.keypad.mainLayout.getLayoutParams();
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // keyPadding is an eighth of the long side, for example 240 for 1920. It is set here
        // because the heights below use it.
        this.keypad.keyPadding = this.keypad.screenLongSide / 8;
        // Example with screenLongSide 1920 and screenWidth 1080: 1440 exceeds 540, so the height
        // is (384 << 1) + 240 = 1008. Division binds tighter than the shift.
        if (this.keypad.screenLongSide / 4 * 3 > this.keypad.screenWidth / 2) {
            mainParams.height = (this.keypad.screenLongSide / 5 << 1) + this.keypad.keyPadding;
        } else {
            mainParams.height = this.keypad.screenLongSide / 4 * 3;
        }
        // A nonzero keyboardHeight overrides both cases unless useToolbar is set; for example 800
        // + 240 = 1040.
        if (this.keypad.keyboardHeight != 0 && !this.keypad.useToolbar) {
            mainParams.height = this.keypad.keyboardHeight + this.keypad.keyPadding;
        }
        this.keypad.mainLayout.setLayoutParams(mainParams);
        this.keypad.mainLayout.invalidate();
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) this.keypad.panelView.getLayoutParams();
        // On tablets, bottomLayout and portraitPanel get sideMargin on both sides; on other
        // devices only bottomLayout's padding is cleared.
        if (this.keypad.deviceProfile.isTablet()) {
            this.keypad.bottomLayout.setPadding(this.keypad.sideMargin, 0, this.keypad.sideMargin, 0);
            this.keypad.portraitPanel.setPadding(this.keypad.sideMargin, 0, this.keypad.sideMargin, 0);
            if (!this.keypad.rightAligned) {
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.keypad.panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
                this.keypad.panelView.setPadding(this.keypad.paddingLarge, 0, this.keypad.paddingLarge, 0);
            } else {
                // The panel width is four fifths of screenHeight
                // for a whole activity and two fifths inside a parent view. For example, with
                // screenHeight 1080, the widths are 864 and 432.
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (this.keypad.parentView == null) {
                    panelParams.width = this.keypad.screenHeight / 5 << 2;
                } else {
                    panelParams.width = this.keypad.screenHeight / 5 << 1;
                }
                // When right-aligned, the panel height is the constructor argument rather than a
                // value from the screen.
                panelParams.height = height;
                this.keypad.panelView.setPadding(0, this.keypad.paddingSmall, 0, this.keypad.paddingSmall);
                this.keypad.panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
            }
        } else {
            this.keypad.bottomLayout.setPadding(0, 0, 0, 0);
            if (!this.keypad.rightAligned) {
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // For example, screenHeight 1080 and keyPadding 240 give 540 + 240 = 780.
                panelParams.height = this.keypad.screenHeight / 2 + this.keypad.keyPadding;
                this.keypad.panelView.setPadding(0, 0, 0, 0);
            } else {
                panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (this.keypad.parentView == null) {
                    panelParams.width = this.keypad.screenHeight / 5 << 2;
                } else {
                    panelParams.width = this.keypad.screenHeight / 5 << 1;
                }
                panelParams.height = height;
                this.keypad.panelView.setPadding(0, this.keypad.paddingSmall, 0, this.keypad.paddingSmall);
                this.keypad.panelView.setBackgroundColor(Color.parseColor("#cbd3da"));
            }
        }

        this.keypad.panelView.setLayoutParams(panelParams);
        this.keypad.panelView.invalidate();
        // Both row panels share this one params object.
        this.keypad.rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.keypad.keyPadding);
        this.keypad.rowLayoutParams.height = this.keypad.keyPadding;
        this.keypad.portraitPanel.setLayoutParams(this.keypad.rowLayoutParams);
        this.keypad.landscapePanel.setLayoutParams(this.keypad.rowLayoutParams);
    }
}
