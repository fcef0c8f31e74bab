/*
 * Shows one forum: a list header holding the forum's info and its pinned topics, above a paged,
 * pull-to-refresh topic list. getData posts forumid, userid, filter, startpage and pagecount. A
 * non-load-more reply clears topicList and rebuilds the header, while a load-more reply appends to
 * it. The radio buttons in the title bar set filter through doFilter, and onRefresh then reloads
 * from page 1. Tapping a topic opens TopicInfoActivity for result, and its returned "count"
 * replaces that row's reviewcount.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.CommunityInfoAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.view.CircularImage;
import com.obvoro.view.EllipsizingTextView;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CommunityInfoActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		JobsListener.OnActionBarClickListener,
		CompoundButton.OnCheckedChangeListener {
	private XListView listview_refresh;
	private View header;
	private RadioGroup rg_title_community;
	private ImageView iv_totop;
	private String userid, forumid;
	/**
	 * startpage is the 1-based page being requested and pagecount the page size. pageCountAll
	 * holds the server's "totalcount", which the paging math divides by pagecount.
	 */
	private int startpage = 1, pagecount = 10, pageCountAll = 0;
	private CircularImage user_photo;
	private CommunityInfoAdapter adapter;
	private TextView tv_title_comitem;
	private com.obvoro.view.EllipsizingTextView tv_content_comitem;

	private LinearLayout ll_list_forum, ll_nodata_loading;
	private ArrayList<HashMap<String, Object>> topicList;
	/**
	 * isloading keeps onLoadMore from firing a second request while one is pending; isloadmore
	 * chooses between appending a page and replacing the list.
	 */
	private boolean isloading = false, isloadmore = false;
	/**
	 * filter is 0 for all, 1 for fresh and 2 for essence. position is the topicList index of the
	 * last topic opened, or -1.
	 */
	private int filter = 0, position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_community);
		initView();
		prepareLoading();
		initData();
		getData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		View viewTitle = getLayoutInflater().inflate(
				R.layout.layout_title_community, null);
		header = getLayoutInflater().inflate(
				R.layout.layout_header_communityinfo, null);
		rg_title_community = (RadioGroup) viewTitle
				.findViewById(R.id.rg_title_community);
		setTitle(viewTitle);
		setActionBarLeft(true);
		// The right button is labelled "发帖"; OnActionBarClick type 2 opens AddTopicActivity.
		setActionBarRight(true, 0, "发帖");
		initUtil();
		user_photo = (CircularImage) header.findViewById(R.id.user_photo);
		tv_title_comitem = (TextView) header
				.findViewById(R.id.tv_title_comitem);
		tv_content_comitem = (EllipsizingTextView) header
				.findViewById(R.id.tv_content_comitem);
		ll_list_forum = (LinearLayout) header.findViewById(R.id.ll_list_forum);
		iv_totop = (ImageView) findViewById(R.id.iv_totop_communityinfo);
		listview_refresh = (XListView) findViewById(R.id.listview_refresh);
		listview_refresh.setLoadMoreEnable(true);
		listview_refresh.setPullRefreshEnable(true);
		listview_refresh.setXListViewListener(this);
		listview_refresh.setOnItemClickListener(this);

		iv_totop.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		header.findViewById(R.id.tv_action_communityinfo).setOnClickListener(this);
		// The header is added here, before initData sets the adapter. onItemClick therefore
		// subtracts 2 from list positions to reach topicList indexes.
		listview_refresh.addHeaderView(header);

		doTitleCheck();
	}

	/**
	 * 为标题栏的选项框设置选中监听
	 */
	private void doTitleCheck() {
		// Every child of the group is cast to RadioButton, so the title layout must hold only
		// RadioButtons.
		int count = rg_title_community.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) rg_title_community.getChildAt(i);
			rb.setOnCheckedChangeListener(this);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userid = saveUtil.getUserId();
		adapter = new CommunityInfoAdapter(this);
		topicList = new ArrayList<HashMap<String, Object>>();
		adapter.setList(topicList);
		listview_refresh.setAdapter(adapter);
		setOnActionBarClickListener(this);
	}

	/**
	 * 刷新数据过滤
	 */
	public void doFilter(View v) {
		// A tag other than the three known ones leaves filter unchanged but still triggers a
		// refresh.
		if (v.getTag() != null) {
			String tab = v.getTag().toString();
			if (tab != null) {
				if (tab.equals("all")) {
					filter = 0;
				} else if (tab.equals("fresh")) {
					filter = 1;
				} else if (tab.equals("essence")) {
					filter = 2;
				}
				prepareLoading();
				onRefresh();
			}
		}
	}

	/**
	 * 获取论坛信息及帖子列表
	 */
	private void getData() {
		forumid = getIntent().getStringExtra("forumid");
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("forumid", getText(forumid));
		parmas.put("userid", userid);
		parmas.put("filter", String.valueOf(filter));
		parmas.put("startpage", String.valueOf(startpage));
		parmas.put("pagecount", String.valueOf(pagecount));
		httpUtil.getForumInfo(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				loadFinish();
				isloading = false;
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(response.getContentAsString());
					if (http_data == null) {
						showUtil.showToast(resourceUtil
								.getString(R.string.connect_error));
						return;
					}
					String code = "" + http_data.get("code");
					// A "200" reply is handled below; any other code only toasts the server's
					// "message".
					if ("200".equals(code)) {
						// Last page is totalcount / pagecount + 1. With totalcount 25 and
						// pagecount 10 that is 3, so a request for page 4 breaks out without
						// touching the list. With totalcount 20 it is also 3, so the list can end
						// on an empty page.
						pageCountAll = Integer
								.valueOf(http_data.get("totalcount")
										.toString());
						if (startpage > (pageCountAll / pagecount + 1)) {// 如果总页数少于当前请求的页数则为没有数据了
							break;
						} else {
							listview_refresh.setLoadMoreEnable(true);
						}
						ArrayList<HashMap<String, Object>> topiclist = (ArrayList<HashMap<String, Object>>) http_data
								.get("topiclist");
						// A missing "topiclist" turns load-more off and keeps the current rows.
						if (topiclist == null) {
							listview_refresh.setLoadMoreEnable(false);
							break;
						}
						// Only first-page loads clear the list and rebuild the header and pinned
						// topics. Clearing happens after a successful reply, so the old rows stay
						// on failure.
						if (!isloadmore) {
							HashMap<String, Object> forum = (HashMap<String, Object>) http_data
									.get("forum");
							ArrayList<HashMap<String, Object>> toplist = (ArrayList<HashMap<String, Object>>) http_data
									.get("toplist");
							topicList.clear();
							setHeader(forum);
							setTopList(toplist);
						}
						if (topiclist != null && topiclist.size() > 0) {
							topicList.addAll(topiclist);
						}
						if (topiclist.size() == 0) {
							listview_refresh.setNoData(false);
						}
						adapter.notifyDataSetChanged();

					} else {
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					// Any non-zero status turns load-more off until the next successful page turns
					// it back on.
					listview_refresh.setLoadMoreEnable(false);
					break;
				}
				// Stops both list indicators for every path except the unparseable-body return
				// above, which leaves before reaching this line.
				loaddone();
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_totop_communityinfo:
			listview_refresh.setSelected(true);
			listview_refresh.setSelection(0);
			break;
		case R.id.ll_listitem_forum:
			// Pinned rows carry a topic id as their tag, set in setTopList. This local forumid
			// shadows the field, which is why the activity case below uses this.forumid.
			String forumid = getText(v.getTag());
			Intent intent = new Intent(CommunityInfoActivity.this,
					TopicInfoActivity.class);
			intent.putExtra("topicid", getText(forumid));
			startActivity(intent);
			break;
		case R.id.tv_action_communityinfo:
			// 本版活动
			Intent intent_action = new Intent(CommunityInfoActivity.this,
					ActionListActivity.class);
			intent_action.putExtra("forumid", getText(this.forumid));
			startActivity(intent_action);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting isloading lets a refresh start even while a load-more request is pending.
		isloading = false;
		isloadmore = false;
		startpage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// When startpage already equals the last page, for example 3 with totalcount 25, the list
		// shows load_nomore instead of fetching. The check is skipped while pageCountAll is still
		// 0.
		if (pageCountAll > 0) {
			if (startpage == pageCountAll / pagecount + 1) {
				loaddone();
				showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
				listview_refresh.setNoMore(false);
				loaddone();
				return;
			}
		}
		if (!isloading) {
			isloadmore = true;
			// startpage is advanced before the request and is not rolled back if the request
			// fails.
			startpage += 1;
			isloading = true;
			getData();
		}
	}

	public void loaddone() {
		// Stamps the list's refresh time with the current local time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		listview_refresh.stopRefresh();
		listview_refresh.stopLoadMore();
		listview_refresh.setRefreshTime(str);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Positions 0 and 1 are leading rows, not topics, so they are ignored. Position 2 maps to
		// topicList index 0.
		if ((pos - 2) >= 0) {
			position = pos - 2;
			String topicid = getText(topicList.get(pos - 2).get("id"));
			Intent intent = new Intent(CommunityInfoActivity.this,
					TopicInfoActivity.class);
			intent.putExtra("topicid", getText(topicid));
			startActivityForResult(intent, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10 with RESULT_OK updates a row. reviewcount takes the returned "count" and
		// falls back to its current value. Any exception, such as a non-numeric count, is
		// swallowed and leaves the row unchanged.
		if (resultCode == -1) {
			if (requestCode == 10) {
				if (position >= 0) {
					HashMap<String, Object> data_pos = topicList.get(position);
					try {
						data_pos.put("reviewcount", data.getIntExtra("count",
								Integer.valueOf(data_pos.get("reviewcount")
										.toString())));
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void OnActionBarClick(int type) {
		// Type 0 closes the screen, and type 2 starts AddTopicActivity for the current forumid.
		switch (type) {
		case 0:
			finish();
			break;
		case 1:
			break;
		case 2:
			Intent intent = new Intent(CommunityInfoActivity.this,
					AddTopicActivity.class);
			intent.putExtra("forumid", forumid);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button triggers doFilter; the button being unchecked is ignored,
		// so each switch refreshes once.
		if (isChecked) {
			doFilter(buttonView);
		}
	}

	/**
	 * 动态设置论坛头部信息
	 */
	protected void setHeader(HashMap<String, Object> forum) {
		if (forum != null) {
			tv_title_comitem.setText(getText(forum.get("title")));
			tv_content_comitem.setText(getText(forum.get("content")));
			// The image URL is a fixed upload prefix joined to the "photo" value. A null photo
			// becomes the text "null" in the URL.
			String photo_url = getText("http://www.forum-host.example/cms/upfile"+forum.get("photo"));
			ImageLoadUtil.display(user_photo, photo_url);
		}
	}

	/**
	 * 动态设置论坛话题列表
	 */
	protected void setTopList(ArrayList<HashMap<String, Object>> toplist) {
		if (toplist != null) {
			int length = toplist.size();
			// Old rows are removed first so repeated refreshes do not stack duplicate pinned
			// topics.
			ll_list_forum.removeAllViews();
			for (int i = 0; i < length; i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_list_forum, null);
				TextView tv_title = (TextView) view
						.findViewById(R.id.tv_title_listitem_forum);
				LinearLayout ll = (LinearLayout) view
						.findViewById(R.id.ll_listitem_forum);
				ll.setTag(getText(toplist.get(i).get("id")));
				ll.setOnClickListener(this);
				tv_title.setText(getText(toplist.get(i).get("name")));
				// The last row hides its bottom divider line.
				if (i == (length - 1)) {
					view.findViewById(R.id.iv_line_topic_bottom).setVisibility(
							View.GONE);
				}
				ll_list_forum.addView(view);
			}
		}
	}

}
