package com.obmelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.helper.NetworkHelper;
import com.obmelix.helper.PreferenceHelper;
import com.obmelix.model.MenuItem;
import com.obmelix.model.Room;
import com.obmelix.protocol.Message;
import com.obmelix.protocol.RoomConnection;
import com.obmelix.protocol.Util;
import com.obmelix.util.MD5Util;
import com.talrator.jjcj.R;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/**
 * Base of the tests that run the app (JJCJApplication from the manifest) against the stand-in servers.
 * Answers arrive on network threads and are posted to the main looper, which the test runs by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.NewInstall.class)
public abstract class AppTestCase {
	/**
	 * The app as on a new install: Robolectric keeps PreferenceHelper's instance (and the last test's user in it)
	 * and NetworkHelper's (with the last test's application, which gets the connectivity broadcasts) from test
	 * to test, so they are dropped once before the app starts; a restart within a test keeps them.
	 */
	public static class NewInstall extends JJCJApplication {
		private boolean started;

		@Override
		public void onCreate() {
			if (!started) {
				started = true;
				try {
					for (Class<?> helper : new Class<?>[] { PreferenceHelper.class, NetworkHelper.class }) {
						Field instance = helper.getDeclaredField("instance");
						instance.setAccessible(true);
						instance.set(null, null);
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
			super.onCreate();
		}
	}


	/** Rooms entered and members joined by the test, left after it */
	private final List<ActivityController<RoomActivity>> rooms = new ArrayList<ActivityController<RoomActivity>>();
	private final List<RoomConnection> members = new ArrayList<RoomConnection>();

	@BeforeClass
	public static void startServers() {
		StubServers.ensureStarted();
	}

	/** Runs the main looper until the condition holds, for at most 20 s of real time. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Lets the app's delayed tasks of the next ms milliseconds run. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the picture downloads under way (view/ViewHelper's and RoomGridView's threads), then runs what they posted */
	protected static void picturesLoaded() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("LoadPicThread"))
				t.join(20_000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture server on a port of its own (returned): its first answer breaks off halfway, the later ones are whole */
	protected static int breakingPictureServer() throws Exception {
		byte[] png = new URL("http://" + StubServers.HOST + "/test/pic/whole.png").openStream().readAllBytes();
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(StubServers.HOST));
		Thread t = new Thread(() -> {
			for (int n = 0;; n++)
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[8192]);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(png.length) + "\r\n").getBytes());
					out.write(png, 0, n == 0 ? png.length / 2 : png.length);
					out.write((n == 0 ? "" : "\r\n0\r\n\r\n").getBytes());
				} catch (IOException e) {
					return;
				}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** Logs in through AccountManager as LoginActivity does, once the guest login of the start is done */
	protected static void login(String user, String password) throws Exception {
		waitFor("login at start", () -> AccountManager.getInstance().isLoginDone());
		AccountManager.getInstance().login(user, MD5Util.getMD5(password), null);
		waitFor("login of " + user, () -> AccountManager.getInstance().isLoginDone() && !AccountManager.getInstance().isGuest());
	}

	/** Makes the user a guest, as logging out and backing out of the login screen do */
	protected static void asGuest() throws Exception {
		waitFor("login at start", () -> AccountManager.getInstance().isLoginDone());
		if (!AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().logout();
			AccountManager.getInstance().guestLogin();
			waitFor("guest login", () -> AccountManager.getInstance().isLoginDone() && AccountManager.getInstance().isGuest());
		}
	}

	/** The intent a room grid cell starts (BaseRoomGridFragment.startRoomActivity) for the room of this id */
	protected static Intent roomIntent(String id) throws Exception {
		waitFor("room list and login", () -> RoomManager.getInstance().getServiceVideoRoomList() != null
				&& AccountManager.getInstance().isLoginDone());
		List<Room> rooms = new ArrayList<Room>(RoomManager.getInstance().searchRoom(id));
		rooms.addAll(RoomManager.getInstance().getServiceVideoRoomList());
		for (Room r : rooms)
			if (r.getId().equals(id))
				return new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("roomid", r.getId())
						.putExtra("roomName", r.getName()).putExtra("addr", r.getAddr());
		throw new AssertionError("no room " + id);
	}

	/** Starts RoomActivity with the intent a room cell gives; the room is left after the test */
	protected ActivityController<RoomActivity> open(Intent intent) {
		ActivityController<RoomActivity> c = Robolectric.buildActivity(RoomActivity.class, intent).setup();
		rooms.add(c);
		return c;
	}

	/** Opens the room and waits for the "joined" line */
	protected ActivityController<RoomActivity> enter(Intent intent) throws Exception {
		ActivityController<RoomActivity> c = open(intent);
		waitFor("joined", () -> texts(c.get(), R.id.room_content_chat).contains("加入房间成功"));
		return c;
	}

	/** Leaves the rooms by their back button and closes the members */
	public void leaveRooms() {
		for (ActivityController<RoomActivity> c : rooms)
			if (!c.get().isFinishing()) {
				c.get().findViewById(R.id.room_back).performClick();
				c.pause().stop().destroy();
			}
		for (RoomConnection m : members)
			m.close();
		idleFor(100);
	}

	/** Leaves the rooms and closes the test's windows, so that what the app's threads post later lays out no screen while the next test starts */
	@After
	public void endTest() {
		leaveRooms();
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		idleFor(100);
	}

	/** Another member of a video room, on the app's own RoomConnection; what it receives is added to seen */
	protected RoomConnection member(int userId, int roomId, List<Object> seen) throws Exception {
		RoomConnection c = new RoomConnection();
		c.setRoomListener((RoomConnection.RoomListener) Proxy.newProxyInstance(RoomConnection.class.getClassLoader(),
				new Class<?>[] { RoomConnection.RoomListener.class }, (p, m, a) -> {
					if (a != null)
						seen.add(a[0]);
					return null;
				}));
		c.addAddr(StubServers.HOST, 22774);
		Message.JoinRoomReq req = new Message.JoinRoomReq();
		req.userid = userId;
		req.vcbid = roomId;
		req.coremessagever = 10690001;
		req.userstate = 1;
		req.time = Util.time(0);
		req.crc32 = 15;
		req.crc32 = Util.crc32(req);
		c.requestJoinRoom(req);
		members.add(c);
		waitFor("member " + userId + " in room " + roomId, () -> seen.stream()
				.anyMatch(o -> o instanceof Message.JoinRoomResp && ((Message.JoinRoomResp) o).vcbid == roomId));
		return c;
	}

	/** Opens the side menu by the title bar's left icon and taps the item of this name */
	protected static void tapMenu(Activity main, int name) {
		main.findViewById(R.id.titlebar_iv_left_icon).performClick();
		ListView menu = main.findViewById(R.id.personal_lv_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuItem) menu.getAdapter().getItem(i)).getName().equals(main.getString(name)))
				menu.performItemClick(null, i, i);
	}

	/** The texts of the TextViews in the group of this id, one a line */
	protected static String texts(Activity activity, int id) {
		ViewGroup g = activity.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof TextView)
				sb.append(((TextView) g.getChildAt(i)).getText()).append('\n');
		return sb.toString();
	}

	/** A finger pulling the view down past its header and letting go. */
	protected static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 20, ys[i], 0));
	}
}
