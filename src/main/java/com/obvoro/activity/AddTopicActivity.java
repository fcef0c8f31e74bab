/*
 * Screen for writing a forum post: it collects a title, content, an anonymity flag and photos,
 * then submits them in two stages. Photos come back through onActivityResult, are posted to the
 * handler, and are inserted at the front of list. The last entry of list is the add-button
 * placeholder, and it stays last because inserts go to index 0 and only other positions are
 * removed. Action bar button 2 validates the title and calls submitTopic. addTopicInfo creates the
 * topic and returns its id, and each photo is then uploaded on its own with that id.
 */
package com.obvoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.adapter.PhotosAdapter;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.JsonUtil;
import com.obvoro.util.PhotosUtil;
import com.obvoro.util.PictureUtils;
import com.obvoro.util.Tools;
import com.obvoro.util.TopicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发表帖子界面
 */
public class AddTopicActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	private EditText et_title_addtopic;
	
	private EditText et_content_addtopic;
	
	private GridView gv_photos_addtopic;
	
	private TextView tv_add_addtopic;
	
	private HashMap<String, File> files;
	
	private PhotosUtil photosUtil;
	
	/**
	 * Grid items. Each map has "path" and "bitmap", and camera shots also have "camera". Because
	 * of the trailing placeholder, the photo count is size()-1.
	 */
	private ArrayList<HashMap<String, Object>> list;
	
	private PhotosAdapter adapter;
	
	private CheckBox cb_anonymity;
	//匿名
	private String anonymity = "0";
	
	private String forumid;
	//图片上传
	private String topicid;
	
	private TopicUtil topicUtil;
	
	/**
	 * Thumbnail scale factor: thumbnails are 80*densty pixels square. initData overwrites the
	 * starting value.
	 */
	private int densty = 80;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	//添加选中的图片
				// Inserting at index 0 reverses picker order: picking A then B gives B, A,
				// placeholder.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if(map != null){
					gv_photos_addtopic.setVisibility(View.VISIBLE);
					tv_add_addtopic.setVisibility(View.GONE);
					getText(map.get("path"));
					list.add(0, map);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtpoic);
		//初始化View
		initView();
		// Runs after initView because it sets the adapter on gv_photos_addtopic, which initView
		// looks up.
		initData();
		
	}
	private void initData() {
		forumid = getIntent().getStringExtra("forumid");
		
		topicUtil = new TopicUtil(this);
		photosUtil = new PhotosUtil(this);
		files = new HashMap<String, File>();
		
		list = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Example: a getsW result of 1700 gives 2, so thumbnails are 160x160. 1080 gives 1, and
		// 500 gives 0, which is raised to 1.
		densty = Math.max(1, Utility.getsW(this)/800);
		
		//列表末尾的添加按钮占位项
		map.put("path", "");
		map.put("bitmap", 0);
		
		list.add(map);
		
		adapter = new PhotosAdapter(this);
		adapter.setList(list);
		
		gv_photos_addtopic.setAdapter(adapter);
		
	}
	private void initView() {
		initUtil();
		setTitle(resourceUtil.getString(R.string.topic_title_send));
		setActionBarLeft(true);
		setActionBarRight(true, 0, "提交");
		
		et_title_addtopic = (EditText) findViewById(R.id.et_title_addtopic);
		
		et_content_addtopic = (EditText) findViewById(R.id.et_content_addtopic);
		gv_photos_addtopic = (GridView) findViewById(R.id.gv_photos_addtopic);
		tv_add_addtopic = (TextView) findViewById(R.id.tv_add_addtopic);
		//匿名
		cb_anonymity = (CheckBox) findViewById(R.id.cb_anonymity);
		cb_anonymity.setOnCheckedChangeListener(this);
		
		tv_add_addtopic.setOnClickListener(this);
		gv_photos_addtopic.setOnItemClickListener(this);
	}
	/**
	 * On success with photos, the wait dialog stays open and control passes to prareSubmitPhtotos.
	 * With no photos, it shows the server message followed by expvalue and daymax, then closes.
	 */
	public void submitTopic() {
		showDialog(resourceUtil.getString(R.string.load_wait));
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("forumid", getText(forumid));
		parmas.put("userid", saveUtil.getStringFromEditPop("userid"));
		parmas.put("title", getText(et_title_addtopic.getText().toString()));
		parmas.put("content", getText(et_content_addtopic.getText().toString()));
		parmas.put("anonymity", getText(anonymity));
		httpUtil.addTopicInfo(parmas, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data == null){
						//网络连接异常
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					}else{
						//解析数据
						String status = http_data.get("code")+"";
						if("200".equals(status)){
							HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
							topicid = getText(result.get("id"));
							//除添加按钮占位项外还有图片时才上传
							if(list.size()>1){
								// The topic must exist first, because every upload needs its id.
								prareSubmitPhtotos(topicid);
							}else{
								//提示用户操作成功信息
								dismissDialog();
								showUtil.showToast(http_data.get("message")+"\n"+getText(http_data.get("expvalue"))+getText(http_data.get("daymax")));
								finish();
							}
						}else{
							dismissDialog();
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						}
					}
					break;
				// A non-zero transport status means the request itself failed, so only the generic
				// error is shown.
				default:
					showUtil.showToast(resourceUtil.getString(R.string.connect_error));
					dismissDialog();
					break;
				}
				
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
	}
	@SuppressWarnings("unchecked")
	protected void prareSubmitPhtotos(String topicid) {
		int size = list.size();
		for(int i = 0;i<size;i++){
			//最后一项为添加按钮，不上传
			if(i==list.size()-1){
				break;
			}
			String path = getText(list.get(i).get("path"));

			submitPhotos(i,path,topicid);
		}
	}
	
	/**
	 * Sends one photo as "upFile" with type 3 and the topic id. Only the response for index
	 * list.size()-2, the last photo, closes the dialog and the screen. The responses for the other
	 * photos do not affect this.
	 */
	protected void submitPhotos(final int i, String path,final String topicid) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		HashMap<String, File> files = new HashMap<String, File>();
		parmas.put("userid", saveUtil.getStringFromEditPop("userid"));
		parmas.put("type", "3");
		parmas.put("topicid", topicid);
		
		files.put("upFile", new File(path));
		
		httpUtil.upFileList(parmas, files, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity response) {
				// Example: with three photos plus the placeholder, size is 4, so the callback for
				// i == 2 dismisses the dialog whatever the outcome.
				if(i==list.size()-2){
					dismissDialog();
					
				}
				switch (response.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString());
					if(http_data != null){
						String status = http_data.get("code")+"";
						if("200".equals(status)){
							// The screen is finished only if that last photo's upload returns code
							// 200. Other photos only show a toast on failure.
							if(i==list.size()-2){
								//提示用户操作成功信息
								showUtil.showToast(http_data.get("message")+"\n"+getText(http_data.get("expvalue"))+getText(http_data.get("daymax")));
								finish();
							}
						}else{
							// A rejected upload shows the server's own message and leaves the
							// screen open.
							showUtil.showToast(getText(http_data.get("message")));
						}
					}else{
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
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
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			anonymity = "1";
		}else{
			anonymity = "0";
		}
	}

	
	@Override
	public void OnActionBarClick(int id) {
		super.OnActionBarClick(id);
		switch (id) {
		// Id 0 closes the screen without saving. Id 2 is the submit button.
		case 0:
			finish();
			break;
		case 2:
			String str = getText(et_title_addtopic.getText());
			Tools.Log("str.size="+str.length());
			// Titles of length 0 and of length 1 to 3 get different toasts. Example: "abc" has
			// length 3, so it is rejected as too short, while "abcd" is submitted.
			if(str.length()==0){
				showUtil.showToast(resourceUtil.getString(R.string.topic_toast_title));
			}else if(str.length()<4){
				showUtil.showToast(resourceUtil.getString(R.string.topic_toast_title_last));
			}else{
				showDialog(resourceUtil.getString(R.string.load_wait));
				submitTopic();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_add_addtopic:
				if(files.size()==6){
					showUtil.showToast(resourceUtil.getString(R.string.topic_most));
				}else{
					Tools.hideKeyboard(this);
					getPhotos();
				}
				break;
	
			default:
				break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				// The callback map is marked "camera", so removing the photo later also deletes
				// its file.
				photosUtil.rotaingPhoto(3, new JobsListener.OnPhotoListener() {
					
					@Override
					public void onPhotoReturn(String filePath, String fileName,
							Bitmap bitmap, File thumbUploadFile) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("path", filePath);
						map.put("camera", true);
						map.put("bitmap", bitmap);
						
						handler.sendMessage(handler.obtainMessage(0,map));
					}
				},new int[]{80*densty,80*densty});
				break;
				case 2:
					// Each path is scaled and rotated here, then posted as its own message, so
					// each one becomes its own grid item.
					ArrayList<String> paths = data.getStringArrayListExtra("imagelist");
					if(paths != null){
						int size = paths.size();
						for(int i = 0;i<size;i++){
							String path = paths.get(i);
							
							Bitmap smallbitmap = PictureUtils.getSmallBitmap(path, 80*densty, 80*densty);
							// The small bitmap is rotated by the angle that
							// PictureUtils.readPictureDegree reads for this path.
							Bitmap bitmap = PictureUtils.rotaingImageView(PictureUtils.readPictureDegree(path), smallbitmap);
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							
							map.put("path", path);
							map.put("bitmap", bitmap);
							
							handler.sendMessage(handler.obtainMessage(0,map));
						}
					}
					break;
	
			default:
				break;
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Tapping the placeholder opens the photo source chooser. A size of 7 means six photos are
		// already present, which is the limit.
		if(position == list.size()-1){
			if(list.size()==7){
				showUtil.showToast(resourceUtil.getString(R.string.topic_most));
			}else{
				Tools.hideKeyboard(this);
				getPhotos();
			}
		}else{
			// Tapping any other item offers to remove that photo.
			showUtil.showPhotoRemove(view_actionbar, new JobsListener.OnPhotoMethodListener() {
				
				@Override
				public void onMethodChecked(View view) {
					String path = getText(list.get(position).get("path"));
					try {
						File file = new File(path);
						// Only photos taken with the camera are deleted from disk; gallery
						// pictures are kept. The item always leaves the grid.
						if(list.get(position).get("camera") != null && file.exists()){
							file.delete();
						}
						// If anything above throws, the catch drops the exception and the item
						// stays in the grid.
						list.remove(position);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
	
	private void getPhotos(){
		showUtil.showPhotosMethod(this, view_actionbar, new JobsListener.OnPhotoMethodListener() {
			
			@Override
			public void onMethodChecked(View view) {
				// Only the camera button is handled here. The photo it takes returns with request
				// code 0.
				switch (view.getId()) {
					case R.id.bt_tackphotos_audit:
						photosUtil.takePhotos();
						break;
	
					default:
						break;
				}
			}
		});
	}
	
	
	
}
