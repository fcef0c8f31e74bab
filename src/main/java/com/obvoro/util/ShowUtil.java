/*
 * Builds and shows the app's popups, toasts and loading dialog. Each one is inflated from a layout
 * and wired so that most taps close the window and then report the choice through a listener
 * callback or a Handler message code. Most popups live in local PopupWindow variables, but the
 * template, highlights, photo-method and photo-remove popups are kept in the popupWindow field, so
 * dissMiss can close them later. The wheel and list pickers share the start, end and mResult
 * fields: change listeners write the current selection there, and a done button or dismiss hook
 * reads it back. Choices that depend on the user's role read the type from SaveUtil or the
 * registration type from the application singleton.
 */
package com.obvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluemobi.tools.Utility;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BucketActivity;
import com.obvoro.activity.CompanyInfoActivity;
import com.obvoro.activity.EnducationActivity;
import com.obvoro.activity.JobInfoActivity;
import com.obvoro.activity.OfficeActivity;
import com.obvoro.activity.SendSimilarActivity;
import com.obvoro.activity.UserInfoActivity;
import com.obvoro.adapter.IndustryAdapter;
import com.obvoro.adapter.PopWheelAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.listener.JobsListener.OnAlertListener;
import com.obvoro.listener.JobsListener.OnCityListener;
import com.obvoro.listener.JobsListener.OnEditPopwindowListener;
import com.obvoro.listener.JobsListener.OnHightsListener;
import com.obvoro.listener.JobsListener.OnInputWindowListener;
import com.obvoro.listener.JobsListener.OnMoreItemClickListener;
import com.obvoro.listener.JobsListener.OnPhotoMethodListener;
import com.obvoro.listener.JobsListener.OnSearchListener;
import com.obvoro.listener.JobsListener.OnSelectListener;
import com.obvoro.listener.JobsListener.OnTemplateListener;
import com.obvoro.listener.JobsListener.OnTempletListener;
import com.obvoro.login.AuditActivity;
import com.obvoro.util.EnumUtil.MoreEnum;
import com.obvoro.util.EnumUtil.SearchEnum;
import com.obvoro.view.CenterRadioButton;
import com.obvoro.view.CenterTextView;
import com.obvoro.wheel.OnWheelChangedListener;
import com.obvoro.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One instance is bound to one Context and keeps per-popup state in its fields, so two pickers
 * opened from the same instance at the same time share start, end, mResult and the popupWindow
 * field.
 */
public class ShowUtil {
	/**
	 * Used for every layout inflation, toast, resource lookup and adapter in this class.
	 */
	private Context context;
	private SaveUtil saveUtil;
	private ResourceUtil resourceUtil;
	/**
	 * Holds the value from Utility.getsW, read lazily by the first toast; zero means it has not
	 * been read yet.
	 */
	private int sWidht = 0;
	/**
	 * Lower and upper picks of the age wheels in the int-array showEditPop. end stays empty until
	 * the second wheel moves, and that emptiness tells the first wheel's listener to report a
	 * single value instead of a range.
	 */
	private String start = "0", end = "";
	private JobsListener.OnEditPopwindowListener editPopwindowListener;
	/**
	 * isApply and isHightApply record whether the popup was closed through its confirm label. They
	 * are reset when each popup opens and passed to OnEditFinish on dismiss. The two Edit flags
	 * hold whether the left label showed the save text at the last click.
	 */
	private boolean isTempletEdit = false, isApply = false, isHightEdit = false, isHightApply = false;
	private JobsListener.OnMoreItemClickListener clickListener;
	/**
	 * Last entry picked in the Activity-based showMorePop, set just before the caller's listener
	 * runs.
	 */
	private MoreEnum moreEnum;
	/**
	 * Optional; when set through setOnCityListener, the SearchEnum showEditPop passes it on to
	 * SearchUtil.
	 */
	private JobsListener.OnCityListener cityListener;
	/**
	 * Anchor of the last birthday/height picker. The done button hands this view back to
	 * OnSearchFinish, so the caller can tell which field was edited.
	 */
	private View parentView;
	/**
	 * Static, so its value carries across instances and calls; the birthday/height picker rewrites
	 * it before sizing the wheels and again after its header is laid out.
	 */
	private static int header_height = 80;
	/**
	 * Selection collected by the list and wheel pickers before a done button reports it; each
	 * change replaces the whole map rather than merging into it.
	 */
	private HashMap<String, Object> mResult;
	/**
	 * The only popup dissMiss can close; methods that use a local window are out of its reach.
	 */
	private PopupWindow popupWindow;
	private JobsListener.OnSearchListener onSearchListener;
	/**
	 * Overwrites mResult with whatever map it receives; showHrListPop hands it to the list
	 * adapter.
	 */
	private JobsListener.OnTemplateListener listener = new OnTemplateListener() {

		@Override
		public void onSelected(HashMap<String, Object> result) {
			mResult = result;
		}
	};
	/**
	 * Receives every wheel change of the birthday/height picker and keeps the latest formatted
	 * value in mResult. The two list callbacks ignore their data.
	 */
	private JobsListener.OnSelectListener onSelectListener = new OnSelectListener() {

		@Override
		public void onSearchListReturn(ArrayList<HashMap<String, Object>> datas) {
		}

		@Override
		public void onSearchArrayReturn(String[] datas) {
		}

		@Override
		public void OnSelectFinish(EnumUtil.SearchEnum status, HashMap<String, Object> result) {
			mResult = result;
		}
	};
	/**
	 * Language level picked in the choice alert, 1 to 3, read back through getType after the alert
	 * closes. It is not reset, so it keeps its last value between alerts.
	 */
	public int type = 1;

	/**
	 * Both helpers come from the application singleton, which must therefore exist before any
	 * ShowUtil is created.
	 */
	public ShowUtil(Context context) {
		this.context = context;
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		// A caret marks a line break, so "a^b" shows on two lines. The raw message goes through
		// TextUtil.getText before the replacement.
		msg = TextUtil.getText(msg).replace("^", "\n");
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		if (sWidht == 0)
			sWidht = Utility.getsW(context);
		// The offset from the top is one eighth of the cached width; for example 1080 gives 1080 *
		// 100 / 800 = 135 pixels. Multiplying before dividing keeps the integer result exact.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, sWidht * 100 / 800);
		toast.show();
	}

	/**
	 * Same placement as the String overload, but takes a string resource and does no caret
	 * replacement.
	 */
	public void showToast(int resId) {
		if (sWidht == 0)
			sWidht = Utility.getsW(context);
		Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, sWidht * 100 / 800);
		toast.show();
	}

	/**
	 * Returns the loading dialog without showing it, so the caller must call show and later
	 * dismiss. The back key can cancel it, a tap outside cannot.
	 */
	@SuppressLint("InflateParams")
	public Dialog showDialog(String desc) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView tv = (TextView) dialogView.findViewById(R.id.desc);
		tv.setText(desc);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		return dialog;
	}

	/**
	 * 显示第页更多按钮
	 * 
	 * @param activity
	 */
	@SuppressLint("InflateParams")
	public void showMorePop(Activity activity, View parent, OnMoreItemClickListener clickListener, boolean isTimeOut,
							boolean isfavorite, boolean isrecommend, boolean isfollow) {
		// 初始化找到view并且引用相关控件
		View view = LayoutInflater.from(context).inflate(R.layout.layout_popwindow, null);
		// The full-screen popup is covered by ll_pop, so a tap on its empty area reaches this
		// listener and closes the menu.
		LinearLayout ll_pop = (LinearLayout) view.findViewById(R.id.ll_pop);
		// Focusable full-screen window. The listeners below refer to this local window, not the
		// field, so dissMiss cannot close this menu.
		PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置popupwindow初始化需要设置的属性
		ll_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Each child's tag must be the name of a MoreEnum constant. setViewShowByStatus shows the
		// entries that fit the calling activity and user type and says whether a tap on that entry
		// may act.
		int count = ll_pop.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = ll_pop.getChildAt(i);
			final boolean isEnable = setViewShowByStatus(activity.getClass().getSimpleName(), child, isTimeOut, isfavorite,
					isrecommend, isfollow);
			final String tag = child.getTag().toString();
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabled entries still close the menu but call nothing. For example, with
					// isTimeOut set, TRAP is shown greyed and a tap on it only dismisses.
					if (clickListener != null && isEnable) {
						moreEnum = MoreEnum.valueOf(tag);
						clickListener.OnMorenItemClick(moreEnum);
					}
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			});
		}
		// 布置显示的view
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// PopupWindow dismisses on outside touches only when it has a background, so this empty
		// drawable goes together with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示window出来
		popupWindow.showAsDropDown(parent);

	}

	/**
	 * Stored for the SearchEnum showEditPop; every later popup of that kind from this instance
	 * passes it on to SearchUtil.
	 */
	public void setOnCityListener(OnCityListener cityListener) {
		this.cityListener = cityListener;
	}

	/**
	 * 通过状态变化view
	 * 
	 * @param name
	 * @param child
	 * @param isTimeOut
	 * @param isfavorite
	 * @return
	 */
	private boolean setViewShowByStatus(String name, View child, boolean isTimeOut, boolean isfavorite, boolean isrecommend,
										boolean isfollow) {
		// Entries are only ever switched to VISIBLE here, so unmatched entries keep the visibility
		// their layout gives them. The result is false only in the TRAP and SEND cases below.
		boolean isEnable = true;
		// The type string from SaveUtil: "1" and the pair "2"/"3" get different job menus, and any
		// other value changes nothing on the job screen.
		String type = saveUtil.getType();
		// valueOf throws IllegalArgumentException when a tag is not a constant name, so every
		// child of the menu layout needs such a tag.
		MoreEnum menuEnum = MoreEnum.valueOf(child.getTag().toString());
		// Screens are matched by simple class name, so one menu layout serves the job, company and
		// similar-job screens; any other screen keeps the layout's defaults, and all its entries
		// stay enabled.
		if (name.equals(JobInfoActivity.class.getSimpleName())) {
			if (type.equals("1")) {
				switch (menuEnum) {
					case COLLECT:
						child.setVisibility(View.VISIBLE);
						// A favorite job swaps the icon in the first child of the entry, which
						// must be a FrameLayout for the cast to succeed.
						if (isfavorite)
							((FrameLayout) child).getChildAt(0).setBackgroundResource(R.drawable.ic_collect_mored);
						break;
					case COMPANY:
						child.setVisibility(View.VISIBLE);
						break;
					case TRAP:
						// A timed-out job greys the TRAP icon, clears the overlay drawn by the
						// second child and disables the entry.
						if (isTimeOut) {
							FrameLayout fl = (FrameLayout) child;
							fl.getChildAt(0).setBackgroundResource(R.drawable.ic_trap_more_unable);
							fl.getChildAt(1).setBackgroundResource(R.color.transparent);
							isEnable = false;
						}
						child.setVisibility(View.VISIBLE);
						break;
					case SEND:
						// Either flag greys and disables SEND; with both false the entry keeps its
						// normal look and stays active.
						if (isTimeOut || isrecommend) {

							FrameLayout fl = (FrameLayout) child;
							if (isTimeOut || isrecommend) {
								fl.getChildAt(0).setBackgroundResource(R.drawable.ic_send_more_unable);
								fl.getChildAt(1).setBackgroundResource(R.color.transparent);
								isEnable = false;
							}
						}
						child.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			} else if (type.equals("2") || type.equals("3")) {
				switch (menuEnum) {
					case COLLECT:
						child.setVisibility(View.VISIBLE);
						if (isfavorite)
							((FrameLayout) child).getChildAt(0).setBackgroundResource(R.drawable.ic_collect_mored);
						break;
					case COMPANY:
						child.setVisibility(View.VISIBLE);
						break;
					case SIMILAR:
						child.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		} else if (name.equals(CompanyInfoActivity.class.getSimpleName())) {
			switch (menuEnum) {
				case ATTENTION:
					child.setVisibility(View.VISIBLE);
					if (isfollow)
						((FrameLayout) child).getChildAt(0).setBackgroundResource(R.drawable.ic_attention_mored);
					break;
				case GPS:
					child.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		} else if (name.equals(SendSimilarActivity.class.getSimpleName())) {
			// SAVE and SUBMIT share one case and are both made visible; no entry on this screen is
			// disabled.
			switch (menuEnum) {
				case SAVE:
				case SUBMIT:
					child.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
		return isEnable;
	}

	/**
	 * 添加好友更多
	 * 
	 * @param parent
	 * @param handler
	 */
	@SuppressLint("InflateParams")
	public void showMorePop(View parent, final Handler handler) {
		// Chat menu: the contacts, group-chat and scan entries send Handler messages 0, 1 and 2
		// after closing the popup. A null Handler only closes it.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_more_chat, null);
		LinearLayout ll_chat_more = (LinearLayout) view.findViewById(R.id.ll_chat_more);
		TextView tv_contacts, tv_groupchat, tv_richscan;
		tv_contacts = (TextView) view.findViewById(R.id.tv_contacts_more);
		tv_groupchat = (TextView) view.findViewById(R.id.tv_groupchat_more);
		tv_richscan = (TextView) view.findViewById(R.id.tv_richscan_more);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置popupwindow初始化需要设置的属性
		tv_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		});
		tv_groupchat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (handler != null)
					handler.sendEmptyMessage(1);
			}
		});
		tv_richscan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		});
		// The outer layout fills the window, so a tap outside the entries closes the menu without
		// sending a message.
		ll_chat_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示window出来
		popupWindow.showAsDropDown(parent);

	}

	/**
	 * 滚轮选择弹窗，年龄要求时显示起止两个滚轮
	 * 
	 * @param listener
	 * @return
	 */
	public View showEditPop(int[] sizes, View view, String[] contens, OnEditPopwindowListener listener) {
		// Both ends reset on every call, start to "0" and end to empty until the end wheel moves,
		// so no value from an earlier popup leaks in.
		start = "0";
		end = "";
		// Returns null without showing anything when the anchor, the items or the size array is
		// missing or empty. sizes[0] and sizes[1] are the popup width and height.
		if (view == null || contens == null || contens.length == 0 || sizes == null || sizes.length == 0)
			return null;
		View popView = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
		LinearLayout ll_main_wheel = (LinearLayout) popView.findViewById(R.id.ll_main_wheel);
		WheelView figure = (WheelView) popView.findViewById(R.id.wv_editdialog);
		final PopupWindow popupWindow = new PopupWindow(popView, sizes[0], sizes[1], true);
		ll_main_wheel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The anchor's id is both the key for the remembered wheel position and the switch for the
		// two-wheel age mode.
		final int id = view.getId();
		int _currentItem = 0;
		// A stored index is used only if it is positive and inside the item array; otherwise the
		// wheel opens on item 0. With 10 items, a stored 12 falls back to 0.
		if (saveUtil != null) {
			int item = saveUtil.getIntFromEditPop(String.valueOf(id));
			if (item > 0)
				_currentItem = item;
		}
		final String[] contents = contens;
		if (_currentItem >= contents.length)
			_currentItem = 0;
		figure.setCurrentItem(_currentItem);
		final int currentItem = _currentItem;
		figure.setVisibleItems(5);
		figure.setCyclic(false);
		figure.setAdapter(new PopWheelAdapter(context, contens));
		// Moving the first wheel reports its value at once. In age mode it reports "start-end"
		// once the second wheel has a value, and reports nothing while start is greater than end.
		figure.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// In age mode every item must parse as an integer, because both listeners compare
				// values with Integer.valueOf, which throws NumberFormatException otherwise.
				start = contents[wheel.getCurrentItem()];
				String text = start;
				// With items 18 to 60: start 25 and end 30 report "25-30"; start 35 and end 30
				// return early, and the caller keeps its previous text.
				if (id == R.id.tv_age_jobrequre && end.length() > 0) {
					if (Integer.valueOf(start) > Integer.valueOf(end))
						return;
					text += "-" + end;
				}
				listener.OnDismiss(text);
			}
		});
		figure.setInterpolator(new AnticipateOvershootInterpolator());

		// Age mode adds a second wheel built in code with the same items. It starts at the same
		// restored index as the first, so both open on one value.
		if (id == R.id.tv_age_jobrequre) {
			WheelView _figure = new WheelView(context);
			_figure.setCurrentItem(currentItem);
			_figure.setVisibleItems(5);
			_figure.setCyclic(false);
			_figure.setAdapter(new PopWheelAdapter(context, contens));
			_figure.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// end is filled here for the first time, so before this the first wheel
					// reported only its own value. Because start begins as "0", moving only this
					// wheel to 30 reports "0-30".
					end = contents[_figure.getCurrentItem()];
					if (id == R.id.tv_age_jobrequre) {
						String text = start + "-" + end;
						// Equal bounds are accepted, so a range of "30-30" is reported; an end
						// below start is dropped silently.
						if (Integer.valueOf(end) >= Integer.valueOf(start))
							listener.OnDismiss(text);
					} else
						listener.OnDismiss(end);
				}
			});
			_figure.setInterpolator(new AnticipateOvershootInterpolator());
			ll_main_wheel.addView(_figure);
		}

		// 显示window出来
		int[] xy = new int[2];// 得到当前view的坐标量
		// The window is placed 8 pixels left of the anchor and 2 pixels below its bottom edge, in
		// screen coordinates.
		view.getLocationOnScreen(xy);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xy[0] - 8, xy[1] + view.getHeight() + 2);
		// Only the first wheel's index is saved under the anchor's id, so the next popup for that
		// view reopens there; the second wheel's position is not stored.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				saveUtil.setIntToEditPop(String.valueOf(id), figure.getCurrentItem());
			}
		});
		return popView;

	}

	/**
	 * 模版信息编辑
	 * 
	 * @param activity
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showEditPop(Activity activity, View view, OnTempletListener listener) {
		// isApply must start false, so closing by cancel, outside tap or back reports false to the
		// listener.
		isApply = false;
		// Closes any popup still held in the field before this one replaces it, so two field-held
		// popups are never open at once.
		dissMiss();
		View tempView = LayoutInflater.from(context).inflate(R.layout.layout_templet, null);
		final View ll_templent = tempView.findViewById(R.id.ll_templent);
		final CenterTextView statusLeft = (CenterTextView) tempView.findViewById(R.id.tv_status_templet);
		final CenterTextView statusRight = (CenterTextView) tempView.findViewById(R.id.tv_cancel_templet);
		final EditText et_templet = (EditText) tempView.findViewById(R.id.et_templet);
		statusLeft.setType(1);
		statusRight.setType(1);
		ll_templent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		statusRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

		// The left label doubles as a state flag. Showing the save text means the user is typing,
		// so a tap ends editing and restores the input label while the popup stays open; any other
		// text means confirm, which sets isApply and closes.
		statusLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String left = statusLeft.getText().toString();
				isTempletEdit = left.contains(resourceUtil.getString(R.string.job_describe_save));
				if (!isTempletEdit) {
					isApply = true;
					if (popupWindow != null)
						popupWindow.dismiss();
				} else {
					et_templet.clearFocus();
					statusLeft.setText(resourceUtil.getString(R.string.job_describe_input));
					statusLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_introduce, 0);
				}
			}
		});
		// Gaining focus switches the left label to the save text and done icon; losing focus does
		// nothing here, and the click handler switches the label back.
		et_templet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (arg1) {
					statusLeft.setText(resourceUtil.getString(R.string.job_describe_save));
					statusLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_dark, 0);
				}
			}
		});
		// Kept in the field, so dissMiss and the click handlers above, which read the field at
		// click time, act on this window.
		popupWindow = new PopupWindow(tempView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// Every dismissal, confirmed or not, reports the current text; isApply tells the caller
		// whether to keep it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null)
					listener.OnEditFinish(isApply, et_templet.getText().toString());
			}
		});
	}

	/**
	 * 职位亮点
	 * 
	 * @param activity
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showEditPop(Activity activity, View view, OnHightsListener listener) {
		// Same flow as the template editor, but without a text field: the confirm flag is reported
		// together with an empty string.
		dissMiss();
		isHightApply = false;
		View tempView = LayoutInflater.from(context).inflate(R.layout.layout_hights, null);
		final View ll_templent = tempView.findViewById(R.id.ll_hights);
		final CenterTextView statusLeft = (CenterTextView) tempView.findViewById(R.id.tv_status_hights);
		final CenterTextView statusRight = (CenterTextView) tempView.findViewById(R.id.tv_cancel_hights);
		statusLeft.setType(1);
		statusRight.setType(1);
		ll_templent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		statusRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		statusLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String left = statusLeft.getText().toString();
				// Same label test as the template editor: the save text means editing and only
				// resets the label, any other text confirms and closes.
				isHightEdit = left.contains(resourceUtil.getString(R.string.job_describe_save));
				if (!isHightEdit) {
					isHightApply = true;
					if (popupWindow != null)
						popupWindow.dismiss();
				} else {
					statusLeft.setText(resourceUtil.getString(R.string.job_describe_input));
					statusLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_introduce, 0);
				}
			}
		});
		popupWindow = new PopupWindow(tempView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null)
					listener.OnEditFinish(isHightApply, "");
			}
		});
	}

	/**
	 * 仅用于搜索
	 * 
	 * @param fragment
	 * @param parent
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showSearchPop(Activity fragment, View parent, OnSearchListener listener, OnInputWindowListener searWindowListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_search, null);
		LinearLayout ll_salary_sdialog = (LinearLayout) view.findViewById(R.id.ll_salary_sdialog);
		LinearLayout ll_reward_sdialog = (LinearLayout) view.findViewById(R.id.ll_reward_sdialog);
		// Salary and reward filters stay only for type "1" users; every other type hides both
		// rows.
		String type = saveUtil.getType();
		if (!type.equals("1")) {
			ll_salary_sdialog.setVisibility(View.GONE);
			ll_reward_sdialog.setVisibility(View.GONE);
		}
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops down full-screen from the anchor; the input mode that lets the keyboard coexist
		// with the window is set right after showing.
		popupWindow.showAsDropDown(parent);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		// SearchUtil receives the inflated view and this window together with the caller's search
		// listener, which it uses to pass results on.
		SearchUtil mutil = new SearchUtil(context, view);
		mutil.setOnDismissListener(popupWindow, listener);
		View ll_search = view.findViewById(R.id.fl_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// When SearchUtil's input part reports a dismiss, the window is re-laid out with update
		// rather than closed.
		mutil.setDismissMode(new OnInputWindowListener() {
			@Override
			public void OnDismiss(String result) {
				popupWindow.update();
			}
		});

	}

	/**
	 * 输入查询
	 * 
	 * @param status
	 * @param parent
	 * @param listener
	 * @param filter
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void showEditPop(SearchEnum status, View parent, OnSearchListener listener, String filter) {
		// A null anchor opens nothing.
		if (parent == null)
			return;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialogitem_contens, null);
		LinearLayout ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		ll_pop_sdialog.measure(0, 0);
		// Both the minimum content height and the window height are half of Utility.getsH; for
		// example 1920 gives 960 pixels.
		int h = Utility.getsH(context) / 2;
		ll_pop_sdialog.setMinimumHeight(h);
		TextView iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		TextView iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		ll_pop_sdialog.setVisibility(View.VISIBLE);
		Utility.getsW(context);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Utility.getsH(context) / 2, true);
		ll_pop_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		iv_back_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		iv_done_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示window出来
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		SearchUtil mutil = new SearchUtil(context, view);
		// The city listener applies only if it was set beforehand through setOnCityListener.
		if (cityListener != null)
			mutil.setOnCityListener(cityListener);
		// For CLASS the result is wrapped: the caller's OnSearchFinish receives a new View tagged
		// SearchEnum.CLASS in place of an anchor, so it can switch on that tag. Every other status
		// passes the listener through as is.
		if (status == SearchEnum.CLASS) {
			mutil.setOnDismissListener(popupWindow, new OnTemplateListener() {

				@Override
				public void onSelected(HashMap<String, Object> datas) {
					if (listener != null) {
						View view = new View(context);
						view.setTag(SearchEnum.CLASS);
						listener.OnSearchFinish(view, datas);
					}
				}
			});
		} else
			mutil.setOnDismissListener(popupWindow, listener);
		// Positions that contain "control" carry an area after an "@". The last segment is used,
		// so "control@a@b" selects "b"; a position without an "@" splits into one part, and no
		// area is set.
		if (status.position.contains("control")) {
			String[] pos = status.position.split("@");
			if (pos != null && pos.length > 1) {
				int itenwidth = pos.length - 1;
				String position = pos[itenwidth];
				mutil.setSelectarea(position);
			}
		}
		// Content for the status and filter is built only after the city and dismiss listeners
		// have been attached.
		mutil.showPopByStatus(status, filter);
	}

	public void showHrListPop(View parent, final OnTemplateListener listener, String filter,
			ArrayList<HashMap<String, Object>> datas) {
		// Returns without showing when the anchor or the list is null.
		if (parent == null || datas == null)
			return;
		// A new empty map on each call, so pressing done without tapping a row reports nothing,
		// because the size check on done fails.
		mResult = new HashMap<String, Object>();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialogitem_contens, null);
		LinearLayout ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		view.findViewById(R.id.view_load).setVisibility(View.GONE);
		LinearLayout ll_wheel_sdialog = (LinearLayout) view.findViewById(R.id.ll_wheel_sdialog);
		View child = LayoutInflater.from(context).inflate(R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child.findViewById(R.id.listview_sdialog);
		IndustryAdapter adapter = new IndustryAdapter(context);
		int size = datas.size();
		int currentPositon = -1;
		// Finds the first row whose "name" equals the filter and preselects it. With no match,
		// currentPositon stays -1 and no row is selected. The filter must not be null, since
		// equals is called on it.
		for (int i = 0; i < size; i++) {
			if (filter.equals(TextUtil.getText(datas.get(i).get("name")))) {
				currentPositon = i;
				break;
			}
		}
		adapter.setList(datas);
		adapter.setSingle(true);
		// 选中项先记录到mResult，点击完成时再回调
		adapter.setOnSelectListener(this.listener);
		listview_sdialog.setAdapter(adapter);
		if (currentPositon > -1)
			adapter.setSelecte(currentPositon);
		ll_wheel_sdialog.addView(child);
		ll_pop_sdialog.measure(0, 0);
		ll_pop_sdialog.setMinimumHeight(Utility.getsH(context) / 2);
		TextView iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		TextView iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		ll_pop_sdialog.setVisibility(View.VISIBLE);
		// The window is half of Utility.getsH high and as wide as its parent, anchored to the
		// bottom edge when shown.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Utility.getsH(context) / 2, true);
		ll_pop_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		iv_back_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// The caller's listener fires only here and only with a non-empty selection; back, outside
		// taps and the back label discard the choice.
		iv_done_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mResult != null && mResult.size() > 0)
					listener.onSelected(mResult);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示window出来
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 输入查询选择时间与身高体重
	 * 
	 * @param title
	 * @param filter
	 * @param eNum
	 * @param parent
	 * @param data
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void showEditPop(String title, String filter, final SearchEnum eNum, View parent, HashMap<String, HashMap<String, String[]>> data,
			OnSearchListener listener) {
		// Saved in the field, which the done button reads back when it reports.
		parentView = parent;
		String desc = "";
		// The anchor's tag picks the wheels: a tag containing "height" hides the second wheel, and
		// one containing "weight" hides the first. A null tag shows both.
		if (parent.getTag() != null)
			desc = parent.getTag().toString();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialogitem_contens, null);
		LinearLayout ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		LinearLayout ll_header_sdialog = (LinearLayout) view.findViewById(R.id.ll_header_sdialog);
		LinearLayout ll_wheel_sdialog = (LinearLayout) view.findViewById(R.id.ll_wheel_sdialog);
		TextView iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		TextView iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		ll_pop_sdialog.setVisibility(View.VISIBLE);
		TextView tv_poptitle_sdialog = (TextView) view.findViewById(R.id.tv_poptitle_sdialog);
		View view_load = view.findViewById(R.id.view_load);
		View child = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
		view_load.setVisibility(View.GONE);
		// data holds either a "birthday" map with "year", "month" and "day" arrays, or a "height"
		// map with "height" and "weight" arrays; the presence of the "birthday" key decides the
		// mode.
		boolean isbirthday = data.containsKey("birthday");
		String tit = resourceUtil.getString(R.string.person_choices);
		// A null title falls back to the birthday or height label, which is appended to the
		// choices prefix.
		if (title == null)
			title = isbirthday ? resourceUtil.getString(R.string.person_birthday) : resourceUtil.getString(R.string.person_height);
		tv_poptitle_sdialog.setText(tit + "" + title);
		final WheelView wv_editdialog_year = (WheelView) child.findViewById(R.id.wv_editdialog);
		final WheelView wv_editdialog_month = (WheelView) child.findViewById(R.id.wv_editdialog1);
		final WheelView wv_editdialog_day = (WheelView) child.findViewById(R.id.wv_editdialog2);
		wv_editdialog_year.setVisibility(View.VISIBLE);
		wv_editdialog_month.setVisibility(View.VISIBLE);
		if (desc.contains("height"))
			wv_editdialog_month.setVisibility(View.GONE);
		else if (desc.contains("weight"))
			wv_editdialog_year.setVisibility(View.GONE);
		wv_editdialog_year.setCyclic(false);
		wv_editdialog_month.setCyclic(false);
		if (isbirthday)
			wv_editdialog_day.setCyclic(false);
		HashMap<String, String[]> map = data.get(isbirthday ? "birthday" : "height");
		String[] mYears = map.get(isbirthday ? "year" : "height");
		String[] mMonths = map.get(isbirthday ? "month" : "weight");
		String[] mDays = map.get("day");
		PopWheelAdapter adapter_year = new PopWheelAdapter(context, mYears);
		PopWheelAdapter adapter_month = new PopWheelAdapter(context, mMonths);
		PopWheelAdapter adapter_day = null;
		if (isbirthday)
			adapter_day = new PopWheelAdapter(context, mDays);
		header_height = Utility.getsH(context) / 2 - header_height;
		wv_editdialog_year.setAdapter(adapter_year);
		wv_editdialog_month.setAdapter(adapter_month);
		wv_editdialog_month.measure(0, 0);
		wv_editdialog_year.measure(0, 0);
		wv_editdialog_year.setMinimumHeight(header_height);
		wv_editdialog_month.setMinimumHeight(header_height);
		String year = "", month = "", day = "", year_filter = "", filter_month = "", filter_day = "";
		int iyear = 0, imonth = 0, iday = 0;
		// A birthday filter such as "1995年6月14日" splits into "1995年", "6月" and "14日", matching the
		// wheel items; without a day part filter_day stays empty. A height filter such as "170cm
		// 55kg" splits on single spaces into "170cm", "" and "55kg"; taking the last part skips
		// the empty middle one.
		if (filter.length() > 0) {
			if (isbirthday) {
				String[] data_filter = filter.split("年");
				year_filter = data_filter[0] + "年";
				String[] month_filter = data_filter[1].split("月");
				filter_month = month_filter[0] + "月";
				if (month_filter.length > 1) {
					data_filter = month_filter[1].split("日");
					filter_day = data_filter[0] + "日";
				}
			} else {
				String[] height_filter = filter.split(" ");
				year_filter = height_filter[0];
				filter_month = height_filter[height_filter.length - 1];
			}
		}
		// The default year is this year minus 6 on the education screen, minus 3 on the office
		// screen and minus 20 elsewhere. The screen is taken from the first entry of the
		// application's activity list, which must not be empty.
		int current = Calendar.getInstance().get(Calendar.YEAR);
		String current_activity = JobsAppliaction.getInstance().activities.get(0).getClass().getSimpleName();
		if (current_activity.equals(EnducationActivity.class.getSimpleName())) {
			current -= 6;
		} else if (current_activity.equals(OfficeActivity.class.getSimpleName()))
			current -= 3;
		else
			current -= 20;

		// Defaults used when the filter is empty: that year plus "年", month "6月" and day "14日" for
		// birthdays, or "170cm" and "55kg" for height.
		year = isbirthday ? current + "年" : "170cm";
		iyear = getCurrentIndex(mYears, year_filter, year);
		month = isbirthday ? "6月" : "55kg";
		imonth = getCurrentIndex(mMonths, filter_month, month);
		day = "14日";
		if (isbirthday)
			iday = getCurrentIndex(mDays, filter_day, day);
		if (isbirthday)
			wv_editdialog_day.setAdapter(adapter_day);
		if (isbirthday)
			wv_editdialog_day.setVisibility(View.VISIBLE);

		wv_editdialog_year.setCurrentItem(iyear);
		wv_editdialog_month.setCurrentItem(imonth);
		if (isbirthday)
			wv_editdialog_day.setCurrentItem(iday);
		final String s = isbirthday ? "year" : "height";
		final String y = isbirthday ? "month" : "weight";
		// Read after setCurrentItem, so the seeded value equals what the wheels show when the
		// popup opens.
		day = isbirthday ? map.get("day")[wv_editdialog_day.getCurrentItem()] : "";
		String s1 = isbirthday ? "" : "  ";
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put(
				eNum.name(),
				map.get(s)[wv_editdialog_year.getCurrentItem()] + s1 + map.get(y)[wv_editdialog_month.getCurrentItem()]
						+ day);
		// Seeds mResult with the initial wheel values, so pressing done without scrolling still
		// returns the preselected value. Height results join the two parts with two spaces, as the
		// change listeners below do.
		onSelectListener.OnSelectFinish(eNum, result);
		// Each listener rebuilds the whole value from all wheels, not just from the wheel that
		// moved, so the result always matches every current position.
		wv_editdialog_year.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				String year = map.get(s)[wv_editdialog_year.getCurrentItem()];
				String month = map.get(y)[wv_editdialog_month.getCurrentItem()];
				String day = "";
				String s1 = "";
				if (isbirthday)
					day = map.get("day")[wv_editdialog_day.getCurrentItem()];
				else
					s1 = "  ";
				result.put(eNum.name(), year + s1 + month + day);
				onSelectListener.OnSelectFinish(eNum, result);
			}
		});
		wv_editdialog_month.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				String year = map.get(s)[wv_editdialog_year.getCurrentItem()];
				String month = map.get(y)[wv_editdialog_month.getCurrentItem()];
				String day = "";
				String s1 = "";
				if (isbirthday)
					day = map.get("day")[wv_editdialog_day.getCurrentItem()];
				else
					s1 = "  ";
				result.put(eNum.name(), year + s1 + month + day);
				onSelectListener.OnSelectFinish(eNum, result);
			}
		});
		// The day wheel exists only in birthday mode, so its listener reads the birthday keys
		// directly and needs no separator.
		if (isbirthday)
			wv_editdialog_day.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					HashMap<String, Object> result = new HashMap<String, Object>();
					String year = map.get("year")[wv_editdialog_year.getCurrentItem()];
					String month = map.get("month")[wv_editdialog_month.getCurrentItem()];
					String day = map.get("day")[wv_editdialog_day.getCurrentItem()];
					result.put(eNum.name(), year + month + day);
					onSelectListener.OnSelectFinish(eNum, result);
				}
			});

		ll_wheel_sdialog.addView(child);
		ll_wheel_sdialog.setBackgroundResource(R.drawable.wheel_bg);
		// After layout, the header's measured height is stored in the static header_height, which
		// the next call to this method reads before sizing its wheels.
		ViewTreeObserver observer = ll_header_sdialog.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				header_height = ll_header_sdialog.getHeight();
			}
		});
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Utility.getsH(context) / 2, true);
		ll_pop_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		iv_back_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Done reports mResult, which holds the last value seeded or produced by a wheel, together
		// with the anchor saved in parentView.
		iv_done_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null) {
					listener.OnSearchFinish(parentView, mResult);
				}
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示window出来
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Returns the index of the filter when it is non-empty, otherwise the index of the default. A
	 * missing value gives 0, and a non-empty filter that is not found also gives 0, not the
	 * default's index. Example: ["1990年", "1991年"] with an empty filter and default "1991年" gives
	 * 1.
	 */
	private int getCurrentIndex(String[] mYears, String year_filter, String year) {
		int index = 0;
		for (int i = 0; i < mYears.length; i++) {
			if (TextUtil.getText(year_filter).length() > 0) {
				if (mYears[i].equals(year_filter)) {
					index = i;
					break;
				}
			} else {
				if (mYears[i].equals(year)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 模版查询
	 * 
	 * @param parent
	 * @param listener
	 * @param filter
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void showTempletePop(View parent, OnTemplateListener listener, String filter) {
		// Template picker in the same half-height bottom window as the search pickers.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialogitem_contens, null);
		LinearLayout ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		ll_pop_sdialog.measure(0, 0);
		int h = Utility.getsH(context) / 2;
		ll_pop_sdialog.setMinimumHeight(h);
		TextView iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		TextView iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		ll_pop_sdialog.setVisibility(View.VISIBLE);
		Utility.getsW(context);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Utility.getsH(context) / 2, true);
		ll_pop_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		iv_back_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Done only closes; the template choice reaches the caller's listener through SearchUtil.
		iv_done_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 显示window出来
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		SearchUtil mutil = new SearchUtil(context, view);
		// Content for TEMPLATE is built from the filter first, and the caller's listener is handed
		// to SearchUtil along with the window afterwards.
		mutil.showPopByStatus(SearchEnum.TEMPLATE, filter);
		mutil.setOnDismissListener(popupWindow, listener);
	}

	/**
	 * 警告
	 * 
	 * @param view
	 * @param params
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showAlert(View view, HashMap<String, String> params, OnAlertListener listener) {
		// params drives the whole alert: "msg" is the text, "cancal" and "ok" are button labels,
		// "input", "choice" and "gesture" act as presence flags, "name" and "type" edit a choice,
		// and "title" sets a heading. A null map shows nothing.
		if (params == null)
			return;
		View tempView = LayoutInflater.from(context).inflate(R.layout.layout_alert, null);
		View ll_alert = tempView.findViewById(R.id.ll_alert);
		TextView tv_msg_alert = ((TextView) tempView.findViewById(R.id.tv_msg_alert));
		String msg = TextUtil.getText(params.get("msg"));
		tv_msg_alert.setText(msg);
		final Button bt_cancal_alert = (Button) tempView.findViewById(R.id.bt_cancal_alert);
		final Button bt_ok_alert = (Button) tempView.findViewById(R.id.bt_ok_alert);
		if (params.containsKey("cancal"))
			bt_cancal_alert.setText(TextUtil.getText(params.get("cancal")));
		if (params.containsKey("ok"))
			bt_ok_alert.setText(TextUtil.getText(params.get("ok")));
		final EditText et_input_alert = (EditText) tempView.findViewById(R.id.et_input_alert);
		final boolean isInput = params.containsKey("input");
		final boolean isChoice = params.containsKey("choice");
		final boolean isEdit;
		// In input mode the message becomes the edit field's hint and the message line is hidden;
		// that same hint is toasted when OK is pressed with empty input.
		if (isInput) {
			et_input_alert.setVisibility(View.VISIBLE);
			String hint = TextUtil.getText(params.get("msg"));
			et_input_alert.setHint(hint);
			tv_msg_alert.setVisibility(View.GONE);
		}
		if (isChoice) {
			et_input_alert.setHint(resourceUtil.getString(R.string.language_input));
			RadioGroup rg_language = (RadioGroup) tempView.findViewById(R.id.rg_language);
			rg_language.setVisibility(View.VISIBLE);
			final CenterRadioButton type1 = (CenterRadioButton) tempView.findViewById(R.id.rb_type1);
			final CenterRadioButton type2 = (CenterRadioButton) tempView.findViewById(R.id.rb_type2);
			final CenterRadioButton type3 = (CenterRadioButton) tempView.findViewById(R.id.rb_type3);
			// A "name" entry means an existing item is being edited: its text is filled in, and
			// its "type", "1" to "3", checks the matching radio button and sets the type field.
			// Other type values change neither. "type" must be present along with "name", because
			// equals is called on it.
			isEdit = params.containsKey("name");
			if (isEdit) {
				et_input_alert.setText(params.get("name"));
				String typ = params.get("type");
				if (typ.equals("1")) {
					type1.setChecked(true);
					type = 1;
				} else if (typ.equals("2")) {
					type2.setChecked(true);
					type = 2;
				} else if (typ.equals("3")) {
					type3.setChecked(true);
					type = 3;
				}
			}
			// A touch on an unchecked button sets the type and swaps the icons, then returns false
			// so the radio button still checks itself. A touch on the checked one is consumed and
			// changes nothing.
			type1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (type1.isChecked())
						return true;
					type = 1;
					type1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_check, 0, 0, 0);
					type2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					type3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					return false;
				}
			});
			type2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (type2.isChecked())
						return true;
					type = 2;
					type2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_check, 0, 0, 0);
					type1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					type3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					return false;
				}
			});
			type3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (type3.isChecked())
						return true;
					type = 3;
					type3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_check, 0, 0, 0);
					type1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					type2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_uncheck, 0, 0, 0);
					return false;
				}
			});

		}
		// A title shows the edit field and hides the message line, but does not turn on the
		// empty-input check, which depends on "input" alone.
		if (params.containsKey("title")) {
			et_input_alert.setVisibility(View.VISIBLE);
			tv_msg_alert.setVisibility(View.GONE);
			TextView tv_title_alert = (TextView) tempView.findViewById(R.id.tv_title_alert);
			tv_title_alert.setText(TextUtil.getText(params.get("title")));
		}

		// The gesture variant shows an extra block and centres the middle layout with a 40 pixel
		// top margin.
		if (params.containsKey("gesture")) {
			View rl_similar = tempView.findViewById(R.id.rl_similar);
			rl_similar.setVisibility(View.VISIBLE);
			LinearLayout ll_center_alert = (LinearLayout) tempView.findViewById(R.id.ll_center_alert);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = 40;
			params1.gravity = Gravity.CENTER;
			ll_center_alert.setLayoutParams(params1);
		}

		// Full-screen window whose outer layout closes it on any tap outside the content, without
		// calling the listener.
		final PopupWindow popupWindow = new PopupWindow(tempView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ll_alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Cancel reports false and OK reports true, both after the window is closed.
		bt_cancal_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onClick(view, false);
			}
		});
		bt_ok_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty input keeps the alert open and toasts the hint. Otherwise the field's
				// Editable is stored as the clicked button's tag, where the listener can read it.
				if (isInput) {
					String text = TextUtil.getText(et_input_alert.getText());
					if (text.length() == 0) {
						showToast(TextUtil.getText(et_input_alert.getHint()));
						return;
					}
					view.setTag(et_input_alert.getText());
				}
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onClick(view, true);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Input alerts are centred on the anchor, the others drop below it. Any exception from
		// showing is caught and ignored, and then no alert appears.
		try {
			if (!isInput)
				popupWindow.showAsDropDown(view);
			else
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		} catch (Exception e) {

		}

	}

	/**
	 * 显示管理条目
	 * 
	 * @param view
	 * @param title
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showMenu(View view, String title, OnAlertListener listener) {
		// Edit and delete report through the same OnAlertListener; edit passes false, delete
		// passes true, and the outer layout only closes.
		View tempView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);
		View ll_item_menu = tempView.findViewById(R.id.ll_item_menu);
		TextView tv_title_menu = (TextView) tempView.findViewById(R.id.tv_title_menu);
		TextView edit = (TextView) tempView.findViewById(R.id.tv_edit_menu);
		TextView delete = (TextView) tempView.findViewById(R.id.tv_delete_menu);
		tv_title_menu.setText(title);
		final OnAlertListener _listener = listener;
		final PopupWindow popupWindow = new PopupWindow(tempView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (_listener != null)
					_listener.onClick(view, false);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (_listener != null)
					_listener.onClick(view, true);
			}
		});
		ll_item_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 显示window出来
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * 显示单张头像选择方式
	 * 
	 * @param fragment
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showPhotosMethod(final Activity fragment, View view, final OnPhotoMethodListener listener) {
		// Photo source chooser; this window is stored in the field, so dissMiss can close it.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_photos, null);
		View ll_photo_audit = dialogView.findViewById(R.id.ll_photo_audit);
		final Button bt_tackphotos_audit = (Button) dialogView.findViewById(R.id.bt_tackphotos_audit);
		Button bt_photos_audit = (Button) dialogView.findViewById(R.id.bt_photos_audit);
		Button bt_photos_cancal = (Button) dialogView.findViewById(R.id.bt_photos_cancal);

		ll_photo_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These handlers read the popupWindow field at click time; it is assigned below,
				// before the window is shown.
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		bt_photos_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		bt_photos_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				// The gallery screen is started with request code 2, so its result arrives in the
				// activity's onActivityResult under that code. From the user-info and audit
				// screens it is asked for a single picture.
				Intent it1 = new Intent(view.getContext(), BucketActivity.class);
				String name = fragment.getClass().getSimpleName();
				if (name.equals(UserInfoActivity.class.getSimpleName()) || name.equals(AuditActivity.class.getSimpleName()))
					it1.putExtra("isSingle", true);
				fragment.startActivityForResult(it1, 2);
			}
		});
		// Taking a photo is left to the caller, which receives the button itself.
		bt_tackphotos_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onMethodChecked(bt_tackphotos_audit);
			}
		});
		popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 充值支付方式
	 * 
	 * @param fragment
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showPayCashMethod(final Activity fragment, View view, final OnPhotoMethodListener listener) {
		// Recharge chooser in a local window; dissMiss does not reach it.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_paycash, null);
		View ll_photo_audit = dialogView.findViewById(R.id.ll_photo_audit);
		final Button bt_10_cash = (Button) dialogView.findViewById(R.id.bt_10_cash);
		final Button bt_30_cash = (Button) dialogView.findViewById(R.id.bt_30_cash);
		Button bt_50_cash = (Button) dialogView.findViewById(R.id.bt_50_cash);
		Button bt_100_cash = (Button) dialogView.findViewById(R.id.bt_100_cash);
		Button bt_photos_cancal = (Button) dialogView.findViewById(R.id.bt_photos_cancal);
		final PopupWindow popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ll_photo_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		bt_photos_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Each amount button passes itself to the listener, so the caller tells the four amounts
		// apart by the view it receives.
		bt_10_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onMethodChecked(bt_10_cash);
			}
		});
		bt_30_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onMethodChecked(bt_30_cash);
			}
		});
		bt_50_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onMethodChecked(bt_50_cash);
			}
		});
		bt_100_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (listener != null)
					listener.onMethodChecked(bt_100_cash);
			}
		});

		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 显示头像删除
	 * 
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showPhotoRemove(View view, OnPhotoMethodListener listener) {
		// Remove-photo confirmation, kept in the field like the photo chooser.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_remove, null);
		View ll_photoremove = dialogView.findViewById(R.id.ll_photoremove);
		final Button bt_photoremove_remove = (Button) dialogView.findViewById(R.id.bt_photoremove_remove);
		final Button bt_photoremove_cancal = (Button) dialogView.findViewById(R.id.bt_photoremove_cancal);
		final OnPhotoMethodListener mlistener = listener;
		popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ll_photoremove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		bt_photoremove_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Only the remove button calls the listener; cancel and the outer layout just close.
		bt_photoremove_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mlistener != null)
					mlistener.onMethodChecked(bt_photoremove_remove);
			}
		});

		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 显示在view左侧的操作弹窗
	 * 
	 * @param view
	 * @param alertListener
	 */
	@SuppressLint("InflateParams")
	public void showTopicView(View view, OnAlertListener alertListener) {
		// Action popup placed to the left of the given view.
		View popView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_topic, null);
		Button letter = (Button) popView.findViewById(R.id.bt_letter);
		Button review = (Button) popView.findViewById(R.id.bt_review);
		final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Both buttons report true and pass the clicked button, so the listener tells letter from
		// review by the view.
		letter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (alertListener != null)
					alertListener.onClick(arg0, true);
			}
		});
		review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (alertListener != null)
					alertListener.onClick(arg0, true);
			}
		});
		// TouchUtil gives the view's rectangle on screen. The content is measured first because a
		// wrap-size window has no size before it is shown.
		Rect rect = TouchUtil.getRectOnScreen(view);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.getContentView().measure(0, 0);
		int width = popupWindow.getContentView().getMeasuredWidth();
		int height = popupWindow.getContentView().getMeasuredHeight();
		// Integer scale factor: 1080 / 800 = 1 gives a 20 pixel gap, while any value below 800
		// gives 0 and no gap.
		int desity = Utility.getsW(context) / 800;
		// Example: left 600, top 400, bottom 500, a popup of 200 by 60, and factor 1 give x = 600
		// - 200 - 20 = 380 and y = 400 - 30 + 50 = 420, which centres it vertically on the view.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, rect.left - width - (desity * 20), rect.top - (height / 2)
				+ ((rect.bottom - rect.top) / 2));

	}

	/**
	 * 显示等级弹窗
	 * 
	 * @param arrowDirection
	 * @param view
	 * @param level
	 * @param grade
	 */
	@SuppressLint("InflateParams")
	public void showTopicLevel(int arrowDirection, View view, String level, String grade) {
		View popView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_level, null);
		LinearLayout ll_bg_level = (LinearLayout) popView.findViewById(R.id.ll_bg_level);
		TextView tv_level_dialog = (TextView) popView.findViewById(R.id.tv_level_dialog);
		TextView tv_grade_dialog = (TextView) popView.findViewById(R.id.tv_grade_dialog);
		// Direction 1 uses the inverted background, with padding scaled by the same integer
		// factor; factor 1 gives 22, 24, 12 and 0 pixels.
		if (arrowDirection == 1) {
			ll_bg_level.setBackgroundResource(R.drawable.bg_level_honor_popup_invert);
			int density = Utility.getsW(context) / 800;
			ll_bg_level.setPadding(22 * density, 24 * density, 12 * density, 0);
		}
		tv_level_dialog.setText(TextUtil.getText(level));
		tv_grade_dialog.setText(TextUtil.getText(grade));

		int xy[] = new int[2];
		final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		view.getLocationOnScreen(xy);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int x = xy[0];
		// Direction 1 puts the popup's top 8 pixels above the view's bottom edge; any other value
		// puts it one view height above the view's top. The left edge sits at the view's
		// horizontal centre.
		int y = arrowDirection == 1 ? (xy[1] + view.getHeight() - 8) : (xy[1] - view.getHeight());
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x + (view.getWidth() / 2), y);
	}

	/**
	 * Manager menu whose visible entries depend on role and type; each entry closes the window and
	 * sends a message code.
	 */
	@SuppressLint("InflateParams")
	public void showManagerPop(String type, boolean isHr, View parent, final Handler mHandler) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_task, null);
		LinearLayout ll_chat_more = (LinearLayout) view.findViewById(R.id.ll_task_more);
		TextView tv_all_menu, tv_wg_menu, tv_hr_menu, tv_publicity_menu, tv_qrrz_menu, tv_end_menu, tv_cgrw_menu, tv_qbjl_menu, tv_dyqms_menu, tv_dyqsy_menu, tv_dqrpy_menu;
		TextView tv_tbgz_menu;
		tv_all_menu = (TextView) view.findViewById(R.id.tv_all_menu);
		tv_wg_menu = (TextView) view.findViewById(R.id.tv_wg_menu);
		tv_hr_menu = (TextView) view.findViewById(R.id.tv_hr_menu);
		tv_publicity_menu = (TextView) view.findViewById(R.id.tv_publicity_menu);
		tv_qrrz_menu = (TextView) view.findViewById(R.id.tv_qrrz_menu);
		tv_end_menu = (TextView) view.findViewById(R.id.tv_end_menu);
		tv_cgrw_menu = (TextView) view.findViewById(R.id.tv_cgrw_menu);
		tv_qbjl_menu = (TextView) view.findViewById(R.id.tv_qbjl_menu);
		tv_dyqms_menu = (TextView) view.findViewById(R.id.tv_dyqms_menu);
		tv_dyqsy_menu = (TextView) view.findViewById(R.id.tv_dyqsy_menu);
		tv_dqrpy_menu = (TextView) view.findViewById(R.id.tv_dqrpy_menu);
		tv_tbgz_menu = (TextView) view.findViewById(R.id.tv_tbgz_menu);
		// Within each of the three cases, the visible entries send different codes: type "3" gives
		// 1, 2, 4, 3 and 6; type "2" gives 13, 1, 4 and 3; otherwise 1, 2, 3, 4 and 6. Non-HR
		// users get the same set as the last case.
		if (isHr) {
			if (type.equals("3")) {
				tv_all_menu.setVisibility(View.VISIBLE);
				tv_wg_menu.setVisibility(View.VISIBLE);
				tv_dyqsy_menu.setVisibility(View.VISIBLE);
				tv_dyqms_menu.setVisibility(View.VISIBLE);
				tv_end_menu.setVisibility(View.VISIBLE);
			} else if (type.equals("2")) {
				tv_tbgz_menu.setVisibility(View.VISIBLE);
				tv_qbjl_menu.setVisibility(View.VISIBLE);
				tv_dyqsy_menu.setVisibility(View.VISIBLE);
				tv_dyqms_menu.setVisibility(View.VISIBLE);
			} else {
				tv_all_menu.setVisibility(View.VISIBLE);
				tv_wg_menu.setVisibility(View.VISIBLE);
				tv_hr_menu.setVisibility(View.VISIBLE);
				tv_publicity_menu.setVisibility(View.VISIBLE);
				tv_end_menu.setVisibility(View.VISIBLE);
			}
		} else {
			tv_all_menu.setVisibility(View.VISIBLE);
			tv_wg_menu.setVisibility(View.VISIBLE);
			tv_hr_menu.setVisibility(View.VISIBLE);
			tv_publicity_menu.setVisibility(View.VISIBLE);
			tv_end_menu.setVisibility(View.VISIBLE);
		}

		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Each entry closes the window first and then sends its code as an empty message; a null
		// Handler only closes.
		tv_tbgz_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(13);
			}
		});
		tv_qbjl_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(1);
			}
		});
		tv_cgrw_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(10);
			}
		});

		tv_dyqms_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(3);
			}
		});
		tv_dyqsy_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(4);
			}
		});

		tv_dqrpy_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(9);
			}
		});

		tv_all_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(1);
			}
		});
		tv_wg_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(2);
			}
		});
		tv_hr_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(3);
			}
		});
		tv_publicity_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(4);
			}
		});
		tv_qrrz_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(5);
			}
		});
		tv_end_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(6);
			}
		});
		ll_chat_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 布置显示的view
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 任务管理
	 * 
	 * @param parent
	 * @param mHandler
	 */
	@SuppressLint("InflateParams")
	public void showManagerPop(View parent, final Handler mHandler) {
		// 初始化找到view并且引用相关控件
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_rwgl, null);
		// Task management variant with a fixed set of entries sending 13, 0, 2, 4 and 7; no entry
		// is hidden here by code.
		LinearLayout ll_chat_more = (LinearLayout) view.findViewById(R.id.ll_task_more);
		TextView tv_qbjl_menu, tv_dyqms_menu, tv_dyqsy_menu, tv_dqrpy_menu;
		TextView tv_tbgz_menu;
		tv_qbjl_menu = (TextView) view.findViewById(R.id.tv_qbjl_menu);
		tv_dyqms_menu = (TextView) view.findViewById(R.id.tv_dyqms_menu);
		tv_dyqsy_menu = (TextView) view.findViewById(R.id.tv_dyqsy_menu);
		tv_dqrpy_menu = (TextView) view.findViewById(R.id.tv_dqrpy_menu);

		tv_tbgz_menu = (TextView) view.findViewById(R.id.tv_tbgz_menu);

		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置popupwindow初始化需要设置的属性
		tv_tbgz_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(13);

			}
		});
		tv_qbjl_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);

			}
		});
		tv_dyqms_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(2);
			}
		});
		tv_dyqsy_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(4);
			}
		});

		tv_dqrpy_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(7);
			}
		});

		ll_chat_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 布置显示的view
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 简历管理或投递简历
	 * 
	 * @param view
	 * @param count
	 * @param mHandler
	 */
	public void showResumePop(View view, int count, final Handler mHandler) {
		View popView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_jlgl, null);
		LinearLayout ll_chat_more = (LinearLayout) popView.findViewById(R.id.ll_task_more);
		LinearLayout ll_contains = (LinearLayout) popView.findViewById(R.id.ll_contains);
		Resources resources = context.getResources();
		// Titles and status strings come from two resource arrays matched by index. The tapped row
		// sends message 0 with its status string as obj.
		final String[] items = resources.getStringArray(R.array.menu_resume_preview);
		// Icons for rows 0 and 2; row 1 shows a left block instead of an icon and hides its count.
		int[] resIds = { R.drawable.ic_menu_zfjl, R.drawable.ic_menu_jlbz, R.drawable.ic_menu_jbjl };
		final String[] status = resources.getStringArray(R.array.menu_resume_preview_status);
		final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < items.length; i++) {
			View childView = LayoutInflater.from(context).inflate(R.layout.item_menu_resume, null);
			LinearLayout ll_item_menu = (LinearLayout) childView.findViewById(R.id.rl_item_menu);
			TextView tv_count_menu = (TextView) childView.findViewById(R.id.tv_count_menu);
			TextView tv_title_menu = (TextView) childView.findViewById(R.id.tv_title_menu);
			if (i == 1) {
				((RelativeLayout) childView.findViewById(R.id.rl_left_menu)).setVisibility(View.VISIBLE);
				tv_count_menu.setVisibility(View.GONE);
			}
			tv_title_menu.setText(items[i]);
			if (i != 1)
				tv_title_menu.setCompoundDrawablesWithIntrinsicBounds(resIds[i], 0, 0, 0);

			// 添加事件监听
			final int index = i;
			ll_item_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (popupWindow != null)
						popupWindow.dismiss();
					if (mHandler != null)
						mHandler.sendMessage(mHandler.obtainMessage(0, status[index]));
				}
			});
			// The divider under the last row is hidden.
			if (i == items.length - 1)
				childView.findViewById(R.id.iv_line_menu).setVisibility(View.GONE);
			ll_contains.addView(childView);
		}

		ll_chat_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 布置显示的view
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 职位详情菜单
	 * 
	 * @param parent
	 * @param isTimeOut
	 * @param isfavorite
	 * @param clickListener
	 */
	public void showMorePop(View parent, boolean isTimeOut, boolean isfavorite, final boolean isrecommend, boolean istrap,
			OnMoreItemClickListener clickListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_jobinfo, null);
		LinearLayout ll_more_jobinfo = (LinearLayout) view.findViewById(R.id.ll_more_jobinfo);
		LinearLayout ll_chat_more = (LinearLayout) view.findViewById(R.id.ll_chat_more);
		TextView tv_collect = (TextView) view.findViewById(R.id.tv_collect);
		TextView tv_send = null;
		TextView tv_trap = null;
		tv_trap = (TextView) view.findViewById(R.id.tv_trap);
		tv_send = (TextView) view.findViewById(R.id.tv_send);
		LinearLayout ll_trap = (LinearLayout) view.findViewById(R.id.ll_trap);
		TextView tv_seminal = (TextView) view.findViewById(R.id.tv_seminal);
		// Registration type "2" hides the trap row and shows the similar-job entry.
		boolean isHR = JobsAppliaction.getInstance().getSaveUtil().getRegtype().equals("2");
		if (isHR) {
			ll_trap.setVisibility(View.GONE);
			tv_seminal.setVisibility(View.VISIBLE);
		}

		// State only changes the labels; the reported MoreEnum stays the same, so the caller
		// decides from its own state whether COLLECT adds or removes.
		if (isfavorite)
			tv_collect.setText("取消收藏");
		if (isrecommend)
			tv_send.setText("已应聘");
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 布置显示的view
		ll_more_jobinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		ll_chat_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.COLLECT);
			}
		});
		tv_trap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.TRAP);
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.SEND);
			}
		});

		tv_seminal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.SIMILAR);

			}
		});

		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 公司详情菜单
	 * 
	 * @param parent
	 * @param clickListener
	 */
	public void showMorePop(View parent, boolean isfollow, OnMoreItemClickListener clickListener) {
		// Company menu; each entry closes the window and reports one MoreEnum constant.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_companyinfo, null);
		LinearLayout ll_chat_jobinfo = (LinearLayout) view.findViewById(R.id.ll_chat_jobinfo);
		LinearLayout ll_more_jobinfo = (LinearLayout) view.findViewById(R.id.ll_more_jobinfo);
		TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);
		TextView tv_gps = (TextView) view.findViewById(R.id.tv_gps);
		// Follow state only changes the label; a tap always reports ATTENTION.
		if (isfollow)
			tv_attention.setText("取消关注");

		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 布置显示的view
		ll_chat_jobinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		ll_more_jobinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.ATTENTION);
			}
		});
		tv_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.GPS);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 发布类似职位
	 * 
	 * @param parent
	 * @param clickListener
	 */
	public void showSimilarPop(View parent, OnMoreItemClickListener clickListener) {
		// The layout reuses the attention and gps ids for its two entries, which report SAVE and
		// SUBMIT.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_similar, null);
		LinearLayout ll_chat_jobinfo = (LinearLayout) view.findViewById(R.id.ll_chat_jobinfo);
		LinearLayout ll_more_jobinfo = (LinearLayout) view.findViewById(R.id.ll_more_jobinfo);
		TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);
		TextView tv_gps = (TextView) view.findViewById(R.id.tv_gps);

		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 布置显示的view
		ll_chat_jobinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		ll_more_jobinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.SAVE);
			}
		});
		tv_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.SUBMIT);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 职位或简历管理
	 * 
	 * @param parent
	 * @param clickListener
	 */
	public void showMorePop(View parent, OnMoreItemClickListener clickListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_mains, null);
		LinearLayout ll_chat_more = (LinearLayout) view.findViewById(R.id.ll_chat_more);
		LinearLayout ll_more_jobinfo = (LinearLayout) view.findViewById(R.id.ll_more_jobinfo);
		TextView tv_fbxzw = (TextView) view.findViewById(R.id.tv_fbxzw);
		TextView tv_yxpp = (TextView) view.findViewById(R.id.tv_yxpp);
		TextView tv_zwsc = (TextView) view.findViewById(R.id.tv_zwsc);
		TextView tv_qygz = (TextView) view.findViewById(R.id.tv_qygz);
		TextView tv_tjhj = (TextView) view.findViewById(R.id.tv_tjhj);
		TextView tv_yphj = (TextView) view.findViewById(R.id.tv_yphj);
		ImageView iv_fbxzw = (ImageView) view.findViewById(R.id.iv_fbxzw);
		ImageView iv_padding = (ImageView) view.findViewById(R.id.iv_padding);
		boolean isHR = JobsAppliaction.getInstance().getSaveUtil().getRegtype().equals("2");
		// For registration type "2" the labels are replaced and the publish entry is shown;
		// tv_yxpp is made visible and then hidden again in the same branch, so it ends up hidden.
		if (isHR) {
			tv_yxpp.setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_yxpp).setVisibility(View.GONE);
			tv_yxpp.setText("待发布职位");
			tv_qygz.setText("同行关注");
			tv_zwsc.setText("职位参考");
			tv_tjhj.setText("职位管理");
			tv_yphj.setText("简历管理");

			tv_fbxzw.setVisibility(View.VISIBLE);
			iv_fbxzw.setVisibility(View.VISIBLE);
			iv_padding.setVisibility(View.GONE);
			tv_yxpp.setVisibility(View.GONE);
		}
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 布置显示的view
		ll_chat_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		ll_more_jobinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Each entry maps to one MoreEnum constant whatever the role; only the labels differ.
		tv_fbxzw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.FBXZW);
			}
		});
		tv_yxpp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.YXPP);

			}
		});
		tv_zwsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.LYZW);
			}
		});
		tv_qygz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.GZQY);
			}
		});
		tv_tjhj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.RWGL);
			}
		});
		tv_yphj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
				if (clickListener != null)
					clickListener.OnMorenItemClick(MoreEnum.YPJL);
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 显示类似创建职位方式
	 * 
	 * @param fragment
	 * @param view
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void showSimilarMethod(final Activity fragment, View view, final OnPhotoMethodListener listener) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_similar, null);
		LinearLayout ll_similar_audit = (LinearLayout) dialogView.findViewById(R.id.ll_similar_audit);
		final PopupWindow popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ll_similar_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// Every direct child of the container reports itself as the chosen method, so an option
		// added to the layout needs no code; the container itself only closes.
		int count = ll_similar_audit.getChildCount();
		for (int i = 0; i < count; i++)
			ll_similar_audit.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null)
						popupWindow.dismiss();
					if (listener != null)
						listener.onMethodChecked(v);
				}
			});
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);

	}

	/**
	 * 包月或包期
	 * 
	 * @param fragment
	 * @param orderTimeWidht
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams" })
	public void showOrderTime(View fragment, final int orderTimeWidht, final OnEditPopwindowListener listener) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.item_order_pay, null);
		LinearLayout ll_main = (LinearLayout) dialogView.findViewById(R.id.ll_main);
		// The width comes from the caller, and the height wraps the content.
		final PopupWindow popupWindow = new PopupWindow(dialogView, orderTimeWidht, LayoutParams.WRAP_CONTENT, true);
		int size = ll_main.getChildCount();
		// Only TextView children act as options; each reports its own text through OnDismiss, and
		// other children get no handler.
		for (int i = 0; i < size; i++)
			if (ll_main.getChildAt(i) instanceof TextView)
				ll_main.getChildAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (popupWindow != null)
							popupWindow.dismiss();
						if (listener != null) {
							TextView tv = (TextView) view;
							listener.OnDismiss(tv.getText().toString());
						}
					}
				});
		ll_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
		// 设置点击窗口外边窗口消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(fragment);

	}

	/**
	 * 消失pop
	 */
	public void dissMiss() {
		// Closes and forgets only the popup held in the field; calling it again without a new
		// popup does nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Language level set by the last choice alert, or 1 if no alert has changed it.
	 */
	public int getType() {
		return type;
	}
}
