/*
 * Builds and drives a three-column province, city and area picker shown in a bottom PopupWindow.
 * showDialog reads the prefilled address and a mode from the anchor view's tag, then calls
 * initAddress, which loads the columns through getAddress on first use and marks the initial picks
 * from that filter or from the saved local address. onItemClick reloads the columns to the right
 * of a clicked row, and the done button joins the area values in mSelectResult into the result
 * handed to the caller. Lists, indexes and mode flags stay on the instance, so a later showDialog
 * on the same object reuses them.
 */
package com.obvoro.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.adapter.AddressAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.sqlite.SqliteDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description:地址工具类
 * 
 */
public class AddressUtil implements OnItemClickListener {
	// 该资源工具类提供各种类型资源的获取方法
	private ResourceUtil resourceUtil;
	private Context context;
	private BaseActivity activity;
	// 3个地址列表
	private ListView listview0, listview1, listview2;
	// 每个条目的分割线
	private TextView tv_line1, tv_line2;
	// 3个对应列表的适配器
	private AddressAdapter addressAdapter0, addressAdapter1, addressAdapter2;
	// 3个地址的实体集合
	private ArrayList<HashMap<String, Object>> city0, city1, city2;
	// 每个地址的索引
	private int address0 = 1, address1 = 1;
	// 固定的地址信息，如果为本地城市则是固定的城市
	private String filter;
	// 是否是本地城市查询
	private boolean isLocal = false, isSingle = false, isNativeplace = false;
	// 标记本地城市的SharePreferences保存内容
	private SaveUtil saveUtil;
	// 保存选择地点的结果数据
	private HashMap<String, Object> mSelectResult = new HashMap<String, Object>();

	/**
	 * resourceUtil is taken once from the application singleton; getAddress and showDialog read
	 * their labels from it.
	 */
	public AddressUtil(final Context context, final BaseActivity activity) {
		this.context = context;
		this.activity = activity;
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	}

	/**
	 * @Description:初始化地址数据相关的附加控件
	 * @param ll_wheel_sdialog
	 */
	public void initAddress(LinearLayout ll_wheel_sdialog) {
		// A fresh view is inflated on every call and replaces whatever ll_wheel_sdialog held,
		// while the list and adapter fields are reused when already set.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_address_sdialog, null);
		listview0 = (ListView) view.findViewById(R.id.listview0_address);
		listview1 = (ListView) view.findViewById(R.id.listview1_address);
		listview2 = (ListView) view.findViewById(R.id.listview2_address);
		tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
		tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
		listview0.setOnItemClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		// 默认Index为第一个
		if (isNativeplace) {
			// Native-place mode starts at row 0 of each column because its first column has no 不限
			// head; the other modes start at 1, past the row 0 that onItemClick ignores.
			address0 = 0;
			address1 = 0;
		}
		if (city0 == null) {
			city0 = new ArrayList<HashMap<String, Object>>();
		}
		if (city1 == null) {
			city1 = new ArrayList<HashMap<String, Object>>();
		}
		if (city2 == null) {
			city2 = new ArrayList<HashMap<String, Object>>();
		}
		// Data loads only while the first column is empty, so later calls show the cached lists
		// and the indexes left by earlier clicks.
		boolean isNew = city0.size() == 0;
		if (isNew) {
			// Level 2 asks getCityNames for every type 2 row; native-place mode uses level 1,
			// which getAddress answers with its two fixed China and overseas entries.
			int level = 2;
			// 是否是籍贯或者出身地,如果是则不显示不限
			if (isNativeplace) {
				level = 1;
			} else {
				// 不限
				HashMap<String, Object> headMap0 = new HashMap<String, Object>();
				headMap0.put("name", "不限");
				city0.add(headMap0);
			}
			city0.addAll(getAddress(level, 0));
			int position = city0.size();
			// 新增过滤地址设置滑动选择
			filter = getText(filter);
			String[] splitFilter = filter.split(",");
			// With two or more filter parts, the first part picks address0 by exact name, and if
			// several rows match, the last one wins. With fewer parts, the saved provider is
			// matched the same way.
			if (splitFilter != null && splitFilter.length > 1) {
				for (int i = 0; i < position; i++) {
					if (city0.get(i).get("name").equals(splitFilter[0])) {
						// 如果有固定数据，那么索引为加一的值
						address0 = i;
					}
				}
			} else {
				// 固定本地地区省份
				if (saveUtil == null) {
					// saveUtil is fetched lazily here. The city lookup below uses it without a
					// check, which holds because both branches test the same filter length.
					saveUtil = JobsAppliaction.getInstance().getSaveUtil();
				}
				String provider = saveUtil.getStringFromEditPop("provider");
				if (provider.length() > 0) {
					int len = city0.size();
					for (int i = 0; i < len; i++) {
						if (city0.get(i).get("name").equals(provider)) {
							// 如果有固定数据，那么索引为加一的值
							address0 = i;
						}
					}
				}
			}
			// In native-place mode address0 1 is the overseas entry. It has no children, so the
			// city and area columns share one 境外 row with no id, and no database lookup happens.
			if (isNativeplace && address0 == 1) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", "境外");
				city1.add(map);
				city2.add(map);
			} else {
				// Otherwise the cities come from getAddress(level + 1, id of the chosen row);
				// outside native-place mode this is level 3, which returns the chosen province row
				// plus every row whose parent_id is its id.
				city1 = getAddress(level + 1, Integer.valueOf(city0.get(address0).get("id").toString()));
			}
			// 城市
			splitFilter = filter.split(",");
			// The city index is chosen like the province index: by the second filter part, else by
			// the saved city.
			if (splitFilter != null && splitFilter.length > 1) {
				int len = city1.size();
				for (int i = 0; i < len; i++) {
					if (city1.get(i).get("name").equals(splitFilter[1])) {
						address1 = i;
					}
				}
			} else {
				// 固定本地地区城市
				String city = saveUtil.getStringFromEditPop("city");
				if (city.length() > 0) {
					int len = city1.size();
					for (int i = 0; i < len; i++) {
						if (city1.get(i).get("name").equals(city)) {
							address1 = i;
						}
					}
				}
			}
			// Areas load from the chosen city in every case except native overseas, whose area
			// list already holds the 境外 row.
			if (!isNativeplace || (isNativeplace && address0 == 0)) {
				city2 = getAddress(level + 2, Integer.valueOf(city1.get(address1).get("id").toString()));
			}
			// 大的地址如果为固定本地地址的时候，少项
			if (isSingle) {
				// In single mode the first area entry is dropped before the list reaches the
				// adapter.
				city2.remove(0);
			}
		}
		if (addressAdapter0 == null) {
			addressAdapter0 = new AddressAdapter(context, 0);
		}
		if (addressAdapter1 == null) {
			addressAdapter1 = new AddressAdapter(context, 1);
		}
		if (addressAdapter2 == null) {
			addressAdapter2 = new AddressAdapter(context, 2);
		}
		addressAdapter0.setList(city0);
		addressAdapter1.setList(city1);
		addressAdapter2.setList(city2);
		// 多选
		if (isLocal || isSingle || isNativeplace) {
			// Local, single and native-place modes call setSingle on the area adapter; only the
			// plain mode calls setIsMult.
			addressAdapter2.setSingle(true);
		} else {
			addressAdapter2.setIsMult(true);
		}
		listview0.setAdapter(addressAdapter0);
		listview1.setAdapter(addressAdapter1);
		listview2.setAdapter(addressAdapter2);
		// A column is highlighted only when it has rows; the dividers and the second and third
		// lists become visible only when their column has data.
		if (city0.size() > 0) {
			addressAdapter0.setSelected(address0);
			addressAdapter0.notifyDataSetChanged();
		}
		if (city1.size() > 0) {
			tv_line1.setVisibility(View.VISIBLE);
			listview1.setVisibility(View.VISIBLE);
			addressAdapter1.setSelected(address1);
			addressAdapter1.notifyDataSetChanged();
		}
		if (city2.size() > 0) {
			tv_line2.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.VISIBLE);
			HashMap<String, Object> checkMap = new HashMap<String, Object>();
			String[] split = filter.split(",");
			// With a full filter, every part from the third on is joined without separators, and
			// each area whose trimmed name occurs in that text is checked; e.g.
			// "P,C,Nanshan,Futian" gives "NanshanFutian", so Nanshan and Futian match, as would
			// any area whose name is a substring of them.
			if (split != null && split.length > 1) {
				StringBuilder stringBuilder = new StringBuilder();
				int size = city2.size();
				int lenFilter = split.length;
				for (int i = 0; i < lenFilter; i++) {
					if (i > 1) {
						stringBuilder.append(split[i]);
					}
				}
				String filtertext = stringBuilder.toString();
				for (int i = 0; i < size; i++) {
					String text = getText(city2.get(i).get("name"));
					if (filtertext.contains(text)) {
						int index;
						// Native-place keys are one lower because entry 0 of this list is removed
						// further down; the result is clamped at 0, so i 1 gives key0.
						if (isNativeplace) {
							index = i - 1;
						} else {
							index = i;
						}
						// Each key is "key" plus the position, e.g. key3, and its value is the
						// area name that the done button later joins.
						checkMap.put("key" + (index > 0 ? index : 0), text);
					}
				}
			} else {
				if (isLocal) {
					// Without a filter, local mode checks the area whose name equals the city_area
					// saved by the last local selection.
					String city_area = saveUtil.getStringFromEditPop("city_area");
					if (city_area.length() > 0) {
						int size = city2.size();
						for (int i = 0; i < size; i++) {
							String text = getText(city2.get(i).get("name"));
							if (text.equals(city_area)) {
								checkMap.put("key" + i, city_area);
							}
						}
					}
				}
			}
			addressAdapter2.setCheckMap(checkMap);
			mSelectResult = checkMap;
			// mSelectResult也同时指向checkMap
			addressAdapter2.notifyDataSetChanged();
		}
		// 处理大的地址的时候境外的时候不显示
		if (isNew && isNativeplace && address0 != 1) {
			// The i - 1 key shift above matches this removal: area i before it sits at i - 1 after
			// it.
			if (city2.size() > 0) {
				city2.remove(0);
			}
		}
		// 该参数控制当点击地址控件之后是否要立即返回最终结果
		addressAdapter2.setIsAuit(isSingle || isNativeplace);
		EnumUtil.SearchEnum.ADDRESS.setPosition("0");
		EnumUtil.SearchEnum.ADDRESS.setPosition("1");
		EnumUtil.SearchEnum.ADDRESS.setPosition("2");
		addressAdapter0.setListView(listview0);
		addressAdapter1.setListView(listview1);
		addressAdapter2.setListView(listview2);
		listview0.setSelected(true);
		listview1.setSelected(true);

		// Each list is positioned at the row before its pick, e.g. address0 5 positions at row 4;
		// indexes 0 and 1 both go to row 0.
		listview0.setSelection(address0 < 1 ? 0 : address0 - 1);
		listview1.setSelection(address1 < 1 ? 0 : address1 - 1);
		addressAdapter2.setSelectarea(filter);
		addressAdapter2.setOnSelectListener(EnumUtil.SearchEnum.ADDRESS, onSelectListener);
		// Clearing the container first means repeated calls leave a single picker in it.
		ll_wheel_sdialog.removeAllViews();
		ll_wheel_sdialog.addView(view);
	}

	/**
	 * @Description:显示dialog 选择地址
	 * @param city_area
	 *            null or address
	 */
	public void showDialog(View startView, final JobsListener.OnSearchListener onSearchListener, String city_area, boolean isLocal) {
		// Without an anchor nothing is shown, since the popup is placed relative to startView.
		if (startView == null) {
			return;
		}
		this.filter = getText(city_area);
		this.isLocal = isLocal;
		// The anchor's tag picks the mode: "isSingle" or "nativeplace". These flags are only ever
		// set to true, so a mode stays on for this instance once seen.
		final String s = (String) getText(startView.getTag());
		if (s.equals("isSingle")) {
			isSingle = true;
		}
		if (s.equals("nativeplace")) {
			isNativeplace = true;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialogitem_contens, null);
		LinearLayout ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		LinearLayout ll_wheel_sdialog = (LinearLayout) view.findViewById(R.id.ll_wheel_sdialog);
		ll_pop_sdialog.measure(0, 0);
		ll_pop_sdialog.setMinimumHeight(Utility.getsH(context) / 2);
		TextView iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		TextView iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		TextView tv_poptitle_sdialog = (TextView) view.findViewById(R.id.tv_poptitle_sdialog);
		LinearLayout ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		View view_load = view.findViewById(R.id.view_load);
		tv_poptitle_sdialog.setText(resourceUtil.getString(R.string.dialog_address_chose));
		ll_loading.setVisibility(View.VISIBLE);
		initAddress(ll_wheel_sdialog);
		view_load.setVisibility(View.GONE);
		// The popup is full width and focusable; touching outside it, the outer layout or the back
		// text all dismiss it.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Utility.getsH(context) / 2, true);
		ll_pop_sdialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		iv_back_sdialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		iv_done_sdialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				HashMap<String, Object> map = null;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				StringBuilder sb = new StringBuilder();
				// Values are joined with commas in HashMap iteration order, which need not match
				// list order.
				Iterator<Map.Entry<String, Object>> iterator = mSelectResult.entrySet().iterator();
				int i = 0;
				while (iterator.hasNext()) {
					Map.Entry<String, Object> map1 = iterator.next();
					if (i > 0) {
						sb.append(",");
					}
					sb.append(map1.getValue());
					i++;
				}
				// map stays null when no area value was collected, so an empty selection only
				// closes the popup and the listener is not called.
				if (sb.length() > 0) {
					map = new HashMap<String, Object>();
				}
				if (map != null) {
					String provider = getText(city0.get(address0).get("name"));
					String city = getText(city1.get(address1).get("name"));
					// header is "province,city" from the current indexes, e.g. rows named P and C
					// give "P,C"; area holds the joined selection.
					map.put("header", new StringBuilder(String.valueOf(provider)).append(",").append(city).toString());
					map.put("area", sb.toString());
					// Local mode saves the three names under provider, city and city_area, which
					// the next initAddress uses to preselect them.
					if (isLocal && mSelectResult.size() > 0) {
						if (saveUtil == null) {
							saveUtil = JobsAppliaction.getInstance().getSaveUtil();
						}
						saveUtil.setStringToEditPop("provider", provider);
						saveUtil.setStringToEditPop("city", city);
						saveUtil.setStringToEditPop("city_area", sb.toString());
					}
					if (onSearchListener != null) {
						onSearchListener.OnSearchFinish(view, map);
					}
				}
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(startView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the first two columns react here; clicks in the area column fall to default, and
		// that column's adapter is given onSelectListener instead.
		switch (adapterView.getId()) {
		case R.id.listview0_address:
			// Row 0 of the first column is the 不限 head outside native-place mode and is ignored.
			// An accepted click clears the area picks and rebuilds both lower columns in place.
			if (position != 0 || isNativeplace) {
				mSelectResult.clear();
				addressAdapter0.setSelected(position);
				city1.clear();
				city2.clear();
				if (isNativeplace) {
					address1 = 0;
					address0 = position;
					if (position == 0) {
						// In native-place mode level 1 plus 1 asks for type 2, so city1 becomes
						// every province. The areas then come from city1 entry 0, so city1 needs
						// at least one row.
						city1.addAll(getAddress(Integer.valueOf(city0.get(position).get("level").toString()) + 1, Integer.valueOf(city0.get(position).get("id").toString())));
						city2.addAll(getAddress(Integer.valueOf(city1.get(address1).get("level").toString()) + 1, Integer.valueOf(city1.get(address1).get("id").toString())));
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", "境外");
						city1.add(map);
						city2.add(map);
					}
				} else {
					// The city index resets to 1 and the areas load from city row 1, matching the
					// default that skips city row 0; this needs at least two city rows.
					address1 = 1;
					address0 = position;
					city1.addAll(getAddress(Integer.valueOf(city0.get(position).get("level").toString()) + 1, Integer.valueOf(city0.get(position).get("id").toString())));
					city2.addAll(getAddress(Integer.valueOf(city1.get(1).get("level").toString()) + 1, Integer.valueOf(city1.get(1).get("id").toString())));
				}
				addressAdapter1.setSelected(1);
				addressAdapter2.setList(city2);
				listview2.setSelection(0);
				listview1.setSelected(true);
				listview1.setSelection(0);
				addressAdapter2.clear();
				addressAdapter2.notifyDataSetChanged();
				addressAdapter1.setList(city1);
				addressAdapter1.setSelected(address1);
			}
			break;
		case R.id.listview1_address:
			// Row 0 of the city column is ignored outside native-place mode; in native overseas
			// (address0 1) the single 境外 row is only highlighted.
			if (position != 0 || isNativeplace) {
				if (address0 != 1 || !isNativeplace) {
					mSelectResult.clear();
					address1 = position;
					addressAdapter1.setSelected(position);
					addressAdapter2.clear();
					city2.clear();
					if (city1.size() != 0) {
						HashMap<String, Object> headMap2 = new HashMap<String, Object>();
						headMap2.put("name", city1.get(position).get("name"));
						// Areas reload from the clicked city using its stored level plus 1, and
						// native-place mode then drops the first area entry as initAddress does.
						city2.addAll(getAddress(Integer.valueOf(city1.get(position).get("level").toString()) + 1, Integer.valueOf(city1.get(position).get("id").toString())));
						if (isNativeplace) {
							city2.remove(0);
						}
						listview2.setSelection(0);
						addressAdapter2.notifyDataSetChanged();
					}
				} else {
					addressAdapter1.setSelected(position);
				}
			}
			break;
		default:
			break;
		}
	}

	// 按级别取地址列表，级别为1时返回国内/境外两项，否则从数据库查询
	private ArrayList<HashMap<String, Object>> getAddress(int type, int id) {
		ArrayList<HashMap<String, Object>> name = null;
		// 如果是籍贯或者出身地的时候要额外添加选项
		if (type == 1) {
			// Both fixed entries carry id "0" and level 1, so asking for their children means
			// level 2, which returns every type 2 row whatever id is passed.
			name = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "0");
			map.put("level", type);
			map.put("name", resourceUtil.getString(R.string.person_china));
			name.add(map);
			map = new HashMap<String, Object>();
			map.put("id", "0");
			map.put("level", type);
			map.put("name", resourceUtil.getString(R.string.person_overseas));
			name.add(map);
		} else {
			SqliteDao sqliteDao = new SqliteDao(context);
			name = sqliteDao.getCityNames(type, id);
		}
		return name;
	}

	/**
	 * Returns the trimmed string form, or "" for null or for text reading "null", so callers can
	 * use equals and split without null checks.
	 */
	public String getText(Object object) {
		String text = "";
		if (object != null) {
			text = object.toString().trim();
			if (text.equals("null")) {
				text = "";
			}
		}
		return text;
	}

	/**
	 * 
	 * 作用： 地址选择完成之后的回调接口
	 */
	private JobsListener.OnSelectListener onSelectListener = new JobsListener.OnSelectListener() {
		@Override
		public void onSearchListReturn(ArrayList<HashMap<String, Object>> hashMaps) {

		}

		@Override
		public void onSearchArrayReturn(String[] tags) {

		}

		@Override
		public void OnSelectFinish(EnumUtil.SearchEnum type, HashMap<String, Object> result) {
			// The adapter's result map replaces mSelectResult, which the done button reads; the
			// other two callbacks do nothing.
			mSelectResult = result;
		}
	};

}
