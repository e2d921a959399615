/*
 * Drives the text room screens end to end against the stub servers. It covers entering a room from
 * the main screen, paging and pulling live messages, likes, chat with a second TextRoomConnection,
 * lecturer posts over HTTP, following, key points, day-by-day history, and pictures inside message
 * lines. enterTextRoom is the shared path: it waits for the login, opens the group's page and taps
 * the room's row, then returns the controller once the room's content is visible. The helpers
 * build row views through the adapter and count data rows without headers or footers. Result keeps
 * what a ValueCallBack receives so tests can poll it.
 */
package com.obmelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.AppTestCase;
import com.obmelix.ImageBrowserActivity;
import com.obmelix.TextRoomManager;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.MenuItem;
import com.obmelix.model.TextRoomChat;
import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.packet.connection.ConnectionConfiguration;
import com.obmelix.packet.connection.HostAddress;
import com.obmelix.packet.connection.TextRoomConnection;
import com.obmelix.service.AccountService;
import com.obmelix.util.DateUtil;
import com.obmelix.view.ChatTextView;
import com.talrator.jjcj.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** The text room jobs that start in a room (rooms 1001, 1002 of group 0 and 1003 of group 1 in data.json). */
public class TextRoomActivityTest extends AppTestCase {

	@Test
	public void readLivePagesAndLeave() throws Exception {
		asGuest();
		ActivityController<TextRoomActivity> room = enterTextRoom(1, 0);
		TextRoomActivity a = room.get();
		assertEquals("王老师", ((TextView) a.findViewById(R.id.textroom_title_tv_title)).getText().toString());
		ListView live = a.findViewById(R.id.textroom_message_lv_list);
		// The first page holds 20 messages, the newest first with id 10030001 on top.
		assertEquals(20, rows(live));
		assertEquals(10030001L, id(live, 0));
		// Position 20, just past those rows, is the footer; clicking it loads an older page, which
		// brings the rows to 22 with 10029980 last.
		row(live, 20).performClick(); // the footer at the list's end
		waitFor("the older page from the list's end", () -> rows(live) == 22);
		assertEquals(10029980L, id(live, 21));
		// the newest message missed: pulling down brings the newer ones
		adapter(live).remove(live.getItemAtPosition(0));
		pull(a.findViewById(R.id.textroom_message_prv_pull));
		waitFor("the newer messages", () -> rows(live) == 22 && id(live, 0) == 10030001L);
		// Once the screen is destroyed, the manager's request for this room, 1003, must end in
		// error code -1006, which the test reads as the room having been left.
		room.pause().stop().destroy();
		Result gone = new Result();
		TextRoomManager.getInstance().requestLecturerDetail(1003, gone);
		waitFor("the room left", () -> Integer.valueOf(-1006).equals(gone.error));
	}

	@Test
	public void likeLiveMessageThenRefused() throws Exception {
		asGuest();
		ActivityController<TextRoomActivity> room = enterTextRoom(0, 0);
		ListView live = room.get().findViewById(R.id.textroom_message_lv_list);
		// Row 2 is message 10010007; one like moves its count to 4 and disables its button.
		assertEquals(10010007L, id(live, 2));
		row(live, 2).findViewById(R.id.textroom_bt_like).performClick();
		waitFor("the like", () -> "4".equals(((Button) row(live, 2).findViewById(R.id.textroom_bt_like)).getText().toString()));
		assertFalse(row(live, 2).findViewById(R.id.textroom_bt_like).isEnabled());
		room.pause().stop().destroy();
		// back in the room the same user likes it again: the server refuses
		ListView again = enterTextRoom(0, 0).get().findViewById(R.id.textroom_message_lv_list);
		row(again, 2).findViewById(R.id.textroom_bt_like).performClick();
		waitFor("the refusal", () -> toast(R.string.show_like_failed));
		assertEquals("4", ((Button) row(again, 2).findViewById(R.id.textroom_bt_like)).getText().toString());
		// once more, the refusal read only after the room is left
		ActivityController<TextRoomActivity> left = enterTextRoom(0, 0);
		ListView third = left.get().findViewById(R.id.textroom_message_lv_list);
		row(third, 2).findViewById(R.id.textroom_bt_like).performClick();
		Thread.sleep(500);
		left.pause().stop().destroy();
		idleFor(100);
	}

	@Test
	public void chatReachesAnotherClientAndReplies() throws Exception {
		asGuest();
		// another user in the room, signed in with QQ: the CRC of its join covers the login type
		Result qq = new Result();
		// Creates the second user through requestQQRegister and waits for its JSON, which supplies
		// the userid and token used for the join.
		AccountService.requestQQRegister("chat-openid", "chat-token", qq);
		waitFor("the QQ account", () -> qq.value != null);
		int other = ((JSONObject) qq.value).getInt("userid");
		// A CopyOnWriteArrayList, so the waits on the test thread can read it while the listener
		// adds lines.
		List<TextRoomChat> heard = new CopyOnWriteArrayList<>();
		boolean[] joined = { false };
		TextRoomConnection client = new TextRoomConnection(1001, other, new ConnectionConfiguration(
				Arrays.asList(new HostAddress("127.0.0.1", 22806))), new TextRoomListener() {
			public void onLoginSuccess() {
				joined[0] = true;
			}

			public void onLoginError(int code, String reason) {
			}

			public void onMessage(TextRoomMessage msg) {
			}

			public void onChatMessage(TextRoomChat chat) {
				heard.add(chat);
			}

			public void onViewpoint(TextRoomViewpoint viewpoint) {
			}
		});
		client.connectServer(new Result());
		client.joinRoom(1001, other, ((JSONObject) qq.value).getString("token"), 1, null, null);
		// The other client must already be in room 1001 before the screen sends, or it could miss
		// the first line.
		waitFor("the other client in the room", () -> joined[0]);

		TextRoomActivity a = enterTextRoom(0, 0).get();
		// Tab 1 of the room's strip is the chat page.
		tab(a, R.id.textroom_st_tab, 1);
		EditText input = a.findViewById(R.id.chat_et_message);
		// Sending an empty input only shows a toast.
		a.findViewById(R.id.chat_bt_send).performClick();
		assertEquals(a.getString(R.string.show_chat_empty), ShadowToast.getTextOfLatestToast());
		input.setText("大家好");
		a.findViewById(R.id.chat_bt_send).performClick();
		waitFor("the line at the other client", () -> !heard.isEmpty() && "大家好".equals(heard.get(0).getContent()));
		// The input is cleared after a successful send.
		assertEquals("", input.getText().toString());
		ListView chat = a.findViewById(R.id.textroom_chat_lv_list);
		// The other client's line makes the chat list two rows long, with that line at position 1.
		client.sendChatMessage(0, "你好", null);
		waitFor("the other user's line", () -> chat.getCount() == 2);
		TextRoomChat line = (TextRoomChat) chat.getItemAtPosition(1);
		input.setText("大家再见"); // a draft to everyone, kept while answering the other user
		// Tapping the sender's name on that row turns the input into a reply to that user, shown
		// in the hint; the draft typed just before must not be lost.
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.textroom_chat_tv_from).performClick();
		assertEquals(a.getString(R.string.hint_replay_to, line.getFromNick()), input.getHint().toString());
		input.setText("回你");
		a.findViewById(R.id.chat_bt_send).performClick();
		waitFor("the reply at the other client", () -> heard.size() == 3);
		// The third line the other client heard is the reply, addressed to its own user id.
		assertEquals(other, heard.get(2).getTo());
		assertEquals("回你", heard.get(2).getContent());
		// A touch at (1, 1), above the input, leaves reply mode and brings the draft to everyone
		// back into the input.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a tap above the input
		assertEquals("大家再见", input.getText().toString());
		// Takes the extra client out of the room at the end.
		client.requestExitRoom();
	}

	/** A lecturer's live message, viewpoint and answer to one's question, posted to the stand-in, arrive in the open room (1002). */
	@Test
	public void lecturerPostsArriveInTheOpenRoom() throws Exception {
		asGuest();
		TextRoomActivity a = enterTextRoom(0, 1).get();
		ListView live = a.findViewById(R.id.textroom_message_lv_list);
		// Counts are taken before each post because the room already holds messages; each post
		// should add exactly one new first row.
		int before = rows(live);
		post("{\"room\":1002,\"type\":\"live\",\"text\":\"午后蓝筹走强\"}");
		waitFor("the live message", () -> rows(live) == before + 1);
		assertEquals("午后蓝筹走强", ((TextView) row(live, 0).findViewById(R.id.textroom_tv_content)).getText().toString());

		// Switches to the viewpoint tab; the live list's rows are still counted through its
		// adapter.
		ListView viewpoints = ViewpointActivityTest.viewpoints(a);
		int views = rows(viewpoints);
		post("{\"room\":1002,\"type\":\"viewpoint\",\"title\":\"现金为王\",\"text\":\"先看现金流。\"}");
		waitFor("the viewpoint", () -> rows(viewpoints) == views + 1);
		assertEquals("现金为王", ((TextView) row(viewpoints, 0).findViewById(R.id.textroom_viewpoint_tv_title)).getText().toString());

		tab(a, R.id.textroom_st_tab, 1);
		((EditText) a.findViewById(R.id.chat_et_message)).setText("还能追吗");
		// The question is sent first; the answer addressed to the current user id then shows up as
		// a chat line and as a live row pairing the question with its answer.
		a.findViewById(R.id.chat_bt_send).performClick();
		ListView chat = a.findViewById(R.id.textroom_chat_lv_list);
		waitFor("the question", () -> chat.getCount() == 1);
		post("{\"room\":1002,\"type\":\"answer\",\"to\":" + AccountManager.getInstance().getLastUserId() + ",\"text\":\"等回调\"}");
		waitFor("the answer in the chat", () -> chat.getCount() == 2);
		assertEquals("等回调", ((TextRoomChat) chat.getItemAtPosition(1)).getContent());
		// The target is before + 2 because the live post earlier in this test already added one
		// row.
		waitFor("the answer on the live page", () -> rows(live) == before + 2);
		assertEquals("还能追吗", ((TextView) row(live, 0).findViewById(R.id.textroom_tv_ask)).getText().toString());
		assertEquals("等回调", ((TextView) row(live, 0).findViewById(R.id.textroom_tv_answer)).getText().toString());
	}

	/** Posts as the room's lecturer, as README says: POST /lecturer/post on the stand-in's HTTP port. */
	static void post(String json) throws Exception {
		// Port 8081 on StubServers.HOST; the body is the JSON encoded as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServers.HOST + ":8081/lecturer/post").openConnection();
		// Enabling output makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// Reading the status completes the request; any status other than 200 fails the calling
		// test.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void followAsGuestThenAsUserWithDetail() throws Exception {
		asGuest();
		ActivityController<TextRoomActivity> room = enterTextRoom(0, 1);
		// A guest gets the need-login toast.
		menu(room.get(), R.string.textroom_menu_follow);
		assertEquals(room.get().getString(R.string.show_need_login), ShadowToast.getTextOfLatestToast());
		room.pause().stop().destroy();

		// Once logged in, the same menu item follows the lecturer. The title then opens a popup
		// with the lecturer's labels and profile, and a fan count checked only as a lower bound of
		// 860.
		login("13800138000", "abc12345");
		TextRoomActivity a = enterTextRoom(0, 1).get();
		menu(a, R.string.textroom_menu_follow);
		waitFor("the follow", () -> toast(R.string.lecturer_follow_success));
		a.findViewById(R.id.titlebar_ll_title).performClick();
		View detail = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("价值 长线", ((TextView) detail.findViewById(R.id.lecturer_detail_tv_label)).getText().toString());
		assertEquals("注册金融分析师，专注蓝筹股研究。", ((TextView) detail.findViewById(R.id.lecturer_detail_tv_profile)).getText().toString());
		assertEquals(true, Long.parseLong(((TextView) detail.findViewById(R.id.lecturer_detail_tv_fans)).getText().toString()) >= 860);
		// Unfollowing at the end returns this account to not following the lecturer.
		menu(a, R.string.textroom_menu_unfollow);
		waitFor("the unfollow", () -> toast(R.string.lecturer_unfollow_success));
	}

	@Test
	public void keyPointsNeedLoginAndFollowing() throws Exception {
		asGuest();
		ActivityController<TextRoomActivity> room = enterTextRoom(0, 0);
		// Key points first need a login and then a follow: a guest gets need-login, and a user who
		// does not follow gets need-follow.
		menu(room.get(), R.string.textroom_menu_keypoint);
		assertEquals(room.get().getString(R.string.show_need_login), ShadowToast.getTextOfLatestToast());
		room.pause().stop().destroy();

		login("lisi", "lisi1234");
		TextRoomActivity a = enterTextRoom(0, 0).get();
		menu(a, R.string.textroom_menu_keypoint);
		assertEquals(a.getString(R.string.show_need_follow_lecturer), ShadowToast.getTextOfLatestToast());
		menu(a, R.string.textroom_menu_follow);
		waitFor("the follow", () -> toast(R.string.lecturer_follow_success));
		menu(a, R.string.textroom_menu_keypoint);
		// The key point screen is built from the intent the room started; its list must show
		// messages 10010007 and 10010003, in that order.
		ActivityController<TextRoomKeypointActivity> kc = Robolectric.buildActivity(TextRoomKeypointActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		TextRoomKeypointActivity k = kc.get();
		ListView list = k.findViewById(R.id.textroom_message_lv_list);
		waitFor("the key points", () -> rows(list) == 2);
		assertEquals(10010007L, id(list, 0));
		assertEquals(10010003L, id(list, 1));
		// Closed, the screen is no longer a listener of the room's connection
		Field connections = TextRoomManager.class.getDeclaredField("mConnectionMap");
		connections.setAccessible(true);
		// getIntExtra falls back to 0 if the intent has no roomId.
		Object conn = ((Map<?, ?>) connections.get(TextRoomManager.getInstance())).get(k.getIntent().getIntExtra("roomId", 0));
		Field listeners = TextRoomConnection.class.getDeclaredField("mConnectListenerList");
		listeners.setAccessible(true);
		assertTrue(((List<?>) listeners.get(conn)).contains(k));
		kc.pause().stop().destroy();
		assertFalse(((List<?>) listeners.get(conn)).contains(k));
		menu(a, R.string.textroom_menu_unfollow);
		waitFor("the unfollow", () -> toast(R.string.lecturer_unfollow_success));
	}

	@Test
	public void historyDayByDay() throws Exception {
		asGuest();
		TextRoomActivity a = enterTextRoom(0, 0).get();
		menu(a, R.string.textroom_menu_history);
		TextRoomHistoryActivity h = Robolectric.buildActivity(TextRoomHistoryActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = h.findViewById(R.id.textroom_message_lv_list);
		TextView title = h.findViewById(R.id.titlebar_tv_title);
		String format = h.getString(R.string.text_date_format);
		// Each day holds three rows: today's start with 10010009, yesterday's with 10010006, and
		// the earliest day's end with 10010001.
		waitFor("today's messages", () -> rows(list) == 3 && id(list, 0) == 10010009L);
		// The title must equal DateUtil.getCurrentDateByOffset with the screen's format, and with
		// an offset of -1 for yesterday.
		assertEquals(DateUtil.getCurrentDateByOffset(format, 5, 0), title.getText().toString());
		h.findViewById(R.id.textroom_history_tv_pre).performClick();
		waitFor("yesterday's messages", () -> rows(list) == 3 && id(list, 0) == 10010006L);
		assertEquals(DateUtil.getCurrentDateByOffset(format, 5, -1), title.getText().toString());
		h.findViewById(R.id.textroom_history_tv_pre).performClick();
		waitFor("the messages of the day before", () -> rows(list) == 3 && id(list, 2) == 10010001L);
		// On the earliest day the previous button is disabled, and next goes back to yesterday.
		assertFalse(h.findViewById(R.id.textroom_history_tv_pre).isEnabled());
		h.findViewById(R.id.textroom_history_tv_next).performClick();
		waitFor("yesterday's messages again", () -> rows(list) == 3 && id(list, 0) == 10010006L);
	}

	@Test
	public void openImageInMessage() throws Exception {
		asGuest();
		TextRoomActivity a = enterTextRoom(0, 0).get();
		ListView live = a.findViewById(R.id.textroom_message_lv_list);
		assertEquals(10010005L, id(live, 4));
		TextView text = row(live, 4).findViewById(R.id.textroom_tv_content);
		// The clickable span for the picture can appear after the row is built, so the test polls
		// for it before clicking it.
		waitFor("the picture in the message", () -> ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length > 0);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The click starts ImageBrowserActivity with the picture's URL, and that screen must end
		// up with a drawable.
		assertEquals("http://127.0.0.1/test/pic/sh-index.png", intent.getStringExtra("url"));
		ImageView image = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get()
				.findViewById(R.id.full_screen_image);
		waitFor("the picture", () -> image.getDrawable() != null);
	}

	@Test
	public void pictureInAMessageLine() throws Exception {
		// A message row's ChatTextView, inflated with no parent and no activity.
		ChatTextView text = (ChatTextView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.room_message_item, null);
		// breakingPictureServer returns the port of a server whose picture download breaks off
		// partway.
		String message = "<img src=\"http://" + StubServers.HOST + ":" + breakingPictureServer() + "/broken.png\">";
		text.setText(message); // its download breaks off halfway
		// After the failed load, setting the same text again must download the picture again and
		// leave exactly one clickable span.
		picturesLoaded();
		text.setText(message); // the next line with it downloads it again
		picturesLoaded();
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
		text.setText(message); // the line's view gets another line while the picture loads
		// The line is replaced while the picture loads; once loading ends, no ImageSpan may appear
		// in the new line's text.
		text.setText("A new line without any picture, longer than the one before it.");
		picturesLoaded();
		assertEquals(0, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
	}

	/*---------------- helpers ----------------*/

	/** Enters a room from the main screen: the text room tab, the group's page, the room's row. */
	static ActivityController<TextRoomActivity> enterTextRoom(int group, int row) throws Exception {
		// Waits until the app's login, whether guest or user, has finished before the main screen
		// is built.
		waitFor("the login", () -> AccountManager.getInstance().isLoginDone());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_rb_textroom).performClick();
		ViewPager pager = main.findViewById(R.id.textroom_main_vp_pager);
		// An adapter on the pager means the text room groups have arrived.
		waitFor("the text room groups", () -> pager.getAdapter() != null);
		tab(main, R.id.textroom_main_st_tab, group);
		// The group's page is a fragment held inside another fragment, so page searches child
		// fragment managers for it.
		ListView rooms = page(main, pager, group).getView().findViewById(R.id.textroom_group_lv_list);
		// The row index is passed as both position and id, with no view.
		rooms.performItemClick(null, row, row);
		ActivityController<TextRoomActivity> room = Robolectric.buildActivity(TextRoomActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The room counts as ready once its content layout is visible.
		waitFor("the room's lists", () -> room.get().findViewById(R.id.textroom_ll_content).getVisibility() == View.VISIBLE);
		return room;
	}

	/** The fragment of the pager's page at that position, among those of the fragment holding the pager. */
	public static android.app.Fragment page(android.app.Activity a, ViewPager pager, int position) {
		// The tag format fragment pager adapters give their pages; for example, pager id 7 at
		// position 1 gives android:switcher:7:1.
		String tag = "android:switcher:" + pager.getId() + ":" + position;
		// For each of the activity's fragments, walks up from the pager through its parents; if
		// one of them is that fragment's root view, the page is looked up in that fragment's child
		// manager.
		for (android.app.Fragment f : a.getFragmentManager().getFragments())
			for (Object v = pager; v instanceof View; v = ((View) v).getParent())
				if (v == f.getView() && f.getChildFragmentManager().findFragmentByTag(tag) != null)
					return f.getChildFragmentManager().findFragmentByTag(tag);
		// Otherwise falls back to the activity's own manager, which gives null if no fragment has
		// the tag.
		return a.getFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The strip's first child holds the tab views; after the click, idleFor(1000) gives the page
	 * switch and any loads it starts time to run.
	 */
	static void tab(android.app.Activity a, int strip, int index) {
		((ViewGroup) ((ViewGroup) a.findViewById(strip)).getChildAt(0)).getChildAt(index).performClick();
		idleFor(1000);
	}

	/** Opens the room's menu and taps the item of that name. */
	static void menu(TextRoomActivity a, int name) {
		// The title bar's right icon opens a popup whose list holds the room's menu items.
		a.findViewById(R.id.titlebar_iv_right_icon).performClick();
		ListView items = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.textroom_menu_lv_list);
		// Scans every item and clicks each one whose name matches; if none matches, nothing is
		// clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItemAtPosition(i)).getName().equals(a.getString(name)))
				items.performItemClick(null, i, i);
	}

	static boolean toast(int text) {
		// True when the latest toast shows exactly that string resource.
		return org.robolectric.RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The rows of a list's data, its header and footer left out. */
	public static int rows(ListView list) {
		// A list with no adapter counts as 0; otherwise headers and footers are taken off, so 20
		// messages plus one footer give 21 - 1 = 20.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	public static ArrayAdapter<Object> adapter(ListView list) {
		// Expects a HeaderViewListAdapter, as a list with headers or footers has; the wrapped
		// ArrayAdapter holds the data that remove works on.
		@SuppressWarnings("unchecked")
		ArrayAdapter<Object> a = (ArrayAdapter<Object>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return a;
	}

	static long id(ListView list, int position) {
		// Positions include header rows, and the item at the position must be a TextRoomMessage.
		return ((TextRoomMessage) list.getItemAtPosition(position)).getId();
	}

	/** The row the list shows for that position. */
	static View row(ListView list, int position) {
		// Builds a new view from the adapter with nothing to reuse, not one the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** A callback that keeps what it is given. */
	static class Result implements ValueCallBack {
		/**
		 * Both fields are volatile so the polling on the test thread sees what the callback sets.
		 */
		volatile Object value;
		volatile Integer error;

		public void onSuccess(Object value) {
			this.value = value;
		}

		public void onError(int code, String message) {
			// Only the code is kept; the message is dropped.
			error = code;
		}
	}
}
