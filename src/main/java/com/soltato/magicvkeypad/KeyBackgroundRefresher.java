/*
 * Runnable that redraws twelve keypad buttons from the owner KeypadSetting's current digit order.
 * Each button gets the drawable named btnNo0 plus its character. A button left with no drawable is
 * disabled and shown as a blank logo on the keypad background colour. Both buttons and digitOrder
 * need at least twelve entries.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class KeyBackgroundRefresher implements Runnable {
   private ImageButton[] buttons;
   private KeypadSetting owner;

   KeyBackgroundRefresher(KeypadSetting owner, ImageButton[] buttons) {
      this.owner = owner;
      this.buttons = buttons;
   }

   @Override
   public final void run() {
      for(int i = 0; i < 12; ++i) {
         String drawableName = this.owner.resourceIds.btnNo0 + KeypadSetting.byteToString((Byte)this.owner.digitOrder.get(i));
         this.buttons[i].setImageResource(this.owner.resourceIds.getDrawableId(drawableName));
         if(this.buttons[i].getDrawable() == null) {
            this.buttons[i].setEnabled(false);
            this.buttons[i].setBackgroundResource(this.owner.resourceIds.getColorId("keyPadBg"));
            this.buttons[i].setImageResource(this.owner.resourceIds.getDrawableId(this.owner.resourceIds.logoKeypadBlank));
         } else {
            this.buttons[i].setEnabled(true);
            this.buttons[i].setBackgroundResource(this.owner.resourceIds.getDrawableId(this.owner.resourceIds.noTxtBgSelector));
         }
      }

   }
}
