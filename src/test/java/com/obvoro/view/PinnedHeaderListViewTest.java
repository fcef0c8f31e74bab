/*
 * Runs a real measure and layout on PinnedHeaderListView and checks the letter header drawn over
 * the list. The test adapter is also the scroll listener, so each layout that reports a scroll
 * calls controlPinnedHeader with the first visible row. The view then asks getPinnedHeaderState
 * for that row and, when the header is shown, calls configurePinnedHeader, which writes the letter
 * and records the alpha. setUp wires adapter, header and listener in the order the contact screens
 * use.
 */
package com.obvoro.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 联系人列表顶部的字母标题：照RecommendActivity/TrapActivity的接法，adapter同时是滚动监听 */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

	private static final int ROW = 30;// 列表高100，放不下7行，可以滚动

	/** 像PersonSelectorAdapter：空表隐藏，下一行换字母时被上推，否则显示 */
	private static class Names extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
			AbsListView.OnScrollListener {
		List<String> names = new ArrayList<String>();
		/**
		 * Last alpha passed to configurePinnedHeader; it stays -1 until the header is first
		 * configured.
		 */
		int alpha = -1;

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ROW));
			row.setText(names.get(position));
			return row;
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// State 0 hides the header; it returns before touching names, which the empty-list
			// test depends on.
			if (getCount() == 0 || position < 0) {
				return 0;
			}
			// State 2 when the next row starts with another letter, e.g. Amy at 1 followed by Bob.
			// The last row has no next row and stays 1.
			if (position + 1 < getCount() && names.get(position + 1).charAt(0) != names.get(position).charAt(0)) {
				return 2;
			}
			return 1;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// 越界会像真的adapter一样抛异常
			String name = names.get(position);
			((TextView) header.findViewById(R.id.tv_header_pinnedheader)).setText(name.substring(0, 1));
			// Kept so the test can check the fade: 255 when the header is fully shown, smaller
			// while it is pushed up.
			this.alpha = alpha;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// controlPinnedHeader exists only on PinnedHeaderListView, so any other list given
			// this listener is ignored.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	private PinnedHeaderListView list;
	private Names adapter;
	private View header;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		list = new PinnedHeaderListView(app);
		adapter = new Names();
		list.setAdapter(adapter);
		// attachToRoot false keeps the header out of the list's children; the list gets it only
		// through setPinnedHeader.
		header = LayoutInflater.from(app).inflate(R.layout.layout_pinnedheader, list, false);
		list.setPinnedHeader(header);
		list.setOnScrollListener(adapter);
	}

	/**
	 * Exactly 480 by 100; the layout pass fills rows and reports the scroll, which is the only
	 * route by which the second test's header gets updated.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
	}

	private String headerText() {
		return ((TextView) header.findViewById(R.id.tv_header_pinnedheader)).getText().toString();
	}

	@Test
	public void emptyListHidesHeaderWithoutAskingForRows() {
		layout();
		list.controlPinnedHeader(0);
		// No rows exist, so this must stop at state 0; reaching configurePinnedHeader would throw
		// on names.get(0).
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void headerShowsTopRowLetterAndIsPushedUpByNextGroup() {
		adapter.names.addAll(Arrays.asList("Anna", "Amy", "Bob", "Ben", "Bill", "Carl", "Cody"));
		adapter.notifyDataSetChanged();
		layout();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("A", headerText());
		assertEquals(0, header.getTop());
		assertEquals(255, adapter.alpha);

		// 第二行(Amy)只露出10像素，下一行是B组：A标题被推上去、变淡
		int headerHeight = header.getHeight();
		// Row 1 placed at top -20 leaves 10 px of Amy visible, and Bob follows, so the state is 2.
		list.setSelectionFromTop(1, 10 - ROW);
		layout();
		assertEquals("A", headerText());
		// The header is pushed up so its bottom meets the visible 10 px, and alpha shrinks in the
		// same ratio. With a 40 px header, for example, top is -30 and alpha is 255*10/40 = 63
		// after integer division.
		assertEquals(10 - headerHeight, header.getTop());
		assertEquals(255 * 10 / headerHeight, adapter.alpha);

		// 滚到B组中间：B标题回到顶部
		list.setSelectionFromTop(2, 0);
		layout();
		assertEquals("B", headerText());
		// Bob is now first and Ben follows with the same letter, so the state is 1 and the header
		// returns to top 0.
		assertEquals(0, header.getTop());
	}
}
