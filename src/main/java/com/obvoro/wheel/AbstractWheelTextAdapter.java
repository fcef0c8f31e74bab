/*
 * Base class for wheel item adapters: subclasses give the count and the text, and getItem builds
 * or reuses a view and writes the text into it. WheelView passes its recycled views in as
 * cachedView.
 */
package com.obvoro.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字条目适配器：条目由itemResource布局生成(为0时用代码建的TextView)，
 * 文字写进itemTextResource指定的TextView(为0时条目本身就是TextView)
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 条目数
	 */
	public abstract int getItemsCount();

	/**
	 * 第index项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 第index项的视图，cachedView不为null时复用；index越界时返回null
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Callers treat null as having no view for that index.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			view = newItemView(parent);
		}
		TextView textView = null;
		if (itemTextResourceId != 0) {
			// If no view has this id, textView stays null and the text is not set.
			textView = (TextView) view.findViewById(itemTextResourceId);
		} else if (view instanceof TextView) {
			textView = (TextView) view;
		}
		if (textView != null) {
			CharSequence text = getItemText(index);
			// Null text becomes empty so a reused view does not keep its previous text.
			textView.setText(text == null ? "" : text);
		}
		return view;
	}

	private View newItemView(ViewGroup parent) {
		if (itemResourceId != 0) {
			// The parent only supplies layout parameters; the view is not attached to it.
			return inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		// 8 dp, truncated rather than rounded.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}
}
