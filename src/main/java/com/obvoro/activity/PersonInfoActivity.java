/*
 * Lets a user view and edit personal profile fields, then posts them to the server and returns the
 * saved record to the calling screen. The "user" extra fills the EditTexts, and sex and marriage
 * codes are shown as labels from string arrays. Picker fields open popups, and the shared
 * searchEnum field tells OnSearchFinish which field the chosen value belongs to. doSave checks the
 * required fields in a fixed order, turns labels back into codes and sends them through
 * httpUtil.editUserInfo. Text watchers set isChange only after loading has finished, so leaving
 * after an edit first asks whether to save.
 */
package com.obvoro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.entity.UserInfo;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.AddressUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;
import com.obvoro.util.UserUtil;

import java.util.HashMap;

/**
 * Acts as the click listener, the picker result listener and the text watcher for its own fields,
 * so every popup reports back to OnSearchFinish.
 */
public class PersonInfoActivity extends BaseActivity implements JobsListener.OnSearchListener ,TextWatcher {
	private EditText 
			et_name_psersoninfo,
			et_ID_psersoninfo,
			et_nation_psersoninfo,
			et_birthday_psersoninfo,
			et_sex_psersoninfo,
			et_height_psersoninfo,
			et_marry_psersoninfo,
			et_birthplace_psersoninfo,
			et_status_psersoninfo,
			et_healthy_psersoninfo,
			et_moblie_psersoninfo;
	/**
	 * Second phone number, sent as "usephone". Unlike most fields, doSave does not require it and
	 * sends it even when empty.
	 */
	private EditText et_moblie_use_psersoninfo;
	// ==================================================================
	// 筛选设置
	// ==================================================================
	private EnumUtil.SearchEnum searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
	private UserInfo userInfo;
	private MeUtil meUtil;

	/**
	 * Holds the server's "result" map from the last successful save. It stays null until then, and
	 * setBack only puts a "user" extra in the result when it is set.
	 */
	private HashMap<String, Object> data;
	private UserUtil userUtil;
	private boolean isHR = false;
	/**
	 * True when the incoming user already had a non-empty name. setBack returns this value as
	 * "isAdd".
	 */
	private boolean isEdit = false;
	/**
	 * False while setData fills the fields, so the setText calls made during loading are not
	 * counted as user edits. If no user was passed in, it stays false and edits never set
	 * isChange.
	 */
	private boolean isSetted=false;
	/**
	 * Set by afterTextChanged once loading is done. It decides whether back and the back action
	 * ask to save or leave at once.
	 */
	private boolean isChange=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// initView must run first, because setData writes into the EditTexts it looks up.
		initView();
		initData();
	}

	private void initData() {
		// May be null. In that case setData leaves every field empty.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user");
		meUtil = new MeUtil(this);
		userUtil = new UserUtil(this);
		setData(userInfo);
	}

	private void initView() {
		initUtil();
		setActionBarLeft(true);
		isHR = getIntent().getBooleanExtra("isHR", false);
		setActionBarRight(true, 0, "保存");
		setTitle(resourceUtil.getString(R.string.person_title));
		et_name_psersoninfo = (EditText) findViewById(R.id.et_name_psersoninfo);
		et_ID_psersoninfo = (EditText) findViewById(R.id.et_ID_psersoninfo);
		et_nation_psersoninfo = (EditText) findViewById(R.id.et_nation_psersoninfo);
		et_birthday_psersoninfo = (EditText) findViewById(R.id.et_birthday_psersoninfo);
		et_sex_psersoninfo = (EditText) findViewById(R.id.et_sex_psersoninfo);
		et_height_psersoninfo = (EditText) findViewById(R.id.et_height_psersoninfo);
		et_marry_psersoninfo = (EditText) findViewById(R.id.et_marry_psersoninfo);
		et_birthplace_psersoninfo = (EditText) findViewById(R.id.et_birthplace_psersoninfo);
		et_status_psersoninfo = (EditText) findViewById(R.id.et_status_psersoninfo);
		et_healthy_psersoninfo = (EditText) findViewById(R.id.et_healthy_psersoninfo);
		et_moblie_psersoninfo = (EditText) findViewById(R.id.et_moblie_psersoninfo);
		et_moblie_use_psersoninfo = (EditText) findViewById(R.id.et_moblie_use_psersoninfo);
		
		// Name, ID and both phone fields are typed in directly. The fields wired here open a
		// picker from onClick instead.
		et_birthday_psersoninfo.setOnClickListener(this);
		et_height_psersoninfo.setOnClickListener(this);
		et_nation_psersoninfo.setOnClickListener(this);
		et_sex_psersoninfo.setOnClickListener(this);
		et_marry_psersoninfo.setOnClickListener(this);
		et_birthplace_psersoninfo.setOnClickListener(this);
		et_status_psersoninfo.setOnClickListener(this);
		et_healthy_psersoninfo.setOnClickListener(this);
		
		// The ID and health fields get no watcher, so changing only those does not mark the form
		// as changed.
		et_name_psersoninfo.addTextChangedListener(this);
		et_nation_psersoninfo.addTextChangedListener(this);
		et_birthday_psersoninfo.addTextChangedListener(this);
		et_sex_psersoninfo.addTextChangedListener(this);
		et_height_psersoninfo.addTextChangedListener(this);
		et_marry_psersoninfo.addTextChangedListener(this);
		et_birthplace_psersoninfo.addTextChangedListener(this);
		et_status_psersoninfo.addTextChangedListener(this);
		et_moblie_psersoninfo.addTextChangedListener(this);
		et_moblie_use_psersoninfo.addTextChangedListener(this);
		
	}

	// 设置用户信息
	private void setData(UserInfo userInfo) {
		if (userInfo != null) {
			// Cleared again here so a reload does not trigger isChange while the fields are being
			// filled.
			isSetted=false;
			String name = getText(userInfo.getName());
			if (name.length() > 0)isEdit = true;
			et_name_psersoninfo.setText(name);
			et_ID_psersoninfo.setText(getText(userInfo.getCardno()));
			et_nation_psersoninfo.setText(getText(userInfo.getNation()));
			et_birthday_psersoninfo.setText(getText((userInfo.getBirthday())));
			String sex = getText(userInfo.getSex());
			String [] sexs=resourceUtil.getStrings(R.array.ays_sex);
			// Codes "1" and "2" become sexs[1] and sexs[2]. Any other value, including an empty
			// one, is shown unchanged.
			if (sex.equals("1")) {
				sex = sexs[1];
			} else if (sex.equals("2")) {
				sex = sexs[2];
			}
			et_sex_psersoninfo.setText((sex));
			String []marrays = resourceUtil.getStrings(R.array.ays_marray);
			String  marray = getText(userInfo.getMarriage());
			// Codes "0" to "2" index the marriage label array. For example, "1" shows marrays[1].
			// Other values are shown raw.
			if (marray.equals("0")) {
				marray = marrays[0];
			} 
			else if (marray.equals("1")) {
				marray = marrays[1];
			} 
			if (marray.equals("2")) {
				marray = marrays[2];
			}
			et_marry_psersoninfo.setText(marray);
			String palce = getText(userInfo.getNativeplace());
			// The tag keeps the full comma-joined place string, which doSave sends. The text shows
			// only its last part, so "A,B" displays "B".
			et_birthplace_psersoninfo.setTag(palce);
			String [] places=palce.split(",");
			if (places != null && places.length > 0)et_birthplace_psersoninfo.setText(places[places.length - 1]);
			et_status_psersoninfo.setText(getText(userInfo.getNowstatus()));
			et_healthy_psersoninfo.setText((getText(userInfo.getHealthy())));
			et_moblie_psersoninfo.setText(getText(userInfo.getMobile()));
			et_moblie_use_psersoninfo.setText(getText(userInfo.getUsephone()));
			// When a height exists, the field shows height, four spaces, then weight, such as
			// "170cm    60kg". doSave splits this format back apart.
			if (getText(userInfo.getHeight()).length()==0)et_height_psersoninfo.setHint("身高体重");
			else et_height_psersoninfo.setText(getText(userInfo.getHeight())+"    "+ getText(userInfo.getWeight()));
			isSetted=true;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// searchEnum is set before each popup opens, because OnSearchFinish reads it to find the
		// result key and the target field.
		switch (view.getId()) {
		case R.id.et_nation_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.NATION;
			showUtil.showEditPop(searchEnum, view_actionbar, this,
					getText(et_nation_psersoninfo.getText()));
			break;
		case R.id.et_birthday_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			HashMap<String, HashMap<String, String[]>> data_birthday = meUtil
					.getDate();
			showUtil.showEditPop(null,
					getText(et_birthday_psersoninfo.getText()), searchEnum,
					view_actionbar, data_birthday, this);
			break;
		case R.id.et_sex_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.SEX;
			showUtil.showEditPop(searchEnum, view_actionbar, this,
					getText(et_sex_psersoninfo.getText()));
			break;
		case R.id.et_height_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.HEIGHT;
			HashMap<String, HashMap<String, String[]>> data = new HashMap<String, HashMap<String, String[]>>();
			HashMap<String, String[]> value = new HashMap<String, String[]>();
			// Builds the picker lists: heights from 150cm to 230cm (81 entries) and weights from
			// 30kg to 130kg (101 entries), both under the "height" key.
			int i = 150, index_height = 0;
			String[] heights = new String[81];
			while (i < 231) {
				heights[index_height] = i + "cm";
				i++;
				index_height++;
			}
			int j = 30, index_weight = 0;
			String[] weights = new String[101];
			while (j < 131) {
				weights[index_weight] = j + "kg";
				j++;
				index_weight++;
			}
			value.put("height", heights);
			value.put("weight", weights);
			data.put("height", value);
			showUtil.showEditPop(null,
					getText(et_height_psersoninfo.getText()), searchEnum,
					view_actionbar, data, this);
			break;
		case R.id.et_marry_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.MARRAY;
			showUtil.showEditPop(searchEnum, view_actionbar, this,
					getText(et_marry_psersoninfo.getText()));
			break;
		case R.id.et_birthplace_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.NATIVEPLACE;
			// The address dialog gets the full tag string, not the shortened text, so it can start
			// from the stored place.
			view_actionbar.setTag("nativeplace");
			new AddressUtil(this, this).showDialog(view_actionbar, this,
					getText(et_birthplace_psersoninfo.getTag()), false);
			break;
		case R.id.et_status_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.STATUS;
			showUtil.showEditPop(searchEnum, view_actionbar, this,
					getText(et_status_psersoninfo.getText()));
			break;
		case R.id.et_healthy_psersoninfo:
			searchEnum = EnumUtil.SearchEnum.HEALTHY;
			showUtil.showEditPop(searchEnum, view_actionbar, this,
					getText(et_healthy_psersoninfo.getText()));
			break;

		default:
			break;
		}
	}

	@Override
	public void OnActionBarClick(int position) {
		super.OnActionBarClick(position);
		// Position 0 runs the same back logic as the system back key. Position 2 saves.
		switch (position) {
		case 0:
			doBack();break;
		case 2:
			doSave();break;
		}
	}
	
	@Override
	public void onBackPressed() {
		doBack();
		// With no changes, doBack has already called setBack, and super is still called. With
		// changes, only the save prompt is shown and the screen stays open.
		if(!isChange)super.onBackPressed();
	}
	
	private void doBack() {
		// An unchanged form returns to the caller at once. A changed form first asks whether to
		// save.
		if(isChange)doBackSave();
		else setBack();
	}

	private void doSave() {
		String moblie = getText(et_moblie_psersoninfo.getText());
		// Checks run in a fixed order: mobile, name, ID, nation, height, place, marriage,
		// birthday, sex, status, health. The first empty one shows a toast and stops the save.
		if (moblie.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_input)
					+ resourceUtil.getString(R.string.person_moblie).trim());
			return;
		}
		String name = getText(et_name_psersoninfo.getText());
		if (name.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_input)
					+ resourceUtil.getString(R.string.ctl_username).trim());
			return;
		}
		String cardno = getText(et_ID_psersoninfo.getText());
		if (cardno.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_ID_hint));
			return;
		}
		String nation = getText(et_nation_psersoninfo.getText());
		if (nation.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_nation));
			return;
		}
		
		String height_weight = getText(et_height_psersoninfo.getText());
		if (height_weight.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_height));
			return;
		}
		// Splitting "170cm    60kg" on "cm" gives "170" and "    60kg". Adding "cm" back and
		// trimming yields "170cm" and "60kg".
		String height_weights[]=height_weight.toLowerCase().split("cm");
		String height=height_weights[0]+"cm";
		String weight=height_weights[1].trim();
		// The place is read from the tag, which holds the full comma-joined value, not the
		// displayed last part.
		String nativeplace = getText(et_birthplace_psersoninfo.getTag());
		if (nativeplace.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_birthplace));
			return;
		}
		String marriage = getText(et_marry_psersoninfo.getText());
		String [] marriages=resourceUtil.getStrings(R.array.ays_marray);
		if (marriage.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_marry));
			return;
		}else {
			// Turns the displayed label back into its code "0" to "2". Text that matches no label
			// is sent as it is.
			if (marriages[0].equals(marriage)) {
				marriage="0";
			}else if (marriages[1].equals(marriage)) {
				marriage="1";
			}else if (marriages[2].equals(marriage)) {
				marriage="2";
			}
		}
		String  birthday = getText(et_birthday_psersoninfo.getText());
		if (birthday.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_birthday));
			return;
		}
		String  sex = getText(et_sex_psersoninfo.getText());
		String []sexs = resourceUtil.getStrings(R.array.ays_sex);
		if (sex.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_chocie)+resourceUtil.getString(R.string.person_sex));
			return;
		}else {
			// Turns the sex label back into "1" or "2". Any other text is sent unchanged.
			if (sexs[1].equals(sex)) {
				sex="1";
			}else if (sexs[2].equals(sex)) {
				sex="2";
			}
			
		}
		String status =getText(et_status_psersoninfo.getText());
		if (status.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_input)+resourceUtil.getString(R.string.person_status));
			return;
		}
		String healthy =getText(et_healthy_psersoninfo.getText());
		if (healthy.length()==0) {
			showUtil.showToast(resourceUtil.getString(R.string.person_healthy_hint));
			return;
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("mobile", moblie);
		parmas.put("userid", saveUtil.getUserId());
		parmas.put("username", name);
		parmas.put("cardno", cardno);
		parmas.put("height", getText(height.trim()));
		parmas.put("weight", getText(weight));
		parmas.put("nativeplace", nativeplace);
		parmas.put("marriage", marriage);
		parmas.put("nation", nation);
		parmas.put("usephone", getText(et_moblie_use_psersoninfo.getText()));
		parmas.put("birthday", birthday);
		parmas.put("sex", sex);
		parmas.put("nowstatus", status);
		parmas.put("healthy", healthy);
		showDialog("正在保存...");
		// Status 0 means a response arrived. Only a JSON "code" of "200" counts as a saved record,
		// and the server "message" is shown as a toast either way.
		httpUtil.editUserInfo(parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				dismissDialog();
				switch (response.getStatus()) {
				case 0:
					HashMap<String,Object> date=JsonUtil.parseJsonFinal(response.getContentAsString());
					if(date!=null){
						if(getText(date.get("code")).equals("200")){
							// Stores the server's copy so setBack can rebuild UserInfo from it
							// instead of returning the old object.
							data = (HashMap<String, Object>) date.get("result");
							setBack();
						} 
						showUtil.showToast(getText(date.get("message")));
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
			}
		});
		
		
	}

	private void setBack() {
		Intent intent = new Intent(PersonInfoActivity.this,
				MyResumeActivity.class);
		// After a successful save, the caller gets a fresh UserInfo. After a discard, only "isAdd"
		// is returned, still with RESULT_OK.
		if (data != null) {
			userInfo = userUtil.getUser(data);
			intent.putExtra("user", userInfo);
		}
		intent.putExtra("isAdd", isEdit);
		setResult(RESULT_OK, intent);
		finish();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> result) {
		if (result != null && result.size() != 0) {
			String showStr = getText(result.get(searchEnum.name()));
			// Place results are let through even without a value under the enum name, because this
			// case reads its own "area" and "header" keys.
			if ((showStr.length() != 0) || (searchEnum==EnumUtil.SearchEnum.NATIVEPLACE)) {
				switch (searchEnum) {
				case SEX:
					et_sex_psersoninfo.setText(showStr);
					break;
				case HEIGHT:
					showStr=showStr.toLowerCase();
					et_height_psersoninfo.setText(showStr);
					break;
				case BIRTHDAY:
					et_birthday_psersoninfo.setText(showStr);
					break;
				case NATION:
					et_nation_psersoninfo.setText((showStr));
					break;
				case NATIVEPLACE:
					String area=getText(result.get("area"));
					// An empty area leaves the previous place untouched. Otherwise the tag becomes
					// "header,area" and only the area is shown.
					if (area.length() != 0) {
						String city=getText(result.get("header"));
						et_birthplace_psersoninfo.setTag(city + "," + area);
						et_birthplace_psersoninfo.setText(area);
					}
					break;
				case MARRAY:
					et_marry_psersoninfo.setText(showStr);
					break;
				case STATUS:
					et_status_psersoninfo.setText((showStr));
					break;
				case HEALTHY:
					et_healthy_psersoninfo.setText((showStr));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any text change after loading, including one set by a picker, marks the form as changed.
		if(isSetted)isChange=true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Shows a save or discard prompt. Saving goes through doSave's full validation and only leaves
	 * the screen if the server accepts it.
	 */
	public void doBackSave() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ok", "保存");
		params.put("msg", "是否保存数据？");
		showUtil.showAlert(view_actionbar, params, new JobsListener.OnAlertListener() {
			
			@Override
			public void onClick(View view, boolean isOk) {
				if(isOk)doSave();
				else{
					// Discarding clears the change flag and returns to the caller without sending
					// anything.
					isChange=false;
					setBack();
				}
			}
		});
	}
}
