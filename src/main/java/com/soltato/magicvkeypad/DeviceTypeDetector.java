package com.soltato.magicvkeypad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 기기의 사이즈(태블릿, 스마트폰)를 측정하기 위한 루틴
 * 
 *
 */
public final class DeviceTypeDetector {
	private Context context = null;
	
	public DeviceTypeDetector(Context ctx) {
		context = ctx;
	}
	
	/**
	 * 기기의 해상도를 측정하고 태블릿 여부를 감지한다.
	 * 
	 * @return 태블릿이면 true<br>
	 *         	스마트폰이면 false.
	 */
	public Boolean isTablet() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 짧은 변의 픽셀 수를 densityDpi로 나눈 정수 몫
		float smallestWidth = Math.min(dm.widthPixels, dm.heightPixels) / dm.densityDpi;
		
		Boolean result = false;
		// A short side of at least 3 whole inches counts as a tablet.
		if (smallestWidth > 2.0f) {
			result = true;
			Logger.debug("Device", "Tablet");
		} else {
			result = false;
			Logger.debug("Device", "Phone");
		}
		
		return result;
	}
}
