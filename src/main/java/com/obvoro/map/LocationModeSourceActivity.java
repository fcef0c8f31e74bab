/*
 * Shows the saved location and a list of nearby users from the server. initView reads the
 * coordinates saveUtil holds and builds the location text. getData then sends those same
 * coordinates with the user id and fills the list that NearbyAdapter renders. prepareLoading runs
 * before the request, and loadFinish runs when its callback arrives.
 */
package com.obvoro.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.adapter.JobBaseAdapter;
import com.obvoro.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title: LocationModeSourceActivity<br>
 * Description:我的位置与附近的人（getnearbylist）<br>
 * 地图本身只以文字面板代替。
 */
public class LocationModeSourceActivity extends BaseActivity {

	private TextView tv_mine_location;
	private ListView lv_nearby_location;
	private NearbyAdapter adapter;
	/**
	 * Shared with the adapter through setList and refilled in place, so notifyDataSetChanged is
	 * enough to redraw.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set in initView before getData reads them. With no saved location both are empty, and the
	 * request still goes out with empty values.
	 */
	private String longitude, latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_source);
		initView();
		prepareLoading();
		getData();
	}

	private void initView() {
		initUtil();
		// 从“我的”进入时显示返回
		setActionBarLeft(getIntent().getBooleanExtra("isFromMe", false));
		setTitle("附近的人");
		tv_mine_location = (TextView) findViewById(R.id.tv_mine_location);
		lv_nearby_location = (ListView) findViewById(R.id.lv_nearby_location);
		// The empty view shows whenever the list has no rows, including before the first response
		// and after a null result.
		lv_nearby_location.setEmptyView(findViewById(R.id.tv_empty_location));
		adapter = new NearbyAdapter(this);
		adapter.setList(list);
		lv_nearby_location.setAdapter(adapter);

		// 我的位置：MainActivity 定位后保存的经纬度
		longitude = getText(saveUtil.getStringFromEditPop("longitude"));
		latitude = getText(saveUtil.getStringFromEditPop("latitude"));
		// A missing value for either coordinate counts as not located.
		if (longitude.equals("") || latitude.equals("")) {
			tv_mine_location.setText("我的位置：暂未定位");
		} else {
			// City and city_area are joined with no separator. Example: longitude 120.1 and
			// latitude 30.2 give a second line of "经度 120.1，纬度 30.2".
			tv_mine_location.setText("我的位置：" + getText(saveUtil.getStringFromEditPop("city"))
					+ getText(saveUtil.getStringFromEditPop("city_area"))
					+ "\n经度 " + longitude + "，纬度 " + latitude);
		}
	}

	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("longitude", longitude);
		parmas.put("latitude", latitude);
		httpUtil.getNearbylist(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				// loadFinish runs first, whatever the outcome.
				loadFinish();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil.getString(R.string.load_error));
						break;
					}
					if (getText(http_data.get("code")).equals("200")) {
						ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("result");
						// The list is cleared only on code 200, so an error keeps the rows already
						// shown.
						list.clear();
						if (data != null) {
							list.addAll(data);
						}
						adapter.notifyDataSetChanged();
					} else {
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.load_error));
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			// Position 0 is the left button, shown only when isFromMe is true.
			finish();
			break;
		}
	}

	/** 附近的人：昵称与距离 */
	private static class NearbyAdapter extends JobBaseAdapter {

		public NearbyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views carry no holder, so both TextViews are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
			}
			HashMap<String, Object> item = list.get(position);
			TextView tv_name_nearby = (TextView) convertView.findViewById(R.id.tv_name_nearby);
			TextView tv_distance_nearby = (TextView) convertView.findViewById(R.id.tv_distance_nearby);
			tv_name_nearby.setText(getText(item.get("nickname")));
			// The distance is shown exactly as the server's text, with no unit added.
			tv_distance_nearby.setText(getText(item.get("distance")));
			return convertView;
		}
	}
}
