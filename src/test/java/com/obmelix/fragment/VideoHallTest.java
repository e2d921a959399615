/*
 * Exercises the video room hall on MainActivity's start screen under Robolectric. hall() waits for
 * the content area, tabs() and page() reach a tab's laid-out page, and cells() flattens a grid
 * into one "id name count" line per cell, which the assertions match. The tests cover browsing
 * groups and folding sub-group grids, recreation, a failed first load with a retry, icons in a
 * reused grid cell, pull-to-refresh, the visit history and a guest's random room. Two tests swap
 * the default ProxySelector to reroute one port or host, and each restores it in a finally block
 * so that later tests get normal routing.
 */
package com.obmelix.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.obmelix.RoomManager;
import com.obmelix.activity.MainActivity;
import com.obmelix.model.Room;
import com.obmelix.view.RoomGridView;
import com.obmelix.activity.TextRoomActivityTest;
import com.talrator.jjcj.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServers;

public class VideoHallTest extends AppTestCase {

	private static MainActivity hall() throws Exception {
		// setup() takes the activity to resumed; the hall counts as ready only when its content
		// layout turns VISIBLE.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("room groups", () -> main.findViewById(R.id.videoroom_main_ll_content).getVisibility() == View.VISIBLE);
		return main;
	}

	private static ViewGroup tabs(MainActivity main) {
		// Child 0 of the tab strip holds one view per tab, in tab order.
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.videoroom_main_st_tab)).getChildAt(0);
	}

	/** Taps the tab and returns its page once its grids are laid out */
	private static View page(MainActivity main, int tab) throws Exception {
		tabs(main).getChildAt(tab).performClick();
		ViewPager pager = main.findViewById(R.id.videoroom_main_vp_pager);
		// The page fragment at the pager index is found with TextRoomActivityTest.page.
		View page = TextRoomActivityTest.page(main, pager, tab).getView();
		// A width above zero means the page has been laid out, so its grids have cell views to
		// read.
		waitFor("page " + tab, () -> page.getWidth() > 0);
		return page;
	}

	/** The ids, names and user counts shown by the cells of the grid */
	private static String cells(GridView grid) {
		// For a cell the result reads, e.g., "80061 老王谈股 123\n": the newline follows the user
		// count, which is last in the id array. Only child views are read, so cells that are not
		// laid out are absent.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			for (int id : new int[] { R.id.room_item_id, R.id.room_item_name, R.id.room_item_usercount })
				sb.append(((TextView) grid.getChildAt(i).findViewById(id)).getText()).append(id == R.id.room_item_usercount ? "\n" : " ");
		return sb.toString();
	}

	@Test
	public void browseByGroup() throws Exception {
		MainActivity main = hall();
		String titles = "";
		for (int i = 0; i < tabs(main).getChildCount(); i++)
			titles += ((TextView) tabs(main).getChildAt(i)).getText() + " ";
		// Each title is followed by a space, so the expected string ends with one.
		assertEquals("股市直播 期货外汇 贵金属 最近访问 ", titles);
		GridView grid = page(main, 0).findViewById(R.id.room_grid_gv_grid);
		// The first room's count must be three digits starting with 1, while the second room's
		// count may be any number. The actual cells serve as the failure message.
		assertTrue(cells(grid), cells(grid).matches("80061 老王谈股 1\\d\\d\n80062 价值投资 \\d+\n"));
		ImageView picture = grid.getChildAt(0).findViewById(R.id.room_item_icon);
		// Pixel (5, 5) of the failure icon acts as a fingerprint: once the cell's bitmap differs
		// there, a picture has replaced the placeholder.
		int placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.room_faild_icon).getPixel(5, 5);
		waitFor("room picture", () -> { // the image loader hands pictures over in 100 ms batches
			idleFor(100);
			return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5) != placeholder;
		});
		// room_item_play stays GONE on this room but is VISIBLE on the forex grid's second cell,
		// the locked room.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.room_item_play).getVisibility());
		// sub-groups: titled grids, the locked room marked; a tap on a title folds its grid
		ViewGroup sections = page(main, 1).findViewById(R.id.room_group_ll_content);
		assertEquals("期货", ((TextView) sections.getChildAt(0).findViewById(R.id.room_expandable_grid_tv_title)).getText().toString());
		assertEquals("外汇", ((TextView) sections.getChildAt(1).findViewById(R.id.room_expandable_grid_tv_title)).getText().toString());
		GridView forex = sections.getChildAt(1).findViewById(R.id.room_grid_gv_grid);
		assertTrue(cells(forex).contains("80088 VIP内参"));
		assertEquals(View.VISIBLE, forex.getChildAt(1).findViewById(R.id.room_item_play).getVisibility());
		// Each tap on the title row toggles its grid: the first tap sets it GONE, and the second
		// tap makes it VISIBLE again.
		sections.getChildAt(1).findViewById(R.id.room_expandable_grid_ll_title).performClick();
		assertEquals(View.GONE, forex.getVisibility());
		sections.getChildAt(1).findViewById(R.id.room_expandable_grid_ll_title).performClick();
		assertEquals(View.VISIBLE, forex.getVisibility());
	}

	/** Recreated, as on a rotation, the screen adds its hall anew: the new hall's first page shows its group's rooms */
	@Test
	public void pagesAfterRecreation() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Uses the same readiness check as hall(), but goes through the controller so that the
		// activity can be recreated.
		waitFor("room groups", () -> c.get().findViewById(R.id.videoroom_main_ll_content).getVisibility() == View.VISIBLE);
		c.recreate();
		// reduce keeps the last VideoRoomMainFragment listed, and get() fails the test if there is
		// none.
		Fragment hall = c.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof VideoRoomMainFragment).reduce((a, b) -> b).get();
		ViewPager pager = hall.getView().findViewById(R.id.videoroom_main_vp_pager);
		waitFor("the first group's rooms", () -> {
			Fragment page = pager.getAdapter() == null ? null : TextRoomActivityTest.page(c.get(), pager, 0);
			GridView grid = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.room_grid_gv_grid);
			// Counts adapter items, not child views, so the check holds even before the grid lays
			// out its cells.
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
		});
	}

	@Test
	public void reloadAfterFailedLoad() throws Exception {
		// The saved selector is put back in finally, even when the wait fails.
		ProxySelector normal = ProxySelector.getDefault();
		MainActivity main;
		ProxySelector.setDefault(new ProxySelector() { // the hall server can't be reached
			public List<Proxy> select(URI uri) {
				// Only URIs on port 8081 go through an HTTP proxy at port 9 of StubServers.HOST;
				// every other request keeps normal routing, and the wait below expects this load
				// to fail.
				return uri.getPort() != 8081 ? normal.select(uri)
						: Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StubServers.HOST, 9)));
			}

			// ProxySelector requires this method; leaving it empty ignores connection failures.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// The manager is emptied and its group request is issued while the reroute is active,
			// so the hall starts without loaded groups.
			RoomManager.getInstance().clearAll(); // a start of the app, as JJCJApplication does it
			RoomManager.getInstance().requestAllVideoRoomGroup(null);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TextView tips = main.findViewById(R.id.videoroom_main_tv_tips);
			// The tips text equal to text_load_failed marks the failed state; routing is restored
			// before the retry.
			waitFor("load failed", () -> tips.getText().toString().equals(main.getString(R.string.text_load_failed)));
		} finally {
			ProxySelector.setDefault(normal);
		}
		// Tapping the load-status area retries the load, and with normal routing four group tabs
		// must appear.
		main.findViewById(R.id.videoroom_main_ll_load_status).performClick();
		waitFor("room groups", () -> main.findViewById(R.id.videoroom_main_ll_content).getVisibility() == View.VISIBLE);
		assertEquals(4, tabs(main).getChildCount());
	}

	private static Room room(String icon) {
		// Builds a room with only its icon set, to feed the grid directly.
		Room r = new Room();
		r.icon = icon;
		return r;
	}

	@Test
	public void roomGridIcons() throws Exception {
		MainActivity main = hall();
		int port = breakingPictureServer();
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the icon host is the picture server
			public List<Proxy> select(URI uri) {
				// Only host images.example goes through the picture server as an HTTP proxy; every
				// other host uses the saved selector.
				return !"images.example".equals(uri.getHost()) ? normal.select(uri)
						: Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StubServers.HOST, port)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// The grid is inflated outside the activity's views and bound to three rooms: one icon
			// whose download breaks, one empty icon and one whole icon.
			RoomGridView grid = (RoomGridView) main.getLayoutInflater().inflate(R.layout.fragment_room_grid, null);
			grid.setActivity(main);
			grid.bindData(new Room[] { room("broken.png"), room(""), room("whole.png") });
			// A null convertView makes the adapter create the cell; passing the cell back later
			// reuses it, as a scrolling grid does.
			View cell = grid.getAdapter().getView(0, null, grid); // its download breaks off halfway
			picturesLoaded();
			// A download that broke off halfway must leave no file named after the icon in the
			// files dir.
			assertFalse(new File(main.getFilesDir(), "broken.png").exists());
			// The cell shows room 2 and then, before room 2's picture arrives, room 1 with an
			// empty icon. After loading, the cell must still show the placeholder, so room 2's
			// late picture must not land in it.
			grid.getAdapter().getView(2, cell, grid);
			grid.getAdapter().getView(1, cell, grid); // the cell is reused while the icon of room 2 loads
			picturesLoaded();
			// Uses the same (5, 5) pixel fingerprint as browseByGroup.
			int placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.room_faild_icon).getPixel(5, 5);
			ImageView icon = cell.findViewById(R.id.room_item_icon);
			assertEquals(placeholder, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5));
		} finally {
			ProxySelector.setDefault(normal);
		}
	}

	/** Pulls the group's page down and returns its cells once the group is read again */
	private static String refresh(View page) throws Exception {
		// The old grid instance is remembered: the wait ends only when the page holds a different
		// grid that has cells, which marks the reread group.
		View grid = page.findViewById(R.id.room_grid_gv_grid);
		pull(page);
		waitFor("group read again", () -> page.findViewById(R.id.room_grid_gv_grid) != grid
				&& ((GridView) page.findViewById(R.id.room_grid_gv_grid)).getChildCount() > 0);
		return cells((GridView) page.findViewById(R.id.room_grid_gv_grid));
	}

	@Test
	public void refreshGroup() throws Exception {
		View page = page(hall(), 2);
		// The regex cuts the page's single line down to its count, e.g. "80091 黄金白银 57\n" becomes
		// "57"; parseInt fails if any other line is present.
		int count = Integer.parseInt(refresh(page).replaceAll("80091 黄金白银 (\\d+)\n", "$1"));
		// After member(1800001, 80091, ...), the next refresh must show room 80091 with one more
		// user.
		member(1800001, 80091, new CopyOnWriteArrayList<Object>());
		assertEquals("80091 黄金白银 " + (count + 1) + "\n", refresh(page));
	}

	@Test
	public void historyNewestFirst() throws Exception {
		List<Object> seen = new CopyOnWriteArrayList<Object>();
		// User 300103 enters two rooms before the hall opens; the history lists the latest first,
		// so 80091 precedes 80061.
		member(300103, 80061, seen);
		member(300103, 80091, seen);
		MainActivity main = hall();
		login("teacher_wang", "wang12345");
		View page = page(main, 3);
		// For a logged-in user, the random-room box on tab 3 stays GONE; for a guest it is
		// VISIBLE.
		assertEquals(View.GONE, page.findViewById(R.id.room_random_ll_random).getVisibility());
		GridView grid = page.findViewById(R.id.room_grid_gv_grid);
		// (?s) lets .* cross newlines, so the pattern checks only the order of the room ids.
		waitFor("history", () -> cells(grid).matches("(?s)80091 .*\n80061 .*"));
		member(300103, 80071, seen); // entered on another device
		// The pull rereads the history, so the room entered elsewhere must now come first.
		pull(page.findViewById(R.id.room_random_prv_pull));
		waitFor("refreshed history", () -> cells(grid).matches("(?s)80071 .*\n80091 .*\n80061 .*"));
	}

	@Test
	public void guestJoinsARandomRoom() throws Exception {
		MainActivity main = hall();
		asGuest();
		View page = page(main, 3);
		assertEquals(View.VISIBLE, page.findViewById(R.id.room_random_ll_random).getVisibility());
		// Across forty joins, each started intent carries a roomid, and in every draw the room
		// found under that id must be unlocked.
		for (int i = 0; i < 40; i++) {
			page.findViewById(R.id.room_random_bt_join).performClick();
			String id = shadowOf(main).getNextStartedActivity().getStringExtra("roomid");
			assertFalse(id, RoomManager.getInstance().searchRoom(id).get(0).isLock());
		}
		// Every room that searchRoom("8") returns is locked, after which a join tap must start no
		// activity.
		List<Room> rooms = RoomManager.getInstance().searchRoom("8");
		for (Room room : rooms)
			room.setLock(true);
		page.findViewById(R.id.room_random_bt_join).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
