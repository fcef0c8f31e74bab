/*
 * Edit text that shows a clear icon on the right while it has focus and content, and clears itself
 * when that icon is tapped. A text watcher forwards every change to the optional listener and
 * refreshes the drawables, the focus listener decides whether deleteId is the icon or 0, onDraw
 * caches the icon's touch width, and onTouchEvent uses both to detect a tap on it.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ResourceUtil;

public class RemoteEditText extends EditText {
	private int deleteId = 0;
	private int leftId = 0;
	private ResourceUtil resourceUtil;

	private boolean needShowDelete = true;

	public void setOnTextChangeListener(
			JobsListener.OnTextChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	private JobsListener.OnTextChangeListener changeListener;

	private JobsListener.OnInputWindowListener inputWindowListener;

	public void setOnInputWindowListener(
			JobsListener.OnInputWindowListener inputWindowListener) {
		this.inputWindowListener = inputWindowListener;
	}

	/**
	 * Takes effect only the next time the drawables are refreshed by a text or focus change.
	 */
	public void setDrawableLeft(int drawableLeft) {
		this.leftId = drawableLeft;
	}

	/**
	 * 控制InputEdittext显示清除Drawable属性
	 * 
	 * @param needShowDelete
	 */
	public void setShowDelete(boolean needShowDelete) {
		this.needShowDelete = needShowDelete;
	}

	public RemoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Starts with the clear icon id, so touch clearing is enabled before any focus change.
		deleteId = R.drawable.ic_uninstall;
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if (null != changeListener) {
					changeListener.onTextChanged(String.valueOf(s));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When needShowDelete is false the drawables are not refreshed on text changes,
				// but focus changes still refresh them.
				if (needShowDelete) {
					updateView(leftId, deleteId);
				}
			}

		});
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setCursorVisible(hasFocus);
				// Losing focus sets deleteId to 0, which both hides the icon and stops
				// onTouchEvent from clearing.
				deleteId = R.drawable.ic_uninstall;
				if (!hasFocus) {
					deleteId = 0;
				} else {
					EditText inputView = (EditText) v;
					if ((int) inputView.getTextSize() < 1) {
						deleteId = 0;
					}
				}
				updateView(leftId, deleteId);
			}
		});
	}

	private void updateView(final int left, final int right) {
		// The right drawable is dropped while the field is empty, so an empty field never shows
		// the icon.
		setCompoundDrawablesWithIntrinsicBounds(left, 0,
				length() < 1 ? 0 : right, 0);
	}

	private int left = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawales = getCompoundDrawables();
		if(drawales!=null){
		if (drawales[2] != null) {
			left = drawales[2].getIntrinsicWidth()
					+ getCompoundDrawablePadding();
		}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (deleteId != 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				// Taps within left px of the right edge of the on-screen rectangle count; a clear
				// also tells the listener the text is now empty.
				rect.left = rect.right - left;
				if (rect.contains(x, y)) {
					if (left > 0) {
						setText("");
						if (null != changeListener) {
							changeListener.onTextChanged("");
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
