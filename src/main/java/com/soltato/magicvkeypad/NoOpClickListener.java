/*
 * Click listener that ignores every result it receives.
 */
package com.soltato.magicvkeypad;

final class NoOpClickListener implements MagicVKeypadOnClickInterface {
    private MagicVKeypad keypad;

    NoOpClickListener(MagicVKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onMagicVKeypadClick(MagicVKeypadResult result) {
    }
}
