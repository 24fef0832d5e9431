/*
 * Gates android.util.Log calls behind one public static level: a message is written only when
 * level is at or below its threshold, and the thresholds match Log's VERBOSE through ERROR values.
 * With the default error level only error() writes anything, and setting level to LEVEL_OFF
 * silences every method.
 */
package com.soltato.magicvkeypad;

import android.util.Log;

public final class Logger {

	private final static int VERBOSE_LEVEL = 2;
	private final static int DEBUG_LEVEL = 3;
	private final static int INFO_LEVEL = 4;
	private final static int WARN_LEVEL = 5;
	private final static int ERROR_LEVEL = 6;

        private final static int LEVEL_OFF = 10;

	public static int level = ERROR_LEVEL;
	
	private static int getLevel() {
		return level;
	}
	
	private static void setLevel(int l) {
		level = l;
	}
	
	private static void verbose(String tag, String msg) {
		if (level <= VERBOSE_LEVEL) {
			Log.v(tag,msg);
		}
	}
	
	public static void debug(String tag, String msg) {
		if (level <= DEBUG_LEVEL) {
			Log.d(tag,msg);
		}
	}
	
	private static void info(String tag, String msg) {
		if (level <= INFO_LEVEL) {
			Log.i(tag,msg);
		}
	}
	
	private static void warn(String tag, String msg) {
		if (level <= WARN_LEVEL) {
			Log.w(tag,msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if (level <= ERROR_LEVEL) {
			Log.e(tag,msg);
		}
	}
}
