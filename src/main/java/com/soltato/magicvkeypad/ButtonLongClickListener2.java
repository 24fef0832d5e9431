package com.soltato.magicvkeypad;

import android.view.View;

/**
 * A long press on any of the three delete keys gives the same resetInput(true) call. Other
 * views are consumed with no effect.
 */
final class ButtonLongClickListener2 implements View.OnLongClickListener {
    private SecureKeypad keypad;

    ButtonLongClickListener2(SecureKeypad keypad) {
        this.keypad = keypad;
    }

    public final boolean onLongClick(View view) {
        if (view.getId() == this.keypad.resourceResolver.getIdId(this.keypad.resourceResolver.keyDelete)) {
            this.keypad.resetInput(true);
        } else if (view.getId() == this.keypad.resourceResolver.getIdId(this.keypad.resourceResolver.keyRowDelete)) {
            this.keypad.resetInput(true);
        } else if (view.getId() == this.keypad.resourceResolver.getIdId(this.keypad.resourceResolver.rightKeyRowDelete)) {
            this.keypad.resetInput(true);
        }
        return true;
    }
}
