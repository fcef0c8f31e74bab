/*
 * Shows the destination passed in the intent and the user's own saved position as text. initView
 * reads the extras and fills the address and my-position lines. showPlace then fills the
 * destination line: it uses the given coordinates directly, or geocodes the address on a worker
 * thread and sets the text back on the UI thread.
 */
package com.obvoro.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.activity.BaseActivity;

import java.util.List;

/**
 * Title: PoiKeywordSearchActivity<br>
 * Description:地址的位置与我的位置（公司路线、活动地址）<br>
 * 有经纬度时直接用，否则用 Geocoder 按地址查；地图本身只以文字面板代替。
 */
public class PoiKeywordSearchActivity extends BaseActivity {

	private TextView tv_address_poi, tv_place_poi, tv_mine_poi;
	private String address, area, longitude, latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_search);
		initView();
		showPlace();
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		setTitle("路线");
		address = getText(getIntent().getStringExtra("address"));
		area = getText(getIntent().getStringExtra("area"));
		longitude = getText(getIntent().getStringExtra("longitude"));
		latitude = getText(getIntent().getStringExtra("latitude"));
		tv_address_poi = (TextView) findViewById(R.id.tv_address_poi);
		tv_place_poi = (TextView) findViewById(R.id.tv_place_poi);
		tv_mine_poi = (TextView) findViewById(R.id.tv_mine_poi);

		tv_address_poi.setText(area + address);
		// 我的位置：MainActivity 定位后保存的经纬度
		String myLng = saveUtil.getStringFromEditPop("longitude");
		String myLat = saveUtil.getStringFromEditPop("latitude");
		// My position is shown only when both saved coordinates are non-empty; otherwise it reads
		// as not yet located.
		if (getText(myLng).equals("") || getText(myLat).equals("")) {
			tv_mine_poi.setText("我的位置：暂未定位");
		} else {
			tv_mine_poi.setText("我的位置：" + getText(saveUtil.getStringFromEditPop("city"))
					+ getText(saveUtil.getStringFromEditPop("city_area"))
					+ "\n经度 " + myLng + "，纬度 " + myLat);
		}
	}

	/** 目的地的位置：给了经纬度就用，否则按地址查 */
	private void showPlace() {
		// Both coordinates must be present; a single one falls through to the address lookup.
		if (!longitude.equals("") && !latitude.equals("")) {
			tv_place_poi.setText("目的地：经度 " + longitude + "，纬度 " + latitude);
			return;
		}
		// Avoids doubling the area. For example, area "A区" with address "A区B路" is used as is,
		// while address "B路" becomes "A区B路".
		final String name = address.startsWith(area) ? address : area + address;
		if (name.equals("") || !Geocoder.isPresent()) {
			tv_place_poi.setText("目的地：未找到该地址的位置");
			return;
		}
		// The placeholder shows at once, because the lookup below finishes later on another
		// thread.
		tv_place_poi.setText("目的地：正在查找位置…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception or empty result keeps this not-found text, so the line never stays
				// on the searching message.
				String text = "目的地：未找到该地址的位置";
				try {
					List<Address> list = new Geocoder(PoiKeywordSearchActivity.this).getFromLocationName(name, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						text = "目的地：经度 " + a.getLongitude() + "，纬度 " + a.getLatitude();
					}
				} catch (Exception e) {
				}
				final String result = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_place_poi.setText(result);
					}
				});
			}
		}).start();
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			finish();
			break;
		}
	}
}
