/*
 * Vertical A-Z index bar. A touch maps the finger's height to one of 26 equal slots. The chosen
 * letter is stored in choose, sent to the listener and shown in the optional popup text view, and
 * onDraw highlights it. Lifting or cancelling clears the choice and hides the popup.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人旁的A-Z字母条：按住、滑动时把手指下的字母交给OnTouchBarListener，并在setTextView给的TextView里显示
 */
public class AlphabetScrollBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchBarListener touchBarListener;
	private TextView textView;
	private int choose = -1;// 当前按住的字母，-1为没有
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		this.touchBarListener = listener;
	}

	/**
	 * 按住时在这个TextView里显示当前字母，松手隐藏
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose != -1) {
			canvas.drawColor(0x33000000);
		}
		float slot = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		// Text fills 80% of a slot but never exceeds 14dp, so a tall bar doesn't get oversized
		// letters.
		paint.setTextSize(Math.min(slot * 0.8f, 14 * density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			// Centres each letter in its slot: ascent is negative, so the baseline lands half the
			// glyph height below the slot's middle.
			float y = slot * i + (slot - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// For example, height 520 and a touch at y 130 give 130/520*26 = 6.5, which is slot 6,
			// "G". Dragging past either end is clamped to A or Z.
			int index = getHeight() > 0 ? (int) (event.getY() / getHeight() * LETTERS.length) : 0;
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// The popup, listener and redraw fire only when the letter changes, not on every move.
			if (index != choose) {
				choose = index;
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				if (touchBarListener != null) {
					touchBarListener.onTouch(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			invalidate();
			break;
		}
		// Always consumes the event, so the moves and the final up keep coming to this view.
		return true;
	}

	/**
	 * 字母条被按到某个字母
	 */
	public interface OnTouchBarListener {
		void onTouch(String letter);
	}
}
