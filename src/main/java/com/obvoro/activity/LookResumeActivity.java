/*
 * Shows another user's resume for one position and offers chat, remark, email and feedback actions
 * on it. onCreate reads the intent extras, builds the helpers, then getData requests the resume;
 * its callback fills the header and five sections by inflating one shared row layout per entry
 * through setResumeItemData with a type code from 0 to 4. A cover text view reveals the mobile
 * number on click and remembers this per positionid through SaveUtil, so later visits show the
 * number at once. doMenu picks an action from the clicked view's tag; the remark and email actions
 * both call updateResumestatus with status 1.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.entity.UserInfo;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ChartUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LookResumeActivity extends BaseActivity {
	
	// 布局
	private LinearLayout ll_content_objective_lookresume;
	private LinearLayout ll_content_work_lookresume;
	private LinearLayout ll_content_education_lookresume;
	private LinearLayout ll_content_skill_lookresume;
	private LinearLayout ll_content_remark_lookresume;
	private TextView tv_cover_lookresume;
	
	// 数据
	private String resumeid;     
	/**
	 * Keys the SaveUtil reveal flag, is sent with the resume request, and becomes the feedback
	 * contentid.
	 */
	private String  positionid;      //职位ID 
	private String userid;
	private boolean isLook;
	/**
	 * Starts as an empty object and is replaced by the parsed user when the response arrives; the
	 * cover click reads its mobile at click time.
	 */
	private UserInfo userInfo;
	private SaveUtil saveUtil;
	
	/**
	 * Overwritten by the intent extra in initData; the header is told to show the head only when
	 * this equals "2" as text.
	 */
	private String headstatus = "1"; // 头像状态
	private String contactstatus = "1";      //联系方式状态 
    private String remark;          // 备注
    /**
     * Set to "1" when updateResumestatus gets code 200.
     */
    private String viewmobile = "0";
    
    /**
     * Taken from the response's "user" object and passed on to the chat screen.
     */
    private String nickName;
    private String userHead;
	
	// 工具
	private LayoutInflater inflater;
	private ChartUtil chartUtil;
	/**
	 * Renders the user header into the action bar view in look mode.
	 */
	private MeUtil meUtil;
	
	private ArrayList<HashMap<String, Object>> intentions;      //获取求简历求意向条件   
	private ArrayList<HashMap<String, Object>> educations;      //获取教育背景  
	private ArrayList<HashMap<String, Object>> offices;      //获取工作经验  
	private ArrayList<HashMap<String, Object>> certificates;      //获取技能证书 
	private ArrayList<HashMap<String, Object>> remarks;      //获取自我评价  
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData because initData styles or wires tv_cover_lookresume,
		// and getData runs last so the views and httpUtil exist when its callback fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_resume);
		initView();
		initData();
		prepareLoading();
		getData();
	}

	private void initView() {
		setTitle("简历查阅");
		setActionBarLeft(true);
		ll_content_objective_lookresume = (LinearLayout) findViewById(R.id.ll_content_objective_lookresume);
		ll_content_work_lookresume = (LinearLayout) findViewById(R.id.ll_content_work_lookresume);
		ll_content_education_lookresume = (LinearLayout) findViewById(R.id.ll_content_education_lookresume);
		ll_content_skill_lookresume = (LinearLayout) findViewById(R.id.ll_content_skill_lookresume);
		ll_content_remark_lookresume = (LinearLayout) findViewById(R.id.ll_content_remark_lookresume);
		tv_cover_lookresume = (TextView) findViewById(R.id.tv_cover_lookresume);
		// The shared header's next arrow is hidden because this screen only views the resume.
		findViewById(R.id.iv_next_me).setVisibility(View.GONE);
	}
	
	private void initData() {
		userid = getIntent().getStringExtra("userid");
		positionid = getIntent().getStringExtra("positionid");
		headstatus = getIntent().getStringExtra("headstatus");
		resumeid  = getIntent().getStringExtra("resumeid");
		
		// Read from the intent, while the header gets look mode set to true in every case.
		isLook = getIntent().getBooleanExtra("isLook", false);
		
		userInfo = new UserInfo();
		meUtil = new MeUtil(this);
		meUtil.setShowAsView(view_actionbar);
		meUtil.setIsLook(true);
		inflater = getLayoutInflater();
		
		chartUtil = new ChartUtil(this);
		httpUtil = new HttpUtil(this);
		showUtil = new ShowUtil(this);
		saveUtil = new SaveUtil(this);
		
		// Already revealed for this position: only restyle now, and getData sets the number once
		// it is loaded; otherwise the number appears only after a click.
		if(saveUtil.getIsLook(positionid)){
			tv_cover_lookresume.setBackgroundColor(getResources().getColor(R.color.white));
			tv_cover_lookresume.setTextColor(getResources().getColor(R.color.black_jobinfo));
			tv_cover_lookresume.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		} else {
			tv_cover_lookresume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Shows the number, stores the flag for this position, then applies the same
					// style as the revealed branch.
					tv_cover_lookresume.setText(userInfo.getMobile());
					saveUtil.setIsLook(positionid);
					tv_cover_lookresume.setBackgroundColor(getResources().getColor(R.color.white));
					tv_cover_lookresume.setTextColor(getResources().getColor(R.color.black_jobinfo));
					tv_cover_lookresume.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
			});
		}
	}
	
	private void getData(){
 		
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", getText(userid));
		parmas.put("positionid", getText(positionid)); 
		httpUtil.getResumeinfo(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				// Loading and dialog are closed first, whatever the outcome.
				loadFinish();
				dismissDialog();
				// Status 0 means the request went through; any other status only shows a network
				// error toast.
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data != null){
						// Only code "200" fills the page; any other code shows a load failure
						// toast and the sections stay empty.
						if(getText(http_data.get("code")).equals("200")){
							HashMap<String, Object> user = (HashMap<String, Object>)http_data.get("user");
							if(user != null){
								nickName = getText(user.get("nickname"));
								userHead = getText(user.get("headforum"));
							}
							intentions = (ArrayList<HashMap<String, Object>>)http_data.get("intentions");
							educations = (ArrayList<HashMap<String, Object>>)http_data.get("educations");
							offices = (ArrayList<HashMap<String, Object>>)http_data.get("offices");
							certificates = (ArrayList<HashMap<String, Object>>)http_data.get("certificates");
							remarks = (ArrayList<HashMap<String, Object>>)http_data.get("remarks");
							
							
							// UserUtil builds the UserInfo from the "user" map, and remark is
							// seeded from it so a later status update resends the stored remark
							// unless the user enters a new one.
							userInfo = new UserUtil(LookResumeActivity.this).getUser(user);
							remark = userInfo.getRemark();
							meUtil.setHeader(userInfo, getText(headstatus).equals("2"));
							
							if(saveUtil.getIsLook(positionid)){
								tv_cover_lookresume.setText(userInfo.getMobile());
							}
							
							// Each list goes to its own section builder with the matching type
							// code.
							setIntentions(intentions);
							setEnducaton(educations);
							setOffice(offices);
							setCertificate(certificates);
							setRemarks(remarks);
						}else{
							showUtil.showToast("加载失败");
						}
			        }
					break;
				default:
					showUtil.showToast("网络异常");
					break;
				}

			}

			@Override
			public boolean stop() {
				return false;
			}
		});
		 
	}
	
	protected void setRemarks(ArrayList<HashMap<String, Object>> data) {
		// The section is made visible only when it has at least one entry; each entry gets one
		// read-only row.
		int size = data.size();
		if(size > 0){
			ll_content_remark_lookresume.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<size;i++){
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			setResumeItemData(4, view, data.get(i));
			// Edit controls of the shared row layout are hidden in every section here.
			view.findViewById(R.id.ll_edit_myresume_item).setVisibility(View.GONE);
			ll_content_remark_lookresume.addView(view);
		}
	}

	/**
	 * Job intention section, row type 0.
	 */
	protected void setIntentions(ArrayList<HashMap<String, Object>> data) {
		int size = data.size();
		if(size > 0){
			ll_content_objective_lookresume.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<size;i++){
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			setResumeItemData(0, view, data.get(i));
			view.findViewById(R.id.ll_edit_myresume_item).setVisibility(View.GONE);
			ll_content_objective_lookresume.addView(view);
		}
	}

	/**
	 * Skills and certificates section, row type 3.
	 */
	protected void setCertificate(ArrayList<HashMap<String, Object>> data) {
		int size = data.size();
		if(size > 0){
			ll_content_skill_lookresume.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<size;i++){
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			setResumeItemData(3, view, data.get(i));
			view.findViewById(R.id.ll_edit_myresume_item).setVisibility(View.GONE);
			ll_content_skill_lookresume.addView(view);
		}
	}

	/**
	 * Education section, row type 2.
	 */
	private void setEnducaton(ArrayList<HashMap<String, Object>> data) {
		int size = data.size();
		if(size > 0){
			ll_content_education_lookresume.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<size;i++){
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			setResumeItemData(2, view, data.get(i));
			view.findViewById(R.id.ll_edit_myresume_item).setVisibility(View.GONE);
			ll_content_education_lookresume.addView(view);
		}
	}

	/**
	 * Work experience section, row type 1.
	 */
	private void setOffice(ArrayList<HashMap<String, Object>> data) {  
		int size = data.size();
		if(size > 0){
			ll_content_work_lookresume.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<size;i++){
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			setResumeItemData(1, view, data.get(i));
			view.findViewById(R.id.ll_edit_myresume_item).setVisibility(View.GONE);
			ll_content_work_lookresume.addView(view);
		}
	}

	/**
	 * Picks up to three text fields from the entry by type code; for example starttime "2015.03",
	 * endtime "2017.06", department "Sales" and position "Lead" with type 1 give "2015.03-2017.06"
	 * and "Sales/Lead". An unknown type sets three empty strings, and a null entry leaves the row
	 * as inflated.
	 */
	private void setResumeItemData(int type, View view, HashMap<String, Object> data) {
		 if(data != null){
			 TextView tv_title1_myresume_item = (TextView) view.findViewById(R.id.tv_title1_myresume_item);
			 TextView tv_title2_myresume_item = (TextView) view.findViewById(R.id.tv_title2_myresume_item);
			 TextView tv_title3_myresume_item = (TextView) view.findViewById(R.id.tv_title3_myresume_item);
			 String title1 = "",title2 = "",title3 = "";
			 switch (type) {
			 case 0:  // 求职意向
				 title1 = getText(data.get("area"));
				 title2 = getText(data.get("industry"));
				 title3 = getText(data.get("category"));
				break;
			 case 1:  // 工作经验
				 title1 = getText(data.get("starttime")) + "-" + getText(data.get("endtime"));
				 title2 = getText(data.get("name"));
				 title3 = getText(data.get("department")) + "/" + getText(data.get("position"));
				break;
			 case 2:  // 教育经历
				 title1 = getText(data.get("starttime")) + "-" + getText(data.get("endtime"));
				 title2 = getText(data.get("name"));
				 title3 = getText(data.get("education")) + "/" + getText(data.get("professional"));
				break;
			 case 3:  // 证书技能
				 title1 = getText(data.get("name"));
				 // Single-line types hide the second and third lines, which still get "" below.
				 tv_title2_myresume_item.setVisibility(View.GONE);
				 tv_title3_myresume_item.setVisibility(View.GONE);
				break;
			 case 4:  // 自我评价
				 title1 = getText(data.get("remark"));
				 tv_title2_myresume_item.setVisibility(View.GONE);
				 tv_title3_myresume_item.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			 tv_title1_myresume_item.setText(title1);
			 tv_title2_myresume_item.setText(title2);
			 tv_title3_myresume_item.setText(title3);
		 }
	}
	
	/**
	 * 1 聊天 2 备注 3 发送简历到邮箱 4 反馈
	 */
	public void doMenu(View view){
		// The tag must hold a number as text, or Integer.valueOf throws.
		int tag = Integer.valueOf(view.getTag().toString());
		switch (tag) {
		case 1:
			Intent intent_chat = new Intent(this,ChatActivity.class);
			// The chat peer id is the user id prefixed with "zp", and the head URL is the stored
			// head path appended to a fixed upload base.
			intent_chat.putExtra("userId", "zp" + userid);
			intent_chat.putExtra("userName", nickName);
			intent_chat.putExtra("userHead", "http://www.jobsite.example/cms/upfile" + userHead);
			startActivity(intent_chat);
			break;
		case 2:
			HashMap<String, String> params = new HashMap<String, String>();
			// These keys configure the input dialog in ShowUtil.showAlert; the confirmed text
			// comes back as the dialog view's tag.
			params.put("input", "");
			params.put("cancal", "取消");
			params.put("ok", "确认");
			params.put("msg", "输入备注信息");
			showUtil.showAlert(rl_main_base, params , new JobsListener.OnAlertListener() {
				@Override
				public void onClick(View view, boolean isOk) {
					if(isOk){
						// The new remark replaces the field before the update, since
						// updateResumestatus sends whatever remark holds then.
						remark = view.getTag().toString();
						updateResumestatus(1);
					}
				}
			});
			break;
		case 3:
			final HashMap<String, String> params_email = new HashMap<String, String>();
			params_email.put("input", "");
			params_email.put("cancal", "取消");
			params_email.put("ok", "确认");
			params_email.put("msg", "请输入邮箱地址");
			showUtil.showAlert(rl_main_base, params_email , new JobsListener.OnAlertListener() {
				@Override
				public void onClick(View view, boolean isOk) {
					if(isOk){
						String email = view.getTag().toString();
						// The status update and the email request are started one after the other,
						// and each reports its own result.
						updateResumestatus(1);
						sendResume(email);
					}
				}
			});
			break;
		case 4:
			// Feedback is opened for this position with content type 1.
			Intent intent = new Intent(this,RebackActivity.class);
			intent.putExtra("isReback", true);
			intent.putExtra("contentid", positionid);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the resume by id to the given address and toasts the server's message; a failed
	 * request only closes the dialog.
	 */
	protected void sendResume(String email) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("email", getText(email));
		parmas.put("resumeid", getText(resumeid)); 
		showDialog("正在发送...");
		httpUtil.sendResume(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data != null){
						showUtil.showToast(getText(http_data.get("message")));
			        }
					break;
				default:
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
	 * Posts user id, resume id, the given status and the current remark; both callers pass 1.
	 */
	protected void updateResumestatus(int status) {
		showDialog(resourceUtil.getString(R.string.load_wait));
		
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", getText(userid));
		parmas.put("resumeid", getText(resumeid));
		parmas.put("status", getText(String.valueOf(status)));
		parmas.put("remark", getText(remark)); 
		httpUtil.updateResumestatus(parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				loadFinish();
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data != null){
						String code = getText(http_data.get("code"));
						// The server message is toasted for any code, and only code "200" marks
						// the mobile as viewed.
						showUtil.showToast(getText(http_data.get("message")));
						if(code.equals("200")){
							viewmobile = "1";
						}
			        }
					break;
				default:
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
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		finish();
	}
}
