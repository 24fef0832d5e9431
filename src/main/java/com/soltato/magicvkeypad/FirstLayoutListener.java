package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewTreeObserver;

final class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ShowLayoutRunnable owner;

	FirstLayoutListener(ShowLayoutRunnable runnableRef) {
		owner = runnableRef;
	}

	@Override
	public void onGlobalLayout() {
		
		if (owner.owner.needsLayout == true) {
			// Clear the flag once laid out in portrait
			int currentOrientation = owner.owner.context.getResources().getConfiguration().orientation;
			// A layout in landscape keeps needsLayout true.
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				owner.owner.needsLayout = false;
			} // Portrait (if)
		} // Needs layout (if)

		// removeOnGlobalLayoutListener exists from API 16 on. Older devices use the deprecated
		// name. In both cases the listener removes itself after the first callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			owner.owner.digitButtons[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		else{
			owner.owner.digitButtons[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} // If API version is lower than JELLYBEAN
	} // onGlobalLayout
}
