/*
 * Drags a four-value WheelView with synthetic touches and checks the current item, the change
 * notifications and the drawn pixels. The wheel is measured with an unspecified height so it sizes
 * itself for five visible rows, and rowHeight is derived from that height. drag turns rows into
 * pixels and then idles the main looper, so the settling scroll finishes before the next assertion
 * reads anything.
 */
package com.obvoro.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvoro.adapter.PopWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 选择器的滚轮：照ShowUtil/SearchUtil的用法装PopWheelAdapter，拖动后看当前项和变化通知 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	/**
	 * Each change is stored as "old>new", so one string comparison checks count, order and values.
	 */
	private List<String> changes = new ArrayList<String>();
	private int rowHeight;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		wheel = new WheelView(app);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new PopWheelAdapter(app, new String[] { "20", "25", "30", "35" }));
		wheel.setCurrentItem(0);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// Integer share of the measured height; for example, a 250 px wheel gives 50 px per row.
		rowHeight = wheel.getMeasuredHeight() / 5;
	}

	/** 慢慢拖动rows行(正数向上，露出后面的项)后松开，等它回到整行 */
	private void drag(float rows) {
		// Starts at the vertical middle and moves up by rows*rowHeight, e.g. 2.2 rows of 50 px is
		// 110 px.
		int from = wheel.getHeight() / 2;
		int to = from - Math.round(rows * rowHeight);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, from, 0));
		// Moves one and two seconds after the down, the second at the same spot as the release, so
		// the lift carries little or no velocity and the wheel settles without flinging on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 150, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, 150, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 150, to, 0));
		// One second of looper time lets the scroll run out and snap to a whole row before the
		// assertions read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void draggingChangesCurrentItemAndStopsAtTheEnds() {
		drag(2.2f);
		assertEquals(2, wheel.getCurrentItem());
		// 0.3 rows is under half a row, so it snaps back to item 2 and adds nothing to changes.
		drag(0.3f);
		assertEquals("不到半行不换", 2, wheel.getCurrentItem());
		// Five rows past item 2 would be item 7; a non-cyclic wheel stops at the last index, 3.
		// Likewise -9 stops at 0.
		drag(5);
		assertEquals("停在最后一项", 3, wheel.getCurrentItem());
		drag(-9);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>2, 2>3, 3>0]", changes.toString());
	}

	@Test
	public void cyclicWheelWrapsAround() {
		wheel.setCyclic(true);
		// One row down from item 0 wraps to the last item, 3; setCurrentItem below notifies
		// listeners just as a drag does.
		drag(-1);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCurrentItem(1);
		assertEquals("[0>3, 3>1]", changes.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void currentItemIsDrawnBetweenTheLines() {
		wheel.setCurrentItem(1);
		Bitmap bitmap = Bitmap.createBitmap(300, wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(bitmap));
		int inked = 0;
		// Scans the third of five rows, where the current item sits, and skips 2 px at each edge
		// so the two lines around it are not counted.
		for (int y = 2 * rowHeight + 2; y < 3 * rowHeight - 2; y++) {
			for (int x = 0; x < 300; x++) {
				// Only pixels more than half opaque count, so faint drawing alone cannot pass the
				// test.
				if (Color.alpha(bitmap.getPixel(x, y)) > 0x80) {
					inked++;
				}
			}
		}
		assertTrue("两条线之间画出了当前项的文字", inked > 0);
	}
}
