/*
 * Runs a Runnable on a view's next animation frame, for API 16 and up.
 */
package com.chat.widget;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16{
	public static void postOnAnimation(View view, Runnable runnable)
	{
	    view.postOnAnimation(runnable);
	}
}
