/*
 * Runs one text-entry screen for several purposes chosen by intent extras: personal evaluation,
 * extra self-recommendation info, feedback, or a type 1 submission. The title and the submit path
 * follow the same flags. Feedback and type 1 go to reback, which posts a report with contentid and
 * type. The other two modes go to doSend, which saves the evaluation or the extra info. For those
 * two, onCreate first loads the user's existing info, so the field is prefilled and later saves
 * are sent as edits.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

/**
 * Title: RebackActivity<br>
 * Description:提交反馈或者自荐<br>
 */
public class RebackActivity extends BaseActivity {

   private EditText et_reback;
   private String contentid;
   /**
    * Becomes true once getData finds existing info; doSend then sends an edit and returns isAdd
    * false.
    */
   private boolean isEdit = false;
   private boolean isEvaluation = false;
   private boolean isReback = false;// 是否为反馈
   /**
    * Defaults to 2 when the extra is absent; only 1 is treated specially here, and the value is
    * also sent as the report type.
    */
   private int type = 2;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_reback);
      // initView must run first, since it reads the extras this check depends on.
      initView();
      if (!isReback && type != 1) {
         prepareLoading();
         getData();
      }
   }

   private void getData() {
      HashMap<String, String> parmas = new HashMap<String, String>();
      parmas.put("userid", saveUtil.getUserId());
      httpUtil.getEvaluationinfo(parmas, new AjaxCallBack() {

         @Override
         public void callBack(ResponseEntity response) {
            loadFinish();
            switch (response.getStatus()) {
               case 0:
                  HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
                        .getContentAsString());
                  if (http_data != null) {
                     if (getText(http_data.get("code")).equals("200")) {// 数据正常
                        HashMap<String, Object> data = (HashMap<String, Object>) http_data
                              .get("result");
                        // An empty or missing result leaves isEdit false, so the first save is
                        // sent as an add.
                        if (data != null && data.size() > 0) {
                           isEdit = true;
                           // Only the field that matches the current mode is prefilled from the
                           // returned info.
                           if (isEvaluation) {
                              et_reback.setText(getText(data.get("evaluation")));
                           } else {
                              et_reback.setText(getText(data.get("extrainfo")));
                           }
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

   private void initView() {
      initUtil();
      isEvaluation = getIntent().getBooleanExtra("isEvaluation", false);
      isReback = getIntent().getBooleanExtra("isReback", false);
      contentid = getIntent().getStringExtra("contentid");
      type = getIntent().getIntExtra("type", 2);
      setActionBarLeft(true);
      setActionBarRight(true, 0, "提交");
      // Title priority: type 1 wins over feedback, which wins over the evaluation/extra-info
      // choice; for example, isReback true with type 1 shows topic_shark.
      int title = R.string.input_commend;
      if (!isEvaluation) {
         // 自荐说明
         title = R.string.input_extras;
      }
      if (isReback) {
         title = R.string.setting_reback;
      }
      if (type == 1) {
         title = R.string.topic_shark;
      }
      setTitle(resourceUtil.getString(title));
      et_reback = (EditText) findViewById(R.id.et_reback);
   }

   @Override
   public void OnActionBarClick(int position) {
      super.OnActionBarClick(position);
      switch (position) {
         case 0:
            finish();
            break;
         case 2:
            // Feedback and type 1 share reback; every other mode saves through doSend.
            if (isReback) {
               reback();
            } else if (type == 1) {
               reback();
            } else {
               doSend();
            }
            break;

         default:
            break;
      }
   }

   private void doSend() {
      String str = getText(et_reback.getText());
      if (str.length() == 0) {
         // The field's hint doubles as the empty-input message.
         showUtil.showToast(et_reback.getHint().toString());
         return;
      }
      showDialog(resourceUtil.getString(R.string.load_wait));
      HashMap<String, String> parmas = new HashMap<String, String>();
      if (isEvaluation) {
         parmas.put("evaluation", str);
      } else {
         parmas.put("extrainfo", str);
      }
      parmas.put("userid", saveUtil.getUserId());
      // Both flags are passed so editEvaluation gets the add-or-edit choice and the field being
      // saved.
      httpUtil.editEvaluation(isEdit, isEvaluation, parmas, new AjaxCallBack() {

         @Override
         public void callBack(ResponseEntity response) {
            dismissDialog();
            switch (response.getStatus()) {
               case 0:
                  HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
                        .getContentAsString());
                  if (http_data != null) {
                     showUtil.showToast(getText(http_data.get("message")));
                     if (getText(http_data.get("code")).equals("200")) {// 数据正常
                        Intent intent = new Intent(RebackActivity.this, MyResumeActivity.class);
                        // isAdd is true only when getData found no earlier info.
                        intent.putExtra("isAdd", !isEdit);
                        setResult(RESULT_OK, intent);
                        finish();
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

   /**
    * 用来提交自定义举报或为回复字段
    */
   public void reback() {
      showDialog(resourceUtil.getString(R.string.load_wait));
      HashMap<String, String> parmas = new HashMap<String, String>();
      parmas.put("userid", saveUtil.getUserId());
      parmas.put("contentid", getText(contentid));
      parmas.put("content", getText(et_reback.getText()));// 举报内容描述，举报原因
      // type is sent as its decimal string, for example "1" for type 1 or "2" by default.
      parmas.put("type", getText(String.valueOf(type)));
      httpUtil.addReport(parmas, new AjaxCallBack() {

         @Override
         public void callBack(ResponseEntity response) {
            dismissDialog();
            switch (response.getStatus()) {
               case 0:
                  HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response
                        .getContentAsString());
                  if (http_data != null) {
                     showUtil.showToast(getText(http_data.get("message")));
                     if (getText(http_data.get("code")).equals("200")) {// 数据正常
                        // On success the screen just closes without setting a result for the
                        // caller.
                        finish();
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
}
