/*
 * Base list adapter shared by the screens' adapters. It holds the row list of string-keyed maps,
 * an optional selection map, the context or activity, and a type tag. Subclasses override getView
 * and use getText for display.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvoro.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class JobBaseAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<HashMap<String, Object>> list;
	public HashMap<String, Object> checkMap;
	public BaseActivity activity;
	public int type = 1;// 当前列表的类别

	public JobBaseAdapter(Context context) {
		this.context = context;
	}

	public JobBaseAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public JobBaseAdapter(Context context, BaseActivity activity) {
		this.context = context; 
		this.activity = activity;

	}

	public HashMap<String, Object> getCheckMap() {
		return checkMap;
	}

	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	public int getCount() {
		// This requires setList to have been called; a null list throws.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position minus one, clamped at zero: 0 and 1 both give 0, and 5 gives 4.
		return position - 1 < 0 ? 0 : position - 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return convertView;
	}

	public String getText(Object object) {
		if (object != null) {
			// This trims and compares case-insensitively, so " NULL " gives "" and " abc " gives
			// "abc". A null object also gives "".
			if (object.toString().trim().toLowerCase().equals("null")) {
				return "";
			} else {
				return object.toString().trim();
			}
		}
		return "";
	}
}
