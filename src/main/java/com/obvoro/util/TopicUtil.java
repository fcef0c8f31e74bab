/*
 * Drives the reply box at the bottom of a topic screen. initCommentView binds the activity's input
 * field and send button and stores the topic id, target review id and listener. A click on send
 * then posts either a new comment on the topic or a reply to a review, depending on whether
 * replyId is blank. initCommentView must run before any click or updateReview call, because both
 * dereference the views it looks up. Each request kind has a busy flag that drops further sends
 * until the server answers. On success the box is cleared, the keyboard hidden and the server's
 * result map handed to the listener.
 */
package com.obvoro.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.activity.BaseActivity;
import com.obvoro.http.HttpUtil;
import com.obvoro.listener.JobsListener;

import java.util.HashMap;

public class TopicUtil implements View.OnClickListener{

	private BaseActivity activity;
	/**
	 * userid is read once in the constructor; the other ids come from initCommentView and
	 * updateReview and are read when sending.
	 */
	private String userid,photos,forumid,topicid,replyId;
	private JobsListener.OnReviewListener reviewListener;
	private HttpUtil httpUtil;
	private ShowUtil showUtil;
	private ResourceUtil resourceUtil;
	/**
	 * Set before a request and cleared first thing in its callback, so a double tap on send posts
	 * only once.
	 */
	private boolean isCommentting = false;
	private boolean isReplaying = false;
	private EditText et_content_replay;
	private TextView tv_send_replay;
	
	public TopicUtil(BaseActivity activity) {
		super();
		this.activity = activity;
		userid = JobsAppliaction.getInstance().getSaveUtil().getUserId();
		httpUtil = JobsAppliaction.getInstance().getHttpUtil();
		showUtil = JobsAppliaction.getInstance().getShowUtil();
		resourceUtil = JobsAppliaction.getInstance().getResourceUtil();
	}
	
	/**
	 * Retargets the box: the stored replyId decides on the next send whether a reply or a comment
	 * goes out. The hint becomes the reply-to prefix plus the name, so a name such as "Ann" gives
	 * prefix + "Ann"; a blank name gives the generic prompt.
	 */
	public void updateReview(String replyId,String name){
		this.replyId = replyId;
		name = TextUtil.getText(name);
		if(name.length()>0){
			name = resourceUtil.getString(R.string.topic_replyto)+name;
		}else{
			name = TextUtil.getText(resourceUtil.getString(R.string.topic_say));
		}
		et_content_replay.setHint(name);
	}
	
	/**
	 * Reads the keys "topicid", "replyId" and "nickname" from parmas; a missing key leaves that
	 * value null, which later sends as whatever TextUtil.getText makes of it.
	 */
	public void initCommentView(HashMap<String, String> parmas ,JobsListener.OnReviewListener listener){
		this.reviewListener = listener;
		topicid = parmas.get("topicid");
		replyId = parmas.get("replyId");
		et_content_replay = (EditText)activity.findViewById(R.id.et_content_replay);
		tv_send_replay = (TextView)activity.findViewById(R.id.tv_send_replay);
		tv_send_replay.setOnClickListener(this);
		updateReview(replyId, parmas.get("nickname"));
		// Only recolours the send button, grey for blank-after-trim and blue otherwise; the click
		// handler repeats its own emptiness check.
		et_content_replay.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(et_content_replay.getText().toString().trim().length()==0){
					tv_send_replay.setTextColor(resourceUtil.getColor(R.color.gray_info));
				}else{
					tv_send_replay.setTextColor(resourceUtil.getColor(R.color.blue_tab));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,	int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Posts topicid, userid and content through addReview; the callback's flag false tells the
	 * listener this was a topic comment.
	 */
	private void doComment(final String content){
		if(!isCommentting){
			isCommentting = true;
			activity.showDialog("正在评论...");
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("topicid", TextUtil.getText(topicid));
			parmas.put("userid", TextUtil.getText(userid));
			parmas.put("content", content);
			httpUtil.addReview(parmas, new AjaxCallBack() {
				
				@Override
				public boolean stop() {
					return false;
				}
				
				@Override
				public void callBack(ResponseEntity responseEntity) {
					// Cleared before parsing, so a bad response still lets the user send again.
					isCommentting = false;
					activity.dismissDialog();
					switch (responseEntity.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString());
						if(http_data!=null){
							String status = http_data.get("code").toString();
							// Only the code "200" counts as success; any other code dismisses the
							// dialog with no message.
							if(!Tools.isNull(status)&&status.equals("200")){
								et_content_replay.setText("");
								// Toast text is the server message, the experience-value string
								// and the server's daymax value joined together.
								showUtil.showToast(http_data.get("message").toString()+resourceUtil.getString(R.string.topic_expvalue)+http_data.get("daymax"));
								Tools.hideKeyboard(activity);
								@SuppressWarnings("unchecked")
								HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
								if(reviewListener!=null){
									reviewListener.onSuccess(result,false);
								}
							}
						}else{
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						}
						break;

					// A non-zero transport status here ends with the dialog dismissed and no
					// toast.
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as doComment but sends replyId under "reviewid", calls addReplay, and reports true
	 * to the listener.
	 */
	private void doReplay(String content){
		if(!isReplaying){
			isReplaying = true;
			activity.showDialog("正在回复...");
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("reviewid", TextUtil.getText(replyId));
			parmas.put("userid", TextUtil.getText(userid));
			parmas.put("content", content);
			httpUtil.addReplay(parmas, new AjaxCallBack() {
				
				@Override
				public boolean stop() {
					return false;
				}
				
				@Override
				public void callBack(ResponseEntity responseEntity) {
					isReplaying = false;
					activity.dismissDialog();
					switch (responseEntity.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString());
						if(http_data!=null){
							String status = http_data.get("code").toString();
							if(!Tools.isNull(status)&&status.equals("200")){
								et_content_replay.setText("");
								showUtil.showToast(http_data.get("message").toString()+resourceUtil.getString(R.string.topic_expvalue)+http_data.get("daymax"));
								Tools.hideKeyboard(activity);
								@SuppressWarnings("unchecked")
								HashMap<String, Object> result = (HashMap<String, Object>) http_data.get("result");
								if(reviewListener!=null){
									reviewListener.onSuccess(result,true);
								}
							}
						}else{
							showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						}
						break;

					default:
						// Non-zero transport status shows the connection-error toast on this path.
						showUtil.showToast(resourceUtil.getString(R.string.connect_error));
						break;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_replay:
			String content = TextUtil.getText(et_content_replay.getText().toString());
			boolean isComment = false;
			// A blank replyId means no review is targeted, so the text goes out as a topic
			// comment; updateReview with an empty id switches back to this mode.
			if(TextUtil.getText(replyId).length()==0){
				isComment = true;
			}
			if(isComment){
				if(content.length()==0){
					showUtil.showToast(resourceUtil.getString(R.string.topic_empty));
				}else{
					doComment(content);
				}
			}else{
				if(content.length()==0){
					showUtil.showToast(resourceUtil.getString(R.string.topic_replay_empty));
				}else{
					doReplay(content);
				}
			}
			break;

		default:
			break;
		}
	}
}
