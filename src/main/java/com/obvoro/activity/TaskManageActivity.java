/*
 * Shows a paged, pull-to-refresh list of the current user's jobs, records, tasks or drafts, chosen
 * by the intent's "type" extra, with a search bar and a status filter. onCreate runs initView,
 * which reads the intent and binds the views, then initData, which binds the adapter to the shared
 * row list, and then requests the first page. Refresh, load-more, radio changes, handler messages
 * and searches each reset or advance startpage and isloadmore before calling getData. The server
 * callback then either replaces the rows or appends to them. Tapping a row opens a detail screen
 * with request code 10, and its result can remove that row.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.TaskManagerAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.RemoteEditText;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 我的职位列表 带切换
 */
public class TaskManageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener,
        RadioGroup.OnCheckedChangeListener, JobsListener.OnTextChangeListener {
    private CenterTextView ctv_search_resume;
    private RemoteEditText ret_search_resume;
    private LinearLayout ll_nodata_loading_search, ll_search_resume;
    private FrameLayout fl_loading_search;
    private TextView tv_search_resume;
    private XListView listView;
    private TaskManagerAdapter adapter;
    private ArrayList<HashMap<String, Object>> list;
    /**
     * type defaults to "1" but initView overwrites it from the intent. The other strings are sent
     * as request parameters on every fetch.
     */
    private String type = "1", userid, status = "", filter = "3", searchkey;
    /**
     * startpage is 1-based. pagecount is the page size used both in the request and in the
     * last-page arithmetic.
     */
    private int startpage = 1, pagecount = 10;
    // 总数量
    private int totalCounts = 0;
    // 是否正在刷新
    private boolean isloading = false;
    // 是否是加载更多
    private boolean isloadmore = false;
    // 是否草稿
    private boolean isSave = false;
    // 是否是人事
    private boolean isHR = false;
    private UserUtil userUtil;
    /**
     * Holds the list index (click row minus one) of the last opened item, so onActivityResult can
     * remove that row.
     */
    private int position = -1;// 点击列表的位置

    /**
     * Becomes true only after a response with code "200", so the handler ignores messages until
     * real data has arrived.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        initView();
        initData();
        prepareLoading();
        getData();
    }

    /**
     * Sends the current user, type, search key, regtype, status, filter and paging state. The
     * fields must already be set for the wanted page before calling, because the callback reads
     * isloadmore and startpage to decide how to merge rows.
     */
    private void getData() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userid", userid);
        parmas.put("type", type);
        parmas.put("searchkey", getText(searchkey));
        parmas.put("regtype", saveUtil.getStringFromEditPop("regtype"));
        parmas.put("status", status);
        parmas.put("filter", filter);
        parmas.put("startpage", String.valueOf(startpage));
        parmas.put("pagecount", String.valueOf(pagecount));

        // Hides any previous no-data overlay before the request; failure branches below show it
        // again.
        fl_loading_search.setVisibility(View.GONE);
        listView.setEnabled(true);
        httpUtil.getTasklist(parmas, new AjaxCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void callBack(ResponseEntity response) {
                // Every response, successful or not, first ends the refresh animation and closes
                // the progress dialog.
                loadFinish();
                dismissDialog();
                switch (response.getStatus()) {
                    case 0:
                        String status;
                        HashMap<String, Object> http_data = JsonUtil
                                .parseJsonFinal(response.getContentAsString());
                        if (http_data == null) {
                            showErrorDialog();
                            loaddone();
                        } else {
                            status = "" + http_data.get("code");
                            if ("200".equals(status)) {
                                // totalcount is parsed with Integer.valueOf, so a missing or
                                // non-numeric value throws here.
                                totalCounts = Integer.valueOf(http_data.get(
                                        "totalcount").toString());
                                listView.setLoadMoreEnable(true);
                                isLoaded = true;
                                // 避免一不小心加载多一次
                                if (startpage <= totalCounts / pagecount + 1) {
                                    // A refresh or first page replaces the rows, while a load-more
                                    // appends them. The clear happens before the null check, so a
                                    // null result still leaves the list empty.
                                    if (!isloadmore) {
                                        // 下拉刷新 清空列表
                                        list.clear();
                                    }
                                    ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) http_data
                                            .get("result");
                                    // A missing "result" clears the display and shows the no-data
                                    // overlay. It returns before the later loaddone call, so
                                    // loaddone is called here instead.
                                    if (datas == null) {
                                        loaddone();
                                        adapter.notifyDataSetChanged();
                                        listView.setEnabled(false);
                                        fl_loading_search
                                                .setVisibility(View.VISIBLE);
                                        ll_nodata_loading_search
                                                .setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    // An empty page with no rows loaded shows the no-data overlay
                                    // and disables the list, but the list is still refreshed below.
                                    if (datas.size() == 0 && list.isEmpty()) {
                                        listView.setEnabled(false);
                                        fl_loading_search
                                                .setVisibility(View.VISIBLE);
                                        ll_nodata_loading_search
                                                .setVisibility(View.VISIBLE);
                                    }
                                    list.addAll(datas);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    listView.setLoadMoreEnable(false);
                                }
                            } else {
                                listView.setEnabled(false);
                                fl_loading_search.setVisibility(View.VISIBLE);
                                ll_nodata_loading_search
                                        .setVisibility(View.VISIBLE);
                            }
                            loaddone();
                        }
                        break;
                    default:
                        showErrorDialog();
                        loaddone();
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
     * Must run before initData, which uses listView. It reads the intent's type, which is assumed
     * non-null because of the equals calls below.
     */
    private void initView() {
        initUtil();
        setActionBarLeft(true);
        type = getIntent().getStringExtra("type");
        isSave = getIntent().getBooleanExtra("isSave", false);
        // Users whose saved regtype is "2" count as HR, which changes the titles for types "1" and
        // "3" and the detail screen opened for type "3".
        isHR = saveUtil.getRegtype().equals("2");
        int title = R.string.job_title;
        if (type.equals("1")) {
            if (isHR) {
                title = R.string.job_title_hr;
            } else {
                title = R.string.job_title;
            }
        } else if (type.equals("2")) {
            title = R.string.recode_title;
        } else if (type.equals("3")) {
            if (isHR) {
                title = R.string.task_title_hr;
            } else {
                title = R.string.task_title;
            }
        } else if (type.equals("4")) {
            title = R.string.draft_title;
            // For drafts (type "4") the right action bar item is hidden, so the status pop-up from
            // OnActionBarClick case 2 is not offered.
            setActionBarRight(false);
        }

        // The isSave flag overrides the type-based title with a fixed text.
        setTitle(isSave ? "待发布职位" : resourceUtil.getString(title));
        ctv_search_resume = (CenterTextView) findViewById(R.id.ctv_search_resume);
        ret_search_resume = (RemoteEditText) findViewById(R.id.ret_search_resume);
        ll_search_resume = (LinearLayout) findViewById(R.id.ll_search_resume);
        tv_search_resume = (TextView) findViewById(R.id.tv_search_resume);
        fl_loading_search = (FrameLayout) findViewById(R.id.fl_loading_search);
        ll_nodata_loading_search = (LinearLayout) findViewById(R.id.ll_nodata_loading_search);
        listView = (XListView) findViewById(R.id.listview_refresh);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        tv_search_resume.setOnClickListener(this);
        ctv_search_resume.setOnClickListener(this);
        ret_search_resume.setOnTextChangeListener(this);
    }

    /**
     * Creates the single list instance that the adapter holds by reference, so later clear, addAll
     * and remove calls plus notifyDataSetChanged update the view. The adapter also receives the
     * shared handler.
     */
    private void initData() {
        userid = saveUtil.getUserId();
        userUtil = new UserUtil(this);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new TaskManagerAdapter(this, this);
        adapter.setHandler(handler);
        adapter.setList(list);
        listView.setAdapter(adapter);
        adapter.setIsSave(isSave);
    }

    @Override
    public void OnActionBarClick(int position) {
        super.OnActionBarClick(position);
        switch (position) {
            case 0:
                finish();
                break;
            // Opening the status pop-up clears the search key and collapses the search bar. The
            // handler is passed along, so a later status message reloads the list without the old
            // keyword.
            case 2:
                searchkey = "";
                ctv_search_resume.setVisibility(View.VISIBLE);
                ll_search_resume.setVisibility(View.GONE);
                showUtil.showManagerPop(type, isHR, view_actionbar, handler);
                break;

            default:
                break;
        }
    }

    /**
     * Message what 0 carries a list index in obj and adds that row's user as a friend, skipping
     * rows with an empty userid. Any other what value becomes the new status filter and restarts
     * from page 1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isLoaded) {
                if (msg.what == 0) {
                    int position = (Integer) msg.obj;
                    boolean isFriend = list.get(position).get("isfriend")
                            .equals("1");
                    String friendid = getText(list.get(position).get("userid"));
                    if (friendid.length() == 0) {
                        return;
                    }
                    if (isFriend) {
                        userUtil.addFriend(TaskManageActivity.this, friendid);
                    } else {
                        // 未添加 添加
                        userUtil.addFriend(TaskManageActivity.this, friendid);
                    }
                } else {
                    status = String.valueOf(msg.what);
                    startpage = 1;
                    showDialog(resourceUtil.getString(R.string.load_loading));
                    isloading = false;
                    isloadmore = false;
                    getData();
                }
            }

        }

        ;
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List indices are the clicked position minus one. A click at position 1 reads row 0.
        this.position = position - 1;
        Intent intent = new Intent();
        // Type "3" opens task details for HR (with an extra taskid) and job details otherwise.
        // Type "4" opens the draft editor, and every other type opens job details.
        if (type.equals("3")) {
            if (isHR) {
                intent.setClass(this, TaskInfoActivity.class);
                intent.putExtra("taskid",
                        getText(list.get(position - 1).get("id")));
            } else {
                intent.setClass(this, JobInfoActivity.class);
            }
        } else if (type.equals("4")) {// 草稿
            intent.setClass(this, SendSimilarActivity.class);
            intent.putExtra("isDraft", true);
        } else {
            intent.setClass(this, JobInfoActivity.class);
        }
        intent.putExtra("postionid",
                getText(list.get(position - 1).get("id")));
        intent.putExtra("status",
                getText(list.get(position - 1).get("status")));
        intent.putExtra("isTaskManage", true);
        // Request code 10 is what onActivityResult checks before removing the item.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onRefresh() {
        isloading = false;
        isloadmore = false;
        startpage = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Stops at the last page before any request. With 25 rows and pagecount 10, reaching
        // startpage 3 shows the no-more toast. If totalCounts is 0, this check is skipped.
        if (totalCounts > 0 && startpage == (totalCounts / pagecount + 1)) {
            loaddone();
            showUtil.showToast(resourceUtil.getString(R.string.load_nomore));
            return;
        }
        // isloading blocks a second load-more until loaddone clears it, so startpage is not
        // advanced twice for one pending request.
        if (isloading) {
            return;
        }
        isloadmore = true;
        startpage = startpage + 1;
        isloading = true;
        getData();
    }

    /**
     * Ends both pull animations and stamps the refresh time as "yyyy-MM-dd HH:mm:ss". Clearing
     * isloading here is what lets the next load-more proceed.
     */
    public void loaddone() {
        isloading = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(format.format(date));
    }

    @Override
    public void OnReload() {
        super.OnReload();
        prepareLoading();
        getData();
    }

    /**
     * A filter change empties the list at once so old rows are not shown while page 1 of the new
     * selection loads.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        startpage = 1;
        isloadmore = false;
        isloading = false;
        list.clear();
        adapter.notifyDataSetChanged();
        showDialog(resourceUtil.getString(R.string.load_loading));
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only job lists (type "1") react. If the detail screen reports a change and the item is
        // no longer a favourite, the remembered row is removed locally without refetching.
        if (resultCode == RESULT_OK && requestCode == 10 && position > -1
                && type.equals("1")) {
            boolean hasChange = data.getBooleanExtra("hasChange", false);
            if (hasChange) {
                boolean isfavorite = data.getBooleanExtra("isfavorite", true);
                if (!isfavorite) {// 取消收藏
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The button reads "搜索" (search) while text is entered and "取消" (cancel) when the box is
     * empty. onClick relies on this label to decide whether to search.
     */
    @Override
    public void onTextChanged(String text) {
        if (text.length() > 0) {
            tv_search_resume.setText("搜索");
        } else {
            tv_search_resume.setText("取消");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Swaps the collapsed search hint for the edit box, focuses it and opens the soft
            // keyboard.
            case R.id.ctv_search_resume:
                ret_search_resume.setText("");
                ctv_search_resume.setVisibility(View.GONE);
                ll_search_resume.setVisibility(View.VISIBLE);
                ret_search_resume.requestFocusFromTouch();
                InputMethodManager im = (InputMethodManager) getSystemService("input_method");
                im.showSoftInput(ret_search_resume, 0);
                break;
            case R.id.tv_search_resume:
                // Only the search label starts a query from page 1 with the typed text as
                // searchkey. In both cases the search bar then collapses.
                if (getText(tv_search_resume.getText()).equals("搜索")) {
                    tv_search_resume.setText("取消");
                    showDialog(resourceUtil.getString(R.string.load_wait));
                    searchkey = getText(ret_search_resume.getText());
                    isloadmore = false;
                    startpage = 1;
                    getData();
                }
                ctv_search_resume.setVisibility(View.VISIBLE);
                ll_search_resume.setVisibility(View.GONE);
            default:
                break;

        }
    }
}
