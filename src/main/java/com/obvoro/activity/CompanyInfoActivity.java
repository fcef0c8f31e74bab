/*
 * Shows a company's profile screen. On creation it reads ids from the launching intent, asks the
 * server for the company info, and fills the header, base fields, image strips and job list from
 * the parsed reply. Taps lead to chat, route search, job detail, user profile or image viewer
 * screens. The follow toggle posts to the server and flips the shared isfollow flag. setBack
 * reports a changed follow state to the caller only when the screen was opened with isManage, and
 * a new intent reuses this instance and reloads everything.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.LoginActivity;
import com.obvoro.map.PoiKeywordSearchActivity;
import com.obvoro.util.ChartUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JobsUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.Tools;
import com.obvoro.view.StretchScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for action bar taps, more-popup items, chart icons and reload requests;
 * the action bar and reload listeners are registered in initData.
 */
public class CompanyInfoActivity extends BaseActivity implements
		JobsListener.OnActionBarClickListener, JobsListener.OnMoreItemClickListener,
		JobsListener.OnChartIconListener, JobsListener.OnReloadListener {

	private TextView tv_counts_cpyinfo;
	private TextView tv_industry_cpy;
	private TextView tv_scale_cpy;
	private TextView tv_location_cpy;
	private TextView tv_notice_company;
	private TextView tv_introduce_company;
	private TextView tv_contact_company;
	private TextView tv_routes_company;
	private TextView tv_welfare_company;
	private TextView tv_address_cpy;
	private TextView tv_open_company;
	private TextView tv_follow_company;

	private LinearLayout ll_jobs_cpyinfo;
	private LinearLayout ll_authenticationimg_company;
	private LinearLayout ll_serviceimg_company;

	private int padding;
	private int screenWidth;

	private ChartUtil chartUtil;
	private JobsUtil jobsUtil;

	private String companyid;
	private String userid;
	private String companyname;
	private HashMap<String, Object> jobsData;

	private boolean isTimeOut = false;
	private Button bt_add_cpyinfo;
	private Button bt_gps_cpyinfo;
	private String type;
	/**
	 * Mirrors the server's follow state: set from the header data, flipped after a successful
	 * follow request, and passed to the more popup.
	 */
	private boolean isfollow = false;
	/**
	 * Becomes true after any successful follow toggle and is read by setBack to decide whether to
	 * return a result.
	 */
	private boolean hashChange = false;
	private boolean isManage = false;
	private StretchScrollView sv_main_companyinfo;
	private StretchScrollView srollview_cpy;
	private int chartId = 0;
	private ImageView iv_icon_cpyinfo;
	private TextView tv_cname_cpyinfo;
	private TextView tv_hr_cpyinfo;

	/**
	 * Set only when the company request returns code 200; until then the more-popup actions are
	 * ignored.
	 */
	private boolean isLoaded = false;
	private String userHead;
	/**
	 * Company-side user id used for the chat id and the follow request; taken from the onNewIntent
	 * extra and then from the header data of each reply.
	 */
	private String cuserid;

	/**
	 * getData runs last so the views, padding and screen width are ready before the response
	 * callback fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		initView();
		initData();
		prepareLoading();
		getData();
	}

	/**
	 * Ids are read from the current intent each time, so a reload after onNewIntent uses the new
	 * values; both pass through getText before being sent.
	 */
	private void getData() {
		userid = getIntent().getStringExtra("userid");
		companyid = getIntent().getStringExtra("companyid");

		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", getText(userid));
		parmas.put("companyid", getText(companyid));

		httpUtil.getCompanyInfo(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				// Loading state and dialog are cleared first on every outcome, success or not.
				loadFinish();
				dismissDialog();
				// Status 0 means the request itself completed; success is then judged by the
				// "code" field in the body, and any nonzero status shows the error dialog.
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showErrorDialog();
					} else {
						// Concatenating with "" turns a missing code into "null" and a numeric 200
						// into "200", so the comparison works for either type and never throws.
						String status = "" + http_data.get("code");
						if ("200".equals(status)) {
							// With code 200 the three sections are filled from the "user",
							// "company" and "postionlist" entries; any other code shows the server
							// message as a toast.
							isLoaded = true;
							setHeader((HashMap<String, Object>) http_data
									.get("user"));
							setBaseInfoData((HashMap<String, Object>) http_data
									.get("company"));
							setJobsData((ArrayList<HashMap<String, Object>>) http_data
									.get("postionlist"));
						} else {
							showUtil.showToast(getText(http_data
									.get("message")));
						}
					}
					break;

				default:
					showErrorDialog();
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/**
	 * Called when the saved login value is 0: clears the stored login, resets the app-wide login
	 * flags, closes this screen and opens the login screen with "exit" set.
	 */
	private void exitLogin() {
		saveUtil.clearLogin();
		JobsAppliaction.getInstance().onDestory();
		JobsAppliaction.isResetLogin = true;
		JobsAppliaction.getInstance().isLogined = false;
		Intent intent_exit = new Intent(this, LoginActivity.class);
		intent_exit.putExtra("exit", true);
		finish();
		startActivity(intent_exit);
	}

	private void initData() {
		jobsData = new HashMap<String, Object>();
		chartUtil = new ChartUtil(this);
		jobsUtil = new JobsUtil(this);
		initUtil();
		setOnActionBarClickListener(this);
		setOnReloadListener(this);

		// padding and screenWidth size the image thumbnails in setBaseInfoData; the width is
		// element 0 of Tools.ScreenSize.
		padding = (int) getResources().getDimension(
				R.dimen.size_item_padding_small);
		screenWidth = Tools.ScreenSize(this)[0];
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent, and so getData, see the new extras instead of the
		// ones this instance was created with.
		setIntent(intent);// 必须要调用这句
		prepareLoading();
		companyid = getIntent().getStringExtra("companyid");
		cuserid = getIntent().getStringExtra("cuserid");
		getData();
	}

	private void initView() {
		setActionBarLeft(true);
		// Defaults to false when the caller does not pass the extra, so no result is returned on
		// exit.
		isManage = getIntent().getBooleanExtra("isManage", false);
		type = saveUtil.getType();
		int title = R.string.cpy_title;
		// A saved type of "2" selects the alternative title string.
		if (type.equals("2")) {
			title = R.string.cpy_title1;
		}
		setTitle(getResources().getString(title));
		iv_icon_cpyinfo = (ImageView) findViewById(R.id.iv_icon_cpyinfo);
		tv_cname_cpyinfo = (TextView) findViewById(R.id.tv_cname_cpyinfo);
		tv_hr_cpyinfo = (TextView) findViewById(R.id.tv_hr_cpyinfo);
		bt_add_cpyinfo = (Button) findViewById(R.id.bt_add_cpyinfo);
		bt_gps_cpyinfo = (Button) findViewById(R.id.bt_gps_cpyinfo);
		tv_industry_cpy = (TextView) findViewById(R.id.tv_industry_cpy);
		tv_scale_cpy = (TextView) findViewById(R.id.tv_scale_cpy);
		tv_location_cpy = (TextView) findViewById(R.id.tv_location_cpy);
		tv_address_cpy = (TextView) findViewById(R.id.tv_address_cpy);
		tv_counts_cpyinfo = (TextView) findViewById(R.id.tv_counts_cpyinfo);
		tv_notice_company = (TextView) findViewById(R.id.tv_notice_company);
		tv_open_company = (TextView) findViewById(R.id.tv_open_company);
		tv_follow_company = (TextView) findViewById(R.id.tv_follow_company);
		tv_introduce_company = (TextView) findViewById(R.id.tv_introduce_company);
		tv_contact_company = (TextView) findViewById(R.id.tv_contact_company);
		tv_routes_company = (TextView) findViewById(R.id.tv_routes_company);
		tv_welfare_company = (TextView) findViewById(R.id.tv_welfare_company);

		ll_jobs_cpyinfo = (LinearLayout) findViewById(R.id.ll_jobs_cpyinfo);
		ll_authenticationimg_company = (LinearLayout) findViewById(R.id.ll_authenticationimg_company);
		ll_serviceimg_company = (LinearLayout) findViewById(R.id.ll_serviceimg_company);

		sv_main_companyinfo = (StretchScrollView) findViewById(R.id.sv_main_companyinfo);
		srollview_cpy = (StretchScrollView) findViewById(R.id.srollview_cpy);

		// These views share this activity's onClick; job rows are registered later in setJobsData.
		bt_add_cpyinfo.setOnClickListener(this);
		bt_gps_cpyinfo.setOnClickListener(this);

		tv_open_company.setOnClickListener(this);
		tv_follow_company.setOnClickListener(this);
		setViewScroll();

	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first, then this switch dispatches by view id.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bt_add_cpyinfo:// 聊天
			// A saved login value of 0 sends the user to log in instead; otherwise the chat id is
			// "zp" followed by cuserid.
			if (saveUtil.getLogin() == 0) {
				exitLogin();
			} else {
				Intent intent_chat = new Intent(this, ChatActivity.class);
				intent_chat.putExtra("userId", "zp" + cuserid);
				intent_chat.putExtra("userName", companyname);
				intent_chat.putExtra("userHead", userHead);
				startActivity(intent_chat);
			}
			break;
		case R.id.bt_gps_cpyinfo:// 路线
			// address and area come from setBaseInfoData and are empty strings until the data has
			// loaded.
			Intent intent_gps = new Intent(this, PoiKeywordSearchActivity.class);
			intent_gps.putExtra("address", address);
			intent_gps.putExtra("area", area);
			startActivity(intent_gps);
			break;
		case R.id.tv_open_company:// 展开
			// The toggle is decided by the current label text; the notice and its divider line are
			// shown or hidden together, and any other text changes nothing.
			String str = tv_open_company.getText().toString();
			if (str.equals("展开")) {
				tv_open_company.setText("收缩");
				tv_notice_company.setVisibility(View.VISIBLE);
				findViewById(R.id.line_public).setVisibility(View.VISIBLE);
			} else if (str.equals("收缩")) {
				tv_open_company.setText("展开");
				tv_notice_company.setVisibility(View.GONE);
				findViewById(R.id.line_public).setVisibility(View.GONE);
			}
			break;
		case R.id.tv_follow_company:// 关注
			doFollow();
			break;
		// The row's tag holds the position id stored in setJobsData.
		case R.id.ll_cpyjobsitem:
			Intent intent = new Intent(this, JobInfoActivity.class);
			intent.putExtra("postionid", getText(view.getTag()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * A null list shows a count of 0; old rows are removed first so a reload does not duplicate
	 * them, and the list container is hidden when there are no jobs.
	 */
	public void setJobsData(ArrayList<HashMap<String, Object>> data) {
		tv_counts_cpyinfo.setText(String.valueOf(data == null ? 0 : data.size()));
		ll_jobs_cpyinfo.removeAllViews();
		if (data == null) {
			srollview_cpy.setVisibility(View.GONE);
		} else {
			int size = data.size();
			if (size == 0) {
				srollview_cpy.setVisibility(View.GONE);
			} else {
				srollview_cpy.setVisibility(View.VISIBLE);
			}
			// Each entry inflates one row showing "name" and "salary" and tagged with "id"; for 3
			// entries the count reads "3" and three rows are added.
			for (int i = 0; i < size; i++) {
				View child = getLayoutInflater().inflate(
						R.layout.item_jobs_cpy, null);
				LinearLayout ll_cpyjobsitem = (LinearLayout) child
						.findViewById(R.id.ll_cpyjobsitem);
				TextView tv_job_cpyjobsitem = (TextView) child
						.findViewById(R.id.tv_job_cpyjobsitem);
				TextView tv_wage_cpyjobsitem = (TextView) child
						.findViewById(R.id.tv_wage_cpyjobsitem);
				tv_job_cpyjobsitem.setText(getText(data.get(i).get("name")));
				tv_wage_cpyjobsitem.setText(getText(data.get(i).get("salary")));
				ll_cpyjobsitem.setOnClickListener(this);
				ll_cpyjobsitem
						.setTag(getText(data.get(i).get("id")));
				ll_jobs_cpyinfo.addView(child);
			}
		}
	}

	private String area = "";

	/**
	 * Null data leaves the header untouched; isfollow becomes true only for the value "1".
	 */
	protected void setHeader(final HashMap<String, Object> data) {
		if (data != null) {
			isfollow = getText(data.get("isfollow")).equals("1");
			tv_follow_company.setText(isfollow ? "取消关注" : "关注");
			cuserid = getText(data.get("userid"));
			tv_cname_cpyinfo.setText(getText(data.get("companyname")));
			tv_hr_cpyinfo.setText(getText(data.get("nickname")));
			// The avatar path is prefixed with the file host and kept in userHead for the chat
			// screen.
			userHead = "http://files.example/cms/upfile"
					+ getText(data.get("headforum"));
			ImageLoadUtil.display(
					iv_icon_cpyinfo,
					"http://files.example/cms/upfile"
							+ getText(data.get("headforum")));
			// The click uses the userid from the same data map, captured as final, to open that
			// user's profile.
			iv_icon_cpyinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_info = new Intent(CompanyInfoActivity.this,
							UserInfoActivity.class);
					intent_info.putExtra("userid", getText(data.get("userid")));
					startActivity(intent_info);
				}
			});
		}
	}

	private String address = "";
	private String longitude = "";
	private String latitude = "";
	private String city = "";

	public void setBaseInfoData(HashMap<String, Object> data) {
		if (data != null) {
			tv_industry_cpy.setText(getText(data.get("industry")));
			tv_scale_cpy.setText(getText(data.get("scale")));
			// area, address, coordinates and the name are cached for the route and chat actions.
			area = getText(data.get("area"));
			tv_location_cpy.setText(area);
			address = getText(data.get("address"));
			tv_address_cpy.setText(address);
			longitude = getText(data.get("longitude"));
			latitude = getText(data.get("latitude"));
			companyname = getText(data.get("name"));
			tv_notice_company.setText(getText(data.get("notice")));
			tv_introduce_company.setText(getText(data.get("introduction")));
			tv_contact_company.setText(getText(data.get("contact")));
			tv_routes_company.setText(getText(data.get("routes")));
			tv_welfare_company.setText(getText(data.get("welfare")));
			// An empty field still splits into one element, so one thumbnail request is made.
			final String[] serviceimgs = getText(data.get("serviceimg")).split(",");

			int size_serviceimg = serviceimgs.length;
			ll_serviceimg_company.removeAllViews();
			// Four or fewer images are laid out in one row; five or more shows none. With width
			// 1080 and padding 10, each is (1080 - 50) / 4 = 257 wide and 247 high, with a left
			// margin of padding on all but the first.
			if (size_serviceimg < 5) {
				int width = (screenWidth - padding * 5) / 4;
				for (int i = 0; i < size_serviceimg; i++) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, width - padding);
					if (i > 0) {
						params.leftMargin = padding;
					}
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					String url = "http://files.example/cms/upfile" + serviceimgs[i];
					ImageLoadUtil.display(imageView, url);
					// The init call hands the loop index to the listener, since the changing loop
					// variable cannot be captured; the viewer gets the whole array and starts at
					// that index.
					imageView.setOnClickListener(new View.OnClickListener() {
						private int index;

						public View.OnClickListener init(int index) {
							this.index = index;
							return this;
						}

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CompanyInfoActivity.this,
									BigPicActivity.class);
							intent.putExtra("uris", serviceimgs);
							intent.putExtra("position", index);
							startActivity(intent);
						}

					}.init(i));
					ll_serviceimg_company.addView(imageView);
				}
			}

			// Authentication images use the same four-slot layout and viewer launch as the service
			// images.
			final String[] authenticationimgs = getText(data.get("authenticationimg"))
					.split(",");
			int size = authenticationimgs.length;
			ll_authenticationimg_company.removeAllViews();
			if (size < 5) {
				int width = (screenWidth - padding * 5) / 4;
				for (int i = 0; i < size; i++) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, width - padding);
					if (i > 0) {
						params.leftMargin = padding;
					}
					ImageView imageView = new ImageView(CompanyInfoActivity.this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					String url = "http://files.example/cms/upfile" + authenticationimgs[i];
					ImageLoadUtil.display(imageView, url);
					imageView.setOnClickListener(new View.OnClickListener() {
						private int index;

						public View.OnClickListener init(int index) {
							this.index = index;
							return this;
						}

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CompanyInfoActivity.this,
									BigPicActivity.class);
							intent.putExtra("uris", authenticationimgs);
							intent.putExtra("position", index);
							startActivity(intent);
						}

					}.init(i));
					ll_authenticationimg_company.addView(imageView);
				}
			}

		}
	}

	@Override
	public void OnActionBarClick(int position) {
		// Position 0 goes back through setBack; position 2 opens the more popup with the current
		// follow state and this activity as its item listener.
		if (position == 0) {
			setBack();
		} else if (position == 2) {
			new ShowUtil(CompanyInfoActivity.this).showMorePop(view_actionbar,
					isfollow, CompanyInfoActivity.this);
		}
	}

	@Override
	public void OnMorenItemClick(EnumUtil.MoreEnum moreEnum) {
		// The popup is dismissed before anything else, even when the data has not loaded and the
		// choice is ignored.
		showUtil.dissMiss();
		if (isLoaded) {
			switch (moreEnum) {
			case ATTENTION:
				if (saveUtil.getLogin() == 0) {
					exitLogin();
				} else {
					doFollow();
				}
				break;
			// Unlike the route button, this path also passes the cached longitude and latitude.
			case GPS:
				Intent intent = new Intent(this, PoiKeywordSearchActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("area", area);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the company id, the logged-in user id from saved settings and cuserid. The toast
	 * defaults to the connect-error text, switches to the server message, or to the connect-fail
	 * text when that message is empty. For example, code 200 with message "ok" flips the flag,
	 * swaps the label and shows "ok".
	 */
	private void doFollow() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("companyid", companyid);
		parmas.put("userid", saveUtil.getStringFromEditPop("userid"));
		parmas.put("cuserid", cuserid);
		httpUtil.followCompany(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				String msg = resourceUtil.getString(R.string.connect_error);
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(msg);
						break;
					} else {
						msg = "" + http_data.get("message");
						if (Tools.isNull(getText(msg))) {
							msg = resourceUtil.getString(R.string.connect_fail);
						}
						// Only code 200 changes the local state; any other code just shows the
						// message.
						if (getText(http_data.get("code")).equals("200")) {
							isfollow = !isfollow;
							hashChange = true;
							tv_follow_company.setText(isfollow ? "取消关注" : "关注");
						}
					}
					// falls through to show the message
				default:
					showUtil.showToast(msg);
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void onIconClick(HashMap<String, String> result, boolean isAdd) {
		// Acts only when an icon was added and a result is present; the id must be numeric for
		// Integer.valueOf.
		if (result != null && isAdd) {
			String id = getText(result.get("id"));
			Tools.Log(this, "status=" + id);
			switch (Integer.valueOf(id)) {
			// Id 1 opens the message screen with chartId; other ids do nothing.
			case 1:
				Intent intent = new Intent(this, MessageActivity.class);
				intent.putExtra("id", chartId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void OnReload() {
		// Shows the loading state again and repeats the company request with the current intent's
		// ids.
		prepareLoading();
		getData();
	}

	@Override
	public void onBackPressed() {
		// setBack runs first so any result is set before the activity finishes.
		setBack();
		super.onBackPressed();
	}

	private void setBack() {
		if (hashChange) {
			// A result is returned only when the follow state changed and the screen was opened in
			// manage mode; the caller receives RESULT_OK with isFollow and hasChange.
			if (isManage) {
				Intent intent = new Intent(this, FollowActivity.class);
				intent.putExtra("isFollow", isfollow);
				intent.putExtra("hasChange", hashChange);
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

	private void setViewScroll() {
		// While a gesture is on the inner job list, the outer scroll view is told not to
		// intercept, so the list scrolls itself; on ACTION_UP interception is allowed again, and
		// returning false leaves normal touch handling in place.
		srollview_cpy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv_main_companyinfo.requestDisallowInterceptTouchEvent(false);
				} else {
					sv_main_companyinfo.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

}
