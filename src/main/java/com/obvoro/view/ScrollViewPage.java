/*
 * A ViewPager that claims each gesture from its ancestors on ACTION_DOWN and gives it back on any
 * move whose vertical distance from the down point exceeds the horizontal one, letting an outer
 * vertical scroller take over.
 */
package com.obvoro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可以上下滚动的列表、ScrollView里的ViewPager：横向滑动时不让外层拦截
 */
public class ScrollViewPage extends ViewPager {

	private float downX, downY;

	public ScrollViewPage(Context context) {
		super(context);
	}

	public ScrollViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			// getAction is not masked, so pointer-down and pointer-up events of a second finger
			// match neither case.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 竖向为主的滑动交还给外层
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
