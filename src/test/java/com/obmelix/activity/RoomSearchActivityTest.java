/*
 * Checks the room search screen opened from the main screen's title bar. Typing a keyword filters
 * the room grid, a tap starts a room with its id, and an empty keyword empties the grid. After a
 * recreate, as on a rotation, only one search fragment remains and searching still works. search
 * polls until the adapter and the grid's laid-out children both reach the expected count, then
 * joins the id cells.
 */
package com.obmelix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RoomSearchActivityTest extends AppTestCase {

	/** Types the keyword and returns the ids of the cells found */
	private static String search(RoomSearchActivity search, String keyword, int found) throws Exception {
		((EditText) search.findViewById(R.id.room_search_et_search)).setText(keyword);
		GridView grid = search.findViewById(R.id.room_grid_gv_grid);
		// Children are awaited as well as the adapter count because the ids below are read from
		// the views the grid has laid out.
		waitFor(keyword, () -> grid.getAdapter().getCount() == found && grid.getChildCount() == found);
		// Each id is followed by a space, so one hit reads "80081 " and none reads "".
		String ids = "";
		for (int i = 0; i < found; i++)
			ids += ((TextView) grid.getChildAt(i).findViewById(R.id.room_item_id)).getText() + " ";
		return ids;
	}

	@Test
	public void searchRooms() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Called so the room lists the search filters are loaded first.
		roomIntent("80061"); // the room lists are there
		main.findViewById(R.id.titlebar_iv_right_icon).performClick();
		ActivityController<RoomSearchActivity> c = Robolectric.buildActivity(RoomSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		RoomSearchActivity search = c.get();
		assertEquals("80081 ", search(search, "外汇", 1));
		assertEquals("80101 80102 ", search(search, "8010", 2)); // the rooms of the "other" group too
		GridView grid = search.findViewById(R.id.room_grid_gv_grid);
		// Position 1 is the second hit, room 80102.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("80102", shadowOf(search).getNextStartedActivity().getStringExtra("roomid"));
		assertEquals("", search(search, "", 0));
		// Recreating must not add a second fragment to the container.
		c.recreate(); // as on a rotation: the restored search is the only one
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
		assertEquals("80081 ", search(c.get(), "外汇", 1));
	}
}
