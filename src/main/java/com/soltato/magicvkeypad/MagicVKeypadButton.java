/*
 * Image button for keypad keys that controls what accessibility services learn about a key. A
 * hover-enter event moves accessibility focus to the button, and gaining focus makes the button
 * send a hover-enter event. That event is filled with the key's content only while
 * HeadsetPlugReceiver reports the speaker override or a plugged headset.
 */
package com.soltato.magicvkeypad;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

public class MagicVKeypadButton  extends ImageButton 
{
    public MagicVKeypadButton(Context context)
    {
        super(context);
    }
     
    public MagicVKeypadButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public boolean onHoverEvent (MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER)
        {
            // ACTION_ACCESSIBILITY_FOCUS exists from API 16, hence the check for versions above
            // ICE_CREAM_SANDWICH_MR1.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }

        return super.onHoverEvent(event);
    }
    
    public void onPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
        {    
            // Key content is only populated when one of the receiver's flags allows it
            if(HeadsetPlugReceiver.isOverridden())
            {
                super.onPopulateAccessibilityEvent(event);
            }
            else if(HeadsetPlugReceiver.isPlugged())
            {
                super.onPopulateAccessibilityEvent(event);
            }
        }
        else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        {
            // Other event types are left unpopulated; focus is turned into a hover-enter event so
            // that it passes through the headset check above.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
     }
    
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        // Intentionally skips the default event initialization
    }
    
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
    	super.onInitializeAccessibilityNodeInfo(info);
    }
}
