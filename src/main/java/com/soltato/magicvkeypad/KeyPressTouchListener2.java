/*
 * Drives the number and letter keys from raw touches. On each event it sets bottom bar and
 * blackout visibility for the orientation and finds the key by view ID. ACTION_DOWN marks the key
 * pressed and places the popup at the key's screen position. ACTION_UP does the same input work as
 * a click: within the length limit it appends the key's slot to encryptedInput through the cipher,
 * adds one random dummy character, raises pendingSize and calls the click listener. At the limit
 * it reports OverClick instead. Every event is consumed.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

/**
 * Touch listener for the number and letter keys: shows the key popup on
 * press, and on release encrypts and appends the key while the length
 * limit allows and notifies the click listener.
 */
final class KeyPressTouchListener2 implements View.OnTouchListener {
    private KeypadController2 keypad;

    KeyPressTouchListener2(KeypadController2 keypad) {
        this.keypad = keypad;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (this.keypad.showBottomBar || this.keypad.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Only landscape reaches the inner code: on phone and tablet alike the bottom bar
            // follows showBottomBar and the blackout is hidden.
            if (this.keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!this.keypad.deviceHelper.isTablet()) {
                    if (this.keypad.showBottomBar) {
                        this.keypad.bottomBar.setVisibility(View.VISIBLE);
                        this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                    } else {
                        this.keypad.bottomBar.setVisibility(View.INVISIBLE);
                        this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (this.keypad.deviceHelper.isTablet()) {
                    if (this.keypad.showBottomBar) {
                        this.keypad.bottomBar.setVisibility(View.VISIBLE);
                        this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                    } else {
                        this.keypad.bottomBar.setVisibility(View.INVISIBLE);
                        this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            this.keypad.bottomBar.setVisibility(View.INVISIBLE);
            this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
        }

        boolean isNumber = false;
        int charIndex = -1;
        int[] location = new int[2];

        int i;
        // The loops don't break: the last matching button wins, and a letter match overrides a
        // number match. location receives the key's on-screen coordinates for the popup.
        for(i = 0; i < this.keypad.numberButtons.length; ++i) {
            if (v.getId() == this
                    .keypad.numberButtons[i].getId()) {
                isNumber = true;
                charIndex = i;
                this.keypad.numberButtons[i].getLocationOnScreen(location);
            }
        }

        for(i = 0; i < this.keypad.letterButtons.length; ++i) {
            if (v.getId() == this.keypad.letterButtons[i].getId()) {
                isNumber = false;
                charIndex = i;
                this.keypad.letterButtons[i].getLocationOnScreen(location);
            }
        }

        // ACTION_DOWN only shows the popup. ACTION_UP does the input. Other actions still fall
        // through to return true.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any popup from an earlier press is hidden before the new one is positioned.
                if (!this.keypad.popupNeverShown) {
                    this.keypad.popupButton.setVisibility(View.GONE);
                }

                if (isNumber) {
                    this.keypad.numberButtons[charIndex].setPressed(true);
                    // positionPopup() gets the key's screen x and y from location, plus the
                    // button, whether it is a number key, and its index within its group.
                    this.keypad.positionPopup(location[0], location[1], this.keypad.numberButtons[charIndex], isNumber, charIndex);
                } else {
                    this.keypad.letterButtons[charIndex].setPressed(true);
                    this.keypad.positionPopup(location[0], location[1], this.keypad.letterButtons[charIndex], isNumber, charIndex);
                }

                this.keypad.popupButton.setVisibility(View.VISIBLE);
                // The popup is shown on press; from here on every key event first hides the
                // previous one.
                this.keypad.popupNeverShown = Boolean.FALSE;
                break;
            case MotionEvent.ACTION_UP:
                // On release the popup shown by the press is hidden.
                if (!this.keypad.popupNeverShown) {
                    this.keypad.popupButton.setVisibility(View.GONE);
                }

                if (isNumber) {
                    this.keypad.numberButtons[charIndex].setPressed(false);
                    // enabled is set before the limit check, so at the limit it stays true and the
                    // OverClick path runs; only a zero slot flag clears it.
                    this.keypad.enabled = Boolean.TRUE;
                    if (this.keypad.maxInputLength == -1 || this.keypad.pendingSize < this.keypad.maxInputLength) {
                        // Pending messages with code 0 on the main handler are dropped before the
                        // key is taken.
                        this.keypad.mainHandler.removeMessages(0);
                        // With shift on (shiftOff false) the number's flag and value come from
                        // getDisplayChars(), and with shift off from getCurrentChars(). A zero
                        // flag clears enabled, so nothing is appended.
                        if (!this.keypad.shiftOff && (Byte)this.keypad.resourceHelper.getDisplayChars().get(charIndex) != 0) {
                            this.keypad.encryptedInput = this.keypad.cipher
                                    .appendListByte(charIndex, this.keypad.resourceHelper.getDisplayChars(), this.keypad.encryptedInput);
                        } else if (this.keypad.shiftOff && (Byte)this.keypad
                                .resourceHelper.getCurrentChars().get(charIndex) != 0) {
                            this.keypad.encryptedInput = this.keypad.cipher
                                    .appendListByte(charIndex, this.keypad.resourceHelper.getCurrentChars(), this.keypad.encryptedInput);
                        } else {
                            this.keypad.enabled = Boolean.FALSE;
                        }

                        // Sent only when the key was within the limit.
                        this.keypad.numberButtons[charIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                } else {
                    this.keypad.letterButtons[charIndex].setPressed(false);
                    this.keypad.enabled = Boolean.TRUE;
                    if (this.keypad.maxInputLength == -1 || this.keypad.pendingSize < this.keypad.maxInputLength) {
                        this.keypad.mainHandler.removeMessages(0);
                        // With shift off a letter uses slot charIndex, and with shift on it uses
                        // slot charIndex + 12; for example, letter 5 with shift on reads slot 17.
                        // A zero flag in the chosen slot clears enabled.
                        if (!this.keypad.shiftOff || ((Byte)this.keypad.resourceHelper.getDisplayChars().get(charIndex)).equals((byte) 0)) {
                            if (this.keypad.shiftOff || ((Byte)this.keypad.resourceHelper.getDisplayChars().get(12 + charIndex)).equals((byte) 0)) {
                                this.keypad.enabled = Boolean.FALSE;
                            } else {
                                if (!this.keypad.shiftOff) {
                                    this.keypad.encryptedInput = this.keypad.cipher.appendListByte(charIndex + 12, this.keypad.resourceHelper.getDisplayChars(), this.keypad.encryptedInput);
                                } else {
                                    this.keypad.encryptedInput = this.keypad.cipher
                                            .appendListByte(charIndex, this.keypad.resourceHelper.getDisplayChars(), this.keypad.encryptedInput);
                                }

                                this.keypad.enabled = Boolean.TRUE;
                            }
                        } else {
                            this.keypad.encryptedInput = this.keypad.cipher
                                    .appendListByte(charIndex, this.keypad.resourceHelper.getDisplayChars(), this.keypad.encryptedInput);
                            this.keypad.enabled = Boolean.TRUE;
                        }

                        this.keypad.letterButtons[charIndex].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }

                if (this.keypad.enabled) {
                    if (this.keypad.maxInputLength == -1 || this.keypad.pendingSize < this.keypad.maxInputLength) {
                        // A random character, not the key, is added, so dummyText keeps one
                        // character per accepted key. With maxInputLength 6 and pendingSize 5 this
                        // key is taken and pendingSize becomes 6, so the next release reports
                        // OverClick.
                        this.keypad.dummyText = this.keypad.dummyText + this.keypad.dummyCharGenerator.randomChar();
                        ++this.keypad.pendingSize;
                        // appendKey() runs after pendingSize is raised; storeResult() then copies
                        // the new encryptedInput and dummyText into the result.
                        this.keypad.appendKey();
                        this.keypad.storeResult(this.keypad.encryptedInput, this.keypad.dummyText);
                    } else {
                        // Length limit reached: wipe the decrypted copy and report status 13
                        MagicVKeypadUtil.clearBuffer(this.keypad.cipher.decryptInto(this.keypad.result.getEncryptData(), null));
                        this.keypad.result.setButtonType(MagicVKeypadType.OverClick);
                    }

                    // Called for an accepted key and for OverClick, but not when a zero slot flag
                    // disabled the key.
                    this.keypad.clickListener.onMagicVKeypadClick(this.keypad.result);
                }

                // Portrait without a bottom bar hides both the blackout and the bottom bar after
                // the input.
                if (!this.keypad.showBottomBar && this.keypad.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.keypad.blackoutLayout.setVisibility(View.INVISIBLE);
                    this.keypad.bottomBar.setVisibility(View.INVISIBLE);
                }

                // A shiftTapCount of 1 re-lays the keys after one input and resets the shift state.
                if (this.keypad.shiftTapCount == 1) {
                    this.keypad.resourceHelper.showLowercaseKeyboard(this.keypad.numberButtons, this.keypad.letterButtons);
                    this.keypad.lowercaseShown = Boolean.TRUE;
                    this.keypad.shiftOff = Boolean.TRUE;
                    this.keypad.shiftTapCount = 0;
                }
                break;
            // Moves, cancels and other actions change nothing beyond the visibility and key lookup
            // above.
            default:
                break;
        }

        // Returning true consumes the event, so the view's own touch handling, including its click
        // dispatch, does not run.
        return true;
    }
}
