/*
 * Fills a profile header panel from a UserInfo or a plain map, and runs the avatar-change flow
 * from tapping the avatar to uploading the new picture. Views are looked up either in the activity
 * or in a view passed to setListMode. A tap on an avatar opens a photo-method chooser, and the
 * camera and crop results come back through onActionResult. The cropped file then travels by a
 * Handler message to sendPhoto for upload. On a locked profile the avatar shows a placeholder, and
 * tapping it sends a push asking the owner to open contact details. The fields isHR, photosUtil,
 * photoFile and logoFile carry state between these steps, so setHeader should run before results
 * arrive and editHeader before onActionResult.
 */
package com.obvoro.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.entity.UserInfo;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as the click listener for both avatar ImageViews, and helper utilities are fetched lazily
 * from the application singleton when first needed.
 */
public class MeUtil implements View.OnClickListener {

    private BaseActivity activity;
    private ImageLoader imageLoader;
    private TextView tv_height_me, tv_weight_me, tv_native_me, tv_birthday_me,
            tv_nation, tv_name, tv_hrname_header_me, tv_hrcname_header_me;
    private ImageView iv_header_me, iv_hrheader_me;
    private RelativeLayout rl_person_header_me, rl_hr_header_me;
    private ResourceUtil resourceUtil;
    /**
     * When true, onClick returns at once so avatar taps never open the editor; it changes only
     * through setIsLook.
     */
    private boolean isLook = false;
    /**
     * Set by setHeader(UserInfo) from the user type; it later decides which of the two avatar
     * views receives a new bitmap in onActionResult and the handler, and it stays false if only
     * the map overload is used.
     */
    private boolean isHR = false;
    private ShowUtil showUtil;
    private HttpUtil httpUtil;
    /**
     * view_actionbar is the anchor for the photo chooser; editHeader does nothing while it is
     * null.
     */
    private View view, view_actionbar;
    public void setIsLook(boolean isLook) {
        this.isLook = isLook;
    }

    /**
     * Views are looked up in the activity immediately, so the activity's content view must already
     * be set; any id not found leaves its field null.
     */
    public MeUtil(BaseActivity activity) {
        this.activity = activity;
        initView();
        initData();
    }

    private void initData() {
        imageLoader = JobsAppliaction.getInstance().getImageLoader();
    }

    /**
     * @param view_actionbar
     *            the view_actionbar to set
     */
    public void setShowAsView(View view_actionbar) {
        this.view_actionbar = view_actionbar;
    }

    /**
     * Rebinds every view field to views found inside the given view, replacing the activity
     * lookups; a null argument keeps the previous bindings.
     */
    public void setListMode(View view) {
        if (view != null)
            initView(view);
    }

    private void initView() {
        rl_person_header_me = (RelativeLayout) activity
                .findViewById(R.id.rl_person_header_me);
        rl_hr_header_me = (RelativeLayout) activity
                .findViewById(R.id.rl_hr_header_me);
        iv_header_me = (ImageView) activity.findViewById(R.id.iv_header_me);
        iv_hrheader_me = (ImageView) activity.findViewById(R.id.iv_hrheader_me);
        tv_name = (TextView) activity.findViewById(R.id.tv_name);
        tv_nation = (TextView) activity.findViewById(R.id.tv_nation);
        tv_birthday_me = (TextView) activity.findViewById(R.id.tv_birthday_me);
        tv_native_me = (TextView) activity.findViewById(R.id.tv_native_me);
        tv_height_me = (TextView) activity.findViewById(R.id.tv_height_me);
        tv_weight_me = (TextView) activity.findViewById(R.id.tv_weight_me);
        tv_hrcname_header_me = (TextView) activity
                .findViewById(R.id.tv_hrcname_header_me);
        tv_hrname_header_me = (TextView) activity
                .findViewById(R.id.tv_hrname_header_me);
        // Only the avatars are null-checked here; setHeader assumes the text views and panels were
        // found.
        if (iv_header_me != null)
            iv_header_me.setOnClickListener(this);
        if (iv_hrheader_me != null)
            iv_hrheader_me.setOnClickListener(this);
    }

    private void initView(View view) {
        rl_person_header_me = (RelativeLayout) view
                .findViewById(R.id.rl_person_header_me);
        rl_hr_header_me = (RelativeLayout) view
                .findViewById(R.id.rl_hr_header_me);
        iv_header_me = (ImageView) view.findViewById(R.id.iv_header_me);
        iv_hrheader_me = (ImageView) view.findViewById(R.id.iv_hrheader_me);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_nation = (TextView) view.findViewById(R.id.tv_nation);
        tv_birthday_me = (TextView) view.findViewById(R.id.tv_birthday_me);
        tv_native_me = (TextView) view.findViewById(R.id.tv_native_me);
        tv_height_me = (TextView) view.findViewById(R.id.tv_height_me);
        tv_weight_me = (TextView) view.findViewById(R.id.tv_weight_me);
        tv_hrcname_header_me = (TextView) view
                .findViewById(R.id.tv_hrcname_header_me);
        tv_hrname_header_me = (TextView) view
                .findViewById(R.id.tv_hrname_header_me);
        if (iv_header_me != null)
            iv_header_me.setOnClickListener(this);
        if (iv_hrheader_me != null)
            iv_hrheader_me.setOnClickListener(this);
    }

    /**
     * Chooses the HR or person layout from the user's type, shows the real avatar or a placeholder
     * depending on isLock, then fills the name, sex icon and personal details.
     */
    public void setHeader(final UserInfo user, boolean isLock) {

        if (user != null) {
            // The stored head photo path is appended to a fixed upload base URL to form the image
            // address.
            String uri = "http://www.portal.example/cms/upfile"
                    + TextUtil.getText(user.getHeadphoto());
            String type = user.getType();
            // Example: type "3" gives isHR true, hiding the person panel and showing the HR panel;
            // type "1" keeps the person layout. The type must be non-null for equals to be called.
            isHR = (type.equals("2") || type.equals("3"));
            if (isHR) {
                rl_person_header_me.setVisibility(View.GONE);
                iv_header_me.setVisibility(View.GONE);
                rl_hr_header_me.setVisibility(View.VISIBLE);
                iv_hrheader_me.setVisibility(View.VISIBLE);
                // Unlocked, the avatar loads asynchronously through the image loader; locked, a
                // placeholder drawable is shown and its tap listener is replaced with one that
                // requests contact details.
                if (!isLock) {
                    imageLoader.displayImage(uri, iv_hrheader_me);
                } else {
                    iv_hrheader_me.setImageResource(R.drawable.weimei);
                    iv_hrheader_me.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            doRequest(user.getUserId());
                        }
                    });
                }
                tv_hrcname_header_me.setText(user.getCompanyname());
                tv_hrname_header_me.setText(user.getNickName());
            } else {
                if (!isLock) {
                    imageLoader.displayImage(uri, iv_header_me);
                } else {
                    iv_header_me.setImageResource(R.drawable.weimei);
                    try {
                        // In the person branch, the contact-request listener is attached only when
                        // the saved id passes the == test against the profile's id; any exception
                        // while reading the saved id is swallowed and the existing listener stays.
                        String myId =JobsAppliaction.getInstance().getSaveUtil().getUserId();
                        if(myId == user.getUserId()){
                            iv_header_me.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    
                                    doRequest(user.getUserId());
                                }
                            });
                        }
                    } catch (Exception e) {
                        
                    }
                }
            }

            tv_name.setText(TextUtil.getText(user.getName()));

            String sext = TextUtil.getText(user.getSex());
            // Zero means no left drawable, which is the result for any sex value other than "1" or
            // "2".
            int ic_sex = 0;
            if (sext.equals("1"))
                ic_sex = R.drawable.ic_man;
            else if (sext.equals("2"))
                ic_sex = R.drawable.ic_women;

            tv_name.setCompoundDrawablesWithIntrinsicBounds(ic_sex, 0, 0, 0);

            tv_nation.setText(TextUtil.getText(user.getNation()));
            tv_birthday_me.setText(TextUtil.getText(user.getBirthday()));

            // only the last part of the comma-separated native place is shown
            String nativeplace = TextUtil.getText(user.getNativeplace());
            // Example: "A,B,C" splits into three parts and "C" is shown; text without commas stays
            // whole, and an empty string yields one empty element.
            String[] nativeplaces = nativeplace.split(",");
            if (nativeplaces != null&&nativeplaces.length>0) {
                nativeplace = nativeplaces[nativeplaces.length-1];
            }
            tv_native_me.setText(nativeplace);
            tv_height_me.setText(TextUtil.getText(user.getHeight()));
            tv_weight_me.setText(TextUtil.getText(user.getWeight()));
        }
    }

    /**
     * Sends a push asking the given user to open their contact details.
     */
    public void doRequest(String userid){
        
        // The push carries the target id as friendid and a content line made of the saved nickname
        // plus a fixed request phrase.
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("friendid", userid);
        parmas.put("content",JobsAppliaction.getInstance().getSaveUtil().getNickName()+"向你请求开放联系方式");
        activity.showDialog("正在请求...");
        // httpUtil is fetched once and then shared with sendPhoto.
        if(httpUtil == null)
            httpUtil = JobsAppliaction.getInstance().getHttpUtil();
        httpUtil.sendPush(parmas, new AjaxCallBack() {
            
            @Override
            public boolean stop() {
                return false;
            }
            
            @Override
            public void callBack(ResponseEntity response) {
                // The progress dialog is dismissed before the status is examined, so it closes for
                // every response status.
                activity.dismissDialog();
                // Only status 0 is handled; any other status closes the dialog without a toast.
                switch (response.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil
                                .parseJsonFinal(response.getContentAsString());
                        if (showUtil == null)
                            showUtil = JobsAppliaction.getInstance().getShowUtil();
                        if(http_data == null){
                            showUtil.showToast("请求失败");
                            return;
                        }
                        // Concatenating with "" makes a numeric 200 and a string "200" compare
                        // alike, and a missing code becomes "null", which is treated as failure.
                        String status = http_data.get("code") + "";
                        if ("200".equals(status)) {
                            showUtil.showToast(activity.getText( http_data.get("message")));
                        } else{
                            showUtil.showToast("请求失败");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Unlike the UserInfo overload, this one neither toggles the HR and person panels nor sets
     * isHR; it always loads into the person avatar and shows the native place unsplit.
     */
    public void setHeader(HashMap<String, Object> data) {
        if (data != null) {
            String uri = "http://www.portal.example/cms/upfile"
                    + TextUtil.getText(data.get("headphoto"));
            imageLoader.displayImage(uri, iv_header_me);
            tv_name.setText(TextUtil.getText(data.get("username")));

            String sext = TextUtil.getText(data.get("sex"));
            int ic_sex = 0;
            if (sext.equals("1"))
                ic_sex = R.drawable.ic_man;
            else if (sext.equals("2"))
                ic_sex = R.drawable.ic_women;

            tv_name.setCompoundDrawablesWithIntrinsicBounds(ic_sex, 0, 0, 0);

            tv_nation.setText(TextUtil.getText(data.get("nation")));
            tv_birthday_me.setText(TextUtil.getText(data.get("birthday")));
            tv_native_me.setText(TextUtil.getText(data.get("nativeplace")));
            tv_height_me.setText(TextUtil.getText(data.get("height")));
            tv_weight_me.setText(TextUtil.getText(data.get("weight")));
        }
    }

    /**
     * Builds picker data under the key "birthday", with arrays under "year", "month" and "day"
     * whose entries carry the year, month and day suffix characters.
     */
    public HashMap<String, HashMap<String, String[]>> getDate() {
        HashMap<String, HashMap<String, String[]>> data_birthday = new HashMap<String, HashMap<String, String[]>>();
        HashMap<String, String[]> value_birthday = new HashMap<String, String[]>();

        int startYear = 1945;
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example: if the current year were 1950, the array would hold six entries, "1945年"
        // through "1950年".
        String[] years = new String[endYear - startYear + 1];
        // index advances together with j, so years[0] always holds the 1945 entry and the last
        // slot holds the current year.
        for (int j = startYear, index = 0; j < endYear + 1; j++) {
            years[index++] = j + "年";
        }
        String[] months = new String[12];
        for (int j = 1; j < 13; j++) {
            months[j - 1] = j + "月";
        }
        String[] days = new String[31];
        // The day list always has 31 entries, whatever month is picked.
        for (int j = 1; j < 32; j++) {
            days[j - 1] = j + "日";
        }

        value_birthday.put("year", years);
        value_birthday.put("month", months);
        value_birthday.put("day", days);
        data_birthday.put("birthday", value_birthday);
        return data_birthday;
    }

    @Override
    public void onClick(View v) {
        if (isLook)
            return;
        // Both avatar ids lead to the same editor; taps from any other view are ignored.
        switch (v.getId()) {
            case R.id.iv_header_me:
                editHeader();
                break;
            case R.id.iv_hrheader_me:
                editHeader();
                break;
        }
    }

    private File photoFile, logoFile;
    private PhotosUtil photosUtil;
    private String logoPath;

    /**
     * Creates the photo helper on first use and shows the chooser only when an anchor view is set;
     * only the take-photo button is handled.
     */
    private void editHeader() {
        if (showUtil == null)
            showUtil = JobsAppliaction.getInstance().getShowUtil();

        if (photosUtil == null)
            photosUtil = new PhotosUtil(activity);
        if(view_actionbar!=null){
            showUtil.showPhotosMethod(activity,view_actionbar, new JobsListener.OnPhotoMethodListener() {

                @Override
                public void onMethodChecked(View view) {
                    switch (view.getId()) {
                        case R.id.bt_tackphotos_audit:
                            // The camera is started with request code 0, and photoFile is kept so
                            // that onActionResult can hand it to the crop step.
                            photoFile = photosUtil.takePhotoIntent(activity, 0);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Request codes chain together: 0 crops the camera photo and asks for result 7, 2 takes the
     * first path from the "imagelist" extra and starts cutting, 3 rotates through the handler, and
     * 7 shows and uploads the cropped file. photosUtil must exist, meaning editHeader has run.
     */
    public void onActionResult(int requestCode, Intent data) {
        if (resourceUtil == null)
            resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        switch (requestCode) {
            case 0:
                    // The crop output file is stored in logoFile, which case 7 reads once the crop
                    // result returns.
                    logoFile = photosUtil.cropPhotoIntent(activity, Uri.fromFile(photoFile),7);
                break;
            case 2:
                // Only this case reads data, and it requires the extras to contain a string list
                // under "imagelist"; an empty list does nothing.
                ArrayList<String> pathList = (ArrayList<String>) data
                        .getExtras().get("imagelist");
                if (pathList != null && pathList.size() > 0) {
                    String path = pathList.get(0);
                    photosUtil.setPath(path);
                    photosUtil.cutPhoto();
                }
                break;
            case 3:
                if (handler != null && photosUtil != null)
                    photosUtil.rotaingPhoto(2, handler);
                break;

            case 7: {
                if (logoFile != null) {
                    // The cropped image is decoded from disk, and nothing further happens if
                    // decoding yields null.
                    Bitmap iconBitmap = PictureUtils.readFile(logoFile.getAbsolutePath());
                    if (iconBitmap != null) {
                        if (isHR) {
                            iv_hrheader_me.setImageBitmap(iconBitmap);
                        } else {
                            iv_header_me.setImageBitmap(iconBitmap);
                        }
                        // The absolute path is kept in logoPath, and that path is what gets
                        // uploaded.
                        logoPath = logoFile.getAbsolutePath();
                        // images over 100 KB are saved again before upload
                        if (photosUtil.getBitmapsize(iconBitmap) > 100 * 1024
                                && PictureUtils.saveBitmap(iconBitmap, logoPath)) {
                            // With or without the re-save, message 1 carries logoPath to the
                            // handler, which calls sendPhoto.
                            handler.sendMessage(handler.obtainMessage(1, logoPath));
                            break;
                        }
                        handler.sendMessage(handler.obtainMessage(1, logoPath));
                    }
                }
                break;
            }
        }
    }

    /**
     * The handler runs on the looper of the thread that constructed this object. Message 0 shows a
     * bitmap and schedules an upload, message 1 uploads the path in obj, and message 3 closes the
     * dialog and restarts cutting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map != null) {
                        Bitmap iconBitmap = (Bitmap) map.get("bitmap");
                        if (iconBitmap != null) {
                            if(isHR){
                                iv_hrheader_me.setImageBitmap(iconBitmap);
                            }else{
                                iv_header_me.setImageBitmap(iconBitmap);
                            }
                        }
                        String path = TextUtil.getText(map.get("path"));
                        // The upload is posted 500 ms later as message 1, after the new bitmap has
                        // been set on the view.
                        handler.sendMessageDelayed(
                                handler.obtainMessage(1, path), 500);
                    }
                    break;

                case 1:
                    String path = (String) msg.obj;
                    sendPhoto(path);
                    break;

                case 3:
                    activity.dismissDialog();
                    photosUtil.cutPhoto();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Uploads the file at path as "upFile" with the saved user id, type "2" and an empty topicid;
     * a null path is ignored and no dialog is shown.
     */
    public void sendPhoto(String path) {
        if (path != null) {
        if (httpUtil == null)
                httpUtil = JobsAppliaction.getInstance().getHttpUtil();
            activity.showDialog("正在上传...");
            HashMap<String, String> parmas = new HashMap<String, String>();
            HashMap<String, File> files = new HashMap<String, File>();
            files.put("upFile", new File(path));
            parmas.put("userid",
            JobsAppliaction.getInstance().getSaveUtil().getUserId());
            parmas.put("type", "2");
            parmas.put("topicid", "");
            httpUtil.upFileList(parmas, files, new AjaxCallBack() {

                @Override
                public void callBack(ResponseEntity response) {
                    // The upload dialog is closed first, so every response status ends with the
                    // dialog dismissed.
                    activity.dismissDialog();
                    switch (response.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil
                            .parseJsonFinal(response.getContentAsString());
                            if (http_data == null) {
                                // The toasts rely on showUtil and resourceUtil, which editHeader
                                // and onActionResult fetch, so this callback assumes that both
                                // have run.
                                showUtil.showToast(resourceUtil
                                        .getString(R.string.connect_error));
                                return;
                            }
                            String status = "" + http_data.get("code");
                            if ("200".equals(status)) {
                                showUtil.showToast(resourceUtil.getString(R.string.userinfo_upok));
                                // After a code "200" response the local photo is deleted through
                                // the helper.
                                photosUtil.deletePhoto();
                            } else{
                                String msg = TextUtil.getText(http_data.get("message"));
                                // An empty server message falls back to a fixed failure text,
                                // while any non-empty message is shown as sent.
                                showUtil.showToast(msg.length()==0?"上传失败":msg);
                            }
                            break;

                        default:
                            showUtil.showToast(resourceUtil
                                    .getString(R.string.connect_error));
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
