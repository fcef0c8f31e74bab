/*
 * Shows a selectable list of names, each stored in checkMap under "key" plus the row index with
 * the row's name as the value. Tapping a row checks or unchecks it under one of three modes:
 * single choice, a bounded multi-choice capped at maxChecks, or unbounded multi-choice. Each
 * change is saved to preferences under the search type's name and reported to up to two listeners.
 * setList resets checkMap, so the list must be set before any selection call, and programmatic
 * selection goes through the setSelected and setSelecte variants.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.ResourceUtil;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 职能 行业 职位列表
 */
public class IndustryAdapter extends JobBaseAdapter {

	private ListView listView;
	/**
	 * This value is both the type reported to listeners and the preference key on each toggle, and
	 * its shared position field is overwritten on clicks.
	 */
	private EnumUtil.SearchEnum searchEnum = EnumUtil.SearchEnum.CLASS;
	private JobsListener.OnSelectListener onSelectListener;
	private JobsListener.OnTemplateListener onTemplateListener;

	private int selected = 0;
	private boolean isSingle = false;// 单选

	private boolean isMult = false; // 职位列表用，是否多选
	/**
	 * The cap applies only when neither single mode nor multi mode is on.
	 */
	private int maxChecks = 3; // 最多三个

	private ShowUtil showUtil = JobsAppliaction.getInstance().getShowUtil();
	private ResourceUtil resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	private SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();

	public IndustryAdapter(Context context) {
		super(context);
	}

	public void setSelected(int selecte) {
		selected = selecte;

		// In multi mode nothing changes except the remembered index; the empty-list guard avoids
		// indexing into an empty list.
		if (!isMult && list.size() > 0) {
			checkMap.clear();
			checkMap.put("key" + selected, list.get(selected).get("name"));

			if (onSelectListener != null && searchEnum != null) {
				onSelectListener.OnSelectFinish(searchEnum, checkMap);
			}

		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * This works like setSelected but does not notify the listener, and it also scrolls the
	 * attached list view to the row if one is set.
	 */
	public void setSelecte(int selecte) {
		selected = selecte;
		if (!isMult) {
			checkMap.clear();
			checkMap.put("key" + selected, list.get(selected).get("name"));
		}
		if (listView != null) {
			listView.setSelection(selecte);
		}
	}

	/**
	 * 设置选中的行业
	 * 
	 * @param selecte
	 */
	public void setSelected(int selecte, boolean isMult) {
		// The isMult parameter shadows the field, so only the argument decides whether earlier
		// choices are cleared. The listener is called unconditionally and must already be set.
		selected = selecte;

		if (!isMult)
			checkMap.clear();
		checkMap.put("key" + selected, list.get(selected).get("name"));

		onSelectListener.OnSelectFinish(searchEnum, checkMap);
	}

	public void setCheckMap(HashMap<String, Object> checkMap) {
		if (checkMap != null) {
			Iterator<Map.Entry<String, Object>> iterator = checkMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> me = iterator.next();
				Tools.Log("key=" + me.getKey() + " value=" + me.getValue());
			}
			// A map holding "key-1" is rejected and the current selection is kept; other non-null
			// maps replace it by reference, so later clicks change the caller's map.
			if (checkMap.containsKey("key-1")) {
				return;
			}
			this.checkMap = checkMap;
		}
	}

	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		// A new list always starts with an empty selection, because old row indexes would point at
		// different rows.
		checkMap = new HashMap<String, Object>();
	}

	public void setOnSelectListener(EnumUtil.SearchEnum searchEnum,
			JobsListener.OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
		this.searchEnum = searchEnum;
	}

	public void setOnSelectListener(
			JobsListener.OnTemplateListener onTemplateListener) {
		this.onTemplateListener = onTemplateListener;
	}

	/**
	 * 是否单选，单选直接返回
	 * 
	 * @param isSingle
	 */
	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void setMult(boolean isMult) {
		this.isMult = isMult;
	}

	/**
	 * 最多多少个
	 * 
	 * @param maxChecks
	 */
	public void setMaxChecks(int maxChecks) {
		this.maxChecks = maxChecks;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address_check, null);

			holder.tv_address_sdialog = (TextView) convertView
					.findViewById(R.id.tv_address_sdialog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder holder1 = holder;
		holder.tv_address_sdialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until setList or setCheckMap has provided a map.
				if (checkMap == null) {
					return;
				}
				boolean isChecked = checkMap.containsKey("key" + position);
				if (!isSingle) {
					// For example, with maxChecks 3 and three rows checked, tapping a fourth
					// unchecked row shows the limit toast and changes nothing. Unchecking a
					// checked row is always allowed.
					if (!isChecked && checkMap.size() == maxChecks
							&& !isMult) {
						showUtil.showToast(resourceUtil
								.getString(R.string.dialog_checks_s)
								+ maxChecks
								+ resourceUtil
										.getString(R.string.dialog_checks_e));

						return;
					}
				} else { // 单选，直接清除
					// In single mode, picking a new row first drops the previous choice; tapping
					// the checked row falls through and unchecks it.
					if (!isChecked && checkMap.size() > 0) {
						checkMap.clear();
					}
				}
				// setCheck updates the map and this row's view directly, and notifyDataSetChanged
				// then redraws the other rows, such as the one cleared in single mode.
				setCheck(position, isChecked);
				notifyDataSetChanged();

				if (onSelectListener != null) {
					// The template type receives the tapped row's map; every other type receives
					// the whole selection plus the tapped index.
					if (searchEnum == EnumUtil.SearchEnum.TEMPLATE) {
						onSelectListener.OnSelectFinish(searchEnum,
								list.get(position));
					} else {
						searchEnum.position = String.valueOf(position);
						onSelectListener.OnSelectFinish(searchEnum, checkMap);

					}
				}

				if (onTemplateListener != null) {
					// For the objective tag, the ids and names of all checked rows are joined with
					// commas in the map's iteration order, which is not row order.
					if (searchEnum.tag.equals("objective")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("typeId",
								getText(list.get(position).get("typeId")));
						Iterator<Map.Entry<String, Object>> iter = checkMap.entrySet().iterator();
						int i = 0;
						StringBuilder id = new StringBuilder(), name = new StringBuilder();

						while (iter.hasNext()) {
							Map.Entry<String, Object> m = iter.next();
							// substring(3) removes the "key" prefix, so "key5" gives row 5, and
							// that row's id is appended. If parsing or lookup fails, the id is
							// skipped but its comma stays.
							String key = m.getKey().substring(3);
							if (i > 0) {
								id.append(",");
								name.append(",");
							}
							try {
								id.append(getText(list
										.get(Integer.valueOf(key)).get("id")));
							} catch (Exception e) {

							}

							name.append(m.getValue());
							i++;
						}
						map.put("id", id.toString());
						map.put("name", name.toString());
						onTemplateListener.onSelected(map);
					} else {
						// Other template cases are reported only when the tap left the row
						// checked.
						if (checkMap.containsKey("key" + position)) {
							onTemplateListener
									.onSelected(list.get(position));
						}
					}
				}
			}

			private void setCheck(int position, boolean isChecked) {
				if (!isChecked) { // 未选中，增加
					checkMap.put("key" + position,
							getText(list.get(position).get("name")));
					if (searchEnum != null) {
						// On check, the row index is saved under the search type's name. In
						// non-multi mode an uncheck saves -1, while a multi-mode uncheck leaves
						// the saved value alone.
						saveUtil.setIntToEditPop(searchEnum.name(), position);
					}
				} else {
					checkMap.remove("key" + position);
					if (!isMult && searchEnum != null) {
						saveUtil.setIntToEditPop(searchEnum.name(), -1);
					}
				}
				setView(holder1, !isChecked);
			}
		});
		holder.tv_address_sdialog.setText(getText(list.get(position)
				.get("name")));
		// A null map draws every row as checked.
		setView(holder, checkMap == null
				|| checkMap.get("key" + position) != null);

		return convertView;
	}

	private void setView(ViewHolder holder, boolean isChecked) {
		// A checked row shows the tick on the right and the highlight background; an unchecked row
		// uses plain colours.
		holder.tv_address_sdialog
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						isChecked ? R.drawable.ic_flow_check
								: R.color.white, 0);
		holder.tv_address_sdialog
				.setBackgroundResource(isChecked ? R.color.gray_sdialog_select
						: R.color.transparent);
	}

	/**
	 * This clears only the selection and keeps the rows; notifyDataSetChanged redraws them all
	 * unchecked.
	 */
	public void clear() {
		if (checkMap != null) {
			checkMap.clear();
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView tv_address_sdialog;

	}

}
