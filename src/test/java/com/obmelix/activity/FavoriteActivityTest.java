/*
 * Logs in, marks room 80081 as a favourite from its title bar and then unmarks it, checking each
 * time the toast, the star image and a new line printed by the stub servers, then the favourites
 * grid opened from the side menu. tapStar enters and leaves the room for each tap. favourites
 * waits until RoomManager's favourite list from the server agrees with the expected state before
 * it reads the grid, so a list from before the tap is never read.
 */
package com.obmelix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelix.AppTestCase;
import com.obmelix.RoomActivity;
import com.obmelix.RoomManager;
import com.obmelix.model.Room;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

public class FavoriteActivityTest extends AppTestCase {

	/** Taps the star of the room's title bar, checks the toast and the star it then shows, and waits for the gate's line */
	private void tapStar(String toast, int star, String stored) throws Exception {
		// Counts the matching lines printed before the tap, so the wait below needs a new one.
		int before = StubServers.printed(stored);
		RoomActivity room = enter(roomIntent("80081")).get();
		ImageView view = room.findViewById(R.id.room_favorite);
		assertTrue(view.isShown());
		view.performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The shown bitmap is compared pixel by pixel with the decoded resource, since the
		// drawable objects are never the same instance.
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(room.getResources(), star)));
		waitFor("the gate has it", () -> StubServers.printed(stored) > before);
		leaveRooms();
	}

	/** The ids in the grid of the favourites, opened from the side menu */
	private static String favourites(MainActivity main, boolean has80081) throws Exception {
		tapMenu(main, R.string.favorite);
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The wait ends only when the list's holding 80081 equals has80081, so both adding and
		// removing are awaited by the same call.
		waitFor("favourites from the server", () -> RoomManager.getInstance().getFavoriteRoomList() != null
				&& RoomManager.getInstance().getFavoriteRoomList().contains(new Room() {{ id = "80081"; }}) == has80081);
		GridView grid = favourites.findViewById(R.id.room_grid_gv_grid);
		// Every item has a child view once the grid has laid out all of them.
		waitFor("grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
		String ids = "";
		for (int i = 0; i < grid.getChildCount(); i++)
			ids += ((TextView) grid.getChildAt(i).findViewById(R.id.room_item_id)).getText() + " ";
		return ids;
	}

	@Test
	public void favouriteARoom() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login("lisi", "lisi1234");
		tapStar("关注成功", R.drawable.favorite_icon_yellow, " 收藏 80081");
		assertTrue(favourites(main, true).contains("80081 "));
		tapStar("取消关注", R.drawable.favorite_icon_white, " 取消收藏 80081");
		assertFalse(favourites(main, false).contains("80081 "));
	}
}
