package com.soltato.magicvkeypad;

import android.view.View;

/**
 * A long press on the translucent delete key calls resetInput(true). Returning true uses up the
 * event, so no click follows.
 */
final class DeleteLongClickListener implements View.OnLongClickListener {
    private KeypadView owner;

    DeleteLongClickListener(KeypadView owner) {
        this.owner = owner;
    }

    public final boolean onLongClick(View view) {
        if (view.getId() == owner.resourceIds.getIdId(owner.resourceIds.keyTranslucentDelete)) {
            owner.resetInput(true);
        }
        return true;
    }
}
