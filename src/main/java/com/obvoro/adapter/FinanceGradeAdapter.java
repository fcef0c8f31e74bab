/*
 * One adapter serves two record lists, chosen by the type given to JobBaseAdapter. Type 2 shows
 * finance records with message, time, signed amount and balance. Any other type shows grade
 * records with rank, invitation and name. The shared holder has fields for both layouts, but only
 * the set for the current type is filled.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoro.R;

public class FinanceGradeAdapter extends JobBaseAdapter {
	

	public FinanceGradeAdapter(Context context, int type) {
		super(context, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is picked only when a view is first inflated, so recycled views match the
			// binding below only while type keeps the value it had when they were made.
			if(type == 2) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_finance_detail, null);
				holder.tv_title_finance = (TextView) convertView.findViewById(R.id.tv_title_finance);
				holder.tv_time_finance = (TextView) convertView.findViewById(R.id.tv_time_finance);
				holder.tv_limit_finance = (TextView) convertView.findViewById(R.id.tv_limit_finance);
				holder.tv_cash_finance = (TextView) convertView.findViewById(R.id.tv_cash_finance);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_grade_detail, null);
				holder.tv_title_start_grade = (TextView) convertView.findViewById(R.id.tv_title_start_grade);
				holder.tv_title_medium_grade = (TextView) convertView.findViewById(R.id.tv_title_medium_grade);
				holder.tv_title_end_grade = (TextView) convertView.findViewById(R.id.tv_title_end_grade);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(this.type == 2) {
			//财务记录
			holder.tv_title_finance.setText(getText(list.get(position).get(
					"message")));
			holder.tv_time_finance.setText(getText(list.get(position).get(
					"createtime")));
			// Record type "1" becomes "+" and "2" becomes "-". Any other value is kept as the
			// prefix. For example, type "1" with amount "50" shows "+50".
			String sing = getText(list.get(position).get("type"));
			if(sing.equals("1")) {
				sing = "+";
			} else if(sing.equals("2")) {
				sing = "-";
			}
			String amount = sing + getText(list.get(position).get("amount"));
			String balance = getText(list.get(position).get("balance"));
			// The limit view shows the balance after the entry, and the cash view shows the signed
			// amount.
			holder.tv_limit_finance.setText(balance);
			holder.tv_cash_finance.setText(amount);
		} else {
			//评分记录
			holder.tv_title_start_grade.setText(getText(list.get(position).get("rank")));
			holder.tv_title_medium_grade.setText(getText(list.get(position).get("invitation")));
			holder.tv_title_end_grade.setText(getText(list.get(position).get("name")));
		}
		return convertView;
	}
	
	/**
	 * Only the three grade fields or the four finance fields are set, depending on the layout
	 * inflated; the others stay null.
	 */
	class ViewHolder {
		//评分
		TextView tv_title_start_grade;
		TextView tv_title_medium_grade;
		TextView tv_title_end_grade;
		//财务
		TextView tv_title_finance;
		TextView tv_time_finance;
		TextView tv_limit_finance;
		TextView tv_cash_finance;
	}


}
