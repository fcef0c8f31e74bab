/*
 * Drives a five-step progress strip inside the host activity's layout, where each step has an icon
 * and a label and four connector views sit between them. The constructor fetches the shared
 * ResourceUtil and then calls initView, which binds every view by id and wires a click on ll_flow
 * that toggles the panel ll_flowinfo_jobinfo. setStatus repaints icons, connectors and labels for
 * one step number, writing straight to the fields that initView bound.
 */
package com.obvoro.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.JobInfoActivity;

public class FlowUtil {

    private LinearLayout ll_flow;
    private LinearLayout ll_flowinfo_jobinfo;
    private ImageView iv_icon_release_flow;
    private ImageView iv_icon_companions_flow;
    private ImageView iv_icon_hr_flow;
    private ImageView iv_icon_publicity_flow;
    private ImageView iv_icon_evaluate_flow;

    private ImageView iv_release_companions;
    private ImageView iv_companions_hr;
    private ImageView iv_hr_publicity;
    private ImageView iv_publicity_qrrz;

    private TextView tv_release_flow;
    private TextView tv_companions_flow;
    private TextView tv_hr_flow;
    private TextView tv_publicity_flow;
    private TextView tv_evaluate_flow;
    /**
     * Decides what the next click on ll_flow does: false hides the panel and true shows it. It
     * starts false even when the panel starts visible.
     */
    private boolean isOpen = false;
    private Activity activity;
    private ResourceUtil resourceUtil;

    public FlowUtil(Activity activity){
        this.activity = activity;
        resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
        initView();
    }

    public void initView(){
        ll_flow = (LinearLayout)activity.findViewById(R.id.ll_flow);
        ll_flowinfo_jobinfo = (LinearLayout)activity.findViewById(R.id.ll_flowinfo_jobinfo);

        iv_icon_release_flow = (ImageView)activity.findViewById(R.id.iv_icon_release_flow);
        iv_icon_companions_flow = (ImageView)activity.findViewById(R.id.iv_icon_companions_flow);
        iv_icon_hr_flow = (ImageView)activity.findViewById(R.id.iv_icon_hr_flow);
        iv_icon_publicity_flow = (ImageView)activity.findViewById(R.id.iv_icon_publicity_flow);
        iv_icon_evaluate_flow = (ImageView)activity.findViewById(R.id.iv_icon_evaluate_flow);

        iv_release_companions = (ImageView)activity.findViewById(R.id.iv_release_companions);
        iv_companions_hr = (ImageView)activity.findViewById(R.id.iv_companions_hr);
        iv_hr_publicity = (ImageView)activity.findViewById(R.id.iv_hr_publicity);
        iv_publicity_qrrz = (ImageView)activity.findViewById(R.id.iv_publicity_qrrz);

        tv_release_flow = (TextView)activity.findViewById(R.id.tv_release_flow);
        tv_companions_flow = (TextView)activity.findViewById(R.id.tv_companions_flow);
        tv_hr_flow = (TextView)activity.findViewById(R.id.tv_hr_flow);
        tv_publicity_flow = (TextView)activity.findViewById(R.id.tv_publicity_flow);
        tv_evaluate_flow = (TextView)activity.findViewById(R.id.tv_evaluate_flow);

        // The match is by simple class name, so only an activity whose class is named exactly
        // JobInfoActivity shows the panel at start; elsewhere the layout's own visibility stays.
        if(activity.getClass().getSimpleName().equals(JobInfoActivity.class.getSimpleName())){
            ll_flowinfo_jobinfo.setVisibility(View.VISIBLE);
        }

        ll_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is applied before the flag flips, so the first click hides the panel
                // and sets isOpen true, and the second click shows it again.
                ll_flowinfo_jobinfo.setVisibility(isOpen?View.VISIBLE:View.GONE);
                isOpen = !isOpen;
            }
        });
    }

    /**
     * Takes a 1-based step number and shifts it to 0-based. For each later step k from 1 to 4, the
     * icon shows the in-progress drawable when status equals k, the check drawable when status is
     * past k, and the unchecked drawable otherwise. The connector after step k is blue only when
     * status is past k, and only the current step's label is blue. Example: setStatus(3) gives
     * status 2, so the first two steps are checked, the third is in progress, the first two
     * connectors are blue and only tv_hr_flow is blue.
     */
    public void setStatus(int status){
        status = status - 1;
        int check = R.drawable.ic_flow_check;
        int checking = R.drawable.ic_flow_companions;
        int uncheck = R.drawable.ic_flow_uncheck;
        int color_blue_tab = resourceUtil.getColor(R.color.blue_tab);
        int color_line_gray = resourceUtil.getColor(R.color.gray_smarttext);
        int txtcolor_gray = resourceUtil.getColor(R.color.gray_info);

        // Input 0 marks only the first step as in progress and turns its connector blue; every
        // other view keeps what it showed before.
        if(status == -1){
            iv_icon_release_flow.setBackgroundResource(checking);
            iv_release_companions.setBackgroundColor(color_blue_tab);
            tv_release_flow.setTextColor(color_blue_tab);
        }else{
            iv_icon_release_flow.setBackgroundResource(check);
            iv_release_companions.setBackgroundColor(color_blue_tab);
            // On this branch the first icon is always checked, but its label stays blue when the
            // input was 1.
            tv_release_flow.setTextColor(status == 0?color_blue_tab:txtcolor_gray);

            iv_icon_companions_flow.setBackgroundResource(status == 1?checking:status>1?check:uncheck);
            iv_companions_hr.setBackgroundColor(status>1?color_blue_tab:color_line_gray);
            tv_companions_flow.setTextColor(status == 1?color_blue_tab:txtcolor_gray);

            iv_icon_hr_flow.setBackgroundResource(status == 2?checking:status>2?check:uncheck);
            iv_hr_publicity.setBackgroundColor(status>2?color_blue_tab:color_line_gray);
            tv_hr_flow.setTextColor(status == 2?color_blue_tab:txtcolor_gray);

            iv_icon_publicity_flow.setBackgroundResource(status == 3?checking:status>3?check:uncheck);
            iv_publicity_qrrz.setBackgroundColor(status>3?color_blue_tab:color_line_gray);
            tv_publicity_flow.setTextColor(status == 3?color_blue_tab:txtcolor_gray);

            // Inputs of 6 and above leave every icon checked and every label gray.
            iv_icon_evaluate_flow.setBackgroundResource(status == 4?checking:status>4?check:uncheck);
            tv_evaluate_flow.setTextColor(status == 4?color_blue_tab:txtcolor_gray);
        }
    }
}
