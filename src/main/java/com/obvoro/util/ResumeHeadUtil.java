/*
 * Binds the resume header views of a given activity, fills them from a UserInfo, lets the user
 * edit each field through pickers, and posts the edits or a new head photo to the server. The
 * constructor finds the views and then registers this object as their click and text listener.
 * setHeader fills the fields while isFirstLoad suppresses change tracking. onClick opens a picker
 * and records the edited field in searchEnum, and the picker reports back through OnSearchFinish.
 * Photo results run from onActionResult through the handler to sendPhoto, and doBackSave asks
 * whether to save before doSave posts the fields.
 */
package com.obvoro.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.ResumePreviewActivity;
import com.obvoro.entity.UserInfo;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener.OnAlertListener;
import com.obvoro.listener.JobsListener.OnPhotoMethodListener;
import com.obvoro.listener.JobsListener.OnSearchListener;
import com.obvoro.util.EnumUtil.SearchEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements the click, picker-result and text-watch callbacks itself, so one instance serves
 * every header view.
 */
public class ResumeHeadUtil
		implements
			OnClickListener,
			OnSearchListener,TextWatcher
{
	private BaseActivity activity;
	private ImageView iv_header_myresume;
	private TextView tv_age_myresume;
	private TextView tv_marry_myresume;
	private TextView tv_birthplace_myresume;
	private TextView tv_nation_myresum;
	private TextView tv_height_myresume;
	private TextView tv_weight_myresume;
	private TextView tv_sex_myresume;
	private EditText et_name_myresume;
	private View view_actionbar;
	private ShowUtil showUtil;
	private ImageLoader imageLoader;
	/**
	 * Field the currently open picker edits; OnSearchFinish switches on it, so it must be set
	 * before each picker is shown.
	 */
	private SearchEnum searchEnum;
	private SaveUtil saveUtil;
	private ResourceUtil resourceUtil;
	/**
	 * When true, onClick ignores every tap, making the header read-only.
	 */
	private boolean isLook = false;
	/**
	 * True while setHeader writes values, so afterTextChanged does not count its own writes as
	 * user edits.
	 */
	private boolean isFirstLoad = true;
	private HttpUtil httpUtil;
	private PhotosUtil photosUtil;
	private View view;
	/**
	 * photoFile is the camera output; logoFile is the cropped image that gets displayed and
	 * uploaded.
	 */
	private File photoFile, logoFile;
	private String logoPath;
	private ResumePreviewActivity resumePreviewActivity;
	/**
	 * Set by any text change after the first load and cleared after a successful save or a
	 * discard.
	 */
	private boolean isChanged = false;
	public ResumeHeadUtil(BaseActivity activity)
	{
		this.activity = activity;
		// initView must run first, because initData registers listeners on the views it finds;
		// every header id must be in the activity's layout, since initData does not null-check
		// them.
		initView();
		initData();
	}
	
	public void setIsLook(boolean isLook){
		this.isLook = isLook;
	}

	private void initData()
	{
		showUtil = new ShowUtil(activity);
		imageLoader = JobsAppliaction.getInstance().getImageLoader();
		tv_sex_myresume.setOnClickListener(this);
		tv_marry_myresume.setOnClickListener(this);
		tv_age_myresume.setOnClickListener(this);
		tv_birthplace_myresume.setOnClickListener(this);
		tv_nation_myresum.setOnClickListener(this);
		tv_height_myresume.setOnClickListener(this);
		tv_weight_myresume.setOnClickListener(this);
		iv_header_myresume.setOnClickListener(this);
		//设置属性监听器
		tv_sex_myresume.addTextChangedListener(this);
		tv_marry_myresume.addTextChangedListener(this);
		tv_age_myresume.addTextChangedListener(this);
		tv_birthplace_myresume.addTextChangedListener(this);
		tv_nation_myresum.addTextChangedListener(this);
		tv_height_myresume.addTextChangedListener(this);
		tv_weight_myresume.addTextChangedListener(this);
		et_name_myresume.addTextChangedListener(this);
	}

	/**
	 * 以浮窗形式来进行展示
	 * @param view_actionbar
	 */
	public void setShowAsView(View view_actionbar){
		// Used as the popup anchor and also as a tag carrier ("nativeplace", "height", "weight")
		// read back in OnSearchFinish, so it must be set before birthplace, height or weight is
		// tapped.
		this.view_actionbar = view_actionbar;
	}
	private void initView()
	{
		iv_header_myresume = (ImageView) activity
				.findViewById(R.id.iv_header_myresume);
		tv_sex_myresume = (TextView) activity
				.findViewById(R.id.tv_sex_myresume);
		et_name_myresume = (EditText) activity
				.findViewById(R.id.et_name_myresume);
		tv_age_myresume = (TextView) activity
				.findViewById(R.id.tv_age_myresume);
		tv_marry_myresume = (TextView) activity
				.findViewById(R.id.tv_marry_myresume);
		tv_birthplace_myresume = (TextView) activity
				.findViewById(R.id.tv_birthplace_myresume);
		tv_nation_myresum = (TextView) activity
				.findViewById(R.id.tv_nation_myresum);
		tv_height_myresume = (TextView) activity
				.findViewById(R.id.tv_height_myresume);
		tv_weight_myresume = (TextView) activity
				.findViewById(R.id.tv_weight_myresume);
		if (null != iv_header_myresume)
		{
			iv_header_myresume.setOnClickListener(this);
		}
	}

	/**
	 * True for user types "2" and "3"; decided in setHeader.
	 */
	private boolean isHR = false;
	/**
	 * 设置头像参数
	 * @param user
	 */
	public void setHeader(UserInfo user,final boolean isLock)
	{
		// A null user leaves every view unchanged.
		if (user != null)
		{
			// Raised before the setText calls so the text watcher ignores them, and lowered at the
			// end.
			isFirstLoad = true;
			// 头像
			String uri = "http://www.jobportal.example/cms/upfile"
					+ TextUtil.getText(user.getHeadphoto());
			// getType must not return null, since equals is called on its result.
			String type = user.getType();
			isHR = (type.equals("2") || type.equals("3"));
			if(isHR){
				// With isLock set, a placeholder image is shown and the header's click listener is
				// replaced by one that does nothing, so editHeader cannot be reached from it.
				if(!isLock){
					imageLoader.displayImage(uri, iv_header_myresume);
				}else{
					iv_header_myresume.setImageResource(R.drawable.weimei);
					iv_header_myresume.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					});
				}
			}else{
				if(!isLock){
					imageLoader.displayImage(uri, iv_header_myresume);
				}else{
					iv_header_myresume.setImageResource(R.drawable.weimei);
					// Any exception from the user id lookup is swallowed, leaving the placeholder
					// in place.
					try{
						String myId = JobsAppliaction.getInstance().getSaveUtil().getUserId();
						if(myId == user.getUserId()){
							iv_header_myresume.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
								}
							});
						}
					}catch(Exception e){
						
					}
					
				}
			}
			// 性别
			String sex = TextUtil.getText(user.getSex());
			// Codes "1" and "2" become display labels; any other value is shown unchanged.
			if (sex.equals("1"))
			{
				sex = "男";
			}
			else if (sex.equals("2"))
			{
				sex = "女";
			}
			tv_sex_myresume.setText(sex);
			// 姓名
			et_name_myresume.setText(TextUtil.getText(user.getName()));
			// 生日
			String birthday = Tools.getAgeByBirthdaty(user.getBirthday());
			// The text shows the derived age, while the tag keeps the raw birthday that the picker
			// preselects and doSave sends.
			tv_age_myresume.setText(birthday);
			tv_age_myresume.setTag(user.getBirthday());
			// 婚姻状况
			String marray = TextUtil.getText(user.getMarriage());
			// Codes "0", "1" and "2" become labels; doSave maps them back by their position in a
			// string array.
			if (marray.equals("0"))
			{
				marray = "未婚";
			}
			else if (marray.equals("1"))
			{
				marray = "已婚";
			}
			else if (marray.equals("2"))
			{
				marray = "离异";
			}
			tv_marry_myresume.setText(marray);
			// 出生地点
			String nativeplace = TextUtil.getText(user.getNativeplace());
			// Shows only the last comma-separated part, so "P,C" displays "C" while the tag keeps
			// "P,C" for the address picker and doSave.
			String[] nativeplaces = nativeplace.split(",");
			if (null != nativeplaces && nativeplaces.length > 0)
			{
				nativeplace = nativeplaces[nativeplaces.length - 1];
			}
			tv_birthplace_myresume.setText(nativeplace);
			tv_birthplace_myresume.setTag(TextUtil.getText(user.getNativeplace()));
			// 民族
			tv_nation_myresum.setText(user.getNation());
			// 身高(cm)
			tv_height_myresume.setText(TextUtil.getText(user.getHeight()));
			// 体重
			tv_weight_myresume.setText(TextUtil.getText(user.getWeight()));
			isFirstLoad = false;
		}
	}

	/**
	 * 发送请求
	 * @param userid
	 */
	public void doRequest(String userid)
	{
		// Asks the user with id userid to open their contact details, sending the current nickname
		// with a fixed message.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("friendid", userid);
		parmas.put("content", JobsAppliaction.getInstance().getSaveUtil()
				.getNickName()
				+ "向你请求开放联系方式");
		activity.showDialog("正在请求...");
		if(httpUtil == null){
			httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		}
		httpUtil.sendPush(parmas, new AjaxCallBack()
		{
			@Override
			public void callBack(ResponseEntity response)
			{
				activity.dismissDialog();
				// Only status 0 is handled; any other status just closes the dialog.
				switch (response.getStatus())
				{
					case 0 :
					{
						String http_request = response.getContentAsString();
						HashMap<String, Object> http_data = JsonUtil
								.parseJsonFinal(http_request);
						if(showUtil == null){
							showUtil = JobsAppliaction.getInstance().getShowUtil();
						}
						if (null == http_data)
						{
							showUtil.showToast("请求失败");
						}
						else
						{
							// The code is compared as text, so a value that converts to "200"
							// counts as success and shows the server's message.
							String status = http_data.get("code") + "";
							if (("200").equals(status))
							{
								String message = activity.getText(http_data
										.get("message"));
								showUtil.showToast(message);
								
							}
							else
							{
								showUtil.showToast("请求失败");
							}
						}
						break;
					}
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
	 * 生成时间得 HashMap
	 * @return
	 */
	public HashMap<String, HashMap<String, String[]>> getDate()
	{
		HashMap<String, HashMap<String, String[]>> data_birthday = new HashMap<String, HashMap<String, String[]>>();
		HashMap<String, String[]> value_birthday = new HashMap<String, String[]>();
		// Years run from 1945 up to and including the current year, so the array length is endYear
		// - 1945 + 1.
		int year = 1945;
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[endYear - year + 1];
		for (int i = 0; i < years.length; ++i)
		{
			years[i] = (year + i) + "年";
		}
		String[] months = new String[12];
		for (int month = 1; month < 13; month++)
		{
			months[month - 1] = month + "月";
		}
		// Always 31 days, whatever the month.
		String[] days = new String[31];
		for (int day = 1; day < 32; day++)
		{
			days[day - 1] = day + "日";
		}
		value_birthday.put("year", years);
		value_birthday.put("month", months);
		value_birthday.put("day", days);
		data_birthday.put("birthday", value_birthday);
		return data_birthday;
	}

	@Override
	public void onClick(View view)
	{
		// All editing is blocked in look mode.
		if(!this.isLook){
			switch (view.getId())
			{
				case R.id.iv_header_myresume :
				{
					// 修改头像
					editHeader();
					break;
				}
				case R.id.tv_sex_myresume :
				{
					// 性别
					searchEnum = SearchEnum.SEX;
					// The picker opens with the current text preselected.
					showUtil.showEditPop(searchEnum, view_actionbar, this,
							activity.getText(tv_sex_myresume.getText()));
					break;
				}
				case R.id.tv_age_myresume :
				{
					// 年龄（日期）
					searchEnum = SearchEnum.BIRTHDAY;
					// Birthday options come from MeUtil, and the raw birthday tag, not the age
					// text, is passed as the current value.
					MeUtil meUtil = new MeUtil(activity);
					HashMap<String, HashMap<String, String[]>> data_birthday = meUtil
							.getDate();
					showUtil.showEditPop(null,
							activity.getText(tv_age_myresume.getTag()),
							searchEnum, view_actionbar, data_birthday, this);
					break;
				}
				case R.id.tv_marry_myresume :
				{
					// 婚姻状况
					searchEnum = SearchEnum.MARRAY;
					showUtil.showEditPop(searchEnum, view_actionbar, this,
							activity.getText(tv_marry_myresume.getText()));
					break;
				}
				case R.id.tv_birthplace_myresume :
				{
					// 出生地点
					searchEnum = SearchEnum.NATIVEPLACE;
					// The tag tells the picker's result path that this was a birthplace edit.
					this.view_actionbar
					.setTag("nativeplace");
					AddressUtil addressUtil = new AddressUtil(activity,activity);
					// The full stored birthplace, not the displayed last part, seeds the address
					// picker.
					addressUtil.showDialog(this.view_actionbar, this,
							activity.getText(tv_birthplace_myresume.getTag()), false);
					break;
				}
				case R.id.tv_nation_myresum :
				{
					// 民族
					searchEnum = SearchEnum.NATION;
					showUtil.showEditPop(searchEnum, view_actionbar, this,
							activity.getText(tv_nation_myresum.getText()));
					break;
				}
				case R.id.tv_height_myresume :
				case R.id.tv_weight_myresume :
				{
					// 身高
					searchEnum = SearchEnum.HEIGHT;
					HashMap<String, HashMap<String, String[]>> data = new HashMap<String, HashMap<String, String[]>>();
					HashMap<String, String[]> value = new HashMap<String, String[]>();
					// 身高值
					String[] heights = new String[231 - 150];
					int index_height = 0;
					for (int i = 150; i < 231; i++)
					{
						heights[index_height] = i + "cm";
						index_height ++;
					}
					// 体重值
					int index_weight = 0;
					// 131 - 30 = 101 entries, from "30kg" to "130kg".
					String[] weights = new String[131 - 30];
					for (int j = 30; j < 131; j++)
					{
						weights[index_weight] = j + "kg";
						index_weight ++;
					}
					value.put("height", heights);
					value.put("weight", weights);
					data.put("height", value);
					boolean isHeight = view.getId() == R.id.tv_height_myresume ? true
							: false;
					this.view_actionbar.setTag(isHeight ? "height" : "weight");
					showUtil.showEditPop(null,
							activity.getText(isHeight
									? tv_height_myresume.getText()
									: tv_weight_myresume.getText()),
							searchEnum, view_actionbar, data, this);
					break;
				}
			}
		}
	}

	/**
	 * 编辑图片
	 */
	private void editHeader()
	{
		if(showUtil == null){
			showUtil = JobsAppliaction.getInstance().getShowUtil();
		}
		if(photosUtil == null){
			photosUtil = new PhotosUtil(activity);
		}
		// Without an anchor view no photo menu is shown and tapping the header does nothing.
		if (view_actionbar != null)
		{
			showUtil.showPhotosMethod(activity, view_actionbar,
					new OnPhotoMethodListener()
					{
						@Override
						public void onMethodChecked(View view)
						{
							switch (view.getId())
							{
								// Only the take-photo button is handled; request code 0 brings the
								// camera result back to case 0 of onActionResult.
								case R.id.bt_tackphotos_audit :
								{
									// The returned file is kept so case 0 can crop it once the
									// camera returns.
									photoFile = photosUtil.takePhotoIntent(
											activity, 0);
									break;
								}
							}
						}
					});
		}
	}

	/**
	 * 处理图片生成监听
	 * @param requestCode
	 * @param data
	 */
	public void onActionResult(int requestCode, Intent data)
	{
		if(resourceUtil == null){
			resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		}
		switch (requestCode)
		{
			case 0 :
			{
				// 拍照
				logoFile = photosUtil.cropPhotoIntent(activity,
							Uri.fromFile(photoFile),7);
				break;
			}
			case 2 :
			{
				// 选择
				ArrayList<String> pathList = (ArrayList<String>) data
						.getExtras().get("imagelist");
				if (null != pathList && pathList.size() > 0)
				{
					String path = pathList.get(0);
					photosUtil.setPath(path);
					photosUtil.cutPhoto();
				}
				break;
			}
			case 3 :
			{
				// 旋转
				if (null != handler && null != photosUtil)
				{
					// Rotation reports back to the handler below.
					photosUtil.rotaingPhoto(2, handler);
				}
				break;
			}
			case 7 :
			{
				// 显示
				if(logoFile != null){
					Bitmap iconBitmap = PictureUtils.readFile(logoFile
							.getAbsolutePath());
					if (null != iconBitmap)
					{
						if (isHR)
						{
							iv_header_myresume.setImageBitmap(iconBitmap);
						}
						else
						{
							iv_header_myresume.setImageBitmap(iconBitmap);
						}
						logoPath = logoFile.getAbsolutePath();
						// 图片过大时先保存在本地
						if (photosUtil.getBitmapsize(iconBitmap) > 102400L)
						{
							PictureUtils.saveBitmap(iconBitmap, logoPath);
						}
						// Message 1 makes the handler call sendPhoto with this path.
						handler.sendMessage(handler.obtainMessage(1,
								logoPath));
					}
					else
					{
						// If the cropped file cannot be decoded, the camera file is removed.
						if (null != photoFile && photoFile.exists())
						{
							photoFile.delete();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 发送图片更新
	 * @param path
	 */
	public void sendPhoto(String path)
	{
		// A null path does nothing, and no dialog is shown.
		if (null != path)
		{
			if(httpUtil == null){
				httpUtil = JobsAppliaction.getInstance().getHttpUtil();
			}
			activity.showDialog("正在上传...");
			HashMap<String, String> parmas = new HashMap<String, String>();
			HashMap<String, File> files = new HashMap<String, File>();
			files.put("upFile", new File(path));
			String userid = JobsAppliaction.getInstance().getSaveUtil()
					.getUserId();
			parmas.put("userid", userid);
			// Sent as a type "2" upload with an empty topicid, the file under the "upFile" key.
			parmas.put("type", "2");
			parmas.put("topicid", "");
			httpUtil.upFileList(parmas, files, new AjaxCallBack()
			{
				@Override
				public void callBack(ResponseEntity response)
				{
					activity.dismissDialog();
					switch (response.getStatus())
					{
						case 0 :
						{
							String http_request = response
									.getContentAsString();
							HashMap<String, Object> http_data = JsonUtil
									.parseJsonFinal(http_request);
							if (null == http_data)
							{
								// Relies on showUtil and resourceUtil being set already;
								// onActionResult sets resourceUtil on the way here.
								showUtil.showToast(resourceUtil
										.getString(R.string.connect_error));
							}
							else
							{
								String status = http_data.get("code") + "";
								// 更新成功
								if (("200").equals(status))
								{
									showUtil.showToast(resourceUtil
											.getString(R.string.userinfo_upok));
									// On success the local photo file is removed through
									// PhotosUtil.
									photosUtil.deletePhoto();
								}
								else
								{
									// 更新失败,toast错误信息
									String msg = TextUtil.getText(http_data
											.get("message"));
									// An empty server message falls back to a generic failure
									// text.
									showUtil.showToast(msg.length() == 0
											? "上传失败"
											: msg);
								}
							}
							break;
						}
						default :
						{
							showUtil.showToast(resourceUtil
									.getString(R.string.connect_error));
							break;
						}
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

	/**
	 * 处理回应
	 */
	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> result)
	{
		// A null or empty result is ignored.
		if (null != result && result.size() != 0)
		{
			String showStr = activity.getText(result
					.get(searchEnum.name()));
			// An empty value is ignored except for NATIVEPLACE, which reads its own "area" and
			// "header" keys instead.
			if (showStr.length() == 0
					&& searchEnum != SearchEnum.NATIVEPLACE)
			{
				return;
			}
			switch (searchEnum)
			{
				case SEX :
				{
					// 性别
					tv_sex_myresume.setText(showStr);
					break;
				}
				case HEIGHT :
				{
					// 判断是身高还是体重
					String[] values = showStr.toLowerCase().split("  ");
					boolean isHeight = this.view_actionbar.getTag().toString()
							.contains("height");
					if (isHeight)
					{
						tv_height_myresume.setText(values[0]);
					}
					// 判断是身高还是体重
					boolean isWeight = this.view_actionbar.getTag().toString()
							.contains("weight");
					if (isWeight)
					{
						tv_weight_myresume.setText(values[1]);
					}
					break;
				}
				case BIRTHDAY :
				{
					// 生日
					tv_age_myresume.setTag(showStr);
					tv_age_myresume.setText(Tools
							.getAgeByBirthdaty(showStr));
					break;
				}
				case NATION :
				{
					// 民族
					tv_nation_myresum.setText(showStr);
					break;
				}
				case NATIVEPLACE :
				{
					// 地区
					String area = activity.getText(result.get("area"));
					if (area.length() != 0)
					{
						String city = activity.getText(result.get("header"));
						// Stored as "header,area", the same comma form setHeader splits, while
						// only the area is displayed.
						tv_birthplace_myresume
								.setTag(city + "," + area);
						tv_birthplace_myresume.setText(area);
					}
					break;
				}
				case MARRAY :
				{
					// 婚姻状况
					tv_marry_myresume.setText(showStr);
					break;
				}
			}
		}
	}

	/**
	 * 保存修改
	 */
	public void doSave(){
		//保存操作
		if(saveUtil == null)
			saveUtil = new SaveUtil(activity);
	    if(resourceUtil == null)
	    	resourceUtil = new ResourceUtil(activity);
	    if(showUtil == null)
	    	showUtil = new ShowUtil(activity);
	    if(httpUtil == null)
	    	httpUtil = new HttpUtil(activity);
	    
	    String nation = activity.getText(tv_nation_myresum.getText());
	    String height = activity.getText(tv_height_myresume.getText());
	    String weight = activity.getText(tv_weight_myresume.getText());
	    // The birthplace comes from the tag, so the full comma string is sent.
	    String nativeplace = activity.getText(tv_birthplace_myresume.getTag());
	    String marriage = activity.getText(tv_marry_myresume.getText());
	    // Turns the displayed label back into its code by position, so the label in slot 1 becomes
	    // "1"; text that matches no slot is sent unchanged.
	    String[] marriages = resourceUtil.getStrings(R.array.ays_marray);
	    if(marriages[0].equals(marriage)){
	    	marriage = "0";
	    }else if(marriages[1].equals(marriage)){
	    	marriage = "1";
	    }else if(marriages[2].equals(marriage)){
	    	marriage = "2";
	    }
	    String birthday = activity.getText(tv_age_myresume.getTag());
	    String sex = activity.getText(tv_sex_myresume.getText());
	    String[] sexs = resourceUtil.getStrings(R.array.ays_sex);
	    // Only slots 1 and 2 of the sex array are mapped, to "1" and "2"; any other text is sent
	    // as shown.
	    if(sexs[1].equals(sex)){
	    	sex = "1";
	    }else if(sexs[2].equals(sex)){
	    	sex = "2";
	    }
	    
	    HashMap<String,String> parmas = new HashMap<String,String>();	    
	    // Fields this screen does not edit are sent as empty strings.
	    parmas.put("mobile", "");
	    parmas.put("userid", saveUtil.getUserId());
	    parmas.put("username", et_name_myresume.getText().toString());
	    parmas.put("cardno", "");
	    parmas.put("height", activity.getText(height));
	    parmas.put("weight", activity.getText(weight));
	    parmas.put("nativeplace", nativeplace);
	    parmas.put("marriage", marriage);
	    parmas.put("nation", nation);
	    parmas.put("usephone", "");
	    parmas.put("birthday", birthday);
	    parmas.put("sex", sex);
	    parmas.put("nowstatus","");
	    parmas.put("healthy", "");
	    activity.showDialog("正在保存...");
	    httpUtil.editUserInfo(parmas, new AjaxCallBack()
		{
			public void callBack(ResponseEntity response)
			{
				//关闭进度条
				activity.dismissDialog();
				switch(response.getStatus())
				{
					case 0:
					{
						String content = response.getContentAsString();
						HashMap<String, Object> map = (HashMap<String, Object>) JsonUtil
						.parseJsonFinal(content);
						if (null != map)
						{
							String statusStr = activity.getText(map
									.get("code"));
							// 获取成功
							if (statusStr.equals("200"))
							{
								// On code 200 the change flag is cleared and the preview activity
								// stored by doBackSave is finished; the server message is shown
								// either way.
								isChanged = false;
								resumePreviewActivity.doFinish();
							}
							// 弹出信息
							showUtil
							.showToast(activity.getText(map
									.get("message")));
						}
						break;
					}
					// Any non-zero status shows the connection-error text.
					default:
					{
						showUtil
						.showToast(resourceUtil.getString(R.string.connect_error));
					}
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
	 * 值发生改变
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// Any change after setHeader finishes marks the header as modified.
		if(!isFirstLoad){
			isChanged = true;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	/**
	 * 处理图片显示
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0 :
					{
						// Message 0 carries a map with "bitmap" and "path"; the bitmap is shown
						// and the upload is posted 500 ms later as message 1.
						HashMap<String, Object> map = (HashMap<String, Object>) msg
								.obj;
						if (null != map)
						{
							Bitmap iconBitmap = (Bitmap) map.get("bitmap");
							if (null != iconBitmap)
							{
								if (isHR)
								{
									iv_header_myresume
											.setImageBitmap(iconBitmap);
								}
								else
								{
									iv_header_myresume
											.setImageBitmap(iconBitmap);
								}
							}
							String path = TextUtil.getText(map.get("path"));
							handler.sendMessageDelayed(handler.obtainMessage(
									1, path), 500);
						}
						break;
					}
				case 1 :
					{
						// Message 1 carries the file path for sendPhoto.
						String path = (String) msg.obj;
						sendPhoto(path);
						break;
					}

				case 3 :
					{
						// Message 3 closes the progress dialog and starts cropping.
						activity.dismissDialog();
						photosUtil.cutPhoto();
						break;
					}
			}
		}
	};

	/** 
	 * 监听退出
	 */
	public void doBackSave(ResumePreviewActivity activity)
	{
		// Kept so that doSave's success callback can finish this activity.
		resumePreviewActivity = activity;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ok", "保存");
		params.put("msg", "是否保存数据？");
		// Relies on showUtil and view_actionbar being set; initData creates showUtil in the
		// constructor.
		showUtil.showAlert(view_actionbar, params, new OnAlertListener()
		{
			@Override
			public void onClick(View view, boolean isOk)
			{
				if(isOk){
					//保存
					doSave();
				}else{
					// Discarding clears the change flag and finishes at once, without a request.
					isChanged = false;
					activity.doFinish();
				}
			}
		});
	}

	/**
	 * 是否修改过
	 */
	public boolean isChanged(){
		// Lets the host decide whether leaving needs the save prompt from doBackSave.
		return isChanged;
	}
}
