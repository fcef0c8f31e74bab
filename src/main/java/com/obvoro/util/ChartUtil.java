/*
 * Attaches a tap action to a chat icon based on a user record. If the record's isfriend value is
 * "1", a tap opens a chat through UserUtil; otherwise it sends a friend request for the record's
 * userid. The UserUtil and the chat parameter map are created on the first tap and kept on the
 * instance.
 */
package com.obvoro.util;

import android.content.Context;
import android.view.View;

import com.obvoro.JobsAppliaction;
import com.obvoro.activity.BaseActivity;
import com.obvoro.listener.JobsListener;

import java.util.HashMap;

public class ChartUtil {
	
	private Context context;
	private HashMap<String, String> params;
	private UserUtil userUtil;
	
	public ChartUtil(Context context){
		this.context = context;
	}
	
	public void setChartIcon(final BaseActivity activity,final HashMap<String, Object> reult,View icon
			,final JobsListener.OnChartIconListener chartIconListener){
		// A null reult leaves the icon without a listener. isFriend is read once here, so later
		// changes to the map do not switch the action.
		if(reult!=null){
	    	final boolean isFriend = TextUtil.getText(reult.get("isfriend")).equals("1");
			icon.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					if(userUtil==null){
						userUtil = new UserUtil(context);
			    	}
			    	if(isFriend){
			    		// params is built on the first friend tap and reused by every later tap on
			    		// this instance.
			    		if(params==null){
			    			params = new HashMap<String, String>();
				    		params.put("friendid", TextUtil.getText(reult.get("userid")));
				    		String nickname = TextUtil.getText(reult.get("name"));
				    		// Falls back to the nickname key when name is empty.
				    		params.put("nickname", nickname.length()>0?nickname:TextUtil.getText(reult.get("nickname")));
				    		params.put("headphoto", TextUtil.getText(reult.get("headforum")));
				    		params.put("userId", JobsAppliaction.getInstance().getSaveUtil().getUserId());
			    		}
			    		userUtil.goToChat(activity, params);
			    	}else{
			    		String touserid = TextUtil.getText(reult.get("userid"));
			    		userUtil.addFriend(activity, touserid);
			    		
			    	}
				}
			});
		}
	}
	
	public void setMessageIcon(){
		
	}
}
