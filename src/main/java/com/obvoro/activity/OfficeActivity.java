/*
 * Add and edit screen for one work-experience entry: form fields for position, start and end time,
 * salary, months, address, department, report-to, subordinates, duties and performance. A
 * "hashmap" intent extra holding an existing entry switches the screen to edit mode, prefilling
 * the fields and posting "officeedit" with contentid; without it, "officeadd" is posted with
 * officeid. Taps on the time and address fields open pickers whose results come back through
 * OnSearchFinish, which uses searchEnum, set at tap time, to pick the target field. The "至今"
 * checkbox and the end-time text watcher keep each other in step. A successful save hands the
 * server's result map back to the caller with RESULT_OK.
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
import android.widget.LinearLayout;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.AddressUtil;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.MeUtil;
import com.obvoro.util.Tools;

import java.util.HashMap;

/**
 * The activity registers itself as click, picker, checkbox and text listener, so all callbacks
 * below run on this one instance and share its fields.
 */
public class OfficeActivity extends BaseActivity implements JobsListener.OnSearchListener,
		CompoundButton.OnCheckedChangeListener,TextWatcher{
	private EditText et_name_addoffice;// 名称
	private EditText et_starttime_addoffice;// 开始时间
	private EditText et_endtime_addoffice;// 结束时间
	private EditText et_salary_addoffice;// 薪资
	private EditText et_month_addoffice;// 总月数
	private EditText et_address_addoffice;// 地址
	private EditText et_sector_addoffice;// 部门
	private EditText et_report_addoffice;// 汇报对象
	private EditText et_subordinates_addoffice;// 下属
	private EditText et_duty_addoffice;// 职责
	private EditText et_results_addoffice;// 业绩

	/**
	 * Sent as "contentid" only in edit mode, when hashmap is non-null.
	 */
	private String contentid;//修改的id
	private LinearLayout ll_main;
	private CheckBox cb_today_addoffice;
	/**
	 * Sent as "officeid" only in add mode, when hashmap is null.
	 */
	private String officeid;// 新增时提交的id
	
	/**
	 * Starting address from the "area" extra, shown and tagged on the address field in initView.
	 */
	private String area;//地址
	/**
	 * The entry being edited; non-null means edit mode, which selects the request method, the id
	 * parameter and the isEdit and isAdd result flags.
	 */
	private HashMap<String, Object> hashmap;

	/**
	 * Assigned in onClick before a picker opens; OnSearchFinish switches on it, and its position
	 * "start" or "end" tells which time field the result belongs to.
	 */
	private EnumUtil.SearchEnum searchEnum;//时间、地址和薪资

	/**
	 * initView must run before initData, because setData writes into the views that initView looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_office);
		initView();
		initData();
	}

	private MeUtil meUtil;
	private void initData() {	
		meUtil=new MeUtil(this);
		
		officeid=getIntent().getStringExtra("officeid");
		contentid=getIntent().getStringExtra("contentid");
		hashmap = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"hashmap");
		setData(hashmap);

	}

	/**
	 * 填充数据
	 */
	private void setData(HashMap<String, Object> hashmap) {
		// With no entry, the fields keep what initView set, including the address from the "area"
		// extra.
		if (hashmap != null) {

			et_name_addoffice.setText(getText(hashmap.get("postionname")));
			et_starttime_addoffice.setText(getText(hashmap.get("starttime")));

			// Checking the box fires onCheckedChanged, but the setText below then overwrites the
			// text, and afterTextChanged keeps the box checked only when the text is exactly "至今".
			String endTime = getText(hashmap.get("endtime"));
			if(endTime.contains(cb_today_addoffice.getText().toString()) || 
					endTime.equals("至今")){
				cb_today_addoffice.setChecked(true);
			}
			et_endtime_addoffice.setText(endTime);

			et_salary_addoffice.setText(getText(hashmap.get("salary")));
			et_month_addoffice.setText(getText(hashmap.get("months")));
			
			String area = getText(hashmap.get("area"));
			// The tag keeps the full comma-joined area for submission; only the text is shortened
			// below.
			et_address_addoffice.setTag(area);
			// The first two comma parts are dropped for display: "A,B,C,D" yields "C,D" and
			// "A,B,C" yields "C"; two or fewer parts are shown unchanged.
			String[] areas=area.split(",");
			if(areas!=null && areas.length>2){
				StringBuilder sb=new StringBuilder();
			for(int i=0;i<areas.length;i++){
				if(i>2){
					sb.append(",");
				}
				if(i>1){
				sb.append(areas[i]);
				}
			}
			area=sb.toString();
			}
			et_address_addoffice.setText(area);
			
			et_sector_addoffice.setText(getText(hashmap.get("department")));
			et_report_addoffice.setText(getText(hashmap.get("returnobject")));
			et_subordinates_addoffice.setText(getText(hashmap.get("subordinates")));
			et_duty_addoffice.setText(getText(hashmap.get("duties")));
			et_results_addoffice.setText(getText(hashmap.get("performance")));
		}
	}

	private void initView() {
		initUtil();
		area = getText(getIntent().getStringExtra("area"));
		setTitle(resourceUtil.getString(R.string.office_title));
		setActionBarLeft(true);
		setActionBarRight(true, 0, "保存");

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		et_name_addoffice = (EditText) findViewById(R.id.et_name_addoffice);
		et_starttime_addoffice = (EditText) findViewById(R.id.et_starttime_addoffice);
		et_endtime_addoffice = (EditText) findViewById(R.id.et_endtime_addoffice);
		et_salary_addoffice = (EditText) findViewById(R.id.et_salary_addoffice);
		et_month_addoffice = (EditText) findViewById(R.id.et_month_addoffice);
		et_address_addoffice = (EditText) findViewById(R.id.et_address_addoffice);
		et_sector_addoffice = (EditText) findViewById(R.id.et_sector_addoffice);
		et_report_addoffice = (EditText) findViewById(R.id.et_report_addoffice);
		et_subordinates_addoffice = (EditText) findViewById(R.id.et_subordinates_addoffice);
		et_duty_addoffice = (EditText) findViewById(R.id.et_duty_addoffice);
		et_results_addoffice = (EditText) findViewById(R.id.et_results_addoffice);
		
		cb_today_addoffice=(CheckBox)findViewById(R.id.cb_today_addoffice);
		
		et_starttime_addoffice.setOnClickListener(this);
		et_endtime_addoffice.setOnClickListener(this);
		et_address_addoffice.setOnClickListener(this);
		cb_today_addoffice.setOnCheckedChangeListener(this);//至今选项改变监听
		
		et_endtime_addoffice.addTextChangedListener(this);
		// The tag, not the visible text, is the address value that saveData submits.
		et_address_addoffice.setTag(area);
		et_address_addoffice.setText(area);
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		String empty=resourceUtil.getString(R.string.office_empty);
		String str_name = getText(et_name_addoffice.getText());
		if (str_name.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.office_name)+empty);
			return;
		}

		String str_starttime = getText(et_starttime_addoffice.getText());
		if (str_starttime.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.office_starttime)+empty);
			return;
		}

		// With the checkbox checked, the end-time field is not read and "至今" is sent instead.
		String str_endtime="";
		if(!cb_today_addoffice.isChecked()){
		str_endtime = getText(et_endtime_addoffice.getText());
		if (str_endtime.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.office_endtime)+empty);
			return;
		}
		}
		else{//至今
			str_endtime = "至今";
		}
		
		String str_address = getText(et_address_addoffice.getText());
		if (str_address.length() == 0) {
			showUtil.showToast(resourceUtil.getString(R.string.office_address)+empty);
			return;
		}
		// The emptiness check uses the visible text, but the value sent is the full address held
		// in the tag.
		str_address =getText( et_address_addoffice.getTag());

		String str_duty = getText(et_duty_addoffice.getText());

		showDialog(resourceUtil.getString(R.string.load_wait));
		
		String str_salary=getText(et_salary_addoffice.getText());
		
		String str_months=getText(et_month_addoffice.getText());
		if(str_months.length()>0){
			int months=Integer.valueOf(str_months);
			if(months>24){
				// The wait dialog was already shown above, so this rejection has to dismiss it
				// before returning; a month count of 25 or more is refused.
				dismissDialog();
				showUtil.showToast("亲，一年拿这么多个月的工资么~");
				return;
			}
		}
		String str_sector=getText(et_sector_addoffice.getText());
		
		String str_report=getText(et_report_addoffice.getText());
		
		String str_subordinates=getText(et_subordinates_addoffice.getText());
		
		String str_results=getText(et_results_addoffice.getText());
		
		HashMap<String, String> params = new HashMap<String, String>();// 请求参数
		params.put("userid", saveUtil.getUserId());
		
		if(hashmap!=null){//修改
			params.put("contentid", getText(contentid));
		}else{//增加
			params.put("officeid", getText(officeid));
		}
		params.put("postionname", str_name);
		params.put("starttime", str_starttime);
		params.put("endtime", str_endtime);
		params.put("salary", str_salary);
		params.put("months", str_months);
		params.put("area", str_address);
		params.put("department", str_sector);//部门
		params.put("returnobject", str_report);//汇报对象
		params.put("subordinates", str_subordinates);//下属
		params.put("duties", str_duty);
		params.put("performance", str_results);//业绩
		
		// Add and edit differ only in this method name and in which id parameter was put above.
		String method=(hashmap==null)?"officeadd":"officeedit";//如果hashmap存在则为修改
		httpUtil.editOffice(method, params ,new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				// The dialog is dismissed on every response before the status is examined.
				dismissDialog();
				switch (responseEntity.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(responseEntity.getContentAsString());
					// The server message is shown whenever the body parses, and the screen closes
					// only when code is "200" and result is present; otherwise it stays open for
					// another try.
					if (http_data != null) {
						showUtil.showToast(getText(http_data.get("message")));
						if (getText(http_data.get("code")).equals("200")) {
							HashMap<String, Object> hashmap_result = (HashMap<String, Object>) http_data
									.get("result");
							if (hashmap_result != null) {
								Intent intent = new Intent(OfficeActivity.this,
										RecordActivity.class);
								intent.putExtra("isEdit",
										OfficeActivity.this.hashmap != null);
								// isAdd is always the opposite of isEdit.
								intent.putExtra("isAdd",
										OfficeActivity.this.hashmap != null 
										? false : true);
								intent.putExtra("title",
										getText(http_data.get("title")));
								intent.putExtra("result", hashmap_result);
								setResult(RESULT_OK, intent);
								finish();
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Focus moves to ll_main before any picker opens.
		ll_main.requestFocusFromTouch();
		ll_main.setFocusableInTouchMode(true);
		switch (v.getId()) {
		case R.id.et_starttime_addoffice:
			searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
			searchEnum.position = "start";
			showUtil.showEditPop("开始时间", getText(et_starttime_addoffice.getText()),
					searchEnum, rl_main_base, meUtil.getDate(), this);
			break;
		case R.id.et_endtime_addoffice:
			// While "至今" is checked, end-time editing is blocked until the box is cleared.
			if(cb_today_addoffice.isChecked()){
				showUtil.showToast("已选择至今，请先取消至今");
			}else{
				searchEnum = EnumUtil.SearchEnum.BIRTHDAY;
				searchEnum.position = "end";
				//结束时间为空时以开始时间填充
				String str=getText(et_endtime_addoffice.getText());
				if(str.length()==0){
					str=getText(et_starttime_addoffice.getText());
				}
				showUtil.showEditPop("结束时间",str,
						searchEnum, rl_main_base, meUtil.getDate(), this);
			}
			break;
		case R.id.et_address_addoffice://工作地点
			searchEnum = EnumUtil.SearchEnum.ADDRESS;
			AddressUtil addressUtil=new AddressUtil(this,this);
			// The picker is seeded with the full tagged address, not the shortened text.
			addressUtil.showDialog(rl_main_base, this,  getText(et_address_addoffice.getTag()),false);
			break;
		case R.id.et_salary_addoffice:
			searchEnum = EnumUtil.SearchEnum.SALARY;
			searchEnum.position="xczk";
			showUtil.showEditPop(searchEnum,rl_main_base,this
					, getText(et_salary_addoffice.getText()));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		switch (id) {
		case 0:// 左图标，返回
			Tools.hideKeyboard(OfficeActivity.this);
			finish();
			break;
		case 2:// 右侧按钮
			saveData();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnSearchFinish(View v, HashMap<String, Object> hashmap) {
		if (hashmap != null)
		switch (searchEnum) {
		case ADDRESS:
			String address=getText(hashmap.get("area"));
			if(address.length()!=0){
				// The stored tag becomes header plus "," plus area, e.g. header "A,B" and area "C"
				// give tag "A,B,C" and text "C"; an empty area keeps the previous address.
				String header=""+hashmap.get("header");
				String str=header+","+address;
				et_address_addoffice.setTag(str);
				et_address_addoffice.setText(address);
				}
			break;
		case SALARY:
			// Picker results are read under the enum constant's name, e.g. the key "SALARY" or
			// "BIRTHDAY".
			et_salary_addoffice.setText(getText(hashmap.get(searchEnum.name())));
			break;
		case BIRTHDAY:
			if(searchEnum.position.equals("start")){
				String endtime=getText(et_endtime_addoffice.getText());
				String starttime=getText(hashmap.get(searchEnum.name()));
				if(endtime.length()>0 && starttime.length()>0){
					// A true result from Tools.timeCompile rejects the new start time, and the
					// break leaves the field unchanged.
					boolean ending=Tools.timeCompile(starttime,endtime);
					if(ending){
						showUtil.showToast("开始时间不能晚于结束时间");
						break;
					}
				}
				et_starttime_addoffice.setText(starttime);
			}
			else{
				String starttime=getText(et_starttime_addoffice.getText());
				String endtime=getText(hashmap.get(searchEnum.name()));
				if(starttime.length()>0 && endtime.length()>0){
					// The same check guards a new end time, with the comparison arguments kept in
					// start, end order.
					boolean ending=Tools.timeCompile(starttime,endtime);
					if(ending){
						showUtil.showToast("结束时间不能早于开始时间");
						break;
					}
				}
				et_endtime_addoffice.setText(endtime);
			}
			break;

		default:
			break;
		}
	}

	//至今选项改变监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			et_endtime_addoffice.setText("至今");
		}
	}

	//结束时间文本改变监听
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Any non-empty end time other than "至今" clears the checkbox; because writing "至今" never
	 * unchecks and unchecking never changes the text, the two listeners do not trigger each other
	 * in a loop.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String time=getText(et_endtime_addoffice.getText());
		if(time.length()>0 && !time.equals("至今")){
			cb_today_addoffice.setChecked(false);
		}
	}
}
