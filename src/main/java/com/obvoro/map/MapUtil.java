/*
 * Gets the device position from the system location service and hands it to one listener on the
 * main thread. setLocationListener first replays the newest cached fix from GPS or network, then
 * keeps both providers reporting. Every fix goes through onLocationChanged, which looks up city,
 * district and street on a worker thread and posts the result through the main-thread handler. The
 * listener field is read at delivery time, and removeLoaction ends the updates.
 */
package com.obvoro.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.Tools;

import java.util.List;

/**
 * 定位工具：用系统 LocationManager 取位置（最后一次位置，再持续监听 GPS 与网络定位），
 * 能用 Geocoder 时在后台线程查出城市、区县、街道，然后在主线程交给监听者。
 */
public class MapUtil implements LocationListener {

	private static MapUtil instance;
	private final Context context;
	private final LocationManager locationManager;
	/**
	 * Bound to the main looper so listener callbacks run on the UI thread, whatever thread
	 * produced the fix.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JobsListener.OnLocationListener listener;

	private MapUtil(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized MapUtil getIntance(Context context) {
		// 应用换了（如每个测试一个新的应用）时重建
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MapUtil(context);
		}
		return instance;
	}

	/** 设置监听并开始定位：先交出最后一次的位置，再等新的位置 */
	public void setLocationListener(JobsListener.OnLocationListener listener) {
		this.listener = listener;
		if (locationManager == null) {
			return;
		}
		List<String> providers = locationManager.getAllProviders();
		String[] wanted = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		Location last = null;
		// Of the providers the device has, this keeps the fix with the largest timestamp; for
		// example, a GPS fix at time 5000 beats a network fix at 3000. Each provider is asked for
		// updates at most every 10 s or 10 m of movement.
		for (String provider : wanted) {
			if (!providers.contains(provider)) {
				continue;
			}
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
			} catch (SecurityException e) {// 没有定位权限
				Tools.Log("定位权限不足:" + provider);
			}
		}
		// The cached fix takes the same geocoding path as live ones. With no cached fix, nothing
		// is sent until the first update.
		if (last != null) {
			onLocationChanged(last);
		}
	}

	/** 停止定位 */
	public void removeLoaction() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		final AMapLocation amapLocation = new AMapLocation(location);
		// Geocoder lookups block, so they run on a fresh thread. A failed or empty lookup still
		// delivers the position with the address fields untouched.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(context).getFromLocation(
								amapLocation.getLatitude(), amapLocation.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address address = list.get(0);
							amapLocation.setCity(text(address.getLocality()));
							amapLocation.setDistrict(text(address.getSubLocality()));
							amapLocation.setStreet(text(address.getThoroughfare()));
						}
					} catch (Exception e) {// 查不到地名时城市等留空
						Tools.Log("地名查询失败:" + e.getMessage());
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the post runs, so a listener set or cleared in
						// the meantime decides who gets the result.
						if (listener != null) {
							listener.onResult(amapLocation);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Turns missing address parts into empty text, so a successful lookup never sets a null city,
	 * district or street.
	 */
	private String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
