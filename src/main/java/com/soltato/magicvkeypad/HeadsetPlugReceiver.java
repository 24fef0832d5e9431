/*
 * Tracks whether a headset is plugged in by listening for ACTION_HEADSET_PLUG broadcasts and
 * storing the state in a static flag that isPlugged exposes. register attaches the receiver to a
 * context once, and skips it while the static overridden flag is set. unregister detaches it and
 * resets both static flags to false. Because the flags are static, every instance shares them.
 */
package com.soltato.magicvkeypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	
	private boolean registered;
	
	private final String tag = HeadsetPlugReceiver.class.getSimpleName();
	private static boolean overridden = false;
	private static boolean plugged = false;
	
	private Context context = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without a "state" extra are ignored; state 0 means unplugged, 1 plugged, and
		// any other value leaves the flag unchanged.
		if (!intent.hasExtra("state"))
			return;
		
		if (0 == intent.getIntExtra("state", 0)) {
			Logger.debug(tag, "onReceive() state : 0");
			HeadsetPlugReceiver.plugged = false;
		} else if (1 == intent.getIntExtra("state", 0)) {
			Logger.debug(tag, "onReceive() state : 1");
			HeadsetPlugReceiver.plugged = true;
		}
	}
	
	public void register(Context context) {
		this.context = context;
		
		if (!this.registered && !HeadsetPlugReceiver.overridden) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			Logger.debug("receiver test", "register context : " + this.context.toString());
			this.context.registerReceiver(this, intentFilter);
			this.registered = true;
		}
	}
	
	public static void setOverridden(boolean flag) {
		HeadsetPlugReceiver.overridden = flag;
	}
	
	public static boolean isPlugged() {
		return HeadsetPlugReceiver.plugged;
	}
	
	public static boolean isOverridden() {
		return HeadsetPlugReceiver.overridden;
	}
	
	public void unregister() {
		// Unregistering a receiver that the context no longer holds throws
		// IllegalArgumentException, which is caught and only printed.
		try {
			if (this.registered) {
				Logger.debug("receiver test", "unregister context : " + this.context.toString());
				this.context.unregisterReceiver(this);
				this.registered = false;
				
				HeadsetPlugReceiver.plugged = false;
				HeadsetPlugReceiver.overridden = false;
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
}
