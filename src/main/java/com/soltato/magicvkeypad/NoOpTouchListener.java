/*
 * Consumes every touch on the views it is attached to: onTouch returns true without acting, so
 * their own touch and click handling never runs.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class NoOpTouchListener implements OnTouchListener
{
    private DSCharActivity activity;

    NoOpTouchListener(DSCharActivity charActivity)
    {
        activity = charActivity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        return true;
    }
}
