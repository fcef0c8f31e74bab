// 替代高德导航 SDK 的 AMapNavi（SDK 是设备与渲染部分，此为自写的简单替身）：
// 单例，只记下导航事件的接收者，不做导航。
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {

	private static AMapNavi instance;
	private AMapNaviListener listener;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
		synchronized (AMapNavi.class) {
			instance = null;
		}
	}
}
