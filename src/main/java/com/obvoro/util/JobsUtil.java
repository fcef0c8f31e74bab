/*
 * Binds the job-posting views of the host activity, fills them from server maps, and collects them
 * back into request parameters for posting a position or adding a favorite. When the host is
 * SendSimilarActivity, the constructor switches into edit mode: rows get outlined backgrounds, the
 * company rows are hidden, and taps open pickers through ShowUtil. Picker results come back
 * through onSearchListener or OnDismiss and are written into the views. The category ids typeid
 * and subtypeid and the chosen hrid are shared state: they are set by setIntroduce or the pickers
 * and read by the template lookup and by submitSimilar. setShowAsView must be called before any
 * tap, because the category and address pickers return early while the anchor view is null.
 */
package com.obvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.SendSimilarActivity;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener.OnDoneListener;
import com.obvoro.listener.JobsListener.OnEditPopwindowListener;
import com.obvoro.listener.JobsListener.OnInputWindowListener;
import com.obvoro.listener.JobsListener.OnSearchListener;
import com.obvoro.listener.JobsListener.OnSelectListener;
import com.obvoro.listener.JobsListener.OnTemplateListener;
import com.obvoro.util.EnumUtil.SearchEnum;
import com.obvoro.view.CenterTextView;
import com.obvoro.view.StretchScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 招聘信息 内容信息util
 */
public class JobsUtil implements OnClickListener, OnEditPopwindowListener, OnInputWindowListener, OnFocusChangeListener, OnSelectListener {
    private Activity activity;
    private ShowUtil showUtil;
    private ResourceUtil resourceUtil;
    private StretchScrollView srollview_job;
    private EditText
            et_name_job,
            et_sqnx_job,
            et_reward_jobinfo,
            et_describe_job,
            tv_major_jobrequre;

    private TextView tv_classify_job,
            tv_address_job,
            tv_zpqy,
            tv_age_jobrequre,
            tv_sex_jobrequre,
            tv_education_jobrequre,
            tv_language_jobrequre,
            tv_qygm,
            tv_fbrq,
            tv_hight_job;
    private TextView
            tv_template_job;
    private TextView tv_workplace;
    private LinearLayout
            il_input_job,
            ll_class_job,
            ll_address_job,
            ll_sqnx_job,
            ll_zpqy_job,
            ll_qygm_job,
            ll_fbrq_job,
            ll_reward_edit_jobinfo,
            ll_age_jobrequre,
            ll_major_jobrequre,
            ll_language_jobrequre;
    private CenterTextView tv_status_introduce;
    private CenterTextView tv_status_describe;
    /**
     * Decided once in the constructor and never changed afterwards; when false, setEditMode
     * returns at once and the category and address taps do nothing.
     */
    private boolean isEditMode = false;
    /**
     * Size pair passed to the edit popup opened by onSearchListReturn; it is filled by initData.
     */
    private int[] popSizes = new int[2];
    /**
     * The view whose picker was opened last; OnDismiss writes a returned value into it, so results
     * always land in the most recently opened field.
     */
    private View currentEditView;
    /**
     * Category ids joined as "typeid@subtypeid" for picker and template lookups and sent on
     * submit; hrid falls back to the user id when empty.
     */
    private String
            typeid,
            subtypeid,
            hrid;
    /**
     * Supplied through setHrlist and handed unchanged to the HR picker.
     */
    private ArrayList<HashMap<String, Object>> hrList;
    /**
     * The first listener gets the name and then the salary when the intro overlay is tapped; the
     * second gets the chosen HR name.
     */
    private OnEditPopwindowListener editPopwindowListener, editPopwindowListener1;
    /**
     * Anchor for every popup; while it is null, the category and address taps return without
     * showing anything.
     */
    private View popShowAsView;
    private String nickname;// 用户昵称
    public JobsUtil(Activity activity) {
        this.activity = activity;
        resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        showUtil = JobsAppliaction.getInstance().getShowUtil();
        // Compares simple class names, so any activity class whose simple name is
        // SendSimilarActivity also turns on edit mode; this must run before initView, which reads
        // the flag.
        isEditMode = activity.getClass().getSimpleName().equals(SendSimilarActivity.class.getSimpleName());
        initView();
        initData();
    }

    private void initData() {
        popSizes[0] = -2;
        // Integer math multiplies first so the ratio survives: on a 1080 px wide screen, 1080 *
        // 220 / 800 = 297, while 220 / 800 alone would be 0.
        int sreenW = Utility.getsW(activity);
        popSizes[1] = sreenW * 220 / 800;
    }

    private void initView() {
        srollview_job = (StretchScrollView) activity.findViewById(R.id.srollview_job);
        et_name_job = (EditText) activity.findViewById(R.id.et_name_job);
        tv_classify_job = (TextView) activity.findViewById(R.id.tv_classify_job);
        tv_address_job = (TextView) activity.findViewById(R.id.tv_address_job);
        et_sqnx_job = (EditText) activity.findViewById(R.id.et_sqnx_job);
        tv_zpqy = (TextView) activity.findViewById(R.id.tv_zpqy_job);
        tv_qygm = (TextView) activity.findViewById(R.id.tv_qygm_job);
        tv_fbrq = (TextView) activity.findViewById(R.id.tv_fbrq_job);
        tv_workplace = (TextView) activity.findViewById(R.id.tv_workplace);

        tv_status_introduce = (CenterTextView) activity.findViewById(R.id.tv_status_introduce);
        il_input_job = (LinearLayout) activity.findViewById(R.id.il_input_job);
        ll_class_job = (LinearLayout) activity.findViewById(R.id.ll_class_job);
        ll_address_job = (LinearLayout) activity.findViewById(R.id.ll_address_job);
        ll_sqnx_job = (LinearLayout) activity.findViewById(R.id.ll_sqnx_job);
        ll_zpqy_job = (LinearLayout) activity.findViewById(R.id.ll_zpqy_job);
        ll_qygm_job = (LinearLayout) activity.findViewById(R.id.ll_qygm_job);
        ll_fbrq_job = (LinearLayout) activity.findViewById(R.id.ll_fbrq_job);
        ll_reward_edit_jobinfo = (LinearLayout) activity.findViewById(R.id.ll_reward_edit_jobinfo);
        et_describe_job = (EditText) activity.findViewById(R.id.et_describe_job);
        tv_template_job = (TextView) activity.findViewById(R.id.tv_template_job);
        tv_status_describe = (CenterTextView) activity.findViewById(R.id.tv_status_describe);
        tv_hight_job = (TextView) activity.findViewById(R.id.tv_hight_job);
        tv_age_jobrequre = (TextView) activity.findViewById(R.id.tv_age_jobrequre);
        tv_sex_jobrequre = (TextView) activity.findViewById(R.id.tv_sex_jobrequre);
        tv_major_jobrequre = (EditText) activity.findViewById(R.id.tv_major_jobrequre);
        tv_education_jobrequre = (TextView) activity.findViewById(R.id.tv_education_jobrequre);
        tv_language_jobrequre = (TextView) activity.findViewById(R.id.tv_language_jobrequre);
        // Only edit mode registers the click and focus listeners, so in read mode the fields stay
        // as laid out and taps do nothing here.
        if (isEditMode) {
            int bg = R.drawable.shape_white_tab;
            int padding = (int) activity.getResources().getDimension(R.dimen.size_button_padding);
            il_input_job.setBackgroundResource(bg);
            il_input_job.setPadding(padding, padding, padding, padding);
            ll_class_job.setBackgroundResource(bg);
            ll_class_job.setPadding(padding, padding, padding, padding);
            ll_address_job.setBackgroundResource(bg);
            ll_address_job.setPadding(padding, padding, padding, padding);
            ll_sqnx_job.setBackgroundResource(bg);
            ll_sqnx_job.setPadding(padding, padding, padding, padding);
            ll_zpqy_job.setVisibility(View.GONE);
            ll_qygm_job.setVisibility(View.GONE);
            ll_fbrq_job.setVisibility(View.GONE);
            ll_reward_edit_jobinfo.setVisibility(View.VISIBLE);
            tv_template_job.setVisibility(View.VISIBLE);
            tv_status_describe.setType(1);
            tv_status_introduce.setType(1);
            et_name_job.setEnabled(true);
            et_name_job.setTextColor(resourceUtil.getColor(R.color.red));
            int color = resourceUtil.getColor(R.color.gray_info);
            tv_classify_job.setTextColor(color);
            tv_address_job.setTextColor(color);
            et_sqnx_job.setEnabled(true);
            tv_zpqy.setTextColor(color);
            tv_qygm.setTextColor(color);
            tv_fbrq.setTextColor(color);
            tv_hight_job.setOnClickListener(this);
            ll_class_job.setOnClickListener(this);
            ll_address_job.setOnClickListener(this);
            ll_sqnx_job.setOnClickListener(this);
            tv_template_job.setOnClickListener(this);
            et_name_job.setOnClickListener(this);
            et_sqnx_job.setOnClickListener(this);
            tv_status_describe.setOnClickListener(this);
            tv_status_introduce.setOnClickListener(this);
            // Long-press is off for the name and salary fields, so the usual text selection menu
            // cannot open on them.
            et_name_job.setLongClickable(false);
            et_sqnx_job.setLongClickable(false);
            et_describe_job.setEnabled(true);
            et_describe_job.setOnFocusChangeListener(this);
            et_name_job.setOnFocusChangeListener(this);
            et_sqnx_job.setOnFocusChangeListener(this);
        }
        // Runs in both modes, so the address row is disabled after construction; the tap branch
        // for this row disables it again when the saved user type is not "3".
        if (ll_address_job != null) {
            ll_address_job.setEnabled(false);
        }
    }

    /**
     * Stores the two listeners plus the nickname and the initial hrid; call this before the user
     * can tap the intro overlay or pick an HR, or those notifications are skipped.
     */
    public void setOnEditPopwindowListener(OnEditPopwindowListener editPopwindowListener, OnEditPopwindowListener editPopwindowListener1, String nickname, String hrid) {
        this.editPopwindowListener = editPopwindowListener;
        this.editPopwindowListener1 = editPopwindowListener1;
        this.nickname = nickname;
        this.hrid = hrid;
    }

    public String getPostionName() {
        return getText(et_name_job.getText());
    }

    /**
     * Reads the keys name, type, area, salary, typeid and subtypeid; a missing key becomes an
     * empty string through getText. A null map changes nothing.
     */
    public void setIntroduce(HashMap<String, Object> map) {
        if (map != null) {
            boolean isSimilar = activity.getClass().getSimpleName().equals(SendSimilarActivity.class.getSimpleName());
            et_name_job.setText(getText(map.get("name")));
            tv_classify_job.setText(getText(map.get("type")));
            String add = getText(map.get("area"));
            // In the similar-post screen, the area comes from the locally saved "area" value
            // instead of the map.
            if (isSimilar) {
                setAddress();
            } else {
                tv_address_job.setText(add);

            }
            et_sqnx_job.setText(getText(map.get("salary")));
            // Keeping the ids here is what lets the template popup and submitSimilar work without
            // the user picking the category again.
            typeid = getText(map.get("typeid"));
            subtypeid = getText(map.get("subtypeid"));
        }
    }

    /**
     * Sex arrives as a code: "0" means any, "1" male and "2" female. Other values, including an
     * empty string, are shown as they are.
     */
    public void setRequirements(HashMap<String, Object> map) {
        if (map != null) {
            tv_age_jobrequre.setText(getText(map.get("age")));
            // 性别0不限
            // 1：男
            // 2：女
            String sex = getText(map.get("sex"));
            if (sex.equals("0")) {
                sex = resourceUtil.getString(R.string.jobinfo_sex_d);
            } else if (sex.equals("1")) {
                sex = resourceUtil.getString(R.string.jobinfo_sex_m);
            } else if (sex.equals("2")) {
                sex = resourceUtil.getString(R.string.jobinfo_sex_w);
            }
            tv_sex_jobrequre.setText(sex);
            tv_major_jobrequre.setText(getText(map.get("profession")));
            tv_education_jobrequre.setText(getText(map.get("education")));
            tv_language_jobrequre.setText(getText(map.get("language")));
        }
    }

    /**
     * Prefers "describe"; otherwise it uses "content" with each '^' turned into a line break, so
     * "a^b" shows on two lines.
     */
    public void setDescibe(HashMap<String, Object> map) {
        if (map != null) {
            if (map.containsKey("describe")) {
                et_describe_job.setText(getText(map.get("describe")));
            } else {
                et_describe_job.setText(getText(map.get("content")).replace("^", "\n"));
            }
        }
    }

    /**
     * Prefers "welfare" and falls back to "content", the same way setDescibe does.
     */
    public void setWelfare(HashMap<String, Object> map) {
        if (map != null) {
            if (map.containsKey("welfare")) {
                tv_hight_job.setText(getText(map.get("welfare")));
            } else {
                tv_hight_job.setText(getText(map.get("content")));
            }
        }
    }

    public void setWelfare(String intention) {
        tv_hight_job.setText(getText(intention));
    }

    /**
     * Null-safe toString used for every view and map read; null becomes "", so length checks never
     * throw.
     */
    private String getText(Object object) {
        return object != null ? object.toString() : "";
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Taps that return early also skip the setEditMode call at the end of this method.
        switch (v.getId()) {
            case R.id.tv_template_job:
                // The template list is keyed by category, so a category must be chosen first;
                // otherwise a toast is shown and nothing opens.
                if (getText(tv_classify_job.getText()).length() == 0) {
                    showUtil.showToast("请选择职位分类");
                    return;
                } else {
                    showUtil.showTempletePop(popShowAsView, new OnTemplateListener() {
                        @Override
                        public void onSelected(HashMap<String, Object> result) {
                            // Picking a template replaces the whole description text, it does not
                            // append to it.
                            et_describe_job.setText(TextUtil.getText(result.get("content")));
                        }
                    }, getText(typeid + "@" + subtypeid));
                }
                break;
            case R.id.ll_class_job:
                if (!isEditMode || popShowAsView == null || onSearchListener == null) {
                    return;
                }
                showUtil.showEditPop(SearchEnum.CLASS, popShowAsView, onSearchListener, getText(typeid + "@" + subtypeid));
                break;
            case R.id.ll_address_job:
                if (!isEditMode || popShowAsView == null || tv_address_job == null) {
                    return;
                }
                // Only a saved user type of "3" gets the HR picker. Choosing an HR puts that
                // person's name in the address field, stores their id as hrid and forwards the
                // name to the second listener.
                if (JobsAppliaction.getInstance().getSaveUtil().getType().equals("3")) {
                    showUtil.showHrListPop(popShowAsView, new OnTemplateListener() {
                        @Override
                        public void onSelected(HashMap<String, Object> result) {
                            tv_address_job.setText(getText(result.get("name")));
                            hrid = getText(result.get("id"));
                            if (editPopwindowListener1 != null) {
                                editPopwindowListener1.OnDismiss(tv_address_job.getText().toString());
                            }
                        }
                    }, TextUtil.getText(tv_address_job.getText()), hrList);
                } else {
                    // For every other user type the row is disabled again and the method returns
                    // before setEditMode.
                    ll_address_job.setEnabled(false);
                    return;
                }
                break;
            case R.id.tv_status_describe:
                // Clearing focus and hiding the overlay go together; onFocusChange shows the
                // overlay again when the field regains focus.
                et_describe_job.clearFocus();
                tv_status_describe.setVisibility(View.GONE);
                break;
            case R.id.tv_status_introduce:
                et_name_job.clearFocus();
                et_sqnx_job.clearFocus();
                tv_status_introduce.setVisibility(View.GONE);
                // Sends the name first and the salary second through the same callback, so the
                // receiver tells them apart by call order.
                if (editPopwindowListener != null) {
                    editPopwindowListener.OnDismiss(et_name_job.getText().toString());
                    editPopwindowListener.OnDismiss(et_sqnx_job.getText().toString());
                }
                break;
        }
        setEditMode(v, false, "");
    }

    public void setShowAsView(View popShowAsView) {
        this.popShowAsView = popShowAsView;
    }

    /**
     * With isEditComplete set, writes data into v; otherwise opens the picker that matches v's id,
     * preset with the field's current text. Ids with no case only update currentEditView.
     */
    public void setEditMode(View v, boolean isEditComplete, String data) {
        if (!isEditMode) {
            return;
        }
        currentEditView = v;
        if (isEditComplete) {
            ((TextView) currentEditView).setText(getText(data));
        } else {
            switch (v.getId()) {
                case R.id.tv_age_jobrequre:
                    showUtil.showEditPop(SearchEnum.AGE, popShowAsView, onSearchListener, getText(tv_age_jobrequre.getText()));
                    break;
                case R.id.tv_sex_jobrequre:
                    showUtil.showEditPop(SearchEnum.SEX, popShowAsView, onSearchListener, getText(tv_sex_jobrequre.getText()));
                    break;
                case R.id.tv_major_jobrequre:
                    showUtil.showEditPop(SearchEnum.PROFESSION, popShowAsView, onSearchListener, getText(tv_major_jobrequre.getText()));
                    break;
                case R.id.tv_education_jobrequre:
                    showUtil.showEditPop(SearchEnum.EDUCATION, popShowAsView, onSearchListener, getText(tv_education_jobrequre.getText()));
                    break;
                case R.id.tv_language_jobrequre:
                    showUtil.showEditPop(SearchEnum.LANGUAGE, popShowAsView, onSearchListener, getText(tv_language_jobrequre.getText()));
                    break;
            }
        }
    }

    @Override
    public void OnDismiss(String result) {
        if (currentEditView != null) {
            setEditMode(currentEditView, true, result);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled, and only for the name and description fields; the
        // overlays are hidden by tapping them, not by losing focus. The salary field is registered
        // too but has no case, so its focus changes are ignored.
        switch (v.getId()) {
            case R.id.et_name_job:
                if (hasFocus) {
                    tv_status_introduce.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_describe_job:
                if (hasFocus) {
                    tv_status_describe.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Posts contentid, userid and type. onDone(true) is called only when the reply parses and its
     * code is "200"; it is never called with false.
     */
    public void favoritAadd(String contentid, String userid, String type, final OnDoneListener monDoneListener) {
        HttpUtil httpUtil = new HttpUtil(activity);
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("contentid", contentid);
        parmas.put("userid", userid);
        parmas.put("type", type);
        httpUtil.favoriteadd(parmas, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity responseEntity) {
                String str = resourceUtil.getString(R.string.connect_error);
                switch (responseEntity.getStatus()) {
                    case 0:// 返回结果
                        HashMap<String, Object> object = JsonUtil.parseJsonFinal(responseEntity.getContentAsString());
                        // A reply that cannot be parsed shows one connect-error toast and breaks
                        // out before the default branch.
                        if (object == null) {
                            showUtil.showToast(resourceUtil.getString(R.string.connect_error));
                            break;
                        } else {
                            // A blank message becomes the connect-fail text. Without a break, this
                            // branch then falls into default, so every parsed reply also shows str
                            // as a toast.
                            str = object.get("message") + "";
                            if (Tools.isNull(getText(str))) {
                                str = resourceUtil.getString(R.string.connect_fail);
                            }
                            if (getText(object.get("code")).equals("200") && monDoneListener != null) {
                                monDoneListener.onDone(true);
                            }
                        }
                    default:
                        // A non-zero status reaches here with str still set to the connect-error
                        // text.
                        showUtil.showToast(str);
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
     * Builds the shared post fields from the views and saved session values; type is left empty
     * here, and submitSimilar fills it with typeid.
     */
    public HashMap<String, String> getParmas() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("name", getText(et_name_job.getText()));
        parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
        parmas.put("companyid", JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("companyid"));
        parmas.put("type", "");
        parmas.put("area", getText(tv_address_job.getText()));
        parmas.put("salary", getText(et_sqnx_job.getText()));
        parmas.put("describe", getText(et_describe_job.getText()));
        parmas.put("welfare", getText(tv_hight_job.getText()));
        return parmas;
    }

    /**
     * Validates in a fixed order: name, category, address, salary, then description. It stops at
     * the first empty field, shows a toast and reports {"empty": ""} to the listener right away.
     * Otherwise it posts and reports through the same listener once the reply arrives.
     */
    public void submitSimilar(String tasktype, String page, String postionID, String tradeno, String edtMoney, String rewardDays, HttpUtil httpUtil, final OnTemplateListener onTemplateListener) {
        final HashMap<String, Object> result = new HashMap<String, Object>();
        String unempty = resourceUtil.getString(R.string.job_unempty);
        if (getText(et_name_job.getText()).length() == 0) {
            // Builds the toast from the field label by replacing its full-width colon with the
            // "cannot be empty" text.
            showUtil.showToast(resourceUtil.getString(R.string.job_name).replace("：", unempty));
            result.put("empty", "");
            onTemplateListener.onSelected(result);
        } else if (getText(tv_classify_job.getText()).length() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.job_classify).replace("：", unempty));
            result.put("empty", "");
            onTemplateListener.onSelected(result);
        } else if (getText(tv_address_job.getText()).length() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.job_address).replace("：", unempty));
            result.put("empty", "");
            onTemplateListener.onSelected(result);
        } else if (getText(et_sqnx_job.getText()).length() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.job_sqnx).replace("：", unempty));
            result.put("empty", "");
            onTemplateListener.onSelected(result);
        } else if (getText(et_describe_job.getText()).length() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.job_describe_title).replace("：", unempty));
            result.put("empty", "");
            onTemplateListener.onSelected(result);
        } else {
            HashMap<String, String> parmas = getParmas();
            parmas.put("tasktype", getText(tasktype));
            // Every submission from here uses the fixed draft value "2".
            parmas.put("draft", "2");
            parmas.put("subtypeid", getText(subtypeid));
            String hrid = getText(this.hrid);
            parmas.put("postionid", postionID);
            parmas.put("tradeno", tradeno);
            parmas.put("type", typeid);
            // An empty hrid falls back to the logged-in user's id, so the hrid parameter is never
            // sent empty.
            parmas.put("hrid", hrid.length() > 0 ? hrid : JobsAppliaction.getInstance().getSaveUtil().getUserId());
            httpUtil.positionAdd(parmas, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity responseEntity) {
                    // The listener gets null for any non-zero status or unparsable reply, and
                    // {"msg": message} otherwise; a caller can tell this apart from the "empty"
                    // validation map by its key.
                    HashMap<String, Object> result = null;
                    switch (responseEntity.getStatus()) {
                        case 0:// 返回结果
                            HashMap<String, Object> object = JsonUtil.parseJsonFinal(responseEntity.getContentAsString());
                            if (object != null) {
                                try {
                                    result = new HashMap<String, Object>();
                                    result.put("msg", object.get("message") + "");
                                } catch (Exception e) {
                                }
                            }
                            break;
                    }
                    // Called exactly once per reply, whatever the status.
                    onTemplateListener.onSelected(result);
                }

                @Override
                public boolean stop() {
                    return false;
                }
            });
        }
    }

    /**
     * Picker results arrive as a map; the picker view's tag must hold a SearchEnum, or the result
     * is ignored.
     */
    private OnSearchListener onSearchListener = new OnSearchListener() {
        @Override
        public void OnSearchFinish(View v, HashMap<String, Object> result) {
            if (result != null && result.size() != 0) {
                Iterator<Map.Entry<String, Object>> iterator = result.entrySet().iterator();
                String data = "";
                SearchEnum searchEnum = (SearchEnum) v.getTag();
                if (searchEnum != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        // For a category, the first entry whose key contains "name" supplies the
                        // text. Other types keep overwriting data, so the last value the iterator
                        // yields wins, and HashMap gives no fixed order for that.
                        if (searchEnum == SearchEnum.CLASS) {
                            String key = entry.getKey();
                            if (key.contains("name")) {
                                data = getText(entry.getValue());
                                break;
                            }
                        } else {
                            data = getText(entry.getValue());
                        }
                    }
                    // An empty category result is dropped so the stored ids are kept. Other empty
                    // results show the "unlimited" text instead.
                    if (data.length() == 0) {
                        if (searchEnum == SearchEnum.CLASS) {
                            return;
                        }
                        data = resourceUtil.getString(R.string.dialog_unlimit);
                    }
                    // Only category and address update views here; values for other types are
                    // worked out and then dropped.
                    switch (searchEnum) {
                        case CLASS:
                            tv_classify_job.setText(data);
                            // The picker uses the key "typeId" for the category and "id" for the
                            // subcategory; both feed template lookups and submit.
                            typeid = getText(result.get("typeId"));
                            subtypeid = getText(result.get("id"));
                            break;
                        case ADDRESS:
                            tv_address_job.setText(data);
                            break;
                    }
                }
            }
        }


    };

    @Override
    public void OnSelectFinish(SearchEnum searchEnum, HashMap<String, Object> result) {
    }

    /**
     * Turns each map's "name" into an array in list order and opens an edit popup on the major
     * field with this object as listener, so the choice comes back through OnDismiss.
     */
    @Override
    public void onSearchListReturn(ArrayList<HashMap<String, Object>> result) {
        if (result != null) {
            int length = result.size();
            String[] arrays = new String[length];
            for (int i = 0; i < length; i++) {
                arrays[i] = result.get(i).get("name").toString();
            }
            if (arrays != null) {
                showUtil.showEditPop(popSizes, tv_major_jobrequre, arrays, this);
            }
        }
    }

    @Override
    public void onSearchArrayReturn(String[] arrays) {
    }

    /**
     * Keep this set before the address row is tapped; the HR picker gets whatever list is stored
     * at that moment.
     */
    public void setHrlist(ArrayList<HashMap<String, Object>> hrList) {
        this.hrList = hrList;
    }

    /**
     * Fills the address field from the locally saved "area" value; setIntroduce uses it in the
     * similar-post screen.
     */
    public void setAddress() {
        if (tv_address_job != null) {
            tv_address_job.setText(JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("area"));
        }
    }
}
