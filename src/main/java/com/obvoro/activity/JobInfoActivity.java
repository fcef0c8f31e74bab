/*
 * Shows one job posting, loaded by the posting id passed in the launching intent, and offers
 * actions on it: favouriting, recommending, reporting a trap, chatting with the poster, opening
 * the company, and sending a similar posting. getData fetches the record, and setHeader and
 * setFlowData fill the views and store the ids later used by doCompany, the chat intent and
 * setBack. Most actions first check the stored login state and send a logged-out user to the login
 * screen via exitLogin. The favourite state is toggled locally after each request, and setBack
 * reports it to the caller only when the screen was opened from task management.
 */
package com.obvoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.AuditActivity;
import com.obvoro.login.LoginActivity;
import com.obvoro.util.ChartUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JobsUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class JobInfoActivity extends BaseActivity implements JobsListener.OnReloadListener, JobsListener.OnActionBarClickListener, JobsListener.OnMoreItemClickListener, JobsListener.OnChartIconListener
{
    private TextView iv_next;
    private ImageView iv_icon_jobinfo;
    private TextView tv_cname_jobinfo, tv_hr_jobinfo, tv_job_jobinfo;
    private TextView tv_taskid_jobinfo, tv_reward_jobinfo1, tv_collect_jobinfo, tv_reward_jobinfo, tv_recommend, tv_trap, tv_remain_flow;
    private Button bt_add_jobinfo;
    private RelativeLayout rl_item_header;
    /**
     * True when the stored registration type is "2"; only then does the action bar get its
     * right-hand button.
     */
    private boolean isHR = false;
    private String type = "1";
    private boolean isTimeOut = false;
    private JobsListener.OnActivityStartListener startListener;
    private String userid,companyid, companyname,cuserid,postionid,userHead;
    /**
     * Last parsed job reply, kept so the SIMILAR menu action can pass it on to
     * SendSimilarActivity.
     */
    private HashMap<String, Object> http_data;
    private JobsUtil jobsUtil;
    private ChartUtil chartUtil;

    /**
     * isfavorite mirrors the server flag and is flipped after each favourite request; hasChange
     * records that such a request completed, so setBack knows to return a result.
     */
    private boolean isfavorite = false, isrecommend = false,isTrap=false, hasChange=false,isTaskManage=false;
    private String trapNick="好友";
    /**
     * Set only after a reply with code "200", and checked by OnMorenItemClick so menu actions do
     * nothing until the job has loaded.
     */
    private boolean isLoaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The view lookups must run before loading, since getData's callback writes into those
        // TextViews and the click handlers need them bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobinfo);
        initView();
        initData();
        prepareLoading();
        getData();
    }

    private void initData()
    {
        // jobsUtil and userid are set here, after initUtil, and before getData runs in onCreate.
        initUtil();
        jobsUtil = new JobsUtil(this);
        userid = saveUtil.getUserId();
        setOnActionBarClickListener(this);
        setOnReloadListener(this);
        // postionid is the only input for the request; getText is applied to the raw extra.
        postionid = getText(getIntent().getStringExtra("postionid"));

    }

    private void initView()
    {
        isHR = saveUtil.getRegtype().equals("2");
        setActionBarLeft(true);
        if (isHR)
        {
            setActionBarRight(true, 0, "发布");
        }
        // Read from the launching intent; combined with hasChange in setBack to decide whether a
        // result is returned.
        isTaskManage=getIntent().getBooleanExtra("isTaskManage",false);

        // A stored type of "2" switches the title to the alternate job-info string and hides the
        // trap/recommend row.
        type = saveUtil.getType();
        int title = R.string.jobinfo_info;
        if (type.equals("2"))
        {
            title = R.string.jobinfo_info1;
            findViewById(R.id.ll_trap_recommend).setVisibility(View.GONE);
        }
        // Whatever the type check above did, this line decides the row's final visibility from the
        // registration type alone, hiding it for type "2" users.
        findViewById(R.id.ll_trap_recommend).setVisibility(saveUtil.getRegtype().equals("2") ? View.GONE : View.VISIBLE);
        setTitle(resourceUtil.getString(title));

        rl_item_header = (RelativeLayout) findViewById(R.id.rl_item_header);
        iv_icon_jobinfo = (ImageView) findViewById(R.id.iv_icon_jobinfo);
        iv_next = (TextView) findViewById(R.id.iv_next);

        tv_cname_jobinfo = (TextView) findViewById(R.id.tv_cname_jobinfo);
        tv_hr_jobinfo = (TextView) findViewById(R.id.tv_hr_jobinfo);
        tv_job_jobinfo = (TextView) findViewById(R.id.tv_job_jobinfo);
        tv_remain_flow = (TextView) findViewById(R.id.tv_remain_flow);

        tv_taskid_jobinfo = (TextView) findViewById(R.id.tv_taskid_jobinfo);
        tv_reward_jobinfo1 = (TextView) findViewById(R.id.tv_reward_jobinfo1);

        tv_collect_jobinfo = (TextView) findViewById(R.id.tv_collect_jobinfo);
        tv_reward_jobinfo = (TextView) findViewById(R.id.tv_reward_jobinfo);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_trap = (TextView) findViewById(R.id.tv_trap);

        bt_add_jobinfo = (Button) findViewById(R.id.bt_add_jobinfo);

        // The header row, favourite label, recommend and trap links and the chat button all route
        // to this activity's onClick, which switches on the view id.
        iv_next.setVisibility(View.VISIBLE);
        rl_item_header.setClickable(true);
        rl_item_header.setOnClickListener(this);
        tv_collect_jobinfo.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        bt_add_jobinfo.setOnClickListener(this);
        tv_trap.setOnClickListener(this);
        tv_collect_jobinfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so getIntent below returns the new posting id
        // rather than the one the activity was first started with.
        setIntent(intent);
        prepareLoading();
        postionid = getIntent().getStringExtra("postionid");
        getData();
    }

    private void exitLogin()
    {
        // Clears saved login data and the application's login flags, then finishes this screen and
        // opens the login screen with the "exit" extra set.
        saveUtil.clearLogin();
        JobsAppliaction.getInstance().onDestory();
        JobsAppliaction.isResetLogin = true;
        JobsAppliaction.getInstance().isLogined = false;
        Intent intent_exit = new Intent(this, LoginActivity.class);
        intent_exit.putExtra("exit", true);
        finish();
        startActivity(intent_exit);
    }

    @Override
    public void onClick(View view)
    {
        // The base class handles the click first; the switch below then adds this screen's actions
        // by view id.
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.tv_collect_jobinfo:
                // A stored login value of 0 means logged out; the action is dropped and the user
                // is taken to login instead.
                if(saveUtil.getLogin()==0){
                    exitLogin();
                    return;
                }
                // The "1" argument is passed through to favoritAadd unchanged; the same call is
                // made whether the job is currently favourited or not.
                jobsUtil.favoritAadd(postionid, userid, "1", new JobsListener.OnDoneListener()
                {
                    @Override
                    public void onDone(boolean isDone)
                    {
                        // The flag is flipped whatever isDone reports, so with isfavorite true the
                        // label becomes "收藏" after the callback, and the reverse otherwise.
                        if (isfavorite)
                        {
                            isfavorite = false;
                        }
                        else
                        {
                            isfavorite = true;
                        }
                        tv_collect_jobinfo.setText(isfavorite ? "取消收藏" : "收藏");
                        hasChange=true;
                    }
                });
                break;
            case R.id.tv_trap:
                if(saveUtil.getLogin()==0){
                    exitLogin();
                    return;
                }
                Intent intent = new Intent(this, RecommendActivity.class);
                intent.putExtra("isTrap", true);
                intent.putExtra("postionid", postionid);
                // Request code 10 is the one onActivityResult checks for the trap screen's reply.
                startActivityForResult(intent,10);
                break;
            case R.id.tv_recommend:
                if(saveUtil.getLogin()==0){
                    exitLogin();
                    return;
                }
                doRecommend();
                break;
            case R.id.tv_actionbar_back:
                finish();
                break;
            // The header row is not gated by login; it goes to the company screen, using ids
            // filled in by setHeader.
            case R.id.rl_item_header:
                doCompany();
                break;
            case R.id.bt_add_jobinfo:
                if(saveUtil.getLogin()==0){
                    exitLogin();
                    return;
                }
                Intent intent_chat = new Intent(this, ChatActivity.class);
                // The chat peer id is the poster's user id from setHeader prefixed with "zp", so a
                // cuserid of 42 becomes "zp42".
                intent_chat.putExtra("userId", "zp" + cuserid);
                intent_chat.putExtra("userName", companyname);
                intent_chat.putExtra("userHead", userHead);
                startActivity(intent_chat);
                break;
        }
    }

    public void getData()
    {
        HashMap<String, String> parmas = new HashMap<String, String>();
        // The stored user id is sent along with the posting id, and the reply's user section
        // carries this user's favourite, recommend and trap flags.
        parmas.put("userid", saveUtil.getUserId());
        parmas.put("postionid", postionid);
        httpUtil.getJobInfo(parmas, new AjaxCallBack()
        {
            @Override
            public void callBack(ResponseEntity result)
            {
                // The loading dialog and loading state are cleared first, before the result is
                // checked, so they end on success, failure and parse errors alike.
                dismissDialog();
                loadFinish();
                switch (result.getStatus())
                {
                    case 0:
                        http_data = JsonUtil.parseJsonFinal(result.getContentAsString());
                        if (http_data == null)
                        {
                            showUtil.showToast(resourceUtil.getString(R.string.connect_error));
                            break;
                        }
                        // Appending "" turns the code into a string, so a numeric 200 and a
                        // textual "200" both match the check below.
                        String status = http_data.get("code") + "";
                        if ("200".equals(status))
                        {
                            isLoaded=true;
                            // Each section is cast to a map; setHeader and setFlowData skip a
                            // missing section, since they check for null.
                            setHeader((HashMap<String, Object>) http_data.get("user"));
                            setFlowData((HashMap<String, Object>) http_data.get("task"));
                            jobsUtil.setIntroduce((HashMap<String, Object>) http_data.get("intro"));
                            jobsUtil.setDescibe((HashMap<String, Object>) http_data.get("describe"));
                        }
                        else
                        {
                            showUtil.showToast(getText(http_data.get("message")));
                        }
                        break;
                    default:
                        // Any non-zero transport status shows the error dialog, whose reload path
                        // ends in OnReload.
                        showErrorDialog();
                        break;
                }
            }

            @Override
            public boolean stop()
            {
                return false;
            }
        });
    }

    /**
     * Only the task's "id" is shown, in the task id view.
     */
    protected void setFlowData(HashMap<String, Object> data)
    {
        if(data!=null){
            tv_taskid_jobinfo.setText(getText(data.get("id")));
        }
    }

    protected void setHeader(HashMap<String, Object> data)
    {
        if(data!=null){
            // Flags arrive as strings, and only "1" counts as true, so "0", an empty value or a
            // missing key all read as false.
            isfavorite= getText(data.get("isfavorite")).equals("1");
            tv_collect_jobinfo.setText(isfavorite ? "取消收藏" : "收藏");
            isrecommend=getText(data.get("isrecommend")).equals("1");
            isTrap=getText(data.get("istrap")).equals("1");

            companyid=getText(data.get("companyid"));
            trapNick=getText(data.get("trapnick"));
            // cuserid is the poster's user id, used for the chat peer, the company screen and the
            // avatar click; it stays null until this runs.
            cuserid=getText(data.get("userid"));
            tv_cname_jobinfo.setText(getText(data.get("companyname")));
            companyname=getText(data.get("companyname"));
            tv_hr_jobinfo.setText(getText(data.get("nickname")));
            tv_job_jobinfo.setText(getText(data.get("postionname")));

            // The avatar path from "headforum" is appended to a fixed upload base; the same URL is
            // passed to the chat screen and loaded into the icon.
            userHead="http://www.hiring.example/cms/upfile" + getText(data.get("headforum"));
            setImg(getText("http://www.hiring.example/cms/upfile" + data.get("headforum")), iv_icon_jobinfo);
            // The listener reads the captured data map when clicked, so it opens the profile of
            // the user in the reply that set it.
            iv_icon_jobinfo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(JobInfoActivity.this, UserInfoActivity.class);
                    intent.putExtra("userid", getText(data.get("userid")));
                    startActivity(intent);
                }
            });
        }
    }




    @Override
    public void OnReload()
    {
        // Called by the base class's reload hook; it shows the loading state again and repeats the
        // same request with the current postionid.
        prepareLoading();
        getData();
    }

    @Override
    public void OnActionBarClick(int position)
    {
        // Position 0 leaves through setBack so a changed favourite state can be returned; position
        // 2 opens SendSimilarActivity for this posting with isNew false.
        if (position == 0)
        {
            setBack();
        }
        else if (position == 2)
        {
            Intent intent = new Intent();
            intent.setClass(this, SendSimilarActivity.class);
            intent.putExtra("isNew", false);
            intent.putExtra("postionid", postionid);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // setBack runs first so any result is set before the activity finishes.
        setBack();

        super.onBackPressed();
    }

    @Override
    public void OnMorenItemClick(EnumUtil.MoreEnum moreEnum)
    {
        // The menu popup is closed before the isLoaded check, so it is dismissed even when the
        // action is ignored.
        showUtil.dissMiss();
        if(!isLoaded){
            return;
        }
        switch (moreEnum)
        {
        case COLLECT:
            // Same toggle as the favourite link in onClick, but this path leaves the label text
            // untouched.
            jobsUtil.favoritAadd(postionid, userid, "1", new JobsListener.OnDoneListener()
            {
                @Override
                public void onDone(boolean isDone)
                {
                    if (isfavorite)
                    {
                        isfavorite = false;
                    }
                    else
                    {
                        isfavorite = true;
                    }
                    hasChange=true;
                }
            });
            break;
        case COMPANY:
            doCompany();
            break;
        case SEND:
            doRecommend();
            break;
        case SIMILAR:
            // Sending a similar posting depends on the stored account status; only "1" goes ahead,
            // and only once a job reply has been kept.
            String status = saveUtil.getStringFromEditPop("status");
            if (status.equals("1"))
            {
                if (null != http_data)
                {
                    Intent intent_similar = new Intent(this, SendSimilarActivity.class);
                    intent_similar.putExtra("postionid", postionid);
                    intent_similar.putExtra("http_data", http_data);
                    startActivity(intent_similar);
                }
            }
            else
            {
                HashMap<String, String> params = new HashMap<String, String>();
                // Status "6" gives a cancel/ok alert whose ok opens AuditActivity; any other
                // status other than "1", such as "3", gives an ok-only alert whose ok does nothing
                // else.
                if (status.equals("6"))
                {
                    params.put("msg", "账号审核不通过，请联系：4000-000-000");
                    params.put("cancal", resourceUtil.getString(R.string.alert_cancal_reference));
                    params.put("ok", resourceUtil.getString(R.string.alert_ok_reference));
                }
                else
                {

                    params.put("msg", "账号审核中，如有问题请联系：4000-000-000");
                    params.put("ok", "确定");
                }
                showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener()
                {
                    @Override
                    public void onClick(View view, boolean isOk)
                    {
                        if (isOk)
                        {
                            if(status.equals("6")){
                                Intent intent = new Intent(JobInfoActivity.this, AuditActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                });
            }
            break;
            default:break;
        }
    }

    private void doCompany()
    {
        // Scans the application's list of open activities by simple class name; if a company
        // screen is found, this screen finishes instead of starting a second one.
        boolean hasOpen=false;
        JobsAppliaction application=JobsAppliaction.getInstance();
        final ArrayList<Activity> list = application.activities;

        int size=list.size();
        for(int i=0;i<size;i++){
            if(list.get(i).getClass().getSimpleName().equals(CompanyInfoActivity.class.getSimpleName())){
                hasOpen=true;
                break;
            }
        }
        if(hasOpen){
            finish();
        }else{
            // Before a successful load, cuserid and companyid are still null here, so the company
            // screen gets null ids.
            Intent intent_cpy = new Intent(this, CompanyInfoActivity.class);
            intent_cpy.putExtra("userid", userid);
            intent_cpy.putExtra("cuserid", cuserid);
            intent_cpy.putExtra("companyid", companyid);
            startActivity(intent_cpy);
        }
    }

    public void doRecommend()
    {
        // The request is sent only after the user confirms the alert; cancelling does nothing.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", resourceUtil.getString(R.string.trap_alert_msg_self));
        params.put("cancal", resourceUtil.getString(R.string.dialog_cancal));
        params.put("ok", resourceUtil.getString(R.string.dialog_ok));
        showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener()
        {
            @Override
            public void onClick(View view, boolean isOk)
            {
                if (isOk)
                {
                    HashMap<String, String> parmas = new HashMap<String, String>();
                    parmas.put("postionid", getText(postionid));
                    parmas.put("userid", getText(userid));
                    // The stored mobile number is sent as the recommendation content.
                    parmas.put("content", saveUtil.getMobile());
                    httpUtil.recommendUser(parmas, new AjaxCallBack()
                    {
                        @Override
                        public void callBack(ResponseEntity result)
                        {
                            String msg = resourceUtil.getString(R.string.connect_error);
                            switch (result.getStatus())
                            {
                                case 0:
                                    HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(result.getContentAsString());
                                    if (http_data == null)
                                    {
                                        showUtil.showToast(msg);
                                    }
                                    else
                                    {
                                        if (!Tools.isNull(msg))
                                        {
                                            msg = "" + http_data.get("message");
                                        }
                                        else
                                        {
                                            msg = resourceUtil.getString(R.string.connect_error);
                                        }
                                        // A code of "200" marks the job as recommended locally;
                                        // this case has no break, so control continues into
                                        // default and the toast shows msg.
                                        if (getText(http_data.get("code")).equals("200"))
                                        {
                                            isrecommend=true;
                                        }
                                    }
                                default:
                                    showUtil.showToast(msg);
                                    break;
                            }
                        }

                        @Override
                        public boolean stop()
                        {
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onIconClick(HashMap<String, String> result, boolean isAdd)
    {

    }



    public void setBack(){
        // A result is returned only when a favourite request completed and the screen came from
        // task management; it carries hasChange and the final isfavorite value.
        if(hasChange && isTaskManage){
            Intent intent=new Intent(this,TaskManageActivity.class);
            intent.putExtra("hasChange",hasChange);
            intent.putExtra("isfavorite",isfavorite);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the trap screen's reply is handled, matched by request code 10 and RESULT_OK.
        if(resultCode == RESULT_OK && requestCode==10){
            data.getBooleanExtra("isTraped",false);
        }
    }
}
