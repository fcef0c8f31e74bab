/*
 * Square crop box over a photo for choosing an avatar. setBitmap stores the image and fits it
 * centred. layoutRects, also run on every size change, places the image rectangle and a centred
 * box. Touches move or resize the box inside the image, and getSubsetBitmap maps the box back to
 * original-image pixels. The caller's handler gets MSG_READY right after setBitmap.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪头像：图片等比居中显示，上面一个正方形裁剪框，拖框内移动，拖右下角改大小。
 * setBitmap后向handler发送消息2(图片已显示，关闭等待框)；getSubsetBitmap取框内的原图部分。
 */
public class CropView extends View {

	/** 发给handler：图片已显示 */
	public static final int MSG_READY = 2;

	private Bitmap bitmap;
	/**
	 * bitmapRect and cropRect are in view pixels; the touch code keeps the box inside bitmapRect.
	 */
	private RectF bitmapRect = new RectF();// 图片在控件里的位置
	private RectF cropRect = new RectF();// 裁剪框
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mode = 0;// 0 无, 1 移动, 2 改大小
	private float lastX, lastY;

	public CropView(Context context) {
		super(context);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap, Handler handler) {
		this.bitmap = bitmap;
		layoutRects();
		invalidate();
		if (handler != null) {
			handler.sendEmptyMessage(MSG_READY);
		}
	}

	/**
	 * 裁剪框内对应的原图部分；没有图片时为null
	 */
	public Bitmap getSubsetBitmap() {
		if (bitmap == null || bitmapRect.width() <= 0) {
			return null;
		}
		// The image is scaled evenly, so one factor converts both axes. For example, a 2000 px
		// wide bitmap shown 500 wide gives 4, so a box edge 50 px into the image starts at x 200.
		float scale = bitmap.getWidth() / bitmapRect.width();
		int x = Math.max(0, (int) ((cropRect.left - bitmapRect.left) * scale));
		int y = Math.max(0, (int) ((cropRect.top - bitmapRect.top) * scale));
		// Width and height are cut at the bitmap edge, so rounding never asks for pixels past it.
		int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
		int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
		if (w <= 0 || h <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout, the view's size is 0 and layoutRects does nothing, so this call places
		// the rects once a real size exists.
		layoutRects();
	}

	/**
	 * 图片等比居中；裁剪框取图片短边的八成，居中
	 */
	private void layoutRects() {
		int vw = getWidth();
		int vh = getHeight();
		if (bitmap == null || vw == 0 || vh == 0) {
			return;
		}
		// For example, a 1000x800 view and a 2000x1000 bitmap give a scale of 0.5, an image rect
		// from (0,150) to (1000,650), and a 400 px box.
		float scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
		float bw = bitmap.getWidth() * scale;
		float bh = bitmap.getHeight() * scale;
		bitmapRect.set((vw - bw) / 2, (vh - bh) / 2, (vw + bw) / 2, (vh + bh) / 2);
		float side = Math.min(bw, bh) * 0.8f;
		cropRect.set(bitmapRect.centerX() - side / 2, bitmapRect.centerY() - side / 2,
				bitmapRect.centerX() + side / 2, bitmapRect.centerY() + side / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, bitmapRect, paint);
		// 框外变暗
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), cropRect.top, paint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, paint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, paint);
		// 框和右下角的把手
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		canvas.drawRect(cropRect, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cropRect.right, cropRect.bottom, 6 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float handle = 24 * getResources().getDisplayMetrics().density;
			// The corner handle is tested first, so a touch near it resizes even though the point
			// is also inside the box. Touches elsewhere do nothing until the next down.
			if (Math.abs(x - cropRect.right) < handle && Math.abs(y - cropRect.bottom) < handle) {
				mode = 2;
			} else if (cropRect.contains(x, y)) {
				mode = 1;
			} else {
				mode = 0;
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			lastX = x;
			lastY = y;
			if (mode == 1) {
				// 移动，不出图片范围
				dx = Math.max(bitmapRect.left - cropRect.left, Math.min(bitmapRect.right - cropRect.right, dx));
				dy = Math.max(bitmapRect.top - cropRect.top, Math.min(bitmapRect.bottom - cropRect.bottom, dy));
				cropRect.offset(dx, dy);
			} else if (mode == 2) {
				// 改大小，保持正方形，不小于48dp，不出图片范围
				float min = 48 * getResources().getDisplayMetrics().density;
				// The larger of the two moves decides the growth, so the box stays square.
				float side = cropRect.width() + (Math.abs(dx) > Math.abs(dy) ? dx : dy);
				side = Math.min(side, Math.min(bitmapRect.right - cropRect.left, bitmapRect.bottom - cropRect.top));
				// The floor is 48dp, or the image's shorter side if that is smaller.
				side = Math.max(side, Math.min(min, Math.min(bitmapRect.width(), bitmapRect.height())));
				cropRect.right = cropRect.left + side;
				cropRect.bottom = cropRect.top + side;
				// When the floor makes the box bigger than the room left, this shifts the box up
				// or left back inside the image.
				cropRect.offset(Math.min(0, bitmapRect.right - cropRect.right),
						Math.min(0, bitmapRect.bottom - cropRect.bottom));
			}
			invalidate();
			break;
		default:
			mode = 0;
			break;
		}
		return true;
	}
}
