/*
 * Lets the user add or edit one project-experience entry: name, company, role, start and end
 * dates, description, duty and results. When the launching intent carries a "hashmap", the form is
 * prefilled from it and saved as an edit; otherwise it is saved as a new entry. Tapping a date
 * field opens a picker through showUtil, and the choice comes back in OnSearchFinish, where the
 * shared searchEnum tells which field to fill. The "until now" checkbox and the end-date field
 * clear each other through the check and text listeners. saveData validates the form, posts it to
 * the server and hands the server's result back to the calling screen.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;
import com.obvoro.util.Tools;

import java.util.HashMap;

/**
 * Title: ProjectActivity<br>
 * Description:项目经验<br>
 */
public class ProjectActivity extends BaseActivity implements JobsListener.OnSearchListener,
      CompoundButton.OnCheckedChangeListener, TextWatcher {

   /**
    * contentid comes from the intent but is replaced by the entry's "id" when editing, and it is
    * sent with every save.
    */
   private String officeid, contentid;
   /**
    * The entry being edited, or null when adding; its null check picks both the request action and
    * the isAdd/isEdit flags returned to the caller.
    */
   private HashMap<String, Object> hashmap;
   private EditText et_name_project, et_starttime_project, et_endtime_project, et_job_project,
         et_cname_project, et_dec_project, et_duty_project, et_results_project;
   private CheckBox cb_today_project;
   /**
    * Set on each date-field tap and read back in OnSearchFinish; it is the BIRTHDAY enum constant,
    * so its position field lives on that single shared constant.
    */
   private EnumUtil.SearchEnum searchEnum;
   private MeUtil meUtil;
   /**
    * When true, results go out in ResumePreviewActivity intents, including on back; otherwise a
    * save returns a CompanyResumeActivity intent.
    */
   private boolean isFromResume = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_add_project);
      // initView must run before initData because setData writes into the views that initView
      // looks up.
      initView();
      initData();
   }

   private void initData() {
      meUtil = new MeUtil(this);
      officeid = getIntent().getStringExtra("officeid");
      contentid = getIntent().getStringExtra("contentid");
      isFromResume = getIntent().getBooleanExtra("isFromResume", false);
      hashmap = (HashMap<String, Object>) getIntent().getSerializableExtra("hashmap");
      if (hashmap != null) {
         // When editing, the entry's own id overrides any "contentid" extra, so the save targets
         // that entry.
         contentid = getText(hashmap.get("id"));
      }
      setData(hashmap);
   }

   private void setData(HashMap<String, Object> data) {
      if (data != null) {
         et_name_project.setText(getText(data.get("name")));
         et_starttime_project.setText(getText(data.get("starttime")));
         String endTime = getText(data.get("endtime"));
         // An end time that contains the checkbox label, which saveData sends for ongoing
         // projects, is shown by checking the box and leaving the end field empty.
         if (endTime.contains(cb_today_project.getText().toString())) {
            cb_today_project.setChecked(true);
         } else {
            et_endtime_project.setText(endTime);
         }
         et_job_project.setText(getText(data.get("postion")));
         et_cname_project.setText(getText(data.get("companyname")));
         et_dec_project.setText(getText(data.get("describe")));
         et_duty_project.setText(getText(data.get("duty")));
         et_results_project.setText(getText(data.get("performance")));
      }
   }

   private void initView() {
      initUtil();
      setTitle(resourceUtil.getString(R.string.project_about));
      setActionBarLeft(true);
      setActionBarRight(true, 0, "保存");
      et_name_project = (EditText) findViewById(R.id.et_name_project);
      et_starttime_project = (EditText) findViewById(R.id.et_starttime_project);
      et_endtime_project = (EditText) findViewById(R.id.et_endtime_project);
      et_job_project = (EditText) findViewById(R.id.et_job_project);
      et_cname_project = (EditText) findViewById(R.id.et_cname_project);
      et_dec_project = (EditText) findViewById(R.id.et_dec_project);
      et_duty_project = (EditText) findViewById(R.id.et_duty_project);
      et_results_project = (EditText) findViewById(R.id.et_results_project);
      cb_today_project = (CheckBox) findViewById(R.id.cb_today_project);
      // Taps on both date fields are routed to onClick, which opens the date picker.
      et_starttime_project.setOnClickListener(this);
      et_endtime_project.setOnClickListener(this);
      // These two listeners keep the checkbox and the end field exclusive: checking the box clears
      // the end time, and any non-empty end time unchecks the box.
      cb_today_project.setOnCheckedChangeListener(this);
      et_endtime_project.addTextChangedListener(this);
   }

   private void saveData() {
      // Required fields are checked in the order name, company, start, end, duty; the first empty
      // one shows its label joined with this suffix and aborts. Job, description and results may
      // stay empty.
      String empty = resourceUtil.getString(R.string.office_empty);
      String strName = getText(et_name_project.getText());
      if (strName.length() == 0) {
         showUtil.showToast(resourceUtil.getString(R.string.project_name) + empty);
         return;
      }
      String cName = getText(et_cname_project.getText());
      if (cName.length() == 0) {
         showUtil.showToast(resourceUtil.getString(R.string.project_cname) + empty);
         return;
      }
      String starttime = getText(et_starttime_project.getText());
      if (starttime.length() == 0) {
         showUtil.showToast(resourceUtil.getString(R.string.office_starttime) + empty);
         return;
      }
      String endtime;
      if (!cb_today_project.isChecked()) {
         endtime = getText(et_endtime_project.getText());
         if (endtime.length() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.office_endtime) + empty);
            return;
         }
      } else {
         // With "until now" checked, the checkbox label is sent so the entry loads as ongoing.
         endtime = cb_today_project.getText().toString();
      }

      String duty = getText(et_duty_project.getText());
      if (duty.length() == 0) {
         showUtil.showToast(resourceUtil.getString(R.string.project_duty) + empty);
         return;
      }

      // The wait dialog appears only after validation passes, and the callback dismisses it
      // whatever the status.
      showDialog(resourceUtil.getString(R.string.load_wait));
      String job = getText(et_job_project.getText());// 职位
      String describe = getText(et_dec_project.getText());// 公司描述
      String results = getText(et_results_project.getText());// 工作业绩
      HashMap<String, String> parmas = new HashMap<String, String>();
      parmas.put("userid", getText(saveUtil.getUserId()));
      parmas.put("contentid", contentid);// 主体ID
      parmas.put("starttime", starttime);// 开始时间
      parmas.put("endtime", endtime);// 结束时间
      parmas.put("name", strName);// 项目名称
      parmas.put("companyname", cName);// 公司名称
      parmas.put("position", job);// 职位
      parmas.put("describe", describe);// 公司描述
      parmas.put("duty", duty);// 担任角色
      parmas.put("performance", results);// 工作业绩
      // The action name is "projectadd" for a new entry and "projectedit" when an entry was passed
      // in.
      httpUtil.editProject(hashmap == null ? "projectadd" : "projectedit", parmas, new AjaxCallBack() {

         @Override
         public void callBack(ResponseEntity response) {
            dismissDialog();
            // Status 0 means a reply arrived; any other status shows the generic load error and
            // keeps the form open.
            switch (response.getStatus()) {
            case 0:
               HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
                     .getContentAsString());
               if (http_data != null) {
                  // The server message is shown for every parsed reply, success or not; the screen
                  // closes only when code is "200" and a result object is present.
                  showUtil.showToast(getText(http_data.get("message")));
                  if (getText(http_data.get("code")).equals("200")) {// 数据正常
                     HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
                     if (result != null) {
                        Intent intent = new Intent(ProjectActivity.this,
                              isFromResume ? ResumePreviewActivity.class : CompanyResumeActivity.class);
                        intent.putExtra("isAdd", hashmap == null);
                        intent.putExtra("isEdit", hashmap == null ? false : true);
                        // counts carries the reply's "title" value back to the caller alongside
                        // the saved entry.
                        intent.putExtra("counts", getText(http_data.get("title")));
                        intent.putExtra("result", result);
                        setResult(RESULT_OK, intent);
                        finish();
                     }
                  }
               }
               break;

            default:
               showUtil.showToast(resourceUtil.getString(R.string.load_error));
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
   public void onClick(View v) {
      super.onClick(v);
      switch (v.getId()) {
      case R.id.et_starttime_project:
         searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
         searchEnum.position = "start";
         // The picker opens seeded with the current start-date text.
         showUtil.showEditPop("开始时间", getText(et_starttime_project.getText()), searchEnum,
               rl_main_base, meUtil.getDate(), ProjectActivity.this);
         break;
      case R.id.et_endtime_project:
         // An end date can't be picked while "until now" is checked; the toast asks the user to
         // uncheck it first.
         if (cb_today_project.isChecked()) {
            showUtil.showToast("已选择至今，请先取消至今");
            return;
         }
         searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
         searchEnum.position = "end";
         String endTime = getText(et_endtime_project.getText());
         // With no end date yet, the picker starts from the start date instead.
         showUtil.showEditPop("结束时间",
               endTime.length() > 0 ? endTime : getText(et_starttime_project.getText()), searchEnum,
               rl_main_base, meUtil.getDate(), ProjectActivity.this);
         break;
      default:
         break;
      }
   }

   @Override
   public void OnActionBarClick(int position) {
      super.OnActionBarClick(position);
      switch (position) {
      case 0:
         setBack();
         break;
      case 2:
         saveData();
         break;

      default:
         break;
      }
   }

   private void setBack() {
      // Coming from the resume preview, the caller gets RESULT_OK even when nothing was saved.
      if (isFromResume) {
         Intent intent = new Intent();
         intent.setClass(ProjectActivity.this, ResumePreviewActivity.class);
         setResult(RESULT_OK, intent);
      }
      ProjectActivity.this.finish();
   }

   @Override
   public void onBackPressed() {
      setBack();
      super.onBackPressed();
   }

   @Override
   public void OnSearchFinish(View view, HashMap<String, Object> result) {
      if (result != null) {
         switch (searchEnum) {
         case BIRTHDAY:
            if (searchEnum.position.equals("start")) {
               String endTime = getText(et_endtime_project.getText());
               // The picked value is keyed by the enum's name, "BIRTHDAY", in the result map.
               String startTime = getText(result.get(searchEnum.name()));
               // A new start is rejected only when both dates are present and
               // Tools.timeCompile(start, end) is true; the field then keeps its old value.
               if (endTime.length() > 0 && startTime.length() > 0
                     && Tools.timeCompile(startTime, endTime)) {
                  showUtil.showToast("开始时间不能晚于结束时间");
                  return;
               }
               et_starttime_project.setText(startTime);
            } else {
               String startTime = getText(et_starttime_project.getText());
               String endTime = getText(result.get(searchEnum.name()));
               // The same check applies to a new end date, still called in start-then-end order.
               if (startTime.length() > 0 && endTime.length() > 0
                     && Tools.timeCompile(startTime, endTime)) {
                  showUtil.showToast("结束时间不能早于开始时间");
                  return;
               }
               et_endtime_project.setText(endTime);
            }
            break;

         default:
            break;
         }
      }
   }

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
         // Unchecking leaves the end field empty, so the user must pick a new end date.
         et_endtime_project.setText("");
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {

   }

   @Override
   public void afterTextChanged(Editable s) {
      // Fires on every change to the end field, including the setText from the picker, so picking
      // an end date unchecks "until now". The clearing done in onCheckedChanged leaves the field
      // empty, so the box stays checked.
      if (getText(et_endtime_project.getText()).length() > 0) {
         cb_today_project.setChecked(false);
      }
   }

}
