/*
 * Handles a click on a key of DSCharActivity's character keypad. It finds the clicked number-row
 * or letter key by comparing view ids, clears its pressed look and hides the enlarged key preview.
 * Unless the PIN already holds pinMaxLength characters, it appends the chosen character to the
 * activity's encrypted buffer through cryptoUtil.appendListByte. Which character table is passed
 * depends on the key row and on isEnglish. The result is then updated and the masked text
 * refreshed, and a pending single shift is undone last.
 */
package com.soltato.magicvkeypad;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;

final class CharKeyClickListener implements OnClickListener
{
    private DSCharActivity activity;

    CharKeyClickListener(DSCharActivity charActivity)
    {
        activity = charActivity;
    }

    public final void onClick(View view)
    {
        boolean isNum = false;
        int position = -1;
        int[] location = new int[2];

        // Finds the index of the clicked view among the number-row keys by id and records its
        // screen position; the loop does not stop early, so the last match wins.
        for (int i = 0; i < activity.keyCpNum.length; i++) {
            if (view.getId() == activity.keyCpNum[i].getId()) {
                isNum = true;
                position = i;
                activity.keyCpNum[i].getLocationOnScreen(location);
            }
        }

        // Runs after the number loop, so if an id appeared in both arrays, the letter-key match
        // would win and isNum would end up false.
        for (int i = 0; i < activity.keyCpChar.length; i++) {
            if (view.getId() == activity.keyCpChar[i].getId()) {
                isNum = false;
                position = i;
                activity.keyCpChar[i].getLocationOnScreen(location);
            }
        }

        if (isNum) {
            activity.keyCpNum[position].setPressed(false);
        } else {
            activity.keyCpChar[position].setPressed(false);
        }

        // The preview is hidden on every click, including when the maximum length has already been
        // reached.
        if (activity.bigButton != null && activity.bigButton.getVisibility() == View.VISIBLE) {
            activity.bigButton.setVisibility(View.GONE);
        }

        // A pinMaxLength of -1 means there is no limit; otherwise the masked string's length is
        // the count so far. For example, with a limit of 6 and a 6-character mask this branch runs
        // and nothing is appended.
        if (activity.pinMaxLength != -1 && activity.magicVKeypadResult.getMaskingValue().length() >= activity.pinMaxLength) {
            // PIN max length reached case.
            byte[] decData = activity.cryptoUtil.decryptInto(activity.magicVKeypadResult.getEncryptData(), null);
            // At the limit, the stored ciphertext is decrypted into a new array that goes straight
            // to clearBuffer. encData, the result and the masking are left as they were.
            MagicVKeypadUtil.clearBuffer(decData);
        } else {
            // Remove pending handler messages.
            activity.mHandler.removeMessages(0);

            // Number-row keys pass getDisplayChars() when isEnglish is false and getCurrentChars()
            // when it is true, together with the key's plain index.
            if (isNum) {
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

                // TYPE_VIEW_HOVER_ENTER exists from API 14 (ICE_CREAM_SANDWICH) on, so older
                // releases skip this announcement.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    activity.keyCpNum[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    activity.keyCpChar[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }

                // Non-English character keys are offset by 12 in the character table.
                if (!activity.isEnglish) {
                    // For example, the fourth letter key (index 3) is passed as 15 when isEnglish
                    // is false, but stays 3 in English mode.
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
            // The grown ciphertext is copied into the result before maskingValue() is called.
            activity.magicVKeypadResult.setEncryptData(activity.encData);
            activity.maskingValue();
        }

        // Revert to the lowercase keyboard after a single shifted key press.
        if (activity.numberOfShiftClick == 1) {
            // This runs after both branches, so a shifted press at the maximum length still
            // switches the keyboard back to lowercase and clears the shift count.
            activity.charkeySetting.showLowercaseKeyboard(activity.keyCpNum, activity.keyCpChar);

            activity.isSmallLetter = true;
            activity.isEnglish = true;
            activity.numberOfShiftClick = 0;
        }
    }
}
