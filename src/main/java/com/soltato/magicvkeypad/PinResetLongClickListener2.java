/*
 * Long-press listener that calls the activity's setPinReset for any view it is attached to, and
 * returns true so the press counts as handled.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class PinResetLongClickListener2 implements View.OnLongClickListener {
    private DSCharActivity activity;

    PinResetLongClickListener2(DSCharActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View view) {
        this.activity.setPinReset();
        return true;
    }
}
