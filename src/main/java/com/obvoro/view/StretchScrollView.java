/*
 * Adds a rubber-band stretch to a scroll view: when the content is at its top or bottom, dragging
 * moves the first child's own scroll offset at 0.4 of the finger movement, and releasing animates
 * that offset back to zero. onFinishInflate captures the child, onTouchEvent feeds moves and
 * releases to doTouchEvent, and a handler steps the offset back every 20 ms while mTouchStop stays
 * true. A new stretching drag clears mTouchStop and halts the return. Scroll changes go to an
 * optional listener, and a registered view can decide interception of down events.
 */
package com.obvoro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {

    /* 阻力系数, 该值越小阻力越大 */
    private static final float SCROLL_RATIO = 0.4f;

    /* 回弹消息 */
    private static final int MSG_REST_POSITION = 1;

    /* 最大的滑动距离， 如果滑动距离小于该距离才有效果 */
    private static final int MAX_SCROLL_HEIGHT = 400;

    /**
     * When set, isNeedMove refuses stretching for touches above this view's bottom edge.
     */
    private View view;

    /**
     * Last touch Y in view coordinates; each move computes its delta against this and then
     * replaces it.
     */
    private float mTouchY;

    /**
     * True only while the return animation may run; any stretching move sets it false.
     */
    private boolean mTouchStop = false;

    private int mScrollY = 0;
    private int mScrollDy = 0;

    private View mChildRootView;
    private View localView;
    private View scrollView;
    private Rect rect;

    public void setIsNeedToScroll(boolean canScroll) {
        this.isNeedToScroll = canScroll;
    }

    private boolean isNeedToScroll = true;//是否可以scrollView

	public StretchScrollView(Context context) {
		super(context);
		init();
	}
	
	public StretchScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs); 
	    init();
	}
	
	public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(MSG_REST_POSITION == msg.what){
				// The loop ends when the offset reaches zero or a new drag clears mTouchStop.
				if(mScrollY != 0 && mTouchStop){
					mScrollY -= mScrollDy;
					
					// Clamps overshoot: with offset 25 and step 10, ticks give 15, 5, then -5,
					// which is set to 0.
					if(mScrollDy < 0 && mScrollY > 0 || mScrollDy > 0 && mScrollY < 0){
						mScrollY = 0;
					}
					mChildRootView.scrollTo(0, mScrollY);
					sendEmptyMessageDelayed(MSG_REST_POSITION, 20);
				}
			}
		};
	};
	
	private ScrollViewListener scrollViewListener = null;  
	
	public static int getSDKVersionNumber() { 
        
        int sdkVersion; 
        try { 
                // Build.VERSION.SDK is the API level as a string; an unparsable value gives 0,
                // which leaves over-scroll mode at its default.
                sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK); 
        } catch (NumberFormatException e) { 
                sdkVersion = 0; 
        } 
        return sdkVersion; 
	} 
	
	
	/** 关闭越界滚动效果 */
    @SuppressLint("NewApi")
	private void init(){
		if(getSDKVersionNumber() > 8){
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	@Override
	protected void onFinishInflate() {
		// Only the first child is stretched; without a child mChildRootView stays null and
		// onTouchEvent skips stretching.
		if(getChildCount() > 0){
			mChildRootView = getChildAt(0);
		}
	}
	
	/** 对外公布设置回调接口的方法 */
    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {  
        this.scrollViewListener = scrollViewListener;  
    }  

    public interface ScrollViewListener {

        void OnScrollViewChanger(int l, int t, int oldl, int oldt);
    }  

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
        	scrollViewListener.OnScrollViewChanger(l, t, oldl, oldt);
        }
    }
	

    private float evY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is recorded here because a child may consume the down event, leaving
		// onTouchEvent to see only later moves.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchY = ev.getY();
			if (scrollView != null) {
				return setProhibitedArea(scrollView, ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mChildRootView != null) {
			doTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

    public void setLocalScroll(View v, Rect rect) {
        this.localView = v;
        this.rect = rect;
    }
    public void setScrollView(View v){
        this.scrollView = v;
    }
    /**
     * Returns true only for a move or up event inside the view's screen rectangle whose Y changed
     * since the last recorded event; down events just record Y.
     */
    private boolean setProhibitedArea(View localView, MotionEvent ev){
        boolean result = false;
        if(localView != null){
            Rect rect = getRectOnScreen(localView);
            if(rect != null && rect.contains((int)ev.getX(), (int)ev.getY())){
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        evY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float eY = ev.getY();
                        float dotY = Math.abs(eY - evY);
                        evY = ev.getY();
                        if(dotY > 0){
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float eY_up = ev.getY();
                        float dotY_up = Math.abs(eY_up - evY);
                        evY = ev.getY();
                        if(dotY_up > 0){
                            result = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    private void cannotToScroll(View v){
        this.view = v;
    }

	private void doTouchEvent(MotionEvent ev){
        if(isNeedToScroll){
            int action = ev.getAction();

            switch(action){
                case MotionEvent.ACTION_UP:
                    // 松手后回弹
                    mScrollY = mChildRootView.getScrollY();
                    if(mScrollY != 0) {
                        mTouchStop = true;
                        // Step is one tenth of the offset, truncated, and at least 1 px. For example,
                        // 250 px gives 25 px per tick, about ten ticks or 200 ms.
                        mScrollDy = (int) (mScrollY / 10f);
                        if (mScrollDy == 0) {
                            mScrollDy = mScrollY > 0 ? 1 : -1;
                        }
                        mHandler.sendEmptyMessage(MSG_REST_POSITION);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float nowY = ev.getY();
                    // Positive when the finger moves up; for example a 50 px upward drag scrolls
                    // the child by 20 px.
                    int deltaY = (int) (mTouchY - nowY);
                    mTouchY = nowY;
                    if (isNeedMove()) {
                        int offset = mChildRootView.getScrollY();
                        // Stretching stops once the offset reaches 400 px either way, but a single
                        // move can carry it past that.
                        if (offset < MAX_SCROLL_HEIGHT && offset > -MAX_SCROLL_HEIGHT) {
                            mChildRootView.scrollBy(0, (int) (deltaY * SCROLL_RATIO));
                            mTouchStop = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        }

	}
	
	/**
	 * 判断是否需要执行scroll函数
	 */
	private boolean isNeedMove() {
		int contentMeasuredHeight = mChildRootView.getMeasuredHeight();
		int thisHeight = getHeight();
		int scrollHeight = contentMeasuredHeight - thisHeight;
		int scrolly = getScrollY();
        if(view != null){
            Rect rec = new Rect();
            rec = getRectOnScreen(view);
            if(mTouchY < rec.bottom){
                return false;
            }
        }
        // Stretching is allowed only at the top (0) or the bottom, where the scroll equals child
        // height minus view height.
        return (scrolly == 0 || scrolly == scrollHeight);
	}

    public Rect getRectOnScreen(View view){
        Rect rect = new Rect();
        int[] location = new int[2];
        View parent = view;
        // getHitRect gives parent coordinates, so the rectangle is shifted by the parent's screen
        // position; a view without a View parent uses its own position.
        if(view.getParent() instanceof View){
            parent = (View)view.getParent();
        }
        parent.getLocationOnScreen(location);
        view.getHitRect(rect);
        rect.offset(location[0], location[1]);
        return rect;
    }

}
