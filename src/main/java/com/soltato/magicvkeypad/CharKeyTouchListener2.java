/*
 * Touch-driven version of the character-key input for DSCharActivity. On ACTION_DOWN it marks the
 * touched key as pressed and places the enlarged preview button at the key's screen position. On
 * ACTION_UP it releases the key, hides the preview and, below pinMaxLength, appends the character
 * to the encrypted buffer, updating the result and masking. A single pending shift is then undone.
 * The key is found by matching view ids against keyCpNum and then keyCpChar, and every event is
 * reported as consumed.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.accessibility.AccessibilityEvent;

final class CharKeyTouchListener2 implements OnTouchListener
{
    private DSCharActivity activity;

    CharKeyTouchListener2(DSCharActivity charActivity)
    {
        activity = charActivity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        boolean isNum = false;
        int position = -1;
        // getLocationOnScreen fills this array with the matched key's x and y in screen pixels;
        // only ACTION_DOWN reads it.
        int[] location = new int[2];

        for (int i = 0; i < activity.keyCpNum.length; i++) {
            if (view.getId() == activity.keyCpNum[i].getId()) {
                isNum = true;
                position = i;
                activity.keyCpNum[i].getLocationOnScreen(location);
            }
        }

        // The letter loop runs second, so a letter-key match overrides any number-key match for
        // the same id.
        for (int i = 0; i < activity.keyCpChar.length; i++) {
            if (view.getId() == activity.keyCpChar[i].getId()) {
                isNum = false;
                position = i;
                activity.keyCpChar[i].getLocationOnScreen(location);
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On every touch after the first, the preview is hidden before it is moved. On the
                // first touch this step is skipped and bigButton is not read before setBigButton.
                if (activity.isFirstTouch != true) {
                    activity.bigButton.setVisibility(View.GONE);
                }

                if (isNum) {
                    activity.keyCpNum[position].setPressed(true);
                    // setBigButton receives the key's screen x and y, the key view, its row kind
                    // and its index within that row's array.
                    activity.setBigButton(location[0], location[1], activity.keyCpNum[position], isNum, position);
                } else {

                    activity.keyCpChar[position].setPressed(true);
                    activity.setBigButton(location[0], location[1], activity.keyCpChar[position], isNum, position);
                }

                // The preview is shown only after setBigButton has placed it. isFirstTouch is then
                // cleared, so every later press takes the hide step first.
                activity.bigButton.setVisibility(View.VISIBLE);
                activity.isFirstTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                // Release the pressed state.
                if (isNum) {
                    // Undoes the pressed state set on ACTION_DOWN for the same key.
                    activity.keyCpNum[position].setPressed(false);
                } else {
                    activity.keyCpChar[position].setPressed(false);
                }

                // Remove the high lighted button.
                if (activity.bigButton != null && activity.bigButton.getVisibility() == View.VISIBLE) {
                    activity.bigButton.setVisibility(View.GONE);
                }

                // A limit of -1 means unlimited. At the limit, such as 8 masked characters with
                // pinMaxLength 8, the current ciphertext is decrypted into a new array that is
                // passed to clearBuffer, and nothing is appended.
                if (activity.pinMaxLength != -1 && activity.magicVKeypadResult.getMaskingValue().length() >= activity.pinMaxLength) {
                    // PIN max length reached case.
                    byte[] decData = activity.cryptoUtil.decryptInto(activity.magicVKeypadResult.getEncryptData(), null);
                    MagicVKeypadUtil.clearBuffer(decData);
                } else {
                    // Remove pending handler messages.
                    activity.mHandler.removeMessages(0);

                    // Number keys use getDisplayChars() in non-English mode and getCurrentChars()
                    // in English mode, each with the key's own index.
                    if (isNum == true) {
                        if (!activity.isEnglish) {
                            activity.encData = activity.cryptoUtil.appendListByte(
                                    position,
                                    activity.charkeySetting.getDisplayChars(),
                                    activity.magicVKeypadResult.getEncryptData()
                            );
                        } else {
                            activity.encData = activity.cryptoUtil.appendListByte(
                                    position,
                                    activity.charkeySetting.getCurrentChars(),
                                    activity.magicVKeypadResult.getEncryptData()
                            );
                        }

                        activity.keyCpNum[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    } else {
                        activity.keyCpChar[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        if (!activity.isEnglish) {
                            // For example, letter key 0 is passed as position 12 in non-English
                            // mode; in English mode it is passed as 0.
                            position = position + 12;
                            activity.encData = activity.cryptoUtil.appendListByte(
                                    position,
                                    activity.charkeySetting.getDisplayChars(),
                                    activity.magicVKeypadResult.getEncryptData()
                            );
                        } else {
                            activity.encData = activity.cryptoUtil.appendListByte(
                                    position,
                                    activity.charkeySetting.getDisplayChars(),
                                    activity.magicVKeypadResult.getEncryptData()
                            );
                        }
                    }

                    // Update the current key type boolean.
                    activity.isCharOrNum = true;
                    // The new ciphertext in encData is stored on the result before maskingValue()
                    // is called.
                    activity.magicVKeypadResult.setEncryptData(activity.encData);
                    activity.maskingValue();
                }

                // Revert to the lowercase keyboard after a single shifted key press.
                if (activity.numberOfShiftClick == 1) {
                    // Reached after both the limit and the append paths, so a shifted key press
                    // always ends the single shift here.
                    activity.charkeySetting.showLowercaseKeyboard(activity.keyCpNum, activity.keyCpChar);
                    activity.isSmallLetter = true;
                    activity.isEnglish = true;
                    activity.numberOfShiftClick = 0;
                }
                break;
            // Other actions, such as ACTION_MOVE or ACTION_CANCEL, change nothing here.
            default:
        }

        // Returning true marks each event as consumed, so the view's own onTouchEvent, and with it
        // click handling, does not run for these keys.
        return true;
    }
}
