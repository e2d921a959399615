/*
 * Opens every activity the package's manifest lists, with the extras its callers pass, turns every
 * page of each ViewPager it shows and checks that each hosted fragment got a view, collecting
 * fragment class names to compare with a fixed set. The extras are built from the first video and
 * text rooms, so the room lists and the guest login are awaited first. turnPages finds the pagers,
 * waits for their pages and turns each one; hidden skips pagers inside a hidden fragment, and
 * collect asserts a view for each fragment and its children. Three fragments with no host are then
 * added to a new MainActivity.
 */
package com.obmelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obmelix.AccountManager;
import com.obmelix.AppConfig;
import com.obmelix.AppTestCase;
import com.obmelix.RoomManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.fragment.ChatEditFragment;
import com.obmelix.fragment.HomeFragment;
import com.obmelix.fragment.RoomHotFragment;
import com.obmelix.helper.UrlPathHelper;
import com.obmelix.model.Room;
import com.obmelix.model.TextRoom;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ManifestActivitiesTest extends AppTestCase {

	/**
	 * Each activity of the manifest opens from an Intent with the extras its callers give it, and
	 * each fragment it hosts (every page of its pagers) gets its view: no resource is missing.
	 */
	@Test
	public void everyActivityAndItsFragmentsOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RoomManager rooms = RoomManager.getInstance();
		waitFor("room lists and the guest login", () -> rooms.getVideoRoomGroupList() != null
				&& rooms.getTextRoomGroupList() != null && AccountManager.getInstance().isLoginDone());
		Room room = rooms.getVideoRoomGroupList().get(0).getRoomList().get(0);
		TextRoom text = rooms.getTextRoomGroupList().get(0).getRoomList().get(0);
		// The address is added before the room goes into the intent below.
		text.addHostAddresses(AppConfig.host("172.16.41.96"), 22806); // as TextRoomGroupFragment does
		Map<String, Intent> intents = new HashMap<String, Intent>();
		intents.put("RoomActivity", new Intent().putExtra("roomid", room.getId()).putExtra("roomName", room.getName())
				.putExtra("addr", room.getAddr()));
		intents.put("TextRoomActivity", new Intent().putExtra(TextRoomActivity.EXTRA_NAME_TEXTROOM, text));
		intents.put("TextRoomHistoryActivity", new Intent().putExtra("roomId", text.getRoomId()).putExtra("lecturerId", text.getLecturerId()));
		intents.put("TextRoomKeypointActivity", new Intent().putExtra("roomId", text.getRoomId()).putExtra("viewpointId", text.getLecturerId()));
		intents.put("ViewpointActivity", new Intent().putExtra("roomId", text.getRoomId()).putExtra("viewpointId", 10010006L));
		intents.put("ImageBrowserActivity", new Intent().putExtra("url", UrlPathHelper.getRoomPicUrl(room.getIcon()))
				.putExtra("small", UrlPathHelper.getRoomPicUrl(room.getIcon())));

		TreeSet<String> fragments = new TreeSet<String>();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// Activities with no entry get a new empty Intent; setClassName points it at the
			// manifest's class in this package.
			Intent intent = intents.getOrDefault(type.getSimpleName(), new Intent()).setClassName(app, info.name);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			turnPages(controller.get(), info.name, fragments);
			// MainActivity shows the video tab first, so the text room tab is chosen and its
			// pagers turned too.
			if (controller.get() instanceof MainActivity) { // and the text rooms of its second tab
				controller.get().findViewById(R.id.main_rb_textroom).performClick();
				turnPages(controller.get(), "the text room tab", fragments);
			}
			// Each activity is paused, stopped and destroyed before the next one is built.
			controller.pause().stop().destroy();
		}
		// TreeSet equality ignores order, so only which fragment classes were seen matters, not
		// when.
		assertEquals(new TreeSet<String>(Arrays.asList("PersonalFragment", "RoomGridFragment", "RoomGroupFragment",
				"RoomHistoryFragment", "RoomSearchFragment", "TextRoomChatFragment", "TextRoomGroupFragment",
				"TextRoomHistoryFragment", "TextRoomKeypointFragment", "TextRoomMainFragment", "TextRoomMessageFragment",
				"TextRoomViewpointFragment", "VideoRoomMainFragment")),
				fragments);
		// the fragments no screen hosts yet open too
		Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment chatEdit = new ChatEditFragment();
		// commitNow attaches each fragment at once to MainActivity's fragment_container.
		for (Fragment f : new Fragment[] { new RoomHotFragment(), new HomeFragment(), chatEdit })
			host.getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commitNow();
		// Only chatEdit's view is asserted here after letting the main looper run.
		idleFor(100);
		assertNotNull(chatEdit.getView());
	}

	/** Waits for the pagers' pages (but those of a hidden fragment), then turns each page of every pager, collecting the fragments shown. */
	private static void turnPages(Activity activity, String name, Set<String> fragments) throws Exception {
		List<ViewPager> pagers = new ArrayList<ViewPager>();
		pagers(activity.getWindow().getDecorView(), pagers);
		// A pager is ready when it sits in a hidden fragment, or has an adapter and is either
		// shown or not backed by a FragmentViewPagerAdapter.
		waitFor(name + "'s pages", () -> pagers.stream().allMatch(p -> hidden(p) || p.getAdapter() != null
				&& (p.isShown() || !(p.getAdapter() instanceof FragmentViewPagerAdapter))));
		// The idle lets pending fragment transactions run so their views exist before they are
		// collected.
		idleFor(100);
		collect(activity, fragments);
		for (ViewPager pager : pagers)
			for (int i = 0; !hidden(pager) && i < pager.getAdapter().getCount(); i++) {
				// false sets the page at once, without a smooth scroll.
				pager.setCurrentItem(i, false);
				idleFor(100);
				collect(activity, fragments);
			}
	}

	/** The pager sits in a fragment that is hidden (as MainActivity's tab that is not chosen) */
	private static boolean hidden(View v) {
		// The view's context is cast to Activity, so a view with another context throws
		// ClassCastException.
		for (Fragment f : ((Activity) v.getContext()).getFragmentManager().getFragments())
			if (f.isHidden() && f.getView() != null && isInside(v, f.getView()))
				return true;
		return false;
	}

	private static boolean isInside(View v, View root) {
		// Walks up the parents until one is not a View, the top of the hierarchy.
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (p == root)
				return true;
		return false;
	}

	private static void collect(Activity activity, Set<String> out) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			collect(f, out);
			// Only one level of child fragments is read, which holds the pages of a pager inside a
			// fragment.
			for (Fragment page : f.getChildFragmentManager().getFragments())
				collect(page, out);
		}
	}

	private static void collect(Fragment f, Set<String> out) {
		// The failure message names the fragment that has no view.
		assertNotNull(f + " has no view", f.getView());
		out.add(f.getClass().getSimpleName());
	}

	private static void pagers(View v, List<ViewPager> out) {
		if (v instanceof ViewPager)
			out.add((ViewPager) v);
		// Walks the tree depth first, so pagers are listed in the order of the view tree.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			pagers(((ViewGroup) v).getChildAt(i), out);
	}
}
