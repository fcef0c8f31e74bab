/*
 * Lets the user add or edit one education entry (start date, end date or "至今", professional,
 * education level and a yes/no communication value) and posts it to the server. When the launching
 * intent carries a "hashmap" the form is prefilled and saved as an edit against contentid;
 * otherwise it is saved as a new entry under officeid. Date, education and yes/no fields are
 * filled through popup pickers that report back to OnSearchFinish, which uses searchEnum to know
 * which field was opened. The "至今" checkbox and the end-time text keep each other in step through
 * the check and text listeners, and a successful save hands the server's result back to the
 * caller.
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
 * Acts as its own click, picker, checkbox and text listener, so every callback below shares the
 * fields set up in initView.
 */
public class EnducationActivity extends BaseActivity implements JobsListener.OnSearchListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	/**
	 * officeid keys a new entry and contentid an existing one; only one of them is sent, chosen by
	 * whether hashmap is null.
	 */
	private String officeid, contentid;

	private EditText et_starttime_enducation, et_endtime_enducation,
			et_major_enducation, et_ed_enducation, et_recruitment_enducation;
	private CheckBox cb_today_enducation;
	/**
	 * Records which picker was opened last; OnSearchFinish switches on it, so it must be set
	 * before each showEditPop call.
	 */
	private EnumUtil.SearchEnum searchEnum;
	private MeUtil meUtil;
	/**
	 * Entry passed in by the caller for editing; null means add mode, and saveData uses that null
	 * test to choose both the id parameter and the endpoint.
	 */
	private HashMap<String, Object> hashmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData because setData writes into the views that initView
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_enducation);
		initView();
		initData();
	}

	private void initData() {
		meUtil = new MeUtil(this);
		officeid = getIntent().getStringExtra("officeid");
		contentid = getIntent().getStringExtra("contentid");
		hashmap = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"hashmap");
		setData(hashmap);
	}

	/**
	 * The end time counts as "至今" if it contains the checkbox's label or equals "至今"; the box is
	 * checked before the text is set, and because that text still matches, afterTextChanged leaves
	 * the box checked. A communication code of "1" or "2" is shown as the first or second string
	 * of ays_yesno, and any other value is shown unchanged.
	 */
	private void setData(HashMap<String, Object> hashmap) {
		if (hashmap != null) {
			et_starttime_enducation.setText(getText(hashmap.get("starttime")));
			String endtime = getText(hashmap.get("endtime"));
			if (endtime.contains(cb_today_enducation.getText().toString())
					|| endtime.equals("至今")) {
				cb_today_enducation.setChecked(true);
			}
			et_endtime_enducation.setText(endtime);
			et_major_enducation
					.setText(getText(hashmap.get("professional")));
			et_ed_enducation.setText(getText(hashmap.get("education")));
			String[] yesno = resourceUtil.getStrings(R.array.ays_yesno);
			String com = getText(hashmap.get("communication"));
			if (com.equals("1")) {
				com = yesno[0];
			} else if (com.equals("2")) {
				com = yesno[1];
			}
			et_recruitment_enducation.setText(com);
		}
	}

	private void initView() {
		initUtil();
		setTitle(resourceUtil.getString(R.string.enducation_about));
		setActionBarLeft(true);
		setActionBarRight(true, 0, "保存");

		et_starttime_enducation = (EditText) findViewById(R.id.et_starttime_enducation);
		et_endtime_enducation = (EditText) findViewById(R.id.et_endtime_enducation);
		et_recruitment_enducation = (EditText) findViewById(R.id.et_recruitment_enducation);
		et_major_enducation = (EditText) findViewById(R.id.et_major_enducation);
		et_ed_enducation = (EditText) findViewById(R.id.et_ed_enducation);
		cb_today_enducation = (CheckBox) findViewById(R.id.cb_today_enducation);

		// et_major_enducation gets no click listener, so it is edited by typing rather than
		// through a picker.
		et_starttime_enducation.setOnClickListener(this);
		et_endtime_enducation.setOnClickListener(this);
		et_ed_enducation.setOnClickListener(this);
		et_recruitment_enducation.setOnClickListener(this);

		cb_today_enducation.setOnCheckedChangeListener(this);
		// Both listeners are needed so that the checkbox and the end text stay consistent
		// whichever one the user changes.
		et_endtime_enducation.addTextChangedListener(this);
	}

	/**
	 * Checks start time, then end time (skipped when the box is checked, in which case "至今" is
	 * sent), then education level, stopping at the first empty one with a toast; professional and
	 * the yes/no field may be empty. Any communication text other than "是", including empty, is
	 * sent as "2".
	 */
	private void saveData() {
		String empty = resourceUtil.getString(R.string.office_empty);
		String starttime = getText(et_starttime_enducation.getText());
		if (starttime.length() == 0) {
			showUtil.showToast(resourceUtil
					.getString(R.string.office_starttime) + empty);
			return;
		}
		String endtime = "至今";
		if (!cb_today_enducation.isChecked()) {
			endtime = getText(et_endtime_enducation.getText());
			if (endtime.length() == 0) {
				showUtil.showToast(resourceUtil.getString(R.string.office_endtime)
						+ empty);
				return;
			}
		}
		String major = getText(et_major_enducation.getText());
		String ed = getText(et_ed_enducation.getText());
		if (ed.length() == 0) {
			showUtil.showToast("学历不能为空");
			return;
		}
		String recruitment = getText(et_recruitment_enducation.getText());

		// The dialog is dismissed first thing in the callback, whatever the status.
		showDialog(resourceUtil.getString(R.string.load_wait));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("userid", saveUtil.getUserId());
		if (hashmap != null) {
			parmas.put("contentid", getText(contentid));
		} else {
			parmas.put("institutionid", getText(officeid));
		}
		parmas.put("starttime", starttime);
		parmas.put("endtime", endtime);
		parmas.put("professional", major);
		parmas.put("education", ed);
		parmas.put("communication", recruitment.equals("是") ? "1" : "2");
		// Edit mode posts to "educationedit" and add mode to "educationadd".
		httpUtil.editEnducation(hashmap == null ? "educationadd"
				: "educationedit", parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity arg0) {
				dismissDialog();
				switch (arg0.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(arg0.getContentAsString());
					if (http_data != null) {
						// The server message is shown whether or not the code is 200.
						showUtil.showToast(getText(http_data.get("message")));
						if (getText(http_data.get("code")).equals("200")) {
							// This local hashmap shadows the field, so the mode flags below reach
							// the field through EnducationActivity.this.
							HashMap<String, Object> hashmap = (HashMap<String, Object>) http_data
									.get("result");
							if (hashmap != null) {
								Intent intent = new Intent(
										EnducationActivity.this,
										RecordActivity.class);
								intent.putExtra("isEdit",
										EnducationActivity.this.hashmap != null);
								intent.putExtra("isAdd",
										EnducationActivity.this.hashmap == null);
								intent.putExtra("title",
										getText(http_data.get("title")));
								intent.putExtra("result", hashmap);
								// -1 is Activity.RESULT_OK; the caller receives the saved result
								// along with isEdit and isAdd telling which mode produced it. If
								// result is missing, the activity stays open.
								setResult(-1, intent);
								finish();
							}
						}
					}
					break;
				default:
					showUtil.showToast(resourceUtil
							.getString(R.string.load_reques_fail));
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
		case R.id.et_starttime_enducation:
			// position is stored on the shared BIRTHDAY enum constant so that OnSearchFinish can
			// tell the start field from the end field, since both date fields reuse the same
			// picker type.
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "start";
			showUtil.showEditPop("起始时间",
					getText(et_starttime_enducation.getText()), searchEnum,
					rl_main_base, meUtil.getDate(), this);
			break;
		case R.id.et_endtime_enducation:
			// While "至今" is checked the end date cannot be picked; the user must uncheck the box
			// first.
			if (cb_today_enducation.isChecked()) {
				showUtil.showToast("已选择至今，请先取消至今");
				return;
			}
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "end";
			// 未填写结束时间时，以起始时间作为默认值
			String text = getText(et_endtime_enducation.getText());
			text = text.length() > 0 ? text : getText(et_starttime_enducation
					.getText());
			showUtil.showEditPop("毕业时间", text, searchEnum, rl_main_base,
					meUtil.getDate(), this);
			break;
		case R.id.et_ed_enducation:
			searchEnum = EnumUtil.SearchEnum.EDUCATION;
			showUtil.showEditPop(searchEnum, rl_main_base, this,
					getText(et_major_enducation.getText()));
			break;
		case R.id.et_recruitment_enducation:
			searchEnum = EnumUtil.SearchEnum.YESNO;
			showUtil.showEditPop(searchEnum, rl_main_base, this,
					getText(et_recruitment_enducation.getText()));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnActionBarClick(int index) {
		// Index 0 hides the keyboard and closes without saving; index 2 runs saveData.
		super.OnActionBarClick(index);
		switch (index) {
		case 0:
			Tools.hideKeyboard(this);
			finish();
			break;
		case 2:
			saveData();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> hashmap) {
		// Writes the picked value, read under the enum's name as key, into the field that
		// searchEnum says was opened; a null result changes nothing.
		if (hashmap != null) {
			switch (searchEnum) {
			case PROFESSION:
				et_major_enducation.setText(getText(hashmap.get(searchEnum
						.name())));
				break;
			case EDUCATION:
				et_ed_enducation.setText(getText(hashmap.get(searchEnum.name())));
				break;
			case YESNO:
				et_recruitment_enducation.setText(getText(hashmap
						.get(searchEnum.name())));
				break;
			case BIRTHDAY:
				// A new start is rejected when an end exists and Tools.timeCompile(start, end)
				// returns true, which leaves the old start in place.
				if (searchEnum.position.equals("start")) {
					String end = getText(et_endtime_enducation.getText());
					String start = getText(hashmap.get(searchEnum.name()));
					if ((end.length() > 0 && start.length() > 0)
							&& Tools.timeCompile(start, end)) {
						showUtil.showToast("开始时间不能晚于结束时间");
						return;
					}
					et_starttime_enducation.setText(start);
				} else {
					// Applies the same check to the new end, still passing the pair as (start,
					// end), so one rule guards both directions.
					String end = getText(hashmap.get(searchEnum.name()));
					String start = getText(et_starttime_enducation.getText());
					if ((start.length() > 0 && end.length() > 0)
							&& Tools.timeCompile(start, end)) {
						showUtil.showToast("结束时间不能早于开始时间");
						return;
					}
					et_endtime_enducation.setText(end);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Only checking the box writes "至今"; unchecking leaves the end text as it is, so the user
		// must pick a new end date.
		if (isChecked) {
			et_endtime_enducation.setText("至今");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty end text other than the "至今" value unchecks the "至今" box.
		String end = getText(et_endtime_enducation.getText());
		// The label test keeps the text written by setData or onCheckedChanged from undoing the
		// check.
		if (end.length() > 0 && !end.equals("至今")
				&& !end.contains(cb_today_enducation.getText().toString())) {
			cb_today_enducation.setChecked(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
