/*
 * Shifts the radio button's content so its left or right compound drawable, the drawable padding
 * and the text are centered as one block. The type field picks which drawable is measured, and
 * onDraw translates the canvas by half the spare width before the normal drawing runs.
 */
package com.obvoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 这个Layout主要是为了将drawable与text居中
 *
 */
public class CenterRadioButton extends RadioButton {
	private int type=0;//0为按钮图片居左；1为按钮图片居右
	
	public CenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setType(int type){
		this.type=type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawbles = getCompoundDrawables();
		if (drawbles != null) {
			Drawable drawable=null;
			if(type==0)
				drawable= drawbles[0]; 
			else
				drawable=drawbles[2]; 
			if (drawable != null) {
				// For example, a width of 300 with text 80, drawable 40 and padding 10 gives a 130
				// px block and a shift of 85 px.
				float textWidth = getPaint().measureText(getText().toString());
				float drawableWidth = drawable.getIntrinsicWidth();
				float padingWidth=getCompoundDrawablePadding();
				float bodyWidht = textWidth + drawableWidth+padingWidth;
				if(type==1){
					setPadding(0, 0, (int)(getWidth() - bodyWidht), 0);
				}
				canvas.translate((getWidth() - bodyWidht) / 2, 0);
			}
		}

		super.onDraw(canvas);
	}
}
