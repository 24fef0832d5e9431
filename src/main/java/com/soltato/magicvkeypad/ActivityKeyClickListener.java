package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Click listener for the keys and buttons of {@code DSCharActivity}: shift,
 * backspace, the fixed input key, keypad mode switch, key shuffle, reset,
 * cancel and confirm.
 */
final class ActivityKeyClickListener implements View.OnClickListener {
    private DSCharActivity activity;

    /**
     * Create a key click listener that operates on the given activity.
     */
    ActivityKeyClickListener(DSCharActivity activity) {
        this.activity = activity;
    }

    /**
     * Handle a key click. Determines which key was pressed by comparing
     * the clicked view's ID against known special key resources, and
     * performs the corresponding action:
     * <ul>
     *   <li>Shift — first tap switches to upper case, second tap locks it, third returns to lower case</li>
     *   <li>Backspace — removes the last character from the encrypted data, masking text and dummy data</li>
     *   <li>Fixed input key — encrypts and appends its value while the length limit allows</li>
     *   <li>Mode toggle — switches between symbol and character keys</li>
     *   <li>Reset buttons — clear all input</li>
     *   <li>Cancel — delegates to the activity's cancel handling</li>
     *   <li>Shuffle — rearranges the character keys</li>
     *   <li>Confirm buttons — delegate to the activity's confirm handling</li>
     * </ul>
     *
     * @param view the clicked view (key button)
     */
    public final void onClick(View view) {
        // Cleared on every click; only the fixed input key sets it back to true before calling
        // maskingValue().
        activity.isCharOrNum = Boolean.FALSE;
        if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpShift)) { // For shift
            if (activity.isEnglish) {
                // The counter only advances while the character keypad is showing; on the symbol
                // keypad shift does nothing.
                activity.numberOfShiftClick = activity.numberOfShiftClick + 1;
                // Upper case is applied only when lower case is showing; a first tap with
                // isSmallLetter false falls to the lower-case branch and resets the count.
                if (activity.numberOfShiftClick == 1
                        && activity.isSmallLetter) { // Switch to Upper case
                    activity.charkeySetting.showUppercaseKeyboard(activity.keyCpNum,
                            activity.keyCpChar);
                    activity.isSmallLetter = Boolean.FALSE;
                    activity.isEnglish = Boolean.TRUE;
                } else if (activity.numberOfShiftClick == 2) { // Switch to Caps lock
                    activity.keyShift.setSelected(true);
                } else { // switch to lower case
                    // Third tap: the counter returns to 0, so the next tap starts the cycle at 1
                    // again.
                    activity.numberOfShiftClick = 0;
                    activity.keyShift.setSelected(false);
                    activity.charkeySetting.showLowercaseKeyboard(activity.keyCpNum,
                            activity.keyCpChar);
                    activity.isSmallLetter = Boolean.TRUE;
                    activity.isEnglish = Boolean.TRUE;
                }
            }
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpDelete)) { // For backspace
            // An empty masking value means there is nothing to delete, so the encrypted data,
            // masking text and dummy data stay unchanged.
            if (activity.magicVKeypadResult.getMaskingValue().length() > 0) {
                // The current masking length is passed so the last input can be dropped from the
                // encrypted data.
                activity.encData = activity.cryptoUtil
                        .decryptPrefix(activity.magicVKeypadResult.getEncryptData(), activity.magicVKeypadResult
                                .getMaskingValue().length());
                // With masking setting 0 the shown text is rebuilt by decrypting the shortened
                // data; otherwise the last masking character is simply cut off.
                if (activity.maskingSetting == MagicVKeypadType.MAGICVKEYPAD_TYPE_NOMASKING) {
                    // When one character is left, deleting it leaves an empty display, so no
                    // decryption is needed.
                    if (activity.magicVKeypadResult.getMaskingValue().length() == 1) {
                        activity.blank = "";
                    } else {
                        activity.blank = Base64Util
                                .bytesToText(activity.cryptoUtil.decryptInto(activity.encData, null));
                        // Base64Util.decodedText is then cleared so the decoded text does not stay
                        // in the static field.
                        MagicVKeypadUtil.clearBuffer(null);
                        Base64Util.decodedText = "";
                    }
                } else {
                    activity.blank = activity.magicVKeypadResult.getMaskingValue();
                    activity.blank = activity.blank.substring(0, activity.blank.length() - 1);
                }
                activity.rowCharInsertPin.setText(activity.blank);
                activity.charInsertPin.setText(activity.blank);
                // remove one value from dummy
                activity.dummyData = activity.magicVKeypadResult.getDummyData();
                // The dummy data is cut by one character on each delete, in step with the masking
                // value; for example "abc" becomes "ab".
                activity.dummyData = activity.dummyData.substring(0,
                        activity.dummyData.length() - 1);

                // Set the result
                activity.magicVKeypadResult.setEncryptData(activity.encData); // set enc data
                activity.magicVKeypadResult.setMaskingValue(activity.blank); // set masking data
                activity.magicVKeypadResult.setDummyData(activity.dummyData); // set dummy data

                // The delete buttons are hidden once the last character has been removed.
                if (activity.magicVKeypadResult.getMaskingValue().length() == 0) {
                    activity.insertBoxDelete.setVisibility(View.GONE);
                    activity.rowInsertBoxDelete.setVisibility(View.GONE);

                }

            }

        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpSpace)) { // For the fixed input key
            // A pinMaxLength of -1 means no limit; otherwise input is accepted only below the
            // limit, so with a limit of 6 the seventh press is ignored.
            if (activity.pinMaxLength == -1 || activity.magicVKeypadResult.getMaskingValue().length() < activity.pinMaxLength) {
                //Encryption of current key and concatenate with encData;
                activity.encData = activity.cryptoUtil.encryptWithSpace(activity.magicVKeypadResult.getEncryptData());
                activity.magicVKeypadResult.setEncryptData(activity.encData); // set enc data
                // Set before maskingValue() so that it sees this click as a key input.
                activity.isCharOrNum = Boolean.TRUE;
                activity.maskingValue();
            }
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.charKeyCancel)) { // For cancel button
            activity.clickCancelButton();
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.insertBoxDelete)
                || view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.charInsertBoxDelete)) { /// For reset button
            activity.setPinReset();
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpChange)) { // For number/symbol switcher key
            activity.keyShift.setSelected(false);
            // The switch alternates: the character keypad goes to symbols (status 204), and
            // symbols go back to lower-case characters (status 201).
            if (activity.isEnglish) {
                activity.charkeySetting.showSymbolKeyboard(activity.keyCpNum, activity.keyCpChar); // Change to symbol key pad
                activity.magicVKeypadResult.setButtonType(MagicVKeypadType.specialButton); // Change key type to symbol key pad
                activity.isEnglish = Boolean.FALSE;
            } else {
                activity.charkeySetting.showLowercaseKeyboard(activity.keyCpNum, activity.keyCpChar); // Change to character key pad
                activity.magicVKeypadResult.setButtonType(MagicVKeypadType.SmallCharButton); // Change key type to character key pad
                activity.isEnglish = Boolean.TRUE;
                activity.isSmallLetter = Boolean.TRUE;
            }
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpReplace)) { // For random button
            // The decrypted copy is only wiped here and is never used.
            byte[] decData = activity.cryptoUtil.decryptInto(activity.magicVKeypadResult.getEncryptData(), null);
            MagicVKeypadUtil.clearBuffer(decData);
            activity.charkeySetting.redrawKeyboard(activity.keyCpNum, activity.keyCpChar); // Change key position

            // Runs after the shuffle so the result stores the new key positions.
            activity.magicVKeypadResult.setCharRadomValue(activity.getAllRandomValue()); // Sync char key random value
        } else if (view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.charKeyOk)
                || view.getId() == activity.searchResourceID.getIdId(activity.searchResourceID.keyCpClose)) { // For confirm button
            activity.clickConfirmButton();
        }
    }
}
