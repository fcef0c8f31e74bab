/*
 * Hides a view when a touch on it starts outside another view's on-screen bounds, for example
 * closing an overlay when the user taps beside its content. setOnTouch registers this listener on
 * the dismiss view. onTouch then compares the raw screen position of ACTION_DOWN with the
 * rectangle from getRectOnScreen.
 */
package com.obvoro.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TouchUtil implements View.OnTouchListener{

	private Rect rect = new Rect();
	private View clickRectView,dismissView;
	private boolean isDismissMode = false;
	private Activity activity;
	
	public TouchUtil(){
		
	}
	
	public TouchUtil(Activity activity){
		this.activity = activity;
	}
	
	public void setOnTouch(View clickRectView,View dismissView,boolean isDismissMode){
		this.clickRectView = clickRectView;
		this.dismissView = dismissView;
		this.isDismissMode = isDismissMode;
		if(dismissView!=null){
			dismissView.setOnTouchListener(this);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean isSuccess = false;
		// Returns false when both views are set, so the touch still reaches the view. It returns
		// true, consuming the touch, only in dismiss mode with a view missing.
		if(isDismissMode){
			if(clickRectView == null){
				isSuccess = true;
			}else if(dismissView == null){
				isSuccess = true;
			}else{
				// Hide the dismiss view when a touch starts outside the click area
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rect = getRectOnScreen(clickRectView);
					if(!rect.contains((int) event.getRawX(), (int) event.getRawY())){
						dismissView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return isSuccess;
	}

	/**
	 * getHitRect is relative to the parent, so offsetting by the parent's screen position gives
	 * screen coordinates: a parent at (0,200) and a hit rect (10,20,110,70) give (10,220,110,270).
	 */
	public static Rect getRectOnScreen(View view){    
		Rect rect =new Rect();    
		int[] location =new int[2];
        
		View _view = view;
		if (_view.getParent() instanceof View) {
			_view =(View) _view.getParent();
		}
		_view.getLocationOnScreen(location);
		view.getHitRect(rect);
		rect.offset(location[0],location[1]);
		return rect;
		
	}
	
}
