/*
 * Shows system message rows and, for message types 1 and 4, an action button that either claims a
 * red packet or confirms an employment offer through activity.httpUtil. getView binds the content
 * and header, sets the button's label, background and enabled state from the row's status, and
 * stores the row position in the button's tag. The shared onClickListener reads that tag back to
 * find the row's map and choose the request. When the reply has code "200", the listener writes
 * status "2" into the map and calls notifyDataSetChanged, so the next getView draws the button as
 * done. The recruiter flag only decides whether the button is made visible.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.JsonUtil;

import java.util.HashMap;

public class SystemMessageAdapter extends JobBaseAdapter {

	/**
	 * Set once in the constructor: true when the activity's saved registration type equals "2".
	 */
	private boolean isHR = false;

	public SystemMessageAdapter(Context context, BaseActivity activity) {
		super(context, activity);
		isHR = activity.saveUtil.getRegtype().equals("2");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_system_msg, null);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.iv_header = (ImageView) convertView
					.findViewById(R.id.iv_header);
			holder.bt_done = (Button) convertView.findViewById(R.id.bt_done);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String type = getText(list.get(position).get("type"));// 1红包消息2系统消息3申请表4确认录取
		// The type is tested as a substring of "1,4", so "1" and "4" take the button branch while
		// "2" and "3" hide the button.
		if ("1,4".contains(type)) {
			// Status "2" marks the action as already done; the click handlers set this same value
			// after a successful request.
			boolean isDone = getText(list.get(position).get("status"))
					.equals("2");
			boolean isMsg = type.equals("4");

			holder.bt_done.setEnabled(!isDone);
			holder.bt_done
					.setBackgroundResource(isDone ? R.drawable.shape_gray
							: R.drawable.shape_blue_selector);
			// Type 4 gets the confirm labels and type 1 the claim labels; e.g. type 1 with status
			// "2" reads 已领取 on a gray, disabled button.
			holder.bt_done.setText(isDone ? isMsg ? "已确认" : "已领取" : isMsg ? "确认"
					: "领取");
			if (!isHR) {
				holder.bt_done.setVisibility(View.VISIBLE);
			}

			// The position travels in the tag because a single listener instance serves every
			// row's button.
			holder.bt_done.setTag(position);
			if (!isDone)
				holder.bt_done.setOnClickListener(onClickListener);
		} else {
			holder.bt_done.setVisibility(View.GONE);
		}
		holder.tv_msg.setText(getText(list.get(position).get("content")));
		// The bundled picture is set first and shown until ImageLoadUtil replaces it with the
		// image at the prefix plus headforum.
		holder.iv_header.setImageResource(R.drawable.weimei);
		ImageLoadUtil.display(holder.iv_header, "http://www.jobapp.example/cms/upfile"
				+ list.get(position).get("headforum"));

		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recovers the row index that getView stored; the Integer tag is turned into a string
			// and parsed back.
			final int position = Integer.valueOf(v.getTag().toString());
			HashMap<String, Object> map = list.get(position);
			if (map != null) {
				String type = getText(map.get("type"));
				if (type.equals("1")) {
					String contentid = getText(map.get("id"));
					HashMap<String, String> parmas = new HashMap<String, String>();
					parmas.put("contentid", contentid);
					// A red-packet claim sends the message id together with the row's money value.
					parmas.put("money",
							getText(list.get(position).get("money")));
					// The dialog blocks input during the request, and the callback dismisses it
					// first, whatever the response status.
					activity.showDialog("请稍后...");
					activity.httpUtil.getRedbag(parmas, new AjaxCallBack() {

						@Override
						public void callBack(ResponseEntity responseEntity) {
							activity.dismissDialog();
							// Only status 0 has its body parsed as JSON; any other status just
							// shows the network error toast.
							switch (responseEntity.getStatus()) {
							case 0:
								HashMap<String, Object> http_data = JsonUtil
										.parseJsonFinal(responseEntity
												.getContentAsString());
								if (http_data == null) {
									activity.showUtil.showToast("网络异常");
								} else {
									// Concatenating with "" turns the code into a string, so a
									// numeric 200 and a string "200" both match below.
									String status = "" + http_data.get("code");
									String msg = getText(http_data
											.get("message"));
									// The server's message is shown when present; an empty message
									// falls back to 网络异常.
									activity.showUtil
											.showToast(msg.length() == 0 ? "网络异常"
													: msg);
									// Marking the row done locally and notifying the adapter
									// redraws the button as finished without reloading the list.
									if (status.equals("200")) {
										list.get(position).put("status", "2");
										notifyDataSetChanged();
									}
								}
								break;
							default:
								activity.showUtil.showToast("网络异常");
							}
						}

						@Override
						public boolean stop() {
							return false;
						}
					});
				} else if (type.equals("4")) {
					String contentid = getText(map.get("id"));
					HashMap<String, String> parmas = new HashMap<String, String>();
					parmas.put("contentid", contentid);
					activity.showDialog("请稍后...");
					// Offer confirmation sends only the message id and handles the reply exactly
					// as the red-packet branch does.
					activity.httpUtil.confirmEmploy(parmas, new AjaxCallBack() {

						@Override
						public void callBack(ResponseEntity responseEntity) {
							activity.dismissDialog();
							switch (responseEntity.getStatus()) {
							case 0:
								HashMap<String, Object> http_data = JsonUtil
										.parseJsonFinal(responseEntity
												.getContentAsString());
								if (http_data == null) {
									activity.showUtil.showToast("网络异常");
								} else {
									String status = "" + http_data.get("code");
									String msg = getText(http_data
											.get("message"));
									activity.showUtil
											.showToast(msg.length() == 0 ? "网络异常"
													: msg);
									if (status.equals("200")) {
										list.get(position).put("status", "2");
										notifyDataSetChanged();
									}
								}
								break;
							default:
								activity.showUtil.showToast("网络异常");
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
	};

	class ViewHolder {
		TextView tv_msg;
		ImageView iv_header;
		Button bt_done;
	}
}
