/*
 * Loads the user's job intention from the server, fills five text fields and lets the user change
 * each one through a popup. doFilter records which field is being edited in index, and
 * OnSearchFinish writes the picked value back to that field. After the first load, any text change
 * marks the form as changed, so leaving asks whether to save. Saving posts to intentionadd or
 * intentionedit, depending on whether the server returned an existing record. The result is then
 * returned to MainActivity or MyResumeActivity, depending on the ismain extra.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.AddressUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

public class ObjectiveActivity extends BaseActivity implements JobsListener.OnSearchListener, TextWatcher {

	private TextView tv_area_objective,tv_industry_objective,tv_class_objective,tv_salary_current_objective,tv_salary_objective;
	/**
	 * isEditMode becomes true once the server returns an existing record; isLoaded turns on change
	 * tracking; isChange marks edits since the load or the last save; isIntention mirrors the
	 * stored isIntention flag.
	 */
	private boolean isEditMode=false,isLoaded=false,isChange=false,isIntention=false;
	private String contentid;
	/**
	 * 是否从首页调过来的，如果是，那返回的时候直接返回首页即可
	 */
	private boolean ismain=false;
	
	/**
	 * Ids of the chosen category, passed to the category popup joined as typeid@subtypeid.
	 */
	private String typeid="",subtypeid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objective);
		initView();
		prepareLoading();
		getData();
	}
	
	private void initView(){
		initUtil();
		setTitle(resourceUtil.getString(R.string.objective_title));
		setActionBarLeft(true);
		setActionBarRight(true, 0, "保存");
		tv_area_objective=(TextView) findViewById(R.id.tv_area_objective);
		tv_industry_objective=(TextView) findViewById(R.id.tv_industry_objective);
		tv_class_objective=(TextView) findViewById(R.id.tv_class_objective);
		tv_salary_objective=(TextView) findViewById(R.id.tv_salary_objective);
		tv_salary_current_objective=(TextView) findViewById(R.id.tv_salary_current_objective);
		tv_area_objective.addTextChangedListener(this);
		tv_industry_objective.addTextChangedListener(this);
		tv_class_objective.addTextChangedListener(this);
		tv_salary_objective.addTextChangedListener(this);
		tv_salary_current_objective.addTextChangedListener(this);
		ismain=getIntent().getBooleanExtra("ismain", false);
		isIntention=saveUtil.getIntFromEditPop("isIntention")==1;
	}
	
	/**
	 * Full area value sent to the server, while the area view may show only its tail (see setData
	 * and OnSearchFinish).
	 */
	private String filter;
	
	/**
	 * Field the open popup belongs to: doFilter sets it from the view tag, and OnSearchFinish
	 * reads it to route the result.
	 */
	private int index=1;
	
	public void doFilter(View v){
		// The tag must parse as an int. Tag 1 opens the address dialog and returns; tags 2 to 5
		// open an edit popup. Tags 4 and 5 both use SALARY and are told apart only by index.
		index=Integer.valueOf(v.getTag().toString());
		EnumUtil.SearchEnum se=EnumUtil.SearchEnum.ADDRESS;
		TextView textView=(TextView) v;
		switch (index) {
		case 1:
			se=EnumUtil.SearchEnum.ADDRESS;
			new AddressUtil(this, this).showDialog(rl_main_base, this, getText(filter), false);
			return;
		case 2:
			se=EnumUtil.SearchEnum.INDUSTRY;
			break;
		case 3:
			se=EnumUtil.SearchEnum.CLASS;
			se.tag="objective";
			break;
		case 4:
			se=EnumUtil.SearchEnum.SALARY;
			break;
		case 5:
			se=EnumUtil.SearchEnum.SALARY;
			break;
		}
		// The category popup gets the stored ids, e.g. "12@34", not the displayed name; the others
		// get the view's current text.
		if(index==3){
			showUtil.showEditPop(se,rl_main_base, this, getText(typeid+"@"+subtypeid));
		}else{
			showUtil.showEditPop(se, rl_main_base, this, getText(textView.getText()));
		}
	}
	
	
	@Override
	public void OnActionBarClick(int index) {
		super.OnActionBarClick(index);
		// 0 is the back button and 2 the save button.
		switch (index) {
		case 0:
			doBack();
			break;
		case 2:
			addIntention();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		doBack();
		// With unsaved changes, doBack only shows the alert, so the activity stays open until the
		// user answers.
		if(!isChange)
			super.onBackPressed();
	}
	
	private void getData() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		httpUtil.getIntentioninfo(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				loadFinish();
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if (null != http_data) {
						if (getText(http_data.get("code")).equals("200")) {
							HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
							// An empty result leaves isEditMode false, so a later save uses
							// intentionadd.
							if (null != result&&result.size()>0) {
								isEditMode=true;
								contentid=getText(result.get("id"));
								typeid=getText(result.get("typeid"));
								subtypeid=getText(result.get("subtypeid"));
								setData(result);
							}
						}
					}
					break;

				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
				// Set after setData, so text filled in from the server does not mark the form as
				// changed.
				isLoaded=true;
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@SuppressWarnings("null")
	protected void setData(HashMap<String, Object> result) {
		String area=getText(result.get("area"));
		filter=area;
		// Area is comma-separated; with more than two parts only the third part onward is shown.
		// E.g. "a,b,c,d" shows "c,d" and "a,b,c" shows "c"; two or fewer parts are shown
		// unchanged. filter keeps the full value.
		if(area.length()>0){
			String areas[]=area.split(",");
			if(null!=areas&&areas.length>2){
				StringBuilder bu=new StringBuilder();
				for(int i=0;i<areas.length;i++){
					if(i>2){
						bu.append(",");
					}
					if(i>1)
						bu.append(areas[i]);
				}
				if(bu.length()>0)
					area=bu.toString();
			}
		}
		tv_area_objective.setText(getText(area));
		tv_industry_objective.setText(getText(result.get("industry")));
		tv_class_objective.setText(getText(result.get("category")));
		tv_salary_objective.setText(getText(result.get("expectsalary")));
		tv_salary_current_objective.setText(getText(result.get("currentsalary")));
	}
	
	/**
	 * Area, industry and category are required; the salaries may be empty. Each failed check also
	 * dismisses the wait dialog that doBack's save choice shows before calling here.
	 */
	private void addIntention(){
		String area=getText(tv_area_objective.getText());
		if(area.length()==0){
			showUtil.showToast(resourceUtil.getString(R.string.cmy_area_hint));
			dismissDialog();
			return;
		}
		String industry=getText(tv_industry_objective.getText());
		if(industry.length()==0){
			showUtil.showToast(resourceUtil.getString(R.string.cmy_industry_hint));
			dismissDialog();
			return;
		}
		String category=getText(tv_class_objective.getText());
		if(category.length()==0){
			showUtil.showToast(resourceUtil.getString(R.string.objective_class_hint));
			dismissDialog();
			return;
		}
		String expectsalary=getText(tv_salary_objective.getText());
		String currentsalary=getText(tv_salary_current_objective.getText());
		showDialog(resourceUtil.getString(R.string.load_wait));
		HashMap<String,String> parmas=new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		// Sends filter, the full area, rather than the shortened text shown in the view.
		parmas.put("area",filter);
		parmas.put("industry", industry);
		parmas.put("category", category);
		parmas.put("expectsalary", expectsalary);
		parmas.put("currentsalary", currentsalary);
		if(isEditMode){	
			parmas.put("contentid", getText(contentid));			
		}
		// With an existing record, the edit endpoint is used and contentid identifies the record.
		httpUtil.editIntention(isEditMode?"intentionedit":"intentionadd", parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String,Object> http_data=JsonUtil.parseJsonFinal(response.getContentAsString());
					if(null!=http_data){
						showUtil.showToast(getText(http_data.get("message")));
						// Only code 200 closes the screen; any other code shows the server message
						// and keeps the form open.
						if("200".equals(getText(http_data.get("code")))){
							if(!isIntention){
								isIntention=true;
								saveUtil.setIntToEditPop("isIntention", 1);
							}
							saveUtil.setStringToEditPop("intention", "1");
							saveUtil.setStringToEditPop("intention", "1");
							isChange=false;
							setBack();
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
			
			@Override
			public boolean stop() {
				return false;
			};
		});
	}
	
	private void setBack(){
		Intent it=new Intent();
		// Opened from the home screen, the caller gets isIntention; otherwise MyResumeActivity
		// gets isAdd, which is true when no record existed before this save.
		if(ismain){
			it.setClass(this, MainActivity.class);
			it.putExtra("isIntention", isIntention);
		}else{
			it.setClass(this, MyResumeActivity.class);
			it.putExtra("isAdd", !isEditMode);
		}
		setResult(RESULT_OK, it);
		finish();
	}
	
	

	@Override
	public void OnSearchFinish(View v, HashMap<String, Object> result) {
		if(null==result||result.size()==0){
			return;
		}
		switch (index) {
		case 1:
			String area=getText(result.get("area"));
			tv_area_objective.setText(area);
			// The view shows only the chosen area, while filter prefixes it with the header, e.g.
			// header X and area Y give "X,Y".
			filter=getText(result.get("header"))+","+area;
			break;
		case 2:
			tv_industry_objective.setText(getText(result.get(EnumUtil.SearchEnum.INDUSTRY.name())));
			break;
		case 3:
			tv_class_objective.setText(getText(result.get("name")));
			// Stores the ids so the next category popup receives them as its current value.
			typeid=getText(result.get("typeId"));
			subtypeid=getText(result.get("id"));
			break;
		case 4:
			tv_salary_objective.setText(getText(result.get(EnumUtil.SearchEnum.SALARY.name())));
			break;
		case 5:
			tv_salary_current_objective.setText(getText(result.get(EnumUtil.SearchEnum.SALARY.name())));
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Ignores text changes before the first load completes.
		if(isLoaded)
			isChange=true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}
	
	private void doBack(){
		// Asks whether to save. Saving reuses addIntention, which closes the screen only on
		// success; declining drops the changes and returns.
		if(isChange){
			HashMap<String,String> params=new HashMap<String, String>();
			params.put("msg", "是否保存求职意向信息？");
			params.put("cancal", "不保存");
			params.put("ok", "保存");
			showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
				@Override
				public void onClick(View v, boolean isok) {
					if(isok){
						showDialog(resourceUtil.getString(R.string.load_wait));
						addIntention();
					}else{
						isChange=false;
						setBack();
					}
				}
			});
		}else{
			setBack();
		}
	}
}
