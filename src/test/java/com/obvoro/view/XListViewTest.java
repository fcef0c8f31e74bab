/*
 * Exercises XListView's pull-to-refresh header and click-to-load footer through real touch events
 * and clicks, counting the listener calls. Both features follow one rule: a refresh or load fires
 * once, and further gestures are ignored until stopRefresh or stopLoadMore. setFooterState,
 * setLoadMoreEnable and setNoData can also switch the footer off. setUp lays out 480 by 800 so the
 * header, both rows and the footer all become real child views.
 */
package com.obvoro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 列表界面的下拉刷新和加载更多：照各界面的用法接好XListView，拉头部、点底部 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private View footer;
	private int refreshes, loads;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		list = new XListView(app);
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
				new String[] { "第一条", "第二条" }));
		list.setLoadMoreEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// With only two rows everything fits in 800 px, so the last laid-out child is the footer,
		// not a data row.
		footer = list.getChildAt(list.getChildCount() - 1);
	}

	/** 手指从顶部往下拉dy像素后松开 */
	private void pull(int dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger reaches dy in two moves, so the view sees a partial pull before the full one
		// and the release.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/** 底部显示着的文字 */
	private static String shownText(View view) {
		// Hidden views contribute nothing, so a footer whose text views are all hidden reads as
		// "".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(shownText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void pullPastHeaderRefreshesOnceUntilStopped() {
		// The test expects 40 px to fall short of the refresh threshold and 400 px to pass it.
		pull(40);
		assertEquals("拉得不够不刷新", 0, refreshes);

		pull(400);
		assertEquals(1, refreshes);
		pull(400);
		assertEquals("刷新中再拉不再刷新", 1, refreshes);

		list.stopRefresh();
		pull(400);
		assertEquals(2, refreshes);
	}

	@Test
	public void footerLoadsMoreOnceUntilStopped() {
		// 各界面按 position-1 取数据：第0行是刷新头部
		assertEquals("第一条", list.getItemAtPosition(1));

		// performClick goes through the footer's click listener, the same path a tap takes,
		// without needing touch coordinates.
		footer.performClick();
		assertEquals(1, loads);
		assertTrue(shownText(footer).contains("正在加载"));
		footer.performClick();
		assertEquals("加载中再点不再加载", 1, loads);

		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void noMoreAndNoDataStopLoadingUntilEnabledAgain() {
		// 最后一页(TopicInfoActivity、ReplyActivity的用法)
		list.setFooterState(4);
		// Footer state 4 followed by disabling load-more is the last-page pattern; the footer
		// keeps showing 没有更多了 and clicks do nothing.
		list.setLoadMoreEnable(false);
		footer.performClick();
		assertEquals(0, loads);
		assertTrue(shownText(footer).contains("没有更多了"));

		// Enabling load-more again is enough for the next click to load, whatever footer state was
		// set before.
		list.setLoadMoreEnable(true);
		footer.performClick();
		assertEquals(1, loads);
		list.stopLoadMore();

		// 没有数据时不显示底部(SystemMessageActivity)
		list.setNoData(true);
		// With setNoData(true) every visible part of the footer is gone, so shownText gives "" and
		// the click below is ignored.
		assertEquals("", shownText(footer));
		footer.performClick();
		assertEquals(1, loads);

		// 下拉刷新重新从第一页开始，底部又能加载
		pull(400);
		// A finished refresh must undo setNoData: the footer shows text again and the next click
		// loads.
		list.stopRefresh();
		footer.performClick();
		assertEquals(2, loads);
		assertFalse(shownText(footer).isEmpty());
	}
}
