/*
 * Lists languages with their name and a type label looked up from a string array. A delete mode
 * shows a checkbox on each row and makes the whole row toggle it. Selections are kept in checkMap
 * as the row index as a string mapped to the row's id, and callers read them back through
 * getCheckMap.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoro.R;

import java.util.HashMap;

public class LanguangeAdapter extends JobBaseAdapter {

	private boolean isDeleteMode = false;
	private String[] types;

	public LanguangeAdapter(Context context) {
		super(context);

		checkMap = new HashMap<String, Object>();

		types = context.getResources().getStringArray(R.array.ays_language_type);
	}

	public HashMap<String, Object> getCheckMap() {
		return checkMap;
	}

	/**
	 * A null map is ignored, so the adapter always keeps a usable selection map; a non-null one
	 * replaces it by reference.
	 */
	public void setHashMap(HashMap<String, Object> checkMap) {
		if (checkMap != null) {
			this.checkMap = checkMap;
		}
	}

	public void setSelectAll(boolean isSelectAll) {
		// Clearing first means that passing false unselects everything. Passing true maps every
		// index to its row's id, for example "0" to the first row's id.
		checkMap.clear();
		if (isSelectAll) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				checkMap.put(String.valueOf(i), list.get(i).get("id"));
			}
		}
		notifyDataSetChanged();
	}

	public void setDelete(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_languange_list, null);

			holder.tv_check_item_languange = (TextView) convertView.findViewById(R.id.tv_check_item_languange);
			holder.tv_name_item_languange = (TextView) convertView
					.findViewById(R.id.tv_name_item_languange);
			holder.tv_type_item_languange = (TextView) convertView
					.findViewById(R.id.tv_type_item_languange);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = getText(list.get(position).get("name")); //语言名称
		holder.tv_name_item_languange.setText(name);
		String type = getText(list.get(position).get("type"));
		if (type.length() > 0) {
			// The stored type is 1-based, so "2" shows types[1]. It must be numeric and within the
			// array length.
			type = types[Integer.valueOf(type) - 1];
			holder.tv_type_item_languange.setText(type);
		}
		// The checkbox is visible only in delete mode, although its listener is attached on every
		// call.
		holder.tv_check_item_languange.setVisibility(isDeleteMode ? View.VISIBLE
				: View.GONE);

		holder.tv_check_item_languange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles this row's entry in the selection, and the redraw updates the
				// checkbox image.
				boolean isCheck = checkMap.containsKey(String.valueOf(position));
				if (!isCheck) {
					checkMap.put(String.valueOf(position), getText(list.get(position).get("id")));
				} else {
					checkMap.remove(String.valueOf(position));
				}
				notifyDataSetChanged();
			}
		});

		if (isDeleteMode) {
			boolean isCheck = checkMap.containsKey(String.valueOf(position));
			holder.tv_check_item_languange
					.setBackgroundResource(isCheck ? R.drawable.ic_checkbox_check
							: R.drawable.ic_checkbox_default);

			// In delete mode a tap anywhere on the row toggles the same entry as the checkbox.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isCheck = checkMap.containsKey(String.valueOf(position));
					if (!isCheck) {
						checkMap.put(String.valueOf(position), getText(list.get(position).get("id")));
					} else {
						checkMap.remove(String.valueOf(position));
					}
					notifyDataSetChanged();
				}
			});
		} else {
			// Outside delete mode, the row listener left by an earlier delete-mode pass on this
			// recycled view is removed.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_check_item_languange, tv_name_item_languange,
				tv_type_item_languange;
	}
}
