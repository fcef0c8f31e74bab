/*
 * Shows one discussion topic: a header with the author's details, text and images, above a paged
 * list of reviews fetched from the server. onCreate builds the views, then initData wires the
 * adapter and comment input, then getData requests page startpage. Each response redraws the
 * header and appends that page's reviews to the shared list behind TopicAdapter. Load-more raises
 * startpage and calls getData again; loaddone turns loading off once startpage reaches
 * pageCountAll / pagecount + 1. Reviews posted through the comment view arrive in onSuccess and
 * join the same list, whose size is handed back as the result when leaving.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.TopicAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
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

/**
 * 讨论话题详情
 */
public class TopicInfoActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener,
        JobsListener.OnReviewListener {
    private TopicAdapter adapter;
    private XListView listview_refresh;
    private View header;
    private CircularImage cv_icon_header_topicinfo;
    private ImageView iv_status_header_topicinfo, iv_chart_header_topicinfo;
    private TextView tv_level_header_topicinfo, tv_nickname_header_topic,
            tv_honor_header_topicinfo, tv_time_header_topicinfo,
            tv_title_header_topic, tv_content_header_topicinfo;
    private LinearLayout ll_imgs_header_topic;
    /**
     * Review rows, shared by reference with the adapter through setList; getData, onSuccess and
     * onActivityResult change it in place, then call notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * startpage is the 1-based page requested next, pageCountAll holds the server's totalcount (an
     * item count, later divided by pagecount) and pagecount is the page size sent with each
     * request.
     */
    private int startpage = 1, pageCountAll = 0,
            pagecount = 10;
    private boolean isloadmore = false;
    private String topicid, userid;
    /**
     * Screen width in pixels from Utility.getsW, set in initData; setImag scales images against
     * it, so it must be set before any header data arrives.
     */
    private int screenWidth = 1;
    private TopicUtil topicUtil;
    /**
     * Author avatar URL and author id, both filled by setHeadData and read when the letter button
     * in the popup is pressed.
     */
    private String headforum = "", friendid = "";
    private UserUtil userUtil;
    private EditText et_content_replay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicinfo);
        // initView must run first: initData adds header to listview_refresh and sets its
        // listeners, and both views are looked up in initView.
        initView();
        initData();
        // Shows the loading state; the request callback clears it with loadFinish.
        prepareLoading();
        getData();
    }

    private void initView() {
        initUtil();
        setTitle(resourceUtil.getString(R.string.topic_title));
        setActionBarLeft(true);
        // Inflated without a parent; initData attaches it as a non-selectable list header.
        header = getLayoutInflater().inflate(
                R.layout.layout_header_topicinfo, null);
        cv_icon_header_topicinfo = (CircularImage) header
                .findViewById(R.id.cv_icon_header_topicinfo);
        iv_status_header_topicinfo = (ImageView) header
                .findViewById(R.id.iv_status_header_topicinfo);
        iv_chart_header_topicinfo = (ImageView) header
                .findViewById(R.id.iv_chart_header_topicinfo);
        tv_level_header_topicinfo = (TextView) header
                .findViewById(R.id.tv_level_header_topicinfo);
        tv_nickname_header_topic = (TextView) header
                .findViewById(R.id.tv_nickname_header_topic);
        tv_honor_header_topicinfo = (TextView) header
                .findViewById(R.id.tv_honor_header_topicinfo);
        tv_time_header_topicinfo = (TextView) header
                .findViewById(R.id.tv_time_header_topicinfo);
        tv_title_header_topic = (TextView) header
                .findViewById(R.id.tv_title_header_topic);
        tv_content_header_topicinfo = (TextView) header
                .findViewById(R.id.tv_content_header_topicinfo);
        ll_imgs_header_topic = (LinearLayout) header
                .findViewById(R.id.ll_imgs_header_topic);
        et_content_replay = (EditText) findViewById(R.id.et_content_replay);
        listview_refresh = (XListView) findViewById(R.id.listview_refresh);
        iv_chart_header_topicinfo.setOnClickListener(this);
        listview_refresh.setOnItemClickListener(this);
    }

    private void initData() {
        topicid = getIntent().getStringExtra("topicid");
        userid = saveUtil.getUserId();
        list = new ArrayList<HashMap<String, Object>>();
        topicUtil = new TopicUtil(this);
        adapter = new TopicAdapter(this, this);
        adapter.setList(list);
        // The header is added before setAdapter because older platform versions reject headers
        // added after an adapter is set.
        listview_refresh.addHeaderView(header, null, false);
        listview_refresh.setAdapter(adapter);
        // Pull-to-refresh stays off, which is why onRefresh is empty; only load-more paging is
        // used.
        listview_refresh.setPullRefreshEnable(false);
        listview_refresh.setLoadMoreEnable(true);
        listview_refresh.setXListViewListener(this);
        HashMap<String, String> parmas = new HashMap<String, String>();
        // The comment view is set up with a null reviewid and this topic's id, and this activity
        // is passed as its listener, so posted reviews come back through onSuccess.
        parmas.put("reviewid", null);
        parmas.put("topicid", topicid);
        topicUtil.initCommentView(parmas, this);
        screenWidth = Utility.getsW(this);
    }

    private void getData() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        // Ids go through getText before being sent, so a missing topicid or userid is not sent as
        // a raw null.
        parmas.put("topicid", getText(topicid));
        parmas.put("userid", getText(userid));
        parmas.put("startpage", String.valueOf(startpage));
        parmas.put("pagecount", String.valueOf(pagecount));
        httpUtil.getTopicInfo(parmas, new AjaxCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void callBack(ResponseEntity response) {
                // Called first so the loading state clears on every outcome, including the early
                // return below.
                loadFinish();
                switch (response.getStatus()) {
                case 0:
                    HashMap<String, Object> http_data = JsonUtil
                            .parseJsonFinal(response.getContentAsString());
                    // Unparseable content shows a toast and returns before loaddone, so the footer
                    // is not updated for this response.
                    if (http_data == null) {
                        showUtil.showToast(resourceUtil
                                .getString(R.string.connect_error));
                        return;
                    }
                    ArrayList<HashMap<String, Object>> whlist = (ArrayList<HashMap<String, Object>>) http_data
                            .get("whlist");
                    // Concatenation turns a missing code into the text "null", which fails the 200
                    // check and falls through to the server message toast.
                    String status = http_data.get("code") + "";
                    if ("200".equals(status)) {
                        pageCountAll = Integer.valueOf(http_data.get(
                                "totalcount").toString());
                        // Only pages up to the last are applied. Example: totalcount 25 with
                        // pagecount 10 gives 25 / 10 + 1 = 3, so pages 1 to 3 are accepted.
                        if (startpage <= pageCountAll / pagecount + 1) {
                            listview_refresh.setLoadMoreEnable(true);
                            HashMap<String, Object> header = (HashMap<String, Object>) http_data
                                    .get("topic");
                            ArrayList<HashMap<String, Object>> reviewlist = (ArrayList<HashMap<String, Object>>) http_data
                                    .get("reviewlist");
                            // Every accepted page carries the topic, so the header is redrawn each
                            // time; setHeadData clears old images first.
                            if (header != null) {
                                setHeadData(header, whlist);
                            }
                            if (reviewlist != null) {
                                list.addAll(reviewlist);
                                adapter.notifyDataSetChanged();
                            } else {
                                listview_refresh.setLoadMoreEnable(false);
                            }
                        }
                    } else {
                        showUtil.showToast(getText(http_data.get("message")));
                    }
                    break;
                default:
                    // Non-zero status shows the error dialog, whose retry reaches OnReload.
                    showErrorDialog();
                    break;
                }
                loaddone();
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Stops at the last page by the same formula as getData. Example: totalcount 25 makes page
        // 3 the last, so a pull at startpage 3 only shows the no-more toast. Before the first
        // response pageCountAll is 0, so the else branch always runs.
        if (pageCountAll > 0 && startpage == pageCountAll / pagecount + 1) {
            loaddone();
            showUtil.showToast(resourceUtil
                    .getString(R.string.load_nomore));
            listview_refresh.setLoadMoreEnable(false);
        } else {
            isloadmore = true;
            // The page number is raised before the request, and the new page's reviews are
            // appended, not replacing the list.
            startpage++;
            getData();
        }
    }

    /**
     * 更新加载状态
     */
    public void loaddone() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        listview_refresh.stopRefresh();
        listview_refresh.stopLoadMore();
        // Stamps the current time on the list's refresh label.
        listview_refresh.setRefreshTime(sdf.format(date));
        // Closes paging once the current page is the last. Example: totalcount 7 gives 7 / 10 + 1
        // = 1, so after page 1 the footer goes to state 4 and load-more is disabled.
        if (startpage == pageCountAll / pagecount + 1) {
            listview_refresh.setFooterState(4);
            listview_refresh.setLoadMoreEnable(false);
        }
    }

    /**
     * 设置头部数据
     */
    private void setHeadData(HashMap<String, Object> data,
            ArrayList<HashMap<String, Object>> whlist) {
        if (data != null) {
            // Kept for the letter button, which sends it as friendid.
            friendid = getText(data.get("userid"));
            tv_level_header_topicinfo.setText(getText(data.get("grade")));
            tv_nickname_header_topic
                    .setText(getText(data.get("nickname")));
            tv_honor_header_topicinfo
                    .setText(getText(data.get("gradename")));
            tv_time_header_topicinfo.setText(getText(data
                    .get("createtime")));
            tv_title_header_topic.setText(getText(data.get("title")));
            tv_content_header_topicinfo
                    .setText(getText(data.get("content")));
            // A recommend value of exactly "1" shows the status icon; any other value or a missing
            // one hides it.
            boolean isRecommend = getText(data.get("recommend"))
                    .equals("1");
            iv_status_header_topicinfo
                    .setVisibility(isRecommend ? View.VISIBLE
                            : View.GONE);
            // The server sends a relative path, which is appended to the fixed upload base
            // address.
            headforum = "http://www.media-host.example/cms/upfile"
                    + getText(data.get("headforum"));
            ImageLoadUtil.display(cv_icon_header_topicinfo, headforum);
            // set images
            String uri = getText(data.get("photo"));
            if (uri.length() > 0) {
                // Old image views are removed first because this runs for every loaded page.
                ll_imgs_header_topic.removeAllViews();
                // photo holds comma-separated relative paths; whlist must not be null and must
                // hold a size entry at each path's index, since whlist.get(i) is read for each.
                String[] uris = uri.split(",");
                for (int i = 0; i < uris.length; i++) {
                    setImag(i, uris, uris[i], whlist.get(i));
                }
            }
        }
    }

    private void setImag(final int position, final String[] uris, String uri,
            HashMap<String, Object> map) {
        // One image view per path, showing the spinner bitmap as a placeholder while the image
        // loads.
        ImageView view = new ImageView(this);
        String _uri = "http://www.media-host.example/cms/upfile" + getText(uri);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(getResources().getColor(R.color.gray_title));
        BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(
                R.drawable.spinner);
        ImageLoadUtil.display(view, _uri, bitmap.getBitmap());
        // 图片的实际宽高,缺省为WRAP_CONTENT
        int width = LinearLayout.LayoutParams.WRAP_CONTENT, height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Width and height come from the whlist entry; if either is missing or not a number the
        // exception is ignored and whatever has not been parsed stays WRAP_CONTENT.
        try {
            width = Integer.valueOf(map.get("width").toString());
            height = Integer.valueOf(map.get("height").toString());
        } catch (Exception e) {
        }
        // 超过屏幕宽度时按比例缩小到屏幕宽度
        if (width > screenWidth) {
            height = screenWidth * height / width;
            width = screenWidth;
        }
        // Height is scaled again by screenWidth / 800; with the example above it is 720 * 480 /
        // 800 = 432.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, screenWidth
                * height / 800);
        para.gravity = Gravity.CENTER;
        para.bottomMargin = 10;
        // Keeps at least a 300 x 300 tap target.
        view.setMinimumHeight(300);
        view.setMinimumWidth(300);
        view.setLayoutParams(para);
        // A tap opens BigPicActivity with all relative paths and this image's index, so the viewer
        // can start on the tapped picture.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicInfoActivity.this,
                        BigPicActivity.class);
                intent.putExtra("uris", uris);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        ll_imgs_header_topic.addView(view);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.iv_chart_header_topicinfo:
            // Opens a popup anchored at the chart icon; its buttons report back through the alert
            // listener only when isOk is true.
            showUtil.showTopicView(
                    iv_chart_header_topicinfo,
                    new JobsListener.OnAlertListener() {
                        @Override
                        public void onClick(View view, boolean isOk) {
                            if (isOk) {
                                switch (view.getId()) {
                                case R.id.bt_letter:
                                    // userUtil is created on first use of the letter button.
                                    if (userUtil == null) {
                                        userUtil = new UserUtil(
                                                TopicInfoActivity.this);
                                    }
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("friendid", friendid);
                                    params.put(
                                            "nickname",
                                            getText(tv_nickname_header_topic
                                                    .getText()));
                                    params.put("headphoto", headforum);
                                    params.put("userId", userid);
                                    break;
                                case R.id.bt_review:
                                    // 回复
                                    Tools.showKeyboard(TopicInfoActivity.this);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    });
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void OnActionBarClick(int position) {
        switch (position) {
        case 0:
            setBack();
            break;
        case 2:
            // share
            String title = getText(tv_title_header_topic.getText());
            String content = getText(tv_content_header_topicinfo.getText());
            if (title.length() != 0) {
                Tools.showShare(this, title, content);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 回传数据
     */
    private void setBack() {
        // Returns list.size() as count: the reviews loaded so far plus any posted here, not the
        // server's totalcount.
        Intent intent = new Intent(this, CommunityInfoActivity.class);
        intent.putExtra("count", (int) list.size());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // setBack sets the result before the default back handling runs.
        setBack();
        super.onBackPressed();
    }

    @Override
    public void OnReload() {
        super.OnReload();
        // Retry after the error dialog: shows loading again and re-requests the same startpage.
        prepareLoading();
        getData();
    }

    @Override
    public void onSuccess(HashMap<String, Object> result, boolean isNeedRefresh) {
        // Empty or null results are ignored; a posted review goes to the end of the list.
        if (result != null && result.size() != 0) {
            list.add(result);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The child returns the row index and a map holding the new replylist; only positions
            // above 0 are handled, and the index is used directly into list.
            int position = data.getIntExtra("position", -1);
            if (position > 0) {
                ArrayList<HashMap<String, Object>> list_ = (ArrayList<HashMap<String, Object>>) list
                        .get(position).get("replylist");
                HashMap<String, Object> map = (HashMap<String, Object>) data
                        .getSerializableExtra("map");
                ArrayList<HashMap<String, Object>> result = map == null ? null
                        : (ArrayList<HashMap<String, Object>>) map.get("replylist");
                // The row's replylist is replaced only when the returned map carries one.
                if (result != null) {
                    list.get(position).put("replylist", result);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
