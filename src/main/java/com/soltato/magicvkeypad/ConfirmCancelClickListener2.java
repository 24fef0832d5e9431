/*
 * Routes the character keypad's OK and Cancel clicks to DSCharActivity. Pending handler messages
 * with what value 0 are dropped first. The clicked id is then matched against the resolved button
 * ids to call clickConfirmButton or clickCancelButton.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.View.OnClickListener;

final class ConfirmCancelClickListener2 implements OnClickListener
{
    private DSCharActivity activity;

    ConfirmCancelClickListener2(DSCharActivity charActivity)
    {
        activity = charActivity;
    }

    public final void onClick(View view)
    {
        // Remove pending handler messages.
        activity.mHandler.removeMessages(0);

        // Any other view id only drops the handler messages.
        if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.charOkButton)) {
            activity.clickConfirmButton();
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.charCancelButton)) {
            activity.clickCancelButton();
        }
    }
}
