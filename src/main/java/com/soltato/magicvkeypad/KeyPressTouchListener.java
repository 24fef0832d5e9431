/*
 * Enters digits from SecureKeypad's number keys with decoy highlighting. On ACTION_DOWN the
 * pressed key and three decoys from pickDecoyDigits all get the overlay background. On ACTION_UP
 * every key is reset and, unless the finger slid off, the key's position is encrypted and
 * appended, with a random placeholder digit and digitCount growing alongside it. At maxLength an
 * OverClick result is sent instead. ACTION_MOVE marks the gesture as slid off once the view is no
 * longer pressed. Keys come from digitButtons in portrait and scrambledButtons otherwise.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.accessibility.AccessibilityEvent;

final class KeyPressTouchListener implements OnTouchListener
{
    private SecureKeypad keypad;

    KeyPressTouchListener(SecureKeypad secureKeypad)
    {
        keypad = secureKeypad;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        int position = -1;
        // Starts as three zeros; if the touched view matches no key, the decoy loop below
        // highlights index 0 three times.
        int[] decoyKeys = new int[3];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // slidOff is reset on every press, so a slide-off cancels only the gesture it
                // happened in.
                keypad.slidOff = false;

                // Early abort if the maximum is reached.
                if (keypad.maxLength == -1 || keypad.digitCount < keypad.maxLength) {
                    // Portrait uses digitButtons and any other orientation uses scrambledButtons.
                    // The same test is repeated in each branch, so one gesture stays on one array
                    // unless the orientation changes mid-gesture.
                    if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            if (view.getId() == keypad.digitButtons[i].getId()) {
                                position = i;
                                // The pressed key gets the overlay first; its index is then handed
                                // to pickDecoyDigits to choose the decoys.
                                keypad.digitButtons[position].setBackgroundResource(
                                        keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numOverlay)
                                );
                                // pickDecoyDigits must return at least three valid indices into the
                                // same array, or the loop below goes out of bounds.
                                decoyKeys = keypad.pickDecoyDigits(position);
                            }
                        }

                        // Highlight decoy keys once one of the keys are pressed down.
                        for (int i = 0; i < 3; i++) {
                            // Decoys get the same overlay as the pressed key, so four keys appear
                            // pressed at once.
                            keypad.digitButtons[decoyKeys[i]].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numOverlay)
                            );
                        }
                    } else {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                            if (view.getId() == keypad.scrambledButtons[i].getId()) {
                                position = i;
                                keypad.scrambledButtons[position].setBackgroundResource(
                                        keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numOverlay)
                                );
                                decoyKeys = keypad.pickDecoyDigits(position);
                            }
                        }

                        // Highlight decoy keys once one of the keys are pressed down.
                        for (int i = 0; i < 3; i++) {
                            keypad.scrambledButtons[decoyKeys[i]].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numOverlay)
                            );
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Early abort case when the PIN length is reached at its maximum limit.
                if (keypad.maxLength == -1 || keypad.digitCount < keypad.maxLength) {
                    if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            if (view.getId() == keypad.digitButtons[i].getId()) {
                                position = i;
                            }
                        }

                        if (position != -1) {
                            // The accessibility announcement is sent before the slide-off check,
                            // so it also fires for a gesture that enters nothing.
                            keypad.digitButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        }

                        // All keys are reset to their normal background, including the decoys
                        // highlighted on ACTION_DOWN.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            keypad.digitButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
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

                        for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                            keypad.scrambledButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
                        }
                    }

                    // If an ACTION_MOVE in this gesture set slidOff, lifting the finger enters
                    // nothing; the backgrounds have already been reset above.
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
                        // (int)(Math.random() * 10) lies in 0..9, so dummyData gains exactly one
                        // digit per entry. Its length tracks digitCount: after three entries it
                        // might be "528" with a count of 3. Both are updated before storeResult.
                        keypad.digitCount++;
                        keypad.storeResult(keypad.encryptedData, keypad.dummyData);

                        // Store the field name and notify the key press.
                        keypad.result.setFieldName(keypad.fieldNameText);
                        // The field name is set on the result before notifyKeyPressed() is called.
                        keypad.notifyKeyPressed();
                    }
                } else {
                    if (keypad.maxLength != -1 && keypad.digitCount < keypad.maxLength) {
                        break;
                    }

                    // Decrypt and wipe out the buffer.
                    byte[] decData = keypad.cipher.decryptInto(keypad.result.getEncryptData(), null);
                    // At the limit nothing is appended; the stored ciphertext is decrypted into a
                    // new array that is handed to clearBuffer.
                    MagicVKeypadUtil.clearBuffer(decData);

                    // Notify the listener.
                    keypad.result.setButtonType(MagicVKeypadType.OverClick);
                    // OverClick is set as the button type on the shared result object before the
                    // listener is called.
                    keypad.clickListener.onMagicVKeypadClick(keypad.result);

                    // Reset the key backgrounds.
                    if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Resets every key in the current orientation's array to numNormal, as the
                        // normal release path does.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            keypad.digitButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
                        }
                    } else {
                        for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                            keypad.scrambledButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Because this method returns false, the View's own touch handling still runs and
                // clears the pressed state when the finger leaves the key. That is what marks the
                // gesture as slid off here.
                if (!view.isPressed()) {
                    keypad.slidOff = true;

                    if (keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Read the digit based on the current position selection.
                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            if (view.getId() == keypad.digitButtons[i].getId()) {
                                position = i;
                            }
                        }

                        if (position != -1) {
                            // The announcement and the background reset happen on each such move,
                            // not only the first one.
                            keypad.digitButtons[position].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        }

                        for (int i = 0; i < keypad.digitButtons.length; i++) {
                            keypad.digitButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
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

                        for (int i = 0; i < keypad.scrambledButtons.length; i++) {
                            keypad.scrambledButtons[i].setBackgroundResource(
                                    keypad.resourceResolver.getDrawableId(keypad.resourceResolver.numNormal)
                            );
                        }
                    }
                }
                break;
            default:
        }

        // Returning false leaves the event to the view's own handling, which keeps its pressed
        // state and click processing working.
        return false;
    }
}
