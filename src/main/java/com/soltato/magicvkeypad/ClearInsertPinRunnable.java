/*
 * Clears the shown PIN text by setting both rowCharInsertPin and charInsertPin on DSCharActivity
 * to the activity's blank value.
 */
package com.soltato.magicvkeypad;

final class ClearInsertPinRunnable implements Runnable
{
    private DSCharActivity activity;

    ClearInsertPinRunnable(DSCharActivity charActivity)
    {
        activity = charActivity;
    }

    public final void run()
    {
        activity.rowCharInsertPin.setText(activity.blank);
        activity.charInsertPin.setText(activity.blank);
    }
}
