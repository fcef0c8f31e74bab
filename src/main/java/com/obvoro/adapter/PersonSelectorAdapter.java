/*
 * Backs a contact list with pinned letter headers, whose rows are string maps passed in through
 * setList. getView draws each row according to mode flags that callers set beforehand: collect
 * mode (isTrap), single or multi select, and the HR user type, which is read once from saved
 * preferences. The row buttons report clicks to the OnChartIconListener as a map that holds the
 * row's data plus its position. In multi-select mode, tapping a row toggles that row's position
 * key in checkMap and redraws the list. Section letters come from the first character of a title;
 * needTitle compares a row with the row before it, and isMove compares it with the row after it.
 * The list view calls onScroll, getPinnedHeaderState and configurePinnedHeader to keep the
 * floating header in step with scrolling.
 */
package com.obvoro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluemobi.tools.Utility;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.CompanyInfoActivity;
import com.obvoro.activity.ResumePreviewActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.util.PinYin;
import com.obvoro.util.SaveUtil;
import com.obvoro.util.ShowUtil;
import com.obvoro.util.TextUtil;
import com.obvoro.util.Tools;
import com.obvoro.util.UserUtil;
import com.obvoro.view.PinnedHeaderListView;
import com.obvoro.view.PinnedHeaderListView.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the list's adapter and also as its scroll listener and item click listener, so one
 * instance is registered for all three roles.
 */
public class PersonSelectorAdapter extends BaseAdapter implements
		OnScrollListener, PinnedHeaderAdapter, OnItemClickListener {

	private static final String TAG = PersonSelectorAdapter.class
			.getSimpleName();
	private Activity activity;

	/**
	 * Collect mode. Rows without a status get "1", and the left button toggles that status between
	 * "1" and "0".
	 */
	private boolean isTrap = false;
	/**
	 * True when the saved "regtype" is "2". Such users never see the right-hand button or the ask
	 * button.
	 */
	private boolean isHR = false;

	/**
	 * Keys are row positions as decimal strings, with empty values; a key being present means the
	 * row is checked. Because the keys are positions, they refer to whatever row sits at that
	 * index in the current list.
	 */
	public HashMap<String, Object> checkMap;
	private boolean isSingle = false;

	private boolean isMult = false;

	private boolean isAdd = false;
	private int density = 1;
	private Resources resources;

	public PersonSelectorAdapter(Context pContext, Activity activity) {
		mContext = pContext;
		this.activity = activity;
		mLayoutInflater = LayoutInflater.from(mContext);
		saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		// Compared only once here, so a later change to the saved user type does not reach this
		// adapter.
		isHR = saveUtil.getStringFromEditPop("regtype").equals("2");
		checkMap = new HashMap<String, Object>();
		resources = JobsAppliaction.getInstance().getResources();
		// Integer arithmetic on the value from Utility.getsW: 480 gives 480 * 68 / 800 = 40, and
		// 720 gives 61.
		density = Utility.getsW(mContext) * 68 / 800;
	}

	private JobsListener.OnChartIconListener chartIconListener;
	private SaveUtil saveUtil;
	private ArrayList<HashMap<String, String>> list;

	/**
	 * Keeps the caller's list itself, so row maps edited here (status, position, isShow) are edits
	 * to the caller's data. The view is not refreshed; callers must call notifyDataSetChanged.
	 */
	public void setList(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

	public void setOnChartIconListener(JobsListener.OnChartIconListener chartIconListener) {
		this.chartIconListener = chartIconListener;
	}

	public HashMap<String, Object> getCheckMap() {
		return checkMap;
	}

	public void setIsTrap(boolean isTrap) {
		this.isTrap = isTrap;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	/**
	 * Either flag shows avatars and switches the check drawable on. Only isMult shows the check
	 * box and lets row taps toggle checkMap.
	 */
	public void setIsSingleOrMult(boolean isSingle, boolean isMult) {
		this.isSingle = isSingle;
		this.isMult = isMult;
	}

	/**
	 * Each listener and visibility is set again on every call, because a recycled convertView
	 * still carries the previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Looks up the child views once per inflated row; recycled rows get them back from the
		// holder stored in the tag.
		if (convertView == null) {

			convertView = mLayoutInflater
					.inflate(R.layout.item_contacts, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_header = (ImageView) convertView
					.findViewById(R.id.iv_header);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.tv_check_item_contacts = (TextView) convertView
					.findViewById(R.id.tv_check_item_contacts);
			viewHolder.tv_margin = (TextView) convertView
					.findViewById(R.id.tv_margin);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.tv_mobile_trapitem = (TextView) convertView
					.findViewById(R.id.tv_mobile_trapitem);
			viewHolder.bt_status_trap = (ImageButton) convertView
					.findViewById(R.id.bt_status_trap);
			viewHolder.bt_drop_trap = (ImageButton) convertView
					.findViewById(R.id.bt_drop_trap);
			viewHolder.ll_mobile_trapitem = (LinearLayout) convertView
					.findViewById(R.id.ll_mobile_trapitem);
			viewHolder.ll_item_contacts = (LinearLayout) convertView
					.findViewById(R.id.ll_item_contacts);
			viewHolder.bt_ask = (Button) convertView.findViewById(R.id.bt_ask);
			viewHolder.bt_status_accept = (Button) convertView
					.findViewById(R.id.bt_status_accept);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 单选或多选时显示头像
		if (isSingle || isMult) {
			viewHolder.iv_header.setVisibility(View.VISIBLE);
			// The image address is a fixed base with the row's headforum value appended. A missing
			// value is concatenated as the text "null".
			ImageLoadUtil.display(viewHolder.iv_header,
					"http://www.jobsite.example/cms/upfile"
							+ list.get(position).get("headforum"));
		} else {
			viewHolder.iv_header.setVisibility(View.GONE);
		}

		// 若为收藏则将状态全部初始化
		if (isTrap && !list.get(position).containsKey("status")) {
			// Writes into the caller's row map, so this default is kept across redraws.
			list.get(position).put("status", "1");
		}
		// Captured at bind time so that updateView draws this status; the click handler below
		// reads the map again when it runs.
		final String status_left = list.get(position).get("status");
		viewHolder.bt_status_trap.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				if (isSingle && !isAdd) {
					new UserUtil(mContext);
					HashMap<String, String> listItem = new HashMap<String, String>();
					listItem.put("friendid", list.get(position).get("friendId"));
					listItem.put("nickname", list.get(position).get("nickname"));
					listItem.put("headphoto",
							list.get(position).get("headphoto"));
					listItem.put("userId", saveUtil.getUserId());
					listItem.put("position", position + "");

				} else {
					// Toggles "1" to "0" and "0" to "1". For example, a fresh collected row at "1"
					// becomes "0" and is redrawn with the remove icon. Any other status returns
					// early and skips the listener as well.
					if (isTrap) {// 收藏功能，切换
						String status = list.get(position).get("status");
						if ("1".equals(status)) {
							status = "0";
						} else if ("0".equals(status)) {
							status = "1";
						} else {
							return;
						}
						Tools.Log("trap_status=" + status);
						list.get(position).put("status", status);
						notifyDataSetChanged();
					}
					if (chartIconListener != null) {
						// This is the row's own map, not a copy, so the added position key stays
						// in the list data.
						HashMap<String, String> result = list.get(position);
						result.put("position", String.valueOf(position));
						chartIconListener.onIconClick(result, true);
					}
				}
			}
		});
		viewHolder.iv_header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// 多选时显示选择按钮
		viewHolder.tv_check_item_contacts.setVisibility((isMult) ? View.VISIBLE
				: View.GONE);

		final String mobile = TextUtil.getText(list.get(position).get("mobile"));
		viewHolder.bt_drop_trap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (chartIconListener != null) {
					HashMap<String, String> result = new HashMap<String, String>(list.get(position));
					result.put("position", String.valueOf(position));
					result.put("mobile", mobile);
					// Both keys are written into a copy of the row's map, so the row's own
					// "friendId" is kept.
					result.put("friendId", mobile);
					chartIconListener.onIconClick(result, false);
				}
			}
		});
		viewHolder.ll_item_contacts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Applies only in multi-select outside collect mode. Tapping row 3 twice first
				// adds the key "3", then removes it.
				if (!isTrap && isMult) {
					if (checkMap.containsKey(String.valueOf(position))) {
						checkMap.remove(String.valueOf(position));
					} else {
						checkMap.put(String.valueOf(position), "");
					}
					notifyDataSetChanged();
					return;
				}
			}
		});

		// The displayed name prefers "name" and falls back to "nickname". The section letter here
		// uses that same choice, while needTitle picks its key between nameby and nickname.
		boolean isNickname = !list.get(position).containsKey("name");
		String name = TextUtil.getText(list.get(position).get(
				isNickname ? "nickname" : "name"));

		viewHolder.tv_mobile_trapitem.setText(mobile);
		viewHolder.content.setText(new StringBuilder(name).append("  ")
				.append(mobile).toString());
		// The letter is the first character of the name's pinyin. An empty pinyin leaves the
		// title's text as it was.
		if (needTitle(position)) {
			name = PinYin.getPinYin(TextUtil.getText(name));
			if (name.length() > 0) {
				viewHolder.title.setText(TextUtil.getText(name.charAt(0)));
			}
			viewHolder.title.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}

		// Collect mode keeps "0", which updateView maps to the default icon. Otherwise
		// relationstatus is used; a missing value is appended as "null" and also lands in the
		// default branch.
		String status_right = "0";
		if (!isTrap) {
			status_right = new StringBuilder().append(
					(String) list.get(position).get("relationstatus"))
					.toString();
			viewHolder.bt_drop_trap.setBackgroundResource(R.color.transparent);
		}

		// 左边显示添加好友状态
		updateView(viewHolder, viewHolder.ll_mobile_trapitem, status_left,
				status_right, checkMap.containsKey(String.valueOf(position)));
		if (saveUtil == null) {
			saveUtil = JobsAppliaction.getInstance().getSaveUtil();
		}
		// Read per row from the preference keyed by "islook" plus the row id. Tapping tv_margin
		// stores 1 under that key, so the next bind sees the row as viewed.
		final boolean islook = saveUtil.getIntFromEditPop("islook"
				+ list.get(position).get("id")) == 1;
		final String type = TextUtil.getText(list.get(position).get("type"));

		viewHolder.bt_ask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chartIconListener != null) {
					HashMap<String, String> result = new HashMap<String, String>(list.get(position));
					result.put("position", String.valueOf(position));
					result.put("mobile", mobile);
					result.put("friendId", mobile);
					chartIconListener.onIconClick(result, false);
				}
			}
		});

		viewHolder.bt_status_accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chartIconListener != null) {
					HashMap<String, String> result = new HashMap<String, String>(list.get(position));
					result.put("position", String.valueOf(position));
					result.put("mobile", mobile);
					result.put("friendId", mobile);
					chartIconListener.onIconClick(result, true);
				}
			}
		});

		viewHolder.tv_margin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!islook) {
					saveUtil.setIntToEditPop("islook"
							+ list.get(position).get("id"), 1);
				}
				// Any type other than "2" opens the resume preview.
				if (type.equals("2")) {// 去公司信息
					Intent intent = new Intent(mContext,
							CompanyInfoActivity.class);
					intent.putExtra("userid", saveUtil.getUserId());
					intent.putExtra("companyid", TextUtil.getText(list
							.get(position).get("companyid")));
					intent.putExtra("cuserid", list.get(position)
							.get("friendId"));
					mContext.startActivity(intent);
				} else {// 去简历
					Intent intent = new Intent(mContext,
							ResumePreviewActivity.class);
					// 如果是查看个人简历则参数为userId和resumeId.
					intent.putExtra("userid",
							TextUtil.getText(list.get(position).get("friendId")));
					intent.putExtra("resumeid",
							TextUtil.getText(list.get(position).get("resumeid")));
					intent.putExtra("positionid",
							TextUtil.getText(list.get(position)
									.get("positionid")));
					intent.putExtra("isLook", true);
					// A resumestatus of "2" shows a toast instead of starting the preview, and the
					// extras already put on the intent are dropped.
					if (TextUtil.getText(list.get(position).get("resumestatus"))
							.equals("2")) {
						new ShowUtil(mContext).showToast("该好友已设置访问权限");
					} else {
						intent.putExtra("headstatus", TextUtil.getText(list
								.get(position).get("headstatus")));
						intent.putExtra("contactstatus", TextUtil.getText(list
								.get(position).get("contactstatus")));
						intent.putExtra("isLimit", true);
						mContext.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Child views of one row view, kept in that view's tag.
	 */
	private static class ViewHolder {
		ImageView iv_header;

		TextView title;
		TextView tv_check_item_contacts;
		TextView tv_margin;
		TextView content;
		TextView tv_mobile_trapitem;

		ImageButton bt_drop_trap;

		ImageButton bt_status_trap;
		Button bt_status_accept;

		LinearLayout ll_mobile_trapitem;
		LinearLayout ll_item_contacts;
		Button bt_ask;
		LinearLayout ll_margin;
	}

	// 更新View显示内容
	private void updateView(ViewHolder viewHolder, View view, String status,
							String status_right, boolean rightVisibility) {
		// The left button's icon follows status, and the right button's icon follows status_right.
		// view (the mobile row) is shown only when rightVisibility is true, which getView passes
		// as whether the row is checked.
		ImageButton bt_status_trap = viewHolder.bt_status_trap;
		ImageButton bt_drop_trap = viewHolder.bt_drop_trap;
		// Visibility is set in stages, and later steps override earlier ones. Collect mode hides
		// the right button; select modes then show or hide it by isSingle; status_right "2" and HR
		// users hide it again.
		bt_drop_trap.setVisibility((!isTrap) ? View.VISIBLE : View.GONE);
		if (isMult || isSingle) {
			bt_status_trap.setVisibility((isSingle) ? View.VISIBLE : View.GONE);
			bt_drop_trap.setVisibility((isSingle) ? View.VISIBLE : View.GONE);
			viewHolder.tv_check_item_contacts
					.setBackgroundResource(rightVisibility ? R.drawable.ic_checkbox_check
							: R.drawable.ic_checkbox_default);
		}

		Tools.Log("trap_left=" + status + " right=" + status_right);

		// Single select outside collect mode always draws the talk icon and ignores status. Every
		// other case maps status to an icon, with "4" swapping in the accept button.
		if (isSingle && !isTrap) {
			bt_status_trap.setBackgroundResource(R.drawable.ic_talk_select);
		} else {
			bt_status_trap.setVisibility(View.VISIBLE);
			viewHolder.bt_status_accept.setVisibility(View.GONE);
			// For example, status "2" draws the talk icon in normal mode but the disabled add icon
			// in collect mode.
			if ("0".equals(status)) {
				bt_status_trap
						.setBackgroundResource(isTrap ? R.drawable.ic_remove_person
								: R.drawable.ic_add_person_unable);
			} else if ("1".equals(status)) {
				bt_status_trap.setBackgroundResource(R.drawable.ic_add_person);
			} else if ("2".equals(status)) {
				bt_status_trap
						.setBackgroundResource(!isTrap ? R.drawable.ic_talk_select
								: R.drawable.ic_add_person_unable);
			} else if ("3".equals(status)) {
				bt_status_trap
						.setBackgroundResource(R.drawable.ic_add_person_unable);
			} else if ("4".equals(status)) {
				bt_status_trap.setVisibility(View.GONE);
				viewHolder.bt_status_accept.setVisibility(View.VISIBLE);
			} else {
				bt_status_trap
						.setBackgroundResource(R.drawable.ic_add_person_unable);
			}
		}
		view.setVisibility((rightVisibility) ? View.VISIBLE : View.GONE);
		// Hidden first, so that a recycled row shows the ask button only when status_right is "2"
		// and the user is not HR.
		viewHolder.bt_ask.setVisibility(View.GONE);
		// Values "1", "3", "4" and "5" each pick their own icon. Anything else, including the "0"
		// used in collect mode, falls through to the last branch.
		if ("2".equals(status_right)) {
			bt_drop_trap.setVisibility(View.GONE);
			if (!isHR) {
				viewHolder.bt_ask.setVisibility(View.VISIBLE);
			}
		} else if ("1".equals(status_right)) {
			bt_drop_trap.setImageResource(R.drawable.ic_message);
		} else if ("3".equals(status_right)) {
			bt_drop_trap.setImageResource(R.drawable.ic_install);
		} else if ("4".equals(status_right)) {
			bt_drop_trap.setImageResource(R.drawable.ic_hassend);
		} else if ("5".equals(status_right)) {
			bt_drop_trap.setImageResource(R.drawable.ic_unsend);
		} else {// 默认未安装
			bt_drop_trap.setImageResource(R.drawable.ic_uninstall);
		}
		// HR不显示右侧按钮
		if (isHR) {
			bt_drop_trap.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero until setList gets a list, which also makes getPinnedHeaderState report a hidden
	 * header.
	 */
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	/**
	 * Returns null at or past the end, and needTitle and isMove rely on that to stop at the list
	 * edges. Callers filter out negative positions before calling.
	 */
	public Object getItem(int position) {
		return list != null && position < getCount() ? list.get(position)
				: null;
	}

	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return position;
	}

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Passes on the first visible position so the pinned header can follow the scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0: 隐藏, 1: 显示, 2: 被上推
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		// For example, if the top row's title pinyin starts with A and the next row's with B, this
		// returns 2, so the incoming header pushes the current one up.
		if (isMove(position)) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Uses nameby as it is when present, otherwise the pinyin of nickname. An empty title
		// leaves the header's previous text.
		boolean isNickname = !list.get(position).containsKey("nameby");

		String title = list.get(position).get(
				(isNickname ? "nickname" : "nameby"));
		if (!TextUtils.isEmpty(title)) {
			TextView headerView = (TextView) header
					.findViewById(R.id.tv_header_pinnedheader);
			title = isNickname ? PinYin.getPinYin(TextUtil.getText(title)) : TextUtil.getText(title);
			if (title.length() != 0) {
				headerView.setText(TextUtil.getText(title.charAt(0)));
			}
		}
	}

	/**
	 * True at position 0 and wherever the first character differs from the previous row's. If
	 * Tools.isNull flags either title, the result is false: rows "B", null, "C" get a header only
	 * at position 0.
	 */
	private boolean needTitle(int position) {
		if (position == 0) { // 在第一个位置，必定需要标题
			return true;
		}

		if (position < 0) {
			return false;
		}

		HashMap<String, Object> currentEntity = (HashMap<String, Object>) getItem(position);
		HashMap<String, Object> previousEntity = (HashMap<String, Object>) getItem(position - 1);

		if (currentEntity == null || previousEntity == null) {
			return false;
		}

		// The key is chosen from the current row alone and then applied to the previous row too,
		// so both rows need the same key for the comparison to find titles.
		boolean isNickname = !currentEntity.containsKey("nameby");

		Object currentTitle = currentEntity
				.get((isNickname ? "nickname" : "nameby"));
		Object previousTitle = previousEntity
				.get((isNickname ? "nickname" : "nameby"));

		if (!Tools.isNull(previousTitle) && !Tools.isNull(currentTitle)) {
			currentTitle = isNickname ? PinYin.getPinYin(TextUtil.getText(currentTitle)) :
					TextUtil.getText(currentTitle);
			previousTitle = isNickname ? PinYin.getPinYin(TextUtil.getText(previousTitle)) :
					TextUtil.getText(previousTitle);
			return TextUtil.getText(currentTitle)
					.charAt(0) != TextUtil.getText(previousTitle).charAt(0);
		} else {
			return false;
		}
	}

	/**
	 * Mirrors needTitle but compares with the next row. The last row always yields false because
	 * getItem returns null past the end.
	 */
	private boolean isMove(int position) {
		HashMap<String, Object> currentEntity = (HashMap<String, Object>) getItem(position);
		HashMap<String, Object> nextEntity = (HashMap<String, Object>) getItem(position + 1);

		if (currentEntity == null || nextEntity == null) {
			return false;
		}

		boolean isNickname = !currentEntity.containsKey("nameby");

		Object currentTitle = currentEntity
				.get((isNickname ? "nickname" : "nameby"));
		Object nextTitle = nextEntity.get((isNickname ? "nickname" : "nameby"));

		if (!Tools.isNull(currentTitle) && !Tools.isNull(nextTitle)) {
			currentTitle = isNickname ? PinYin.getPinYin(TextUtil.getText(currentTitle)) :
					TextUtil.getText(currentTitle);
			nextTitle = isNickname ? PinYin.getPinYin(TextUtil.getText(nextTitle)) :
					TextUtil.getText(nextTitle);
			return TextUtil.getText(currentTitle)
					.charAt(0) != TextUtil.getText(nextTitle).charAt(0);
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
		// Toggles an "isShow" marker on the tapped row's map and then redraws the list.
		Tools.Log("position=" + position);
		// 点击显示 点击消失
		if (list.get(position).containsKey("isShow")) {
			list.get(position).remove("isShow");
		} else {
			list.get(position).put("isShow", "");
		}
		notifyDataSetChanged();
	}
}
