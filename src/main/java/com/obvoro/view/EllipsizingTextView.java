/*
 * A TextView whose text is always cut at the end with an ellipsis when it exceeds its line limit;
 * both constructors set this right after the superclass call.
 */
package com.obvoro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超过最多行数(maxLines)时末尾显示省略号的TextView
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
