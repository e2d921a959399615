package com.obmelix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.obmelix.packet.connection.HostAddress;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // no app start-up needed
public class RoomModelTest {

	private static Room room(String id, String name) {
		Room room = new Room();
		room.setId(id);
		room.setName(name);
		return room;
	}

	/** A room listed twice under one id is kept once by RoomGroup, and removed by an equal copy. */
	@Test
	public void roomGroupKeepsOneRoomPerId() {
		RoomGroup group = new RoomGroup();
		group.addRoom(room("80061", "A"));
		group.addRoom(room("80061", "A renamed"));
		group.addRoom(room("80062", "B"));
		assertEquals(2, group.getRoomCount());
		assertEquals("A", group.getRoom(0).getName());
		group.removeRoom(room("80061", null));
		assertEquals(Arrays.asList(room("80062", null)), group.getRoomList());
	}

	/** A text room crosses a Parcel (as an Intent extra does) with its addresses, duplicates dropped. */
	@Test
	public void textRoomParcelRoundTrip() {
		TextRoom room = new TextRoom();
		room.setRoomId(1001);
		room.setRoomName("直播室");
		room.setLiving(true);
		room.setIntroduce("intro");
		room.addHostAddresses("127.0.0.1", 22806);
		room.addHostAddresses("127.0.0.1", 22806);
		room.addHostAddresses("127.0.0.1", 22807);

		Parcel parcel = Parcel.obtain();
		room.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		TextRoom back = TextRoom.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(room, back);
		assertEquals("直播室", back.getRoomName());
		assertTrue(back.isLiving());
		assertEquals("intro", back.getIntroduce());
		assertEquals(Arrays.asList(new HostAddress("127.0.0.1", 22806), new HostAddress("127.0.0.1", 22807)),
				back.getHostAddressList());
	}
}
