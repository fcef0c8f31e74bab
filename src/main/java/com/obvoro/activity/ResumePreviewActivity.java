/*
 * Shows one user's resume and lets it be edited in place: a header from ResumeHeadUtil, then four
 * sections for intentions, work history, education and certificates, each built as a list of item
 * views from server maps. onCreate reads the launch Intent, binds views, creates helpers and then
 * requests the resume with getData, whose callback fills the four lists and renders them. Tapping
 * an item's edit or delete control stores editIndex before a request goes out, and the add/edit
 * and delete callbacks use that index to change the matching list and redraw it. Pickers opened by
 * doFilter report back through OnSearchFinish, routed by the shared index field. On exit, doFinish
 * returns an Intent result whose extras depend on isLook.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.entity.UserInfo;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.AddressUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.PhotosUtil;
import com.obvoro.util.ResumeHeadUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.CenterTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ResumePreviewActivity extends BaseActivity implements JobsListener.OnSearchListener {
	private LayoutInflater inflater;
	private ResumeHeadUtil meUtil;

	private PhotosUtil photosUtil;

	/**
	 * isLook and isTask come from Intent extras in initView; isLook picks the title, the result
	 * built in doFinish and whether the full editor can be opened, and isTask picks the result's
	 * target class.
	 */
	private boolean isLook = false, isSelf = false,isTask=false;

	/**
	 * Holds the stored "regtype" value, read only when isLook is true; "2" adds the right action
	 * bar icon.
	 */
	private String type;

	/**
	 * The four section lists stay null until getData succeeds, except educations, which initData
	 * sets to an empty list. The add, edit and delete callbacks change these lists by editIndex,
	 * so list order must match the order of child views in the matching content layout.
	 */
	private ArrayList<HashMap<String, Object>> intentions;
	private ArrayList<HashMap<String, Object>> educations;
	private ArrayList<HashMap<String, Object>> offices;
	private ArrayList<HashMap<String, Object>> certificates;

	/**
	 * Starts from the "status" extra, then is replaced by the user's status from getData and by
	 * the status that a successful updateResumestatus returns.
	 */
	private int status = 0;
	private String userid;
	private String positionid;
	private String resumeid;
	private UserInfo userInfo;
	/**
	 * count, position and viewmobile are only passed back in the result built by doFinish;
	 * viewmobile becomes "1" after a successful status update.
	 */
	private int count = 0;
	/**
	 * Sent as the "remark" parameter of updateResumestatus.
	 */
	private String remark="";
	private boolean isSave=false;
	private int position=-1;
	private String viewmobile="0";
	private boolean isLoaded=false;
	/**
	 * When headstatus equals "2", getData passes true as the second argument of meUtil.setHeader.
	 */
	private String headstatus="1",contactstatus="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData because initData passes isLook, read from the Intent
		// in initView, to the header util, and getData needs userid and positionid from the same
		// extras.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_info_1);
		initView();
		initData();
		prepareLoading();
		getData();
	}
	
	/**
	 * 发送简历
	 */
	protected void sendResume(String email) {
		// Posts the email and resumeid; on transport status 0 the server's "message" is toasted
		// whatever its code, and a null parse or other status shows nothing.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("email", getText(email));
		parmas.put("resumeid", getText(resumeid));
		showDialog("正在发送...");
		httpUtil.sendResume(parmas, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){
						showUtil.showToast(getText(http_data.get("message")));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 更新简历状态
	 */
	protected void updateResumestatus(final int status) {
		// The parameter status shadows the field, so the response's status is written through
		// ResumePreviewActivity.this.status. The field changes only when code is "200" and the
		// returned status is not empty; any code still toasts the server message.
		showDialog(resourceUtil.getString(R.string.load_wait));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", getText(userid));
		parmas.put("resumeid", getText(resumeid));
		parmas.put("status", getText(String.valueOf(status)));
		parmas.put("remark", getText(remark));
		
		httpUtil.updateResumestatus(parmas, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				loadFinish();
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){
						String code=getText(http_data.get("code"));
						showUtil.showToast(getText(http_data.get("message")));
						if(code.equals("200")){
							viewmobile="1";
							String strStatus=getText(http_data.get("status"));
							if(strStatus.length()>0){
								ResumePreviewActivity.this.status=Integer.valueOf(strStatus);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void getData() {
		
		// Requests the resume for userid and positionid. On code "200" it stores the four lists,
		// builds userInfo from the "user" map and renders header and sections; a status that is
		// not a whole number is ignored and the old value stays. Code other than "200" toasts a
		// load failure, a transport status other than 0 toasts a network error, and a null parse
		// does nothing.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", getText(userid));
		parmas.put("positionid", getText(positionid));

		httpUtil.getResumeinfo(parmas, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				loadFinish();
				dismissDialog();

				switch (arg0.getStatus()) {
				case 0:

					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());
					if (http_data != null) {
						String code = getText(http_data.get("code"));
						if (code.equals("200")) {
							isLoaded=true;
							HashMap<String, Object> user = (HashMap<String, Object>) http_data
									.get("user");

							intentions = (ArrayList<HashMap<String, Object>>) http_data
									.get("intentions");

							educations = (ArrayList<HashMap<String, Object>>) http_data
									.get("educations");
							offices = (ArrayList<HashMap<String, Object>>) http_data
									.get("offices");
							certificates = (ArrayList<HashMap<String, Object>>) http_data
									.get("certificates");

							// The lists are the map's own objects, so later add and delete calls
							// change the same lists that the item click listeners read.
							userInfo = new UserUtil(ResumePreviewActivity.this).getUser(user);

							String staStr=getText(user.get("status"));
							try {
								status=Integer.valueOf(staStr);
							} catch (Exception e) {
							}
							
							meUtil.setHeader(userInfo,getText(headstatus).equals("2"));

							setIntentions(intentions);
							setEnducaton(educations);
							setOffice(offices);
							setCertificate(certificates);

						} else {
							showUtil.showToast("加载失败");
						}
					}

					break;
				default:
					showUtil.showToast("网络异常");
					break;

				}
			}
		});
	}

	/**
	 * Clears and rebuilds the intention section; an empty or null list hides the whole container.
	 * Items use render type 0 and delete type 0. The add button is hidden whenever at least one
	 * intention exists, and onCancal and setAllEditViewShowMode follow the same rule.
	 */
	protected void setIntentions(
			final ArrayList<HashMap<String, Object>> data) {
		ll_content_objective.removeAllViews();
		if (data == null || data.size() == 0) {
			ll_containt_objective.setVisibility(View.GONE);
			return;
		}
		ll_containt_objective.setVisibility(View.VISIBLE);
		tv_edit_objective.setVisibility(View.GONE);
		int size = data.size();
		HashMap<String, Object> map = null;
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			// index is copied into a final local so each listener keeps its own position; the
			// listeners look up data.get(index) at click time, which stays valid only while the
			// list is not reordered without a rebuild.
			final int index = i;
			map = data.get(i);
			setResumeItemData(0, view, map);
			TextView tv_fix_myresume_item = (TextView) view
					.findViewById(R.id.tv_fix_myresume_item);
			TextView tv_delete_myresume_item = (TextView) view
					.findViewById(R.id.tv_delete_myresume_item);

			tv_fix_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_edit_objective.setVisibility(View.VISIBLE);
					setAllEditViewShowMode(false);
					// editIndex must be set before the form is filled, since the save listener and
					// the editResume callback both read it later to find the item.
					editIndex = index;
					setEditDataIntention(data.get(index));
				}
			});
			tv_delete_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					editIndex = index;
					delelteItem(0,getText(data.get(index).get("id")));
				}
			});

			ll_content_objective.addView(view);
		}

	}
	/**
	 * Same pattern as setIntentions for certificates: render type 3, delete type 4, edit panel
	 * ll_edit_skill. Delete and render codes differ and must match the switches in delelteItem and
	 * setResumeItemData.
	 */
	protected void setCertificate(final ArrayList<HashMap<String, Object>> data) {
		ll_content_skill.removeAllViews();
		if (data == null || data.size() == 0) {
			ll_containt_skill.setVisibility(View.GONE);
			return;
		}
		ll_containt_skill.setVisibility(View.VISIBLE);
		int size = data.size();
		HashMap<String, Object> map = null;
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			final int index=i;
			map = data.get(i);
			setResumeItemData(3, view, map);
			TextView tv_fix_myresume_item = (TextView) view
					.findViewById(R.id.tv_fix_myresume_item);
			TextView tv_delete_myresume_item = (TextView) view
					.findViewById(R.id.tv_delete_myresume_item);
			tv_fix_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_edit_skill.setVisibility(View.VISIBLE);
					setAllEditViewShowMode(false);
					editIndex = index;
					setEditDataCertificate(data.get(index));
				}
			});
			tv_delete_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					editIndex = index;
					delelteItem(4,getText(data.get(index).get("id")));
				}
			});
			ll_content_skill.addView(view);
		}
	}
	/**
	 * Builds the education section with render type 2 and delete type 3.
	 */
	private void setEnducaton(final ArrayList<HashMap<String, Object>> data) {
		ll_content_education.removeAllViews();
		if (data == null || data.size() == 0) {
			ll_containt_education.setVisibility(View.GONE);
			return;
		}
		ll_containt_education.setVisibility(View.VISIBLE);
		int size = data.size();
		HashMap<String, Object> map = null;
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			final int index=i;
			map = data.get(i);
			setResumeItemData(2, view, map);
			TextView tv_fix_myresume_item = (TextView) view
					.findViewById(R.id.tv_fix_myresume_item);
			TextView tv_delete_myresume_item = (TextView) view
					.findViewById(R.id.tv_delete_myresume_item);
			
			tv_fix_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_edit_education.setVisibility(View.VISIBLE);
					setAllEditViewShowMode(false);
					editIndex = index;
					setEditDataEducation(data.get(index));
					
				}
			});
			tv_delete_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					editIndex = index;
					delelteItem(3,getText(data.get(index).get("id")));
				}
			});
			ll_content_education.addView(view);
		}
	}
	/**
	 * Builds the work section with render type 1 and delete type 1.
	 */
	private void setOffice(final ArrayList<HashMap<String, Object>> data) {
		ll_content_work.removeAllViews();
		if (data == null || data.size() == 0) {
			ll_containt_work.setVisibility(View.GONE);
			return;
		}
		ll_containt_work.setVisibility(View.VISIBLE);
		int size = data.size();
		HashMap<String, Object> map = null;
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_myresume_list, null);
			final int index=i;
			map = data.get(i);
			setResumeItemData(1, view, map);
			TextView tv_fix_myresume_item = (TextView) view
					.findViewById(R.id.tv_fix_myresume_item);
			TextView tv_delete_myresume_item = (TextView) view
					.findViewById(R.id.tv_delete_myresume_item);
			
			tv_fix_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_edit_work.setVisibility(View.VISIBLE);
					setAllEditViewShowMode(false);
					editIndex = index;
					setEditDataWork(data.get(index));
				}
			});
			tv_delete_myresume_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					 editIndex=index;
					delelteItem(1,getText(data.get(index).get("id")));
				}
			});
			ll_content_work.addView(view);
		}
	}
	
	/**
	 * 删除意向/工作经历/教育经历/证书条目
	 */
	protected void delelteItem(final int delType,String contentid) {
		// delType picks the endpoint in httpUtil.delListItem and, on code "200", which list loses
		// the entry at editIndex before that section is rebuilt. Only 0, 1, 3 and 4 change a list;
		// any other value still shows the success toast.
		showDialog("正在删除...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("contentid", contentid);
		httpUtil.delListItem(delType, params, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				
				switch (arg0.getStatus()) {
				case 0:

					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());
					if (http_data != null) {
						String code = getText(http_data.get("code"));
						if (code.equals("200")) {
							switch (delType) {
							case 0:
								// The section is rebuilt rather than one view removed, because
								// every later item's captured index shifts down by one after the
								// removal.
								intentions.remove(editIndex);
								setIntentions(intentions);
								// An empty intention list after this removal still shows the add
								// button again, since the rebuild leaves the button's visibility
								// as it was.
								tv_edit_objective.setVisibility(View.VISIBLE);
								break;
							case 1:
								offices.remove(editIndex);
								setOffice(offices);
								break;
							case 3:
								educations.remove(editIndex);
								setEnducaton(educations);
								break;
							case 4:
								certificates.remove(editIndex);
								setCertificate(certificates);
								break;

							default:
								break;
							}
							showUtil.showToast("删除成功");
						} else {
							showUtil.showToast("删除失败");
						}
					}

					break;
				default:
					showUtil.showToast("网络异常");
					break;

				}
			}
		});
	}
	/**
	 * type uses the render codes 0 to 3, and key names the endpoint, e.g. "officeadd" or
	 * "officeedit"; isAdd is true only when the key contains "add". An edit replaces the list
	 * element at editIndex and redraws just that child view, while an add inserts at position 0
	 * and rebuilds the section so the captured indexes shift with it.
	 */
	protected void editResume(final int type, HashMap<String, String> parmas, String key) {
		final boolean isAdd=key.contains("add");
		showDialog("正在保存...");
		httpUtil.editEnducation(key, parmas, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(arg0.getContentAsString());
					if(http_data!=null){

						String code=getText(http_data.get("code"));
						if(code.equals("200")){
							switch (type) {
							case 0:
								//意向
								HashMap<String, Object> intention=(HashMap<String, Object>) http_data.get("intentions");
								if(!isAdd){
									intentions.set(editIndex, intention);
									setResumeItemData(0,ll_content_objective.getChildAt(editIndex),intention);
								}else {
									intentions.add(0,intention);
									setIntentions(intentions);
								}
								ll_edit_objective.setVisibility(View.GONE);
								break;
							case 1:
								//工作
								HashMap<String, Object> office=(HashMap<String, Object>) http_data.get("offices");
								if(!isAdd){
									offices.set(editIndex, office);
									setResumeItemData(1,ll_content_work.getChildAt(editIndex),office);
								}else {
									offices.add(0, office);
									setOffice(offices);
								}
								ll_edit_work.setVisibility(View.GONE);
								break;
							case 2:
								//教育
								HashMap<String, Object> education=(HashMap<String, Object>) http_data.get("educations");
								if(!isAdd){
									educations.set(editIndex, education);
									setResumeItemData(2,ll_content_education.getChildAt(editIndex),education);
								}else {
									educations.add(0, education);
									setEnducaton(educations);
								}
								ll_edit_education.setVisibility(View.GONE);
								break;
							case 3:
								//证书
								HashMap<String, Object> certificate=(HashMap<String, Object>) http_data.get("certificates");
								if(!isAdd){
									certificates.set(editIndex, certificate);
									setResumeItemData(3,ll_content_skill.getChildAt(editIndex),certificate);
								}else {
									certificates.add(0, certificate);
									setCertificate(certificates);
								}
								
								ll_edit_skill.setVisibility(View.GONE);
								break;

							default:
								break;
							}
							// Item controls and add buttons come back only after a successful
							// save; on failure the form stays open with controls hidden.
							setAllEditViewShowMode(true);
							showUtil.showToast(isAdd?"添加成功":"编辑成功");
						}else {
							showUtil.showToast(isAdd?"添加失败":"编辑失败");
						}
					}
					break;
				default:
					showUtil.showToast("网络异常");
					break;
				}
				
			}
		});
	}

	/**
	 * Fills the three title lines of one item view from a server map; a null map leaves the view
	 * unchanged. Work example: department "Sales" and position "Manager" give title3
	 * "Sales/Manager", and title1 is starttime and endtime joined by "-".
	 */
	private void setResumeItemData(int type, View view,
			HashMap<String, Object> data) {
		if (data == null)
			return;
		TextView tv_title1_myresume_item = (TextView) view
				.findViewById(R.id.tv_title1_myresume_item);
		TextView tv_title2_myresume_item = (TextView) view
				.findViewById(R.id.tv_title2_myresume_item);
		TextView tv_title3_myresume_item = (TextView) view
				.findViewById(R.id.tv_title3_myresume_item);
		String title1 = "", title2 = "", title3 = "";
		switch (type) {
		case 0:
			// 意向
			title1 = getText(data.get("area"));
			title2 = getText(data.get("industry"));
			title3 = getText(data.get("category"));

			break;

		case 1:
			// 工作
			title1 = getText(data.get("starttime")) + "-"
					+ getText(data.get("endtime"));
			title2 = getText(data.get("name"));
			title3 = getText(data.get("department")) + "/"
					+ getText(data.get("position"));
			break;

		case 2:
			// 教育
			title1 = getText(data.get("starttime")) + "-"
					+ getText(data.get("endtime"));
			title2 = getText(data.get("name"));
			title3 = getText(data.get("education")) + "/"
					+ getText(data.get("professional"));
			break;
		case 3:
			// 证书
			title1 = getText(data.get("name"));
			// Certificates use only the first line; the other two are hidden and then set to empty
			// strings below, and this method never shows them again.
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

	private void initData() {
		// The helpers need the activity, so they are made here after initView, and the header gets
		// the isLook flag read from the Intent.
		meUtil = new ResumeHeadUtil(this);
		inflater = getLayoutInflater();
		photosUtil = new PhotosUtil(this);
		
		meUtil.setShowAsView(view_actionbar);
		meUtil.setIsLook(isLook);
		
		// Only educations gets an empty default; getData replaces it with the server's list.
		educations = new ArrayList<HashMap<String, Object>>();
		
	}
	

	private void initView() {
		initUtil();
		// Extras that are absent leave the String fields null and the int fields at the defaults
		// given here, such as -1 for position.
		isLook = getIntent().getBooleanExtra("isLook", false);
		isTask=getIntent().getBooleanExtra("isTask", false);
		userid = getIntent().getStringExtra("userid");
		viewmobile=getText(getIntent().getStringExtra("viewmobile"));
		resumeid = getIntent().getStringExtra("resumeid");
		positionid = getIntent().getStringExtra("positionid");
		headstatus=getIntent().getStringExtra("headstatus");
		contactstatus=getIntent().getStringExtra("contactstatus");
		position=getIntent().getIntExtra("position", -1);
		remark=getIntent().getStringExtra("remark");
		status=getIntent().getIntExtra("status", 0);
		count=getIntent().getIntExtra("count", 0);

		setTitle(resourceUtil.getString(isLook ? R.string.me_title_jlcy
				: R.string.me_title_info));
		setActionBarLeft(true);
		
		// True when the viewed userid matches the stored "userid"; a null userid is passed through
		// getText before the compare.
		isSelf =getText(userid).equals(JobsAppliaction.getInstance().getSaveUtil().getStringFromEditPop("userid"));
		
		if (isLook) {
			type = saveUtil.getStringFromEditPop("regtype");
			if (type.equals("2")) {
				setActionBarRight(true, R.drawable.ic_more, "");
			}
		}

		// All of these views must be bound here, because the render, edit and picker methods read
		// them without null checks.
		ll_containt_objective = (LinearLayout) findViewById(R.id.ll_containt_objective);
		ll_containt_work = (LinearLayout) findViewById(R.id.ll_containt_work);
		ll_containt_education = (LinearLayout) findViewById(R.id.ll_containt_education);
		ll_containt_skill = (LinearLayout) findViewById(R.id.ll_containt_skill);

		ll_content_objective = (LinearLayout) findViewById(R.id.ll_content_objective);
		ll_content_work = (LinearLayout) findViewById(R.id.ll_content_work);
		ll_content_education = (LinearLayout) findViewById(R.id.ll_content_education);
		ll_content_skill = (LinearLayout) findViewById(R.id.ll_content_skill);

		ll_edit_objective = (LinearLayout) findViewById(R.id.ll_edit_objective);
		ll_edit_work = (LinearLayout) findViewById(R.id.ll_edit_work);
		ll_edit_education = (LinearLayout) findViewById(R.id.ll_edit_education);
		ll_edit_skill = (LinearLayout) findViewById(R.id.ll_edit_skill);

		tv_edit_objective = (TextView) findViewById(R.id.tv_edit_objective);
		tv_edit_work = (TextView) findViewById(R.id.tv_edit_work);
		tv_edit_education = (TextView) findViewById(R.id.tv_edit_education);
		tv_edit_skill = (TextView) findViewById(R.id.tv_edit_skill);
		
		tv_address_chose = (TextView) findViewById(R.id.tv_address_chose);
		tv_industry_chose = (TextView) findViewById(R.id.tv_industry_chose);
		tv_class_chose = (TextView) findViewById(R.id.tv_class_chose);
		
		tv_office_starttime_chose = (TextView) findViewById(R.id.tv_office_starttime_chose);
		tv_office_endtime_chose = (TextView) findViewById(R.id.tv_office_endtime_chose);
		tv_education_starttime_chose = (TextView) findViewById(R.id.tv_education_starttime_chose);
		tv_education_endtime_chose = (TextView) findViewById(R.id.tv_education_endtime_chose);

	}

	

	/**
	 * Position 0 saves pending header changes through meUtil.doBackSave or else finishes with a
	 * result. Position 2 opens the full editor only when isLook is false, with request code 1,
	 * which onActivityResult handles by reloading the resume.
	 */
	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		switch (position) {
		case 0:
			if(meUtil.isChanged()){
				meUtil.doBackSave(this);
			}else {
				doFinish();
			}
			break;
		case 2://自己的简历：打开完整的简历编辑
			if (!isLook) {
				startActivityForResult(new Intent(this, MyResumeActivity.class), 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With unsaved header changes the back press is taken over by doBackSave and super is not
		// called; otherwise doFinish sets the result before the default back handling.
		if(meUtil.isChanged()){
			meUtil.doBackSave(this);
		}else {
			doFinish();
			super.onBackPressed();
		}
	}

	/**
	 * When isLook is true the result carries count, viewmobile and position for the caller to
	 * update its row; otherwise it carries the loaded userInfo under "user", which is null if
	 * getData never succeeded.
	 */
	public void doFinish() {
		if(isLook){
			Intent intent=new Intent();
			if(isTask){
				intent.setClass(this, TaskInfoActivity.class);
			}else {
				intent.setClass(this, ResumManager.class);
			}
			intent.putExtra("count", count);
			intent.putExtra("viewmobile", viewmobile);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
		}else {
			Intent intent = new Intent(this, MeActivity.class);
			intent.putExtra("user",userInfo);
			setResult(RESULT_OK, intent);
		}
		finish();
		
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for codes 0, 2, 3 and 7 belong to the header util; any other code, including 1
		// from the full editor, reloads the whole resume.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				meUtil.onActionResult(requestCode,data);
				break;
			case 3:
			case 2:
			case 7:
				meUtil.onActionResult(requestCode,data);
				break;
			default:
				// 更新数据
				showDialog("正在更新数据...");
				getData();
				break;
			}
		}

		

	}
	
	/**
	 * Opens a blank form in add mode for the tapped add button; the container is made visible
	 * because an empty section hides it. All item controls are hidden first, so only one form is
	 * in use at a time.
	 */
	public void onEdit(View view){
		setAllEditViewShowMode(false);
		switch (view.getId()) {
		case R.id.tv_edit_objective:
			ll_edit_objective.setVisibility(View.VISIBLE);
			ll_containt_objective.setVisibility(View.VISIBLE);
			setEditDataIntention(null);
			break;
		case R.id.tv_edit_work:
			ll_edit_work.setVisibility(View.VISIBLE);
			ll_containt_work.setVisibility(View.VISIBLE);
			setEditDataWork(null);
			break;
		case R.id.tv_edit_education:
			ll_edit_education.setVisibility(View.VISIBLE);
			ll_containt_education.setVisibility(View.VISIBLE);
			setEditDataEducation(null);
			break;
		case R.id.tv_edit_skill:
			ll_edit_skill.setVisibility(View.VISIBLE);
			ll_containt_skill.setVisibility(View.VISIBLE);
			setEditDataCertificate(null);
			break;

		default:
			break;
		}
	}
	/**
	 * Closes the tapped section's form and restores all controls; the intention add button
	 * reappears only if no intention exists, matching setIntentions.
	 */
	public void onCancal(View view) {
		setAllEditViewShowMode(true);
		switch (view.getId()) {
		case R.id.tv_cancal_objective:
			ll_edit_objective.setVisibility(View.GONE);
			 if(intentions!=null){
					tv_edit_objective.setVisibility(intentions.size()>0?View.GONE:View.VISIBLE);
				}
			break;
		case R.id.tv_cancal_work:
			ll_edit_work.setVisibility(View.GONE);
			break;
		case R.id.tv_cancal_education:
			ll_edit_education.setVisibility(View.GONE);
			break;
		case R.id.tv_cancal_skill:
			ll_edit_skill.setVisibility(View.GONE);
			break;
			
	
		}
	}
	/**
	 * Every child of group must contain a view with id ll_edit_myresume_item, as
	 * item_myresume_list does; this shows or hides the edit and delete controls on each item.
	 */
	public void setControlViewShowMode(LinearLayout group,boolean isShow){
		int size=group.getChildCount();
		for (int i = 0; i < size; i++) {
			View view=group.getChildAt(i);
			View editView = view.findViewById(R.id.ll_edit_myresume_item);
			editView.setVisibility(isShow ? View.VISIBLE
					: View.GONE);
		}
		
	}
	/**
	 * A null intentions list, as before a successful load, counts as empty. The intention add button only
	 * shows when there are no intentions; the other add buttons show whenever isShow is true.
	 */
	private void setAllEditViewShowMode(boolean isShow) {

		// For example, isShow true with two intentions gives GONE, and isShow false always gives
		// GONE.
		tv_edit_objective.setVisibility(isShow ?(intentions==null||intentions.size()==0)?View.VISIBLE: View.GONE: View.GONE);
		tv_edit_work.setVisibility(isShow ? View.VISIBLE : View.GONE);
		tv_edit_education.setVisibility(isShow ? View.VISIBLE : View.GONE);
		tv_edit_skill.setVisibility(!isShow ? View.GONE : View.VISIBLE);
		
		setControlViewShowMode(ll_content_objective,isShow);
		setControlViewShowMode(ll_content_work,isShow);
		setControlViewShowMode(ll_content_education,isShow);
		setControlViewShowMode(ll_content_skill,isShow);

	}

	/**
	 * Fills the work form from data, or blanks it when data is null (add mode), and replaces the
	 * save button's listener so it acts on this form's mode. Fields are checked in the order name,
	 * position, department, start, end, and the first empty one's hint is toasted.
	 */
	private void setEditDataWork(final HashMap<String, Object> data) {
		final EditText tv_company_namechose = (EditText) findViewById(R.id.tv_company_namechose);
		tv_company_namechose.setText(data==null?"":getText(data.get("name")));
		final EditText tv_depart_chose = (EditText) findViewById(R.id.tv_depart_chose);
		tv_depart_chose.setText(data==null?"":getText(data.get("department")));
		final EditText tv_office_chose = (EditText) findViewById(R.id.tv_office_chose);
		tv_office_chose.setText(data==null?"":getText(data.get("position")));

		tv_office_starttime_chose.setText(data==null?"":getText(data.get("starttime")));
		tv_office_endtime_chose.setText(data==null?"":getText(data.get("endtime")));
		findViewById(R.id.tv_save_work).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name=tv_company_namechose.getText().toString();
				if(name.length()==0){
					showUtil.showToast(tv_company_namechose.getHint().toString());
					return;
				}
				String position=tv_office_chose.getText().toString();
				if(position.length()==0){
					showUtil.showToast(tv_office_chose.getHint().toString());
					return;
				}
				String department=tv_depart_chose.getText().toString();
				if(department.length()==0){
					showUtil.showToast(tv_depart_chose.getHint().toString());
					return;
				}
				String starttime=tv_office_starttime_chose.getText().toString();
				if(starttime.length()==0){
					showUtil.showToast(tv_office_starttime_chose.getHint().toString());
					return;
				}
				String endtime=tv_office_endtime_chose.getText().toString();
				if(endtime.length()==0){
					showUtil.showToast(tv_office_endtime_chose.getHint().toString());
					return;
				}
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("userid", userid);
				if(data!=null){
					// In edit mode the contentid is read from offices at editIndex, which is the
					// item whose edit control was tapped.
					parmas.put("contentid", getText(offices.get(editIndex).get("id")));
				}
				parmas.put("name", name);
				parmas.put("position", position);
				parmas.put("department", department);
				parmas.put("starttime", starttime);
				parmas.put("endtime", endtime);
				editResume(1,parmas,data==null?"officeadd":"officeedit");
			}
		});

	}
	/**
	 * Shared by all four sections; set by the item listeners and read when the edit and delete
	 * responses arrive, so one request at a time is assumed.
	 */
	private int editIndex;
	private TextView tv_edit_objective,tv_edit_work,tv_edit_skill
	,tv_edit_education;
	/**
	 * filter starts as the item's area and is later handed to the address picker as its starting
	 * value. Checks run in the order industry, area, category; contentid is added first but
	 * nothing is sent if a check fails.
	 */
	private void setEditDataIntention(final HashMap<String, Object> data){
		filter=data==null?"":getText(data.get("area"));
		tv_address_chose.setText(filter);
		tv_industry_chose.setText(data==null?"":getText(data.get("industry")));
		tv_class_chose.setText(data==null?"":getText(data.get("category")));
		findViewById(R.id.tv_save_objective).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("userid", userid);
				if(data!=null){
					parmas.put("contentid", getText(intentions.get(editIndex).get("id")));
				}
				String industry=tv_industry_chose.getText().toString();
				if(industry.length()==0){
					showUtil.showToast(tv_industry_chose.getHint().toString());
					return;
				}
				String area=tv_address_chose.getText().toString();
				if(area.length()==0){
					showUtil.showToast(tv_address_chose.getHint().toString());
					return;
				}
				String category=tv_class_chose.getText().toString();
				if(category.length()==0){
					showUtil.showToast(tv_class_chose.getHint().toString());
					return;
				}
				
				parmas.put("industry", industry);
				parmas.put("area", area);
				parmas.put("category", category);
				editResume(0,parmas,data==null?"intentionadd":"intentionedit");
			}
		});
	}
	
	//搜索
	
	private String filter, typeid = "", subtypeid = "";

	private EnumUtil.SearchEnum searchEnum;
	private TextView tv_address_chose;
	private TextView tv_industry_chose;
	private TextView tv_class_chose;
	private TextView tv_office_starttime_chose;
	private TextView tv_office_endtime_chose;
	private TextView tv_education_starttime_chose;
	private TextView tv_education_endtime_chose;
	private CenterTextView tv_edit_remark;
	private LinearLayout ll_containt_objective;
	private LinearLayout ll_containt_work;
	private LinearLayout ll_containt_education;
	private LinearLayout ll_containt_skill;
	private LinearLayout ll_edit_objective;
	private LinearLayout ll_edit_work;
	private LinearLayout ll_edit_education;
	private LinearLayout ll_edit_skill;

	private LinearLayout ll_content_objective;
	private LinearLayout ll_content_work;
	private LinearLayout ll_content_education;
	private LinearLayout ll_content_skill;

	/**
	 * Which picker is open, taken from the tapped view's tag; OnSearchFinish uses it to decide
	 * which field the result fills.
	 */
	private int index;

	/**
	 * The tapped view's tag must be a numeric string, or Integer.valueOf throws. Tag 1 opens the
	 * address dialog and returns; 4 to 7 open date popups at once; tag 2, 3 or any other value
	 * falls through to the generic popup after the switch.
	 */
	public void doFilter(View view) {
		index = Integer.valueOf(view.getTag().toString());
		searchEnum = EnumUtil.SearchEnum.ADDRESS;
		TextView textView = (TextView) view;
		switch (index) {
		case 1:
			searchEnum = EnumUtil.SearchEnum.ADDRESS;
			new AddressUtil(this, this).showDialog(rl_main_base, this, getText(filter), false);
			return;

		case 2:
			searchEnum = EnumUtil.SearchEnum.INDUSTRY;
			break;
		case 3:
			searchEnum = EnumUtil.SearchEnum.CLASS;
			// tag and position are fields on a shared enum constant, so they keep their value
			// until the next assignment and OnSearchFinish reads position from it.
			searchEnum.tag = "objective";
			break;
		case 4:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "start";
			// The root view's tag marks whether the date popup is for the work or the education
			// form.
			rl_main_base.setTag("work");
			showUtil.showEditPop("开始时间",getText(tv_office_starttime_chose.getText()), searchEnum, rl_main_base, meUtil.getDate(),this);
			break;
		case 5:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "end";
			rl_main_base.setTag("work");
			String endTime=getText(tv_office_endtime_chose.getText());
			showUtil.showEditPop("结束时间", endTime.length()>0?endTime:getText(tv_office_endtime_chose.getText()),
					searchEnum, rl_main_base,
					meUtil.getDate(),this);
			break;
		case 6:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "start";
			rl_main_base.setTag("enducation");
			showUtil.showEditPop("开始时间",getText(tv_education_starttime_chose.getText()), searchEnum, rl_main_base, meUtil.getDate(),this);
			break;
		case 7:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "end";
			rl_main_base.setTag("enducation");
			String endTime_enducation=getText(tv_education_endtime_chose.getText());
			showUtil.showEditPop("结束时间", endTime_enducation.length()>0?endTime_enducation:getText(tv_education_endtime_chose.getText()),
					searchEnum, rl_main_base,
					meUtil.getDate(),this);
			break;
		default:
			break;
		}
		// Category picks start from typeid@subtypeid; date types already opened their popup in the
		// switch, and any other type starts from the tapped view's text.
		if (index == 3) {
			showUtil.showEditPop(searchEnum, rl_main_base, this, getText(typeid + "@" + subtypeid));
		} else if (searchEnum != EnumUtil.SearchEnum.BIRTHDAY) {
			showUtil.showEditPop(searchEnum, rl_main_base, this, getText(textView.getText()));
		}
	}
	
	
	/**
	 * Same pattern as setEditDataWork for education, with checks in the order school name,
	 * education, major, start, end.
	 */
	private void setEditDataEducation(final HashMap<String, Object> data) {

		final EditText et_school_namechose = (EditText) findViewById(R.id.et_school_namechose);
		et_school_namechose.setText(data==null?"":getText(data.get("name")));
		final EditText et_major_chose = (EditText) findViewById(R.id.et_major_chose);
		et_major_chose.setText(data==null?"":getText(data.get("professional")));
		final EditText et_education_chose = (EditText) findViewById(R.id.et_education_chose);
		et_education_chose.setText(data==null?"":getText(data.get("education")));

		tv_education_starttime_chose.setText(data==null?"":getText(data.get("starttime")));
		tv_education_endtime_chose.setText(data==null?"":getText(data.get("endtime")));
		findViewById(R.id.tv_save_education).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name=et_school_namechose.getText().toString();
				if(name.length()==0){
					showUtil.showToast(et_school_namechose.getHint().toString());
					return;
				}
				String education=et_education_chose.getText().toString();
				if(education.length()==0){
					showUtil.showToast(et_education_chose.getHint().toString());
					return;
				}
				String professional=et_major_chose.getText().toString();
				if(professional.length()==0){
					showUtil.showToast(et_major_chose.getHint().toString());
					return;
				}
				String starttime=tv_education_starttime_chose.getText().toString();
				if(starttime.length()==0){
					showUtil.showToast(tv_education_starttime_chose.getHint().toString());
					return;
				}
				String endtime=tv_education_endtime_chose.getText().toString();
				if(endtime.length()==0){
					showUtil.showToast(tv_education_endtime_chose.getHint().toString());
					return;
				}
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("userid", userid);
				if(data!=null){
					parmas.put("contentid", getText(educations.get(editIndex).get("id")));
				}
				parmas.put("name", name);
				parmas.put("education", education);
				parmas.put("professional", professional);
				parmas.put("starttime", starttime);
				parmas.put("endtime", endtime);
				editResume(2,parmas,data==null?"educationadd":"educationedit");
			}
		});

	}

	
	/**
	 * Certificates have only a name field; contentid is taken from certificates at editIndex in
	 * edit mode.
	 */
	private void setEditDataCertificate(final HashMap<String, Object> data) {

		final EditText tv_skill_namechose = (EditText) findViewById(R.id.tv_skill_namechose);
		tv_skill_namechose.setText(data==null?"":getText(data.get("name")));
		findViewById(R.id.tv_save_skill).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("userid", userid);
				if(data!=null){
					parmas.put("contentid", getText(certificates.get(editIndex).get("id")));
				}
				String name=tv_skill_namechose.getText().toString();
				if(name.length()==0){
					showUtil.showToast(tv_skill_namechose.getHint().toString());
					return;
				}
				parmas.put("name", name);
				editResume(3,parmas,data==null?"certificateadd":"certificateedit");
			}
		});

	}

	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> result) {// 搜索结果回调
		// A null or empty result leaves every field unchanged.
		if (result == null || result.size() == 0) {
			return;
		}
		switch (index) {
		case 1:
			
			String area = getText(result.get("area"));
			tv_address_chose.setText(area);
			// Kept for the next doFilter call so the address dialog opens on the last choice.
			filter = getText(result.get("header")) + "," + area;
			break;
		case 2:
			tv_industry_chose.setText(getText(result.get(EnumUtil.SearchEnum.INDUSTRY.name())));
			break;
		case 3:
			tv_class_chose.setText(getText(result.get("name")));
			typeid = getText(result.get("typeId"));
			subtypeid = getText(result.get("id"));
			break;
		case 4:
		case 5:
			// Tags 4 and 5 share this branch and are told apart by searchEnum.position. The dates
			// are compared only when both are non-empty; if Tools.timeCompile returns true for the
			// start/end pair, the pick is rejected with a toast and the field keeps its old value.
			if (searchEnum.position.equals("start")) {
				String endTime = getText(tv_office_endtime_chose.getText());
				String startTime = getText(result.get(searchEnum.name()));
				if (endTime.length() > 0 && startTime.length() > 0) {
					if (Tools.timeCompile(startTime, endTime)) {
						showUtil.showToast("开始时间不能晚于结束时间");
						return;
					}
				}
				tv_office_starttime_chose.setText(startTime);
			} else {
				String startTime = getText(tv_office_starttime_chose.getText());
				String endTime = getText(result.get(searchEnum.name()));
				if (startTime.length() > 0 && endTime.length() > 0) {
					if (Tools.timeCompile(startTime, endTime)) {
						showUtil.showToast("结束时间不能早于开始时间");
						return;
					}
				}
				tv_office_endtime_chose.setText(endTime);
			}
			break;
		case 6:
		case 7:
			// Same check as the work dates, applied to the education start and end fields for tags
			// 6 and 7.
			if (searchEnum.position.equals("start")) {
				String endTime = getText(tv_education_endtime_chose.getText());
				String startTime = getText(result.get(searchEnum.name()));
				if (endTime.length() > 0 && startTime.length() > 0) {
					if (Tools.timeCompile(startTime, endTime)) {
						showUtil.showToast("开始时间不能晚于结束时间");
						return;
					}
				}
				tv_education_starttime_chose.setText(startTime);
			} else {
				String startTime = getText(tv_education_starttime_chose.getText());
				String endTime = getText(result.get(searchEnum.name()));
				if (startTime.length() > 0 && endTime.length() > 0) {
					if (Tools.timeCompile(startTime, endTime)) {
						showUtil.showToast("结束时间不能早于开始时间");
						return;
					}
				}
				tv_education_endtime_chose.setText(endTime);
			}
			break;

		default:
			break;
		}

	}
}
