/*
 * Shows area names from a list of maps in one of two modes fixed by index. With index 2 each row
 * is a checkable entry whose clicks toggle a "key"+position entry in checkMap and report the whole
 * map to onSelectListener; otherwise rows are plain and only the position given to setSelected is
 * highlighted. setList must run first, since it creates the empty checkMap that the other setters
 * and the click handler use. setSelectarea supplies the areas that are highlighted and may not be
 * newly checked, and isSingle, isAuit and header shape what a click stores.
 */
package com.obvoro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.MainActivity;
import com.obvoro.listener.JobsListener;
import com.obvoro.util.EnumUtil;
import com.obvoro.util.ResourceUtil;
import com.obvoro.util.ShowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	private ShowUtil showUtil;
	private ResourceUtil resourceUtil;
	
	private boolean isOutSide = false;
	/**
	 * Mode switch: 2 selects the checkable layout and its click handling, and any other value
	 * gives plain rows.
	 */
	private int index = 0;
	/**
	 * Highlighted position in plain mode; -1 highlights no row.
	 */
	private int selected = -1;
	
	private EnumUtil.SearchEnum searchEnum;
	private JobsListener.OnSelectListener onSelectListener;
	private ListView listView;
	
	/**
	 * Maps "key"+position to the stored name of each checked row, so "key0" means the first entry
	 * is checked.
	 */
	private HashMap<String, Object> checkMap;
	private String selectarea,defaultArea;
	
	private boolean isMult = false;
	private boolean isAuit = false;
	private boolean isSingle = false;
	private String header = "";
	
	public AddressAdapter(Context context, int index) {
		this.context = context;
		this.index  = index;
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	}
	
	public void setListView(ListView listView){
		this.listView = listView;
	}
	
	public void setList(ArrayList<HashMap<String, Object>> list){
		this.list = list;
		checkMap = new HashMap<String,Object>();
	}
	
	public void setIsAuit(boolean isAuit){
		this.isAuit = isAuit;
	}
	
	public void setIsMult(boolean isMult){
		this.isMult = isMult;
	}
	
	public void setCheckMap(HashMap<String, Object> map){
		// A null map, or one holding "key-1", is ignored. Otherwise the adapter adopts the
		// caller's map itself, so later clicks change that same map.
		if(map != null && !map.containsKey("key-1")){
			checkMap.clear();
			checkMap = map;
		}
	}
	
	public void setSelected(int selected){
		this.selected = selected;
		
		if(listView != null)
			listView.setSelection(selected);
		
		notifyDataSetChanged();
	}
	
	public void clear(){
		if(checkMap != null)
			checkMap.clear();
	}
	public void setSingle(boolean isSingle){
		this.isSingle = isSingle;
	}
	
	public void setHeader(String header) {
		JobsAppliaction.getInstance();
		Activity activity =  JobsAppliaction.activities.get(0);
		// The header prefix is dropped when the first activity in the application's activity list
		// is MainActivity.
		this.header = activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()) ? "" : header;
	}
	
	public void setOnSelectListener(EnumUtil.SearchEnum searchEnum, JobsListener.OnSelectListener onSelectListener){
		this.onSelectListener = onSelectListener;
		this.searchEnum = searchEnum;
	}
	
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(view == null){
			viewHolder = new ViewHolder();
			
			// The layout follows index, and the holder fills only the one text view that layout
			// uses.
			view = LayoutInflater.from(context).inflate(
					index == 2 ? R.layout.item_address_check  : R.layout.item_address_uncheck, null);
			
			if (index == 2)
				viewHolder.tv_address_sdialog = (TextView) view.findViewById(R.id.tv_address_sdialog);
			else
				viewHolder.tv_name_address = (TextView) view.findViewById(R.id.tv_name_address);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		if(index == 2){
			final ViewHolder clickHolder = viewHolder;
			// The listener is set on every bind so that a recycled row acts on its current
			// position.
			viewHolder.tv_address_sdialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked = false;
					if (checkMap != null) {
						// The row's state before the click decides whether this click adds or
						// removes it.
						isChecked = checkMap.containsKey("key" + position);
			
						// native place allows only a single selection
						if(searchEnum == EnumUtil.SearchEnum.NATIVEPLACE){
							if (!isChecked) {
								checkMap.clear();
								checkMap.put("key"+ position, getText(list.get(position).get("name")));
							}else{
								checkMap.remove("key" + position);
							}
							notifyDataSetChanged();
							
							if (onSelectListener != null) {
								onSelectListener.OnSelectFinish(searchEnum, checkMap);
							}
							
							return;
						}
						
						if(!isChecked){
							// This applies only when selected areas are set: an area inside
							// selectarea but not inside defaultArea is refused with a toast. For
							// example, with "A@A,B", clicking "B" is refused while "A" can be
							// checked. The test is a substring match.
							if(getText(selectarea).length() > 0){
								if (position == 0) {
									checkMap.clear();
								}
								
								String area = getText(list.get(position).get("name"));
								
								if(getText(defaultArea).length() > 0){
									if(selectarea.contains(area) && !defaultArea.contains(area)){
										clickHolder.tv_address_sdialog.setBackgroundColor(resourceUtil.getColor(R.color.gray_title) );
										showUtil.showToast("该区域不能被授权");
										return;
									}
								}
							}
							
							// the first entry excludes all others
							if (position == 0) {
								checkMap.clear();	
							}else{
								// Once the first entry is checked, other rows are refused unless
								// isAuit is set.
								if(checkMap.containsKey("key" + 0) && !isAuit){
									showUtil.showToast( resourceUtil.getString(R.string.dialog_checks_contains));
									return;
								}
							}
							
							// In single mode any earlier choice is dropped before this one is
							// added.
							if(isSingle){
								checkMap.clear();
							}
						}
						
						setCheck(clickHolder, position, isChecked);
						notifyDataSetChanged();
						if (onSelectListener != null) {
							onSelectListener.OnSelectFinish(searchEnum, checkMap);
						}
					}
				}
			});
			viewHolder.tv_address_sdialog.setText(getText(list.get(position).get("name")));
			// A null checkMap shows every row as checked.
			setView(viewHolder,checkMap == null || checkMap.containsKey("key" + position), position);
		}else{
			viewHolder.tv_name_address.setText(getText(list.get(position).get("name")));
			viewHolder.tv_name_address.setBackgroundResource(selected == position ? R.color.gray_sdialog_select : R.color.transparent);
		}
		
		return view;
	}
	
	/**
	 * Stores header plus name when the row was unchecked, or removes its key otherwise, then
	 * redraws the row in its new state.
	 */
	private void setCheck(ViewHolder holder, int position, boolean isChecked){
		if (!isChecked) {
			checkMap.put("key" + position, header+ getText(list.get(position).get("name")));
		} else {
			checkMap.remove("key" + position);
		}

		setView(holder, !isChecked, position);
	}
	
	private void setView(ViewHolder holder, boolean showChecked, int position){
		
		if (index == 2)
			holder.tv_address_sdialog.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, showChecked ? R.drawable.ic_flow_check : R.color.white, 0);
		
		// areas already selected elsewhere but outside the default area stay highlighted
		boolean isSelected = false;
		if(getText(selectarea).length()>0 && getText(defaultArea).length()>0){
			String area = getText(list.get(position).get("name"));
			if(selectarea.contains(area) && !defaultArea.contains(area))
				isSelected = true;
		}
			
		holder.tv_address_sdialog.setBackgroundResource(
				showChecked || isSelected ? R.color.gray_sdialog_select : R.color.transparent);
	}

	@Override
	public int getCount() {
		// Reads list directly, so setList must run before the adapter is attached.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	class ViewHolder{
		private TextView tv_name_address,tv_address_sdialog;
	}
	
	private String getText(Object object){
		return object != null ? object.toString() : "";
	}

	// accepts "defaultArea@selectarea" or a plain selected area
	public void setSelectarea(String selectarea) {
		// Splitting "X@Y" sets defaultArea to X and selectarea to Y. A string without "@", or one
		// whose part after "@" is empty, is kept whole as selectarea, and defaultArea is left as
		// it was.
		if(selectarea.contains("@")){
			String[] selectareas = selectarea.split("@");
			if(selectareas != null && selectareas.length > 1){
				selectarea = selectareas[1];
				defaultArea = selectareas[0];
			}
		}
		this.selectarea = selectarea;
		
	}
}
