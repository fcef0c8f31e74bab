/*
 * Shows one review, passed in as the serialized "header" map extra, as a non-selectable header row
 * above a list of its replies loaded from the server, and lets the user reply to the review or to
 * any listed reply. onCreate must run initView, then initData, then getData: the views have to
 * exist before setHeader fills them, and headData has to be read before the request can use its
 * "id". Replies posted through TopicUtil are added to the same list the adapter shows. When
 * leaving, setBack puts that list and the position into a result intent addressed to
 * TopicInfoActivity, then finishes.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.adapter.ReplayAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.TopicUtil;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CircularImage;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReplyActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter, the reply callbacks and setBack. Server pages and newly posted
	 * replies are all appended here, and it is never cleared.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ReplayAdapter adapter;
	private XListView listview_refresh;
	/**
	 * 1-based page number sent as "startpage". loaddone compares it with pageCountAll / pagecount
	 * + 1.
	 */
	private int startpage = 1;
	private int pageCountAll = 0;

	private int pagecount = 10;
	private boolean isloadmore = false;
	private View header;
	TextView tv_mores_item_topic, tv_time_item_topicinfo,
			tv_level_item_topicinfo, tv_floor_item_topicinfo,
			tv_nickname_item_topic, tv_content_item_topic;
	CircularImage cv_icon_item_topicinfo;
	private String replyId;
	private String userid;
	private String reviewid;
	private String title;
	private String replyname;
	ImageView iv_line_topic, iv_chart_item_topicinfo;

	/**
	 * Review map taken from the intent. When it is null, getData sends no request and setHeader
	 * leaves the header empty.
	 */
	private HashMap<String, Object> headData;
	private TopicUtil topicUtil;
	private UserUtil userUtil;
	/**
	 * Stays -1 unless the "position" int extra or the "position" entry of headData supplies a
	 * value. setBack only forwards it when it is greater than 0.
	 */
	private int position = -1;

	
	private FrameLayout fl_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);
		initView();
		initData();
		getData();
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		// Without headData there is no review id to query, so nothing is loaded.
		if (headData != null) {
			prepareLoading();
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("reviewid", getText(headData.get("id")));
			parmas.put("userid", getText(userid));
			parmas.put("startpage", String.valueOf(startpage));
			parmas.put("pagecount", String.valueOf(pagecount));
			httpUtil.getReplyList(parmas, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity response) {
					loadFinish();
					switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil
								.parseJsonFinal(response.getContentAsString());
						// A body that cannot be parsed shows the connection-error toast and
						// returns before loaddone. The list view's refresh and load-more
						// indicators are therefore not stopped on this path.
						if (http_data == null) {
							showUtil.showToast(resourceUtil
									.getString(R.string.connect_error));
							return;
						}
						String status = http_data.get("code") + "";
						if ("200".equals(status)) {
							// Load-more is enabled again for each successful response. A missing
							// "result" array disables it below.
							listview_refresh.setLoadMoreEnable(true);
							ArrayList<HashMap<String, Object>> reviewlist = (ArrayList<HashMap<String, Object>>) http_data
									.get("result");
							if (reviewlist != null) {
								list.addAll(reviewlist);
								adapter.notifyDataSetChanged();
							} else {
								listview_refresh.setLoadMoreEnable(false);
							}

						} else {
							showUtil.showToast(getText(http_data
									.get("message")));
						}
						break;
					default:
						break;
					}
					// Runs for every status except an unparseable body, so the loading footer
					// stops and the last-page check is applied.
					loaddone();
				}

				@Override
				public boolean stop() {
					return false;
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		initUtil();
		headData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"header");
		// Replaces the int extra read in initView when headData carries a parsable "position". Any
		// exception is swallowed, so the earlier value stays; this covers null headData, a missing
		// key or non-numeric text.
		try {
			position = Integer.valueOf(headData.get("position").toString());
		} catch (Exception e) {

		}
		setActionBarLeft(true);
		topicUtil = new TopicUtil(this);
		// topicUtil is created just above because setHeader hands it a listener for replies to the
		// review.
		setHeader();
		userid = saveUtil.getUserId();
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new ReplayAdapter(this);
		adapter.setList(list);
		// The header is added before setAdapter. The false flag makes the review row not
		// selectable, which is why onItemClick offsets positions.
		listview_refresh.addHeaderView(header, null, false);
		listview_refresh.setAdapter(adapter);
		listview_refresh.setPullRefreshEnable(false);
		listview_refresh.setLoadMoreEnable(true);
		listview_refresh.setXListViewListener(this);
	}

	private void initView() {
		// First source of position. initData may overwrite it.
		position = getIntent().getIntExtra("position", -1);
		// Inflated with no parent because the list view adopts it through addHeaderView.
		header = LayoutInflater.from(this).inflate(R.layout.item_topic, null);
		iv_chart_item_topicinfo = (ImageView) header
				.findViewById(R.id.iv_chart_item_topicinfo);
		iv_line_topic = (ImageView) header.findViewById(R.id.iv_line_topic);
		tv_level_item_topicinfo = (TextView) header
				.findViewById(R.id.tv_level_item_topicinfo);
		tv_nickname_item_topic = (TextView) header
				.findViewById(R.id.tv_nickname_item_topic);
		tv_floor_item_topicinfo = (TextView) header
				.findViewById(R.id.tv_floor_item_topicinfo);
		tv_time_item_topicinfo = (TextView) header
				.findViewById(R.id.tv_time_item_topicinfo);
		tv_content_item_topic = (TextView) header
				.findViewById(R.id.tv_content_item_topic);
	
		
		
		fl_level = (FrameLayout)header. findViewById(R.id.fl_level);
		
		listview_refresh = (XListView) findViewById(R.id.listview_refresh);
		iv_chart_item_topicinfo.setOnClickListener(this);
		listview_refresh.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	public void loaddone() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		listview_refresh.stopRefresh();
		listview_refresh.stopLoadMore();
		listview_refresh.setRefreshTime(format.format(date));
		// pageCountAll is 0 in this class, so the check is 0 / 10 + 1 = 1. On page 1 the footer is
		// set to state 4 and load-more is turned off after each load.
		if (startpage == pageCountAll / pagecount + 1) {
			listview_refresh.setFooterState(4);
			listview_refresh.setLoadMoreEnable(false);
		}
	}

	/**
	 * Uses the "floor" value as the screen title. It keeps reviewid, replyId and replyname for
	 * later replies, and tags fl_level with grade data for the level popup.
	 */
	private void setHeader() {
		if (headData != null) {
			title = getText(headData.get("floor"));
			setTitle(title);
			reviewid = getText(headData.get("id"));
			replyId = getText(headData.get("replayid"));
			replyname = getText(headData.get("replayname"));
			tv_level_item_topicinfo.setText(getText(headData.get("grade")));
			tv_nickname_item_topic
					.setText(getText(headData.get("nickname")));
			tv_floor_item_topicinfo.setText(getText(headData.get("floor")));
			tv_time_item_topicinfo.setText(getText(headData.get("createtime")));
			
			tv_content_item_topic.setText(getText(headData.get("content")));
			iv_line_topic.setVisibility(View.VISIBLE);
			// A null topicid with the review's replayid and replayname sets up the comment box to
			// reply to this review. A successful post is appended to the list at once.
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("replyId", replyId);
			parmas.put("topicid", null);
			parmas.put("nickname", replyname);
			topicUtil.initCommentView(parmas, new JobsListener.OnReviewListener() {

				@Override
				public void onSuccess(HashMap<String, Object> result,
						boolean isNeedRefresh) {
					if (isNeedRefresh && result != null) {
						list.add(result);
						adapter.notifyDataSetChanged();
					}
				}
			});
			// The tag packs two values as "gradename@grade". For example, "A" and "3" give "A@3",
			// which onClick splits apart again.
			fl_level.setTag(getText(headData.get("gradename")) + "@"
					+ getText(headData.get("grade")));
			fl_level.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fl_level:
			if (v.getTag()!=null) {
				String str=getText(v.getTag());
				if (str.length()==0) {
					return;
				} 
				// A limit of -1 keeps trailing empty parts, so a tag like "A@" still yields two
				// elements and index 1 exists.
				String msStrings[]=str.split("@", -1);
				// The parts are passed in reverse order of the tag: the grade first, then the
				// grade name.
				showUtil.showTopicLevel(1, v, msStrings[1], msStrings[0]);
			}
			break;
		case R.id.iv_chart_item_topicinfo: {
			showUtil.showTopicView(iv_chart_item_topicinfo,
					new JobsListener.OnAlertListener() {

						@Override
						public void onClick(View alertView, boolean isOk) {
							// Only a confirmed choice in the topic popup is handled. The clicked
							// button's id picks the action.
							if (isOk) {
								switch (alertView.getId()) {
								case R.id.bt_letter:
									// UserUtil is created lazily on the first letter action and
									// then reused.
									if (userUtil == null) {
										userUtil = new UserUtil(
												ReplyActivity.this);
									}
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("friendid",
											getText(headData.get("id")));
									params.put("nickname",
											getText(headData.get("nickname")));
									params.put("headphoto",
											getText(headData.get("headforum")));
									params.put("userId",
											JobsAppliaction.getInstance()
													.getSaveUtil().getUserId());

									break;
								case R.id.bt_review:
									// Opens the keyboard, then points the comment box at the
									// stored review id and the header nickname.
									Tools.showKeyboard(ReplyActivity.this);
									topicUtil.updateReview(
											reviewid,
											getText(headData
													.get("nickname")));
									break;
								default:
									break;
								}
							}
						}
					});
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnReload() {
		prepareLoading();
		getData();
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// Action-bar position 0 is handled the same as the back key, so the result is set in both
		// cases.
		if (position == 0) {
			setBack();
		}
	}

	@Override
	public void onBackPressed() {
		// setBack sets the result and calls finish before super.onBackPressed, so the caller
		// receives the reply list however the screen is left.
		setBack();
		super.onBackPressed();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tools.showKeyboard(this);
		HashMap<String, String> parmas = new HashMap<String, String>();
		// Subtracts 2 from the list-view position to get the index in list, skipping the rows
		// ahead of the replies. The clicked reply's id and nickname become the reply target.
		parmas.put("replyId", getText(list.get(position-2).get("id")));
		parmas.put("topicid", null);
		parmas.put("nickname",getText(list.get(position-2).get("nickname")));
		topicUtil.initCommentView(parmas, new JobsListener.OnReviewListener() {

			@Override
			public void onSuccess(HashMap<String, Object> result,
					boolean isNeedRefresh) {
				if (isNeedRefresh && result != null) {
					list.add(result);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	
	public void setBack() {
		Tools.hideKeyboard(this);
		Intent intent = new Intent(this, TopicInfoActivity.class);
		// Wrapping the list in a HashMap lets it travel as a Serializable extra under "map", keyed
		// "replylist".
		HashMap<String, ArrayList<HashMap<String, Object>>> map = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		map.put("replylist", list);
		intent.putExtra("map", map);
		// Values 0 and -1 are not sent, so the receiver gets no "position" extra in those cases.
		if (position > 0) {
			intent.putExtra("position", position);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
}
