/*
 * Shows the user's list of company, education or project entries, picked by the "isEnducation" and
 * "isProject" intent extras, and loads it from the server into one shared list that OfficeAdapter
 * renders. Rows are added through an input alert, or through ProjectActivity for projects. They
 * are removed in a delete mode where the adapter tracks the checked rows. Taps open
 * ProjectActivity or RecordActivity for request code 2, and their results update the title or
 * list. Leaving through doBack returns the current title, the first row and an "isAdd" flag to the
 * calling activity. onCreate must run initView, then initData, then getData, because each step
 * uses what the one before it sets up.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.OfficeAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles row taps itself and overrides onClick and OnActionBarClick from BaseActivity for the
 * buttons and the action bar.
 */
public class CompanyResumeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listview_company_resume;
    private TextView tv_title_company_resume;
    private TextView tv_bottom;
    private Button bt_add_company_resume;
    private Button bt_addbottom_company_resume;
    private LinearLayout ll_listcontains;
    private LinearLayout ll_edit_company_resume;
    private OfficeAdapter adapter;
    /**
     * The same instance is given to the adapter in initData and only changed in place (clear,
     * addAll, add, set, remove) before notifyDataSetChanged, so it must not be reassigned.
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * While true, both add buttons act as delete buttons, and back or action bar position 0 only
     * leaves this mode instead of finishing.
     */
    private boolean isDeleteMode = false;
    private boolean isSelectAll = false;
    private boolean isProjectMode = false;
    /**
     * Read from the "isEnducation" extra; initView checks it before isProjectMode when choosing
     * delType and labels.
     */
    private boolean isEnducationMode = false;
    /**
     * True while the add-name alert is open, which stops updateBottom from moving the buttons;
     * only the OK path resets it.
     */
    private boolean isInputMode = false;
    private boolean isItemAdd = false;
    /**
     * isFirst marks that a row was added to an empty list and isItemAdd copies the last child
     * result's "isAdd"; doBack reports either one as "isAdd".
     */
    private boolean isFirst = false;
    /**
     * List type for getOfficecompanylist and RecordActivity: 0 for companies, 1 for education, 2
     * for projects, set in getData.
     */
    private int type = 0;
    /**
     * Category sent to addListName and delListItem: 2 for education, 4 for projects, otherwise 0.
     */
    private int delType = 0;
    /**
     * String resource id of the add-button label, chosen in initView and restored by updateView
     * when delete mode ends.
     */
    private int button = 0;
    private boolean hasMeasure = false;

    /**
     * Row last tapped in onItemClick; onActivityResult replaces this row when a project comes back
     * edited.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_resume);
        // initView must come first because it reads the mode extras and finds the views that
        // initData and getData use.
        initView();
        initData();
        prepareLoading();
        // Needs the adapter and list from initData, because the callback fills the list and calls
        // the adapter.
        getData();
    }

    /**
     * Sends the user id with a type derived from the mode flags; only the education branch also
     * tells the adapter the type.
     */
    private void getData() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userid", saveUtil.getUserId());
        if (isEnducationMode) {
            type = 1;
            adapter.setType(type);
        }
        if (isProjectMode) {
            type = 2;
        }

        httpUtil.getOfficecompanylist(type, parmas, new AjaxCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void callBack(ResponseEntity entity) {
                // Called before the status switch so the loading state ends on both success and
                // failure.
                loadFinish();
                switch (entity.getStatus()) {
                    case 0:
                        String contentAsString = entity.getContentAsString();
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(contentAsString);
                        if (http_data != null) {
                            // Only code "200" changes the screen; other codes and unparsable
                            // bodies are ignored without a toast.
                            if (getText(http_data.get("code")).equals("200")) {
                                // The "title" text replaces the header through
                                // Tools.getReplaceText with the blue tab color; an empty value
                                // keeps the old header.
                                String counts = getText(http_data.get("title"));
                                if (counts.length() > 0)
                                    tv_title_company_resume.setText(Tools.getReplaceText(counts, resourceUtil.getColor(R.color.blue_tab)));
                                ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) http_data
                                        .get("result");
                                // Replacing the contents in place keeps the adapter's reference
                                // valid; a missing "result" leaves the old rows shown.
                                if (result != null) {
                                    list.clear();
                                    list.addAll(result);
                                    adapter.notifyDataSetChanged();
                                    // Called after the rows change so the layout check sees the
                                    // new list height.
                                    updateBottom();
                                }
                            }
                        }
                        break;
                    default:
                        // Any non-zero status shows the load error toast.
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

    private void initData() {
        adapter = new OfficeAdapter(this);
        // Restyles the header text that initView already set from the mode's resource.
        setTextStyle();
        list = new ArrayList<HashMap<String, Object>>();
        // The second argument passes the project mode on to the adapter.
        adapter.setShowList(true, isProjectMode);
        adapter.setList(list);
        listview_company_resume.setAdapter(adapter);
    }

    private void setTextStyle() {
        String txt = tv_title_company_resume.getText().toString();
        tv_title_company_resume.setText(Tools.getReplaceText(txt, resourceUtil.getColor(R.color.blue_tab)));
    }

    private void initView() {
        initUtil();
        setActionBarLeft(true);
        // Action bar clicks reach OnActionBarClick, where position 2 enters delete mode.
        setActionBarRight(true, 0, "删除");
        isProjectMode = getIntent().getBooleanExtra("isProject", false);
        isEnducationMode = getIntent().getBooleanExtra("isEnducation", false);
        int title = 0;
        int counts = 0;
        // For example, "isEnducation" true gives delType 2 and the education strings, "isProject"
        // alone gives delType 4, and neither keeps delType 0 with the company strings.
        if (isEnducationMode) {
            delType = 2;
            title = R.string.myresume_education;
            button = R.string.enducation_add;
            counts = R.string.enducation_no_list;
        } else if (isProjectMode) {
            delType = 4;
            button = R.string.project_add;
            title = R.string.myresume_project;
            counts = R.string.project_nolist;
        } else {
            button = R.string.objective_add;
            title = R.string.myresume_company_resume;
            counts = R.string.me_nocresume;
        }

        // Education mode uses a fixed title string instead of the title resource.
        setTitle(isEnducationMode ? "教育机构" : resourceUtil.getString(title));
        listview_company_resume = (ListView) findViewById(R.id.listview_company_resume);
        tv_title_company_resume = (TextView) findViewById(R.id.tv_title_company_resume);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        bt_add_company_resume = (Button) findViewById(R.id.bt_add_company_resume);
        bt_addbottom_company_resume = (Button) findViewById(R.id.bt_addbottom_company_resume);
        ll_listcontains = (LinearLayout) findViewById(R.id.ll_listcontains);
        ll_edit_company_resume = (LinearLayout) findViewById(R.id.ll_edit_company_resume);
        bt_add_company_resume.setText(resourceUtil.getString(button));
        bt_addbottom_company_resume.setText(resourceUtil.getString(button));
        // Sets the header from a resource id; getData later replaces it with the server's "title"
        // if that is not empty.
        tv_title_company_resume.setText(counts);
        bt_add_company_resume.setOnClickListener(this);
        bt_addbottom_company_resume.setOnClickListener(this);
        listview_company_resume.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_add_company_resume:
            case R.id.bt_addbottom_company_resume:
                // Both add buttons share this handler, so in delete mode either one sends the
                // checked rows for deletion.
                if (isDeleteMode) {
                    doDelete();
                } else {
                    //增加events
                    if (isProjectMode) {
                        // Projects are created on their own screen, and the result comes back
                        // through onActivityResult with request code 2.
                        Intent intent = new Intent(this, ProjectActivity.class);
                        startActivityForResult(intent, 2);
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cancal", resourceUtil.getString(R.string.dialog_cancal));
                        params.put("ok", resourceUtil.getString(R.string.dialog_ok));
                        // The "input" key requests a text field; on OK the typed name is read from
                        // the returned view's tag.
                        params.put("input", "input");
                        int msg = R.string.objective_title_input;
                        if (isEnducationMode)
                            msg = R.string.enducation_input;
                        params.put("title", resourceUtil.getString(msg));
                        // Set before the alert shows so a layout pass during input does not move
                        // the buttons.
                        isInputMode = true;
                        showUtil.showAlert(rl_main_base, params, new JobsListener.OnAlertListener() {

                            @Override
                            public void onClick(final View view, boolean isOk) {
                                if (isOk) {
                                    final String cName = getText(view.getTag());
                                    showDialog(resourceUtil.getString(R.string.load_wait));
                                    HashMap<String, String> parmas = new HashMap<String, String>();
                                    parmas.put("userid", saveUtil.getUserId());
                                    parmas.put("name", cName);
                                    isInputMode = false;
                                    // The name is posted under delType, so education names and
                                    // company names go to different categories.
                                    httpUtil.addListName(delType, parmas, new AjaxCallBack() {

                                        @Override
                                        public void callBack(ResponseEntity entity) {
                                            dismissDialog();
                                            switch (entity.getStatus()) {
                                                case 0:
                                                    String contentAsString = entity.getContentAsString();
                                                    HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(contentAsString);
                                                    if (http_data != null) {
                                                        // The server message is shown whatever the code is.
                                                        showUtil.showToast(getText(http_data.get("message")));
                                                        if (getText(http_data.get("code"))
                                                                .equals("200")) {
                                                            // Checked before insertion so that isFirst records
                                                            // adding the very first row.
                                                            if (list.size() == 0)
                                                                isFirst = true;
                                                            String counts = getText(http_data.get("title"));
                                                            if (counts.length() > 0)
                                                                tv_title_company_resume.setText(Tools.getReplaceText(counts,
                                                                        resourceUtil.getColor(R.color.blue_tab)));
                                                            @SuppressWarnings("unchecked")
                                                            HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("result");
                                                            if (map != null) {
                                                                // New rows go to the top, so doBack returns the
                                                                // newest entry as "hashmap".
                                                                list.add(0, map);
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

                                        @Override
                                        public boolean stop() {
                                            return false;
                                        }
                                    });
                                }

                            }
                        });
                    }
                }
                break;
        }
    }

    private void doDelete() {
        // Keys of the adapter's check map must parse as integers and values hold the row ids; an
        // empty map sends no request.
        final HashMap<String, Object> map = adapter.getCheckMap();
        if (map.size() == 0) {
            showUtil.showToast(resourceUtil.getString(R.string.project_nochoice));
        } else {
            Iterator<Map.Entry<String, Object>> it;
            final StringBuilder deleteIds = new StringBuilder();
            if (isDeleteMode) {
                it = map.entrySet().iterator();
                int index = 0;
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    // The parsed value is discarded, but a key that is not an integer throws
                    // NumberFormatException here.
                    Integer.valueOf(entry.getKey()).intValue();
                    String id = getText(entry.getValue());
                    // Joins ids with commas; for example ids 7 and 12 give "7,12", in whatever
                    // order the HashMap iterates.
                    if (index > 0) {
                        deleteIds.append(",");
                    }
                    deleteIds.append(id);
                    // Each entry is removed while it is read, so the adapter's map is empty once
                    // the loop ends, even if the request later fails.
                    it.remove();
                    index++;
                }

                showDialog(resourceUtil.getString(R.string.load_wait));
                HashMap<String, String> parmas = new HashMap<String, String>();
                parmas.put("userid", saveUtil.getUserId());
                parmas.put("contentid", deleteIds.toString());
                httpUtil.delListItem(delType, parmas, new AjaxCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void callBack(ResponseEntity entity) {
                        dismissDialog();
                        switch (entity.getStatus()) {
                            case 0:
                                String contentAsString = entity.getContentAsString();
                                HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(contentAsString);
                                if (http_data != null) {
                                    showUtil.showToast(getText(http_data.get("message")));
                                    if (getText(http_data.get("code")).equals("200")) {
                                        // Compare whole ids, not substrings of the joined id string
                                        List<String> deletedIdList = Arrays.asList(deleteIds.toString().split(","));
                                        Iterator<HashMap<String, Object>> lists = list.iterator();
                                        while (lists.hasNext()) {
                                            HashMap<String, Object> item = lists.next();
                                            if (deletedIdList.contains(getText(item.get("id")))) {
                                                lists.remove();
                                            }
                                        }

                                        String counts = getText(http_data.get("title"));
                                        if (counts.length() > 0)
                                            tv_title_company_resume.setText(Tools.getReplaceText(counts, resourceUtil.getColor(R.color.blue_tab)));
                                        // Gives the adapter back its emptied check map, which
                                        // clears all selections along with the delete-mode reset
                                        // below.
                                        adapter.setHashMap(map);
                                        isDeleteMode = false;
                                        isSelectAll = false;
                                        ll_edit_company_resume.setVisibility(View.GONE);
                                        adapter.setDelete(false);
                                        adapter.setSelectAll(false);
                                        updateView();
                                        // Rechecks the layout because removing rows can change
                                        // where tv_bottom sits.
                                        updateBottom();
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
                    }
                });
            }
        }
    }

    @Override
    public void OnActionBarClick(int position) {
        super.OnActionBarClick(position);
        // Position 0 leaves delete mode if it is on and otherwise returns a result and finishes;
        // position 2 enters delete mode only when there are rows.
        switch (position) {
            case 0:
                if (isDeleteMode) {
                    isDeleteMode = false;
                    isSelectAll = false;
                    updateView();
                    adapter.setDelete(false);
                    adapter.setSelectAll(false);
                } else {
                    doBack();
                }
                break;
            case 2:
                if (list.size() > 0)
                    doRemoveMode();
                break;
        }
    }

    private void doBack() {
        // The target class does not affect delivery; the intent only carries extras back to the
        // activity that started this one.
        Intent intent = new Intent(CompanyResumeActivity.this, CompanyResumeActivity.class);
        intent.putExtra("isAdd", (isFirst || isItemAdd));
        if (tv_title_company_resume != null)
            intent.putExtra("title", tv_title_company_resume.getText().toString());
        // The first row, the newest added one, goes back as "hashmap"; with no rows the extra is
        // left out.
        if (list.size() > 0)
            intent.putExtra("hashmap", list.get(0));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the edit bar, where the view's tag "all" toggles select-all and its label, and
     * "cancal" leaves delete mode; other tags do nothing, and the view must be a TextView with a
     * tag.
     */
    public void doEdit(View v) {
        String tag = v.getTag().toString();
        TextView textView = (TextView) v;
        if (tag.equals("all")) {
            if (!isSelectAll) {
                textView.setText(resourceUtil.getString(R.string.project_cancalall));
                isSelectAll = true;
            } else {
                textView.setText(resourceUtil.getString(R.string.project_selectall));
                isSelectAll = false;
            }
            adapter.setSelectAll(isSelectAll);
        } else if (tag.equals("cancal")) {
            adapter.setDelete(false);
            ll_edit_company_resume.setVisibility(View.GONE);
            isSelectAll = false;
            isDeleteMode = false;
            adapter.setSelectAll(isSelectAll);
            updateView();
        }
    }

    private void doRemoveMode() {
        if (!isDeleteMode) {
            isDeleteMode = true;
            adapter.setDelete(true);
            updateView();
        }

    }

    /**
     * Makes the edit bar and both button labels match isDeleteMode; callers set the flag first.
     */
    public void updateView() {
        if (isDeleteMode) {
            ll_edit_company_resume.setVisibility(View.VISIBLE);
            bt_add_company_resume.setText(resourceUtil.getString(R.string.project_delete));
            bt_addbottom_company_resume.setText(resourceUtil.getString(R.string.project_delete));
        } else {
            ll_edit_company_resume.setVisibility(View.GONE);
            bt_add_company_resume.setText(resourceUtil.getString(button));
            bt_addbottom_company_resume.setText(resourceUtil.getString(button));
        }
    }

    // Moves the add button to the bottom once the list pushes tv_bottom off screen
    public void updateBottom() {
        ViewTreeObserver observer = tv_bottom.getViewTreeObserver();
        // Measured in a global layout callback because height and screen position are only known
        // after layout; each call adds another listener.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = tv_bottom.getHeight();
                int[] location1 = new int[2];
                tv_bottom.getLocationOnScreen(location1);
                boolean isShow = false;
                // A zero height, for example when tv_bottom is not laid out, is treated the same
                // as being off screen.
                if (height == 0)
                    isShow = true;
                Tools.Log("height=" + height + " location1=" + location1[1]);
                // For example, a screen value of 1920 from Utility.getsH, a bar height of 0 and a
                // y of 1950 give 1940 > 1920, so the bottom button is shown.
                if (location1[1] - 10 > Utility.getsH(tv_bottom.getContext()) - Tools.getSmartBarHeight(CompanyResumeActivity.this)) {
                    isShow = true;
                }
                // The swap only goes one way: nothing in this listener moves the buttons back to
                // the top.
                if (isShow && !isInputMode) {
                    bt_addbottom_company_resume.setVisibility(View.VISIBLE);
                    bt_add_company_resume.setVisibility(View.GONE);
                    // Leaves 150 pixels of bottom padding on the list container so the last rows
                    // stay clear of the bottom button.
                    ll_listcontains.setPadding(0, 0, 0, 150);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        if (isDeleteMode) {
            // In delete mode a tap only toggles that row's check in the adapter.
            adapter.itemClickWithCheck(position);
        } else {
            if (isProjectMode) {
                Intent intent = new Intent(this, ProjectActivity.class);
                // The whole row map goes to ProjectActivity, and onActivityResult uses the saved
                // position to replace it.
                intent.putExtra("hashmap", list.get(position));
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("officeid", getText(list.get(position).get("id")));
                // Education passes 1; otherwise type is passed, which stays 0 for companies.
                intent.putExtra("type", isEnducationMode ? 1 : type);
                startActivityForResult(intent, 2);
            }
        }
    }

    // 监听android系统在Back返回键的事件
    @Override
    public void onBackPressed() {
        // The first back press only leaves delete mode; the activity stays open.
        if (isDeleteMode) {
            isDeleteMode = false;
            isSelectAll = false;
            updateView();
            adapter.setDelete(false);
            adapter.setSelectAll(false);
        } else {
            // doBack sets the result and finishes before super runs, so the caller gets the result
            // data.
            doBack();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 2 is handled, and then data is assumed to be non-null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String counts = getText(data.getStringExtra("counts"));
                    // Overwritten by every returned result, so only the latest child's "isAdd"
                    // counts.
                    isItemAdd = data.getBooleanExtra("isAdd", false);
                    if (counts.length() > 0)
                        tv_title_company_resume.setText(Tools.getReplaceText(counts, resourceUtil.getColor(R.color.blue_tab)));
                    // Only project mode updates rows locally; other modes just refresh the header
                    // text.
                    if (isProjectMode) {
                        boolean isEdit = data.getBooleanExtra("isEdit", false);
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> result = (HashMap<String, Object>) data.getSerializableExtra("result");
                        if (isEdit) {
                            // With "isEdit" the row at the stored tap position is replaced;
                            // otherwise the new project is put at the top.
                            list.set(position, result);
                        } else {
                            list.add(0, result);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
