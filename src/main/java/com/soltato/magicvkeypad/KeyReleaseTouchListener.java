/*
 * Enters a digit when the finger lifts from a SecureKeypad number key. ACTION_DOWN clears slidOff,
 * and ACTION_MOVE sets it once the view is no longer pressed. If the count is below maxLength and
 * the finger did not slide off, ACTION_UP encrypts and appends the key's position, adds a
 * placeholder digit, increments digitCount, stores the result and notifies. At the limit it sends
 * an OverClick result instead. Keys are looked up in digitButtons in portrait and in
 * scrambledButtons otherwise.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.accessibility.AccessibilityEvent;

/**
 * Like KeyPressTouchListener, but without decoy highlighting; only the released key gets a
 * different background, and only in portrait.
 */
final class KeyReleaseTouchListener implements OnTouchListener
{
    private SecureKeypad keypad;

    KeyReleaseTouchListener(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        int position = -1;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared at the start of each gesture, so an earlier slide-off does not block
                // this one.
                keypad.slidOff = false;
                break;
            case MotionEvent.ACTION_UP:
                // Early abort case when the PIN length is reached at its maximum limit.
                if (keypad.maxLength == -1 || keypad.digitCount < keypad.maxLength) {
                    if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            if (view.getId() == keypad.digitButtons[i].getId()) {
                                position = i;
                                // This background is set here and not reset anywhere in this
                                // listener.
                                keypad.digitButtons[position].setBackgroundResource(
                                        keypad.resourceResolver.getDrawableId(keypad.resourceResolver.noTxtBgSelector)
                                );
                            }
                        }

                        // The announcement is sent even when the gesture slid off, since the
                        // slidOff check comes after it.
                        if (position != -1) {
                            keypad.digitButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        }
                    } else {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                            if (view.getId() == keypad.scrambledButtons[i].getId()) {
                                position = i;
                            }
                        }

                        if (position != -1) {
                            keypad.scrambledButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        }
                    }

                    // When slid off, the portrait key's background has already been changed above,
                    // but no digit is entered.
                    if (!keypad.slidOff) {
                        // Remove pending handler messages.
                        keypad.mainHandler.removeMessages(0);

                        // Encrypt the digit.
                        keypad.encryptedData = keypad.cipher.appendListByte(
                                position,
                                keypad.displayHelper.getCurrentChars(),
                                keypad.encryptedData
                        );

                        // Append a random placeholder digit.
                        keypad.dummyData = keypad.dummyData + String.valueOf((int) (Math.random() * 10));
                        // dummyData grows by one digit from 0 to 9 and digitCount by one, both
                        // before storeResult, so their lengths stay equal.
                        keypad.digitCount++;
                        keypad.storeResult(keypad.encryptedData, keypad.dummyData);

                        // Store the field name and notify the key press.
                        keypad.result.setFieldName(keypad.fieldNameText);
                        keypad.notifyKeyPressed();
                    }
                } else {
                    if (keypad.maxLength != -1 && keypad.digitCount < keypad.maxLength) {
                        break;
                    }

                    // Notify the listener.
                    keypad.result.setButtonType(MagicVKeypadType.OverClick);
                    // At the limit only the listener is notified. Unlike KeyPressTouchListener, no
                    // buffer is decrypted and cleared and no background is reset.
                    keypad.clickListener.onMagicVKeypadClick(keypad.result);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!view.isPressed()) {
                    // The View's own handling still runs because onTouch returns false, and it
                    // drops the pressed state once the finger leaves the key.
                    keypad.slidOff = true;
                }
                break;
            default:
        }

        // Returning false lets the view's default touch handling, including its pressed state,
        // continue.
        return false;
    }
}
