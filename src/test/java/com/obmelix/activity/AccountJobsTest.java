/*
 * Drives the app under Robolectric through the account flows reached from the main screen's side
 * menu, checking screens, menu entries, toasts and AccountManager state. Small static helpers read
 * and type text, start MainActivity, list the menu entries, tap an entry and build the activity it
 * started, and log in directly through AccountManager; other test classes import several of them.
 * Asynchronous work is awaited with waitFor and idleFor from AppTestCase rather than by sleeping.
 * restart() clears RoomManager and reruns the application's onCreate, so the start-up loading and
 * login begin again in the same process.
 */
package com.obmelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.AppTestCase;
import com.obmelix.JJCJApplication;
import com.obmelix.RoomManager;
import com.obmelix.helper.LBSHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.model.MenuItem;
import com.obmelix.packet.connection.HostAddress;
import com.obmelix.util.MD5Util;
import com.obmelix.view.slidingmenu.SlidingMenu;
import com.talrator.jjcj.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the hall's side menu: start-up, log in (name, QQ, Weibo), details, log out, cache, update, exit. */
public class AccountJobsTest extends AppTestCase {

	/** Each test starts as a new install: the preferences kept by an earlier test in this sandbox are dropped (once, not on restart()). */
	static String str(int res) {
		// Resolves a string resource through the Robolectric application, so expected texts follow
		// the resources instead of being written out in the test.
		return RuntimeEnvironment.getApplication().getString(res);
	}

	static String text(Activity a, int id) {
		// The view is cast to TextView, so an id that names another kind of view throws
		// ClassCastException here.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static List<String> guestMenu() {
		// The four entries the side menu lists for a guest, in this order; callers compare this
		// with menuItems by list equality, so the order matters.
		return Arrays.asList(str(R.string.login), str(R.string.register), str(R.string.setting), str(R.string.helper));
	}

	static MainActivity startMain() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and are laid out before the caller looks them up.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static List<String> menuItems(MainActivity main) {
		// Reads the adapter's items rather than the child views, so entries scrolled out of sight
		// are counted too.
		ListView list = main.findViewById(R.id.personal_lv_menu);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((MenuItem) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Opens the side menu, taps the item and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T openFromMenu(MainActivity main, int item) {
		// The title bar's left icon opens the sliding menu before its item is clicked.
		main.findViewById(R.id.titlebar_iv_left_icon).performClick();
		// The position is found by the entry's shown name; when the name is not in the menu,
		// indexOf gives -1 and that is the position clicked.
		shadowOf((ListView) main.findViewById(R.id.personal_lv_menu)).performItemClick(menuItems(main).indexOf(str(item)));
		// The unchecked cast is only checked where the caller assigns the result, so a different
		// screen fails there with ClassCastException.
		return (T) follow(main);
	}

	/** Opens the screen the activity started last. */
	static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call reads
		// the next start; with nothing started it gives null and the line below throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent's component and the same intent is passed on, so the
			// new activity sees the extras its caller set.
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Rethrown as an AssertionError so the test fails without the helper declaring a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	static void logIn(String user, String password) throws Exception {
		// The password is hashed with MD5Util.getMD5 before the call, and no callback is given, so
		// completion is learned by polling below.
		AccountManager.getInstance().login(user, MD5Util.getMD5(password), null);
		// Both conditions are needed: isLoginDone alone is also true after the start-up guest
		// login.
		waitFor("login of " + user, () -> AccountManager.getInstance().isLoginDone() && !AccountManager.getInstance().isGuest());
	}

	/** What a new start of the process does again: JJCJApplication.onCreate, with the room data to fetch again. */
	private static void restart() {
		// Cleared first so onCreate fetches the room lists again rather than finding them already
		// loaded.
		RoomManager.getInstance().clearAll();
		((JJCJApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void startUpLoadsRoomsAndLogsInAsGuestThenAsTheLastUser() throws Exception {
		restart();
		MainActivity main = startMain();
		ViewPager pager = main.findViewById(R.id.videoroom_main_vp_pager);
		// The pager holds one page per video room group plus one more, e.g. three groups give four
		// pages.
		waitFor("room tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1
				&& RoomManager.getInstance().isTextRoomLoaded());
		assertEquals(RoomManager.getInstance().getVideoRoomGroupList().size() + 1, pager.getAdapter().getCount());
		assertFalse(RoomManager.getInstance().getTextRoomGroupList().isEmpty());
		// The start-up login is a guest login, shown by the default nick and the guest menu.
		waitFor("guest login", () -> AccountManager.getInstance().isLoginDone());
		assertTrue(AccountManager.getInstance().isGuest());
		assertEquals(str(R.string.text_default_nick), text(main, R.id.mydetail_tv_nick));
		assertEquals(guestMenu(), menuItems(main));

		// After a named login and a restart, the start-up logs in as that user without the login
		// screen, seen in the nick, the member menu and the id text.
		logIn("lisi", "lisi1234");
		restart();
		MainActivity again = startMain();
		waitFor("the last user's nick", () -> text(again, R.id.mydetail_tv_nick).equals("李四"));
		assertEquals(Arrays.asList(str(R.string.mydetail), str(R.string.favorite), str(R.string.setting), str(R.string.helper)), menuItems(again));
		assertEquals("1800002", text(again, R.id.mydetail_tv_level));
	}

	@Test
	public void loginIsTriedAgainWhenTheNetworkIsBackOrAfterALoginServerFailed() throws Exception {
		// The active network is kept so it can be put back after the offline start.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, the start-up login fails at once, so it is checked right after
		// restart without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		restart();
		assertTrue(AccountManager.getInstance().isLoginFailed());
		shadowOf(cm).setActiveNetworkInfo(up);
		// The connectivity broadcast is what starts the new attempt; putting the network info back
		// sends no broadcast by itself.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("guest login once the network is back", () -> AccountManager.getInstance().isLoginDone());

		// hostAddressList is a static field of LBSHelper, so get and set take null as the
		// instance; one unreachable local address makes the next login fail.
		Field hosts = LBSHelper.class.getDeclaredField("hostAddressList");
		hosts.setAccessible(true);
		Object servers = hosts.get(null);
		hosts.set(null, new ArrayList<HostAddress>(Arrays.asList(new HostAddress("127.0.0.1", 1))));
		AccountManager.getInstance().login(null, null, null);
		waitFor("failed login", () -> AccountManager.getInstance().isLoginFailed());
		// The saved hosts go back before the retry, so only an attempt made after this line can
		// succeed.
		hosts.set(null, servers);
		// Advances the clock ten seconds, within which the retry after the failed login server is
		// expected to have run.
		idleFor(10 * 1000);
		waitFor("guest login 10 s later", () -> AccountManager.getInstance().isLoginDone());
	}

	@Test
	public void logInByNameClosesTheScreenAndTheMenuShowsTheUser() throws Exception {
		MainActivity main = startMain();
		LoginActivity login = openFromMenu(main, R.string.login);
		type(login, R.id.login_et_username, "lisi");
		type(login, R.id.login_et_password, "lisi1234");
		login.findViewById(R.id.login_bt_login).performClick();
		// The login screen finishes itself after a successful login, with RESULT_OK as its result.
		waitFor("login screen closed", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		waitFor("nick in the menu", () -> text(main, R.id.mydetail_tv_nick).equals("李四"));
	}

	@Test
	public void emptyFieldsAreToastedAndAWrongPasswordShowsTheServersError() throws Exception {
		MainActivity main = startMain();
		// The start-up login is awaited first, so the isLoginDone check below shows the
		// empty-field clicks left the login state as it was.
		waitFor("start-up login", () -> AccountManager.getInstance().isLoginDone());
		LoginActivity login = openFromMenu(main, R.string.login);
		type(login, R.id.login_et_username, "");
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals(str(R.string.show_empty_username), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_username, "lisi");
		type(login, R.id.login_et_password, "");
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals(str(R.string.show_empty_password), ShadowToast.getTextOfLatestToast());
		// No ProgressDialog means the empty-field checks stopped before any request was sent.
		assertFalse("nothing is sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(AccountManager.getInstance().isLoginDone());

		type(login, R.id.login_et_password, "wrong-password");
		login.findViewById(R.id.login_bt_login).performClick();
		// The wrong password does reach the server, whose error comes back as a toast while the
		// screen stays open.
		waitFor("error toast", () -> str(R.string.error_invalid_username_password).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	/**
	 * Shared by the QQ and Weibo tests: the button alone completes the login here, marks it as a
	 * login by other, and the nick begins with the given prefix.
	 */
	private void logInByOther(int button, String nickPrefix) throws Exception {
		MainActivity main = startMain();
		LoginActivity login = openFromMenu(main, R.string.login);
		login.findViewById(button).performClick();
		waitFor("login screen closed", login::isFinishing);
		assertTrue(AccountManager.getInstance().isLoginByOther());
		waitFor("nick in the menu", () -> text(main, R.id.mydetail_tv_nick).startsWith(nickPrefix));
		assertEquals(str(R.string.mydetail), menuItems(main).get(0));
	}

	@Test
	public void logInWithQQ() throws Exception {
		logInByOther(R.id.login_ib_qq, "QQ用户");
	}

	@Test
	public void logInWithWeibo() throws Exception {
		logInByOther(R.id.login_ib_weibo, "微博用户");
	}

	@Test
	public void myDetailsShowTheLoginAnswer() throws Exception {
		MainActivity main = startMain();
		// Logged in after MainActivity is up, so its side menu already lists the member entries,
		// detail included.
		logIn("lisi", "lisi1234");
		MyDetailActivity detail = openFromMenu(main, R.string.mydetail);
		assertEquals("李四", text(detail, R.id.mydetail_tv_nick));
		// The level is shown as the third entry, index 2, of the user_level array.
		assertEquals(main.getResources().getStringArray(R.array.user_level)[2], text(detail, R.id.mydetail_tv_level));
		assertEquals("1800002", text(detail, R.id.mydetail_tv_userid));
		assertEquals("5", text(detail, R.id.mydetail_tv_nk));
		assertEquals("900", text(detail, R.id.mydetail_tv_nb));
		// each value shows whole, inside its row's padding
		for (int id : new int[] { R.id.mydetail_tv_nick, R.id.mydetail_tv_level, R.id.mydetail_tv_userid, R.id.mydetail_tv_nk, R.id.mydetail_tv_nb }) {
			// The value's direct parent is taken as its row.
			View value = detail.findViewById(id), row = (View) value.getParent();
			// A width of zero would mean the value was never laid out; a right edge past the row's
			// right padding would mean it is cut off.
			assertTrue(value.getWidth() > 0 && value.getRight() <= row.getWidth() - row.getPaddingRight());
		}
	}

	@Test
	public void logOutBringsBackLoginAndTheRandomJoinPanel() throws Exception {
		MainActivity main = startMain();
		logIn("lisi", "lisi1234");
		SettingActivity setting = openFromMenu(main, R.string.setting);
		// The bottom block holding the log-out entry shows only for a logged-in user.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_ll_bottom).getVisibility());
		setting.findViewById(R.id.setting_ll_logout).performClick();
		assertTrue(setting.isFinishing());
		// The setting screen's result is handed to MainActivity here, which then starts the login
		// screen and goes back to the guest menu and nick.
		shadowOf(main).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(guestMenu(), menuItems(main));
		assertEquals(str(R.string.text_default_nick), text(main, R.id.mydetail_tv_nick));
		ViewPager pager = main.findViewById(R.id.videoroom_main_vp_pager);
		waitFor("room tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
		// The last page of the pager is the history tab, where the random-join panel shows for a
		// guest.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor("history tab", () -> main.findViewById(R.id.room_random_ll_random) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.room_random_ll_random).getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheVolleyFolder() throws Exception {
		MainActivity main = startMain();
		SettingActivity setting = openFromMenu(main, R.string.setting);
		// mCacheFilePath is a private instance field of VolleyHelper, read by reflection to find
		// the cache folder.
		Field path = VolleyHelper.class.getDeclaredField("mCacheFilePath");
		path.setAccessible(true);
		File folder = new File((String) path.get(VolleyHelper.getInstance()));
		// The folder is made and given one file so that emptying it can be seen.
		folder.mkdirs();
		assertTrue(new File(folder, "entry").createNewFile());
		// Position 0 of the setting list is the clear-cache entry.
		shadowOf((ListView) setting.findViewById(R.id.setting_lv_menu)).performItemClick(0);
		waitFor("toast", () -> str(R.string.cache_deleted).equals(ShadowToast.getTextOfLatestToast()));
		// Only the folder's entries are gone; the folder itself is still there to list.
		assertEquals(0, folder.list().length);
	}

	@Test
	public void updateCheckShowsTheNewVersionAndAboutSaysWhenThereIsNone() throws Exception {
		MainActivity main = startMain();
		// MainActivity checks for an update by itself on start; the server data offers 1.6 with
		// its change notes as title and message.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().contains("1.6"));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("文字直播间可以按日期看历史"));
		dialog.dismiss();

		// the installed version is now the newest one in the server's data
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 6;
		SettingActivity setting = openFromMenu(main, R.string.setting);
		// Position 1 of the setting list opens the about screen.
		shadowOf((ListView) setting.findViewById(R.id.setting_lv_menu)).performItemClick(1);
		AboutActivity about = (AboutActivity) follow(setting);
		about.findViewById(R.id.about_bt_check_update).performClick();
		waitFor("no-update toast", () -> str(R.string.show_update_no).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is still the dismissed one, so the manual check opened none.
		assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backClosesTheOpenMenuThenAsksAgainBeforeExit() {
		MainActivity main = startMain();
		// The SlidingMenu wraps the content view as its first child.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		main.findViewById(R.id.titlebar_iv_left_icon).performClick();
		assertTrue(menu.isMenuShowing());
		// The first back press only closes the open menu, so no toast is shown.
		main.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		// With the menu closed, back shows the exit prompt toast instead of leaving.
		assertEquals(str(R.string.show_exit), ShadowToast.getTextOfLatestToast());
	}
}
