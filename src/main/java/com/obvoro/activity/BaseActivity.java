/*
 * Builds a shared screen shell (action bar, content area, bottom tab bar and a
 * loading/no-data/error panel) that every subclass fills by calling setContentView with its own
 * layout after super.onCreate. onCreate binds the shell's views, pulls shared helpers from the
 * application singleton, registers the activity with the application and starts a network
 * broadcast receiver, which onDestroy unregisters. Clicks on the action bar and on the error panel
 * go to listeners that default to this activity's own empty OnActionBarClick and OnReload, so
 * subclasses override those. Network changes rewrite the title, adding a not-connected suffix when
 * offline, and notify an optional listener.
 */
package com.obvoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.ResourceUtil;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;

public class BaseActivity extends Activity implements View.OnClickListener,
		JobsListener.OnReloadListener, JobsListener.OnActionBarClickListener {

	/**
	 * Both listeners start out as this activity (set in initBaseData); the setters can redirect
	 * clicks to another handler.
	 */
	private JobsListener.OnActionBarClickListener actionBarClickListener;
	private JobsListener.OnReloadListener onReloadListener;
	private OnNetWorkConnectListner onNetWorkConnectListner;
	/**
	 * Localised text appended to the title while no network is connected.
	 */
	private String unConnect;

	public void setOnActionBarClickListener(
			JobsListener.OnActionBarClickListener actionBarClickListener) {
		this.actionBarClickListener = actionBarClickListener;
	}

	public void setOnReloadListener(
			JobsListener.OnReloadListener onReloadListener) {
		this.onReloadListener = onReloadListener;
	}

	/**
	 * Public so subclasses can hide or restyle the tab bar and action bar directly.
	 */
	public View view_tab, view_actionbar;
	private View view_load;
	public RelativeLayout rl_main_base;
	public TextUtil textUtil;
	private LinearLayout ll_loading, ll_load_nodata, ll_load_error, ll_title,
			ll_main;
	private TextView tv_actionbar_back, tv_actionbar_next,
			tv_actionbar_title, tv_msg_load_nodata;

	private ImageView iv_actionbar_more, iv_msg_load_nodata;

	private TextView tv_tab_contact, tv_tab_message,
			tv_tab_nearby, tv_tab_me;
	private TextView ll_first;

	/**
	 * Holds the subclass layout most recently added into ll_main.
	 */
	private View contentView;

	public HttpUtil httpUtil;
	public ResourceUtil resourceUtil;
	public SaveUtil saveUtil;

	public ShowUtil showUtil;

	/**
	 * Only one network listener is kept; a later call replaces the earlier one.
	 */
	public void setOnNetWorkConnect(OnNetWorkConnectListner onNetWorkConnect) {
		this.onNetWorkConnectListner = onNetWorkConnect;
	}

	// 网络监听实现接口
	// =====================================================================
	public interface OnNetWorkConnectListner {
		/**
		 * Called by checkNetWork with true when Wi-Fi or mobile is connected, false when both are
		 * disconnected.
		 */
		public abstract void OnNetWorkConnected(boolean isConnected);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes straight to the window through the setContentView override; it must come before
		// initBaseView, whose findViewById calls would otherwise find nothing.
		setContentView(R.layout.layout_base);
		initBaseView();
		// Runs after initBaseView because it may hide tv_tab_contact.
		initBaseData();
		JobsAppliaction.getInstance().addActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WIFI_STATE_CHANGED);
		filter.addAction(CONNECTION_CHANGE);
		filter.addAction(CONNECTIVITY_CHANGE);
		// Each activity instance registers its own receiver here; onDestroy unregisters it, so the
		// two must stay paired.
		registerReceiver(receiver_network, filter);
	}

	private void initBaseData() {
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		// Used by setImg.
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
		unConnect = resourceUtil.getString(R.string.connect_unconnect);
		setOnReloadListener(this);
		setOnActionBarClickListener(this);
		// Registration type "2" drops the contacts tab; the same value switches the "me" tab icons
		// in setSelectTab.
		if (saveUtil.getRegtype().equals("2"))
			tv_tab_contact.setVisibility(View.GONE);
	}

	/**
	 * Not called from onCreate: subclasses must call it before touching showUtil, textUtil or
	 * httpUtil, which stay null until then. It also makes setUnable block touches.
	 */
	public void initUtil() {
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		textUtil = JobsAppliaction.getInstance().getTextUtil();
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		setUnable(true);
	}

	private void initBaseView() {
		rl_main_base = (RelativeLayout) this.findViewById(R.id.rl_main_base);
		view_actionbar = this.findViewById(R.id.view_actionbar);
		ll_main = (LinearLayout) this.findViewById(R.id.ll_main);
		view_tab = this.findViewById(R.id.view_tab);
		view_load = this.findViewById(R.id.view_load);
		ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
		ll_title = (LinearLayout) this.findViewById(R.id.ll_title);
		ll_load_nodata = (LinearLayout) this
				.findViewById(R.id.ll_load_nodata);
		ll_load_error = (LinearLayout) this.findViewById(R.id.ll_load_error);
		tv_actionbar_back = (TextView) this.findViewById(R.id.tv_actionbar_back);
		iv_actionbar_more = (ImageView) this.findViewById(R.id.iv_actionbar_more);
		iv_msg_load_nodata = (ImageView) this.findViewById(R.id.iv_msg_load_nodata);
		tv_actionbar_title = (TextView) this.findViewById(R.id.tv_actionbar_title);
		tv_actionbar_next = (TextView) this.findViewById(R.id.tv_actionbar_next);
		tv_msg_load_nodata = (TextView) this.findViewById(R.id.tv_msg_load_nodata);

		tv_tab_nearby=(TextView)findViewById(R.id.tv_tab_nearby);
		tv_tab_message=(TextView)findViewById(R.id.tv_tab_message);
		tv_tab_contact=(TextView)findViewById(R.id.tv_tab_contact);
		tv_tab_me=(TextView)findViewById(R.id.tv_tab_me);

		ll_load_error.setOnClickListener(this);
		tv_actionbar_back.setOnClickListener(this);
		iv_actionbar_more.setOnClickListener(this);
		ll_title.setOnClickListener(this);
		tv_actionbar_next.setOnClickListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The base layout goes to the window; any other id is inflated and appended inside
		// ll_main. For example, a subclass calling setContentView(R.layout.ac_big_pic) after
		// super.onCreate gets that layout placed below the action bar, with ll_main's own layout
		// params copied onto it.
		if (layoutResID == R.layout.layout_base)
			super.setContentView(layoutResID);
		else {
			contentView = getLayoutInflater().inflate(layoutResID, null);
			contentView.setLayoutParams(ll_main.getLayoutParams());
			ll_main.addView(contentView);
		}
	}

	/**
	 * Stores the text in title_s so checkNetWork can restore it or append the offline suffix
	 * later.
	 */
	public void setTitle(String str) {
		tv_actionbar_title.setText(str);
		title_s = str;
	}

	/**
	 * Replaces whatever ll_title held with the given view; clicks on ll_title still report index
	 * 1.
	 */
	public void setTitle(View view) {
		ll_title.removeAllViews();
		ll_title.addView(view);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the title does not shift. The icon
	 * is drawn at the button's left.
	 */
	public void setActionBarLeft(boolean isShow, int iconId) {
		tv_actionbar_back.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		if (isShow)
			tv_actionbar_back.setCompoundDrawablesWithIntrinsicBounds(iconId,
					0, 0, 0);
	}

	public void setActionBarLeft(boolean isShow) {
		tv_actionbar_back.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	public String getLeftTitle() {
		return tv_actionbar_back.getText().toString();
	}

	/**
	 * Always hides the text button, leaving only the icon form.
	 */
	public void setActionBarRight(boolean isShow) {
		iv_actionbar_more.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		tv_actionbar_next.setVisibility(View.GONE);
	}

	/**
	 * An iconId of 0 selects text mode: the text button shows the given string and the icon is
	 * removed. Otherwise the icon image is swapped. When isShow is false the text button is left
	 * as it was.
	 */
	public void setActionBarRight(boolean isShow, int iconId,String txtId) {
		iv_actionbar_more.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		if (isShow){
			if(iconId==0){
				tv_actionbar_next.setVisibility(View.VISIBLE);
				iv_actionbar_more.setVisibility(View.GONE);
				tv_actionbar_next.setText(txtId);
			}else{
				iv_actionbar_more.setImageResource(iconId);
			}
		}
	}

	public void hideActionBar() {
		view_actionbar.setVisibility(View.GONE);
	}

	public void setBottomTab(boolean isShow) {
		view_tab.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * The view's tag must hold the exact name of a TabEnum constant; valueOf throws for any other
	 * text. The target screen is started as a new task with the hold animation, so the switch
	 * shows no transition.
	 */
	public void setCurrentTab(View view) {
		EnumUtil.TabEnum tabEnum = EnumUtil.TabEnum.valueOf(view.getTag().toString());
		Intent intent = new Intent();
		switch (tabEnum) {
		case NEARBY:
			intent.setClass(this, MainActivity.class);
			break;
		case MESSAGE:
			intent.setClass(this, MessageActivity.class);
			break;
		case CONTACTS:
			intent.setClass(this, ContactsActivity.class);
			break;
		case ME:
			intent.setClass(this, MeActivity.class);
			break;
		default:
			break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.hold, R.anim.hold);
	}

	/**
	 * Positions 0 to 3 mean nearby, message, contacts and me; any other value leaves every tab
	 * gray. Example: position 2 turns contacts blue with the selected community icon and resets
	 * the other three.
	 */
	public void setSelectTab(int position) {
		int gray = getResources().getColor(R.color.gray_tab);
		int blue = getResources().getColor(R.color.blue_tab);
		tv_tab_nearby.setTextColor(position == 0 ? blue : gray);
		tv_tab_message.setTextColor(position == 1 ? blue : gray);
		tv_tab_contact.setTextColor(position == 2 ? blue : gray);
		tv_tab_me.setTextColor(position == 3 ? blue : gray);
		tv_tab_nearby.setCompoundDrawablesWithIntrinsicBounds(0,position == 0 ? R.drawable.ic_rim_select
				: R.drawable.ic_rim_default, 0, 0);
		tv_tab_message.setCompoundDrawablesWithIntrinsicBounds(0,position == 1 ? R.drawable.ic_talk_select
				: R.drawable.ic_talk_default, 0, 0);
		tv_tab_contact.setCompoundDrawablesWithIntrinsicBounds(0,position == 2 ?R.drawable.ic_community_select
				: R.drawable.ic_community_default, 0, 0);

		String type=JobsAppliaction.getInstance().getSaveUtil().getRegtype();
		int default_res=type.equals("2")?R.drawable.ic_hr_default:R.drawable.ic_me_default;
		int select_res=type.equals("2")?R.drawable.ic_hr_select:R.drawable.ic_me_select;
		tv_tab_me.setCompoundDrawablesWithIntrinsicBounds(0,position == 3 ? select_res
				: default_res, 0, 0);
	}

	/**
	 * Shows the panel in its spinner state with the error and no-data parts hidden.
	 */
	public void prepareLoading() {
		view_load.setVisibility(View.VISIBLE);
		ll_load_error.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
	}

	public void loadError() {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole panel so the content shows again.
	 */
	public void loadFinish() {
		ll_loading.setVisibility(View.GONE);
		view_load.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Index mapping for OnActionBarClick: back is 0, title 1, and both the icon and the text
		// button on the right are 2.
		switch (v.getId()) {
		case R.id.tv_actionbar_back:
			if (actionBarClickListener != null)
				actionBarClickListener.OnActionBarClick(0);
			break;
		case R.id.ll_title:
			if (actionBarClickListener != null)
				actionBarClickListener.OnActionBarClick(1);
			break;
		case R.id.iv_actionbar_more:
			if (actionBarClickListener != null)
				actionBarClickListener.OnActionBarClick(2);
			break;
		case R.id.tv_actionbar_next:
			if (actionBarClickListener != null)
				actionBarClickListener.OnActionBarClick(2);
			break;
		case R.id.ll_load_error:
			if (onReloadListener != null)
				onReloadListener.OnReload();
			break;
		default:
			break;
		}
	}

	// 网络监测广播
	// ===================================================================
	private final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	private final String CONNECTION_CHANGE = "android.net.wifi.supplicant.CONNECTION_CHANGE";
	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Checks the action again so only the three registered network actions trigger checkNetWork.
	 */
	private BroadcastReceiver receiver_network = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WIFI_STATE_CHANGED.equals(action)
					|| CONNECTION_CHANGE.equals(action)
					|| CONNECTIVITY_CHANGE.equals(action)) {
				checkNetWork();
			}
		}
	};

	/**
	 * Reads both Wi-Fi and mobile states. If the mobile state is UNKNOWN, Wi-Fi alone decides.
	 * Otherwise either one CONNECTED counts as online, and only both DISCONNECTED counts as
	 * offline. Any mixed state, such as CONNECTING, changes nothing and calls no listener. Any
	 * exception while reading the states is printed and the title is left as it was.
	 */
	public void checkNetWork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State WiFi = cm.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo.State GPRS = cm.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();

			// Turns an empty title into "" before it is shown or given the suffix.
			if (JobsAppliaction.getInstance().getTextUtil().isEmpty(title_s))
				title_s = "";
			if (NetworkInfo.State.UNKNOWN.equals(GPRS)) {
				if (NetworkInfo.State.CONNECTED.equals(WiFi)) {// wifi已经连接
					tv_actionbar_title.setText(title_s);
					if (onNetWorkConnectListner != null)
						onNetWorkConnectListner.OnNetWorkConnected(true);
					return;
				} else if (NetworkInfo.State.DISCONNECTED.equals(WiFi)) {// wifi无连接
					tv_actionbar_title.setText(title_s + unConnect);
					if (onNetWorkConnectListner != null)
						onNetWorkConnectListner.OnNetWorkConnected(false);
					return;
				}
			}
			if (NetworkInfo.State.CONNECTED.equals(GPRS)
					|| NetworkInfo.State.CONNECTED.equals(WiFi)) {
				tv_actionbar_title.setText(title_s);
				if (onNetWorkConnectListner != null)
					onNetWorkConnectListner.OnNetWorkConnected(true);
			} else if (NetworkInfo.State.DISCONNECTED.equals(GPRS)
					&& NetworkInfo.State.DISCONNECTED.equals(WiFi)) {
				tv_actionbar_title.setText(title_s + unConnect);
				if (onNetWorkConnectListner != null)
					onNetWorkConnectListner.OnNetWorkConnected(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loading dialog currently tracked; showDialog overwrites it and dismissDialog clears it.
	 */
	private Dialog dialog;

	@Override
	protected void onDestroy() {
		overridePendingTransition(R.anim.hold, R.anim.hold);
		System.gc();
		JobsAppliaction.getInstance().finishActivity(this);
		// Matches the registerReceiver call in onCreate.
		if (receiver_network != null)
			unregisterReceiver(receiver_network);
		// Dismissing here keeps a dialog from outliving its destroyed window.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The back key cancels the dialog, but touches outside it do not.
	 */
	public void showDialog(String msg) {
		dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		View layout = inflaterDl
				.inflate(R.layout.dialog_loading, null);
		TextView desc = (TextView) layout.findViewById(R.id.desc);
		desc.setText(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field keeps onDestroy from dismissing the same dialog a second time.
			dialog = null;
		}
	}

	/**
	 * A resId of 0 or less keeps the current image. The bgCol argument is read as a string
	 * resource and shown as the message.
	 */
	public void showNoData(int resId, int bgCol) {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.VISIBLE);
		if(resId>0)
			iv_msg_load_nodata.setBackgroundResource(resId);
		tv_msg_load_nodata.setText(resourceUtil.getString(bgCol));
	}

	/**
	 * Same as loadError, but it also hides the no-data view.
	 */
	public void showErrorDialog() {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.VISIBLE);
	}

	public void dismissErrorDialog() {
		ll_load_error.setVisibility(View.GONE);
	}

	/**
	 * Returns "" for null or for text that is "null" after trimming, otherwise the trimmed text.
	 * Examples: " 42 " gives "42", and " null " gives "".
	 */
	public String getText(Object obj) {
		String o = "";
		if (obj != null) {
			String a = String.valueOf(obj).trim();
			if (!a.equals("null")) {
				o = a.trim();
			}
		}
		return o;
	}

	public ImageLoader imageLoader;

	/**
	 * On completion the bitmap is also set on the view directly; on failure or cancel the view is
	 * left unchanged.
	 */
	public void setImg(String img, final ImageView imageView) {
		imageLoader.displayImage(img, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				imageView.setImageBitmap(arg2);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	/**
	 * Last string title passed to setTitle(String), read by checkNetWork.
	 */
	private String title_s;

	@Override
	public void OnReload() {
	}

	@Override
	public void OnActionBarClick(int index) {
	}

	/**
	 * On every ACTION_DOWN the keyboard is hidden before normal dispatch, except in the two
	 * screens matched by exact class name; subclasses of those screens are not matched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// these screens keep the keyboard open while touching
		if (getClass().getName().equals(TopicInfoActivity.class.getName())||ReplyActivity.class.getName().equals(this.getClass().getName()))
			return super.dispatchTouchEvent(ev);
		else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				Tools.hideKeyboard(BaseActivity.this);
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Looks up ll_first in the first registered activity and attaches a touch listener that
	 * returns isLimit, so true consumes every touch on it. Any exception, for example from an
	 * empty activity list, is ignored.
	 */
	public void setUnable(final boolean isLimit) {
		try {
			JobsAppliaction.getInstance();
			ll_first = (TextView) JobsAppliaction.activities.get(0).findViewById(R.id.ll_first);
			if (ll_first != null) {
				ll_first.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return isLimit;
					}
				});
			}
		} catch (Exception e) {
		}
	}

}
