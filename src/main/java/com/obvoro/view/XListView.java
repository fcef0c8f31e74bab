/*
 * A ListView with a pull-to-refresh header and a load-more footer built in code. Touch moves at
 * the top change the header container's layout height; releasing past headerHeight calls
 * startRefresh, and resetHeaderHeight animates the height through scroller and computeScroll.
 * footerState together with loadMoreEnable drives updateFooter; startLoadMore runs on a footer
 * click or when scrolling stops on the last row. Each start notifies both the optional Handler and
 * the listener. The caller must end with stopRefresh or stopLoadMore, or later refreshes and loads
 * stay blocked.
 */
package com.obvoro.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。
 * 刷新头部在构造时作为第一个HeaderView加入(position 0)，数据行从position 1开始；
 * 加载更多的底部在第一次setAdapter时作为FooterView加入。
 * 头部拉过自身高度后松手调用onRefresh；点击底部或滚动到底部调用onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 底部状态：加载更多 */
	public static final int STATE_NORMAL = 0;
	/** 底部状态：正在加载 */
	public static final int STATE_LOADING = 1;
	/** 底部状态：不显示 */
	public static final int STATE_HIDDEN = 2;
	/** 底部状态：暂无数据 */
	public static final int STATE_NODATA = 3;
	/** 底部状态：没有更多了 */
	public static final int STATE_NOMORE = 4;

	/** 发给setHandler所设Handler的消息：开始刷新 */
	public static final int MSG_REFRESH = 1001;
	/** 发给setHandler所设Handler的消息：开始加载更多 */
	public static final int MSG_LOAD_MORE = 1002;

	/**
	 * Finger movement is divided by this: a 90 px drag opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener listener;
	private Handler handler;
	private Scroller scroller;
	/**
	 * -1 means no start point is recorded yet; it is reset on every release.
	 */
	private float lastY = -1;

	// 头部
	private LinearLayout headerContainer;
	private TextView tv_header_hint, tv_header_time;
	private ProgressBar pb_header;
	private int headerHeight;// 头部内容高度，拉过它松手即刷新
	private boolean pullRefreshEnable = true;
	/**
	 * With pullRefreshEnable on and this off, the header can still be pulled but releasing never
	 * refreshes.
	 */
	private boolean refreshEnable = true;
	private boolean refreshing = false;

	// 底部
	private LinearLayout footerView;
	private LinearLayout footerContent;
	private TextView tv_footer_hint;
	private ProgressBar pb_footer;
	private boolean loadMoreEnable = true;
	private int footerState = STATE_NORMAL;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		// Registers itself; a later setOnScrollListener call replaces it and with it the load-more
		// on scroll.
		super.setOnScrollListener(this);
		headerHeight = dp(60);

		// 头部：headerContainer的高度随下拉变化(ListView量HeaderView时不认高度0，所以再包一层)，内容贴底
		LinearLayout headerView = new LinearLayout(context);
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		pb_header = new ProgressBar(context);
		pb_header.setVisibility(View.GONE);
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER_HORIZONTAL);
		headerTexts.setPadding(dp(10), 0, 0, 0);
		tv_header_hint = new TextView(context);
		tv_header_hint.setText("下拉刷新");
		tv_header_time = new TextView(context);
		tv_header_time.setTextSize(12);
		tv_header_time.setVisibility(View.GONE);
		headerTexts.addView(tv_header_hint);
		headerTexts.addView(tv_header_time);
		headerContent.addView(pb_header, new LinearLayout.LayoutParams(dp(24), dp(24)));
		headerContent.addView(headerTexts);
		headerContainer.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// The inner container starts at height 0, so the header is collapsed until pulled.
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added during construction as a non-selectable header, which makes it position 0.
		addHeaderView(headerView, null, false);

		// 底部：点击加载更多
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, dp(12), 0, dp(12));
		pb_footer = new ProgressBar(context);
		pb_footer.setVisibility(View.GONE);
		tv_footer_hint = new TextView(context);
		tv_footer_hint.setPadding(dp(8), 0, 0, 0);
		footerContent.addView(pb_footer, new LinearLayout.LayoutParams(dp(20), dp(20)));
		footerContent.addView(tv_footer_hint);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		updateFooter();
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 24 dp at density 1.33 is 31.92 + 0.5, giving 32.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，之后再setAdapter沿用
		if (!footerAdded) {
			// The footer is added before super.setAdapter, so the adapter the list wraps already
			// includes it.
			addFooterView(footerView, null, false);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始刷新、开始加载更多时向handler发送MSG_REFRESH、MSG_LOAD_MORE
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 是否可以下拉出头部
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// While a refresh runs, the header stays open and stopRefresh collapses it later.
		if (!enable && !refreshing) {
			setVisibleHeight(0);
		}
	}

	/**
	 * 下拉松手后是否刷新
	 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	/**
	 * 是否可以加载更多；打开时底部回到“加载更多”
	 */
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		if (enable) {
			// Enabling resets NODATA or NOMORE back to NORMAL; disabling keeps the state, and
			// updateFooter still shows NODATA or NOMORE.
			footerState = STATE_NORMAL;
		}
		updateFooter();
	}

	/**
	 * 没有数据：hide为true时不显示底部，否则底部显示“暂无数据”，不再加载更多
	 */
	public void setNoData(boolean hide) {
		setFooterState(hide ? STATE_HIDDEN : STATE_NODATA);
	}

	/**
	 * 已到最后一页：hide为true时不显示底部，否则底部显示“没有更多了”，不再加载更多
	 */
	public void setNoMore(boolean hide) {
		setFooterState(hide ? STATE_HIDDEN : STATE_NOMORE);
	}

	/**
	 * 设置底部状态(STATE_NORMAL...STATE_NOMORE)
	 */
	public void setFooterState(int state) {
		footerState = state;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		tv_header_time.setText("上次更新：" + time);
		tv_header_time.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			pb_header.setVisibility(View.GONE);
			tv_header_hint.setText("下拉刷新");
			// refreshing is already false here, so resetHeaderHeight animates to 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 加载结束，底部回到“加载更多”(已设为暂无数据、没有更多时保持)
	 */
	public void stopLoadMore() {
		// Only LOADING is cleared; NODATA, NOMORE or HIDDEN set during the load stay.
		if (footerState == STATE_LOADING) {
			footerState = STATE_NORMAL;
			updateFooter();
		}
	}

	private void updateFooter() {
		// NODATA and NOMORE show even with load-more disabled; NORMAL and LOADING need
		// loadMoreEnable; HIDDEN never shows. Only the content is hidden, so the footer row stays
		// in the list.
		boolean show = footerState == STATE_NODATA || footerState == STATE_NOMORE
				|| (loadMoreEnable && footerState != STATE_HIDDEN);
		footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
		pb_footer.setVisibility(footerState == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (footerState) {
		case STATE_LOADING:
			tv_footer_hint.setText("正在加载...");
			break;
		case STATE_NODATA:
			tv_footer_hint.setText("暂无数据");
			break;
		case STATE_NOMORE:
			tv_footer_hint.setText("没有更多了");
			break;
		default:
			tv_footer_hint.setText("加载更多");
			break;
		}
	}

	private void startLoadMore() {
		// This blocks a second load while one runs, loads after NODATA, NOMORE or HIDDEN, and any
		// load during a refresh.
		if (!loadMoreEnable || footerState != STATE_NORMAL || refreshing) {
			return;
		}
		// The state changes before the callbacks, so triggers that arrive during them return
		// early.
		footerState = STATE_LOADING;
		updateFooter();
		if (handler != null) {
			handler.sendEmptyMessage(MSG_LOAD_MORE);
		}
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		refreshing = true;
		pb_header.setVisibility(View.VISIBLE);
		tv_header_hint.setText("正在刷新...");
		// 重新从第一页加载，底部的暂无数据、没有更多不再成立
		if (footerState != STATE_LOADING) {
			footerState = STATE_NORMAL;
			updateFooter();
		}
		if (handler != null) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		// Clamped so pushing the header up never gives a negative height.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is truncated, so moves under one pixel after damping are lost: 1.5 px of finger
		// travel gives 0.83 and adds 0.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!refreshing) {
			tv_header_hint.setText(refreshEnable && getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	/**
	 * 松手后头部回弹：刷新中回到头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// Nothing animates when the header is closed, or when it is refreshing and already at or
		// below its content height.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerHeight : 0;
		// The scroller's y runs from the current height to the target, and computeScroll copies it
		// into the height each frame. Example: height 200 while refreshing, with headerHeight 165,
		// scrolls by -35 over 400 ms.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setVisibleHeight(scroller.getCurrY());
			// Each frame asks for another draw, and so another computeScroll, until the scroller
			// finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// getAction is not masked, so a second finger going down or up lands in default and ends
		// the pull like a release.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If ACTION_DOWN never reached this method, the first move only sets the baseline and
			// gives a delta of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, moves in either direction resize it; from closed, only a
			// downward move opens it.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				if (pullRefreshEnable && refreshEnable && !refreshing
						&& getVisibleHeight() > headerHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// Always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部(头部已滚出屏幕)时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
