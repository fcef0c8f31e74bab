/*
 * Loads the phone's contacts off the main thread and hands them to an OnActivityLoadListener, and
 * supports alphabet-bar jumping within a filtered list. The constructor starts LoadAsyncTask,
 * whose background step runs getPhoneContacts and whose start and finish callbacks reach the
 * listener on the main thread. getPhoneContacts skips the user's own number and numbers that fail
 * Tools.validatetel, and stores each kept number with its pinyin name. setListStatus merges status
 * rows into mFilterList, which onTouch then scans for the first name whose pinyin initial matches
 * the touched letter.
 */
package com.obvoro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvoro.JobsAppliaction;
import com.obvoro.activity.TrapActivity;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;
import com.obvoro.view.AlphabetScrollBar;
import com.obvoro.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactsUtil implements AlphabetScrollBar.OnTouchBarListener{

	private Context context;
	private ArrayList<HashMap<String,Object>> mFilterList;
	private PinnedHeaderListView listview;
	private JobsListener.OnActivityLoadListener loadListener;
	private ShowUtil showUtil;
	private ResourceUtil resourceUtil;
	private HttpUtil httpUtil;
	private SaveUtil saveUtil;
	/**
	 * True when the constructing activity's simple class name equals TrapActivity's; setListStatus
	 * then updates existing rows in place instead of replacing them.
	 */
	private boolean isTrap = false;

	public ContactsUtil(Context context,Activity activity,PinnedHeaderListView listview,
			JobsListener.OnActivityLoadListener loadListener){
		this.context = context;
		this.listview = listview;
		this.loadListener = loadListener;
		// Both builders exist before loadData starts, so the background scan can append to them.
		numbers = new StringBuilder();
		moblies = new StringBuilder();
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		mFilterList = new ArrayList<HashMap<String,Object>>();
		isTrap = activity.getClass().getSimpleName()
				.equals(TrapActivity.class.getSimpleName());
		loadData(loadListener);
	}
	
	private String type;
	/**
	 * numbers only ever gets the {"user":[ and ]} wrapper, and moblies gets the kept numbers run
	 * together with no separator; each getPhoneContacts call appends again without clearing.
	 */
	private StringBuilder numbers;
	private StringBuilder moblies;
	
	public void setType(String type){
		this.type = type;
	}
	
	private void loadData(JobsListener.OnActivityLoadListener loadListener){
		new LoadAsyncTask(loadListener).execute("");
	}
	
	
	/**
	 * Runs on the LoadAsyncTask worker thread and returns one map per accepted phone row, so a
	 * contact with two numbers yields two entries.
	 */
	public ArrayList<HashMap<String, String>> getPhoneContacts() {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String[] columns = { 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		// 获得游标
		Cursor cursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
				null, null,null);
		String moblie_self = JobsAppliaction.getInstance().getSaveUtil().getMobile();
		int i = 0;
		numbers.append("{\"user\":[");
		while (cursor.moveToNext()) {
			HashMap<String, String> pc = new HashMap<String, String>();
			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			if (TextUtils.isEmpty(number)||number.contains(moblie_self)) {
				continue;
			}
			// The +86 prefix is removed so the number is validated without the country code.
			if(number.contains("+86")){
				number = number.replace("+86", "");
			}
			if(!Tools.validatetel(number)){
				continue;
			}
			moblies.append(number);
			pc.put("name", name);
			pc.put("nameby", PinYin.getPinYin(name));
			// The number is stored under its own value as the key, as well as under mobile and
			// number.
			pc.put(number, number);
			pc.put("mobile", number);
			pc.put("number", number);
			list.add(pc);
			i++;
		}
		numbers.append("]}");
		cursor.close();
		return list;
	}
	
	/**
	 * Returns unchanged when list is null, or on the trap screen while mFilterList is still empty.
	 * On the trap screen rows are matched by index, so list must not be longer than mFilterList.
	 */
	public void setListStatus(ArrayList<HashMap<String,Object>> list){
		if(list==null||(isTrap&&mFilterList.size()==0)){
			return;
		}
		// Outside the trap screen, the incoming rows replace mFilterList, so the loop below copies
		// each row's fields onto the same map.
		if(!isTrap){
			mFilterList.clear();
			mFilterList.addAll(list);
		}
    	int size = list.size();
    	for(int i=0; i<size; i++){
    		mFilterList.get(i).put("status", TextUtil.getText(list.get(i).get("status")));
    		if(isTrap){
    			mFilterList.get(i).put("userid", TextUtil.getText(list.get(i).get("userid")));
    		}else{
    			mFilterList.get(i).put("friendid", TextUtil.getText(list.get(i).get("friendid")));
        		mFilterList.get(i).put("nickname", TextUtil.getText(list.get(i).get("nickname")));
        		mFilterList.get(i).put("headphoto", TextUtil.getText(list.get(i).get("headphoto")));
    		}
    	}
	}
	
	/**
	 * Runs getPhoneContacts on a worker thread and reports start and result to the listener on the
	 * main thread; the result is an empty list when no contact passes the filters.
	 */
	class LoadAsyncTask extends AsyncTask<String,String,ArrayList<HashMap<String,String>>>{
		
		private JobsListener.OnActivityLoadListener loadListener;
		
        public LoadAsyncTask(JobsListener.OnActivityLoadListener loadListener){
        	this.loadListener = loadListener;
        }

        protected void onPreExecute() {  
        	super.onPreExecute();
    		if(loadListener != null){
    			loadListener.OnStart();
    		}
        }

		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(String... arg0) {
			ArrayList<HashMap<String,String>> data = getPhoneContacts();
			return data;
		}

        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
        	super.onPostExecute(result);
        	if(loadListener != null){
    				loadListener.OnFinish(result);
    		}
        }  
		
	}

	/**
	 * Sorts the data list in place by pinyin name and passes the whole result map back through
	 * OnFinish; a missing nameby compares as the text "null".
	 */
	private void getPersonData(HashMap<String, Object> result) {
		ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String,String>>) result.get("data");
		Collections.sort(data, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> arg0,
					HashMap<String, String> arg1) {
				String str1 = new StringBuilder().append(
						arg0.get("nameby")).toString();
				String str2 = new StringBuilder().append(
						arg1.get("nameby")).toString();
				int flag = str1.compareTo(str2);
				return flag;
			}
		});
		if (loadListener != null) {
			result.put("data", data);
			loadListener.OnFinish(result);
		}
	}

	@Override
	public void onTouch(String letter) {
		int idx = binarySearch(letter);
		if (idx != -1) {
			if (listview != null) {
				listview.setSelection(idx);
			}
		}
	}

	/**
	 * Scans from the top and returns the first index whose pinyin initial equals letter, ignoring
	 * case, or -1 if none matches.
	 */
	private int binarySearch(String letter) {
		int index = 0;
		for (int i = 0; i < mFilterList.size(); i++) {
			String name = TextUtil.getText(mFilterList.get(i).get("name"));
			String headerText = new StringBuilder().append(

					PinYin.getPinYin(TextUtil.getText(name)).charAt(0)).toString();
			if (headerText.compareToIgnoreCase(letter) == 0) {
				index = i;
				return index;
			}
		}
		index = -1;
		return index;
	}
	
}
