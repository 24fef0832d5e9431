package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;

/**
 * Works out the top edge of the activity's content area in window coordinates.
 */
public final class ContentTopCalculator {
    private Context context = null;
    private Window window = null;

    public ContentTopCalculator(Context context) {
        this.context = context;
    }

    public ContentTopCalculator(Context context, Window window) {
        this.context = context;
        this.window = window;
    }

    /**
     * The one-argument constructor needs the context to be an Activity, or the cast below throws
     * ClassCastException.
     */
    public final int getContentTop() {

        Rect windowFrame = new Rect();
        int contentViewTop;
        int frameTop;

        if (window == null) {
            window = ((Activity) context).getWindow();
        }

        window.getDecorView().getWindowVisibleDisplayFrame(windowFrame);

        contentViewTop = window.findViewById(
                Window.ID_ANDROID_CONTENT).getTop();

        frameTop = windowFrame.top;

        // Offset of the content view below the visible frame, never negative
        int diff = contentViewTop - frameTop;
        if (diff < 0) {
            diff = 0;
        }

        // This is max(contentViewTop, frameTop). For example, a frame top of 63 with a content
        // top of 0 gives 63.
        return frameTop + diff;

    }

}
