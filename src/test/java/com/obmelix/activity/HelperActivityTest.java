/*
 * Taps the helper entry of the side menu and checks it enters service room 10000 under the name
 * shown in its title. Then builds HelperActivity by itself, waits for its grid of service rooms to
 * show one item, and checks that tapping it starts RoomActivity with roomid 10000.
 */
package com.obmelix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.obmelix.RoomActivity;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelperActivityTest extends AppTestCase {

	@Test
	public void helperRoom() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		roomIntent("10000"); // the service room is known
		tapMenu(main, R.string.helper);
		// The room is entered from the intent MainActivity started when the entry was tapped.
		RoomActivity room = enter(shadowOf(main).getNextStartedActivity()).get();
		assertEquals("客服中心 10000", ((TextView) room.findViewById(R.id.room_name)).getText().toString());
		// with several service rooms the menu opens their grid
		HelperActivity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();
		GridView grid = helper.findViewById(R.id.room_grid_gv_grid);
		waitFor("service rooms", () -> grid.getChildCount() == 1);
		// Clicking the first grid child should start RoomActivity with the room's id as its roomid
		// extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(helper).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10000", next.getStringExtra("roomid"));
	}
}
