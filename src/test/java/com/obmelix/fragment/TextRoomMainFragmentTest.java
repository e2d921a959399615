/*
 * Drives MainActivity under Robolectric to check the text room tab: after tapping the tab's radio
 * button, the test waits until the pager has an adapter, then inspects one group's page, its list
 * rows and the intent that a row tap starts. The second test recreates the activity and checks
 * that the first page of the last TextRoomMainFragment listed fills again. Both tests use helpers
 * from AppTestCase and page, rows and adapter from TextRoomActivityTest, and they poll for
 * asynchronous loads instead of asserting right after a click.
 */
package com.obmelix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obmelix.activity.TextRoomActivityTest.adapter;
import static com.obmelix.activity.TextRoomActivityTest.page;
import static com.obmelix.activity.TextRoomActivityTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.obmelix.activity.MainActivity;
import com.obmelix.activity.TextRoomActivity;
import com.obmelix.model.TextRoom;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TextRoomMainFragmentTest extends AppTestCase {

	/** The main screen's text room tab: a tab per group, a row per lecturer; pulled down, the group reloads; a row enters its room. */
	@Test
	public void browseGroupsPullAndEnter() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_rb_textroom).performClick();
		ViewPager pager = main.findViewById(R.id.textroom_main_vp_pager);
		// The pager gets its adapter only once the groups have loaded, so reading the tabs before
		// this wait could find none.
		waitFor("the text room groups", () -> pager.getAdapter() != null);
		// Child 0 of the tab strip holds one view per tab in tab order, so index 1 is the second
		// group.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.textroom_main_st_tab)).getChildAt(0);
		assertEquals("期货", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		// Lets queued work run so that the page fragment at index 1 and its view exist before they
		// are read.
		idleFor(1000);
		View page = page(main, pager, 1).getView();
		ListView list = page.findViewById(R.id.textroom_group_lv_list);
		// a row gone from the list comes back, as the server has it, when the group is pulled down
		adapter(list).clear();
		// The list was emptied first, so a count of exactly one can only come from the pull's
		// reload.
		pull(page.findViewById(R.id.textroom_group_prv_pull));
		waitFor("the group reloaded", () -> rows(list) == 1);
		// A short idle lets the list lay out its row views before child 0 is read.
		idleFor(100);
		View row = list.getChildAt(0);
		assertEquals("王老师", ((TextView) row.findViewById(R.id.textroom_list_tv_nick)).getText().toString());
		assertEquals("商品期货趋势交易。", ((TextView) row.findViewById(R.id.textroom_list_tv_profile)).getText().toString());
		// Popularity is only bounded below at 2345, so any larger count still passes.
		assertTrue(Long.parseLong(((TextView) row.findViewById(R.id.textroom_list_tv_popularity)).getText().toString()) >= 2345);
		ImageView avatar = row.findViewById(R.id.textroom_list_civ_avatar);
		// Volley hands loaded images over 100 ms late
		waitFor("the lecturer's avatar", () -> {
			idleFor(100);
			// The avatar counts as loaded once its drawable no longer comes from default_avatar.
			// Each poll idles 100 ms first so that a late hand-over is delivered.
			return shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar;
		});

		// Runs the list's item-click handling for position 0 as a tap would; the resulting intent
		// is read from the activity's shadow rather than launched.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TextRoomActivity.class.getName(), intent.getComponent().getClassName());
		// The room arrives as a Parcelable extra; row 0 must lead to room 1003 of lecturer 300103.
		TextRoom room = intent.getParcelableExtra(TextRoomActivity.EXTRA_NAME_TEXTROOM);
		assertEquals(1003, room.getRoomId());
		assertEquals(300103, room.getLecturerId());
	}

	/** Recreated, as on a rotation, the screen adds its text room tab anew: the new tab's first page lists its group's rooms */
	@Test
	public void pagesAfterRecreation() throws Exception {
		// Keeping the controller allows recreate(); afterwards c.get() returns the new activity,
		// so every later lookup goes through it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.main_rb_textroom).performClick();
		waitFor("the text room groups", () -> ((ViewPager) c.get().findViewById(R.id.textroom_main_vp_pager)).getAdapter() != null);
		c.recreate();
		// If more than one TextRoomMainFragment is listed, reduce((a, b) -> b) keeps the last;
		// get() fails the test when none is listed.
		Fragment tab = c.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof TextRoomMainFragment).reduce((a, b) -> b).get();
		ViewPager pager = tab.getView().findViewById(R.id.textroom_main_vp_pager);
		waitFor("the first group's rooms", () -> {
			// The adapter and the page's view may both be missing while the new fragment loads, so
			// each is checked before the rows are counted; the first group must show two rooms.
			Fragment page = pager.getAdapter() == null ? null : page(c.get(), pager, 0);
			return page != null && page.getView() != null && rows((ListView) page.getView().findViewById(R.id.textroom_group_lv_list)) == 2;
		});
	}
}
