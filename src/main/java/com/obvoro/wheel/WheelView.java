/*
 * A wheel picker drawn by hand. buildItems fills an offscreen itemsLayout with
 * 2*(visibleItems/2+1)+1 rows centred on currentItem (7 for the default 5), and onDraw lays it out
 * and shifts it so the current row sits in the middle, plus scrollingOffset. Finger moves and the
 * animation Runnable both feed doScroll, which moves scrollingOffset and switches currentItem each
 * time the offset passes half a row, notifying the listeners. When a fling ends, justify animates
 * the offset back to 0.
 */
package com.obvoro.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向排列adapter的条目，中间一行是当前项。
 * 手指拖动、甩动时当前项跟着变，每次变化通知OnWheelChangedListener(旧项, 新项)；松手后回到整行。
 * 条目视图放在一个不挂到窗口上的LinearLayout里，只用来测量、排版和绘制。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	/**
	 * About 60 animation steps per second.
	 */
	private static final int FRAME_DELAY = 16;

	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private int itemHeight = 0;
	private int scrollingOffset = 0;// 内容相对当前项的偏移，正值为向下
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private LinearLayout itemsLayout;
	private List<View> recycledItems = new ArrayList<View>();
	/**
	 * Placeholder rows reused across rebuilds and never handed to the adapter.
	 */
	private List<View> emptyItems = new ArrayList<View>();// 非循环时两端外的空行

	private Scroller scroller;
	private Handler animHandler = new Handler(Looper.getMainLooper());// 驱动惯性和回位动画
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * The scroller's previous y, so each frame applies only the difference.
	 */
	private int lastScrollY;
	private boolean justifying;// 正在回到整行
	private int minFlingVelocity, maxFlingVelocity;

	private Paint linePaint;
	private GradientDrawable topShadow, bottomShadow;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		int[] shadow = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadow);
		// Shadow gradients that fade toward the centre row, drawn over the outer rows.
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadow);
	}

	public void setAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Cleared so the row height is measured again from the new adapter's first item; recycled
		// views from the old adapter are dropped.
		itemHeight = 0;
		recycledItems.clear();
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		// Keeps currentItem in range without notifying listeners.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设当前项；还没有adapter时先记下。项改变时通知监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			// Kept until an adapter exists; negative values become 0 and setAdapter later clamps
			// values that are too high.
			currentItem = Math.max(index, 0);
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Cyclic wrap: with 10 items, -3 becomes 7 and 23 becomes 3.
			index = ((index % count) + count) % count;
		}
		// A running fling or snap is stopped so it cannot move the item after the jump.
		scroller.forceFinished(true);
		animHandler.removeCallbacks(animation);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	/**
	 * 松手回到整行时用的插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		animHandler.removeCallbacks(animation);
		// The replacement scroller also drives flings, not just the snap back.
		scroller = new Scroller(getContext(), interpolator);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 一行的高度，取第一项条目视图的高度
	 */
	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		// Item 0 measured unconstrained sets the height of every row; 36 dp is used when there is
		// no item or it measures 0.
		View sample = getItemsCount() > 0 ? adapter.getItem(0, null, itemsLayout) : null;
		if (sample == null) {
			return (int) (36 * getResources().getDisplayMetrics().density);
		}
		sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = sample.getMeasuredHeight();
		if (itemHeight <= 0) {
			itemHeight = (int) (36 * getResources().getDisplayMetrics().density);
		}
		// The sample is recycled so buildItems reuses it.
		recycledItems.add(sample);
		return itemHeight;
	}

	/**
	 * 重建可见的条目：当前项上下各visibleItems/2+1行，非循环时越界的行留空
	 */
	private void buildItems() {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			// Placeholders are kept out of the recycle list so the adapter never gets one as
			// cachedView.
			if (!emptyItems.contains(child)) {
				recycledItems.add(child);
			}
		}
		itemsLayout.removeAllViews();
		int empty = 0;
		int count = getItemsCount();
		int height = getItemHeight();
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (count > 0 && (cyclic || (i >= 0 && i < count))) {
				int index = ((i % count) + count) % count;
				// Taken from the end of the list; when it is empty the adapter creates a new view.
				View cached = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
				view = adapter.getItem(index, cached, itemsLayout);
			}
			if (view == null) {
				if (empty == emptyItems.size()) {
					emptyItems.add(new View(getContext()));
				}
				view = emptyItems.get(empty++);
			}
			// Every row is forced to the shared row height, whatever its own size.
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Rebuilt first so the unconstrained width below reflects the current rows.
		buildItems();

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
					getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Example: row 40, visibleItems 5 and no padding give 200.
			height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
					getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		// Example: view height 200 and row 40 put the centre row's top at 80.
		int centerTop = (getHeight() - height) / 2;
		if (getItemsCount() > 0) {
			buildItems();
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
			canvas.save();
			// 当前项那一行(第visibleItems/2+1行)落在中间，再加上拖动的偏移
			int top = centerTop - (visibleItems / 2 + 1) * height + scrollingOffset;
			canvas.translate(getPaddingLeft(), top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		// 上下渐隐，中间一行上下两条线
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + height, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
	}

	/**
	 * 内容移动delta像素：偏移过半行就换当前项，非循环时停在两端
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int height = getItemHeight();
		scrollingOffset += delta;
		int half = height / 2;
		// Rows passed, rounded half away from zero: with row 40, offset 25 gives (25+20)/40 = 1,
		// offset 15 gives 0, and offset -25 gives -45/40 = -1.
		int passed = (scrollingOffset + (scrollingOffset > 0 ? half : -half)) / height;
		// A positive offset means the content moved down, bringing earlier items into the centre.
		int pos = currentItem - passed;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the ends, only the rows that can actually be reached are taken off the offset.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// What remains is the offset relative to the new current item.
		scrollingOffset -= passed * height;
		if (!cyclic) {
			// 两端最多再拉出半行
			if (pos == 0 && scrollingOffset > half) {
				scrollingOffset = half;
			} else if (pos == count - 1 && scrollingOffset < -half) {
				scrollingOffset = -half;
			}
		}
		changeCurrentItem(pos);
		invalidate();
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Each step advances the scroller and applies only the change in y since the last
			// step.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// 非循环甩到两端时提前停下
			if (more && !justifying && !cyclic
					&& ((currentItem == 0 && delta > 0) || (currentItem == getItemsCount() - 1 && delta < 0))) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				animHandler.postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				justify();
			} else {
				// 回位结束正好停在整行(两端被截住的回弹量不再补)
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	private void fling(int velocityY) {
		justifying = false;
		lastScrollY = 0;
		// Starts at y 0 with effectively unbounded limits, so only doScroll restricts the motion;
		// positive velocity moves the content down.
		scroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
		animHandler.post(animation);
	}

	/**
	 * 回到整行
	 */
	private void justify() {
		// Drops any pending step so two animation loops never run at once.
		animHandler.removeCallbacks(animation);
		if (scrollingOffset == 0) {
			justifying = false;
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// Animates by -scrollingOffset: an offset of 15 is moved back by 15 over 400 ms, and the
		// last step clears any remainder.
		scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
		animHandler.post(animation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Returning false lets the parent handle touches while the view is disabled or empty.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps parents from intercepting vertical drags on the wheel.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			animHandler.removeCallbacks(animation);
			justifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				// Only the whole-pixel part is consumed, so fractions carry into the next move.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// ACTION_CANCEL never flings; it only snaps to the nearest row.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				fling(velocity);
			} else {
				justify();
			}
			break;
		}
		return true;
	}
}
