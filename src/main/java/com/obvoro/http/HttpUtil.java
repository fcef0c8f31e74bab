/*
 * Builds request parameter maps for one HTTP POST endpoint and sends them through FastHttp, one
 * public method per server action. Nearly every method follows the same path. It merges the fixed
 * keys from getHeader (the action name under acttype, keystr and regsource "1") into the caller's
 * map, normalizes chosen fields with getText, and sometimes swaps in the user id from the saved
 * session. It then passes the map, the shared InternetConfig and the caller's callback to
 * FastHttp.ajax. The caller's HashMap is changed in place, so keys added by one call stay if that
 * map is reused. requeseSearchList is the exception: it reads picker options from resources on a
 * background thread or fetches them from the server, and answers through an OnSelectListener
 * instead of an AjaxCallBack.
 */
package com.obvoro.http;

import android.content.Context;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.EnducationActivity;
import com.obvoro.activity.PersonInfoActivity;
import com.obvoro.activity.ResumePreviewActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The only fields are the Context and one InternetConfig made in the constructor. No request state
 * is kept between calls, so each method depends only on its arguments and the saved session.
 */
public class HttpUtil {
	
	/**
	 * Read only inside requeseSearchList, to load the string-array resources for locally served
	 * option lists.
	 */
	private Context context;
	/**
	 * Shared by every FastHttp.ajax call. upFileList's form upload goes through FastHttp.ajaxForm
	 * without it, so this config does not reach that request.
	 */
	private InternetConfig internetConfig;
	/**
	 * Applied once through InternetConfig.setTimeout in the constructor. Changing it changes the
	 * limit for every ajax request sent by an instance.
	 */
	private final static int TIMEOUT = 20000;
	/**
	 * Every method posts to this single address. The server action is picked by the acttype
	 * parameter, not by the path.
	 */
	private final static String HTTP_POST = "http://api.example/cms/v2.zp";
	
	
	/**
	 * internetConfig is always null on a new instance, so each HttpUtil builds its own config with
	 * TIMEOUT applied.
	 */
	public HttpUtil(Context context){
		this.context = context;
		if(internetConfig == null){
			internetConfig = new InternetConfig();
			internetConfig.setTimeout(TIMEOUT);
		}
	}
	
	/**
	 * Returns a new map on every call. Nearly every method merges it into the request map before
	 * anything else, so these three keys override same-named caller keys. A null acttype is stored
	 * as null.
	 */
	private HashMap<String, String> getHeader(String acttype){
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("acttype", acttype);
		// keystr comes from the same constant on every request, whatever the action or user.
		parmas.put("keystr", Tools.stringTomd5("YOUR_KEY_STR"));
		parmas.put("regsource", "1");
		return parmas;
	}
	
	/**
	 * Turns one value into a non-null trimmed string. Null gives "". So does the text "null" in
	 * any letter case after trimming: " NULL " trims to "NULL", lowercases to "null", and returns
	 * "". Anything else goes through String.valueOf, so " 42 " becomes "42". Because the result is
	 * never null, every field passed through here is always put into the map, as "" when blank.
	 */
	private String getText(Object obj){
		String s = "";
		if(obj != null) {
			s = String.valueOf(obj).trim();
			if(s.toLowerCase().equals("null")){
				s = "";
			}
		}
		return s;
	}
	
	/**获取用户信息**/
	public void getUserInfo(HashMap<String, String> parmas, AjaxCallBack callBack){
		// mobile and userid come from the caller. loginid is always read from the saved session
		// through JobsAppliaction, whatever the caller put under that key.
		parmas.putAll(getHeader("getuserinfo"));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("loginid", getText(JobsAppliaction.getInstance().getSaveUtil().getUserId()));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	/**获取消息信息**/
	public void getMessageInfo(HashMap<String, String> parmas, AjaxCallBack callBack){
		// The caller's userid, if any, is replaced by the session user id. All other caller keys
		// are sent unchanged.
		parmas.putAll(getHeader("getmessageinfo"));
		parmas.put("userid", getText(JobsAppliaction.getInstance().getSaveUtil().getUserId()));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	/**编辑用户信息**/
	public void editUserInfo(HashMap<String, String> parmas,
			AjaxCallBack callBack){
		// Every profile field below is always sent, and blank ones go as "". The server gets the
		// full set even when the caller filled only a few; what "" means to it is not decided
		// here.
		parmas.putAll(getHeader("useredit"));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("nickname", getText(parmas.get("nickname")));
		parmas.put("remark", getText(parmas.get("remark")));
		parmas.put("friendid", getText(parmas.get("friendid")));
		parmas.put("sex", getText(parmas.get("sex")));
		parmas.put("signature", getText(parmas.get("signature")));
		parmas.put("tag", getText(parmas.get("tag")));
		parmas.put("username", getText(parmas.get("username")));
		parmas.put("height", getText(parmas.get("height")));
		parmas.put("weight", getText(parmas.get("weight")));
		parmas.put("nativeplace", getText(parmas.get("nativeplace")));
		parmas.put("marriage", getText(parmas.get("marriage")));
		parmas.put("nation", getText(parmas.get("nation")));
		parmas.put("usephone", getText(parmas.get("usephone")));
		parmas.put("birthday", getText(parmas.get("birthday")));
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("nowstatus", getText(parmas.get("nowstatus")));
		parmas.put("position", getText(parmas.get("position")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	/**上传文件列表**/
	public void upFileList(HashMap<String, String> parmas, HashMap<String, File> files, AjaxCallBack callBack){
		// type is normalized and then read back. topicid is normalized only when type is exactly
		// "3". For any other type, a caller's topicid stays in the map as given, and a missing one
		// stays missing. The files travel as a form through FastHttp.ajaxForm.
		parmas.putAll(getHeader("upfilelist"));
		parmas.put("userid", getText(parmas.get("userid")));
		String type = getText(parmas.get("type"));
		parmas.put("type", type);
		String topic = getText(parmas.get("topicid"));
		if(type.equals("3")){
			parmas.put("topicid", topic);
		}
		FastHttp.ajaxForm(HTTP_POST, parmas, files, callBack);
	}
	
	/**验证码**/
	public void getCode(HashMap<String, String> parmas,
			AjaxCallBack callBack){
		// The action name comes from the caller's own acttype entry, and putAll writes that same
		// value back along with keystr and regsource. If the caller left acttype out, null is
		// stored under it.
		parmas.putAll(getHeader(parmas.get("acttype")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	
	/**注册**/
	public void doRegister(HashMap<String, String> parmas,
			AjaxCallBack callBack){
		// regtype, mobile, password, smscode and deviceid are always present after this. A missing
		// password or smscode is sent as "", not rejected here.
		parmas.putAll(getHeader("useradd"));
		parmas.put("regtype", getText(parmas.get("regtype")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("password", getText(parmas.get("password")));
		parmas.put("smscode", getText(parmas.get("smscode")));
		parmas.put("deviceid", getText(parmas.get("deviceid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**登录**/
	public void doLogin(HashMap<String, String> parmas, AjaxCallBack callBack){
		// Only regtype, mobile and password are normalized. No session value is read, so this call
		// works before any user id is saved.
		parmas.putAll(getHeader("userlogin"));
		parmas.put("regtype", getText(parmas.get("regtype")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("password", getText(parmas.get("password")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**获取职位列表**/
	public void getJobsData(HashMap<String, String> parmas,
			AjaxCallBack callBack) {
		// userid and regtype come from the saved session and are stored without getText. A null
		// from getSaveUtil is put as null, not "". Any caller filter keys pass through unchanged.
		parmas.putAll(getHeader("getpostionlist"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("regtype", JobsAppliaction.getInstance().getSaveUtil().getRegtype());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}

	/**根据tag获取不同的查询条件列表**/
	public void requeseSearchList(final EnumUtil.SearchEnum tag, final JobsListener.OnSelectListener onSelectListener) {
		String header = null;
		boolean isFromLocal = false;
		switch (tag) {
			case INDUSTRY: header = "getindustrylist"; break;
			case STERN: header = "getwelfarelist"; break;
			case CLASS: { header = "gettypecategorylist"; } break;
			case SALARY: header = "getsalarylist"; break;
			case PROFESSION: header = "getprofessionlist"; break;
			case REWARD: header = "getbountylist"; break;
			case SCALE: isFromLocal = true; break;
			case NATURE: isFromLocal = true; break;
			case AGE: isFromLocal = true; break;
			case SEX: isFromLocal = true; break;
			case EDUCATION: isFromLocal = true; break;
			case LANGUAGE: isFromLocal = true; break;
			case NATION: isFromLocal = true; break;
			case MARRAY: isFromLocal = true; break;
			case YESNO: isFromLocal = true; break;
			case STATUS: isFromLocal = true; break;
			case HEALTHY: isFromLocal = true; break;
			case TEMPLATE:header = "gettemplatelist"; break;
			default:break;
		}
		
		// Local lists are read on a new Thread, so the listener is called off the caller's thread.
		// A listener that updates views has to post back to the main thread itself.
		if (isFromLocal) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
					String[] datStr = null;
					switch (tag) {
						case SCALE: datStr = context.getResources().getStringArray(R.array.ays_scale);break;
						case NATURE: datStr = context.getResources().getStringArray(R.array.ays_nature); break;
						case AGE: datStr = context.getResources().getStringArray(R.array.ays_age); break;
						case SEX: {
							datStr = context.getResources().getStringArray(R.array.ays_sex); 
							// The check compares simple class names of the first entry in
							// JobsAppliaction's activities list, so that list must not be empty.
							// When it matches, entries 1 and 2 of the resource array are kept and
							// entry 0 is dropped. The array needs at least three entries, or the
							// copy throws ArrayIndexOutOfBoundsException.
							if (JobsAppliaction.getInstance().activities.get(0).getClass().getSimpleName().equals(ResumePreviewActivity.class.getSimpleName())
									|| JobsAppliaction.getInstance().activities.get(0).getClass().getSimpleName().equals(PersonInfoActivity.class.getSimpleName()) ) {
								String[] sexs = new String[2];
								for (int i = 0; i < sexs.length; i++) {
									sexs[i] = datStr[i+1];
								}
								datStr = sexs;
							}
						} break;
						case EDUCATION: {
							datStr = context.getResources().getStringArray(R.array.ays_education);
							// When the first activity is EnducationActivity, entry 0 is dropped. A
							// five-entry array becomes four, copied from indexes 1 to 4. An empty
							// array would give length -1 and throw NegativeArraySizeException.
							if (JobsAppliaction.getInstance().activities.get(0).getClass().getSimpleName().equals(EnducationActivity.class.getSimpleName())) {
								String[] education = new String[datStr.length-1];
								for (int i = 0; i < education.length; i++) {
									education[i] = datStr[i+1];
								}
								datStr = education;
							}
						} break;
						case LANGUAGE: datStr = context.getResources().getStringArray(R.array.ays_language);break;
						case NATION: datStr = context.getResources().getStringArray(R.array.ays_nation);break;
						case MARRAY: datStr = context.getResources().getStringArray(R.array.ays_marray); break;
						case YESNO: datStr = context.getResources().getStringArray(R.array.ays_yesno); break;
						case STATUS: datStr = context.getResources().getStringArray(R.array.ays_status);break;
						case HEALTHY: datStr = context.getResources().getStringArray(R.array.ays_healthy); break;
						default:break;
					}
					
					// datStr is null only when the switch above has no case for the tag. The
					// listener then gets the empty list, not null.
					if (datStr == null) {
						if (onSelectListener != null) {
							onSelectListener.onSearchListReturn(data);
						}
					} else {
						if(onSelectListener != null) {
							// LANGUAGE is the only local tag sent as a list of maps, each holding
							// one option under "name". Every other local tag is passed as the raw
							// String array through onSearchArrayReturn.
							if (tag == EnumUtil.SearchEnum.LANGUAGE) {
								int len = datStr.length;
								for (int i = 0; i < len; i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("name", datStr[i]);
									data.add(map);
								}
								onSelectListener.onSearchListReturn(data);
							} else {
								onSelectListener.onSearchArrayReturn(datStr);
							}
						}
					}
				};
			}).start();
			
		} else if(header != null){
			// The request for a server list starts from the three header keys only. The
			// tag-specific ids below are added on top.
			HashMap<String, String> parmas = getHeader(header);
			// For CLASS, a position other than "0" switches the action to gettypelist and sends
			// the position as typeid. "0" keeps gettypecategorylist and sends no id.
			if (tag == EnumUtil.SearchEnum.CLASS) { 
				if (!tag.position.equals("0")) { 
					parmas.put("typeid", tag.position);
					parmas.put("acttype", "gettypelist");
				}
			}
			if (tag == EnumUtil.SearchEnum.TEMPLATE) {
				// The position is split on "@". "12@7" gives typeid "12" and subtypeid "7"; "12"
				// gives only typeid; later segments are ignored. An empty position splits to a
				// single "", so typeid goes as "".
				String[] ids = tag.position.split("@");
				if (ids != null && ids.length > 0) {
					parmas.put("typeid", ids[0]);
					if (ids.length > 1) {
						parmas.put("subtypeid", ids[1]);
					}
				}
			}
			
			// Unlike the other methods, this callback is built here and turns the raw response
			// into listener calls.
			FastHttp.ajax(HTTP_POST, parmas, internetConfig, new AjaxCallBack() {
				@Override
				public boolean stop() {
					return false;
				}
				@Override
				public void callBack(ResponseEntity response) {
					// Status 0 is the only case that can deliver data. The body is parsed with
					// JsonUtil, and code is turned into text by concatenation, so the string "200"
					// and an Integer 200 both match. result is then cast to a list of maps. If
					// code is not 200, result is missing, or the listener is null, control falls
					// through into default, which passes null to the listener when there is one.
					switch (response.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
						String status = "" + http_data.get("code");
						if ("200".equals(status)) {
							ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("result");
							if(data != null) {
								if (onSelectListener != null) {
									onSelectListener.onSearchListReturn(data);
									break;
								}
							}
						}
					default:
						if (onSelectListener != null) {
							onSelectListener.onSearchListReturn(null);
						}
						break;
					}
				}
			});
		}
		
	}
	
	
	/**获取职位信息**/
	public void getJobInfo(HashMap<String, String> parmas,
			AjaxCallBack callBack){
		// userid and postionid are taken from the caller and normalized. Unlike getJobsData, no
		// session value is read.
		parmas.putAll(getHeader("getpostioninfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("postionid", getText(parmas.get("postionid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**添加收藏**/
	public void favoriteadd(HashMap<String, String> parmas, AjaxCallBack callBack){
		// contentid, userid and type are always sent, "" when missing. type is passed on without
		// any check of its value.
		parmas.putAll(getHeader("favoriteadd"));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("type", getText(parmas.get("type")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**关注公司**/
	public void followCompany(HashMap<String, String> parmas, AjaxCallBack callBack){
		// Sends the company's contentid and cuserid together with the caller's userid, each
		// normalized.
		parmas.putAll(getHeader("followcompany"));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("cuserid", getText(parmas.get("cuserid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**获取公司信息**/
	public void getCompanyInfo(HashMap<String, String> parmas, AjaxCallBack callBack){
		// userid and companyid both come from the caller; neither is taken from the session.
		parmas.putAll(getHeader("getcompanyinfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("companyid", getText(parmas.get("companyid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**查看电话权限**/
	public void getPhoneStatus(boolean isTrap, HashMap<String, String> parmas, AjaxCallBack callBack){
		// isTrap picks the action: getpartnerstatus when true, getcontactstatus when false.
		// regtype is normalized only for getcontactstatus, and with isTrap true a caller's regtype
		// stays as given. body is normalized in both cases.
		parmas.putAll(getHeader(isTrap ? "getpartnerstatus" : "getcontactstatus"));
		if (!isTrap) {
			parmas.put("regtype", getText(parmas.get("regtype")));
		}
		parmas.put("body", getText(parmas.get("body")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/**推荐候选人**/
	public void recommendUser(HashMap<String, String> parmas, AjaxCallBack callBack){
		// postionid, userid and content are always sent. An empty content goes as "", not omitted.
		parmas.putAll(getHeader("recommenduser"));
		parmas.put("postionid", getText(parmas.get("postionid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("content", getText(parmas.get("content")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}

	/**板块接口**/
	public void getForumList(AjaxCallBack callBack){
		// The map is built from getHeader alone, so this call takes no caller values and sends
		// only acttype, keystr and regsource.
		HashMap<String, String> parmas = getHeader("getforumlist");
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	/**论坛详情**/
	public void getForumInfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// startpage and pagecount are sent as text. When missing they become "", and no default
		// page or page size is filled in here.
		parmas.putAll(getHeader("getforuminfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("filter", getText(parmas.get("filter")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**贴子详情**/
	public void getTopicInfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Paging works as in getForumInfo, keyed to one topicid.
		parmas.putAll(getHeader("gettopicinfo"));
		parmas.put("topicid", getText(parmas.get("topicid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**获取回复列表**/
	public void getReplyList(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Lists replies under one reviewid, paged like getTopicInfo.
		parmas.putAll(getHeader("getreplylist"));
		parmas.put("reviewid", getText(parmas.get("reviewid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**添加贴子**/
	public void addTopicInfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// anonymity is passed as given text; no value is forced for it.
		parmas.putAll(getHeader("topicadd"));
		parmas.put("forumid", getText(parmas.get("forumid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("title", getText(parmas.get("title")));
		parmas.put("content", getText(parmas.get("content")));
		parmas.put("anonymity", getText(parmas.get("anonymity")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**添加评论**/
	public void addReview(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// A review attaches to topicid; replies to it go through addReplay keyed by reviewid.
		parmas.putAll(getHeader("reviewadd"));
		parmas.put("topicid", getText(parmas.get("topicid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("content", getText(parmas.get("content")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**添加回复**/
	public void addReplay(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Keyed by reviewid, matching getReplyList, which reads these entries back.
		parmas.putAll(getHeader("replyadd"));
		parmas.put("reviewid", getText(parmas.get("reviewid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("content", getText(parmas.get("content")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**编辑公司基本信息**/
	public void companyEdit(String type, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// type must not be null, since type.equals is called on it. "1" identifies the company by
		// userid; any other value uses companyid. The unused id key is left as the caller had it.
		parmas.putAll(getHeader("companyedit"));
		parmas.put("name", getText(parmas.get("name")));
		if (type.equals("1")) {
			parmas.put("userid", getText(parmas.get("userid")));
		} else {
			parmas.put("companyid", getText(parmas.get("companyid")));
		}
		
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("address", getText(parmas.get("address")));
		parmas.put("scale", getText(parmas.get("scale")));
		parmas.put("property", getText(parmas.get("property")));
		parmas.put("industry", getText(parmas.get("industry")));
		parmas.put("welfare", getText(parmas.get("welfare")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**发布职位**/
	public void positionAdd(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("postionadd"));
		
		// Only name and describe are URL-encoded as UTF-8, so "a b" becomes "a+b". Empty values
		// skip encoding. If encoding throws, the trace is printed and the trimmed text is sent.
		String strName = getText(parmas.get("name"));
		if (strName != null && !strName.equals("")) {
			try {
				strName = URLEncoder.encode(strName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		parmas.put("name", strName);
		// userid always comes from the session, and bounty is always "0", overriding caller
		// values.
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("companyid", getText(parmas.get("companyid")));
		parmas.put("type", getText(parmas.get("type")));
		parmas.put("bounty", "0");
		parmas.put("salary", getText(parmas.get("salary")));
		
		String remarks = getText(parmas.get("describe"));
		if (remarks != null && !remarks.equals("")) {
			try {
				remarks = URLEncoder.encode(remarks, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		parmas.put("describe", remarks);
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**获取简历基本信息**/
	public void getResumeinfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// This call uses the key positionid, not the postionid used by getJobInfo and
		// recommendUser.
		parmas.putAll(getHeader("getresumeinfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("positionid", getText(parmas.get("positionid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取求职意向**/
	public void getIntentioninfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("getintentioninfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**编辑求职意向**/
	public void editIntention(String header, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// The action name comes from the caller. contentid is normalized only when the key exists,
		// so without it the request carries no contentid at all.
		parmas.putAll(getHeader(header));
		if(parmas.containsKey("contentid"))
			parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("industry", getText(parmas.get("industry")));
		parmas.put("category", getText(parmas.get("category")));
		parmas.put("expectsalary", getText(parmas.get("expectsalary")));
		parmas.put("currentsalary", getText(parmas.get("currentsalary")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取工作单位、学校、项目或语言列表**/
	public void getOfficecompanylist(int tpye, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// tpye 0 to 3 picks the list action. Any other value leaves header "", so acttype is sent
		// as "".
		String header = "";
		switch (tpye) {
		case 0: header = "getofficecompanylist"; break;
		case 1: header = "getinstitutionlist"; break;
		case 2: header = "getprojectlist"; break;
		case 3: header = "getlanguagelist"; break;
		default: break;
		}
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**添加单位或学校**/
	public void addListName(int type, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Only type 2 changes the action to institutionadd. Every other value, 1 included, stays
		// officecompanyadd.
		String header = "officecompanyadd";
		switch (type) {	
		case 0: header = "officecompanyadd"; break;
		case 2: header = "institutionadd"; break;
		default:
			break;
		}
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("name", getText(parmas.get("name")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**
	 * 获取工作经历或者教育经历
	 * @param type 0:工作经历，1:教育经历
	 * @param parmas
	 * @param ajaxCallBack
	 */
	public void getOfficelist(int type, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// type 1 asks for geteducationlist and normalizes institutionid. Any other value asks for
		// getofficelist and normalizes officeid. These keys are written before getHeader is
		// merged; since they never overlap its keys, the order does not matter.
		String header = "getofficelist";
		if (type == 1) {
			header = "geteducationlist";
			parmas.put("institutionid", getText(parmas.get("institutionid")));
		} else {
			parmas.put("officeid", getText(parmas.get("officeid")));
		}
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**编辑工作经历**/
	public void editOffice(String header, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// When the caller put a contentid key, it is normalized and officeid is left as given.
		// Otherwise officeid is normalized instead. All the remaining fields are always sent.
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		if(parmas.containsKey("contentid"))
			parmas.put("contentid", getText(parmas.get("contentid")));
		else
			parmas.put("officeid", getText(parmas.get("officeid")));
		parmas.put("postionname", getText(parmas.get("postionname")));
		parmas.put("starttime", getText(parmas.get("starttime")));
		parmas.put("endtime", getText(parmas.get("endtime")));
		parmas.put("salary", getText(parmas.get("salary")));
		parmas.put("months", getText(parmas.get("months")));
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("department", getText(parmas.get("department")));
		parmas.put("returnobject", getText(parmas.get("returnobject")));
		parmas.put("subordinates", getText(parmas.get("subordinates")));
		parmas.put("duties", getText(parmas.get("duties")));
		parmas.put("performance", getText(parmas.get("performance")));
		parmas.put("postionname", getText(parmas.get("postionname")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**编辑教育经历**/
	public void editEnducation(String header, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Only the header keys are merged. No field is normalized, so null or untrimmed values
		// reach FastHttp exactly as the caller left them.
		parmas.putAll(getHeader(header));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**编辑项目**/
	public void editProject(String header, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// contentid is always sent, "" when missing, unlike editOffice and editIntention, which
		// check for the key first.
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("starttime", getText(parmas.get("starttime")));
		parmas.put("endtime", getText(parmas.get("endtime")));
		parmas.put("name", getText(parmas.get("name")));
		parmas.put("companyname", getText(parmas.get("companyname")));
		parmas.put("position", getText(parmas.get("position")));
		parmas.put("describe", getText(parmas.get("describe")));
		parmas.put("duty", getText(parmas.get("duty")));
		parmas.put("performance", getText(parmas.get("performance")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	
	/**
	 * 删除条目
	 * @param delType	0.求职意向;1.工作经历;2.学校;3.教育经历;4.证书;5.语言
	 * @param parmas
	 * @param ajaxCallBack
	 */
	public void delListItem(int delType, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack) {
		// delType 0 to 5 picks the delete action. Any other value gives an empty acttype, while
		// userid and contentid are still sent.
		String header = "";
		switch (delType) {
		case 0: header = "intentiondel"; break;
		case 1: header = "officedel"; break;
		case 2: header = "institutiondel"; break;
		case 3: header = "educationdel"; break;
		case 4: header = "certificatedel"; break;
		case 5: header = "languagedel"; break;
		default:break;
		}
		parmas.putAll(getHeader(header));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("contentid", getText(parmas.get("contentid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**
	 * 编辑语言
	 * @param isEdit 是否为编辑
	 * @param parmas 传入参数
	 * @param ajaxCallBack
	 */
	public void addLanguage(boolean isEdit, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// isEdit picks languageedit or languageadd. contentid is normalized only for an edit; for
		// an add, a caller's contentid stays as given.
		parmas.putAll(getHeader(isEdit ? "languageedit" : "languageadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		if(isEdit)
			parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("name", getText(parmas.get("name")));
		parmas.put("type", getText(parmas.get("type")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取个人评价和其他信息**/
	public void getEvaluationinfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Reads back what editEvaluation stores, for the userid given.
		parmas.putAll(getHeader("getevaluationinfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**
	 * 编辑个人评价和其他信息
	 * @param isEdit 是否传入编辑内容
	 * @param isEvaluation true:编辑个人评价，false:编辑其他信息
	 * @param parmas 传入参数
	 * @param ajaxCallBack
	 */
	public void editEvaluation(boolean isEdit, boolean isEvaluation, HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// With isEdit false, only userid is normalized, and evaluation and extrainfo are sent only
		// if the caller put them in unnormalized. With isEdit true, isEvaluation picks which one
		// of the two is normalized.
		parmas.putAll(getHeader("evaluationedit"));
		parmas.put("userid", getText(parmas.get("userid")));
		if(isEdit) {
			if(isEvaluation) {
				parmas.put("evaluation", getText(parmas.get("evaluation")));
			} else {
				parmas.put("extrainfo", getText(parmas.get("extrainfo")));
			}
		}
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**在职升职记录**/
	public void getGradelist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// userid is the only normalized field; any other caller keys are sent as given.
		parmas.putAll(getHeader("getgradelist"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**获取钱包信息**/
	public void getWalletinfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("getwalletinfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**编辑钱包信息**/
	public void editWallet(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// All six account fields are always sent, "" when blank. No field is checked for format
		// here.
		parmas.putAll(getHeader("walletedit"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("username", getText(parmas.get("username")));
		parmas.put("bankname", getText(parmas.get("bankname")));
		parmas.put("number", getText(parmas.get("number")));
		parmas.put("alipayno", getText(parmas.get("alipayno")));
		parmas.put("wealthno", getText(parmas.get("wealthno")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**添加好友**/
	public void addFriend(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// userid, friendid and nickname are normalized. Accepting a request goes through
		// acceptFriend with the same two ids.
		parmas.putAll(getHeader("friendadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("friendid", getText(parmas.get("friendid")));
		parmas.put("nickname", getText(parmas.get("nickname")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**添加邀请**/
	public void invitationAdd(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// clientid is normalized here, as it is in gexinadd.
		parmas.putAll(getHeader("invitationadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("clientid", getText(parmas.get("clientid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**接受加好友**/
	public void acceptFriend(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("acceptfriend"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("friendid", getText(parmas.get("friendid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取附近人**/
	public void getNearbylist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// longitude and latitude are sent as text as given. Nothing here checks range or format,
		// and a missing coordinate goes as "".
		parmas.putAll(getHeader("getnearbylist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("longitude", getText(parmas.get("longitude")));
		parmas.put("latitude", getText(parmas.get("latitude")));
		
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**更新地理位置信息**/
	public void updateLocation(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Same coordinate handling as getNearbylist, plus area.
		parmas.putAll(getHeader("updatelocation"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("longitude", getText(parmas.get("longitude")));
		parmas.put("latitude", getText(parmas.get("latitude")));
		parmas.put("area", getText(parmas.get("area")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取任务列表**/
	public void getTasklist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Takes type, regtype, status and filter from the caller, not from the session, along with
		// the paging fields.
		parmas.putAll(getHeader("gettasklist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("type", getText(parmas.get("type")));
		parmas.put("regtype", getText(parmas.get("regtype")));
		
		parmas.put("status", getText(parmas.get("status")));
		parmas.put("filter", getText(parmas.get("filter")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**我的关注**/
	public void getFollowlist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("getfollowlist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**我的资金**/
	public void getFinancelist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Pages through the list with startpage and pagecount, both "" when the caller leaves them
		// out.
		parmas.putAll(getHeader("getfinancelist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**我的好友**/
	public void getFriendlist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("getfriendlist"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**返回任务详情**/
	public void getTaskinfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// taskid selects the task, and startpage and pagecount page through its contents.
		parmas.putAll(getHeader("gettaskinfo"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("taskid", getText(parmas.get("taskid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**更新简历状态**/
	public void updateResumestatus(HashMap<String, String> parmas, AjaxCallBack callBack){
		// userid always comes from the session. Any status fields the caller put in are sent
		// unchanged.
		parmas.putAll(getHeader("updateresumestatus"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, callBack);
	}
	
	/** 举报接口 **/
	public void addReport(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack) {
		// type and content are passed as given text after trimming; no report type is checked
		// here.
		parmas.putAll(getHeader("reportadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("content", getText(parmas.get("content")));
		parmas.put("type", getText(parmas.get("type")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/** 支付请求 **/
	public void payRequest(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack) {
		// amount is sent as trimmed text. Nothing here parses it or checks its range.
		parmas.putAll(getHeader("payrequest"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("type", getText(parmas.get("type")));
		parmas.put("amount", getText(parmas.get("amount")));
		parmas.put("title", getText(parmas.get("title")));
		parmas.put("paysource", getText(parmas.get("paysource")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**我的人才库简历**/
	public void getResumelist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// searchkey and filter are trimmed and, unlike in positionAdd, not URL-encoded.
		parmas.putAll(getHeader("getresumelist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("filter", getText(parmas.get("filter")));
		parmas.put("searchkey", getText(parmas.get("searchkey")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取子账号列表**/
	public void getAccountlist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Only companyid is normalized; no userid is sent unless the caller put one in.
		parmas.putAll(getHeader("getaccountlist"));
		parmas.put("companyid", getText(parmas.get("companyid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**添加子账号**/
	public void addAccount(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("accountadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("companyid", getText(parmas.get("companyid")));
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("password", getText(parmas.get("password")));
		parmas.put("position", getText(parmas.get("position")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**编辑子账号信息**/
	public void accountEdit(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Sends the same fields as addAccount under the accountedit action.
		parmas.putAll(getHeader("accountedit"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("companyid", getText(parmas.get("companyid")));
		parmas.put("area", getText(parmas.get("area")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		parmas.put("password", getText(parmas.get("password")));
		parmas.put("position", getText(parmas.get("position")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**删除子账号**/
	public void delAccount(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Only contentid identifies the account to delete; no userid is normalized.
		parmas.putAll(getHeader("accountdel"));
		parmas.put("contentid", getText(parmas.get("contentid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**提现接口**/
	public void cashoutRequest(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// amount and type are sent as trimmed text, with no check on their values.
		parmas.putAll(getHeader("cashoutrequest"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("type", getText(parmas.get("type")));
		parmas.put("amount", getText(parmas.get("amount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取活动列表**/
	public void getActivitylist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// contentid is normalized only when present, so without it the request carries no
		// contentid key.
		parmas.putAll(getHeader("getactivitylist"));
		if(parmas.containsKey("contentid"))
			parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**求职者我报名的活动列表**/
	public void getEnrolllist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// contentid is always sent here, "" when missing, unlike getActivitylist.
		parmas.putAll(getHeader("getenrolllist"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("startpage", getText(parmas.get("startpage")));
		parmas.put("pagecount", getText(parmas.get("pagecount")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**报名活动接口**/
	public void addEnroll(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("enrolladd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("contentid", getText(parmas.get("contentid")));
		parmas.put("username", getText(parmas.get("username")));
		parmas.put("mobile", getText(parmas.get("mobile")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**检查更新接口**/
	public void checkupDate(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Sends only the header and the normalized userid.
		parmas.putAll(getHeader("checkupdate"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**注销申请接口**/
	public void quitRequest(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("quitrequest"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**新好友申请接口**/
	public void getNewfriendlist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Lists pending requests for the normalized userid; accepting one goes through
		// acceptFriend.
		parmas.putAll(getHeader("getnewfriendlist"));
		parmas.put("userid", getText(parmas.get("userid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**个推注册接口**/
	public void gexinadd(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("gexinadd"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("clientid", getText(parmas.get("clientid")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**发送推送**/
	public void sendPush(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// userid always comes from the session, so the sender cannot be set by the caller.
		parmas.putAll(getHeader("sendpush"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("friendid", getText(parmas.get("friendid")));
		parmas.put("content", getText(parmas.get("content")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**用户权限判断**/
	public void userpower(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// All five fields are normalized; userid and loginid both come from the caller here,
		// unlike getUserInfo.
		parmas.putAll(getHeader("userpower"));
		parmas.put("userid", getText(parmas.get("userid")));
		parmas.put("loginid", getText(parmas.get("loginid")));
		parmas.put("resumestatus", getText(parmas.get("resumestatus")));
		parmas.put("headstatus", getText(parmas.get("headstatus")));
		parmas.put("contactstatus", getText(parmas.get("contactstatus")));
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**获取红包**/
	public void getRedbag(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// userid comes from the session without getText. Any other keys the caller put in are sent
		// unchanged.
		parmas.putAll(getHeader("getredbag"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**雇主确认求职者入职**/
	public void confirmEmploy(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("confirmemploy"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**发送简历**/
	public void sendResume(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("sendresume"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**获取订单信息**/
	public void getOrderinfo(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("getorderinfo"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**求职者报名**/
	public void enrollActivity(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("enrollactivity"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
	/**求职者验证接口**/
	public void enrollCheck(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		parmas.putAll(getHeader("enrollcheck"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	/**获取消息列表**/
	public void getMessagelist(HashMap<String, String> parmas, AjaxCallBack ajaxCallBack){
		// Both userid and regtype come from the session without getText, as in getJobsData.
		parmas.putAll(getHeader("getmessagelist"));
		parmas.put("userid", JobsAppliaction.getInstance().getSaveUtil().getUserId());
		parmas.put("regtype", JobsAppliaction.getInstance().getSaveUtil().getRegtype());
		FastHttp.ajax(HTTP_POST, parmas, internetConfig, ajaxCallBack);
	}
	
}
