/*
 * Runnable that redraws the first ten keys of two button arrays from the owner's current
 * digitOrder, so both arrays show the same digit image at each position.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class KeyImageUpdater implements Runnable
{
	private KeypadSetting owner;
	private ImageButton[] firstKeyImages;
	private ImageButton[] secondKeyImages;
	
	KeyImageUpdater(KeypadSetting owner, ImageButton[] firstKeyImages, ImageButton[] secondKeyImages)
	{
		this.owner = owner;
		this.firstKeyImages = firstKeyImages;
		this.secondKeyImages = secondKeyImages;
	}
	
	@Override
	public final void run()
	{
		for (int i = 0; i < 10; ++i) {
			byte key = (Byte) this.owner.digitOrder.get(i);
			
			// The drawable name is the btnNo0 prefix followed by the digit's string from
			// byteToString; both arrays and digitOrder need at least ten entries.
			String resName = this.owner.resourceIds.btnNo0 + KeypadSetting.byteToString(key);
			this.firstKeyImages[i].setImageResource(this.owner.resourceIds.getDrawableId(resName));
			this.secondKeyImages[i].setImageResource(this.owner.resourceIds.getDrawableId(resName));
		}
	}
}
