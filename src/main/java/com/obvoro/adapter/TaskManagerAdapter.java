/*
 * Binds each row of a task list from the map-backed data list inherited from JobBaseAdapter,
 * filling in company, contact and job text, loading the avatar and formatting two counters. The
 * constructor takes the resource and image helpers from the application singleton. setIsSave,
 * called before binding, makes each row it binds hide its bottom bar. Tapping the add button opens
 * a chat with the row's user, and tapping the avatar opens that user's profile. Given a row's
 * holder, setStatus paints a five-step progress strip from one status number.
 */
package com.obvoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.activity.UserInfoActivity;
import com.obvoro.util.ResourceUtil;

public class TaskManagerAdapter extends JobBaseAdapter {
    /**
     * Supplies the colors and label strings that setStatus applies.
     */
    private ResourceUtil resourceUtil;
    private Handler handler;
    /**
     * Shared loader from the application singleton, used to fetch each row's avatar into
     * iv_icon_jobinfo.
     */
    private ImageLoader imageLoader;
    private String type = "";
    /**
     * When true, getView hides ll_bottom on each row it binds; the default false leaves the
     * layout's own visibility.
     */
    private boolean isSave = false;
    /**
     * Starts the profile screen, while the chat screen is started through the inherited context.
     */
    private BaseActivity activity;

    public TaskManagerAdapter(Context context, BaseActivity activity) {
        super(context);
        this.activity = activity;
        resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        imageLoader = JobsAppliaction.getInstance().getImageLoader();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsSave(boolean isSave) {
        this.isSave = isSave;
    }

    @Override
    public View getView(final int p, View v, ViewGroup arg2) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_task_manager, null);
            holder.iv_icon_jobinfo = (ImageView) v.findViewById(R.id.iv_icon_jobinfo);
            holder.tv_cname_jobinfo = (TextView) v.findViewById(R.id.tv_cname_jobinfo);
            holder.tv_hr_jobinfo = (TextView) v.findViewById(R.id.tv_hr_jobinfo);
            holder.tv_job_jobinfo = (TextView) v.findViewById(R.id.tv_job_jobinfo);
            holder.bt_add_jobinfo = (Button) v.findViewById(R.id.bt_add_jobinfo);
            holder.iv_icon_release_flow = (ImageView) v.findViewById(R.id.iv_icon_release_flow);
            holder.iv_release_companions = (ImageView) v.findViewById(R.id.iv_release_companions);
            holder.tv_release_flow = (TextView) v.findViewById(R.id.tv_release_flow);
            holder.iv_icon_companions_flow = (ImageView) v.findViewById(R.id.iv_icon_companions_flow);
            holder.iv_companions_hr = (ImageView) v.findViewById(R.id.iv_companions_hr);
            holder.tv_companions_flow = (TextView) v.findViewById(R.id.tv_companions_flow);
            holder.iv_icon_hr_flow = (ImageView) v.findViewById(R.id.iv_icon_hr_flow);
            holder.iv_hr_publicity = (ImageView) v.findViewById(R.id.iv_hr_publicity);
            holder.tv_hr_flow = (TextView) v.findViewById(R.id.tv_hr_flow);
            holder.iv_icon_publicity_flow = (ImageView) v.findViewById(R.id.iv_icon_publicity_flow);
            holder.iv_publicity_qrrz = (ImageView) v.findViewById(R.id.iv_publicity_qrrz);
            holder.tv_publicity_flow = (TextView) v.findViewById(R.id.tv_publicity_flow);
            holder.iv_icon_evaluate_flow = (ImageView) v.findViewById(R.id.iv_icon_evaluate_flow);
            holder.tv_evaluate_flow = (TextView) v.findViewById(R.id.tv_evaluate_flow);
            holder.tv_recommend_task = (TextView) v.findViewById(R.id.tv_recommend_task);
            holder.tv_trap_task = (TextView) v.findViewById(R.id.tv_trap_task);
            holder.tv_time_jobinfo = (TextView) v.findViewById(R.id.tv_time_jobinfo);
            holder.tv_reward_jobinfo = (TextView) v.findViewById(R.id.tv_reward_jobinfo);
            holder.tv_status_task = (TextView) v.findViewById(R.id.tv_status_task);
            holder.ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
            holder.ll_flow = (LinearLayout) v.findViewById(R.id.ll_flow);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The avatar address is a fixed prefix plus the headforum path, and the chat click builds
        // the same string as the userHead extra.
        String uri = "http://www.jobportal.example/cms/upfile" + getText(list.get(p).get(
                "headforum"));
        holder.tv_cname_jobinfo.setText(getText(list.get(p)
                .get("companyname")));
        holder.tv_hr_jobinfo.setText(getText(list.get(p).get("nickname")));
        holder.tv_job_jobinfo.setText(getText(list.get(p).get("name")));

        // A fresh listener is attached on every bind and captures p, so a recycled row opens the
        // chat for the item it shows now.
        holder.bt_add_jobinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_chat = new Intent(context, ChatActivity.class);
                // The chat id is the row's userid with "zp" in front, e.g. userid 42 gives "zp42".
                intent_chat.putExtra("userId",
                        "zp" + getText(list.get(p).get("userid")));
                intent_chat.putExtra("userName",
                        getText(list.get(p).get("companyname")));
                intent_chat.putExtra("userHead",
                        "http://www.jobportal.example/cms/upfile" + getText(list.get(
                                p).get("headforum")));
                context.startActivity(intent_chat);
            }
        });
        imageLoader.displayImage(uri, holder.iv_icon_jobinfo);
        // Only hides the bar; nothing on this path sets it visible again.
        if (isSave) {
            holder.ll_bottom.setVisibility(View.GONE);
        }

        // An empty resume value leaves the text view as it is; otherwise the value must parse as
        // an int or Integer.valueOf throws. Above 120 a plus sign is added, e.g. "150" shows
        // "150+", while "120" shows as given.
        String resumeStr = getText(list.get(p).get("resume"));
        if (resumeStr.length() > 0) {
            int resume =  Integer.valueOf(resumeStr);
            if (resume > 120) {
                resumeStr = resume + "+";
            }
            holder.tv_recommend_task.setText(resumeStr);
        }
        // taskcount is parsed as a float; above 1800 the float's own text plus a plus sign is
        // shown, so "2000" becomes "2000.0+", while "1500" keeps its original string.
        String totalbountyStr = getText(list.get(p).get("taskcount"));
        if(totalbountyStr.length() > 0){
            float totalbounty = Float.valueOf(totalbountyStr);
            if(totalbounty > 1800){
               totalbountyStr =  totalbounty+"+";
            }
            holder.tv_trap_task.setText(totalbountyStr);
        }
        // Every row after the first gets a 30 pixel top padding as a gap above it.
        if (p > 0) {
            v.setPadding(0, 30, 0, 0);
        }

        // The profile screen gets the plain userid, without the prefix the chat id uses.
        holder.iv_icon_jobinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("userid", getText(list.get(p).get("userid")));
                activity.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Caches a row's child views: the header fields, the five flow icons with their connector bars
     * and labels that setStatus paints, the counters, and the bottom and flow containers.
     */
    class ViewHolder {
        ImageView iv_icon_jobinfo;
        Button bt_add_jobinfo;
        TextView tv_cname_jobinfo;
        TextView tv_hr_jobinfo;
        TextView tv_job_jobinfo;
        /**
         * 流程标示
         */
        ImageView iv_icon_release_flow;
        ImageView iv_release_companions;
        TextView tv_release_flow;
        ImageView iv_icon_companions_flow;
        ImageView iv_companions_hr;
        TextView tv_companions_flow;
        ImageView iv_icon_hr_flow;
        ImageView iv_hr_publicity;
        TextView tv_hr_flow;
        ImageView iv_icon_publicity_flow;
        ImageView iv_publicity_qrrz;
        TextView tv_publicity_flow;
        ImageView iv_icon_evaluate_flow;
        TextView tv_evaluate_flow;
        TextView tv_recommend_task;
        TextView tv_trap_task;
        TextView tv_time_jobinfo;
        TextView tv_reward_jobinfo;
        TextView tv_status_task;

        LinearLayout ll_bottom;
        LinearLayout ll_flow;
    }

    /**
     * @param status
     * @param holder
     * @Description: 设置流程状态
     */
    public void setStatus(int status, ViewHolder holder) {
        // Pads the flow strip, then colors the five steps marked by the step comments below from
        // one status value.
        holder.ll_flow.setPadding(30, 30, 30, 30);

        // Icons for a step that is done, the current step, and a step not yet reached.
        int ic_check = R.drawable.ic_flow_check;
        int ic_checking = R.drawable.ic_flow_companions;
        int ic_uncheck = R.drawable.ic_flow_uncheck;

        // Blue marks done or current steps and their connectors; gray is used for connectors not
        // yet reached and for every label that is not current.
        int color = resourceUtil.getColor(R.color.blue_tab);
        int color_line_gray = resourceUtil.getColor(R.color.gray_smarttext);
        int txtcolor_gray = resourceUtil.getColor(R.color.gray_info);

        // -1 paints only the first step as current, with its icon, connector and label; the status
        // text and the later steps keep whatever they already show.
        if (status == -1) {
            holder.iv_icon_release_flow.setBackgroundResource(ic_checking);
            holder.iv_release_companions.setBackgroundColor(color);
            holder.tv_release_flow.setTextColor(color);
        } else {
            // 设置流程图
            int curro = status - 1;

            // curro is the zero-based current step, so status 1 selects release and status 6
            // selects end; any curro outside 0 to 5, such as from status 0, falls to the default
            // end label.
            int id = R.string.jobinfo_flow_release;
            switch (curro) {
                case 0:
                    id = R.string.jobinfo_flow_release;
                    break;
                case 1:
                    id = R.string.jobinfo_flow_companions;
                    break;
                case 2:
                    id = R.string.jobinfo_flow_hr;
                    break;
                case 3:
                    id = R.string.jobinfo_flow_publicity;
                    break;
                case 4:
                    id = R.string.jobinfo_flow_qrrz;
                    break;
                case 5:
                    id = R.string.jobinfo_flow_end;
                    break;
                default:
                    id = R.string.jobinfo_flow_end;
                    break;
            }
            holder.tv_status_task.setText(resourceUtil.getString(id));

            // 发布
            holder.iv_icon_release_flow.setBackgroundResource(ic_check);
            // In this branch the release icon and its connector are always shown as done; its
            // label is blue only when release is current.
            holder.iv_release_companions.setBackgroundColor(color);
            holder.tv_release_flow.setTextColor(curro == 0 ? color : txtcolor_gray);

            // 报名
            holder.iv_icon_companions_flow.setBackgroundResource(curro == 1 ? ic_checking : curro > 1 ? ic_check : ic_uncheck);
            // For each later step the icon is current when curro equals the step's index, done
            // when curro is past it, and unchecked otherwise; the bar after a step turns blue only
            // once curro passes it. For status 3 (curro 2), release and sign-up are done,
            // interview is current, the bar after sign-up is blue, the bar after interview is
            // gray, and only the interview label is blue.
            holder.iv_companions_hr.setBackgroundColor(curro > 1 ? color : color_line_gray);
            holder.tv_companions_flow.setTextColor(curro == 1 ? color : txtcolor_gray);

            // 面试
            holder.iv_icon_hr_flow.setBackgroundResource(curro == 2 ? ic_checking : curro > 2 ? ic_check : ic_uncheck);
            holder.iv_hr_publicity.setBackgroundColor(curro > 2 ? color : color_line_gray);
            holder.tv_hr_flow.setTextColor(curro == 2 ? color : txtcolor_gray);

            // 传播
            holder.iv_icon_publicity_flow.setBackgroundResource(curro == 3 ? ic_checking : curro > 3 ? ic_check : ic_uncheck);
            holder.iv_publicity_qrrz.setBackgroundColor(curro > 3 ? color : color_line_gray);
            holder.tv_publicity_flow.setTextColor(curro == 3 ? color : txtcolor_gray);

            // 评价
            holder.iv_icon_evaluate_flow.setBackgroundResource(curro != 4 ? (curro > 4 ? ic_check : ic_uncheck) : ic_checking);
            // The evaluation step has no bar after it; for status 6 (curro 5) every icon shows
            // done and no label is blue.
            holder.tv_evaluate_flow.setTextColor(curro == 4 ? color : txtcolor_gray);
        }
    }

}
