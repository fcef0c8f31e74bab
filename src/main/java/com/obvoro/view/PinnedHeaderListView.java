/*
 * A ListView that draws one extra header view over its top rows without adding it as a child.
 * onMeasure measures the header, onLayout places it at the top and refreshes it, and dispatchDraw
 * paints it after the rows. controlPinnedHeader asks an adapter that implements
 * PinnedHeaderAdapter for a state at the first visible position, then hides the header, shows it,
 * or shifts and fades it. Layout alone updates it only on relayout, so the caller must also call
 * controlPinnedHeader while scrolling.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定一个分组标题的ListView。
 * 标题由setPinnedHeader给出，adapter实现PinnedHeaderAdapter决定标题的状态和内容；
 * adapter在onScroll里调用controlPinnedHeader(firstVisibleItem)更新标题。
 */
public class PinnedHeaderListView extends ListView {

	/** 标题状态：隐藏 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 标题状态：显示在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 标题状态：被下一组推上去 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Full opacity passed to configurePinnedHeader; the pushed-up state scales it down.
	 */
	private static final int MAX_ALPHA = 255;

	private View header;
	private int headerWidth;
	private int headerHeight;
	private PinnedHeaderAdapter pinnedAdapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View view) {
		header = view;
		if (header != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// For an adapter that does not implement the interface this is null, and the header then
		// always stays GONE.
		pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null) {
			// Measured with the list's own specs, since the header is not a real child and gets no
			// other measure pass.
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
			headerWidth = header.getMeasuredWidth();
			headerHeight = header.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (header != null) {
			header.layout(0, 0, headerWidth, headerHeight);
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一可见行position更新顶部标题
	 */
	public void controlPinnedHeader(int position) {
		if (header == null) {
			return;
		}
		ListAdapter adapter = getAdapter();
		int state = PINNED_HEADER_GONE;
		// 没有数据或越界时不问adapter，直接隐藏
		if (pinnedAdapter != null && adapter != null && position >= 0 && position < adapter.getCount()) {
			state = pinnedAdapter.getPinnedHeaderState(position);
		}
		// A state other than GONE comes only from inside the check above, so pinnedAdapter is
		// non-null in both visible cases.
		switch (state) {
		case PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(header, position, MAX_ALPHA);
			// Relayout happens only when the position is off, to avoid a layout pass on every
			// scroll.
			if (header.getTop() != 0) {
				header.layout(0, 0, headerWidth, headerHeight);
			}
			header.setVisibility(View.VISIBLE);
			break;
		case PINNED_HEADER_PUSHED_UP:
			// 第一行的底边高过标题时，标题随之上移并变淡
			View firstView = getChildAt(0);
			// With no rows laid out, bottom counts as headerHeight, so the header stays unshifted.
			int bottom = firstView != null ? firstView.getBottom() : headerHeight;
			int y = 0;
			int alpha = MAX_ALPHA;
			if (bottom < headerHeight) {
				// Example: headerHeight 40 and the first row's bottom at 30 give y = -10 and alpha
				// = 255*30/40 = 191.
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			pinnedAdapter.configurePinnedHeader(header, position, alpha);
			if (header.getTop() != y) {
				header.layout(0, y, headerWidth, headerHeight + y);
			}
			header.setVisibility(View.VISIBLE);
			break;
		default:
			header.setVisibility(View.GONE);
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header != null && header.getVisibility() == View.VISIBLE) {
			// Drawn after super so it sits over the rows; drawChild works even though the header
			// is not in the child list.
			drawChild(canvas, header, getDrawingTime());
		}
	}

	/**
	 * 由列表的adapter实现
	 */
	public interface PinnedHeaderAdapter {
		/**
		 * 0: 隐藏, 1: 显示, 2: 被上推
		 */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 0 to 255, where 255 means fully opaque.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}
}
