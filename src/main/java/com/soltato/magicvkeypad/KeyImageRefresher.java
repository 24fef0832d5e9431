/*
 * Runnable that redraws twelve buttons from the owner KeypadSetting's digit order, naming each
 * image btnNo0 plus its character. Buttons left with no drawable are disabled on the normal-shape
 * background; the rest are enabled on the selector background. It indexes buttons and digitOrder
 * up to 11, so both need twelve entries.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class KeyImageRefresher implements Runnable {
   private ImageButton[] buttons;
   private KeypadSetting owner;

   KeyImageRefresher(KeypadSetting owner, ImageButton[] buttons) {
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
            this.buttons[i].setBackgroundResource(this.owner.resourceIds.getDrawableId(this.owner.resourceIds.widgetBtnNormalShape));
         } else {
            this.buttons[i].setEnabled(true);
            this.buttons[i].setBackgroundResource(this.owner.resourceIds.getDrawableId(this.owner.resourceIds.widgetBgSelector));
         }
      }

   }
}
