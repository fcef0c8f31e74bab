/*
 * Profile tab screen that shows the signed-in user's header, balance and reward amounts inside a
 * pull-to-refresh list whose only content here is an inflated header view. onCreate either sends a
 * logged-out non-HR user back to login or builds the list, wires the header widgets (initView,
 * then initData) and starts a profile fetch. Pull-to-refresh, onNewIntent, OnReload and a
 * RESULT_OK from the header screen all repeat that same fetch. getData's callback fills the shared
 * user field and the balance and award labels. The isHR flag, taken from registration type "2",
 * switches labels, hides the bottom group and changes which screens the tiles and shortcut buttons
 * open.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.adapter.PostAdapter;
import com.obvoro.entity.UserInfo;
import com.obvoro.login.LoginActivity;
import com.obvoro.map.LocationModeSourceActivity;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;
import com.obvoro.util.ResourceUtil;
import com.obvoro.util.UpdateUtil;
import com.obvoro.util.UserUtil;
import com.obvoro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,XListView.IXListViewListener{
    private RadioGroup rg_top_me,rg_bottom_me;
    private RadioButton rb_lyzw_me,rb_gzqy_me,rb_zb_me,rb_rwgl_me,rb_ypjl_me,rb_setting_me;
    private LinearLayout ll_header_me,ll_balance_me,ll_award_me;
    private TextView tv_title_award,tv_balance_me,tv_award_me;
    private String title;
    private View view;
    private UserUtil userUtil;
    private boolean isHR = false;//默认是假
    /**
     * Latest profile from a successful fetch, null until then; the header click passes it on to
     * the next screen.
     */
    private UserInfo user;
    private ResourceUtil resourceUtil;
    private XListView listView;
    private PostAdapter adapter;
    /**
     * Empty row list given to the adapter; nothing here adds entries, so the list shows only its
     * header view.
     */
    private ArrayList<HashMap<String,Object>> list;
    private MeUtil meUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not logged in (and not HR): reset the session and go back to login
        if(saveUtil.getLogin()==0&&!saveUtil.getRegtype().equals("2")){
            saveUtil.clearLogin();
            // Application-level state is cleared and the reset flagged before LoginActivity starts
            // with the "exit" extra; finish runs first so this screen is not left on the back
            // stack.
            JobsAppliaction.getInstance().onDestory();
            JobsAppliaction.isResetLogin = true;
            JobsAppliaction.getInstance().isLogined = false;
            Intent intent_exit = new Intent(this,LoginActivity.class);
            intent_exit.putExtra("exit", true);
            this.finish();
            startActivity(intent_exit);
        }else{
            // The profile layout is not the content view; it becomes the list's header, so the
            // whole screen scrolls and can be pulled to refresh.
            setContentView(R.layout.layout_listview_refrash);
            listView = (XListView) findViewById(R.id.listview_refresh);
            view = getLayoutInflater().inflate(R.layout.activity_me, null);
            list = new ArrayList<HashMap<String,Object>>();
            adapter = new PostAdapter(MeActivity.this);
            adapter.setList(list);
            listView.addHeaderView(view);
            listView.setAdapter(adapter);
            listView.setLoadMoreEnable(false);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);
            // initView runs before initData, so updateView still sees resourceUtil as null and
            // fetches it itself; initData then assigns it again from the same application source.
            initView();
            initData();
            // prepareLoading is paired with getData; the callback calls dismissDialog and
            // loadFinish first on every response to end that loading state.
            prepareLoading();
            getData();
            new UpdateUtil(this).checkUpdate(view_actionbar, true);
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }
    @Override
    public void onLoadMore() {

    }

    /**
     * Requests the profile with the saved user id and the stored mobile value. The callback treats
     * status 0 as a transport success and any other status as an error that opens the error
     * dialog.
     */
    private void getData(){
        HashMap<String,String> parmas = new HashMap<String,String>();
        parmas.put("userid",saveUtil.getUserId());
        parmas.put("mobile",saveUtil.getStringFromEditPop("mobile"));
        httpUtil.getUserInfo(parmas, new AjaxCallBack(){
            @Override
            public void callBack(ResponseEntity response) {
                dismissDialog();
                loadFinish();
                switch (response.getStatus()) {
                    case 0:
                        HashMap<String,Object> http_data = null;
                        String status;
                        http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
                        if(http_data==null){
                            showUtil.showToast(resourceUtil.getString(R.string.connect_error));
                            return;
                        }

                        // The code is turned into text by concatenation, so a numeric 200 and the
                        // string "200" both match; a missing code becomes "null" and falls to the
                        // message toast.
                        status = ""+http_data.get("code");
                        if("200".equals(status)){
                            HashMap<String,Object> data = (HashMap<String, Object>) http_data.get("result");
                            if(data!=null){
                                // The parsed profile replaces the user field, then the header and
                                // both amount labels are redrawn from it.
                                user = userUtil.getUser(data);
                                meUtil.setHeader(user,false);
                                tv_balance_me.setText(getText(user.getBalance()));
                                tv_award_me.setText(getText(user.getAmount()));
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            showUtil.showToast(getText(http_data.get("message")));
                        }
                        break;
                    default:
                        showErrorDialog();
                        break;
                }
                // Reached after a parsed status 0 body and after error statuses; it stops the
                // pull-to-refresh header and stamps the refresh time.
                loaddone();
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }
    /**
     * Stops the refresh indicator and shows the current local time as year-month-day with 24-hour
     * hours, minutes and seconds.
     */
    public void loaddone() {
        // 停止刷新
        SimpleDateFormat format = new SimpleDateFormat(     
                "yyyy-MM-dd HH:mm:ss");      
        Date date = new Date();      
        listView.stopRefresh(); 
        listView.setRefreshTime(format.format(date));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        prepareLoading();
        getData();
        new UpdateUtil(this).checkUpdate(view_actionbar, true);
    }
    /**
     * Builds the title and the MeUtil helper from the header view and the action bar;
     * onActivityResult hands unknown request codes to this helper, so it must exist before results
     * arrive.
     */
    private void initData() {
        resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        title = resourceUtil.getString(R.string.tab_me);
        meUtil = new MeUtil(this);
        meUtil.setListMode(view);
        meUtil.setShowAsView(view_actionbar);
        userUtil = new UserUtil(this);
        setTitle(title);
    }

    private void initView() {
        initUtil();
        setBottomTab(true);
        setSelectTab(3);
        // isHR is true only for registration type "2"; updateView checks the same value again.
        isHR = saveUtil.getRegtype().equals("2");
        setActionBarRight(true, 0, "设置");
        // These widgets are looked up in the inflated header view, not the activity layout,
        // because they live in the list header.
        ll_header_me = (LinearLayout) view.findViewById(R.id.ll_header_me);
        tv_balance_me = (TextView) view.findViewById(R.id.tv_balance_me);
        tv_title_award = (TextView) view.findViewById(R.id.tv_title_award);
        tv_award_me = (TextView) view.findViewById(R.id.tv_award_me);
        ll_balance_me = (LinearLayout) view.findViewById(R.id.ll_balance_me);
        ll_award_me = (LinearLayout) view.findViewById(R.id.ll_award_me);
        rb_lyzw_me = (RadioButton) view.findViewById(R.id.rb_lyzw_me);
        rb_gzqy_me = (RadioButton) view.findViewById(R.id.rb_gzqy_me);
        rb_zb_me = (RadioButton) view.findViewById(R.id.rb_zb_me);
        rb_rwgl_me = (RadioButton) view.findViewById(R.id.rb_rwgl_me);
        rb_ypjl_me = (RadioButton) view.findViewById(R.id.rb_ypjl_me);
        rb_setting_me = (RadioButton) view.findViewById(R.id.rb_setting_me);

        rg_top_me = (RadioGroup) view.findViewById(R.id.rg_top_me);
        rg_bottom_me = (RadioGroup) view.findViewById(R.id.rg_bottom_me);
        // The three tiles share onClick, which switches on the view id.
        ll_header_me.setOnClickListener(this);
        ll_balance_me.setOnClickListener(this);
        ll_award_me.setOnClickListener(this);
        updateView();
    }
    /**
     * Only the HR case changes anything: the bottom shortcut group is hidden and the award title
     * and three buttons get HR labels. For other users the layout's own texts stay, and nothing
     * here sets isHR back to false.
     */
    private void updateView() {
        if(getText(saveUtil.getRegtype()).equals("2"))
            isHR = true;
        if(resourceUtil==null)
            resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        if(isHR){
            rg_bottom_me.setVisibility(View.GONE);

            tv_title_award.setText(resourceUtil.getString(R.string.me_reward));
            rb_lyzw_me.setText(resourceUtil.getString(R.string.me_ckzw));
            rb_gzqy_me.setText(resourceUtil.getString(R.string.me_gzth));
            rb_ypjl_me.setText(resourceUtil.getString(R.string.me_jlgl));
            rb_rwgl_me.setText("职位管理");
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    /**
     * Click handler chosen by tag: the tag text must exactly name an EnumUtil.MeEnum constant,
     * since valueOf throws IllegalArgumentException for any other text. Top-group buttons clear
     * the bottom group and bottom-group buttons clear the top group, so at most one shortcut stays
     * checked across both groups.
     */
    public void doFilter(View view){
        final String tag = view.getTag().toString();
        Intent intent = new Intent();
        switch (EnumUtil.MeEnum.valueOf(tag)) {
            case LYZW:
                rg_bottom_me.clearCheck();
                intent.setClass(this, TaskManageActivity.class);
                // TaskManageActivity is told apart by its type extra: "1" here, "3" for RWGL and
                // "2" for YPJL when not HR.
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case GZQY:
                rg_bottom_me.clearCheck();
                intent.setClass(this, FollowActivity.class);
                startActivity(intent);
                break;
            case ZB:
                rg_bottom_me.clearCheck();
                intent.setClass(this, LocationModeSourceActivity.class);
                intent.putExtra("isFromMe", true);
                startActivity(intent);
                break;
            case RWGL:
                rg_top_me.clearCheck();
                intent.setClass(this,TaskManageActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case YPJL:
                rg_top_me.clearCheck();
                // HR users go to ResumManager and others to TaskManageActivity; both receive type
                // "2".
                if(isHR)
                    intent.setClass(this, ResumManager.class);
                else
                    intent.setClass(this, TaskManageActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case SETTING:
                rg_top_me.clearCheck();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_balance_me:
                Intent intent_balance = new Intent();
                if(isHR){
                    intent_balance.setClass(this, CashManagerActivity.class);
                    // For HR, the balance label text is passed on, so it reflects the last
                    // successful fetch.
                    intent_balance.putExtra("balance",getText(tv_balance_me.getText()));
                }else{
                    intent_balance.setClass(this, GeldwechselActivity.class);
                }
                startActivity(intent_balance);
                break;
            case R.id.ll_award_me:
                Intent intent_award = new Intent(this,FinanceDetailActivity.class);
                intent_award.putExtra("type", 2);
                startActivity(intent_award);
                break;
            case R.id.ll_header_me:
                intent = new Intent();
                if(isHR){
                    intent.setClass(this, CompanyInfoActivity.class);
                    intent.putExtra("companyid", saveUtil.getCompanyid());
                    intent.putExtra("userid", saveUtil.getUserId());
                }else{
                    intent.setClass(this, ResumePreviewActivity.class);
                    if(user!=null)
                        intent.putExtra("userid", user.getUserId());
                }
                // user is still null if no fetch has succeeded yet, but it is put in the extras
                // either way.
                intent.putExtra("user", user);
                // Request code 15 makes onActivityResult fetch the profile again when this screen
                // returns RESULT_OK.
                startActivityForResult(intent, 15);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnReload() {
        super.OnReload();
        prepareLoading();
        getData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 15:
                    prepareLoading();
                    getData();
                    break;

                default:
                    meUtil.onActionResult(requestCode, data);
                    break;
            }
        }
    }
    /**
     * Applies a given profile to the header and both amount labels as the fetch callback does,
     * without notifying the adapter.
     */
    private void updateData(UserInfo user) {
        this.user = user;
        meUtil.setHeader(user,false);
        tv_balance_me.setText(getText(user.getBalance()));
        tv_award_me.setText(getText(user.getAmount()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnActionBarClick(int position) {
        super.OnActionBarClick(position);
        if(position==2){
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
        }
    }
}
