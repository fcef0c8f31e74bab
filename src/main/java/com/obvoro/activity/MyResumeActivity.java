/*
 * Resume hub screen that shows how complete the signed-in user's resume is and opens one editor
 * per section. It fetches the profile on create, keeps it in userInfo and shows its completeness
 * in a progress bar and percent label. The personal-info editor uses request code 0 and returns an
 * updated profile; the other editors use request code 2 and report through isAdd whether something
 * was added, which triggers a new fetch and sets isUpdate. Leaving through action bar position 0
 * or back hands isUpdate to the caller as the "update" extra of a RESULT_OK result.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.entity.UserInfo;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.UserUtil;

import java.util.HashMap;

public class MyResumeActivity extends BaseActivity{
	private LinearLayout ll_personinfo_myresume,ll_personinfo_objective,ll_company_myresume,
	ll_education_myresume,ll_language_myresume,ll_appraisal_myresume,ll_extras_myresume,ll_project_myresume;
	private ProgressBar pb_progress_myresume;
	private TextView tv_progress_myresume;
	private UserInfo userInfo;
	/**
	 * Flag returned to the caller; it starts false and, once set to true, it stays true.
	 */
	boolean isUpdate = false;
	private int progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myresume);
		initView();
		prepareLoading();
		getData();
	}
	/**
	 * Same profile request as the profile tab, but success only replaces userInfo and redraws the
	 * progress; it runs again after a section editor reports an addition.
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
        			
        			// The code is compared as text, so a numeric 200 also matches.
        			status = ""+http_data.get("code");
        			if("200".equals(status)){
        				HashMap<String,Object> data = (HashMap<String, Object>) http_data.get("result");
        				if(data!=null){
        					userInfo = new UserUtil(MyResumeActivity.this).getUser(data);
        					updateProgress();
        				}
        			}else{
        				showUtil.showToast(getText(http_data.get("message")));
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
	 * Parses the completeness with Integer.valueOf: a value of 75 sets the bar to 75 and the label
	 * to "75%". Any exception, from a null profile or a value that cannot be parsed, is caught,
	 * and the bar and label keep their previous values.
	 */
	private void updateProgress() {
		try {
			progress = Integer.valueOf(userInfo.getComplete());
			pb_progress_myresume.setProgress(progress);
			tv_progress_myresume.setText(new StringBuilder().append(progress).append("%").toString());
		} catch (Exception e) {
		}
	}
	private void initView() {
	    initUtil();
		setActionBarLeft(true);
		setTitle(resourceUtil.getString(R.string.myresume_title));
		pb_progress_myresume = (ProgressBar) findViewById(R.id.pb_progress_myresume);
		tv_progress_myresume = (TextView) findViewById(R.id.tv_progress_myresume);
		ll_personinfo_myresume = (LinearLayout) findViewById(R.id.ll_personinfo_myresume);
		ll_personinfo_objective = (LinearLayout) findViewById(R.id.ll_personinfo_objective);
		ll_company_myresume = (LinearLayout) findViewById(R.id.ll_company_myresume);
		ll_education_myresume = (LinearLayout) findViewById(R.id.ll_education_myresume);
		ll_language_myresume = (LinearLayout) findViewById(R.id.ll_language_myresume);
		ll_project_myresume = (LinearLayout) findViewById(R.id.ll_project_myresume);
		ll_appraisal_myresume = (LinearLayout) findViewById(R.id.ll_appraisal_myresume);
		ll_extras_myresume = (LinearLayout) findViewById(R.id.ll_extras_myresume);
		// Every section tile is routed to onClick, which picks the editor by view id.
		ll_personinfo_myresume.setOnClickListener(this);
		ll_personinfo_objective.setOnClickListener(this);
		ll_company_myresume.setOnClickListener(this);
		ll_education_myresume.setOnClickListener(this);
		ll_language_myresume.setOnClickListener(this);
		ll_project_myresume.setOnClickListener(this);
		ll_appraisal_myresume.setOnClickListener(this);
		ll_extras_myresume.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
	    // The intent is built before super.onClick and is started only for the section ids below.
	    Intent intent = new Intent();
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ll_personinfo_myresume:
			intent.setClass(this, PersonInfoActivity.class);
			// Only the personal-info editor receives the current profile and uses request code 0,
			// whose result brings back a "user" extra; the profile may still be null before the
			// first successful fetch.
			intent.putExtra("user", userInfo);
			startActivityForResult(intent,0);
			break;
		case R.id.ll_personinfo_objective:
			intent.setClass(this, ObjectiveActivity.class);
			// Every other section uses request code 2, so onActivityResult handles them all the
			// same way.
			startActivityForResult(intent, 2);
			break;
        case R.id.ll_company_myresume:
            intent.setClass(this,CompanyResumeActivity.class);
            startActivityForResult(intent,2);
            break;
            case R.id.ll_education_myresume:
                // Company, education and project share CompanyResumeActivity and are told apart by
                // the isEnducation or isProject extra; company sends neither.
                intent.setClass(this,CompanyResumeActivity.class);
                intent.putExtra("isEnducation",true);
                startActivityForResult(intent,2);
                break;
            case R.id.ll_language_myresume:
                intent.setClass(this,LanguangeActivity.class);
                startActivityForResult(intent,2);
                break;
            case R.id.ll_project_myresume:
                intent.setClass(this,CompanyResumeActivity.class);
                intent.putExtra("isProject",true);
                startActivityForResult(intent,2);
                break;
            case R.id.ll_appraisal_myresume:
                intent.setClass(this, RebackActivity.class);
                // Self-appraisal and extras share RebackActivity, told apart by isEvaluation true
                // or false.
                intent.putExtra("isEvaluation", true);
                startActivityForResult(intent,2);
                break;
            case R.id.ll_extras_myresume:
                intent.setClass(this, RebackActivity.class);
                intent.putExtra("isEvaluation", false);
                startActivityForResult(intent,2);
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
			doFinish();
			break;
		}
	}
	/**
	 * The target class is not used to start anything; setResult only hands this intent, with the
	 * update flag, back to the caller.
	 */
	private void doFinish() {
		Intent intent = new Intent(this, ResumePreviewActivity.class);
		intent.putExtra("update",isUpdate);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, so the caller gets RESULT_OK with the flag
		// rather than a cancel.
		doFinish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0://基本信息
				// Request code 0 replaces userInfo only when a profile comes back, then redraws
				// the progress from it without a new fetch.
				UserInfo user = (UserInfo) data.getSerializableExtra("user");
				if(user!=null){
					userInfo = user;
					updateProgress();
				}
				break;
            case 2:
                boolean isAdd = data.getBooleanExtra("isAdd",false);
                // Any section result with isAdd sets the flag. A later result without isAdd keeps
                // it as it was.
                isUpdate = isUpdate || isAdd;
                if (isAdd){
                    getData();
                }
                break;
			default:
				break;
			}
		}
	}
}
