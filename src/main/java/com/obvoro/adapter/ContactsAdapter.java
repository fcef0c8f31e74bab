/*
 * Feeds a PinnedHeaderListView of friends: each row shows an avatar from "headforum" and a name
 * from "nickname". The same object also forwards scroll positions to the list's pinned header and
 * fills that header with the first letter of the top row's name. A tap on a row opens ChatActivity
 * for that friend. The caller supplies rows through setList; getCount and getItem return 0 and
 * null while no list is set.
 */
package com.obvoro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.chat.activity.ChatActivity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.PinYin;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter ,AdapterView.OnItemClickListener {

	private static final String TAG = ContactsAdapter.class.getSimpleName();
	private JobsListener.OnChartIconListener chartIconListener;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;
	private SaveUtil saveUtil;
	private int density = 1;
	private Resources resources;
	/**
	 * Created empty in the constructor and returned by reference from getCheckMap, so callers
	 * share this one map.
	 */
	public HashMap<String, Object> checkMap;
	
	public ContactsAdapter(Context pContext ,Activity activity) {
		mContext = pContext;
		this.activity = activity;
		mLayoutInflater = LayoutInflater.from(mContext);
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		checkMap = new HashMap<String, Object>();
		resources = JobsAppliaction.getInstance().getResources();
		// Scales 68 units of an 800-wide reference to the screen width. For example, a width of
		// 480 gives 480 * 68 / 800 = 40.
		density = Utility.getsW(mContext) * 68 / 800;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		// Keeps the caller's list reference as it is, so the caller's later changes to that list
		// show up here.
		this.list = list;
	}

	public void setOnChartIconListener(JobsListener.OnChartIconListener listener) {
		this.chartIconListener = listener;
	}
	
	public HashMap<String, Object> getCheckMap() {
		return checkMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_friends, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The stored "headforum" value is a relative path appended to the upload base address.
		String head = "http://www.jobsite.example/cms/upfile" + list.get(position).get("headforum");
		ImageLoadUtil.display(viewHolder.iv_header,head);
		viewHolder.title.setText(TextUtil.getText(list.get(position).get("nickname")));
		return convertView;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set or the position is at or past the end.
		return (list != null && position < getCount() ? list.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible position is passed on only when the scrolling view is a
		// PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns the same state for every position.
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpaha) {
		// Rows without "nameby" use their nickname converted by PinYin; rows with "nameby" use
		// that value unchanged. For example, nameby "Bob" shows "B".
		boolean isNickname = !list.get(position).containsKey("nameby")?true:false;
		String str = isNickname?list.get(position).get("nickname"):list.get(position).get("nameby");
		// An empty or missing name, or an empty converted value, leaves the header's previous text
		// in place.
		if (!TextUtils.isEmpty(str)) {
			TextView headerTextView = (TextView) header.findViewById(R.id.tv_header_pinnedheader);
			String value = isNickname?PinYin.getPinYin(TextUtil.getText(str)):TextUtil.getText(str);
			if (value.length() != 0) {
				headerTextView.setText(TextUtil.getText(Character.valueOf(value.charAt(0))));
			}
		}

	}

	private class ViewHolder {
		ImageView iv_header;
		TextView title;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent_chat = new Intent(mContext, ChatActivity.class);
		intent_chat.putExtra("userName", list.get(position).get("nickname"));
		// The chat id is "zp" joined to the friend id. For example, friendId "15" becomes "zp15".
		intent_chat.putExtra("userId", "zp"+list.get(position).get("friendId"));
		mContext.startActivity(intent_chat);
	}

}
