/*
 * Callback that receives the shared result object on keypad events.
 */
package com.soltato.magicvkeypad;

public interface MagicVKeypadOnClickInterface {
    public void onMagicVKeypadClick(MagicVKeypadResult vkeypadResult);
}
