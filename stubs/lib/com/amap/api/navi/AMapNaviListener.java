// 替代高德导航 SDK 的 AMapNaviListener（SDK 是设备与渲染部分，此为自写的简单替身）：导航事件的接收者。
package com.amap.api.navi;

/**
 * Declares no methods, whereas the SDK interface declares the navigation event callbacks.
 */
public interface AMapNaviListener {
}
