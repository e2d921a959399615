package com.obmelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.activity.MainActivity;
import com.obmelix.protocol.Message;
import com.obmelix.protocol.RoomConnection;
import com.obmelix.protocol.Util;
import com.obmelix.shadow.ShadowH264;
import com.obmelix.shadow.ShadowOpus;
import com.talrator.jjcj.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

public class RoomActivityTest extends AppTestCase {

	private static void send(RoomActivity room, String text) {
		((EditText) room.findViewById(R.id.message_edit)).setText(text);
		View button = room.findViewById(R.id.room_send_chat_btn);
		assertTrue(button.isEnabled());
		button.performClick();
	}

	/** Picks the user of this id in the user list, opened by the "to whom" box */
	private static void pickUser(RoomActivity room, int userId) {
		room.findViewById(R.id.room_chat_to_frame).performClick();
		ListView users = room.findViewById(R.id.room_user_list);
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			if (((Message.RoomUserInfo) users.getAdapter().getItem(i)).userid == userId)
				users.performItemClick(null, i, i);
	}

	/** The chat lines the member received, "toid:text" */
	private static String heard(List<Object> seen) {
		StringBuilder sb = new StringBuilder();
		for (Object o : seen)
			if (o instanceof Message.RoomChatMsg)
				sb.append(((Message.RoomChatMsg) o).toid).append(':').append(Util.toString(((Message.RoomChatMsg) o).content)).append('\n');
		return sb.toString();
	}

	private static TextView lastLine(RoomActivity room) {
		ViewGroup chat = room.findViewById(R.id.room_content_chat);
		return (TextView) chat.getChildAt(chat.getChildCount() - 1);
	}

	@Test
	public void enterRoom() throws Exception {
		List<Object> seen = new CopyOnWriteArrayList<Object>();
		member(1800001, 80061, seen);
		int frames = ShadowH264.frames, packets = ShadowOpus.packets;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("hall", () -> main.findViewById(R.id.room_grid_gv_grid) != null
				&& ((GridView) main.findViewById(R.id.room_grid_gv_grid)).getChildCount() > 0);
		GridView grid = main.findViewById(R.id.room_grid_gv_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<RoomActivity> c = enter(shadowOf(main).getNextStartedActivity());
		RoomActivity room = c.get();
		int me = AccountManager.getInstance().getLastUserId();
		assertEquals("老王谈股 80061", ((TextView) room.findViewById(R.id.room_name)).getText().toString());
		room.findViewById(R.id.tab_txt_user).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.tab_user).getVisibility());
		ListView users = room.findViewById(R.id.room_user_list);
		String ids = "";
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			ids += ((Message.RoomUserInfo) users.getAdapter().getItem(i)).userid + " ";
		assertTrue(ids, ids.contains(me + " ") && ids.contains("300201 ") && ids.contains("1800001 "));
		waitFor("video and audio", () -> room.findViewById(R.id.video_loading_frame).getVisibility() == View.GONE
				&& ShadowH264.frames > frames && ShadowOpus.packets > packets);
		room.findViewById(R.id.room_back).performClick();
		c.pause().stop().destroy();
		waitFor("the exit reaches the other member", () -> seen.stream()
				.anyMatch(o -> o instanceof Message.UserExitRoomInfo && ((Message.UserExitRoomInfo) o).userid == me));
	}

	@Test
	public void passwordRoom() throws Exception {
		RoomActivity room = open(roomIntent("80088")).get();
		View panel = room.findViewById(R.id.room_password_frame);
		waitFor("password panel", () -> panel.getVisibility() == View.VISIBLE);
		EditText password = room.findViewById(R.id.room_password_editor);
		// a refused connection closes on a thread of its own while the user types
		Field connection = RoomActivity.class.getDeclaredField("roomConn");
		connection.setAccessible(true);
		RoomConnection conn = (RoomConnection) connection.get(room);
		waitFor("the refused connection closed", conn::isClosed);
		password.setText("1234");
		room.findViewById(R.id.room_password_ok).performClick();
		waitFor("refused", () -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, panel.getVisibility());
		waitFor("the refused connection closed", conn::isClosed);
		password.setText("8888");
		room.findViewById(R.id.room_password_ok).performClick();
		waitFor("joined", () -> texts(room, R.id.room_content_chat).contains("加入房间成功"));
	}

	@Test
	public void chat() throws Exception {
		login("lisi", "lisi1234");
		List<Object> seen = new CopyOnWriteArrayList<Object>();
		member(1800001, 80062, seen);
		RoomActivity room = enter(roomIntent("80062")).get();
		send(room, "今天大盘怎么看");
		assertTrue(texts(room, R.id.room_content_chat), lastLine(room).getText().toString().endsWith("你 说： 今天大盘怎么看"));
		waitFor("the line reaches the other member", () -> heard(seen).contains("0:今天大盘怎么看"));
		send(room, "再问一句");
		assertEquals("您发送的频率太快了", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3100); // the 3 s between two lines
		pickUser(room, 1800001);
		send(room, "私下问一句");
		assertTrue(texts(room, R.id.room_content_chat_me).contains("私下问一句"));
		waitFor("the private line reaches the other member", () -> heard(seen).contains("1800001:私下问一句"));
		// the private page then talks to that member, not to oneself
		room.findViewById(R.id.tab_txt_chat_me).performClick();
		assertEquals("@股海小李", ((TextView) room.findViewById(R.id.room_chat_to)).getText().toString());
		Thread.sleep(3100);
		send(room, "再私下问一句");
		waitFor("the second private line reaches the other member", () -> heard(seen).contains("1800001:再私下问一句"));
	}

	@Test
	public void micOnBeforeTheMicList() throws Exception {
		ActivityController<RoomActivity> c = Robolectric.buildActivity(RoomActivity.class, roomIntent("80062")).create();
		Message.UserMicState mic = new Message.UserMicState(); // comes before the join's answers are read
		mic.micstate = 1;
		mic.toid = 300202;
		c.get().onMicStateNotify(mic);
		assertEquals(View.GONE, c.get().findViewById(R.id.room_no_mic).getVisibility());
		c.get().findViewById(R.id.room_back).performClick();
		c.destroy();
	}

	@Test
	public void guestMayNotChatOutsideTheServiceRoom() throws Exception {
		asGuest();
		RoomActivity room = enter(roomIntent("80061")).get();
		send(room, "游客说一句");
		assertEquals("必须先登录才能发言。", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(room, R.id.room_content_chat).contains("游客说一句"));
	}

	@Test
	public void chooseWhomToTalkTo() throws Exception {
		List<Object> seen = new CopyOnWriteArrayList<Object>();
		RoomConnection other = member(1800001, 80081, seen);
		RoomActivity room = enter(roomIntent("80081")).get();
		TextView to = room.findViewById(R.id.room_chat_to);
		pickUser(room, 1800001);
		assertEquals("@股海小李", to.getText().toString());
		assertEquals(View.GONE, room.findViewById(R.id.tab_user).getVisibility());
		room.findViewById(R.id.room_x_at).performClick();
		assertEquals("大家", to.getText().toString());
		// a nick in a chat line
		Message.RoomChatMsg msg = new Message.RoomChatMsg();
		msg.vcbid = msg.tocbid = 80081;
		msg.srcid = 1800001;
		Util.strcpy(msg.srcalias, "股海小李");
		msg.content = Util.tocstr("大家好");
		msg.textlen = (short) msg.content.length;
		other.sendChatMessage(msg);
		waitFor("the other member's line", () -> lastLine(room).getText().toString().endsWith("大家好"));
		Spanned line = (Spanned) lastLine(room).getText();
		line.getSpans(0, line.length(), ClickableSpan.class)[0].onClick(lastLine(room));
		assertEquals("@股海小李", to.getText().toString());
	}

	@Test
	public void emoticonAndGift() throws Exception {
		asGuest();
		RoomActivity room = enter(roomIntent("10000")).get();
		room.findViewById(R.id.room_send_face_btn).performClick();
		ViewPager faces = room.findViewById(R.id.room_face_pager);
		waitFor("face pager", () -> faces.getVisibility() == View.VISIBLE && faces.getChildCount() > 0
				&& ((GridView) faces.getChildAt(0)).getChildCount() > 2);
		GridView grid = (GridView) faces.getChildAt(0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		EditText edit = room.findViewById(R.id.message_edit);
		assertEquals("[$3$]", edit.getText().toString());
		room.findViewById(R.id.room_send_chat_btn).performClick();
		Spanned line = (Spanned) lastLine(room).getText();
		assertEquals(texts(room, R.id.room_content_chat), 1, line.getSpans(0, line.length(), ImageSpan.class).length);
		Thread.sleep(3100); // the 3 s between two lines
		View gift = room.findViewById(R.id.room_send_gift_btn);
		assertEquals(View.VISIBLE, gift.getVisibility());
		gift.performClick();
		line = (Spanned) lastLine(room).getText();
		assertTrue(line.toString().endsWith("[$999$]"));
		assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
	}

	@Test
	public void audioOnlyAndFullScreen() throws Exception {
		ActivityController<RoomActivity> c = enter(roomIntent("80071"));
		RoomActivity room = c.get();
		View loading = room.findViewById(R.id.video_loading_frame);
		waitFor("playing", () -> loading.getVisibility() == View.GONE);
		String stop = "房间 80071 主播 300203 停止视频", start = "房间 80071 主播 300203 开始视频";
		int stops = StubServers.printed(stop), starts = StubServers.printed(start);
		room.findViewById(R.id.player_video_mode).performClick();
		assertEquals("音频模式", ((TextView) room.findViewById(R.id.video_loading_text)).getText().toString());
		waitFor("video unregistered", () -> StubServers.printed(stop) > stops);
		room.findViewById(R.id.player_video_mode).performClick();
		waitFor("video registered again", () -> StubServers.printed(start) > starts && loading.getVisibility() == View.GONE);

		View frame = room.findViewById(R.id.video_frame);
		room.findViewById(R.id.player_screen_mode).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
		room.findViewById(R.id.player_screen_mode).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals((int) (270 * room.getResources().getDisplayMetrics().density + 0.5), frame.getLayoutParams().height);
	}

	@Test
	public void roomNotice() throws Exception {
		RoomActivity room = enter(roomIntent("80091")).get();
		room.findViewById(R.id.tab_txt_gg).performClick();
		ViewGroup notices = room.findViewById(R.id.room_content_gg);
		waitFor("notice", () -> notices.getChildCount() > 0);
		View card = notices.getChildAt(0);
		assertEquals("今日金价", ((TextView) card.findViewById(R.id.room_gg_title)).getText().toString());
		assertEquals("黄金白银实时解读。", ((TextView) card.findViewById(R.id.room_gg_content)).getText().toString());
		ImageView picture = card.findViewById(R.id.room_gg_img);
		waitFor("picture", () -> picture.getDrawable() != null);
		idleFor(200);
		assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() > 0 && picture.getHeight() > 0 && picture.isShown());
		picture.performClick();
		Intent browse = shadowOf(room).getNextStartedActivity();
		assertTrue(browse.getStringExtra("url").endsWith("/roompic/gold-big.png"));
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
		waitFor("full picture", () -> ((ImageView) browser.findViewById(R.id.full_screen_image)).getDrawable() != null);
	}
}
