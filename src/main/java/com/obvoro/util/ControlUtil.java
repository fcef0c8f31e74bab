/*
 * Drives three screens of a company account area from one object: the company profile form, the
 * current user's own profile, and a list of sub-accounts that can be added, edited and deleted.
 * The host activity calls one of setAuditMode, setManagerMode or setManageAccountMode first; each
 * binds its views from the activity once and loads data over HttpUtil, and the callbacks write the
 * replies back into the views. Role strings read in the constructor (type and isHR) decide which
 * fields are editable and which buttons show. Shared flags isDeleteMode, isSelectAll and
 * isInputMode tie the list, its bottom button and the add/edit popup together, and doBack unwinds
 * them in order. A single loading dialog is shown before each request and dismissed in every
 * callback.
 */
package com.obvoro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.ControlActivity;
import com.obvoro.activity.MeActivity;
import com.obvoro.adapter.ControlAdapter;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;
import com.obvoro.login.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Is both the click listener for every bound view and the search listener for the pick-from-list
 * popups, so onClick and OnSearchFinish route on view ids and view tags.
 */
public class ControlUtil implements View.OnClickListener, JobsListener.OnSearchListener{

	private BaseActivity activity;
	private Dialog dialog;
	/**
	 * Taken from the application singleton in the constructor; onActivityResult fetches it again
	 * if it is null.
	 */
	private ResourceUtil resourceUtil;
	private ShowUtil showUtil;
	//完善企业资料
	private EditText et_cmyname;
	private EditText et_area;
	private EditText et_address;
	private EditText et_scale;
	private EditText et_nature;
	private EditText et_industry;
	private EditText et_stern;
	private Button bt_save;
	private HttpUtil httpUtil;
	/**
	 * auditMap caches the company profile and userMap caches the user reply; once set, the
	 * matching mode method skips its request.
	 */
	private HashMap<String, Object> auditMap,userMap;
	
	//子账号管理
	private ListView listview_manage_account;
	private Button bt_add_manage_account,bt_addbottom_manage_account,
	bt_cancal_sdialog,bt_ok_sdialog;
	private ControlAdapter adapter;
	/**
	 * Rows of the sub-account list. It is created once in setManageAccountMode and only cleared or
	 * changed in place, so the adapter keeps the same reference.
	 */
	private ArrayList<HashMap<String,Object>> list ;
	/**
	 * rl_main_base is the anchor view passed to every popup and is replaced on each mode call;
	 * view_control is the add/edit overlay.
	 */
	private View view_control,rl_main_base;//全局
	private LinearLayout ll_edit_company_resume;//删除
	private TextView tv_address_sdialog,tv_bottom;
	private LinearLayout ll_control_item,
	ll_address_sdialog,ll_phone_sdialog,ll_pwd_sdialog,ll_job_sdialog,ll_listcontains;
	private EditText et_phone_sdialog,et_pwd_sdialog,et_job_sdialog;
	private LinearLayout ll_audit_edit;
	/**
	 * Full comma-separated area of the sub-account being added or edited, as sent to the server;
	 * the popup text shows only a shortened form of it.
	 */
	private String mFilter;
	
	/**
	 * Role string from saved settings: "2" gets read-only or restricted screens, and "3" gets the
	 * floating bottom add button. The default "3" is replaced in the constructor.
	 */
	private String type = "3";
	private boolean isSelectAll = false;//全选
	private boolean isDeleteMode = false;//删除模式
	/**
	 * Set from the "selectarea" field of list, add and edit replies.
	 */
	private String selectarea ;//选中地区
	/**
	 * True while the add/edit overlay is open; updateBottom does not switch buttons while it is
	 * set.
	 */
	private boolean isInputMode= false;
	private int delType = 6;
	
	//管理员
	private EditText et_loginname_manager;//登录名
	private EditText et_pwd_manager;//密码
	private EditText et_name_manager;//用户名
	private EditText et_sex_manager;//性别
	private EditText et_job_manager;//职位
	private EditText et_mobile_manager,et_email_manager;//电话,邮箱
	private ImageView iv_header_manager;
	private Button bt_save_manager;
	
	//本地图片相关
	private PhotosUtil photosUtil;
	private File photoFile;
	private File logoFile;
	private String logoPath;
	private boolean isHR = false;
	private ImageLoader imageLoader;
	private View view_actionbar;
	
	/**
	 * Needs the application's save utility to return non-null regtype and type values, because
	 * regtype is compared with equals and type is compared later in every init method.
	 */
	public ControlUtil(BaseActivity activity) {
		this.activity = activity;
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
		isHR = JobsAppliaction.getInstance().getSaveUtil().getRegtype().equals("2");
		type = JobsAppliaction.getInstance().getSaveUtil().getType();
	}

	/**
	 * 完善资料模式
	 */
	public void setAuditMode(View view){
		// Views are bound only on the first call; after that the method only updates the anchor
		// and, if needed, loads data.
		if(et_cmyname==null)initAuditView();
		rl_main_base = view;
		// The request runs only once per instance: after a 200 reply, auditMap is non-null and
		// later calls just reuse the filled form.
		if(auditMap==null){
			SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();
			String companyid = saveUtil.getStringFromEditPop("companyid");
			// Without a saved company id there is nothing to load, so it returns before the
			// loading dialog is shown.
			if(companyid.length()==0)return;
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("companyid", companyid);
			parmas.put("userid",saveUtil.getUserId());
			showDialog();
			httpUtil.getCompanyInfo(parmas,new AjaxCallBack() {

				@Override
				public boolean stop() {
					return false;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void callBack(ResponseEntity arg0) {
					// Runs before the status check, so the loading dialog closes on success, on a
					// server error and on a transport failure.
					dismiss();
					switch (arg0.getStatus()) {
					case 0:// 成功
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
						String status = http_data.get("code")+"";
						if("200".equals(status)){
							// The company name comes from the "user" object, while the other six
							// fields come from the "company" object; both are copied into auditMap
							// under the keys setAuditInfo reads.
							HashMap<String, Object> userMap = (HashMap<String, Object>) http_data.get("user");
							auditMap = new HashMap<String, Object>();
							auditMap.put("companyname", getText(userMap.get("companyname")));
							
							HashMap<String, Object> companyMap = (HashMap<String, Object>) http_data.get("company");
							
							auditMap.put("area", getText(companyMap.get("area")));
							auditMap.put("address", getText(companyMap.get("address")));
							auditMap.put("scale", getText(companyMap.get("scale")));
							auditMap.put("industry", getText(companyMap.get("industry")));
							// The server key "property" fills the nature field, and "welfare"
							// fills the field bound as et_stern.
							auditMap.put("property", getText(companyMap.get("property")));
							auditMap.put("welfare", getText(companyMap.get("welfare")));
							setAuditInfo(auditMap);
						}else{
							showUtil.showToast(getText(http_data.get("message")));
						}
						break;
					default:
						showUtil.showToast("请求失败");
						break;
					}
				}
			});
		}
	}

	/**
	 * 个人信息模式
	 * @param view
	 */
	public void setManagerMode(View view,View view_actionbar) {
		this.view_actionbar = view_actionbar;
		// Same lazy binding as the audit mode; the action bar view is kept because the avatar
		// picker is anchored on it.
		if(et_loginname_manager==null)initManagerView();
		rl_main_base = view;
		// Loads once: after a 200 reply userMap holds the "result" object, and later calls skip
		// the request.
		if(userMap==null){
			showDialog();
			HashMap<String, String> parmas = new HashMap<String, String>();
			SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();
			parmas.put("mobile",saveUtil.getMobile() );
			parmas.put("userid",saveUtil.getUserId());
			httpUtil.getUserInfo(parmas,new AjaxCallBack() {

				@Override
				public boolean stop() {
					return false;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void callBack(ResponseEntity arg0) {
					dismiss();
					switch (arg0.getStatus()) {
					case 0:// 成功
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
						String status = http_data.get("code")+"";
						if("200".equals(status)){
							userMap = (HashMap<String, Object>) http_data.get("result");
							setManagerInfo(userMap);
						}else{
							showUtil.showToast(getText(http_data.get("message")));
						}					
						break;
					default:
						showUtil.showToast("请求失败");
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 获取数据源
	 * @return
	 */
	public ArrayList<HashMap<String,Object>> getList(){
		return list;
	}
	
	/**
	 * 展示 编辑页面
	 * @param isEdit
	 */
	public void showEdit(boolean isEdit) {
		// Does nothing while the delete bar is already visible, so a repeated request keeps the
		// current selection.
		if(ll_edit_company_resume!=null&&ll_edit_company_resume.getVisibility()==View.VISIBLE)return;
		isDeleteMode = isEdit;
		ll_edit_company_resume.setVisibility(isEdit?View.VISIBLE:View.GONE);
		updateView();
		updateBottom();
		adapter.setDelete(true);
	}
	/**
	 * 子账号管理
	 * @param view
	 */
	public void setManageAccountMode(View view){
		rl_main_base = view;
		if(listview_manage_account==null){
			initManageAccountView();
			adapter = new ControlAdapter(activity);
			list = new ArrayList<HashMap<String,Object>>();
			adapter.setList(list);
			adapter.setHandler(handler);
			listview_manage_account.setAdapter(adapter);
			listview_manage_account.setOnItemClickListener(listener);
		}
		showDialog();
		getAccountlist();
	}
	
	/**
	 * 子管理人员列表 item点击
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			handler.sendEmptyMessage(arg2);
		}
	};
	
	/**
	 * 点击对应的子管理人员
	 */
	private Handler handler = new Handler(){
		// msg.what is a row index into list; the row is opened in the popup in edit mode at that
		// position.
		public void handleMessage(Message msg) {
			if(list==null)return;
			setControlData(list.get(msg.what),true,msg.what);
		};
	};
	
	/**
	 * 初始化 界面
	 */
	private void initManageAccountView() {
		view_control = activity.findViewById(R.id.view_control);
		listview_manage_account = (ListView) activity.findViewById(R.id.listview_manage_account);
		ll_edit_company_resume = (LinearLayout) activity.findViewById(R.id.ll_edit_company_resume);
		ll_listcontains = (LinearLayout) activity.findViewById(R.id.ll_listcontains);
		bt_add_manage_account = (Button) activity.findViewById(R.id.bt_add_manage_account);
		bt_addbottom_manage_account = (Button) activity.findViewById(R.id.bt_addbottom_manage_account);
		tv_bottom = (TextView) activity.findViewById(R.id.tv_bottom);
		
		bt_add_manage_account.setOnClickListener(this);
		bt_addbottom_manage_account.setOnClickListener(this);
		// Users without the HR regtype get a touch helper on the ll_show_dialog view together with
		// the overlay.
		if(!isHR)
		new TouchUtil().setOnTouch(activity.findViewById(R.id.ll_show_dialog), view_control, true);
		
		// For type "2", the top button is hidden and both buttons take the ctl_dimission label
		// instead of the add label.
		if(type.equals("2")) {
			bt_add_manage_account.setVisibility(View.GONE);
			bt_add_manage_account.setText(resourceUtil.getString(R.string.ctl_dimission));
			bt_addbottom_manage_account.setText(resourceUtil.getString(R.string.ctl_dimission));
		}
		// Only type "3" uses the floating bottom button, so only it needs the first layout check.
		if(type.equals("3")) {
			updateBottom();
		}
	}
	
	private void initManagerView() {
		et_loginname_manager= (EditText) activity.findViewById(R.id.et_loginname_manager);
		et_pwd_manager= (EditText) activity.findViewById(R.id.et_pwd_manager);
		et_name_manager= (EditText) activity.findViewById(R.id.et_name_manager);
		et_sex_manager= (EditText) activity.findViewById(R.id.et_sex_manager);
		et_job_manager= (EditText) activity.findViewById(R.id.et_job_manager);
		et_mobile_manager= (EditText) activity.findViewById(R.id.et_mobile_manager);
		et_email_manager= (EditText) activity.findViewById(R.id.et_email_manager);
		iv_header_manager= (ImageView) activity.findViewById(R.id.iv_header_manager);
		bt_save_manager= (Button) activity.findViewById(R.id.bt_save_manager);
		
		// The login name always shows the saved mobile number and is never editable. Type "2"
		// users also lose the other profile fields and the avatar, but the password field stays
		// editable.
		et_loginname_manager.setEnabled(false);
		if(type.equals("2")) {
			et_name_manager.setEnabled(false);
			et_sex_manager.setEnabled(false);
			et_job_manager.setEnabled(false);
			et_email_manager.setEnabled(false);
			iv_header_manager.setEnabled(false);
			et_mobile_manager.setEnabled(false);
		}
		bt_save_manager.setOnClickListener(this);
		iv_header_manager.setOnClickListener(this);
	}
	
	private void initAuditView() {
		et_cmyname = (EditText) activity.findViewById(R.id.et_cmyname);
		et_area= (EditText) activity.findViewById(R.id.et_area);
		et_address= (EditText) activity.findViewById(R.id.et_address);
		et_scale= (EditText) activity.findViewById(R.id.et_scale);
		et_nature= (EditText) activity.findViewById(R.id.et_nature);
		et_industry= (EditText) activity.findViewById(R.id.et_industry);
		et_stern= (EditText) activity.findViewById(R.id.et_stern);
		bt_save= (Button) activity.findViewById(R.id.bt_save);
		ll_audit_edit= (LinearLayout) activity.findViewById(R.id.ll_audit_edit);
	
		// Only HR users with type "2" get a read-only form: fields are disabled, their backgrounds
		// are made transparent, the edit bar is hidden and the seven required-field markers are
		// removed.
		if(isHR) {
			if(type.equals("2")) {
				//审核员 设置不可编辑
				int color = activity.getResources().getColor(R.color.transparent);
				et_cmyname.setEnabled(false);
				et_area.setEnabled(false);
				et_address.setEnabled(false);
				et_scale.setEnabled(false);
				et_nature.setEnabled(false);
				et_industry.setEnabled(false);
				et_stern.setEnabled(false);
				et_industry.setEnabled(false);
				et_cmyname.setBackgroundColor(color);
				et_area.setBackgroundColor(color);
				et_address.setBackgroundColor(color);
				et_scale.setBackgroundColor(color);
				et_nature.setBackgroundColor(color);
				et_industry.setBackgroundColor(color);
				et_stern.setBackgroundColor(color);
				et_industry.setBackgroundColor(color);
				ll_audit_edit.setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star0).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star1).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star2).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star3).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star4).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star5).setVisibility(View.GONE);
				activity.findViewById(R.id.iv_star6).setVisibility(View.GONE);
			}
			
			JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("status");
		}
		// Area, scale, nature, industry and the et_stern field open pickers on tap instead of
		// relying only on typing; the address and name fields are typed directly.
		bt_save.setOnClickListener(this);
		et_area.setOnClickListener(this);
		et_scale.setOnClickListener(this);
		et_nature.setOnClickListener(this);
		et_industry.setOnClickListener(this);
		et_stern.setOnClickListener(this);
	}

	private void setAuditInfo(HashMap<String, Object> data){
		// A null or empty map leaves whatever text the fields already hold.
		if(data!=null&&data.size()!=0){
			et_cmyname.setText(getText(data.get("companyname")));
			et_area.setText(getText(data.get("area")));
			et_address.setText(getText(data.get("address")));
			et_scale.setText(getText(data.get("scale")));
			et_nature.setText(getText(data.get("property")));
			et_industry.setText(getText(data.get("industry")));
			et_stern.setText(getText(data.get("welfare")));
		}
	}
	/**
	 * 显示个人信息
	 * @param data
	 */
	private void setManagerInfo(HashMap<String, Object> data){
		if(data!=null&&data.size()!=0){
			et_loginname_manager.setText(JobsAppliaction.getInstance().getSaveUtil().getMobile());
			et_name_manager.setText(getText(data.get("username")));
			// Only a sex value of exactly "2" displays as 女; any other value, including a missing
			// one, displays as 男. doSaveManager maps the text back the same way.
			boolean isWoman = getText(data.get("sex")).equals("2");
			et_sex_manager.setText(!isWoman?"男":"女");
			// The password shown comes from saved settings, not from the server reply.
			et_pwd_manager.setText(JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("password"));
			// The reply key is spelled "postion" here; doSaveManager sends the value back under
			// "position".
			et_job_manager.setText(getText(data.get("postion")));
			et_mobile_manager.setText(getText(data.get("usephone")));
			et_email_manager.setText(getText(data.get("email")));
			String uri = "http://www.app.example/cms/upfile"+data.get("headphoto");
			imageLoader.displayImage(uri,iv_header_manager);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.et_area:
			// The "isSingle" tag on the anchor view is set before the address dialog opens.
			rl_main_base.setTag("isSingle");
			new AddressUtil(activity, activity).showDialog(rl_main_base, new JobsListener.OnSearchListener() {
				
				@Override
				public void OnSearchFinish(View view, HashMap<String, Object> result) {
					if(result!=null&&result.size()!=0){
						String area = getText(result.get("area"));
						if(area.length()==0)return;
						// The chosen header and area are stored together as "header,area"; an
						// empty area leaves the field unchanged.
						et_area.setText(result.get("header")+","+area);
					}
				}
			},getText(et_area.getText()),false);
			break;
		case R.id.et_scale:
			// Picker results come back through OnSearchFinish, which tells the fields apart by the
			// SearchEnum stored in the popup's view tag.
			showUtil.showEditPop(EnumUtil.SearchEnum.SCALE,rl_main_base,this,getText(et_scale.getText()));
			break;
		case R.id.et_nature:
			showUtil.showEditPop(EnumUtil.SearchEnum.NATURE,rl_main_base,this,getText(et_nature.getText()));
			break;
		case R.id.et_industry:
			showUtil.showEditPop(EnumUtil.SearchEnum.INDUSTRY,rl_main_base,this,getText(et_industry.getText()));
			break;
		case R.id.et_stern:
			showUtil.showEditPop(EnumUtil.SearchEnum.STERN,rl_main_base,this,getText(et_stern.getText()));
			break;	
		case R.id.bt_save://企业资料
			// Type "2" users can look at the company form but cannot submit it.
			if(type.equals("2")) {
				showUtil.showToast("只有管理员才能操作");
				return;
			}
			
			// Fields are checked top to bottom, and the hint of the first empty one is shown as
			// the message. For example, if the name is filled and the area is blank, the area hint
			// is shown and nothing is sent.
			String name = getText(et_cmyname.getText());
			if(name.length()==0){
				showUtil.showToast(getText(et_cmyname.getHint()));
				return;
			}
			String area = getText(et_area.getText());
			if(area.length()==0){
				showUtil.showToast(getText(et_area.getHint()));
				return;
			}
			String address = getText(et_address.getText());
			if(address.length()==0){
				showUtil.showToast(getText(et_address.getHint()));
				return;
			}
			String scale = getText(et_scale.getText());
			if(scale.length()==0){
				showUtil.showToast(getText(et_scale.getHint()));
				return;
			}
			String property = getText(et_nature.getText());
			if(property.length()==0){
				showUtil.showToast(getText(et_nature.getHint()));
				return;
			}
			String industry = getText(et_industry.getText());
			if(industry.length()==0){
				showUtil.showToast(getText(et_industry.getHint()));
				return;
			}
			String welfare = getText(et_stern.getText());
			if(welfare.length()==0){
				showUtil.showToast(getText(et_stern.getHint()));
				return;
			}
			// Company id and user id come from saved settings, not from the form.
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("name", name);
			parmas.put("userid", getText(JobsAppliaction.getInstance().getSaveUtil().getUserId()));
			parmas.put("companyid", getText(JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("companyid")));
			parmas.put("area", getText(area));
			parmas.put("address", getText(address));
			parmas.put("scale", getText(scale));
			parmas.put("property", getText(property));
			parmas.put("industry", getText(industry));
			parmas.put("welfare", getText(welfare));
			doSave(parmas);
			break;
			
			
		// Both add buttons share one action: in delete mode they delete the checked rows,
		// otherwise they open the empty add popup.
		case R.id.bt_add_manage_account://添加
		case R.id.bt_addbottom_manage_account:
			if(isDeleteMode){
				doDelete();
				return;
			}
			view_control.setVisibility(View.VISIBLE);
			/**初始化弹出控制*/
			initControlPop();
			break;
			
			
		case R.id.iv_header_manager://位置头像
			// The picker is only offered once setManagerMode has supplied an action bar anchor.
			if(view_actionbar!=null)
				showUtil.showPhotosMethod(activity,view_actionbar, new JobsListener.OnPhotoMethodListener() {
	       			public void onMethodChecked(View view) {
	       				switch (view.getId()) {
						case R.id.bt_tackphotos_audit:// 拍照
							if(photosUtil==null)photosUtil = new PhotosUtil(activity);
							
							// Keeps the capture target file; onActivityResult request 0 crops this
							// file.
							photoFile = photosUtil.takePhotoIntent(activity,0);
							break;	
						default:
							break;
						}
	       			}
	       		});
       			break;
       		case R.id.bt_save_manager:
			doSaveManager();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sends the quit request for the current user; the server message is shown for any parsed
	 * reply, and only code 200 logs out.
	 */
	public void requesDismiss() {
		showDialog();
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid",JobsAppliaction.getInstance().getSaveUtil().getUserId());
		httpUtil.quitRequest(parmas,new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){
						showUtil.showToast(getText(http_data.get("message")));
						if(getText(http_data.get("code")).equals("200")){
							doDismiss();
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
		});
	}
	
	private void doDismiss() {
		// All activities tracked by the application are closed before the login screen starts, and
		// then this activity finishes too.
		JobsAppliaction.getInstance().clearActivity();
		Intent intent = new Intent(activity,LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	@SuppressWarnings("unchecked")
	private void doAdd(HashMap<String, String> parmas) {
		showDialog();
		parmas.put("userid",JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("companyid",JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("companyid"));

		httpUtil.addAccount(parmas,new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				// The overlay closes and input mode ends before the status is checked, so the
				// popup goes away even when the add fails.
				view_control.setVisibility(View.GONE);
				isInputMode = false;
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){
						showUtil.showToast(getText(http_data.get("message")));
						
						if(getText(http_data.get("code")).equals("200")){
							selectarea  = getText(http_data.get("selectarea"));
							HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("result");
							if(map!=null){
								// The new account is inserted at index 0, the top of the list, and
								// the bottom button check runs again because the list grew.
								list.add(0, map);
								adapter.notifyDataSetChanged();
								updateBottom();
							}
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void doEdit(final int position, HashMap<String, String> parmas) {
		showDialog();
		parmas.put("companyid",JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("companyid"));
		
		
		httpUtil.accountEdit(parmas,new AjaxCallBack() {
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				view_control.setVisibility(View.GONE);
				isInputMode = false;
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){
						showUtil.showToast(getText(http_data.get("message")));
						if(getText(http_data.get("code")).equals("200")){
							selectarea  = getText(http_data.get("selectarea"));
							HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("result");
							if(map!=null){
								list.set(position, map);
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
		});
	}

	private void doDelete() {
		// The adapter's check map holds the chosen rows; its values are the ids that get sent.
		HashMap<String, Object> map = adapter.getCheckMap();
		if(map.size()==0){
			showUtil.showToast(resourceUtil.getString(R.string.project_nochoice));
			return;
		}    
		StringBuilder deleteIds = new StringBuilder();
		if(isDeleteMode){
			// Joins the ids with commas and empties the check map as it goes; for example, values
			// 12 and 15 give "12,15".
			Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
			int i = 0;
			while(it.hasNext()){
				Map.Entry<String, Object> entry = it.next();
				String id = getText(entry.getValue());
				if(i>0)deleteIds.append(",");
				deleteIds.append(id);
				it.remove();
				i++;
			}
			showDialog();
			HashMap<String, String> parmas = new HashMap<String, String>(); 
			// The joined ids are sent under the key "contentid".
			parmas.put("contentid", deleteIds.toString());
			Tools.Log("deleteIds.toString()="+deleteIds.toString());
			
			httpUtil.delAccount(parmas,new AjaxCallBack() {

				@Override
				public boolean stop() {
					return false;
				}
				
				@Override
				public void callBack(ResponseEntity arg0) {
					dismiss();
					switch (arg0.getStatus()) {
					case 0:// 成功
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
						if(http_data!=null){
							showUtil.showToast(getText(http_data.get("message")));
							if(getText(http_data.get("code")).equals("200")){//成功
								// Removes every row whose "userid" exactly matches one of the sent
								// ids; rows with an empty userid are kept.
								Iterator<HashMap<String, Object>> lists = list.iterator();
								while(lists.hasNext()){
									HashMap<String, Object> item = lists.next();
									Tools.Log("item.get(\"id\")="+item.get("id"));
									String id = getText(item.get("userid"));
									if(id.length()>0&&Arrays.asList(deleteIds.toString().split(",")).contains(id)){
										lists.remove();
									}
								}							
								// Hands the now-empty check map back to the adapter and then
								// resets the select-all and delete flags, the bar and the button
								// labels to the normal state.
								adapter.setHashMap(map);
								//恢复默认状态
								isDeleteMode = false;
								isSelectAll = false;
								ll_edit_company_resume.setVisibility(View.GONE);
								adapter.setDelete(false);
								adapter.setSelectAll(false);
								updateView();
								if(type.equals("3")) {
									updateBottom();
								}
							}
						}
						break;
					default:
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						break;
					}
				}
			});
		}

	}

	/**
	 * Decides after layout whether the add button should move to the bottom of the screen. It only
	 * ever switches to the bottom button; other code never switches it back.
	 */
	public void updateBottom() {
		ViewTreeObserver observer = tv_bottom.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = tv_bottom.getHeight();
				int[] location = new int[2];
				tv_bottom.getLocationOnScreen(location);
				boolean isShow = false;
				// A zero height is treated like the view being off screen.
				if(height==0)isShow = true;
				Tools.Log("height="+height +" location1="+location[1]);
				// The bottom text counts as hidden when its top edge, minus 10 px, is below the
				// screen height less the smart bar height. For example, with a 1920 px screen, a 0
				// px bar and a top at 1940, 1930 > 1920, so the bottom button is used.
				if(location[1]-10>Utility.getsH(tv_bottom.getContext())-Tools.getSmartBarHeight(activity))isShow = true;
				if(isShow&&!isInputMode){
					if(type.equals("3")) {
						bt_addbottom_manage_account.setVisibility(View.VISIBLE);
						// The 150 px bottom padding keeps the last rows from sitting under the
						// floating button.
						ll_listcontains.setPadding(0, 0, 0, 150);
					}
					bt_add_manage_account.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only the password is required; the other profile fields are sent as they are, even when
	 * empty.
	 */
	private void doSaveManager() {
		HashMap<String, String> parmas = new HashMap<String, String>(); 
		parmas.put("username",getText(et_name_manager.getText()));
		String pwd = getText(et_pwd_manager.getText());
		if(pwd.length()==0){
			showUtil.showToast(resourceUtil.getString(R.string.login_psd_input));
			return;
		}
		parmas.put("password", pwd);
		String sexStr = getText(et_sex_manager.getText());
		if(sexStr.equals("女")){
			sexStr = "2";//女
		}else{
			sexStr = "1";//男
		}
		parmas.put("sex", sexStr);
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("position", getText(et_job_manager.getText()));
		// The mobile sent is the login name field, which is not editable; the editable phone field
		// goes as "usephone".
		parmas.put("mobile", getText(et_loginname_manager.getText()));	
		parmas.put("usephone", getText(et_mobile_manager.getText()));
		parmas.put("email", getText(et_email_manager.getText()));	
		showDialog();
		httpUtil.editUserInfo(parmas,new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					// An empty reply shows the connect error message, and any non-null reply then
					// also shows its server message.
					if(http_data==null||http_data.size()==0){
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					}
					if(http_data!=null){
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
		});
		
	}

	/**
	 * Handles the delete bar actions by the view's tag: "all" toggles select-all and flips the
	 * label, and "cancal" leaves delete mode. The view must be a TextView with a non-null tag.
	 */
	public void doEdit(View view) {
		String tag = view.getTag().toString();
		TextView textView = (TextView) view;
		if(tag.equals("all")){
			if(!isSelectAll){
				textView.setText(resourceUtil.getString(R.string.project_cancalall));
				isSelectAll = true;
			}else{
				textView.setText(resourceUtil.getString(R.string.project_selectall));
				isSelectAll = false;
			}
			adapter.setSelectAll(isSelectAll);
		}else if(tag.equals("cancal")){
			adapter.setDelete(false);
			ll_edit_company_resume.setVisibility(View.GONE);
			isSelectAll = false;
			isDeleteMode = false;
			adapter.setSelectAll(isSelectAll);
			updateView();
		}
	}
	
	/**
	 * Button labels follow isDeleteMode: the delete label in delete mode, the add label otherwise;
	 * the delete bar is shown or hidden to match.
	 */
	public void updateView() {
		if(isDeleteMode){
			ll_edit_company_resume.setVisibility(View.VISIBLE);
			bt_add_manage_account.setText(resourceUtil.getString(R.string.project_delete));
			bt_addbottom_manage_account.setText(resourceUtil.getString(R.string.project_delete));
		}else{
			ll_edit_company_resume.setVisibility(View.GONE);
			bt_add_manage_account.setText(resourceUtil.getString(R.string.ctl_add));
			bt_addbottom_manage_account.setText(resourceUtil.getString(R.string.ctl_add));
		}		
	}

	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> result) {
		if(result!=null&&result.size()!=0){
			Iterator<Map.Entry<String, Object>> it =  result.entrySet().iterator();
			// The popup's view tag is the SearchEnum that says which field to fill.
			EnumUtil.SearchEnum status = (EnumUtil.SearchEnum) view.getTag();
			String content = "";
			if(status!=null){
				// Keeps the value of the last entry the iterator returns, so the reply is expected
				// to hold a single entry.
				while(it.hasNext()){
					Map.Entry<String, Object> entry = it.next();
					content = getText(entry.getValue());
				 }
				// An empty choice becomes the dialog_unlimit text for every field except ADDRESS,
				// which keeps its old text when the choice is empty.
				if(content.length()==0&&status!=EnumUtil.SearchEnum.ADDRESS)
					content = resourceUtil.getString(R.string.dialog_unlimit);
				switch (status) {
				case ADDRESS:
					if(content.length()>0)et_area.setText(content);
					
					break;
				case INDUSTRY:
					et_industry.setText(content);
					
					break;
				case SCALE:
					et_scale.setText(content);
					
					break;
				case NATURE:
					et_nature.setText(content);
					
					break;
				case STERN:
					et_stern.setText(content);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Turns any value into trimmed text, using "" for null and for the literal text "null". For
	 * example, " abc " gives "abc", and a null map value gives "".
	 */
	public String getText(Object obj){
		String s;
		if(obj!=null){
			s = String.valueOf(obj).trim();
			if(s.equals("null"))s="";
		}else{
			s = "";
		}
		return s;
	}
	

	@SuppressWarnings("unchecked")
	private void doSave(final HashMap<String, String> parmas) {
		showDialog();
		parmas.put("name", parmas.get("name"));
		parmas.put("userid", getText(JobsAppliaction.getInstance().getSaveUtil().getUserId()));
		parmas.put("companyid",parmas.get("companyid"));
		parmas.put("area",parmas.get("area"));
		parmas.put("address",parmas.get("address"));
		parmas.put("scale", parmas.get("scale"));
		parmas.put("property", parmas.get("property"));
		parmas.put("industry", parmas.get("industry"));
		parmas.put("welfare", parmas.get("welfare"));
		httpUtil.companyEdit("2",parmas,new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					String status = http_data.get("code")+"";
					// On code 200, the submitted area, company id, welfare and name are saved
					// locally along with status "5".
					if("200".equals(status)){
						SaveUtil saveUtil = JobsAppliaction.getInstance().getSaveUtil();
						saveUtil.setStringToEditPop("area", parmas.get("area"));
						saveUtil.setStringToEditPop("companyid", parmas.get("companyid"));
						saveUtil.setStringToEditPop("status", "5");
						saveUtil.setStringToEditPop("welfare",getText(parmas.get("welfare")));
						saveUtil.setStringToEditPop("companyname", parmas.get("name"));
						//管理员编辑企业信息后跳转到个人中心
						if(!activity.getClass().getSimpleName().equals(ControlActivity.class.getSimpleName())){							
							SaveUtil mSaveUtil = new SaveUtil(activity);
							mSaveUtil.setStringToEditPop("type", "1");
							Intent intent = new Intent(activity, MeActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}
					}
					// The server message is shown for every parsed reply, whether it succeeded or
					// not.
					showUtil.showToast(getText(http_data.get("message")));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * One loading dialog is built lazily and reused for every request. Back can cancel it but a
	 * touch outside cannot, and show is skipped if it is already up.
	 */
	private void showDialog(){
		if(dialog==null){
			dialog = new Dialog(activity, R.style.dialog);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_loading, null);
			TextView desc = ((TextView) view.findViewById(R.id.desc));
			desc.setText(resourceUtil.getString(R.string.load_wait));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);
		}
		if(!dialog.isShowing())
			dialog.show();
	}
	
	@SuppressWarnings("unchecked")
	public void getAccountlist(){
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("companyid",JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("companyid"));
		httpUtil.getAccountlist(parmas,new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismiss();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					String status = http_data.get("code")+"";
					if("200".equals(status)){
						selectarea = getText(http_data.get("selectarea"));
						
						ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data.get("result");
						if(result!=null){
							if(list.size()>0)list.clear();
							list.addAll(result);
							adapter.notifyDataSetChanged();
						}
						
					}else{
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					showUtil.showToast("请求失败");
					break;
				}
			}
		});
	}
	
	/**
	 * Opens the popup in add mode: input mode is on, the popup views are bound on the first use
	 * only, all four fields are cleared, and the buttons are wired with position 0, which add mode
	 * ignores.
	 */
	private void initControlPop() {
		isInputMode = true;
		if(ll_control_item==null){
			ll_control_item = (LinearLayout) activity.findViewById(R.id.ll_control_item);
			ll_address_sdialog = (LinearLayout) activity.findViewById(R.id.ll_address_sdialog);
			ll_phone_sdialog = (LinearLayout) activity.findViewById(R.id.ll_phone_sdialog);
			ll_pwd_sdialog = (LinearLayout) activity.findViewById(R.id.ll_pwd_sdialog);
			ll_job_sdialog = (LinearLayout) activity.findViewById(R.id.ll_job_sdialog);
			bt_cancal_sdialog = (Button) activity.findViewById(R.id.bt_cancal_sdialog);
			bt_ok_sdialog = (Button) activity.findViewById(R.id.bt_ok_sdialog);
			
			tv_address_sdialog = (TextView) activity.findViewById(R.id.tv_address_sdialog);
			et_phone_sdialog = (EditText) activity.findViewById(R.id.et_phone_sdialog);
			et_pwd_sdialog = (EditText) activity.findViewById(R.id.et_pwd_sdialog);
			et_job_sdialog = (EditText) activity.findViewById(R.id.et_job_sdialog);

		}
		tv_address_sdialog.setText("");
		et_phone_sdialog.setText("");
		et_pwd_sdialog.setText("");
		et_job_sdialog.setText("");
		doControlPop(false, 0,"");
	}
	
	
	/**
	 * Opens the popup in edit mode for one row and pre-fills it. Binding views through
	 * initControlPop first also clears the fields, which are then refilled below.
	 */
	private void setControlData(HashMap<String, Object> data,
			boolean isEdit, int position) {
		if(data==null)return;
		if(tv_address_sdialog==null)initControlPop();
		view_control.setVisibility(View.VISIBLE);
		String area = getText(data.get("area"));
		//弹窗所需的地址是  去除省和市的截取
		mFilter = area;
		doControlPop(isEdit, position,mFilter);
		String[] citys = area.split(",");
		
		if(citys!=null){
			StringBuilder builder = new StringBuilder();
			// Drops the first two comma parts and keeps the rest joined by commas. For example,
			// "P,C,D,S" gives "D,S", and "P,C" gives "".
			for(int i=0;i<citys.length;i++){
				if(i>2)builder.append(",");
				if(i>1)builder.append(citys[i]);
			}
			area = builder.toString();
		}
		tv_address_sdialog.setText(getText(area));
		et_phone_sdialog.setText(getText(data.get("mobile")));
		et_pwd_sdialog.setText(getText(data.get("password")));
		et_job_sdialog.setText(getText(data.get("postion")));
		
	}
	
	/**
	 * 点击各种
	 */
	public void doControlPop(final boolean isEdit,final int position,String filter){
		// Listeners are rebound on every call, so isEdit and position always belong to the popup
		// that is currently open.
		if(view_control==null)return;
		bt_cancal_sdialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isInputMode = false;
				if(view_control!=null)
				view_control.setVisibility(View.GONE);
			}
		});
		bt_ok_sdialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in this order: address, phone present, phone format from
				// Tools.validatetel, password, then job; the first failure shows a message and
				// stops.
				String address = tv_address_sdialog.getText().toString().trim();
				if(address.length()==0){
					showUtil.showToast(resourceUtil.getString(R.string.cmy_address_hint));
					return;
				}
				String area = getText(tv_address_sdialog.getTag());
				
				String phone = et_phone_sdialog.getText().toString().trim();
				if(phone.length()==0){
					showUtil.showToast(et_phone_sdialog.getHint().toString());
					return;
				}
				if (!Tools.validatetel(phone)) {
					showUtil.showToast("手机号格式错误");
					return;
				}
				
				String pwd = et_pwd_sdialog.getText().toString().trim();
				if(pwd.length()==0){
					showUtil.showToast(et_pwd_sdialog.getHint().toString());
					return;
				}
				
				String job = et_job_sdialog.getText().toString().trim();
				if(job.length()==0){
					showUtil.showToast(et_job_sdialog.getHint().toString());
					return;
				}
				HashMap<String, String> parmas = new HashMap<String, String>(); 
				// The area sent is mFilter, the full comma-separated value, not the shortened text
				// shown.
				parmas.put("area", mFilter);
				parmas.put("mobile", phone);
				parmas.put("password", pwd);
				parmas.put("position", job);
				
				//点击完成  添加
				if(!isEdit){
					doAdd(parmas);				
				}else{
					// Edit mode sends the row's own userid so the server updates that account.
					parmas.put("userid", getText(list.get(position).get("userid")));
					doEdit(position,parmas);
				}
				
			}
		});
		ll_address_sdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AddressUtil(activity,activity).showDialog(rl_main_base, new JobsListener.OnSearchListener() {
					
					@Override
					public void OnSearchFinish(View view, HashMap<String, Object> result) {
						if(result!=null&&result.size()!=0){
							String area = getText(result.get("area"));
							if(area.length()==0)return;
							// The picked area is shown as it is, and mFilter keeps "header,area"
							// for sending.
							tv_address_sdialog.setText(area);
							mFilter = getText(result.get("header")+","+area);
						}
					}
				},mFilter,false);
			}
		});
		// Tapping the phone, password or job rows hides the overlay.
		ll_phone_sdialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(view_control!=null)
				view_control.setVisibility(View.GONE);
				
			}
		});
		ll_pwd_sdialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(view_control!=null)
				view_control.setVisibility(View.GONE);
				
			}
		});
		ll_job_sdialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(view_control!=null)
				view_control.setVisibility(View.GONE);
				
			}
		});
	}
	
	private void doAddressSelect(String filter) {
		EnumUtil.SearchEnum searchEnum = EnumUtil.SearchEnum.ADDRESS;
		searchEnum.position="control@"+selectarea;
		showUtil.showEditPop(searchEnum,rl_main_base,new JobsListener.OnSearchListener() {

			@Override
			public void OnSearchFinish(View view, HashMap<String, Object> result) {
				String address = TextUtil.getText(result.get(EnumUtil.SearchEnum.ADDRESS.name()));
				if(address.length()==0)return;
				String[] citys = address.split(",");
				if(citys!=null){
					StringBuilder builder = new StringBuilder();
					for(int i=0;i<citys.length;i++){
						if(i>2)builder.append(",");
						if(i>1)builder.append(citys[i]);
					}
					//必须选到市以下
					if(builder.toString().length()==0)return;
					tv_address_sdialog.setTag(address);
					mFilter = address;
					address = builder.toString();
				}
				tv_address_sdialog.setText(address);
			}
		},getText(filter));
	}

	/**
	 * Safe to call before any dialog exists.
	 */
	protected void dismiss() {
		if(dialog!=null)dialog.dismiss();
	}
	
	/**
	 * Back first closes the popup, then leaves delete mode, and only when neither applies returns
	 * true so the caller handles back itself.
	 */
	public boolean doBack(Activity activity) {
		boolean isBack = false;
		if (view_control != null&&view_control.getVisibility()==View.VISIBLE) {
			view_control.setVisibility(View.GONE);
		}else if(isDeleteMode){
			isDeleteMode = false;
			isSelectAll = false;
			updateView();
			adapter.setDelete(false);
			adapter.setSelectAll(false);
		}else{
			isBack = true;
		}
		return isBack;
	}
	
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode,Intent data){
		if(resourceUtil==null)resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		if(photosUtil==null)photosUtil = new PhotosUtil(activity);
		switch (requestCode) {
		case 0://拍照剪裁
			// The crop of the captured photo goes to logoFile, with request code 7 for the result.
			logoFile = photosUtil.cropPhotoIntent(activity, Uri.fromFile(photoFile),
					7);
			break;
		case 2://相册选择 剪裁
			// Takes only the first path from the "imagelist" extra of the gallery result.
			ArrayList<String> pathList = (ArrayList<String>) data.getExtras().get("imagelist");
			if(pathList!=null&&pathList.size()>0){
				String path = pathList.get(0);
				photosUtil.setPath(path);
				photosUtil.cutPhoto();
			}
			break;
		case 3://Logo剪裁
			// The rotation step reports back through photoHandler with code 2.
			if(photoHandler!=null&&photosUtil!=null)
				photosUtil.rotaingPhoto(2, photoHandler);
			break;
		case 7://压缩logo
      		// Reads the cropped logo, shows it on the avatar and queues it for upload as message
      		// 1.
      		if(logoFile!=null){
         			Bitmap iconBitmap = PictureUtils.readFile(logoFile.getAbsolutePath());//读取logo图片
         			if(iconBitmap!=null){
         				iv_header_manager.setImageBitmap(iconBitmap);
         				logoPath = logoFile.getAbsolutePath();
         				//判断 大图的大小 以决定是否直接压缩
     					if(photosUtil.getBitmapsize(iconBitmap)>100*1024
     							&&PictureUtils.saveBitmap(iconBitmap,logoPath)){//对原始图片进行压缩
     						photoHandler.sendMessage(photoHandler.obtainMessage(1, logoPath));
     						break;
         				}
     					photoHandler.sendMessage(photoHandler.obtainMessage(1, logoPath));
         			}
     		}
			break;
		default:
			break;	
		}
		
	}
	/**
	 * 图片handler
	 */
	private Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 开始
					String path = (String) msg.obj;
					handler.sendMessageDelayed(handler.obtainMessage(1, path), 500);
				break;
			// Message 1 carries the file path in obj and starts the upload.
			case 1:// path
				String path1= (String) msg.obj;
				sendPhoto(path1);
				break;	
			// Message 3 closes the activity dialog and starts the crop.
			case 3:
				activity.dismissDialog();
				photosUtil.cutPhoto();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 进行图片的上传
	 * @param path
	 */
	public void sendPhoto(String path) {
		if(path==null)return;
		if(httpUtil==null)httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		activity.showDialog("正在上传...");
		HashMap<String, String> parmas = new HashMap<String, String>();
		HashMap<String, File> files = new HashMap<String, File>();
	 	files.put("upFile", new File(path));
	 	parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
	 	parmas.put("type", "2");//头像
	 	parmas.put("topicid", "");
	 	httpUtil.upFileList(parmas,files,new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				activity.dismissDialog();
				switch (arg0.getStatus()) {
				case 0:// 成功
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data==null){
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						return;
					}
					String status = http_data.get("code")+"";
					if("200".equals(status)){
						showUtil.showToast(resourceUtil.getString(R.string.userinfo_upok));
						// After a successful upload the local photo is removed through photosUtil.
						photosUtil.deletePhoto();
					}else{
						String msg = getText(http_data.get("message"));
						// Falls back to a generic failure text when the server gives no message.
						showUtil.showToast(msg.length()==0?"上传失败":msg);
					}
					break;
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					break;
				}
			}
		});
	}
}
