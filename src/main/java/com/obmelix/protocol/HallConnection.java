/*
 * Fetches the room catalogue and a user's room history from an HTTP JSON endpoint, each request on
 * its own new thread, and hands the parsed result to a listener callback. requestRoomList first
 * indexes every readable room by id and then resolves each group's list of room ids against that
 * index. requestHistoryList builds the footprint and favourite arrays in the order the server
 * sends them. getRoom is the shared JSON-to-Room conversion. Callbacks run on the worker thread,
 * and any exception on the way means the listener is not called at all.
 */
package com.obmelix.protocol;

import android.annotation.SuppressLint;

import com.obmelix.model.Room;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer-keyed HashMap below triggers the Android lint hint to use SparseArray, which this
 * annotation silences.
 */
@SuppressLint("UseSparseArrays")
public class HallConnection {
	/**
	 * Inner, non-static class, so instances need an enclosing HallConnection; a rooms slot is null
	 * when the group names a room id absent from the room list.
	 */
	public class RoomGroup {
		public int id;
		public String name;
		public Room[] rooms;
	}

	public interface OnGetRoomListListener {
		void onGetRoomList(HashMap<Integer, RoomGroup> roomGroups);
	}

	public void requestRoomList(final OnGetRoomListListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpPost request = new HttpPost(
							"http://hall.example:8081/roomdata/room.php?act=roomdata");

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					String json = EntityUtils.toString(response.getEntity());
					// The connection manager is shut down only after EntityUtils has read the
					// whole body into the string.
					httpClient.getConnectionManager().shutdown();
					JSONObject result = new JSONObject(json);
					JSONObject arr = result.getJSONObject("arr");
					HashMap<String, Room> roomMap = new HashMap<String, Room>();
					{
						JSONArray room = arr.getJSONArray("room");
						for (int i = 0; i < room.length(); i++) {
							JSONObject aroom = room.getJSONObject(i);
							Room oroom = getRoom(aroom);
							// A room getRoom cannot read is left out; the others stay.
							if (oroom != null) {
								// A later room with the same id replaces the earlier one in the
								// index.
								roomMap.put(oroom.id, oroom);
							}
						}
					}

					HashMap<Integer, RoomGroup> roomGroupMap = new HashMap<Integer, RoomGroup>();
					{
						JSONObject group = arr.getJSONObject("group");
						Iterator<?> groupids = group.keys();
						while (groupids.hasNext()) {
							// The object key is only used for lookup; the map key comes from the
							// "groupid" field inside the group.
							String groupid = groupids.next().toString();
							JSONObject agroup = group.getJSONObject(groupid);
							JSONArray groupArr = agroup
									.getJSONArray("groupArr");
							RoomGroup oRoomGroup = new RoomGroup();
							// A non-numeric groupid throws NumberFormatException, which abandons
							// the whole request rather than one group.
							oRoomGroup.id = Integer.valueOf(agroup
									.getString("groupid"));
							oRoomGroup.name = agroup.getString("groupname");
							oRoomGroup.rooms = new Room[groupArr.length()];
							for (int i = 0; i < groupArr.length(); i++) {
								oRoomGroup.rooms[i] = roomMap.get(groupArr
										.getString(i));
							}
							roomGroupMap.put(oRoomGroup.id, oRoomGroup);
						}
					}

					// Invoked on the worker thread, so a UI listener must switch threads itself.
					listener.onGetRoomList(roomGroupMap);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public interface OnGetHistoryListener {
		void onGetHistory(Room[] history, Room[] favorite);
	}

	public void requestHistoryList(final int userId,
			final OnGetHistoryListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The user id goes only into the query string; the POST has no body.
					HttpPost request = new HttpPost(
							"http://hall.example:8081/roomdata/room.php?act=history&userid="
									+ userId);

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					String json = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					JSONObject result = new JSONObject(json);
					JSONObject arr;
					arr = result.getJSONObject("arr");

					JSONArray room = arr.getJSONArray("FootPrint");
					Room[] history = new Room[room.length()];
					for (int i = 0; i < room.length(); i++) {
						JSONObject aroom = room.getJSONObject(i);
						Room oroom = getRoom(aroom);
						// Unlike the room list, an unreadable entry stays as null at its index, so
						// history keeps the server's length.
						history[i] = oroom;
					}

					// "Collent" may be something other than an array when empty
					Object objCollent = arr.get("Collent");
					// For example, if "Collent" holds a string, arrlen is 0 and favorite is an
					// empty array; a missing key still throws and aborts.
					int arrlen = objCollent instanceof JSONArray ? ((JSONArray) objCollent)
							.length() : 0;
					objCollent = objCollent instanceof JSONArray ? (JSONArray) objCollent
							: null;

					Room[] favorite = new Room[arrlen];
					for (int i = 0; i < arrlen; i++) {
						JSONObject aroom = ((JSONArray) objCollent)
								.getJSONObject(i);
						Room oroom = getRoom(aroom);
						favorite[i] = oroom;
					}

					listener.onGetHistory(history, favorite);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Returns null if any of the five fields is missing, but a non-numeric ncount throws
	 * NumberFormatException past this catch into the caller's handler.
	 */
	private Room getRoom(JSONObject jroom) {
		Room room;
		try {
			room = new Room();
			room.id = jroom.getString("nvcbid");
			room.name = jroom.getString("cname");
			room.icon = jroom.getString("croompic");
			room.userCount = Integer.valueOf(jroom.getString("ncount"));
			room.addr = jroom.getString("cgateaddr");
		} catch (JSONException e) {
			e.printStackTrace();
			room = null;
		}
		return room;
	}

}
