/*
 * Drives an auto-advancing image banner. setGuidBarData builds one dot indicator and one clickable
 * full-size image page per list entry, puts them into the ScrollViewPage through a
 * GuidePageAdapter, and starts a background thread the first time it runs. That thread watches
 * isReset and, when it is set, posts runnableHandler to the main-thread Handler, which advances
 * the page every 3000 ms while isContinue stays true. onTouch clears isContinue during a press or
 * drag, so the next advance is not reposted; the chain only restarts when setGuidBarData sets
 * isReset again. onPageSelected keeps the caption and dot states in step with the current page,
 * and tapping an image opens WebViewActivity with the link stored in its tag.
 */
package com.obvoro.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.WebViewActivity;
import com.obvoro.adapter.GuidePageAdapter;
import com.obvoro.view.ScrollViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerUtil implements ViewPager.OnPageChangeListener, View.OnTouchListener,
		View.OnClickListener {

	/**
	 * Counter advanced by whatOption and wrapped to stay within 0..size-1 of mGuideBarList; each
	 * setGuidBarData call replaces it with a new counter at zero.
	 */
	private AtomicInteger atom;
	private BaseActivity context;
	private ImageLoader imageLoader;
	private ScrollViewPage vp_community;
	private LinearLayout viewGroup_dot;
	private GuidePageAdapter adapter;
	private TextView tv_title_banner;
	private ArrayList<HashMap<String,Object>> mGuideBarList;
	private ArrayList<View> mViews;
	/**
	 * One indicator per banner entry, index-aligned with mGuideBarList and mViews.
	 */
	private ImageView[] mDots;
	protected static final int CHANGE_VIEWPAPER = 0;
	protected static final int RESTART = 1;
	/**
	 * Incremented by each auto-advance and reduced modulo mViews.size() before use, so it can grow
	 * past the page count.
	 */
	private int mPageIndex = 0;
	/**
	 * Created and started only when still null, so later setGuidBarData calls reuse the running
	 * watcher.
	 */
	private Thread thread;
	/**
	 * Set false by touch down or move; when runnableHandler sees it false it does not schedule the
	 * next advance.
	 */
	private boolean isContinue = true;
	/**
	 * Set by setGuidBarData and consumed by the watcher thread, which then restarts the advance
	 * chain on the main thread.
	 */
	private boolean isReset = false;

	public BannerUtil(BaseActivity context) {
		this.context = context;
		initData();
	}

	public BannerUtil(BaseActivity context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		initData();
	}
	
	private void initData(){
		mViews = new ArrayList<View>();
		mGuideBarList = new ArrayList<HashMap<String,Object>>();
	}

	/**
	 * Registers a global layout listener so PictureUtils.setBanner is applied to the pager on each
	 * layout pass; every setGuidBarData call adds another listener.
	 */
	private void initView() {
		ViewTreeObserver observer = vp_community.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				PictureUtils.setBanner(vp_community);
			}
		});
	}

	/**
	 * Rebuilds dots and pages from list; each entry's title, url and photo values feed the
	 * caption, the click link and the image path. A null list returns before any state changes.
	 */
	public void setGuidBarData(ScrollViewPage vp_community,
			LinearLayout viewGroup_dot, TextView tv_title_banner,
			ArrayList<HashMap<String, Object>> list) {
		if (list == null) {
			return;
		}		
		this.vp_community = vp_community;
		this.viewGroup_dot = viewGroup_dot;
		this.tv_title_banner = tv_title_banner;
		initView();
		mGuideBarList = list;
		if(viewGroup_dot!=null){
			// Clearing the old dots and pages first keeps a repeated call from appending to the
			// previous banner.
			viewGroup_dot.removeAllViews();
		}
		if(mViews!=null){
			mViews.clear();
		}
		isReset = true;
		if(list == null){
			return;
		}
		int len = list.size();
		if (len > 0) {
			// The caption starts at the first entry, matching the first dot, which is drawn
			// selected below.
			tv_title_banner.setText(getText(list.get(0).get("title")));
			mDots = new ImageView[len];
			int sw = Utility.getsW(context);
			// The dot side scales with width; for example, a width of 1080 gives 1080 * 20 / 800 =
			// 27 pixels.
			int circleSize = sw * 20 / 800;// 此处获取屏幕的宽度
			for (int i = 0; i < len; i++) {

				ImageView dot = new ImageView(context);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						circleSize, circleSize);
				dot.setLayoutParams(lp);
				dot.setPadding(20, 0, 20, 0);
				mDots[i] = dot;

				if (i == 0) {
					// 默认第一个指定为选中状态
					mDots[i].setBackgroundResource(R.drawable.page_indicator);
				} else {
					mDots[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				}
				viewGroup_dot.addView(mDots[i]);
				LinearLayout layout = new LinearLayout(context);
				ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// onClick reads this tag back as a String and uses it as the page link.
				imageView.setTag(getText(list.get(i).get("url")));// 点击时 onClick 打开的活动链接
				imageView.setOnClickListener(this);
				// The photo value is appended to a fixed upload path prefix before the image is
				// loaded.
				String url = getText("http://www.jobs-portal.example/cms/upfile" + list.get(i).get("photo"));
				ImageLoadUtil.display(imageView, url);
				layout.addView(imageView, ltp);
				mViews.add(layout);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (mViews != null && mViews.size() > 0) {

				// Keeping every page alive means pages are not destroyed and recreated as the
				// banner cycles.
				vp_community.setOffscreenPageLimit(mViews.size());
				for (View v : mViews) {
					// A View cannot be added to a second parent, so each page is detached from any
					// earlier container before the adapter uses it again.
					ViewGroup p = (ViewGroup) v.getParent();
					if (p != null) {
						p.removeAllViewsInLayout();
					}
				}
				// The adapter is built once around mViews; that list is cleared and refilled in
				// place, so later calls reuse the same adapter.
				if (adapter == null) {
					adapter = new GuidePageAdapter(mViews);
				}
				vp_community.setAdapter(adapter);
				vp_community.setOnPageChangeListener(this);
				vp_community.setOnTouchListener(this);
			}
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Resetting the counter restarts whatOption's cycle at the first entry.
		atom = new AtomicInteger(0);
		if (thread == null) {
			thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * Steps atom forward and wraps it; with 3 entries the sequence runs 1, 2, 0, 1 and so on.
	 */
	private void whatOption() {
		atom.incrementAndGet();
		if (atom.get() > mGuideBarList.size() - 1) {
			atom.getAndAdd(-mGuideBarList.size());
		}
	}

	/**
	 * Exits once the owning activity is no longer in the application's activities list; otherwise,
	 * whenever isReset is set, it clears the flag and reposts runnableHandler.
	 */
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			while (true) {

				boolean isDestory = false;
				if (!JobsAppliaction.getInstance().activities.contains(context)) {
					isDestory = true;
				}
				if (isDestory) {
					return;
				}
				if (isReset) {
					isReset = false;
					// Removing pending callbacks first stops a second reset from running two
					// advance chains at once.
					mHandler.removeCallbacks(runnableHandler);
					mHandler.post(runnableHandler);
				}

			}
		}
	};

	/**
	 * For CHANGE_VIEWPAPER, jumps to the Integer page index in msg.obj; other message codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEWPAPER:
				mPageIndex = (Integer) msg.obj;
				if (vp_community != null) {
					vp_community.setCurrentItem(mPageIndex);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Maps the pager position onto an entry with modulo (position 7 with 3 dots gives entry 1),
	 * then updates the caption and redraws the dots.
	 */
	@Override
	public void onPageSelected(int arg0) {
		int len = mDots.length;
		// Guards the modulo against division by zero.
		if (len == 0) {
			return;
		}
		int i = arg0 % len;
		mPageIndex = i;
		tv_title_banner.setText(getText(mGuideBarList.get(i).get("title")));
		// 给导航论点设置显示和隐藏，达到广告滚动效果
		for (int index = 0; index < len; index++) {

			// page_indicator marks the selected dot and page_indicator_focused the others, the
			// same pairing used when the dots are built.
			mDots[i % len].setBackgroundResource(R.drawable.page_indicator);
			if (i % len != index) {
				mDots[index]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			}
		}
	}

	/**
	 * Each run moves the pager to mPageIndex modulo the page count and then increments mPageIndex;
	 * starting from 0 with 3 pages, successive runs show pages 0, 1, 2, 0. It reposts itself every
	 * 3000 ms while isContinue is true.
	 */
	private Runnable runnableHandler = new Runnable() {

		@Override
		public void run() {
			whatOption();
			if (vp_community != null && mViews.size() > 0) {
				vp_community.setCurrentItem(mPageIndex % mViews.size());
			}
			mPageIndex++;
			
			if (isContinue) {
				mHandler.postDelayed(runnableHandler, 3000);
			}
		}
	};

	/**
	 * Returning false leaves the event to the pager, so swiping still works. Any action other than
	 * down or move, such as cancel, re-enables advancing.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isContinue = false;
			break;
		case MotionEvent.ACTION_UP:
			isContinue = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isContinue = false;
			break;

		default:
			isContinue = true;
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		String url = (String) view.getTag();
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", "活动详情");
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	/**
	 * Converts a map value to trimmed text; null and the literal text "null" both become an empty
	 * string.
	 */
	private String getText(Object obj){
		String obj_short = "";
		if (obj != null) {
			String str = String.valueOf(obj);
			if (str.trim().equals("null")) {
				obj_short = "";
			} else {
				obj_short = String.valueOf(obj).trim();
			}
		}
		return obj_short;
	}
}
