/*
 * Feeds a fixed array of strings to a wheel picker, inflating item_wheel rows and writing
 * contents[index] into each row's text view. The count is the array length, so an index outside it
 * throws ArrayIndexOutOfBoundsException.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.wheel.AbstractWheelTextAdapter;

public class PopWheelAdapter extends AbstractWheelTextAdapter {
	private String[] contents;

	public PopWheelAdapter(Context context, String[] contents) {
		super(context, R.layout.item_wheel, 0);
		this.contents = contents;
		setItemTextResource(R.id.tv_item_wheel);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView item = (TextView) view.findViewById(R.id.tv_item_wheel);
		item.setText(contents[index]);
		return view;
	}

	@Override
	public int getItemsCount() {
		return contents.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return contents[index];
	}
}
