/*
 * Shows an image that can be pinch-zoomed between 1x and 4x and dragged while zoomed. fitBase
 * rebuilds baseMatrix whenever the drawable or the view size changes, while gestures only touch
 * suppMatrix. applyMatrix multiplies base by supp into displayMatrix and hands it to the
 * ImageView. center() re-clamps suppMatrix's translation after every drag step, on release, and
 * optionally after a new image is set.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的大图。
 * baseMatrix把图片等比居中放进控件，suppMatrix是用户的缩放和拖动，显示的是两者相乘。
 */
public class MutilTouchImageView extends ImageView {

	/**
	 * Upper bound for suppMatrix's scale; the lower bound of 1 keeps the image at least as large
	 * as its fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	private Matrix displayMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public MutilTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public MutilTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 缩放限制在1到MAX_SCALE倍之间
				if (scale * factor < 1f) {
					// Example: with the current scale at 1.2, a pinch factor of 0.5 would give
					// 0.6, so the factor becomes 1/1.2 ≈ 0.833 and the product lands exactly on 1.
					factor = 1f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * 换图并重算适配：resetSupp为true时清掉用户的缩放拖动，center为true时把图片移回居中
	 */
	public void setImageRotateBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean center) {
		// suppMatrix is reset before setImageBitmap because that call reaches setImageDrawable,
		// then fitBase, then applyMatrix, which already uses suppMatrix.
		if (resetSupp) {
			suppMatrix.reset();
		}
		setImageBitmap(bitmap);
		if (center) {
			center();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBase();
	}

	/**
	 * 按控件大小把图片等比居中放入
	 */
	private void fitBase() {
		if (baseMatrix == null) {// 父类构造期间调用时字段还未初始化
			return;
		}
		Drawable d = getDrawable();
		baseMatrix.reset();
		int vw = getWidth();
		int vh = getHeight();
		// With no drawable, an unmeasured view or a drawable without an intrinsic size, baseMatrix
		// stays the identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Only the x scale is read; postScale is always called with equal x and y factors and
		// translations leave it unchanged, so it equals the user zoom.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 放大后图片边缘不离开控件边；没有放大时居中
	 */
	private void center() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		// The drawable's bounds are mapped through base then supp into view coordinates, and fix
		// gives the shift needed on each axis.
		suppMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
		applyMatrix();
	}

	/**
	 * If the mapped extent fits, this returns the shift that centres it: start 30, end 90, size
	 * 100 gives (100-60)/2-30 = -10. Otherwise it closes whichever edge gap is open: start 20, end
	 * 300, size 200 gives -20.
	 */
	private float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// 放大时自己处理拖动，不让ViewPager翻页
			if (getScale() > 1f && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > 1f) {
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				center();
			}
			// The last point updates even when no drag is applied, so a drag that starts after a
			// pinch does not jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 双指缩放时不让ViewPager翻页
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指为起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			center();
			break;
		}
		// Always true, so this view receives the whole gesture, including the moves the detector
		// needs.
		return true;
	}
}
