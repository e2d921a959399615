/*
 * Tests the viewpoint pages of room 1001 as a guest and as a signed-in user. It covers the
 * viewpoint tab's list and its pull to refresh, opening a viewpoint from the list or from a live
 * message, liking, and commenting and replying. Each test enters the room through
 * TextRoomActivityTest's helpers. viewpoints switches to tab 2, and open taps a row and builds the
 * ViewpointActivity from the intent the room started, waiting until its title is filled.
 */
package com.obmelix.activity;

import static com.obmelix.activity.TextRoomActivityTest.adapter;
import static com.obmelix.activity.TextRoomActivityTest.enterTextRoom;
import static com.obmelix.activity.TextRoomActivityTest.row;
import static com.obmelix.activity.TextRoomActivityTest.rows;
import static com.obmelix.activity.TextRoomActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.model.ViewpointComment;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The viewpoint jobs of room 1001 (viewpoints 5002 and 5001 in data.json). */
public class ViewpointActivityTest extends AppTestCase {

	@Test
	public void viewpointList() throws Exception {
		asGuest();
		TextRoomActivity room = enterTextRoom(0, 0).get();
		ListView list = viewpoints(room);
		// Row 1 is the older viewpoint; its read and comment counts are checked only as lower
		// bounds.
		assertEquals(2, rows(list));
		TextView title = row(list, 1).findViewById(R.id.textroom_viewpoint_tv_title);
		assertEquals("指数冲高回落的原因", title.getText().toString());
		assertTrue(Long.parseLong(((TextView) row(list, 1).findViewById(R.id.textroom_viewpoint_tv_read)).getText().toString()) >= 320);
		assertTrue(Long.parseLong(((TextView) row(list, 1).findViewById(R.id.textroom_viewpoint_tv_comment)).getText().toString()) >= 2);
		// the newest viewpoint missed: pulling down brings it
		adapter(list).remove(list.getItemAtPosition(0));
		pull(room.findViewById(R.id.textroom_viewpoint_prv_pull));
		waitFor("the newer viewpoint", () -> rows(list) == 2 && ((TextRoomViewpoint) list.getItemAtPosition(0)).getId() == 5002);
	}

	@Test
	public void openFromListAndFromLiveMessage() throws Exception {
		asGuest();
		TextRoomActivity room = enterTextRoom(0, 0).get();
		ViewpointActivity v = open(room, 1);
		assertEquals("指数冲高回落的原因", text(v, R.id.viewpoint_tv_title));
		assertEquals(v.getString(R.string.viewpoint_text_author, "张老师"), text(v, R.id.viewpoint_tv_author));
		ListView comments = v.findViewById(R.id.viewpoint_lv_comment);
		waitFor("the comments", () -> rows(comments) >= 2);
		// With one header row, position rows(comments) is the last comment; for example, two
		// comments put it at position 2.
		assertEquals("分析得很到位！", ((ViewpointComment) comments.getItemAtPosition(rows(comments))).getContent());

		// the live page's viewpoint message opens its viewpoint
		ListView live = room.findViewById(R.id.textroom_message_lv_list);
		// Row 0 of the live list carries a show-detail link that opens a different viewpoint from
		// the one opened above.
		row(live, 0).findViewById(R.id.textroom_tv_showdetail).performClick();
		ViewpointActivity w = Robolectric.buildActivity(ViewpointActivity.class, shadowOf(room).getNextStartedActivity())
				.setup().get();
		waitFor("the viewpoint", () -> "题材轮动加快".equals(text(w, R.id.viewpoint_tv_title)));
		assertEquals(w.getString(R.string.viewpoint_text_author, "张老师"), text(w, R.id.viewpoint_tv_author));
	}

	@Test
	public void likeViewpoint() throws Exception {
		asGuest();
		ViewpointActivity v = open(enterTextRoom(0, 0).get(), 1);
		Button like = v.findViewById(R.id.viewpoint_bt_like);
		// The like button shows 15 before the click and 16 in its has-liked form after it, then
		// stays disabled.
		assertEquals(v.getString(R.string.viewpoint_button_like, 15L), like.getText().toString());
		like.performClick();
		waitFor("the like", () -> v.getString(R.string.viewpoint_button_has_like, 16L).equals(like.getText().toString()));
		assertFalse(like.isEnabled());
	}

	@Test
	public void commentAndReply() throws Exception {
		login("13800138000", "abc12345");
		TextRoomActivity room = enterTextRoom(0, 0).get();
		ListView list = viewpoints(room);
		// Tapping row 0 starts the viewpoint screen.
		list.performItemClick(row(list, 0), 0, 0);
		// commented on before the viewpoint itself has arrived
		ViewpointActivity v = Robolectric.buildActivity(ViewpointActivity.class, shadowOf(room).getNextStartedActivity())
				.create().get();
		ListView comments = v.findViewById(R.id.viewpoint_lv_comment);
		EditText input = v.findViewById(R.id.chat_et_message);
		v.findViewById(R.id.chat_bt_send).performClick();
		assertEquals(v.getString(R.string.show_comment_empty), ShadowToast.getTextOfLatestToast());
		input.setText("题材轮动确实快");
		v.findViewById(R.id.chat_bt_send).performClick();
		// Position 1, the first row after the header, holds the newest comment; it carries the
		// logged-in user's nick.
		waitFor("the comment", () -> rows(comments) >= 1 && "题材轮动确实快".equals(comment(comments, 1).getContent()));
		assertEquals("股海小李", comment(comments, 1).getFromNick());
		assertEquals("", input.getText().toString());
		// a tap on the comment answers it
		comments.performItemClick(null, 1, 0);
		assertEquals(v.getString(R.string.hint_replay_to, "股海小李"), input.getHint().toString());
		int before = rows(comments);
		input.setText("补充一句");
		v.findViewById(R.id.chat_bt_send).performClick();
		// The reply adds exactly one row and becomes the newest comment at position 1.
		waitFor("the reply", () -> rows(comments) == before + 1 && "补充一句".equals(comment(comments, 1).getContent()));
	}

	/** The room's viewpoint page. */
	static ListView viewpoints(TextRoomActivity room) {
		// Tab 2 of the room's strip is the viewpoint page; tab idles for a second after the click.
		tab(room, R.id.textroom_st_tab, 2);
		return room.findViewById(R.id.textroom_viewpoint_lv_list);
	}

	/** Taps the viewpoint at that row of the room's viewpoint page and waits for it. */
	static ViewpointActivity open(TextRoomActivity room, int position) throws Exception {
		ListView list = viewpoints(room);
		// The row's own view is passed along with its position, so the click carries the view of
		// the row being tapped.
		list.performItemClick(row(list, position), position, position);
		ViewpointActivity v = Robolectric.buildActivity(ViewpointActivity.class, shadowOf(room).getNextStartedActivity())
				.setup().get();
		// Loading counts as done once the title is not empty.
		waitFor("the viewpoint", () -> text(v, R.id.viewpoint_tv_title).length() > 0);
		return v;
	}

	static String text(ViewpointActivity v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ViewpointComment comment(ListView list, int position) {
		return (ViewpointComment) list.getItemAtPosition(position);
	}
}
