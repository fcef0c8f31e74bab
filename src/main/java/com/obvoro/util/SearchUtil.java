/*
 * Builds and drives a filter popup in which a header row or a direct call picks a SearchEnum, and
 * a matching panel is then inflated into ll_wheel_sdialog. The panel is a three-level address
 * picker fed from SQLite, a one- or two-level list, or one or two wheel pickers. List and array
 * replies from httpUtil come back through onSelectListener, and the wheel and single-list cases
 * pass through the Handler before they reach the adapters. Adapters record each choice in
 * selectResult, and the done button turns that choice into a string in searchMap and reports it to
 * a listener. State is shared through currSearchEnum (including its mutable position field),
 * filter and the address and class indexes. When isCache is set, choices are also written to
 * saveUtil.
 */
package com.obvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.ControlActivity;
import com.obvoro.activity.ObjectiveActivity;
import com.obvoro.activity.SendSimilarActivity;
import com.obvoro.adapter.AddressAdapter;
import com.obvoro.adapter.IndustryAdapter;
import com.obvoro.adapter.PopWheelAdapter;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener.OnCityListener;
import com.obvoro.listener.JobsListener.OnInputWindowListener;
import com.obvoro.listener.JobsListener.OnSearchListener;
import com.obvoro.listener.JobsListener.OnSelectListener;
import com.obvoro.listener.JobsListener.OnTemplateListener;
import com.obvoro.listener.JobsListener.OnTextChangeListener;
import com.obvoro.sqlite.SqliteDao;
import com.obvoro.util.EnumUtil.SearchEnum;
import com.obvoro.wheel.OnWheelChangedListener;
import com.obvoro.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Acts as the click handler for the header rows and buttons, as the item-click handler for the
 * address and class lists, and as its own default OnSearchListener (registered in initData), so
 * results flow back into OnSearchFinish unless a caller replaces that listener.
 */
@SuppressLint("InflateParams")
public class SearchUtil implements OnClickListener, OnSearchListener,OnItemClickListener{
	
	private Context context;
	/**
	 * The first entry of JobsAppliaction.activities rather than the passed context; its simple
	 * class name switches behaviour for ControlActivity, ObjectiveActivity and
	 * SendSimilarActivity.
	 */
	private Activity activity;
	private HttpUtil httpUtil;
	/**
	 * These four helpers are filled in initData, which runs after initView, so nothing reached
	 * from initView may use them.
	 */
	private ResourceUtil resourceUtil;
	private SaveUtil saveUtil;
	private ShowUtil showUtil;

	
	
	/**
	 * Found by id in initView; findViewById returns null when the inflated parent lacks an id,
	 * which is why the click rows are null-checked before listeners are attached.
	 */
	private LinearLayout ll_pop_sdialog,ll_address_sdialog,ll_industry_sdialog,ll_header_sdialog,ll_class_sdialog,ll_tag_sdialog,ll_wheel_sdialog,ll_salary_sdialog,ll_reward_sdialog;
	private EditText et_tag_sdialog;
	private TextView tv_address_sdialog,tv_industry_sdialog,tv_class_sdialog,tv_salary_sdialog,tv_reward_sdialog;
	private TextView tv_line1,tv_line2;
	private ListView listview0,listview1,listview2,listview_sdialog;
	private Button bt_cancal_sdialog,bt_ok_sdialog;
	private TextView iv_back_sdialog,iv_done_sdialog,tv_poptitle_sdialog;
	
	/**
	 * Static, so it is shared by every instance; the layout listener in initView refreshes it and
	 * addWheelView subtracts it from half the screen height.
	 */
	public static int header_height = 80;
	/**
	 * Keyed by SearchEnum name; holds earlier selection maps that the show methods hand to
	 * setCheckMap when a panel is reopened with its list already loaded.
	 */
	private HashMap<String, HashMap<String, Object>> resultMap = new HashMap<String, HashMap<String, Object>>();
	// 代表当前popwindow的数据
	private HashMap<String, Object> searchMap = new HashMap<String, Object>();
	
	/**
	 * The three address levels shown left to right; address0 and address1 index into city0 and
	 * city1 and pick which children fill the next level.
	 */
	private ArrayList<HashMap<String, Object>> city0,city1,city2;
	private ArrayList<HashMap<String, Object>> industryList,classList1,classList0;
	/**
	 * Created lazily by their show methods before the request is sent, so the Handler and
	 * onSearchListReturn can append reply rows to them.
	 */
	private ArrayList<HashMap<String, Object>> languageList,statusList,scaleList,natureList,sternList,templeteList,healthyList;
	private IndustryAdapter industryAdapter, classAdapter1,languageAdapter,statusAdapter,scaleAdapter,natureAdapter,sternAdapter,templeteAdapter,healthyAdapter;
	// 筛选条件数组加载完成的消息
	protected static final int ARRAY_LOAD_FINISH = 0;
	/**
	 * Supplied through either setOnDismissListener overload; the back and done paths in status
	 * mode call dismiss on it directly, so showPopByStatus callers need to set it first.
	 */
	private PopupWindow popupWindow;
	/**
	 * The last clicked view other than done and back; done reports searchMap against it so the
	 * caller knows which header row the result belongs to.
	 */
	private View currentView;
	private OnCityListener onCityListener;
	private OnSearchListener onSearchListener;
	
	/**
	 * Prefix for every saveUtil key, set from the activity's simple name in showPopByStatus; until
	 * then it is empty and keys start with the enum name.
	 */
	private String TAG = "";
	public void setOnCityListener(OnCityListener onCityListener){
		this.onCityListener = onCityListener;
	}

	/**
	 * Only showPopByStatus sets this to true; it enables restoring positions and check maps from
	 * saveUtil and saving them again on done.
	 */
	private boolean isCache = false;

	private int wheelHeight = 0;
	private View view_load;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds SearchUtil, so
	 * ARRAY_LOAD_FINISH messages posted from reply callbacks are processed there in order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ARRAY_LOAD_FINISH:
				
			
				// The obj is a String array built by onSearchListReturn or passed straight from
				// onSearchArrayReturn; null shows the error view and an empty array the no-data
				// view.
				String[] data = (String[]) msg.obj;
				if(data == null){
					loadFail();
				}else if(data.length == 0){
					loadNoData();
				}else {
					loadSuccess();
					// The branch depends on whether showWheel has already prepared currSearchEnum
					// as a wheel field.
					if (dataWheel != null && dataWheel.containsKey(currSearchEnum)) {
						// Only in SendSimilarActivity and only for SALARY, any entry containing
						// the 不限 literal is replaced by the 面议 literal before it is cached, so
						// later reopenings show the replaced text too.
						if(activity.getClass().getSimpleName().equals(SendSimilarActivity.class.getSimpleName())){
							if(currSearchEnum == SearchEnum.SALARY){
								for(int i = 0; i<data.length;i++){
									if(data[i].contains("不限")){
										data[i] = "面议";
									}
								}
							}
						}
						// Storing the non-empty array makes the next showWheel for this enum take
						// the cache branch instead of requesting again.
						dataWheel.put(currSearchEnum, data);
						
						PopWheelAdapter adapter = new PopWheelAdapter(context, data);
						// showWheel normally creates this map; the guard covers a reply that
						// arrives when it has not run.
						if (adapterWheel == null) {
							adapterWheel = new HashMap<SearchEnum, PopWheelAdapter>();
						}
						adapterWheel.put(currSearchEnum, adapter);
						addWheelView(currSearchEnum);
					}else{
						// Wraps each string as a one-entry map under "name", the shape
						// IndustryAdapter lists use elsewhere, e.g. ["A","B"] becomes
						// [{name=A},{name=B}].
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
						for(int i=0;i<data.length;i++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", data[i]);
							list.add(map);
						}
						// Only the four single-select list enums are filled here; a reply for any
						// other enum is dropped. Rows are preselected by exact equality with
						// filter, so a filter of "" selects nothing unless a row's name is empty.
						switch (currSearchEnum) {
						case SCALE:
							scaleList.addAll(list);
							for(int i=0;i<list.size();i++){
								if(list.get(i).get("name").equals(filter)){
									scaleAdapter.setSelected(i);
								}
							}
							scaleAdapter.notifyDataSetChanged();
							break;
						case NATURE:
							natureList.addAll(list);
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).get("name").equals(filter)) {
									natureAdapter.setSelected(i);
								}
							}
							natureAdapter.notifyDataSetChanged();
							break;
						case STATUS:
							statusList.addAll(list);
							for(int i=0;i<list.size();i++){
								if(list.get(i).get("name").equals(filter)){
									statusAdapter.setSelected(i);
								}
							}
							statusAdapter.notifyDataSetChanged();
							break;
						case HEALTHY:
							healthyList.addAll(list);
							for(int i=0;i<list.size();i++){
								if(list.get(i).get("name").equals(filter)){
									healthyAdapter.setSelected(i);
								}
							}
							healthyAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					
					}
				}
				
				break;
			}
		}
	};


	/**
	 * Set once by showPopByStatus and never cleared; it makes back and done dismiss the whole
	 * popup and report through onSearchDismissListener, and makes OnSearchFinish skip header text
	 * updates.
	 */
	private boolean isByStatus = false;
	/**
	 * The caller's previous value for the field, never null after showPopByStatus; each panel
	 * parses it in its own way: comma-separated names for address, "firstId@id,id" for class, and
	 * exact or substring matches for the plain lists.
	 */
	private String filter = "";
	/**
	 * isShow is true while the tag box has focus, so the next click only hides the keyboard;
	 * isSearchMode decides at the end of onClick whether the panel is opened.
	 */
	private boolean isSearchMode = false,isShow = false;
	/**
	 * Enum constants are single shared instances, so writes to this constant's position field from
	 * this class are visible to any other code that reads the same constant.
	 */
	private SearchEnum currSearchEnum = SearchEnum.ADDRESS;
	/**
	 * True only for ADDRESS in ControlActivity; done then prefixes the checked areas with
	 * "province,city,".
	 */
	private boolean isMult = false;

	private boolean isShowWheel = false;

	private int templeteIndex = 0;

	/**
	 * Adapter for the third address level; its check map holds the chosen areas under keys
	 * "key<index>".
	 */
	private AddressAdapter addressAdapter2;

	/**
	 * One WheelView for each enum, or two for AGE (start and end), taken from that enum's inflated
	 * layout_wheel.
	 */
	private HashMap<SearchEnum, WheelView[]> viewWheel;
	// 以下是wheel的对象缓存
	private HashMap<SearchEnum, Integer> positionWheel,positionWheel1;
	/**
	 * Holds, for each wheel enum, a map whose single "key" entry is the current wheel text or
	 * range; the same map object is passed to OnSelectFinish every time.
	 */
	private HashMap<SearchEnum, HashMap<String, Object>> reultWheel;
	private HashMap<SearchEnum, View> childWheel;
	/**
	 * An empty array means the data has not arrived yet; the placeholder is still needed because
	 * the Handler only treats an enum as a wheel field when it is a key here.
	 */
	private HashMap<SearchEnum, String[]> dataWheel;
	private HashMap<SearchEnum, PopWheelAdapter>  adapterWheel;
	/**
	 * The application-wide map of [start, end] wheel indexes, so wheel positions chosen in one
	 * SearchUtil seed the wheels of the next.
	 */
	private HashMap<SearchEnum, Integer[]> checkMap;
	@SuppressLint("UseSparseArrays")
	private HashMap<SearchEnum, HashMap<String, Object>> selectResult = new HashMap<SearchEnum, HashMap<String,Object>>();

	/**
	 * Views are bound before initData builds the adapters; activities must hold at least one
	 * activity or get(0) throws.
	 */
	public SearchUtil(Context context, View parent) {
		this.context = context;
		this.activity = JobsAppliaction.activities.get(0);
		initView(parent);
		initData();
	}

	/**
	 * Creates only the industry, class and address lists and adapters here; the other list panels
	 * create theirs on first show.
	 */
	private void initData() {
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		setOnSearchListener(this);
		industryList = new ArrayList<HashMap<String, Object>>();
		classList1 = new ArrayList<HashMap<String, Object>>();
		classList0 = new ArrayList<HashMap<String, Object>>();
		industryAdapter = new IndustryAdapter(context);
		classAdapter1 = new IndustryAdapter(context);
		
		addressAdapter0 = new AddressAdapter(context,0);
		addressAdapter1 = new AddressAdapter(context,1);
		addressAdapter2 = new AddressAdapter(context,2);
		classAdapter0 = new AddressAdapter(context,0);
		// 初始化地址数据
		city0 = new ArrayList<HashMap<String,Object>>();
		city1 = new ArrayList<HashMap<String,Object>>();
		city2 = new ArrayList<HashMap<String,Object>>();
	}
	
	
	
	/**
	 * Opens one field directly, bypassing the header rows: it sets isCache and isByStatus for the
	 * rest of this instance's life, clears the panel and builds the field's content. A null status
	 * does nothing.
	 */
	public void showPopByStatus(SearchEnum status , String filter){
		if (status != null) {
			
			this.isCache = true;
			this.isByStatus = true;
			// getText turns a null filter into "", so the later split and contains calls on filter
			// always have a string.
			this.filter = getText(filter);
			this.currSearchEnum = status;
			// Clears the previous panel, because every show method appends its own child and would
			// otherwise stack on the old one.
			if(ll_wheel_sdialog != null){
				ll_wheel_sdialog.removeAllViews();
			}
			
			String title = "";
			TAG = this.activity.getClass().getSimpleName();
			switch (status) {
			case ADDRESS:
				title = resourceUtil.getString(R.string.dialog_address_chose);
				// In ControlActivity the address picker uses the multi-area variant, which reads
				// positions only from filter; elsewhere the cached single-level variant restores
				// saved positions.
				if(JobsAppliaction.activities.get(0).getClass().getSimpleName().equals(ControlActivity.class.getSimpleName())){
					isMult = true;
					showAddress();
				}else{
					isMult = false;
					showAddress(isCache);
				}
				
				break;
			case INDUSTRY:
				title = resourceUtil.getString(R.string.dialog_industry_chose);
				showIndustry();
				break;
			case CLASS:
				title = resourceUtil.getString(R.string.dialog_class_chose);
				showClass();
				break;
			case NATIVEPLACE:
				title = resourceUtil.getString(R.string.person_choices)+resourceUtil.getString(R.string.person_birthplace);
				showAddress(isCache);
				break;
			case SALARY:
				title = resourceUtil.getString(R.string.dialog_salary_chose);
				// When the enum's position field equals "xczk", the title is replaced by a fixed
				// literal instead of the string resource.
				if(currSearchEnum.position.equals("xczk")){
					title = "选择薪酬状况";
				}
				showWheel(currSearchEnum);
				break;
			case REWARD:
				title = resourceUtil.getString(R.string.dialog_reward_chose);
				showWheel(currSearchEnum);
				break;
			case EDUCATION:
				title = resourceUtil.getString(R.string.jobrequre_education_hint);
				showWheel(currSearchEnum);
				break;
			case AGE:
				title = resourceUtil.getString(R.string.jobrequre_age_hint);
				showWheel(currSearchEnum);
				break;
			case LANGUAGE:
				title = resourceUtil.getString(R.string.jobrequre_language_hint);
				showLanguage();
				break;
			case SEX:
				title = resourceUtil.getString(R.string.jobrequre_sex_hint);
				showWheel(currSearchEnum);
				break;
			case PROFESSION:
				title = resourceUtil.getString(R.string.jobrequre_major_hint);
				showWheel(currSearchEnum);
				break;
			case NATION:
				title = resourceUtil.getString(R.string.person_choices)+resourceUtil.getString(R.string.person_nation);
				showWheel(currSearchEnum);
				break;
			case MARRAY:
				title = resourceUtil.getString(R.string.person_choices)+resourceUtil.getString(R.string.person_marry);
				showWheel(currSearchEnum);
				break;
			case YESNO:
				title = resourceUtil.getString(R.string.person_choices)+resourceUtil.getString(R.string.enducation_choice);
				showWheel(currSearchEnum);
				break;
			case SCALE:
				title = resourceUtil.getString(R.string.cmy_scale_hint);
				showScale();
				break;
			case NATURE:
				title = resourceUtil.getString(R.string.cmy_nature_hint);
				showNature();
				break;
			case TEMPLATE:
				title = resourceUtil.getString(R.string.cmy_templete);
				showTemplete();
				break;
			case STATUS:
				title = resourceUtil.getString(R.string.person_status);
				showStatus();
				break;
			case HEALTHY:
				title = resourceUtil.getString(R.string.person_healthy);
				showHealthy();
				break;
			case STERN:
				title = resourceUtil.getString(R.string.cmy_stern_hint);
				showStern();
				break;
			default:
				break;
			}
			// Set after the show method, so it overrides the address title that showAddress
			// writes; for NATIVEPLACE, for example, the birthplace title is the one that remains.
			if(tv_poptitle_sdialog != null){
				tv_poptitle_sdialog.setText(title);
			}
		}
	}
	
	/**
	 * Both overloads set the same popupWindow field; calling one does not clear the listener
	 * stored by the other.
	 */
	public void setOnDismissListener(PopupWindow popupWindow,OnSearchListener onSearchListener) {
		this.popupWindow = popupWindow;
		this.onSearchDismissListener = onSearchListener;
	}
	
	public void setOnDismissListener(PopupWindow popupWindow,OnTemplateListener onTemplateListener) {
		this.popupWindow = popupWindow;
		this.onTemplateListener = onTemplateListener;
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	private OnSearchListener onSearchDismissListener;

	private AddressAdapter addressAdapter0;

	private AddressAdapter addressAdapter1;

	private AddressAdapter classAdapter0;

	private OnTemplateListener onTemplateListener;
	
	/**
	 * Adds one non-cyclic WheelView for each map entry, all equal-weight children sharing one
	 * params object; with null data it returns without adding anything.
	 */
	private void setPopData(View view, HashMap<String, String[]> data) {
		if (data != null) {
			Iterator<Entry<String, String[]>> iterator = data.entrySet()
					.iterator();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.CENTER;
			while (iterator.hasNext()) {
				Entry<String, String[]> entry = iterator.next();
				final String[] contents = entry.getValue();
				WheelView child = new WheelView(context);

				child.setAdapter(new PopWheelAdapter(context, contents));
				child.setCurrentItem(0);
				child.setCyclic(false);
				child.setInterpolator(new AnticipateOvershootInterpolator());
				params.setMargins(5, 5, 5, 5);
				child.setLayoutParams(params);
				ll_wheel_sdialog.addView(child);
			}

		}
	}

	/**
	 * The min height is applied after an unspecified measure pass; the header's global layout
	 * listener is never removed, so header_height follows every later layout of that tree.
	 */
	private void initView(View view) {
		view_load = (View) view.findViewById(R.id.view_load);
		ll_main_search = (LinearLayout) view.findViewById(R.id.ll_main_search);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		ll_load_nodata = (LinearLayout) view.findViewById(R.id.ll_load_nodata);
		ll_load_error = (LinearLayout) view.findViewById(R.id.ll_load_error);
		ll_address_sdialog = (LinearLayout) view
				.findViewById(R.id.ll_address_sdialog);
		ll_industry_sdialog = (LinearLayout) view
				.findViewById(R.id.ll_industry_sdialog);
		ll_class_sdialog = (LinearLayout) view
				.findViewById(R.id.ll_class_sdialog);
		ll_tag_sdialog = (LinearLayout) view.findViewById(R.id.ll_tag_sdialog);
		ll_salary_sdialog = (LinearLayout) view.findViewById(R.id.ll_salary_sdialog);
		ll_reward_sdialog = (LinearLayout) view.findViewById(R.id.ll_reward_sdialog);
		ll_pop_sdialog = (LinearLayout) view.findViewById(R.id.ll_pop_sdialog);
		ll_header_sdialog = (LinearLayout) view.findViewById(R.id.ll_header_sdialog);
		ll_wheel_sdialog = (LinearLayout) view
				.findViewById(R.id.ll_wheel_sdialog);
		tv_address_sdialog = (TextView) view.findViewById(R.id.tv_address_sdialog);
		tv_industry_sdialog = (TextView) view.findViewById(R.id.tv_industry_sdialog);
		tv_class_sdialog = (TextView) view.findViewById(R.id.tv_class_sdialog);
		et_tag_sdialog = (EditText) view.findViewById(R.id.et_tag_sdialog);
		tv_salary_sdialog = (TextView) view.findViewById(R.id.tv_salary_sdialog);
		tv_reward_sdialog = (TextView) view.findViewById(R.id.tv_reward_sdialog);
		tv_poptitle_sdialog = (TextView) view.findViewById(R.id.tv_poptitle_sdialog);
		iv_back_sdialog = (TextView) view.findViewById(R.id.tv_back_sdialog);
		iv_done_sdialog = (TextView) view.findViewById(R.id.tv_done_sdialog);
		bt_cancal_sdialog = (Button) view.findViewById(R.id.bt_cancal_sdialog);
		bt_ok_sdialog = (Button) view.findViewById(R.id.bt_ok_sdialog);
		// 弹窗最小高度为屏幕高度的一半
		ll_pop_sdialog.measure(0, 0);
		ll_pop_sdialog.setMinimumHeight(
				Utility.getsH(context)/2);
		if (ll_address_sdialog != null) {
			ll_address_sdialog.setOnClickListener(this);
		}
		if (ll_industry_sdialog != null) {
			ll_industry_sdialog.setOnClickListener(this);
		}
		if (ll_class_sdialog != null) {
			ll_class_sdialog.setOnClickListener(this);

		}
		if (ll_tag_sdialog != null) {
			ll_tag_sdialog.setOnClickListener(this);
		}
		if (ll_salary_sdialog != null) {
			ll_salary_sdialog.setOnClickListener(this);
		}
		if (ll_reward_sdialog != null) {
			ll_reward_sdialog.setOnClickListener(this);
		}
		if (bt_cancal_sdialog != null) {
			bt_cancal_sdialog.setOnClickListener(this);
		}
		if (bt_ok_sdialog != null) {
			bt_ok_sdialog.setOnClickListener(this);
		}
		if (iv_back_sdialog != null) {
			iv_back_sdialog.setOnClickListener(this);
		}
		if (iv_done_sdialog != null) {
			iv_done_sdialog.setOnClickListener(this);
		}
		// 获取head的高度
		ViewTreeObserver observer = ll_header_sdialog.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				header_height = ll_header_sdialog.getHeight();
			}
		});
		doTag();
	}

	/**
	 * Wires the tag box: a touch hides the pop panel, focus switches currSearchEnum to TAG, and
	 * every text change writes the text into searchMap and reports it.
	 */
	private void doTag() {
		if (et_tag_sdialog != null) {
			et_tag_sdialog.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (ll_pop_sdialog != null) {
							ll_pop_sdialog.setVisibility(View.GONE);
						}
					}
					// Returning false leaves the event unconsumed, so the EditText still gets
					// focus and places the cursor after the panel is hidden.
					return false;
				}
			});
			et_tag_sdialog.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						currSearchEnum = SearchEnum.TAG;
						isShow = true;
					}
				}
			});
			et_tag_sdialog.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Relies on the focus listener having set currSearchEnum to TAG; with the
					// default listener the report reaches OnSearchFinish, which has no TAG case
					// and so changes no header.
					searchMap.put(currSearchEnum.name(), String.valueOf(s));
					onSearchListener.OnSearchFinish(et_tag_sdialog, searchMap);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}
	public void setDismissMode(OnInputWindowListener listener){
		this.listener = listener;
	}
	private OnInputWindowListener listener;
	
	/**
	 * Clicks on the tag box are ignored. While the tag box has focus, any click only drops focus
	 * and the keyboard. Otherwise the click is handled by id, and if the popup stays in search
	 * mode with the panel hidden, the panel is opened for the clicked row.
	 */
	@Override
	public void onClick(View view) {
		if(et_tag_sdialog != view){
			isSearchMode = true;
			if (isShow) {
				et_tag_sdialog.clearFocus();
				Tools.hideKeyboard(activity, et_tag_sdialog);
				isShow = false;
			}else{
				// done and back are left out so currentView keeps the header row whose panel is
				// open, which done later reports against.
				if(view.getId() != (R.id.tv_done_sdialog) && view.getId() != (R.id.tv_back_sdialog)){
					currentView = view;
				}
				
				switch (view.getId()) {
				// The tag row opens no panel; the visibility step below skips this id.
				case R.id.ll_tag_sdialog:
					
					break;
				// Cancel reports a null map so the listener can tell a cancel from an OK with an
				// empty map.
				case R.id.bt_cancal_sdialog:
					isSearchMode = false;
					if(popupWindow != null){
						popupWindow.dismiss();
					}
					if(onSearchDismissListener != null){
						onSearchDismissListener.OnSearchFinish(view, null);
					}
					break;
				// The OK report is only sent when a popup window was supplied, since it sits
				// inside that null check.
				case R.id.bt_ok_sdialog:
					isSearchMode = false;
					if(popupWindow != null){
						popupWindow.dismiss();
						if(onSearchDismissListener != null){
							onSearchDismissListener.OnSearchFinish(view, searchMap);
						}
					}
					break;
				// In status mode back closes the whole popup; otherwise it only hides the panel
				// and returns to the header rows.
				case R.id.tv_back_sdialog:
					if(isByStatus){
						popupWindow.dismiss();
						return;
					}
					isSearchMode = false;
					ll_pop_sdialog.setVisibility(View.GONE);
					break;
				case R.id.tv_done_sdialog:
					if(onSearchListener != null){
						
						String cityHeader = "";
						StringBuilder builder = new StringBuilder();
						if (currSearchEnum != null) {
							HashMap<String, Object> result = selectResult.get(currSearchEnum);
							// For the ControlActivity multi-area case the header uses the current
							// province and city rows, e.g. rows named P and C with area A checked
							// give "P,C,A".
							if (isMult && currSearchEnum == SearchEnum.ADDRESS) {
								cityHeader = city0.get(address0).get("name")+","+city1.get(address1).get("name")+",";
							}else if(isCache && !isSingle){
								
								if (currSearchEnum == SearchEnum.ADDRESS|| currSearchEnum == SearchEnum.NATIVEPLACE) {
									
									saveUtil.setIntToEditPop(
											TAG + currSearchEnum.name()+ "address0", address0);
									saveUtil.setIntToEditPop(
											TAG + currSearchEnum.name()+ "address1", address1);
								}	
								if (currSearchEnum != SearchEnum.CLASS) {
									saveUtil.saveHashMap(result,TAG + currSearchEnum.name());
								}
							}
							// Single mode saves positions and map only when something was checked,
							// so an empty done keeps the previous saved choice.
							if(isSingle){
								if (result != null && result.size() >0) {
									saveUtil.setIntToEditPop(
											TAG + currSearchEnum.name()+ "address0", address0);
									saveUtil.setIntToEditPop(
											TAG + currSearchEnum.name()+ "address1", address1);
									saveUtil.saveHashMap(result,TAG + currSearchEnum.name());
								}
							}
							
							// ADDRESS, INDUSTRY, NATION and LANGUAGE keep the result in resultMap
							// for later reopenings; TEMPLATE with a listener closes the popup and
							// returns before searchMap is touched; CLASS always closes the popup.
							switch (currSearchEnum) {
							case ADDRESS:
								resultMap.put(currSearchEnum.name(), result);
								break;
							case INDUSTRY:
								resultMap.put(currSearchEnum.name(), result);
								if(isCache){
									saveUtil.saveHashMap(result,TAG + currSearchEnum.name());
								}
								break;
							case TEMPLATE:
								if (onTemplateListener != null) {
									popupWindow.dismiss();
									onTemplateListener.onSelected(result);
									return;
								}
								break;
							case CLASS:
								if (currSearchEnum == SearchEnum.CLASS) {
									popupWindow.dismiss();
									if (onTemplateListener != null) {
										onTemplateListener.onSelected(result);
									}
								}
								break;
							case NATION:
								resultMap.put(currSearchEnum.name(), result);
								break;
							case LANGUAGE:
								resultMap.put(currSearchEnum.name(), result);
								break;

							default:
								break;
							}
							// Joins every value whose key contains "key" with commas, which
							// includes header entries stored under "key-1"; HashMap iteration
							// order is unspecified, so the joined order is not tied to row order.
							if (result != null) {
								Iterator<Entry<String, Object>> iterator = result.entrySet().iterator();
								int i = 0;
								while (iterator.hasNext()) {
									Entry<String, Object> entry = iterator.next();
									if (entry.getKey().contains("key")) {
										// For NATIVEPLACE the text is city0 row 0, city1 row
										// address1 and the first matching value, then the loop
										// stops, e.g. "X,Y,Z".
										if (currSearchEnum == SearchEnum.NATIVEPLACE) {
											builder.append(city0.get(0).get("name")+",");
											builder.append(city1.get(address1).get("name")+",");
											builder.append(entry.getValue());
											break;
										}
										if (i > 0) {
											builder.append(",");
										}
										builder.append(entry.getValue());
										i++;
									}
								}
							}
						}
						searchMap.put(currSearchEnum.name(),  cityHeader+ builder.toString());
						// Tagging the view with the enum lets the dismiss listener tell which
						// field this result is for before the early return.
						if(isByStatus){
							popupWindow.dismiss();
							view.setTag(currSearchEnum);
							if(onSearchDismissListener != null){
								onSearchDismissListener.OnSearchFinish(view, searchMap);
							}
							return;
						}
						onSearchListener.OnSearchFinish(currentView, searchMap);
					}
					isSearchMode = false;
					ll_pop_sdialog.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Opens the panel only if it is hidden; salary and reward get the wheel
				// background, and viewFilter with type 0 clears and rebuilds the panel for the
				// clicked row.
				if (isSearchMode) {
					if(ll_pop_sdialog.getVisibility() != View.VISIBLE){
						if (view.getId() != R.id.ll_tag_sdialog) {
							ll_pop_sdialog.setVisibility(View.VISIBLE);
						}
						if (view.getId() == R.id.ll_reward_sdialog||view.getId() == R.id.ll_salary_sdialog) {
							ll_wheel_sdialog.setBackgroundResource(R.drawable.wheel_bg);
						}
						viewFilter(currentView, 0, "");
						setPopData(currentView, null);
					}
				}
			}
		}
	}

	/**
	 * Default sink for results: outside status mode it copies result[enum name] into the header
	 * text of the five header fields; other enums, empty maps and null views change nothing.
	 */
	@Override
	public void OnSearchFinish(View view, HashMap<String, Object> result) {
		if(view != null){
			if (!isByStatus) {
				if (result != null && result.size() != 0) {
					if (currSearchEnum != null) {
						switch (currSearchEnum) {
						case ADDRESS:
							tv_address_sdialog.setText(getText(result.get(currSearchEnum.name())));
							break;
						case INDUSTRY:
							tv_industry_sdialog.setText(getText(result.get(currSearchEnum.name())));
							break;
						case CLASS:
							tv_class_sdialog.setText(getText(result.get(currSearchEnum.name())));
							break;
						case SALARY:
							tv_salary_sdialog.setText(getText(result.get(currSearchEnum.name())));
							break;
						case REWARD:
							tv_reward_sdialog.setText(getText(result.get(currSearchEnum.name())));
							break;
							
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Converts via toString and maps null to "", so callers never see null.
	 */
	public String getText(Object obj) {
		return (obj != null) ? obj.toString() : "";
	}

	/**
	 * Maps a header row id to currSearchEnum. Type 0 clears the panel and builds that field, type
	 * 2 writes result into the row's text (address rebuilds instead), and any other type only sets
	 * the enum. The return value is null on every path.
	 */
	public String[] viewFilter(View view, int type, String result) {
		if (type == 0) {
			ll_wheel_sdialog.removeAllViews();
		}
		switch (view.getId()) {
		case R.id.ll_address_sdialog:
			currSearchEnum =SearchEnum.ADDRESS;
			if (type == 0) {
				showAddress(isCache);
				
			} else if (type == 2) {
				showAddress(isCache);
			}
			break;
		case R.id.ll_industry_sdialog:
			currSearchEnum =SearchEnum.INDUSTRY;
			if (type == 0) {
				showIndustry();
			} else if (type == 2) {
				tv_industry_sdialog.setText(result);
			}
			break;
		case R.id.ll_class_sdialog:
			currSearchEnum =SearchEnum.CLASS;
			if (type == 0) {
				showClass();
			} else if (type == 2) {
				tv_class_sdialog.setText(result);
			}
			break;
		case R.id.ll_tag_sdialog:
			currSearchEnum = SearchEnum.TAG;
			break;
		case R.id.ll_salary_sdialog:
			currSearchEnum = SearchEnum.SALARY;
			if (type == 0) {
				String title = resourceUtil.getString(R.string.dialog_salary_chose);
				if (tv_poptitle_sdialog != null) {
					tv_poptitle_sdialog.setText(title);
				}
				showWheel(currSearchEnum);
			} else if (type == 2) {
				tv_salary_sdialog.setText(result);
			}
			break;
		case R.id.ll_reward_sdialog:
			currSearchEnum = SearchEnum.REWARD;
			if (type == 0) {
				String title = resourceUtil.getString(R.string.dialog_reward_chose);
				if (tv_poptitle_sdialog != null) {
					tv_poptitle_sdialog.setText(title);
				}
				showWheel(currSearchEnum);
			} else if (type == 2) {
				tv_reward_sdialog.setText(result);
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Receives adapter choices and request replies; reply rows are appended into the list for
	 * currSearchEnum, so a reply that arrives after the user switched fields is applied to the
	 * newer field.
	 */
	private OnSelectListener onSelectListener = new OnSelectListener() {

		@Override
		public void OnSelectFinish(SearchEnum searchEnum, HashMap<String, Object> result) {
			// 选择结果返回
			selectResult.put(searchEnum, result);
		}

		@Override
		public void onSearchListReturn(ArrayList<HashMap<String, Object>> list) {
			
			
			// CLASS replies may be null or empty (a first-level row can have no children), so for
			// CLASS they become an empty list instead of the error or no-data views.
			if(currSearchEnum != SearchEnum.CLASS){
				if(list == null){
					loadFail();
					return;
				}
				if(list.size() == 0){
					loadNoData();
					return;
				}
			}else{
				if(list == null){
					list = new ArrayList<HashMap<String,Object>>();
				}
			}
			
			
			loadSuccess();
			switch (currSearchEnum) {
			case INDUSTRY:
				industryList.addAll(list);
				ArrayList<String> filterlist = null;
				// With a non-empty filter, split always yields at least one name, so the contains
				// branch runs; e.g. filter "A,B" selects rows named A and B. Only an empty filter
				// reaches the exact-match branch.
				if (isCache) {
					if(filter != null && filter.length()>0){
						String[] filters = filter.split(",");
						
						filterlist = new ArrayList<String>();
						for(int i  =0;i<filters.length;i++){
							filterlist.add(filters[i]);
						}
					}
					for (int i = 0; i < industryList.size(); i++) {
						if(filterlist != null&&filterlist.size()>0){
							// 当多选时候需要从中选取
							if(filterlist.contains(industryList.get(i).get("name"))){
								industryAdapter.setSelected(i,true);
							}
							
						}else{
							if (industryList.get(i).get("name").equals(filter)) {
								industryAdapter.setSelected(i,true);
							}
						}
					}
				}
				industryAdapter.notifyDataSetChanged();
				break;
			case CLASS:
			case NATIVEPLACE:
				
				// showClass sets position to "0" for the first-level request; a later second-level
				// request replaces it with a row id, so this test separates the two reply levels.
				if(currSearchEnum.position.equals("0")){
					classList0.addAll(list);
					int scarch = classList0.size();
					// Filter "12@30,31" means first-level id 12 and second-level ids 30 and 31;
					// class0 becomes the row whose id equals ids[0].
					String []ids = filter.split("@");
					if(ids != null && ids.length>0){
						for (int i = 0; i< scarch ; i++){
							if(getText(classList0.get(i).get("id")).equals(ids[0])){
								class0 = i;
								break;
							}
						}
					}
					classAdapter0.setSelected(class0);
					classAdapter0.notifyDataSetChanged();
					if(classList0.size() != 0 ){
						HashMap<String, Object> headMap = new HashMap<String, Object>();
						headMap.put("key"+-1, classList0.get(0).get("name"));
						// Inside this anonymous class, this is onSelectListener itself, so the
						// second-level request sent with the id of row class0 returns here and,
						// with position no longer "0", takes the else branch.
						currSearchEnum.position = getText(classList0.get(0).get("id"));
						if(classList1.size() ==0){
							currSearchEnum.position = getText(classList0.get(class0).get("id"));
							httpUtil.requeseSearchList(currSearchEnum, this);
							classAdapter1.notifyDataSetChanged();
						}
						
					}
				}else{
					classList1.clear();
					classList1.addAll(list);
					
					HashMap<String, Object> checkMap = null;
					boolean isObjective = activity.getClass().getSimpleName().equals(ObjectiveActivity.class.getSimpleName());
				
					int scarch = classList1.size();
					String []ids = filter.split("@");
					// Needs the part after "@"; ObjectiveActivity checks every row whose id is in
					// that comma list, while other activities stop at the first match and keep
					// only class1.
					if(ids != null && ids.length>1){
						if(isObjective){
							checkMap = new HashMap<String, Object>();
						}
						for (int i = 0; i< scarch ; i++){
							String id = getText(classList1.get(i).get("id"));
							if(Arrays.asList(ids[1].split(",")).contains(id)){
								if(isObjective){
									checkMap.put("key"+i, getText(classList1.get(i).get("name")));
								}
								class1 = i;
								
								if(!isObjective){
									break;
								}
								
							}
						}
						if(checkMap != null){
							classAdapter1.setCheckMap(checkMap);
						}
					}
					// class1 is -1 until a row is chosen or matched, so it then selects nothing.
					if(class1 > -1){
						if(!isObjective){
							classAdapter1.setSelected(class1);
						}
					}
					classAdapter1.notifyDataSetChanged();
				}
				
				break;
			// These cases use filter.contains(name), so a row is also marked when its name is only
			// a substring of filter, e.g. filter "AB" marks a row named "A".
			case TEMPLATE:
				templeteList.addAll(list);
				for (int i = 0; i < templeteList.size(); i++) {
					if (filter.contains(getText(templeteList.get(i).get("name")))) {
						templeteAdapter.setSelected(i);
					}
				}
				templeteAdapter.notifyDataSetChanged();
				break;
			case LANGUAGE:
				languageList.addAll(list);
				for (int i = 0; i < languageList.size(); i++) {
					if (filter.contains(getText(languageList.get(i).get("name")))) {
						languageAdapter.setSelected(i);
					}
				}
				languageAdapter.notifyDataSetChanged();
				break;
			case SCALE:
				scaleList.addAll(list);
				// The adapter is attached again to the listview_sdialog field that showScale
				// stored, after setList.
				scaleAdapter.setList(scaleList);
				for(int i=0;i<scaleList.size();i++){
					if(filter.contains(getText(scaleList.get(i).get("name")))){
						scaleAdapter.setSelected(i);
						listview_sdialog.setSelected(true);
						scaleAdapter.notifyDataSetChanged();
					}
				}
				listview_sdialog.setAdapter(scaleAdapter);
				break;
			case NATURE:
				natureList.addAll(list);
				for (int i = 0; i < natureList.size(); i++) {
					if (filter.contains(getText(natureList.get(i).get("name")))) {
						natureAdapter.setSelected(i);
					}
				}
				natureAdapter.notifyDataSetChanged();
				break;
			case STERN:
				sternList.addAll(list);
				for(int i=0;i<sternList.size();i++){
					if(filter.contains(getText(sternList.get(i).get("name")))){
						sternAdapter.setSelected(i,true);
					}
				}
				sternAdapter.notifyDataSetChanged();
				break;
			// These enums reply with list rows but are shown on wheels, so names are copied into
			// an array and posted as ARRAY_LOAD_FINISH (what 0 is) to go through the Handler's
			// wheel branch.
			case SALARY:
			case REWARD:
			case PROFESSION:
				int size = list.size();
				String[] data = new String[size];
				for(int i = 0;i<size;i++){
					data[i] = getText(list.get(i).get("name"));
				}
				handler.sendMessage(handler.obtainMessage(0, data));
				break;
			default:
				break;
			}

		}

		@Override
		public void onSearchArrayReturn(String[] data) {
			// Array replies go through the Handler as they are; it tells null (error), empty (no
			// data) and data apart.
			handler.sendMessage(handler.obtainMessage(0, data));
			
		}

	};
	private LinearLayout ll_loading;
	private LinearLayout ll_load_nodata;
	private LinearLayout ll_load_error;
	private LinearLayout ll_main_search;
	/**
	 * address0 and address1 index city0 and city1; class0 and class1 index the two class levels,
	 * with class1 at -1 meaning no second-level row.
	 */
	private int address0 = 0,address1 = 0,class0 =0,class1 = -1;
	private String selectarea;
	/**
	 * Set from position containing "isSingle" in the cached address variant; single mode has no
	 * leading 不限 row in city0 and drops the first row of the lower levels.
	 */
	private boolean isSingle = false;

	/**
	 * The second class level reports here instead of through onSelectListener, storing the choice
	 * for whatever currSearchEnum is at that moment.
	 */
	private OnTemplateListener templateListener = new OnTemplateListener() {
		@Override
		public void onSelected(HashMap<String, Object> result) {
			selectResult.put(currSearchEnum, result);
			
		}
	};

	/**
	 * Needs showWheel to have filled every wheel map for searchEnum. It attaches the adapter and
	 * restored index to each wheel, records the initial text as the current choice, adds a change
	 * listener, and then shows the cached layout.
	 */
	private void addWheelView(SearchEnum searchEnum) {
		// 首先从缓存中获取一个viewgroup,获取viewgroup里面的wheel
		View child = childWheel.get(searchEnum);
		ll_wheel_sdialog.removeAllViews();
		int length = viewWheel.get(searchEnum).length;
		for (int i = 0; i < length; i++) {
			WheelView view = viewWheel.get(searchEnum)[i];
			PopWheelAdapter adapter = adapterWheel.get(searchEnum);
			// The first wheel restores from positionWheel and the second (AGE only) from
			// positionWheel1.
			int currentPosition = i == 0 ? positionWheel.get(searchEnum):positionWheel1.get(searchEnum);
			
			// 这里需要对滚轮的数据进行过滤，当数组长度需于当前选中的位置的时候需要做出微调
			if(currentPosition >= dataWheel.get(searchEnum).length||currentPosition<=0){
				// e.g. a saved index of 7 with a 5-entry array falls back to 0; the bound comes
				// from the cached data array.
				currentPosition = 0;
			}
			if (view == null) {
				return;
			}
			view.setAdapter(adapter);
			view.setCurrentItem(currentPosition);
			
			// Both wheels write the same "key", so for AGE the initial result is the end wheel's
			// text alone.
			reultWheel.get(searchEnum).put("key",dataWheel.get(searchEnum)[currentPosition]);
			onSelectListener.OnSelectFinish(currSearchEnum,reultWheel.get(searchEnum));
			view.setCyclic(false);

			view.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int start = positionWheel.get(searchEnum);
					int end = positionWheel1.get(searchEnum);
					String age = "20";
					// Tags "1" and "2" mark the start and end wheels; a wheel with neither tag
					// writes the default text. With data [a0,a1,a2,a3], start 2 and end 0 give
					// "a2", and start 1 with end 3 gives "a1-a3".
					if (wheel.getTag().equals("1")) {
						positionWheel.put(searchEnum, wheel.getCurrentItem());
						start = positionWheel.get(searchEnum);
						checkMap.put(searchEnum, new Integer[]{start,end});
						if (end == 0) {
							age = String.valueOf(dataWheel.get(searchEnum)[start]);
						} else {
							
							if(start > end){
				
								// When start passes end, the positions and checkMap are already
								// updated but the result text keeps its last valid value.
								return;
							}

							age = String.valueOf(dataWheel
									.get(searchEnum)[start])+"-"+String.valueOf(dataWheel.get(searchEnum)[end]) ;
							
						 
						}
						Tools.Log("1-->start="+start+" end="+end+" age="+age);
					} else if (wheel.getTag().equals("2")) {
						positionWheel1.put(searchEnum, wheel.getCurrentItem());
						end = positionWheel1.get(searchEnum);
						checkMap.put(searchEnum, new Integer[]{start,end});
						// A start at index 0 still produces a range, e.g. end 3 gives "a0-a3".
						if (start == 0) {
							start = 0;
							positionWheel.put(searchEnum,start);
							if(end<start){
								return;
							}
							age =  String.valueOf(dataWheel
									.get(searchEnum)[start])+"-"+String.valueOf(dataWheel.get(searchEnum)[end]) ;
						} else {
							// 起始值大于结束值时范围无效
							if(start > end){
								return;
							}
						
							age =  String.valueOf(dataWheel
									.get(searchEnum)[start])+"-"+String.valueOf(dataWheel.get(searchEnum)[end]) ;
									
						}
						Tools.Log("2-->start="+start+" end="+end+" age="+age);
					} 
					reultWheel.get(searchEnum).put("key",age);
					onSelectListener.OnSelectFinish(currSearchEnum,reultWheel.get(searchEnum));
				}
			});
			view.setInterpolator(new AnticipateOvershootInterpolator());
			// Each wheel fills half the screen minus the header, e.g. a 1920 px screen with an 80
			// px header gives 1840 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utility.getsH(context)/2 - header_height, 1.0f);
			view.setLayoutParams(params);
			
		}
		// The cached layout holds the wheels, so adding it shows them; the white background
		// replaces wheel_bg set in onClick.
		ll_wheel_sdialog.addView(child);
		ll_wheel_sdialog.setBackgroundResource(R.color.white);
	}

	/**
	 * Multi-area address picker for ControlActivity. Lists load only when city0 is empty, with
	 * positions taken from filter "province,city,areas". city1 drops its first row. Areas whose
	 * names appear in the joined tail are checked, e.g. "P,C,A1,A2" gives tail "A1A2", which marks
	 * A1, A2 and any area named A.
	 */
	public void showAddress() {
		loading();
		ll_loading.setVisibility(View.VISIBLE);
		tv_poptitle_sdialog.setText(resourceUtil.getString(R.string.dialog_address_chose));
		View child = LayoutInflater.from(context).inflate(R.layout.layout_address_sdialog, null);
		listview0 = (ListView) child.findViewById(R.id.listview0_address);
		listview1 = (ListView) child.findViewById(R.id.listview1_address);
		listview2 = (ListView) child.findViewById(R.id.listview2_address);
		tv_line1 = (TextView) child.findViewById(R.id.tv_line1);
		tv_line2 = (TextView) child.findViewById(R.id.tv_line2);
		listview0.setOnItemClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		if (city0 == null) {
			city0 = new ArrayList<HashMap<String,Object>>();
		}
		if (city1 == null) {
			city1 = new ArrayList<HashMap<String,Object>>();
		}
		if (city2 == null) {
			city2 = new ArrayList<HashMap<String,Object>>();
		}
		
		if (city0.size() == 0) {
			int level = 2;
			city0 = getAddress(level, 0);
			int size = city0.size();
			String [] citys = filter.split(",");
			if(citys != null ){
				if(citys.length>1){
					for(int i = 0; i<size;i++){
						if(city0.get(i).get("name").equals(citys[0])){
							address0 = i;
						}
					}
				}
			}
			
			// Each level's id is stored as text and parsed to int as the parent id of the next
			// level.
			city1 = getAddress(level+1, Integer.valueOf(city0.get(address0).get("id").toString()));
			
			city1.remove(0);
			if(citys != null && citys.length>1){
				for(int i = 0; i<city1.size();i++){
					if(city1.get(i).get("name").equals(citys[1])){
						address1 = i;
					}
				}
			}
			city2 = getAddress(level+2, Integer.valueOf(city1.get(address1).get("id").toString()));
			
		}
		addressAdapter0.setList(city0);
		addressAdapter1.setList(city1);
		addressAdapter2.setList(city2);
		addressAdapter2.setIsMult(true);

		if (city1.size() > 0){
			tv_line1.setVisibility(View.VISIBLE);
			listview1.setVisibility(View.VISIBLE);
			addressAdapter1.setSelected(address1);
		}
		if (city2.size() > 0){
			tv_line2.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.VISIBLE);

			HashMap<String, Object> checkMap = new HashMap<String, Object>();
			String[] citys = filter.split(",");
			if (citys != null) {
				int length = city2.size();
				int size = citys.length;
				StringBuilder builder = new StringBuilder();
				for(int j = 0; j< size ; j++){
					
					if(j!=0&&j!=1){
						builder.append(citys[j]);
					}
				}
				
				String city = builder.toString();
				for (int i = 0; i < length; i++) {
					String name = getText(city2.get(i).get("name"));
					
					if (city.contains(name)) {
					checkMap.put("key" + i,name);
					
					}
				}
			}
			addressAdapter2.setCheckMap(checkMap);
			// The checked areas also go into selectResult, so done works even if the user touches
			// nothing.
			selectResult.put(currSearchEnum, checkMap);
			addressAdapter2.notifyDataSetChanged();
			
		}
		if (isMult) {
			if(onTextChangeListener != null){
				// The "province,city," header is pushed to the text listener so the caller can
				// show it before any area is picked.
				onTextChangeListener.onTextChanged(city0.get(address0).get("name")+","+ city1.get(address1).get("name")+",");
			}
		}
		listview0.setAdapter(addressAdapter0);
		listview1.setAdapter(addressAdapter1);
		listview2.setAdapter(addressAdapter2);
		// 三个列表共用同一个枚举对象，最终position为"2"
		currSearchEnum.setPosition("0");
		currSearchEnum.setPosition("1");
		currSearchEnum.setPosition("2");
		addressAdapter0.setSelected(address0);
		addressAdapter1.setSelected(address1);
		listview0.setSelected(true);
		listview1.setSelected(true);
		listview0.setSelection(address0);
		listview1.setSelection(address1);
		listview2.setSelected(true);
		// All three adapters report under the same enum constant, whose position field the lines
		// above leave at "2".
		addressAdapter0.setOnSelectListener(currSearchEnum, onSelectListener);
		addressAdapter1.setOnSelectListener(currSearchEnum, onSelectListener);
		addressAdapter2.setOnSelectListener(currSearchEnum, onSelectListener);
		
		ll_wheel_sdialog.addView(child);
		loadSuccess();
	}

	private OnTextChangeListener onTextChangeListener;

	public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener){
		this.onTextChangeListener = onTextChangeListener;
	}

	/**
	 * Cached address picker. It restores saved row indexes, loads the three levels once, and
	 * adjusts indexes for the 不限 row it puts in front of city0 in normal mode. It trims first rows
	 * in single and native modes and then restores the checked areas from saveUtil or filter.
	 */
	private void showAddress(boolean isCache) {
		loading();
		ll_loading.setVisibility(View.VISIBLE);
		tv_poptitle_sdialog.setText(resourceUtil.getString(R.string.dialog_address_chose));
		View child = LayoutInflater.from(context).inflate(R.layout.layout_address_sdialog, null);
		listview0 = (ListView) child.findViewById(R.id.listview0_address);
		listview1 = (ListView) child.findViewById(R.id.listview1_address);
		listview2 = (ListView) child.findViewById(R.id.listview2_address);
		tv_line1 = (TextView) child.findViewById(R.id.tv_line1);
		tv_line2 = (TextView) child.findViewById(R.id.tv_line2);
		listview0.setOnItemClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		isSingle = currSearchEnum.position.contains("isSingle");
		if (city0 == null) {
			city0 = new ArrayList<HashMap<String, Object>>();
		}
		if (city1 == null) {
			city1 = new ArrayList<HashMap<String, Object>>();
		}
		if (city2 == null) {
			city2 = new ArrayList<HashMap<String, Object>>();
		}
		String province = "",city_area="";
		// NATIVEPLACE does not read saved indexes; its rows are matched against filter further
		// down.
		if (isCache && currSearchEnum != SearchEnum.NATIVEPLACE) {
			// 获取本地的address
			int temp = saveUtil.getIntFromEditPop(TAG + currSearchEnum.name() + "address0");
			// A saved index of 0 counts as no entry; only then are the stored "provider" and
			// "city_area" strings read as a name-based fallback.
			if (temp > 0) {
				address0 = temp;
			}else{
				if (saveUtil == null) {
					saveUtil = JobsAppliaction.getInstance().getSaveUtil();
				}
				province = saveUtil.getStringFromEditPop("provider");
				saveUtil.getStringFromEditPop("city");
				city_area = saveUtil.getStringFromEditPop("city_area");
			}
			temp = saveUtil.getIntFromEditPop(TAG + currSearchEnum.name() + "address1");
			if (temp > 0) {
				address1 = temp;
			}
		}
		if (city0.size() == 0) {
			int level = 2;
			// Level 1 is the single synthetic row from getAddress, so the birthplace picker starts
			// one level higher than the address picker.
			if (currSearchEnum == SearchEnum.NATIVEPLACE) {
				level = 1;
			}

			city0 = getAddress(level, 0);
			// Returns before the panel is added, leaving the error or no-data view visible.
			if(city0 == null){
				loadFail();
				return;
			}
			if(city0.size() == 0){
				loadNoData();
				return;
			}
			if (province.length() > 0) {
				int size = city0.size();
				for (int i = 0; i < size; i++) {
					if (city0.get(i).get("name").equals(province)) {
						address0 = i;
					}
				}
			}
			JobsAppliaction.getInstance();
			Activity _activity = JobsAppliaction.activities.get(0);
			String _activityKey  = _activity.getClass().getSimpleName();
			// In ControlActivity, filter "a,b" overrides the indexes by name; both names are
			// looked up in city0.
			if(_activityKey.equals(ControlActivity.class.getSimpleName())){
				int size = city0.size();
				String [] citys = filter.split(",");
				if(citys != null ){
					if(citys.length>1){
						for(int i = 0; i<size;i++){
							if(city0.get(i).get("name").equals(citys[0])){
								address0 = i;
							}
							if(city0.get(i).get("name").equals(citys[1])){
								address1 = i;
							}
						}
					}
				}
			}
			boolean isNative = false;
			if(currSearchEnum == SearchEnum.NATIVEPLACE){
				isNative = true;
			}
			
			// Saved indexes count the 不限 row that is later put in front of city0, while the
			// freshly loaded list lacks it, e.g. saved address0 3 loads children of raw row 2.
			int position0 = 0;
			if (!isNative && address0 - 1 > -1) {
				position0 = address0 - 1;
			}
			if (isCache) {
				if(address0 == 1 && isNative){
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("id", "0");
					headMap.put("level","0");
					headMap.put("name", resourceUtil.getString(R.string.person_overseas));
					if (city1 == null) {
						city1 = new ArrayList<HashMap<String,Object>>();
					}
					city1.add(headMap);
				}
				else if(address0 > 0 || isNative){
					// Single lists have no 不限 row, so this undoes the shift, e.g. 3 becomes 2 and
					// then 3 again.
					if(isSingle){
						position0++;
					}
				}else{
					if (!isNative&&!isSingle) {
						HashMap<String, Object> headMap = new HashMap<String, Object>();
						headMap.put("key"+-1, "不限");
					}
				}
			}
			city1 = getAddress(level + 1,Integer.valueOf(city0.get(position0).get("id").toString()));
			
			if(isSingle){
				
				city1.remove(0);
				
			}
			
			// Picks the city1 row whose name appears in filter; when several match, the last one
			// wins.
			if (currSearchEnum == SearchEnum.NATIVEPLACE) {
				if (filter.length() > 0) {
					int size = city1.size();
					for (int i = 0; i < size; i++) {
						if (filter.contains(getText(city1.get(i).get("name")))) {
							address1 = i;
						}
					}
				}
			}
			if (city1 != null && city1.size() > 0) {
				
				int position1 = address1;
				// In normal mode an address1 of 0 loads the area level from city1 row 1 instead of
				// row 0; without cache city2 always comes from row 1.
				if (address1 == 0&&!isSingle) {
					if(currSearchEnum != SearchEnum.NATIVEPLACE){
						position1 = 1;
					}
				}
				
			
				if (currSearchEnum == SearchEnum.NATIVEPLACE && filter.length() > 0) {
					int size = city1.size();
					for (int i = 0; i < size; i++) {
						if (filter.contains(getText(city1.get(i).get("name")))) {
							position1 = i;
						}
					}
				}
				
				city2 = getAddress(level + 2, Integer.valueOf(city1.get(isCache?position1:1).get("id").toString()));
				
			}
			if (((currSearchEnum == SearchEnum.NATIVEPLACE))||isSingle){
				if (city2 != null && city2.size() > 0) {
					city2.remove(0);
				}
			}
			loadSuccess();
			// The 不限 row has only a name, with no id or level, which is why onItemClick handles
			// row 0 of city0 separately.
			if (currSearchEnum != SearchEnum.NATIVEPLACE) {
				if(!isSingle){
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("name", "不限");
					city0.add(0, headMap);
				}
				
			}

		}

		if (city2.size() > 0) {
			if(isSingle){
				if (!currSearchEnum.position.contains("main")) {
					// Unless position contains "main", single mode gives the area adapter a
					// "province,city," header.
					addressAdapter2.setHeader(city0.get(address0).get("name")
							+ "," + city1.get(address1).get("name") + ",");
				}
				
			}
			int length = city2.size();
			for (int i = 0; i < length; i++) {
				String name = getText(city2.get(i).get("name"));
			
				// The name-based fallback saves the matching area as {"key<i>": name}, e.g. index
				// 4 gives key4, so the saved-map lookup below finds it.
				if (city_area.length()>0) {
					if(name.equals(city_area)){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("key"+i, city_area);
						saveUtil.saveHashMap(map, TAG + currSearchEnum.name());
						continue;
					}
				}
			}
			
		}
		loadSuccess();
		addressAdapter0.setList(city0);
		addressAdapter1.setList(city1);
		addressAdapter2.setList(city2);
		addressAdapter2.setSingle(isSingle);
		
		int position2 = 0;
		if (city1.size() > 0) {
			tv_line1.setVisibility(View.VISIBLE);
			listview1.setVisibility(View.VISIBLE);
			addressAdapter1.setSelected(address1);
		}
		if (city2.size() > 0) {
			tv_line2.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.VISIBLE);
			if (isCache) {

				HashMap<String, Object> checkMap = new HashMap<String, Object>();
				// NATIVEPLACE checks only the first city2 name found in filter; other enums reload
				// the saved check map.
				if (currSearchEnum == SearchEnum.NATIVEPLACE) {
					int size = city2.size();
					for (int i = 0; i < size; i++) {
						if (filter.contains(getText(city2.get(i).get("name")))) {
							checkMap.put("key" + i,
									getText(city2.get(i).get("name")));
							break;
						}
					}

				} else {
					checkMap = saveUtil.getHashMap(TAG
							+ currSearchEnum.name());
					if (checkMap != null && checkMap.size() > 0) {

						tv_line2.setVisibility(View.VISIBLE);
						listview2.setVisibility(View.VISIBLE);
						// 单选时从缓存的key中取出选中的位置
						if (isSingle) {
							Iterator<Entry<String, Object>> iterator = checkMap
									.entrySet().iterator();
							while (iterator.hasNext()) {
								Entry<String, Object> entry = iterator.next();
								String key = entry.getKey();
								// Strips the "key" prefix, e.g. "key4" gives 4 and "key-1" gives
								// -1; non-numeric keys are skipped, and with several keys the last
								// one iterated wins.
								String text = key.substring(3);
								try {
									position2 = Integer.valueOf(text);
								} catch (Exception e) {
								}
							}
						}
					}
				}
				addressAdapter2.setCheckMap(checkMap);
				selectResult.put(currSearchEnum, checkMap);
				addressAdapter2.notifyDataSetChanged();
			} else {
				// Without cache, earlier selections come from resultMap, which done fills for
				// ADDRESS.
				addressAdapter2.setCheckMap(resultMap.get(currSearchEnum.name()));
				addressAdapter2.notifyDataSetChanged();
			}

		}
		// A non-empty selectarea from setSelectarea is passed to the area adapter on every cached
		// build.
		if (getText(selectarea).length() > 0) {
			addressAdapter2.setSelectarea(selectarea);
		}
		listview0.setAdapter(addressAdapter0);
		listview1.setAdapter(addressAdapter1);
		listview2.setAdapter(addressAdapter2);
		// 三个列表共用同一个枚举对象，最终position为"2"
		currSearchEnum.setPosition("0");
		currSearchEnum.setPosition("1");
		currSearchEnum.setPosition("2");
		addressAdapter0.setSelected(address0);
		addressAdapter1.setSelected(address1);
		listview0.setSelected(true);
		listview1.setSelected(true);
		listview0.setSelection(address0);
		listview1.setSelection(address1);
		listview2.setSelected(true);
		listview2.setSelection(position2);
		addressAdapter0.setOnSelectListener(currSearchEnum, onSelectListener);
		addressAdapter1.setOnSelectListener(currSearchEnum, onSelectListener);
		addressAdapter2.setOnSelectListener(currSearchEnum, onSelectListener);
		HashMap<String, Object> headMap = new HashMap<String, Object>();
		if (city1.size() > 0){
			headMap.put("key"+-1, city1.get(address1).get("name"));
		}else{
			headMap.put("key"+-1, city0.get(address0).get("name"));
		}
		
		
		ll_wheel_sdialog.addView(child);
		loadSuccess();
		
	}

	/**
	 * On first open this requests the list and shows an empty adapter that onSearchListReturn
	 * later fills; on later opens the loaded list is reused with the resultMap check map. In cache
	 * mode the saved map is copied into resultMap before the request.
	 */
	private void showIndustry() {
		loading();
		tv_poptitle_sdialog.setText(resourceUtil.getString(R.string.dialog_industry_chose));
		View child = LayoutInflater.from(context).inflate(R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child.findViewById(R.id.listview_sdialog);
		if (industryList.size() == 0) {
			if (isCache) {
				resultMap.put(currSearchEnum.name(), saveUtil.getHashMap(TAG + currSearchEnum.name()));
			}
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			industryAdapter.setList(industryList);
			listview_sdialog.setAdapter(industryAdapter);
		} else {
			industryAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));

			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(industryAdapter);
			}
			loadSuccess();
		}
		
		// On first open the list is still empty here, so preselection by filter happens when the
		// reply arrives.
		int size = industryList.size();
		for(int i = 0; i<size;i++){
			if(industryList.get(i).get("name").equals(filter)){
				industryAdapter.setSelected(i);
				listview_sdialog.setSelection(i);
				industryAdapter.notifyDataSetChanged();
			}
		}
		
		// ControlActivity limits the industry list to one choice.
		if(activity.getClass().getSimpleName().equals(ControlActivity.class.getSimpleName())){
			industryAdapter.setSingle(true);
		}
		
		
		industryAdapter.setListView(listview_sdialog);
		industryAdapter.setOnSelectListener(SearchEnum.INDUSTRY,onSelectListener);
		ll_wheel_sdialog.addView(child);
	}

	/**
	 * On first open this sets position to "0" and requests the first level; that reply then
	 * requests the second level for row class0. Later opens reuse both lists and their indexes.
	 */
	private void showClass() {
		loading();
		tv_poptitle_sdialog.setText(resourceUtil.getString(R.string.dialog_class_chose));
		View child = LayoutInflater.from(context).inflate(R.layout.layout_class_sdialog, null);
		ListView listview0 = (ListView) child.findViewById(R.id.listview0_class);
		ListView listview1 = (ListView) child.findViewById(R.id.listview1_class);
		if (classList0.size() == 0) {
			currSearchEnum.position = "0";
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			classAdapter0.setList(classList0);
			listview0.setAdapter(classAdapter0);
		} else {
			classAdapter0.setSelected(class0);
			listview0.setSelection(class0);
			listview0.setAdapter(classAdapter0);
			classAdapter0.notifyDataSetChanged();
		}

		if (classList1.size() > 0) {
			classAdapter1.setCheckMap(resultMap.get(currSearchEnum.name()));
			listview1.setAdapter(classAdapter1);
			classAdapter1.notifyDataSetChanged();
		} else {
			classAdapter1.setList(classList1);
			listview1.setAdapter(classAdapter1);
		}

		listview0.setSelected(true);
		listview1.setSelected(true);
		classAdapter0.setListView(listview0);
		classAdapter1.setListView(listview1);
		listview0.setSelection(class0);
		listview1.setSelection(class1);
		classAdapter0.setSelected(class0);
		classAdapter1.setSelected(class1);
		listview0.setOnItemClickListener(this);
		listview1.setOnItemClickListener(this);
		
		// Only an enum whose tag is "objective" keeps the second level multi-select.
		if(!currSearchEnum.tag.equals("objective")){
			classAdapter1.setSingle(true);
	
		}
		
		classAdapter1.setOnSelectListener(templateListener);
		ll_wheel_sdialog.addView(child);
	}

	/**
	 * Lazily creates the per-enum wheel caches and seeds start and end from the shared checkMap.
	 * It inflates layout_wheel once per enum, using two wheels for AGE and one otherwise. It then
	 * either requests data or shows the wheels from cache.
	 */
	private void showWheel(SearchEnum searchEnum) {
		isShowWheel = true;
		loading();
		if(positionWheel == null){
			positionWheel = new HashMap<SearchEnum, Integer>();
		}
		if(positionWheel1 == null){
			positionWheel1 = new HashMap<SearchEnum, Integer>();
		}
		if (reultWheel == null) {
			reultWheel = new HashMap<SearchEnum, HashMap<String,Object>>();
		}
		if(adapterWheel == null){
			adapterWheel = new HashMap<SearchEnum, PopWheelAdapter>();
		}
		if (dataWheel == null) {
			dataWheel = new HashMap<SearchEnum, String[]>();
		}
		if (viewWheel == null) {
			viewWheel = new HashMap<SearchEnum, WheelView[]>();
		}
		if (childWheel == null) {	
			childWheel = new HashMap<SearchEnum, View>();
		}
	
		if (!reultWheel.containsKey(searchEnum)) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			reultWheel.put(searchEnum, result);
		}
		if (checkMap == null) {
			checkMap = JobsAppliaction.getInstance().getCheckMap();
		}
		// Seeds run once per enum for this instance; later opens keep the positions the wheels
		// last reported.
		if (!positionWheel.containsKey(searchEnum)) {
			int start = 0;
			if(checkMap.containsKey(searchEnum)){
				Integer[] check = checkMap.get(searchEnum);
				start = check[0];
			}
			positionWheel.put(searchEnum, start);
		}
		if (!positionWheel1.containsKey(searchEnum)) {
			int start = 0;
			if(checkMap.containsKey(searchEnum)){
				Integer[] check = checkMap.get(searchEnum);
				start = check[1];
			}
			positionWheel1.put(searchEnum, start);
		}
		if (!childWheel.containsKey(searchEnum)) {
			View child = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
			LinearLayout ll_main_wheel = (LinearLayout) child.findViewById(R.id.ll_main_wheel);
			childWheel.put(searchEnum, child);
		}
		if (!viewWheel.containsKey(searchEnum)) {
			WheelView wheelView1 = (WheelView) childWheel.get(searchEnum).findViewById(R.id.wv_editdialog);
			if (searchEnum == SearchEnum.AGE) {
				WheelView wheelView2 = (WheelView) childWheel.get(searchEnum).findViewById(R.id.wv_editdialog1);
				wheelView2.setVisibility(View.VISIBLE);
				viewWheel.put(searchEnum, new WheelView[] { wheelView1,wheelView2 });
			} else {
				((WheelView) childWheel.get(searchEnum).findViewById(R.id.wv_editdialog1)).setVisibility(View.GONE);
				viewWheel.put(searchEnum, new WheelView[] { wheelView1 });
			}
		}
		// 获取缓存对象
		if (!dataWheel.containsKey(searchEnum)) {
			String[] data = new String[0];
			dataWheel.put(searchEnum, data);
		}
		// Every caller passes currSearchEnum as searchEnum, so requesting with currSearchEnum asks
		// for the same field.
		if (dataWheel.get(searchEnum).length == 0) {
			// 从网络获取数据
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
		} else {
			// 从缓存获取数据
			loadSuccess();
			PopWheelAdapter adapter = new PopWheelAdapter(context,dataWheel.get(searchEnum));
			adapterWheel.put(searchEnum, adapter);
			addWheelView(searchEnum);
		}

	}
	
	
	/**
	 * Single-select list; the STATUS reply is handled by the Handler's list branch, as
	 * onSearchListReturn has no STATUS case.
	 */
	private void showStatus() {
		loading();
		View child = LayoutInflater.from(context).inflate(
				R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child
				.findViewById(R.id.listview_sdialog);

		if (statusList == null) {
			statusList = new ArrayList<HashMap<String, Object>>();
		}
		if (statusAdapter == null) {
			statusAdapter = new IndustryAdapter(context);
		}
		statusAdapter.setSingle(true);
		if (statusList.size() == 0) {

			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			statusAdapter.setList(statusList);
			listview_sdialog.setAdapter(statusAdapter);
		} else {
			statusAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));

			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(statusAdapter);
			}
			loadSuccess();
		}

		

		statusAdapter.setListView(listview_sdialog);
		statusAdapter.setOnSelectListener(SearchEnum.STATUS, onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	
	/**
	 * Same flow as showStatus for HEALTHY; its reply is handled by the Handler's list branch.
	 */
	private void showHealthy() {
		loading();
		View child = LayoutInflater.from(context).inflate(R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child.findViewById(R.id.listview_sdialog);

		if (healthyList == null) {
			healthyList = new ArrayList<HashMap<String, Object>>();
		}
		if (healthyAdapter == null) {
			healthyAdapter = new IndustryAdapter(context);
		}
		healthyAdapter.setSingle(true);
		if (healthyList.size() == 0) {

			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			healthyAdapter.setList(healthyList);
			listview_sdialog.setAdapter(healthyAdapter);
		} else {
			healthyAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));

			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(healthyAdapter);
			}
			loadSuccess();
		}

		healthyAdapter.setListView(listview_sdialog);
		healthyAdapter.setOnSelectListener(SearchEnum.HEALTHY, onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	
	/**
	 * Unlike showStatus, this also preselects by exact filter match when the list is already
	 * loaded.
	 */
	private void showNature() {
		loading();
		View child = LayoutInflater.from(context).inflate(R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child.findViewById(R.id.listview_sdialog);

		if (natureList == null) {
			natureList = new ArrayList<HashMap<String, Object>>();
		}
		if (natureAdapter == null) {
			natureAdapter = new IndustryAdapter(context);
		}
		natureAdapter.setSingle(true);
		if (natureList.size() == 0) {

			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			natureAdapter.setList(natureList);
			listview_sdialog.setAdapter(natureAdapter);
		} else {
			natureAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));

			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(natureAdapter);
			}
			loadSuccess();
		}
		for (int i = 0; i < natureList.size(); i++) {
			if (natureList.get(i).get("name").equals(filter)) {
				natureAdapter.setSelected(i);
				natureAdapter.notifyDataSetChanged();
			}
		}

		natureAdapter.setListView(listview_sdialog);
		natureAdapter.setOnSelectListener(SearchEnum.NATURE, onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	/**
	 * Before the first request the enum's position field is set to filter, so filter goes out as
	 * the request parameter.
	 */
	private void showTemplete() {
		loading();
		View child = LayoutInflater.from(context).inflate(
				R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child
				.findViewById(R.id.listview_sdialog);
		if (templeteList == null) {
			templeteList = new ArrayList<HashMap<String, Object>>();
		}
		if (templeteAdapter == null) {
			templeteAdapter = new IndustryAdapter(context);
		}
		templeteAdapter.setSingle(true);
		if (templeteList.size() == 0) {
			currSearchEnum.position = filter;
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			templeteAdapter.setList(templeteList);
			listview_sdialog.setAdapter(templeteAdapter);
		} else {
			templeteAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));
			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(templeteAdapter);
			}
			loadSuccess();
		}
		listview_sdialog.setSelected(true);
		listview_sdialog.setSelection(templeteIndex);
		templeteAdapter.setListView(listview_sdialog);
		templeteAdapter.setOnSelectListener(SearchEnum.TEMPLATE,
				onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	/**
	 * Multi-check list capped through setMaxChecks(6); reply rows are marked when filter contains
	 * their name.
	 */
	private void showLanguage() {
		loading();
		View child = LayoutInflater.from(context).inflate(R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child.findViewById(R.id.listview_sdialog);

		if (languageList == null) {
			languageList = new ArrayList<HashMap<String, Object>>();
		}
		if (languageAdapter == null) {
			languageAdapter = new IndustryAdapter(context);
		}
		languageAdapter.setMaxChecks(6);
		if (languageList.size() == 0) {

			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			languageAdapter.setList(languageList);
			listview_sdialog.setAdapter(languageAdapter);
		} else {
			languageAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));

			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(languageAdapter);
			}
			loadSuccess();
		}
		languageAdapter.setListView(listview_sdialog);
		languageAdapter.setOnSelectListener(SearchEnum.LANGUAGE,onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	
	/**
	 * Multi-select; reply rows whose names appear in filter are marked with setSelected(i, true).
	 */
	private void showStern() {
		loading();
		View child = LayoutInflater.from(context).inflate(
				R.layout.layout_industry_sdialog, null);
		ListView listview_sdialog = (ListView) child
				.findViewById(R.id.listview_sdialog);
		if (sternList == null) {
			sternList = new ArrayList<HashMap<String, Object>>();
		}
		if (sternAdapter == null) {
			sternAdapter = new IndustryAdapter(context);
		}
		sternAdapter.setMult(true);
		if (sternList.size() == 0) {
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			sternAdapter.setList(sternList);
			listview_sdialog.setAdapter(sternAdapter);
		} else {
			sternAdapter.setCheckMap(resultMap.get(currSearchEnum.name()));
			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(sternAdapter);
			}
			loadSuccess();
		}

		sternAdapter.setListView(listview_sdialog);
		sternAdapter.setOnSelectListener(SearchEnum.STERN,
				onSelectListener);
		ll_wheel_sdialog.addView(child);
	}
	
	/**
	 * Stores its list in the listview_sdialog field rather than a local, so onSearchListReturn can
	 * attach the adapter again after setList.
	 */
	private void showScale() {
		loading();
		View child = LayoutInflater.from(context).inflate(
				R.layout.layout_industry_sdialog, null);
		listview_sdialog = (ListView) child
				.findViewById(R.id.listview_sdialog);

		if (scaleList == null) {
			scaleList = new ArrayList<HashMap<String, Object>>();
		}
		if (scaleAdapter == null) {
			scaleAdapter = new IndustryAdapter(context);
		}
		scaleAdapter.setSingle(true);
		if (scaleList.size() == 0) {
			httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			scaleAdapter.setList(scaleList);
			listview_sdialog.setAdapter(scaleAdapter);
		} else {
			if (listview_sdialog != null) {
				listview_sdialog.setAdapter(scaleAdapter);
			}
			loadSuccess();
		}

		for (int i = 0; i < scaleList.size(); i++) {
			if (scaleList.get(i).get("name").equals(filter)) {
				scaleAdapter.setSelected(i);
				scaleAdapter.notifyDataSetChanged();
			}
		}

		scaleAdapter.setListView(listview_sdialog);
		scaleAdapter.setOnSelectListener(SearchEnum.SCALE,onSelectListener);
		ll_wheel_sdialog.addView(child);
	}


	/**
	 * Drives the address and class levels: picking a row reloads the level below from SQLite or,
	 * for class, from the server.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.listview1_address:
			if(onCityListener!=null){
				 onCityListener.onChecked(getText(city1.get(position).get("name")));
			}
			// In normal mode city1 row 0 loads the areas of row 1 and resets address1 to 0.
			if(position == 0 && currSearchEnum != SearchEnum.NATIVEPLACE&&!isSingle){
				
				
				listview2.setVisibility(View.VISIBLE);
				city2.clear();
				address1 = 0;
				city2.addAll(getAddress(
						Integer.valueOf(city1.get(1).get("level").toString()) + 1,
						Integer.valueOf(city1.get(1).get("id").toString())
						));
				HashMap<String, Object> headMap = new HashMap<String, Object>();
				headMap.put("key" + -1, city1.get(position).get("name"));
				addressAdapter1.setSelected(0);
				addressAdapter1.notifyDataSetChanged();
				addressAdapter2.setList(city2);
				addressAdapter2.notifyDataSetChanged();
				
			}else{

				address1 = position;
				addressAdapter1.setSelected(position);
				addressAdapter2.clear();
				listview2.setVisibility(View.VISIBLE);
				tv_line2.setVisibility(View.VISIBLE);
				city2.clear();
				if (city1.size() != 0) {
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("key" + -1, city1.get(position).get("name"));
					city2.addAll(getAddress(
							Integer.valueOf(city1.get(position).get("level").toString()) + 1,
							Integer.valueOf(
									city1.get(position).get("id").toString())));
					// NATIVEPLACE and single mode drop the first area row; single mode leaves the
					// adapter's list as it was and only sets the header.
					if((currSearchEnum == SearchEnum.NATIVEPLACE)){
						city2.remove(0);
					}
					if(!isSingle){
						addressAdapter2.setList(city2);
						addressAdapter2.setSelected(0);
					}else{
						city2.remove(0);
					}

					if(isSingle){
						addressAdapter2.setHeader(city0.get(address0).get("name")
								+ "," + city1.get(address1).get("name") + ",");
					}
					
					listview2.setAdapter(addressAdapter2);
					listview2.setSelection(0);
				}
				
			}
			
			break;
		case R.id.listview0_address:
			address0 = position;
			address1 = 0;
			addressAdapter0.setSelected(position);
			
			// Row 0 of city0 is the id-less 不限 row in normal mode, so both lower lists are hidden
			// and nothing is loaded.
			if(address0 == 0 && currSearchEnum != SearchEnum.NATIVEPLACE&&!isSingle){
				listview1.setVisibility(View.GONE);
				listview2.setVisibility(View.GONE);
				HashMap<String, Object> headMap = new HashMap<String, Object>();
				headMap.put("key" + -1, "");
				return;
			}else{
				listview1.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.VISIBLE);
				tv_line1.setVisibility(View.VISIBLE);
				tv_line2.setVisibility(View.VISIBLE);
				city1.clear();
				city2.clear();
				if (city0.size() != 0) {
					
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("key" + -1, city0.get(position).get("name"));
					// For NATIVEPLACE, row 1 of the top level gives a one-row city1 holding the
					// overseas entry instead of a database query.
					if(address0 == 1 && currSearchEnum == SearchEnum.NATIVEPLACE){
						HashMap<String, Object> overseasMap = new HashMap<String, Object>();
						overseasMap.put("id", "0");
						overseasMap.put("level","0");
						overseasMap.put("name", resourceUtil.getString(R.string.person_overseas));
						city1.add(overseasMap);
					}else{
						city1.addAll(getAddress(
								Integer.valueOf(city0.get(position).get("level").toString()) + 1,
								Integer.valueOf(
										city0.get(position).get("id").toString())));
					}
					
					HashMap<String, Object> headMap1 = new HashMap<String, Object>();
					headMap1.put("key" + -1, city1.get(0).get("name"));
					
					// Areas come from city1 row 1 when there is more than one row, else row 0;
					// single mode takes the parent id from row 0, e.g. with 5 rows and not single,
					// row 1 is used.
					int size = city1.size();
					city2.addAll(getAddress(
							Integer.valueOf(city1.get(size >1 ? 1:0).get("level").toString())+ 1,
							Integer.valueOf(city1.get(isSingle ? 0:size >1 ? 1:0).get("id").toString())));
					if(isSingle){
						city1.remove(0);
					}
					if(currSearchEnum == SearchEnum.NATIVEPLACE){
						city2.remove(0);
					}
					addressAdapter1.setSelected(1);
					addressAdapter2.setList(city2);
					
					if(!isSingle){
						addressAdapter2.setSelected(0);
					}else{
						city2.remove(0);
					}
					
					listview2.setAdapter(addressAdapter2);
					listview2.setSelected(true);
					listview2.setSelection(0);
					addressAdapter2.clear();
					addressAdapter2.notifyDataSetChanged();
					addressAdapter1.setList(city1);
					addressAdapter1.setSelected(isSingle?0:1);
					listview1.setAdapter(addressAdapter1);
				}
			}
			
			break;
		case R.id.listview0_class:
			// A click on the current row does nothing; a new row clears class1 and requests that
			// row's children, which return in the second-level branch because position is no
			// longer "0".
			if(class0 != position){
				class0 = position;
				class1 = -1;
				if (currSearchEnum == SearchEnum.CLASS) {
					loading();
				}
				classAdapter1.clear();
				classAdapter0.setSelected(position);
				HashMap<String, Object> headMap = new HashMap<String, Object>();
				headMap.put("key" + -1, classList0.get(position).get("name"));
				currSearchEnum.position = getText(classList0.get(position).get("id"));
				httpUtil.requeseSearchList(currSearchEnum, onSelectListener);
			}
			break;
		case R.id.listview1_class:
			class1 = position;
			break;
		default:
			break;
		}
	}

	// 获取地址的联动数据信息
	private ArrayList<HashMap<String, Object>> getAddress(int level,
			int parentId) {
		ArrayList<HashMap<String, Object>> list = null;
		if (level == 1) {
			list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "0");
			map.put("level", level);
			map.put("name", resourceUtil.getString(R.string.person_china));
			list.add(map);
		} else {
			SqliteDao sqliteDao = new SqliteDao(context);
			list = sqliteDao.getCityNames(level, parentId);
		}
		return list;
	}

	public void onDestory() {

	}

	/**
	 * The four load helpers keep at most one of the loading, no-data and error views visible;
	 * view_load stays visible in every state except success.
	 */
	private void loading() {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_load_nodata.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.GONE);
	}
	private void loadSuccess() {
		view_load.setVisibility(View.GONE);
		ll_loading.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.GONE);
	}
	private void loadNoData() {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.VISIBLE);
		ll_load_error.setVisibility(View.GONE);
	}

	/**
	 * A tap on the error view rebuilds the panel for ADDRESS, INDUSTRY, CLASS, SALARY, REWARD and
	 * AGE; for other enums it does nothing.
	 */
	private void loadFail() {
		view_load.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_load_nodata.setVisibility(View.GONE);
		ll_load_error.setVisibility(View.VISIBLE);
		ll_load_error.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (currSearchEnum) {
				case ADDRESS:
					showAddress(isCache);
					break;
				case INDUSTRY:
					showIndustry();
					break;
				case CLASS:
					showClass();
					break;
				case SALARY:
					showWheel(currSearchEnum);
					break;
				case REWARD:
					showWheel(currSearchEnum);
					break;
				case AGE:
					showWheel(currSearchEnum);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Used by the next cached address build, and only when the value is non-empty.
	 */
	public void setSelectarea(String selectarea) {
		this.selectarea = selectarea;
	}

	
}
