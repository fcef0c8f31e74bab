// 替代外部工具库 com.bluemobi.tools 的 Utility（原库不可得，此为自写的替身）：屏幕宽高（像素）。
package com.bluemobi.tools;

import android.content.Context;

public class Utility {

	/** 屏幕宽度，像素 */
	public static int getsW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度，像素 */
	public static int getsH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
