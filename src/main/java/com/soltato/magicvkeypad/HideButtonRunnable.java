/*
 * Hides the keypad panel. In landscape it looks up the right-aligned or the normal number row
 * panel by resolved id, stores it in keypad.panelView and sets it GONE. In any other orientation,
 * mainLayout is set GONE instead. keypad.context must be an Activity, or the cast throws
 * ClassCastException.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

final class HideButtonRunnable implements Runnable
{
    private SecureKeypad keypad;

    HideButtonRunnable(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final void run()
    {
        if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (keypad.rightAligned) {
                // panelView is overwritten with the looked-up view, so it afterwards refers to
                // whichever row panel was hidden last.
                keypad.panelView = ((Activity)keypad.context).findViewById(
                        keypad.resourceResolver.getIdId(keypad.resourceResolver.numKeyboardRowRight));
                keypad.panelView.setVisibility(View.GONE);
            } else {
                keypad.panelView = ((Activity)keypad.context).findViewById(
                        keypad.resourceResolver.getIdId(keypad.resourceResolver.numKeyboardRow));
                keypad.panelView.setVisibility(View.GONE);
            }
        } else {
            keypad.mainLayout.setVisibility(View.GONE);
        }
    }
}
