/*
 * Centers a text view's compound drawable and text as one block, the same way as the radio button
 * variant, and can treat a tap on the right drawable as a clear action. onDraw records the right
 * drawable's width plus padding in left, and onTouchEvent uses that width to test whether a
 * release landed on the drawable's strip. A hit swaps in the search text and icon, left-aligns the
 * text and notifies the listener.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvoro.R;
import com.obvoro.listener.JobsListener;

/**
 * 这个Layout主要是为了将drawable与text居中
 * 
 */
public class CenterTextView extends TextView {
	private boolean isNeedCenter = false;
	private int type = 0;// 0为按钮图片居左；1为按钮图片居右
	private int left = 0;
	private int deleteId = 0;
	private JobsListener.OnClearListener clearListener;

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setType(int type) {
		this.type = type;
		if (this.type > -1)
			isNeedCenter = true;
		invalidate();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawbles = getCompoundDrawables();
		if(drawbles!=null){
		// Caches the right drawable's width plus padding for the touch test; it keeps its last
		// value if the drawable is later removed.
		if (drawbles[2] != null) {
			left = drawbles[2].getIntrinsicWidth()
					+ getCompoundDrawablePadding();
		}
		Drawable drawable = null;
		if (type == 0)
			drawable = drawbles[0];
		else
			drawable = drawbles[2];
		if (drawable != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float drawableWidth = drawable.getIntrinsicWidth();
			float padingWidth = getCompoundDrawablePadding();
			float bodyWidht = textWidth + drawableWidth + padingWidth;
			if (type == 1) {
				setPadding(0, 0, (int) (getWidth() - bodyWidht), 0);
			}
			canvas.translate((getWidth() - bodyWidht) / 2, 0);
		}
		}

		super.onDraw(canvas);
	}

	/**
	 * Touch clearing is active only once a non-zero deleteId is set; the id itself is not drawn by
	 * this class.
	 */
	public void setDeleteDrawable(int deleteId,
			JobsListener.OnClearListener clearListener) {
		this.deleteId = deleteId;
		this.clearListener = clearListener;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (deleteId != 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				// The hit area is a strip left px wide at the right edge of the view's on-screen
				// rectangle, compared with raw screen coordinates.
				rect.left = rect.right - left;
				if (rect.contains(x, y)) {
					// A zero width means no right drawable has been drawn yet, so the tap falls
					// through to normal handling.
					if (left > 0) {
						setText(getContext().getResources().getString(
								R.string.post_search));
						setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_search, 0, 0, 0);
						setGravity(Gravity.LEFT);
						if (null != clearListener) {
							clearListener.onClear(this);
						}
						return true;
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
