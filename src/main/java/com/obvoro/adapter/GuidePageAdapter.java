/*
 * Pages through a list of ready-made guide views. Each page object is the view itself, which is
 * why isViewFromObject compares by identity.
 */
package com.obvoro.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvoro.util.Tools;

import java.util.ArrayList;

/**
 * 引导页
 * 
 * 
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public GuidePageAdapter() {

	}

	public GuidePageAdapter(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	public void setList(ArrayList<View> mViews) {
		this.mViews = mViews;
	}

	@Override
	public int getCount() {
		// The views must first be supplied through the list constructor or setList; the
		// no-argument constructor leaves the list null.
		return mViews.size();

	}

	@Override
	public Object instantiateItem(View container, int position) {
		Tools.Log("position=" + position);
		// Failures while adding the view are printed and swallowed, and the view is still returned
		// as the page.
		try {
			((ViewPager) container).addView(
					mViews.get(position % mViews.size()), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Positions wrap by modulo; with 3 views, position 4 maps to view 1.
		int size = mViews.size();
		Tools.Log("size=" + size);
		return mViews.get(position % size);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}
}
