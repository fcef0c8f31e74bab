/*
 * Runs the community flows from the message tab against the backend's seeded board: browsing,
 * posting with photos from the camera or the album, comments and replies, profile edits and a paid
 * event sign-up. openBoard registers a fresh account and opens the first board. Each test uses its
 * own phone number so the accounts it creates do not collide. Checks read device.texts(), which
 * lists the views' text as "[id] text" pairs separated by " | ", so each assertion matches an id
 * together with its text.
 */
package com.obvoro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obvoro.AppTest;
import com.obvoro.activity.ActionActivity;
import com.obvoro.activity.CommunityInfoActivity;
import com.obvoro.activity.PayActivity;
import com.obvoro.activity.ReplyActivity;
import com.obvoro.activity.TopicInfoActivity;
import com.obvoro.activity.UserInfoActivity;

/** 社区：版块、发帖、评论与回复、社区资料、活动报名（jobs.md 45–50） */
public class CommunityJobsTest extends AppTest {

	/**
	 * Title of the pinned topic that the backend seeds in the first board.
	 */
	private static final String PINNED = "【版规】求职交流版发帖须知";

	/** 注册一个求职者，从“消息”标签打开第一个版块 */
	private void openBoard(String mobile) {
		register(mobile, false);
		device.click("tv_tab_message");
		// The first board is the row at position 2 of the message screen's list.
		device.item("listview", 2);
	}

	/** 打开置顶帖 */
	private void openPinned(String mobile) {
		openBoard(mobile);
		device.click("ll_listitem_forum");
	}

	private void assertShown(String text) {
		assertTrue(device.screen(), device.texts().contains(text));
	}

	/** 45 逛版块：版块信息与置顶帖；“全部”不含置顶帖，“精华”列出它；点置顶帖进帖子详情 */
	@Test
	public void browseBoard() {
		openBoard("13700000001");
		assertTrue(device.current() instanceof CommunityInfoActivity);
		assertShown("[tv_title_comitem] 求职交流");
		assertShown("[tv_title_listitem_forum] " + PINNED);
		// The "all" tab leaves the pinned topic out of the topic rows and shows it only in the
		// pinned row above them.
		assertFalse(device.texts().contains("[tv_title_item_forums]"));

		device.click("rb_essence_community");
		assertShown("[tv_title_item_forums] " + PINNED);

		device.click("ll_listitem_forum");
		assertTrue(device.current() instanceof TopicInfoActivity);
		assertShown("[tv_title_header_topic] " + PINNED);
	}

	/** 46 带图发帖：标题不足4个字被拒；拍照加图后提交，帖子出现在版块里，详情里有这张图 */
	@Test
	public void postTopicWithPhoto() throws Exception {
		openBoard("13700000002");
		device.click("tv_actionbar_next");
		device.type("et_title_addtopic", "求职");
		device.click("tv_actionbar_next");
		assertEquals("标题不能少于4个字", device.toast());

		device.type("et_title_addtopic", "面试经验分享");
		device.type("et_content_addtopic", "多准备项目经历");
		device.click("tv_add_addtopic");
		device.click("bt_tackphotos_audit");
		device.photo(AccountJobsTest.photo());
		device.click("tv_actionbar_next");
		assertTrue(device.toast(), device.toast().startsWith("图片上传成功"));
		assertTrue(device.current() instanceof CommunityInfoActivity);

		// Going back and reopening the board reloads its topic list, so the new post can be found.
		device.back();
		device.item("listview", 2);
		assertShown("[tv_title_item_forums] 面试经验分享");
		// The new topic is opened from position 2 of the board's refresh list.
		device.item("listview_refresh", 2);
		assertShown("[tv_content_header_topicinfo] 多准备项目经历");
		assertEquals(1, ((LinearLayout) device.find("ll_imgs_header_topic")).getChildCount());
	}

	/** 46 从相册选图发帖：相册按文件夹列出照片数；从“相机”选两张、再从“截图”选一张，格子里是三张图；去掉一张后相册里的原图还在，帖子详情里是两张 */
	@Test
	public void postTopicWithAlbumPhotos() throws Exception {
		openBoard("13700000008");
		// Puts three photos in the album: two in the "相机" folder and one in the "截图" folder. The
		// calls can be chained because gallery returns the Device.
		device.gallery(AccountJobsTest.photo(), "相机").gallery(AccountJobsTest.photo(), "相机").gallery(AccountJobsTest.photo(), "截图");
		device.click("tv_actionbar_next");
		device.type("et_title_addtopic", "相册里的照片");
		device.click("tv_add_addtopic");
		device.click("bt_photos_audit");
		// The folder list shows each folder's photo count, with "截图" listed ahead of "相机".
		assertShown("[tv_name_bucket] 截图 | [tv_count_bucket] 1张 | [tv_name_bucket] 相机 | [tv_count_bucket] 2张");
		// Position 1 is the "相机" folder, from which the first two grid images are picked.
		device.item("listview", 1);
		device.click("iv_image_grid", 0).click("iv_image_grid", 1).click("tv_actionbar_next");
		// With two photos in the grid, index 2 is the trailing add cell.
		device.item("gv_photos_addtopic", 2); // 最后一格：再加图
		device.click("bt_photos_audit");
		device.item("listview", 0);
		device.click("iv_image_grid", 0).click("tv_actionbar_next");
		// The grid holds one cell per chosen photo plus the add cell: 3 + 1 = 4.
		assertEquals("三张图与最后的加图格", 4, ((GridView) device.find("gv_photos_addtopic")).getAdapter().getCount());
		device.item("gv_photos_addtopic", 0); // 去掉截图那张：离开格子，相册里的原图还在
		device.click("bt_photoremove_remove");
		assertEquals(3, ((GridView) device.find("gv_photos_addtopic")).getAdapter().getCount());
		// Taking a photo out of the post must not delete the file, so the "截图" folder under DCIM
		// still holds its one image.
		assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "截图").list().length);
		device.click("tv_actionbar_next");
		assertTrue(device.toast(), device.toast().startsWith("图片上传成功"));

		device.back();
		device.item("listview", 2);
		device.item("listview_refresh", 2);
		// The post detail shows only the two photos left in the grid.
		assertEquals(2, ((LinearLayout) device.find("ll_imgs_header_topic")).getChildCount());
	}

	/** 47 看帖评论：空评论被拒；评论后出现在楼层里 */
	@Test
	public void commentOnTopic() {
		openPinned("13700000003");
		device.click("tv_send_replay");
		assertEquals("评论内容不能为空", device.toast());

		device.type("et_content_replay", "收到");
		device.click("tv_send_replay");
		assertTrue(device.toast(), device.toast().startsWith("评论成功"));
		assertShown("[tv_content_item_topic] 收到");
	}

	/** 48 回复评论：空回复被拒；回复评论，再点一条回复回复它，两条都记在这条评论下 */
	@Test
	public void replyToComment() {
		openPinned("13700000004");
		device.type("et_content_replay", "收到");
		device.click("tv_send_replay");
		// Tapping the new comment's text opens the reply screen for that comment.
		device.click("tv_content_item_topic");
		assertTrue(device.current() instanceof ReplyActivity);
		device.click("tv_send_replay");
		assertEquals("回复内容不能为空", device.toast());

		device.type("et_content_replay", "同意");
		device.click("tv_send_replay");
		assertTrue(device.toast(), device.toast().startsWith("回复成功"));
		assertShown("[tv_content_relays_topicitem] 同意");

		// Tapping the reply row at position 2 makes the next reply answer that reply, which the
		// input hint shows.
		device.item("listview_refresh", 2);
		assertTrue(((EditText) device.find("et_content_replay")).getHint().toString().startsWith("回复："));
		device.type("et_content_replay", "再补充一点");
		device.click("tv_send_replay");
		assertTrue(device.toast(), device.toast().startsWith("回复成功"));
		assertShown("[tv_content_relays_topicitem] 再补充一点");
	}

	/** 49 社区资料：自己的头像拍照上传，昵称超过8个字被拒、保存后再打开可见；别人的备注经返回时的提示保存，成为显示的名字 */
	@Test
	public void communityProfile() throws Exception {
		// The first account only has to exist, so the second can find it later in the nearby list
		// and set a remark on it.
		register("13700000005", false);
		register("13700000006", false);
		login("13700000006", false);

		device.click("tv_tab_me");
		device.click("rb_setting_me");
		device.click("tv_setting_anonymity");
		assertShown("我的社区信息");
		device.type("et_nickname", "一二三四五六七八九");
		device.click("tv_actionbar_next");
		assertEquals("昵称不能超过8个字", device.toast());
		device.click("user_photo");
		device.click("bt_tackphotos_audit");
		device.photo(AccountJobsTest.photo());
		device.photo(AccountJobsTest.photo());
		assertEquals("头像上传成功", device.toast());
		device.type("et_nickname", "小王");
		device.click("tv_actionbar_next");
		device.click("tv_setting_anonymity");
		assertEquals("小王", ((EditText) device.find("et_nickname")).getText().toString());
		// The avatar view exposes the uploaded image path through its content description, and
		// that path starts with "/forum/".
		assertTrue(device.find("user_photo").getContentDescription().toString().startsWith("/forum/"));
		device.back();
		device.back();

		device.click("tv_tab_nearby");
		device.click("rb_jz");
		device.item("listview_refresh", 1);
		assertTrue(device.current() instanceof UserInfoActivity);
		device.type("et_remark", "老同学");
		// Going back with an unsaved remark brings up the save prompt before the screen closes.
		device.back();
		assertShown("是否保存个人信息？");
		device.click("bt_ok_alert");
		device.item("listview_refresh", 1);
		assertShown("[tv_nickname] 老同学");
	}

	/** 50 活动报名：版块的活动列表进活动详情；余额不足时报名被拒，领了红包后用余额付费报名，人数加一 */
	@Test
	public void enrolInPaidEvent() {
		openBoard("13700000007");
		device.click("tv_action_communityinfo");
		assertShown("简历诊断工作坊");
		device.item("listview_refresh", 2);
		assertTrue(device.current() instanceof ActionActivity);
		assertShown("[tv_counts_action] 0人");

		device.click("bt_bm_aciton");
		assertTrue(device.current() instanceof PayActivity);
		// The event fee is 5.00, which the new account's balance cannot cover.
		assertShown("[tv_money_action] 5.00");
		device.click("bt_subit");
		device.click("bt_ok_alert");
		assertEquals("余额不足，请先充值", device.toast());

		// Leaving payment asks for confirmation. The backs that follow return to the message
		// screen, where the system message gives a red packet that funds the second attempt.
		device.back();
		device.click("bt_ok_alert");
		assertTrue(device.current() instanceof ActionActivity);
		device.back();
		device.back();
		device.back();
		device.click("ll_msg_system");
		device.click("bt_done");
		device.back();
		device.item("listview", 2);
		device.click("tv_action_communityinfo");
		device.item("listview_refresh", 2);
		device.click("bt_bm_aciton");
		device.click("bt_subit");
		device.click("bt_ok_alert");
		assertTrue(device.current() instanceof ActionActivity);
		// The enrolled count goes from 0 to 1 after the paid sign-up.
		assertShown("[tv_counts_action] 1人");
	}
}
