/*
 * Launch screen that chooses between a guide pager and a timed hand-off. When the isSplashMode
 * extra is set or the saved isFirtOpen flag is not 1, it fills a ViewPager with guide pages and
 * indicator dots, and its last page shows a button to LoginActivity. Otherwise, when it is the
 * root of its task, it fades startView in and then routes to MainActivity, MessageActivity or
 * LoginActivity based on saved login state and the static push flag. When it is not the task root,
 * it just finishes.
 */
package com.obvoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bluemobi.tools.Utility;
import com.obvoro.activity.MainActivity;
import com.obvoro.activity.MessageActivity;
import com.obvoro.adapter.GuidePageAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.LoginActivity;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.ScrollViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StartActivity extends Activity implements android.view.View.OnClickListener,ViewPager.OnPageChangeListener{
	private ImageView startIv;
	/**
	 * True unless the stored isFirtOpen integer equals 1.
	 */
	private boolean isFirtOpen = false;//首次安装标志
	private boolean isSplashMode = false;//是否是首次安装模式
	protected static final int CHANGE_VIEWPAPER = 0;
	private FrameLayout fl_splash;
	private ScrollViewPage vp_splash;
	private LinearLayout viewGroup_dot; // 导航条
	private Thread thread;
	private Button bt_comming;
	private ArrayList<HashMap<String, Object>> mGuideBarList;// 数据源 （默认图片list）
	private ArrayList<View> mViews;
	private ImageView[] mDots;// 小圆点（有几个滑动广告就有几个点）
	private GuidePageAdapter adapter;
	private int[] ids;
	private AtomicInteger atom;
	/**
	 * Static so a push callback can set it before this screen is created; once set, it stays set
	 * for the process.
	 */
	private static boolean isPushMode = false;//是否是 推送消息的模式
	
	/**
	 * Callback handed to outside code; its success switches the next routing to message mode.
	 */
	public static JobsListener.OnPushListener onPushListener = new JobsListener.OnPushListener() {
		
		@Override
		public void onSuccess() {
			isPushMode = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initView();
		initData();
		// The splash branch shows the pager frame and hides the static start image.
		if(isSplashMode || isFirtOpen){
			fl_splash.setVisibility(View.VISIBLE);
			startIv.setVisibility(View.GONE);
			doSplash();
		}else{
			// A non-root start means a task already exists, so this copy closes instead of
			// routing.
			if (!this.isTaskRoot()) {
				//已存在一个Task
				finish();
			}else{
				//未创建Task
				doAnimation();
			}
		}
		
	}
	

	/**
	 * Clears old dots and pages and loads the guide list. It then builds one dot and one full-size
	 * page per entry and binds them to the pager.
	 */
	private void doSplash() {
		if(viewGroup_dot != null){
			viewGroup_dot.removeAllViews();
		}
		if(mViews != null){
			mViews.clear();
		}
		// getListFromLocal appends to the existing list rather than replacing it.
		getListFromLocal();//获取图片资源
		if(mGuideBarList == null){
			return ;
		}
		int len = mGuideBarList.size();
		if (len > 0) {// 有滑动广告,创建导航小圆点
			mDots = new ImageView[len];
			int sw = Utility.getsW(this);
			int co = 20;
			// Dot size scales with the width from Utility.getsW; for example, 1080 gives
			// 1080*20/800 = 27 pixels.
			int circleSize = sw*co/800;
			for (int i = 0; i < len; i++) {
				ImageView dot = new ImageView(this);
				dot.setLayoutParams(new ViewGroup.LayoutParams(circleSize,
						circleSize));
				dot.setPadding(20, 0, 20, 0);
				mDots[i] = dot;
				// The first dot starts with page_indicator, the style onPageSelected gives the
				// selected page.
				if (i == 0) {
					mDots[i].setBackgroundResource(R.drawable.page_indicator);
				} else {
					mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
				}
				viewGroup_dot.addView(mDots[i]);

				// 根据数量创建本地图片数据 广告栏数据
				LinearLayout layout = new LinearLayout(this);
				ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(-1, -1);
				ImageView imageView = new ImageView(this);
				imageView.setTag(TextUtil.getText(mGuideBarList.get(i).get("id")+""));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				String photo = TextUtil.getText(mGuideBarList.get(i).get("photo"));
				// In splash mode, photo is treated as a path joined to a server prefix. Otherwise
				// it is parsed as a drawable id, and a parse failure leaves the image empty.
				if(isSplashMode){
					String url = "http://www.company.example/cms/upfile"+photo;
					ImageLoadUtil.display(imageView, url);
					
				}else{
					try {
						imageView.setImageResource(Integer.valueOf(photo));
					} catch (Exception e) {
						
					}
					
				}
				layout.addView(imageView, ltp);
				mViews.add(layout);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}
		if (mViews != null && mViews.size() > 0) {
			// Keeps every page alive so swiping never rebuilds them.
			vp_splash.setOffscreenPageLimit(mViews.size());

			for (View v : mViews) {
				// A view can have only one parent, so pages still held by an old layout are
				// detached before binding.
				ViewGroup p = (ViewGroup) v.getParent();
				if (p != null) {
					p.removeAllViewsInLayout();
				}
			}
			// An existing adapter is reused; it was already notified above.
			if (adapter == null) {
				adapter = new GuidePageAdapter(mViews);
			}
			vp_splash.setAdapter(adapter);
			vp_splash.setOnPageChangeListener(this);
		}

		atom = new AtomicInteger(0);
	}


	private void initData() {
		mGuideBarList = new ArrayList<HashMap<String, Object>>();
		mViews = new ArrayList<View>();
	}
	
	/**
	 * 默认引导页图片资源
	 */
	public ArrayList<HashMap<String, Object>> getListFromLocal() {

		// Adds one photo entry per drawable id; the entries carry no id key.
		if (mGuideBarList == null) {
			mGuideBarList = new ArrayList<HashMap<String, Object>>();
		}
		
		ids = new int[] {
				R.drawable.shape_blue,
				R.drawable.shape_gray
				}; 
		for (int i = 0; i < ids.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photo", ids[i]);
			mGuideBarList.add(map);
		}
		return mGuideBarList;
	}


	private void initView() {
		fl_splash = (FrameLayout) findViewById(R.id.fl_splash);
		startIv = (ImageView) findViewById(R.id.startIv);
		vp_splash = (ScrollViewPage) findViewById(R.id.vp_splash);
		viewGroup_dot = (LinearLayout) findViewById(R.id.viewGroup_dot);
		// The extra defaults to false when absent.
		isSplashMode = getIntent().getBooleanExtra("isSplashMode", false);
		isFirtOpen = (1 != new SaveUtil(this).getIntFromEditPop("isFirtOpen"));
		bt_comming = (Button) findViewById(R.id.bt_comming);
		bt_comming.setOnClickListener(this);
	}


	private void doAnimation() {
		AlphaAnimation aa=new AlphaAnimation(0.5f, 1f);
		aa.setDuration(1000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Counts as logged in only when getLogin returns 1 and the saved status is not
				// "3".
				boolean isLogin = true;
				Intent intent = new Intent();
				SaveUtil saveUtil = new SaveUtil(StartActivity.this);
				String status = saveUtil.getStringFromEditPop("status");
				if(saveUtil.getLogin() == 1 && !status.equals("3")){
					isLogin = true;
				}else{
					isLogin = false;
				}
				Tools.Log("isLogin="+isLogin);
				// In push mode, logged-in users go to MessageActivity; otherwise they go to
				// MainActivity. Users who are not logged in go to LoginActivity in both modes.
				if(isPushMode){//如果是推送消息模式
					if(isLogin){//登录过
						intent.setClass(StartActivity.this, MessageActivity.class);
					}else{
						intent.setClass(StartActivity.this, LoginActivity.class);
					}
				}else{
					if(isLogin){
						intent.setClass(StartActivity.this, MainActivity.class);
					}else{
						intent.setClass(StartActivity.this, LoginActivity.class);
					}
				}
				StartActivity.this.startActivity(intent);
				// Finishing keeps the start screen out of the back stack.
				finish();
				
			}
		});
		View view = findViewById(R.id.startView);
		view.startAnimation(aa);//开始动画
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the guide button is handled; it opens LoginActivity and closes this screen.
		case R.id.bt_comming: //点击进入首页
			Intent intent = new Intent(StartActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	private int mPageIndex = 0;
	@Override
	public void onPageSelected(int index) {
		// mDots exists only after doSplash, which is also the only place this listener is
		// registered.
		int len = mDots.length;
		if (len != 0) {
			// The index is wrapped by the dot count. The selected dot gets page_indicator and all
			// others get page_indicator_focused.
			int i = index % len;
			mPageIndex = i;
			for (int j = 0; j < len; j++) {
				mDots[i % len]
						.setBackgroundResource(R.drawable.page_indicator);
				if (i % len != j) {
					mDots[j].setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
			// The button appears only on the last page; with two dots, that is index 1.
			bt_comming.setVisibility(mPageIndex == len-1 ? View.VISIBLE : View.GONE);
		} else {
			return;
		}
	}
}
