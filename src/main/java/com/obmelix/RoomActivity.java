/*
 * Joins a live chat room over a RoomConnection, plays the stream of the user currently on the
 * microphone in a VideoPlayerTcp, and shows three swipeable pages (public chat, private chat,
 * broadcasts and notices) plus a user list. onCreate reads the room id, room name and server list
 * from the intent, sends the join request and then wires up the views. Server events come back
 * through the RoomListener callbacks, which fill userList and pubMicStateList and append message
 * views to the pages. One Handler runs the deferred UI work: scrolling, showing the face pager,
 * hiding overlays and delayed playback. Chat input stays disabled until onGetUserListFinished
 * enables it, and an IO error disables it again and starts a rejoin.
 */
package com.obmelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelix.helper.PreferenceHelper;
import com.obmelix.model.Account;
import com.obmelix.model.Room;
import com.obmelix.protocol.Message.AdKeywordInfo;
import com.obmelix.protocol.Message.CMDRoomAndSubRoomIdNoty;
import com.obmelix.protocol.Message.ForbidUserChat;
import com.obmelix.protocol.Message.JoinRoomErr;
import com.obmelix.protocol.Message.JoinRoomReq;
import com.obmelix.protocol.Message.JoinRoomResp;
import com.obmelix.protocol.Message.RoborTeacherIdNoty;
import com.obmelix.protocol.Message.RoomChatMsg;
import com.obmelix.protocol.Message.RoomNotice;
import com.obmelix.protocol.Message.RoomPubMicState;
import com.obmelix.protocol.Message.RoomUserInfo;
import com.obmelix.protocol.Message.SysCastNotice;
import com.obmelix.protocol.Message.TradeGiftRecord;
import com.obmelix.protocol.Message.UserAliasState;
import com.obmelix.protocol.Message.UserExitRoomInfo;
import com.obmelix.protocol.Message.UserKickoutRoomInfo;
import com.obmelix.protocol.Message.UserMicState;
import com.obmelix.protocol.RoomConnection;
import com.obmelix.protocol.RoomConnection.RoomListener;
import com.obmelix.protocol.Util;
import com.obmelix.view.ChatEditText;
import com.obmelix.view.ChatTextView;
import com.obmelix.view.GifCache;
import com.obmelix.view.VerticalImageSpan;
import com.obmelix.view.VideoPlayerTcp;
import com.obmelix.view.ViewFlow;
import com.obmelix.view.ViewHelper;
import com.obmelix.view.ViewHelper.ImageLoadCallback;
import com.talrator.jjcj.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class RoomActivity extends Activity implements RoomListener {
	/**
	 * Number of pages in the pager, indexed by the CHAT, CHAT_ME and GG constants (0, 1, 2); the
	 * tab cursor is one third of the pager width to match.
	 */
	private static final int PAGE_COUNT = 3;
	/**
	 * Checked in onActivityResult, where RESULT_OK with this code restarts the activity for the
	 * new login.
	 */
	private final static int REQUEST_CODE_LOGIN = 1;
	/**
	 * Formats the local time stamped on every broadcast item built by addWebView.
	 */
	private DateFormat simpleDateFormat;

	/**
	 * The listener and the activity's handler are attached in onCreate before the first join
	 * request is sent.
	 */
	private RoomConnection roomConn = new RoomConnection();
	/**
	 * Parsed from the "roomid" string extra; it is also the key passed to videoPlayer.connect.
	 */
	private int roomId;
	private String roomName;

	private boolean isFavorite;// 是否已关注
	/**
	 * Set by toggleVideoMode; onResume reopens video only while this is false.
	 */
	private boolean audioMode;// 声音模式（不播放图象）

	private ViewGroup videoFrame;
	private VideoPlayerTcp videoPlayer;
	private ViewGroup titleOverlay;
	private ViewGroup playOverlay;
	private ImageView favoriteView;
	private ImageView videoMode;
	private ImageView screenMode;
	private ViewGroup rootFrame;
	private ViewGroup msgFrame;
	private ViewFlow pagesFrame;
	private ViewGroup passwordFrame;
	private EditText passwordEditor;
	private ViewGroup chatInputFrame;
	private Drawable faceIcon;
	private Drawable keyboardIcon;
	private ImageButton faceButton;
	private ChatEditText chatEditor;
	private TextView sendButton;
	private ViewPager facePager;
	private ImageView chatToArrow;
	private TextView txtChatTo;
	private ImageView clearChatToButton;

	private ImageView giftButton;
	private ListView contentUser;

	private View pageCursor;
	/**
	 * Pool of 200 message views inflated up front and reused round-robin for the public chat page;
	 * its length also caps the number of children on any chat page in addChatView.
	 */
	private ChatTextView[] chatViews;
	private PageView[] page;
	private Drawable favoriteYellow;
	private Drawable favoriteWhite;
	private Drawable videoNone;
	private Drawable videoNormal;
	private Drawable screenFull;
	private Drawable screenNormal;
	private Drawable userSfNormal;
	private Drawable userSfZhuan;
	private Drawable userSfGuan;
	private Drawable userMic;
	private Drawable guanChat;
	private Bitmap defaultHeadIcon;
	private ViewGroup userFrame;
	/**
	 * On-mic entries; null until onGetRoomPubMicState replaces the whole list or onMicStateNotify
	 * creates it, then edited in place by onMicStateNotify.
	 */
	private List<RoomPubMicState> pubMicStateList;
	/**
	 * Set by onGetMainRoomId and reset to 0 by checkOnMic when nobody is on the mic; playback is
	 * scheduled only when both this and micUser are nonzero.
	 */
	private int mainRoomId;
	/**
	 * User id whose stream is played; 0 means nobody is on the mic.
	 */
	private int micUser;
	/**
	 * Counts IO errors that arrive within 35 s of the one before; a nonzero value when
	 * onGetUserListFinished runs selects the reconnect wording instead of the join wording.
	 */
	int ioErrorCount;

	/**
	 * Null until onJoinRoomResp; sending chat, favoriting and isManager all check it first.
	 */
	private JoinRoomResp roomInfo;
	private int userId;
	/**
	 * Becomes true after the first password-required error, so the retry toast appears only on the
	 * second and later prompts.
	 */
	private boolean hasError;
	/**
	 * Kept so that the rejoin in onIOErr sends the same room password again.
	 */
	private String roomPassword;
	private InputMethodManager imm;
	/**
	 * Time of the last chat actually sent; sendChatMessage refuses a new send within 3000 ms of
	 * it.
	 */
	private long lastSendTime;
	private Activity context;

	private int blueColor;

	/**
	 * Views for one page: the scroll container, the content group that message views are appended
	 * to, the tab title, the page root, and a marker shown when a message arrives on a page that
	 * is not current.
	 */
	private class PageView {
		ViewGroup scroll;
		ViewGroup content;
		TextView title;
		ViewGroup root;
		View newNotify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room);
		context = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// All dp conversions below (the 270 dp video height, the 2 dp drag threshold, the 100 dp
		// keyboard test) multiply by this density.
		density = getResources().getDisplayMetrics().density;
		simpleDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss", Locale.CHINA);
		roomConn.setRoomListener(this);
		roomConn.setUIHandler(handler);
		Intent intent = getIntent();
		// Integer.valueOf throws NumberFormatException if the extra is missing or not numeric.
		roomId = Integer.valueOf(intent.getStringExtra("roomid"));
		roomName = intent.getStringExtra("roomName");
		((TextView) findViewById(R.id.room_name)).setText(roomName + " " + roomId);
		Resources res = getResources();
		blueColor = res.getColor(R.color.common_blue);
		defaultHeadIcon = ViewHelper.decodeBitmapFromAssets(this, "headicon/", "defaultHead_2.png");
		faceIcon = res.getDrawable(R.drawable.room_face_icon);
		keyboardIcon = res.getDrawable(R.drawable.room_keyboard_icon);
		favoriteWhite = res.getDrawable(R.drawable.favorite_icon_white);
		favoriteYellow = res.getDrawable(R.drawable.favorite_icon_yellow);
		videoNone = res.getDrawable(R.drawable.player_no_video);
		videoNormal = res.getDrawable(R.drawable.player_normal_video);
		screenFull = res.getDrawable(R.drawable.player_screen_full);
		screenNormal = res.getDrawable(R.drawable.player_screen_normal);
		userSfNormal = res.getDrawable(R.drawable.user_sf_normal);
		userSfGuan = res.getDrawable(R.drawable.user_sf_guang);
		userSfZhuan = res.getDrawable(R.drawable.user_sf_zhuan);
		userMic = res.getDrawable(R.drawable.user_mic);
		// Same resource as userSfGuan but a separate drawable shrunk to 85% for inline use in chat
		// text; for example, an intrinsic 40x20 icon gets bounds 34x17.
		guanChat = res.getDrawable(R.drawable.user_sf_guang);
		guanChat.setBounds(0, 0, (int) (guanChat.getIntrinsicWidth() * 0.85), (int) (guanChat.getIntrinsicHeight() * 0.85));

		userId = AccountManager.getInstance().getLastUserId();
		// A zero id means no user has logged in successfully; the activity finishes without
		// looking up any view, so every view field stays null and onDestroy must check page.
		if (userId == 0) {
			finish(); // 没有一个曾经登陆过成功的userID
		} else {
			// requestJoinRoom touches only userList, the adapter and the connection, not views, so
			// it can run before the lookups below.
			requestJoinRoom(userId, null);

			rootFrame = (ViewGroup) findViewById(R.id.room_root);
			userFrame = (ViewGroup) findViewById(R.id.tab_user);
			msgFrame = (ViewGroup) findViewById(R.id.room_msg_frame);
			titleOverlay = (ViewGroup) findViewById(R.id.room_title_overlay);
			pagesFrame = (ViewFlow) findViewById(R.id.room_pages_frame);
			pagesFrame.setOnPageChangeListener(pageChanger);
			videoFrame = (ViewGroup) findViewById(R.id.video_frame);
			
			videoPlayer = (VideoPlayerTcp) findViewById(R.id.video_player);
			// Connects the player with the room id as key; checkOnMic reconnects the same way on
			// later mic changes.
			videoPlayer.connect(String.valueOf(roomId));
			videoPlayer.setOnTouchListener(playerToucher);

			ViewGroup chatToFrame = (ViewGroup) findViewById(R.id.room_chat_to_frame);
			chatToFrame.setOnClickListener(buttonClicker);
			txtChatTo = (TextView) chatToFrame.findViewById(R.id.room_chat_to);
			chatToArrow = (ImageView) chatToFrame.findViewById(R.id.room_chat_to_arrow);
			clearChatToButton = (ImageView) chatToFrame.findViewById(R.id.room_x_at);
			clearChatToButton.setOnClickListener(buttonClicker);

			chatEditor = (ChatEditText) findViewById(R.id.message_edit);
			chatEditor.setFocusableInTouchMode(true);
			chatEditor.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			chatEditor.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the editor switches from the face pager to the system keyboard;
					// returning false lets the EditText still handle the touch for focus and
					// cursor placement.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						showInputMethod(true);
					}
					return false;
				}
			});
			facePager = (ViewPager) findViewById(R.id.room_face_pager);
			facePager.setAdapter(facePagerAdapter);
			chatInputFrame = (ViewGroup) findViewById(R.id.room_chat_input_frame);
			// Records the input frame's height at its first layout into inputFrameSize, which
			// showInputMethod compares against.
			chatInputFrame.addOnLayoutChangeListener(onFirstLayoutListener);
			passwordFrame = (ViewGroup) findViewById(R.id.room_password_frame);
			passwordEditor = (EditText) passwordFrame.findViewById(R.id.room_password_editor);
			passwordFrame.findViewById(R.id.room_password_ok).setOnClickListener(buttonClicker);
			passwordFrame.findViewById(R.id.room_password_cancel).setOnClickListener(buttonClicker);
			faceButton = (ImageButton) findViewById(R.id.room_send_face_btn);
			faceButton.setOnClickListener(buttonClicker);
			faceButton.setImageDrawable(faceIcon);
			sendButton = (TextView) findViewById(R.id.room_send_chat_btn);
			sendButton.setOnClickListener(buttonClicker);
			giftButton = (ImageView) findViewById(R.id.room_send_gift_btn);
			giftButton.setOnClickListener(buttonClicker);
			// The gift button is both clickable and draggable: moveViewTouch consumes a gesture
			// only once it has become a drag, so a plain tap still reaches buttonClicker.
			giftButton.setOnTouchListener(moveViewTouch);
			// Moves the gift button to its saved position after the first layout, when the pager
			// and chat sizes are known.
			giftButton.addOnLayoutChangeListener(giftFirstLayoutListener);
			favoriteView = (ImageView) titleOverlay.findViewById(R.id.room_favorite);
			favoriteView.setOnClickListener(buttonClicker);
			titleOverlay.findViewById(R.id.room_back).setOnClickListener(buttonClicker);
			playOverlay = (ViewGroup) findViewById(R.id.room_palyer_overlay);
			videoMode = (ImageView) playOverlay.findViewById(R.id.player_video_mode);
			videoMode.setOnClickListener(buttonClicker);
			// The videoNone image stands for "video on"; toggleVideoMode reads the current
			// drawable as its state.
			videoMode.setImageDrawable(videoNone);
			screenMode = (ImageView) playOverlay.findViewById(R.id.player_screen_mode);
			screenMode.setOnClickListener(buttonClicker);
			contentUser = (ListView) findViewById(R.id.room_user_list);

			TextView txtChat = (TextView) findViewById(R.id.tab_txt_chat);
			TextView txtChatMe = (TextView) findViewById(R.id.tab_txt_chat_me);
			TextView txtGG = (TextView) findViewById(R.id.tab_txt_gg);
			TextView txtUser = (TextView) findViewById(R.id.tab_txt_user);
			txtChat.setOnClickListener(tabTextClicker);
			txtChatMe.setOnClickListener(tabTextClicker);
			txtGG.setOnClickListener(tabTextClicker);
			// The user tab opens the user list through buttonClicker instead of paging, so it gets
			// no page tag.
			txtUser.setOnClickListener(buttonClicker);
			// The tags hold page indexes that tabTextClicker passes to the pager.
			txtChat.setTag(CHAT);
			txtChatMe.setTag(CHAT_ME);
			txtGG.setTag(GG);
			pageCursor = findViewById(R.id.room_tab_cursor);

			chatViews = new ChatTextView[200];
			for (int i = 0; i < chatViews.length; i++) {
				chatViews[i] = (ChatTextView) getLayoutInflater().inflate(R.layout.room_message_item, null);
			}

			page = new PageView[PAGE_COUNT];
			page[CHAT] = new PageView();
			page[CHAT].title = txtChat;
			page[CHAT].root = (ViewGroup) findViewById(R.id.tab_chat);
			page[CHAT].scroll = (ViewGroup) findViewById(R.id.scroll_view_chat);
			page[CHAT].content = (ViewGroup) findViewById(R.id.room_content_chat);
			page[CHAT].newNotify = findViewById(R.id.tab_txt_chat_new);

			page[CHAT_ME] = new PageView();
			page[CHAT_ME].title = txtChatMe;
			page[CHAT_ME].root = (ViewGroup) findViewById(R.id.tab_chat_me);
			page[CHAT_ME].scroll = (ViewGroup) findViewById(R.id.scroll_view_chat_me);
			page[CHAT_ME].content = (ViewGroup) findViewById(R.id.room_content_chat_me);
			page[CHAT_ME].newNotify = findViewById(R.id.tab_txt_chat_me_new);

			page[GG] = new PageView();
			page[GG].title = txtGG;
			page[GG].root = (ViewGroup) findViewById(R.id.tab_gg);
			page[GG].scroll = (ViewGroup) findViewById(R.id.scroll_view_gg);
			page[GG].content = (ViewGroup) findViewById(R.id.room_content_gg);
			page[GG].newNotify = findViewById(R.id.tab_txt_gg_new);

			// Starts on the public chat page with input and paging disabled until
			// onGetUserListFinished enables them.
			selectPage(CHAT);
			ViewHelper.enableView(chatInputFrame, false);
			ViewHelper.enableView(pagesFrame, false);
			// Placeholder status line shown in the public chat while the room data loads.
			addChatView(page[CHAT].content, "[\u7cfb\u7edf\u6d88\u606f] \u6b63\u5728\u52a0\u8f7d\u623f\u95f4\u6570\u636e...");
		}
	}

	/**
	 * Hides the status bar and navigation bar in landscape and restores them in portrait. It reads
	 * the current configuration, so it must run after the orientation change has taken effect, as
	 * it does from onConfigurationChanged. Window flags need API 16 and the navigation flag needs
	 * API 14.
	 */
	private void toggleHideyBar() {

		boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (Build.VERSION.SDK_INT >= 16) {
			// Note that system bars will only be "visible" if none of the LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are
			// set.
			if (!isPort) {
				// hide status bar
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		if (Build.VERSION.SDK_INT >= 14) {
			if (!isPort) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			} else {
				newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}

	/**
	 * Requests the opposite of the current orientation; the layout for each orientation is applied
	 * in onConfigurationChanged.
	 */
	private void toggleScreenMode() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPort) {
			pagesFrame.setCurrentItem(CHAT, true);
			msgFrame.setVisibility(View.VISIBLE);
			chatInputFrame.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = (int) (270.0f * density + 0.5);
			videoFrame.setLayoutParams(lp);
			screenMode.setImageDrawable(screenFull);
		} else {
			msgFrame.setVisibility(View.GONE);
			chatInputFrame.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoFrame.setLayoutParams(lp);
			screenMode.setImageDrawable(screenNormal);
		}
		toggleHideyBar();
		handler.sendEmptyMessageDelayed(MSG_START_RENDER, 700);
	}

	/**
	 * Builds and sends the join request. The "addr" extra holds "host:port" pairs separated by
	 * ';', so "a:8000;b:8001" adds two addresses in that order. Calling it again, as the password
	 * dialog and onIOErr do, rebuilds the address list and user list from scratch.
	 */
	private void requestJoinRoom(int userId, String roomPassword) {
		this.roomPassword = roomPassword;
		// The user list restarts empty for each join, since onGetUserList only appends.
		userList.clear();
		updateUserListView();
		String[] addrArr = getIntent().getStringExtra("addr").split(";");
		roomConn.clearAddr();
		for (String s : addrArr) {
			// An entry without ':' makes ipport[1] throw ArrayIndexOutOfBoundsException, and a
			// non-numeric port throws NumberFormatException.
			String[] ipport = s.split(":");
			String ip = ipport[0];
			int port = Integer.valueOf(ipport[1]);
			roomConn.addAddr(ip, port);
		}
		JoinRoomReq req = new JoinRoomReq();
		req.userid = userId;
		req.vcbid = roomId;
		req.coremessagever = 10690001;
		req.userstate = 1;
		if (AccountManager.getInstance().isLoginByOther()) {
			req.bloginSource = 1;
		} else {
			req.bloginSource = 0;
		}
		String password = AccountManager.getInstance().getLastPassword();
		// The password bytes (platform default charset) are copied into the fixed cuserpwd buffer;
		// a password longer than the buffer makes arraycopy throw.
		if (password != null) {
			byte[] buf = password.getBytes();
			System.arraycopy(buf, 0, req.cuserpwd, 0, buf.length);
		}
		if (roomPassword != null) {
			// The room password is copied into croompwd in the same way after conversion by
			// Util.tobytes.
			byte[] pwd = Util.tobytes(roomPassword);
			System.arraycopy(pwd, 0, req.croompwd, 0, pwd.length);
		}

		// The checksum is computed over the whole request, so every other field, including the
		// time, must be set before this step; the computed value then replaces the preset 15.
		req.time = Util.time(0);
		req.crc32 = 15;
		req.crc32 = Util.crc32(req);
		roomConn.requestJoinRoom(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("room:" + requestCode + ":" + resultCode);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
			videoPlayer.stopPlay();
			onDestroy();
			finish();
			Intent intent = new Intent();
			intent.putExtra("roomid", String.valueOf(roomId));
			intent.putExtra("roomName", roomName);
			intent.putExtra("addr", getIntent().getStringExtra("addr"));
			intent.setClass(this, RoomActivity.class);
			startActivityForResult(intent, CHAT);
			// user has login
		}
	}

	/**
	 * Sends only when the room is joined, the text is non-empty and more than 3000 ms have passed
	 * since the last send; for example, a send at 10000 ms followed by one at 12500 ms gets the
	 * rate toast. Guests may speak only in room 10000. Exceptions are printed and swallowed.
	 */
	private void sendChatMessage(CharSequence text) {
		if (roomInfo != null && text != null && text.length() > 0) {
			if (System.currentTimeMillis() - lastSendTime > 3000) {
				try {
					Account account = AccountManager.getInstance().getAccount();
					if (!account.isGuest() || roomId == 10000) {
						lastSendTime = System.currentTimeMillis();
						RoomChatMsg req = new RoomChatMsg();
						// The target is talkTo on the public page and talkToMe on any other page;
						// with no target, toid is 0 and toalias keeps its default.
						RoomUserInfo user = currentPage == CHAT ? talkTo : talkToMe;
						req.vcbid = roomInfo.vcbid;
						req.srcid = account.getUserId();
						Util.strcpy(req.srcalias, account.getNick());
						req.srcviplevel = account.getVipLevel();
						req.toid = user != null ? user.userid : 0;
						req.toalias = user == null ? req.toalias : user.useralias;
						req.msgtype = 0;
						req.content = Util.tocstr(text.toString());
						// The length of the converted content array, cast to short.
						req.textlen = (short) req.content.length;
						req.vcbname = roomInfo.cname;
						req.tocbid = roomInfo.vcbid;
						req.tocbname = roomInfo.cname;
						// After sending, the message goes through onChatNotify, the same path as
						// received messages, so it appears on the pages.
						roomConn.sendChatMessage(req);
						onChatNotify(req);

						// The editor is cleared and its face flag reset only after a real send, so
						// a refused send keeps the text.
						chatEditor.setText("");
						chatEditor.requestFocus();
						chatEditor.setHasFace(false);
					} else {
						makeToast("\u5fc5\u987b\u5148\u767b\u5f55\u624d\u80fd\u53d1\u8a00\u3002");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				makeToast("\u60a8\u53d1\u9001\u7684\u9891\u7387\u592a\u5feb\u4e86");
			}
		}
	}

	/**
	 * Sends -1 to remove or 1 to add the room to favorites, then flips the local flag and the star
	 * icon at once without waiting for a reply.
	 */
	private void favoriteRoom() {
		if (roomInfo != null) {
			int action = isFavorite ? -1 : 1;
			roomConn.favoriteRoom(userId, roomInfo.vcbid, action);
			makeToast(isFavorite ? "\u53d6\u6d88\u5173\u6ce8" : "\u5173\u6ce8\u6210\u529f");
			isFavorite = isFavorite ? false : true;
			updateUI();
		}
	}

	/**
	 * Requires roomInfo, so it is called only from onJoinRoomResp. Room ids are compared as
	 * strings against Room.getId; a null favorite list gives false.
	 */
	private boolean getFavorite() {
		List<Room> favorite = RoomManager.getInstance().getFavoriteRoomList();
		if (favorite != null) {
			String roomid = String.valueOf(roomInfo.vcbid);
			for (Room room : favorite) {
				if (roomid.equals(room.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void updateUI() {
		favoriteView.setImageDrawable(isFavorite ? favoriteYellow : favoriteWhite);
		((TextView) findViewById(R.id.room_name)).setText(roomName + " " + roomId);
	}

	/**
	 * Redraws only the message views that are shown, after a page scroll or after the user list
	 * closes over a chat page.
	 */
	private void invalidateChat(ViewGroup chatView) {
		for(int i = chatView.getChildCount()-1;i>=0;i--) {
			View view = chatView.getChildAt(i);
			if (view.isShown()) {
				chatView.getChildAt(i).invalidate();
			}
		}
	}

	private int currentPage = -1;
	private OnClickListener tabTextClicker = new OnClickListener() {
		@Override
		public void onClick(View tabTxt) {
			// Clearing the record makes the next selectPage run its full setup even for the same
			// index.
			currentPage = -1;
			pagesFrame.setCurrentItem((Integer) tabTxt.getTag(), true);
		}
	};

	private OnPageChangeListener pageChanger = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectPage(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The cursor is one third of the pager width and its left edge is width/3 times the
			// offset; for example, width 1080 and offset 0.5 give left 180.
			int width = pagesFrame.getMeasuredWidth();
			int width3 = width / 3;
			int left = (int) (width3 * positionOffset);
			pageCursor.layout(left, pageCursor.getTop(), left + width3, pageCursor.getBottom());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// On every scroll-state change while a chat page is current, that page scrolls to its
			// bottom and redraws.
			if (currentPage == CHAT || currentPage == CHAT_ME) {
				handler.sendEmptyMessage(MSG_SCROLL_CHAT);
				invalidateChat(page[currentPage].content);
			}
		}
	};

	/**
	 * Always hides the user list. When the page actually changes, it marks the tab selected and,
	 * for chat pages, shows the input and updates the target label; for the GG page it hides the
	 * input and keyboard. It then clears the page's new-message marker. The loop leaves every page
	 * root visible.
	 */
	private void selectPage(int selected) {
		pagesFrame.setVisibility(View.VISIBLE);
		userFrame.setVisibility(View.GONE);
		if (currentPage != selected) {
			currentPage = selected;
			for (int i = 0; i < PAGE_COUNT; i++) {
				page[i].root.setVisibility(View.VISIBLE);
				page[i].title.setSelected(false);
			}
			page[selected].root.requestLayout();
			page[selected].root.setVisibility(View.VISIBLE);
			page[selected].title.setSelected(true);
			if (selected == CHAT || selected == CHAT_ME) {
				chatInputFrame.setVisibility(View.VISIBLE);
				chatEditor.requestFocus();
				// The default private target is the first entry of userList, which after sorting
				// is the highest VIP level.
				if (selected == CHAT_ME && talkToMe == null && userList.size() > 0) {
					talkToMe = userList.get(0);
				}
				talkTo(selected == CHAT ? talkTo : talkToMe);
			} else {
				chatInputFrame.setVisibility(View.GONE);
				hideInputMethod();
			}
			page[selected].newNotify.setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls the current page's ScrollView to content height minus viewport height; for example,
	 * 3000 px of content in an 800 px viewport targets 2200.
	 */
	private void scrollToBottom() {
		ViewGroup v = page[currentPage].scroll;
		int dispheight = v.getMeasuredHeight();
		if (v instanceof ScrollView) {
			ScrollView sv = (ScrollView) v;
			int contentHeight = v.getChildAt(0).getHeight();
			int to = contentHeight - dispheight;
			sv.smoothScrollTo(0, to);
		}
	}

	/**
	 * Auto-scrolls only when the reader is within 20 px of the bottom or the target is under 50 dp
	 * (under 100 px at density 2), so someone reading older messages keeps their place. The scroll
	 * is queued through the handler rather than run at once.
	 */
	private void scrollToBottomDelayed() {
		ViewGroup v = page[currentPage].scroll;
		int dispheight = v.getMeasuredHeight();
		if (v instanceof ScrollView) {
			ScrollView sv = (ScrollView) v;
			int contentHeight = v.getChildAt(0).getHeight();
			int to = contentHeight - dispheight;
			int sy = sv.getScrollY();
			if (Math.abs(sy - to) < 20 || to < 50 * density) {
				handler.sendEmptyMessage(MSG_SCROLL_CHAT);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Video reopens only when someone is on the mic and audio-only mode is off; audio reopens
		// whenever someone is on the mic. This undoes what onStop closed.
		if (micUser != 0 && !audioMode) {
			videoPlayer.openVideo();
		}
		if (micUser != 0) {
			videoPlayer.openAudio();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("isFinishing():onPause:" + isFinishing());
		// A finishing activity stops playback entirely; one that is only stopped closes video but
		// keeps the session.
		if (isFinishing()) {
			videoPlayer.stopPlay();
		} else {
			videoPlayer.closeVideo();
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Audio is closed only while a phone call is ringing or active.
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			videoPlayer.closeAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection, drops pending ping messages and recycles the face pager and
		// broadcast page views; page is null when onCreate finished early because no user id was
		// stored.
		roomConn.close();
		handler.removeMessages(MSG_PING);
		ViewHelper.recycleView(facePager);
		if (page != null) {
			ViewHelper.recycleView(page[GG].root);
		}
	}

	private final static int CHAT = 0;
	private final static int CHAT_ME = 1;
	private final static int GG = 2;
	/**
	 * Runs deferred UI work by message code; MSG_PLAY carries the main room id in arg1 and the mic
	 * user id in arg2.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_CHAT:
				scrollToBottom();
				break;
			case MSG_START_RENDER:
				rootFrame.setVisibility(View.VISIBLE);
				break;
			case MSG_ROT_SCREEN:
				toggleScreenMode();
				break;
			case MSG_SHOW_FACE:
				facePager.setVisibility(View.VISIBLE);
				Animation showActionBottom = AnimationUtils.loadAnimation(RoomActivity.this, R.anim.face_enter);
				facePager.startAnimation(showActionBottom);
				break;
			// Switches from the face pager to the system keyboard and restores the face icon so
			// the next tap opens the faces again.
			case MSG_SHOW_SYSIM:
				facePager.setVisibility(View.GONE);
				imm.showSoftInput(chatEditor, 0);
				faceButton.setImageDrawable(faceIcon);
				break;
			case MSG_PLAY:
				startPlay(msg.arg1, msg.arg2);
				break;
			case MSG_HIDE_TITLE: {
				// Slides the title overlay up by its own height and the player overlay down by its
				// own height over 200 ms, then marks both GONE.
				TranslateAnimation hiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
				hiddenAction.setDuration(200);
				titleOverlay.startAnimation(hiddenAction);
				titleOverlay.setVisibility(View.GONE);
				TranslateAnimation hiddenActionBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				hiddenActionBottom.setDuration(200);
				playOverlay.startAnimation(hiddenActionBottom);
				playOverlay.setVisibility(View.GONE);
			}
				break;

			case MSG_FINISH:
				finish();
				break;
			}
		}
	};
	private final int MSG_SCROLL_CHAT = 0;
	private final int MSG_START_RENDER = 3;
	private final int MSG_ROT_SCREEN = 4;
	private final int MSG_SHOW_FACE = 5;
	private final int MSG_SHOW_SYSIM = 6;
	private final int MSG_PLAY = 7;
	private final int MSG_HIDE_TITLE = 10;
	private final int MSG_FINISH = 11;
	private final int MSG_RESUME_PLAY = 12;
	private final int MSG_PING = 20;

	private float density;

	private int textViewPos = 0;

	/**
	 * Round-robin over the pool: index = textViewPos++ % 200, so the 201st call returns view 0
	 * again. By then the page has 200 children, so addChatView removes the oldest 100, view 0
	 * among them, before adding it back.
	 */
	private ChatTextView getChatViewFromCache() {
		return chatViews[textViewPos++ % chatViews.length];
	}

	/**
	 * Adds one message view to a chat page. The public page reuses pooled views and other pages
	 * inflate new ones. Any page at 200 or more children first drops its oldest 100 without a
	 * layout pass; the addView that follows requests one.
	 */
	private ChatTextView addChatView(ViewGroup parent, String content) {
		boolean fromCache = parent == page[CHAT].content;
		ChatTextView v;
		if (fromCache) {
			v = getChatViewFromCache();
		} else {
			v = (ChatTextView) context.getLayoutInflater().inflate(R.layout.room_message_item, null);
		}
		if (parent.getChildCount() >= chatViews.length) {
			parent.removeViewsInLayout(0, chatViews.length / 2);
		}
		parent.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// SPAN styling is rewritten to font tags by preTextData before the text is set.
		v.setText(preTextData(content, v));

		v.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = v.getText();
		// When the text read back is Spannable, each URLSpan is replaced on the same range by
		// MyURLSpan, and bold and underline spans are removed. A "talk:<uid>" link whose user is a
		// manager also gets the small badge on the character two positions before the link, the
		// first of the two zero-width spaces that onChatNotify puts in front of every link.
		// Offsets are read from the original text, which has the same indexes as the builder.
		if (text instanceof Spannable) {
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan urlSpan : urls) {
				style.removeSpan(urlSpan);
				String url = urlSpan.getURL();
				int start = sp.getSpanStart(urlSpan);
				int end = sp.getSpanEnd(urlSpan);
				if (url.startsWith("talk:")) {
					int uid = Integer.valueOf(url.substring(5));
					RoomUserInfo user = findUser(uid);
					if (isManager(user)) {
						ImageSpan managerSpan = new VerticalImageSpan(guanChat);
						style.setSpan(managerSpan, start - 2, start - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
				style.setSpan(myURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			StyleSpan[] styles = sp.getSpans(0, text.length(), StyleSpan.class);
			for (StyleSpan styleSpan : styles) {
				style.removeSpan(styleSpan);
			}
			UnderlineSpan[] underlines = sp.getSpans(0, text.length(), UnderlineSpan.class);
			for (UnderlineSpan lineSpan : underlines) {
				style.removeSpan(lineSpan);
			}
			v.setText(style);
		}
		scrollToBottomDelayed();
		return v;
	}

	/**
	 * Opens the link with ACTION_VIEW; a failure, such as no app able to handle it, is printed and
	 * ignored.
	 */
	private void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the target for the current page: the public page writes talkTo and any other page
	 * writes talkToMe. The public page shows a clear button and the private page shows an arrow
	 * instead. A null user falls back to talkToAll.
	 */
	private void talkTo(RoomUserInfo user) {
		if(currentPage == CHAT) {
			talkTo = user;
		} else {
			talkToMe = user;
		}
		if (user != null) {
			txtChatTo.setText("@" + Util.toString(user.useralias));
			txtChatTo.setGravity(Gravity.LEFT);
			clearChatToButton.setVisibility(currentPage == CHAT ? View.VISIBLE : View.GONE);
			chatToArrow.setVisibility(currentPage == CHAT ? View.GONE : View.VISIBLE);
		} else {
			talkToAll();
		}
	}

	/**
	 * Parses "talk:<uid>": "talk:123".substring(5) gives 123. An id not in userList gives null and
	 * resets the label to everyone.
	 */
	private void talkTo(String url) {
		int uid = Integer.valueOf(url.substring(5));
		talkTo(findUser(uid));
	}
	
	private RoomUserInfo talkTo;
	private RoomUserInfo talkToMe;

	/**
	 * Clears only the public target and restores the centered default label.
	 */
	private void talkToAll() {
		talkTo = null;
		txtChatTo.setText("\u5927\u5bb6");
		txtChatTo.setGravity(Gravity.CENTER);
		clearChatToButton.setVisibility(View.GONE);
		chatToArrow.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles between the user list and the pages; the list opens only when it has users, and
	 * closing it redraws the current chat page.
	 */
	private void talkToClicked() {
		if (userFrame.getVisibility() == View.VISIBLE) {
			userFrame.setVisibility(View.GONE);
			pagesFrame.setVisibility(View.VISIBLE);
			invalidateChat(page[currentPage].content);
		} else if (userList.size() > 0) {
			userAdapter.notifyDataSetChanged();
			userFrame.setVisibility(View.VISIBLE);
			pagesFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Group 1 is the colour, group 2 the font size and group 3 the text of an upper-case SPAN tag;
	 * preTextData keeps only colour and text. For example, <SPAN style="COLOR:#ff0000;
	 * FONT-SIZE:12px">hi</SPAN> becomes <font color="#ff0000">hi</font>, and text outside matches
	 * is copied unchanged.
	 */
	private Pattern fontPattern = Pattern.compile("<SPAN.+?COLOR:(.+?);.+?FONT-SIZE:(.+?)px.+?>(.+?)</SPAN>");
	private String preTextData(String data, ChatTextView view) {
		Matcher matcher = fontPattern.matcher(data);
		StringBuilder ret = new StringBuilder();
		int lastPos = 0;
		while (matcher.find()) {
			ret.append(data.substring(lastPos, matcher.start()));
			ret.append("<font color=\"" + matcher.group(1) + "\">" + matcher.group(3) + "</font>");
			lastPos = matcher.end();
		}
		ret.append(data.substring(lastPos));
		return ret.toString();
	}
	
	/**
	 * Replaces plain URL spans in chat text: it draws links in the common blue without underline,
	 * and only "talk:" links act on click by setting the chat target.
	 */
	private class MyURLSpan extends ClickableSpan {

		String url;

		MyURLSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			if (url.startsWith("talk:")) {
				talkTo(url);
			}
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(blueColor);
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * DOTALL lets '.' cross line breaks, so the tags below can span several lines of broadcast
	 * HTML.
	 */
	private final int patternFlag = Pattern.DOTALL | Pattern.MULTILINE;
	/**
	 * Group 1 is the div class and group 2 its greedy content up to the last closing div.
	 */
	private final Pattern divPattern = Pattern.compile("<div class=\"(.+?)\">(.+)</div>", patternFlag);
	/**
	 * A linked image: group 1 is the link target (the full image) and group 2 the image source
	 * (the small image).
	 */
	private final Pattern imgPattern = Pattern.compile("<a href=\"(.+?)\".*?><img src=\"(.+?)\"></a>", patternFlag);
	private final Pattern titlePattern = Pattern.compile("<h3>(.+?)</h3>", patternFlag);
	private final Pattern hrefPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>", patternFlag);
	private final Pattern beizhuPattern = Pattern.compile("<span class=\"qq\">(.+?)</span>", patternFlag);
	/**
	 * A whisper div: group 3 is the text after its heading.
	 */
	private final Pattern qiaoqiaoPattern = Pattern.compile("<div class=\"whisper\">(.+?)<h3>(.+?)</h3>(.+?)</div>", patternFlag);
	
	/**
	 * Scales a loaded image by density / 1.75 and caps it at the view width, keeping the aspect
	 * ratio. For example, 350x200 at density 3 becomes 600x342; in a 500 px wide view it becomes
	 * 500x285. A null bitmap leaves the view unchanged.
	 */
	private ImageLoadCallback imageLoaded = new ImageLoadCallback() {
		
		@Override
		public void onBitmapLoaded(View v, Bitmap img, String url) {
			if (img != null) {
				int width = img.getWidth();
				int height = img.getHeight();
				int viewWidth = v.getWidth();
				int scaledWidth = (int) (width * density / 1.75);
				int scaledHeight = (int) (height * density / 1.75);
				if (scaledWidth > viewWidth) {
					scaledWidth = viewWidth;
					scaledHeight = scaledWidth * height / width;
				}
				ImageView view = (ImageView) v;
				view.getLayoutParams().width = scaledWidth;
				view.getLayoutParams().height = scaledHeight;
				view.setImageBitmap(img);
				view.requestLayout();
			}
		}
	};
	
	/**
	 * Adds a broadcast or link message. Emoticon codes are first turned into image tags; then the
	 * outer div is parsed into image, title, body, note and link parts for a native item. When
	 * nothing usable is found, the raw HTML is rendered in a WebView whose base URL is the assets
	 * folder, so the emoticon image tags resolve.
	 */
	private void addWebView(ViewGroup parent, String ggcontent, Object message) {
		String pred = preWebData(ggcontent);
		String imgSrc = null;
		String imgHref = null;
		String content = null;
		String title = null;
		String href = null;
		String beizhu = null;
		boolean isQiaoQiao = false;
		ViewGroup gg = (ViewGroup) context.getLayoutInflater().inflate(R.layout.room_gg_item, parent, false);
		Matcher m = divPattern.matcher(pred);
		if (m.find()) {
			String divStyle = m.group(1);
			String divContent = m.group(2);
			// A whisper div keeps only the text after its heading and marks the item for the
			// whisper label.
			if (divStyle.equals("whisper")) {
				m = qiaoqiaoPattern.matcher(pred);
				if (m.find()) {
					content = m.group(3);
					isQiaoQiao = true;
				}
			} else {
				// The body starts after the linked image, then after the title if present, and
				// ends at the note span if present. For example, <h3>T</h3>body<span
				// class="qq">n</span> gives title T, note n and body "body".
				int contentStart = 0;
				int contentEnd = divContent.length();
				m = imgPattern.matcher(divContent);
				if (m.find()) {
					imgSrc = m.group(2);
					imgHref = m.group(1);
					contentStart = m.end();
				}
				m = titlePattern.matcher(divContent);
				if (m.find()) {
					title = m.group(1);
					contentStart = m.end();
				}
				m = beizhuPattern.matcher(divContent);
				if (m.find()) {
					beizhu = m.group(1);
					contentEnd = m.start();
					content = divContent.substring(contentStart, contentEnd);
				} else {
					content = divContent.substring(contentStart, contentEnd);
				}
				// A trailing closing span tag left in the body is cut off by its 7 characters.
				if (content.endsWith("</span>")) {
					content = content.substring(0, content.length() - 7);
				}
				// When the body holds a link, only the link text stays as the body and the target
				// is opened from the separate link view.
				m = hrefPattern.matcher(content);
				if (m.find()) {
					href = m.group(1);
					content = m.group(2);
				}
			}
			if (imgSrc != null) {
				String imageUrl = imgHref;
				String imageSrc = imgSrc;
				ImageView imageView = (ImageView) gg.findViewById(R.id.room_gg_img);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RoomActivity.this, ImageBrowserActivity.class);
						intent.putExtra("url", imageUrl);
						intent.putExtra("small", imageSrc);
						startActivity(intent);
					}
				});
				ViewHelper.delayLoadBitmap(imageView, imgSrc, handler, imageLoaded);
			}
			if (title != null) {
				TextView titleView = (TextView) gg.findViewById(R.id.room_gg_title);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			if (content != null) {
				TextView contentView = (TextView) gg.findViewById(R.id.room_gg_content);
				contentView.setText(Html.fromHtml(content));
				contentView.setVisibility(View.VISIBLE);
			}
			if (beizhu != null) {
				TextView beizhuView = (TextView) gg.findViewById(R.id.room_gg_beizhu);
				beizhuView.setText(beizhu);
				beizhuView.setVisibility(View.VISIBLE);
			}
			if (href != null) {
				String hrefFinal = href;
				TextView hrefView = (TextView) gg.findViewById(R.id.room_gg_href);
				hrefView.setVisibility(View.VISIBLE);
				hrefView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(hrefFinal);
					}
				});
			}
			// Only chat broadcasts carry a sender and type label; notices pass null and leave
			// those views as inflated.
			if (message != null && message instanceof RoomChatMsg) {
				RoomChatMsg msg = (RoomChatMsg) message;
				TextView typeView = (TextView) gg.findViewById(R.id.room_gg_type);
				typeView.setText(isQiaoQiao ? "\u6084\u6084\u5bf9\u60a8\u8bf4\uff1a" : "\u623f\u95f4\u5e7f\u64ad");
				TextView fromView = (TextView) gg.findViewById(R.id.room_gg_from);
				fromView.setText(Util.toString(msg.srcalias));
			}
			TextView timeView = (TextView) gg.findViewById(R.id.room_gg_time);
			// The time shown is when the item was built on this device, not a time from the
			// message.
			timeView.setText(simpleDateFormat.format(Calendar.getInstance().getTime()));
		}
		// Any of body, title or image is enough for the native item; a div with none of them, or
		// no div at all, falls back to the WebView.
		if (content != null || title != null || imgSrc != null) {
			parent.addView(gg);
		} else {
			WebView v = (WebView) context.getLayoutInflater().inflate(R.layout.room_webview_item, parent, false);
			v.setWebViewClient(new RoomWebViewClient());
			v.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			parent.addView(v);
			v.loadDataWithBaseURL("file:///android_asset/", pred, "text/html", "utf-8", null);
		}
		handler.sendEmptyMessage(MSG_SCROLL_CHAT);
	}

	/**
	 * Replaces each ViewHelper.EMOTION_PATTERN match with an image tag named after its first group
	 * plus ".gif"; if that group captures 12, the result is <img src="12.gif"/>. Text between
	 * matches is copied unchanged.
	 */
	private String preWebData(String data) {
		Matcher matcher = ViewHelper.EMOTION_PATTERN.matcher(data);
		StringBuilder ret = new StringBuilder();
		int lastPos = 0;
		while (matcher.find()) {
			ret.append(data.substring(lastPos, matcher.start()));
			ret.append("<img src=\"" + matcher.group(1) + ".gif\"/>");
			lastPos = matcher.end();
		}
		ret.append(data.substring(lastPos));
		return ret.toString();
	}
	/**
	 * Intercepts every link in a message WebView: "talk:" links set the chat target and others
	 * open externally; returning true stops the WebView from navigating itself.
	 */
	private class RoomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("web url:" + url);
			if (url.startsWith("talk:")) {
				talkTo(url);
			} else {
				openUrl(url);
			}
			return true;
		}
	}

	/**
	 * One grid page of emoticons. Each cell loads "<id>.gif" from assets (id 7 loads "7.gif"),
	 * scales it by density, stops the animation so a still frame shows, and stores the id in the
	 * tag for faceGridItemClicker. A load failure is printed and the cell keeps whatever a
	 * recycled view showed.
	 */
	private final class FaceGridAdapter extends BaseAdapter {
		private final int[] faces;

		public FaceGridAdapter(int[] faces) {
			this.faces = faces;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView faceView;
			if (convertView == null) {
				faceView = (ImageView) context.getLayoutInflater().inflate(R.layout.room_face_grid_item, parent, false);
			} else {
				faceView = (ImageView) convertView;
			}
			try {
				GifDrawable drawable = new GifDrawable(context.getResources().getAssets(), faces[position] + ".gif");
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * density + 0.5), (int) (drawable.getIntrinsicHeight() * density + 0.5));
				drawable.stop();
				faceView.setImageDrawable(drawable);
				faceView.setTag(faces[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return faceView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return faces[position];
		}

		@Override
		public int getCount() {
			return faces == null ? 0 : faces.length;
		}
	}

	/**
	 * One pager page per row of faces; faces holds a single row of 34 ids, so there is one page.
	 * It reads the faces field only when called, after construction.
	 */
	private final PagerAdapter facePagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView((View) obj);
		}

		@Override
		public int getCount() {
			return faces.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			ViewPager pager = (ViewPager) view;
			GridView grid = (GridView) getLayoutInflater().inflate(R.layout.room_face_grid, facePager, false);
			grid.setAdapter(new FaceGridAdapter(faces[position]));
			grid.setOnItemClickListener(faceGridItemClicker);
			pager.addView(grid);
			return grid;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isInputMethodShown()) {
				hideInputMethod();
				return true;
			} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				toggleScreenMode();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Two touch-downs within 250 ms toggle orientation. Each touch-down hides the input. When the
	 * overlays are hidden they slide in, and any pending hide is replaced by one 1500 ms later, so
	 * each tap restarts the timer; when they are shown they hide at once. Returning true consumes
	 * every touch on the player.
	 */
	private OnTouchListener playerToucher = new OnTouchListener() {
		long lastTouchTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (System.currentTimeMillis() - lastTouchTime < 250) {
					toggleScreenMode();
				}
				hideInputMethod();
				if (titleOverlay.getVisibility() == View.GONE) {
					TranslateAnimation showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
					showAction.setDuration(200);
					titleOverlay.setVisibility(View.VISIBLE);
					titleOverlay.startAnimation(showAction);
					TranslateAnimation showActionBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
					showActionBottom.setDuration(200);
					playOverlay.setVisibility(View.VISIBLE);
					playOverlay.startAnimation(showActionBottom);
					handler.removeMessages(MSG_HIDE_TITLE);
					handler.sendEmptyMessageDelayed(MSG_HIDE_TITLE, 1500);
				} else {
					handler.removeMessages(MSG_HIDE_TITLE);
					handler.sendEmptyMessage(MSG_HIDE_TITLE);
				}
				lastTouchTime = System.currentTimeMillis();
			}
			return true;
		}
	};

	private OnClickListener buttonClicker = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.room_back:
				finish();
				break;
			case R.id.room_favorite:
				favoriteRoom();
				break;
			case R.id.player_video_mode:
				toggleVideoMode();
				break;
			case R.id.player_screen_mode:
				toggleScreenMode();
				break;
			case R.id.room_send_gift_btn:
			case R.id.room_send_gift_btn_me:
				// The gift buttons send the fixed code [$999$] as ordinary chat text, under the
				// same login and 3 s rules.
				sendChatMessage("[$999$]");
				break;
			case R.id.tab_txt_user:
			case R.id.room_chat_to_frame:
				talkToClicked();
				break;
			case R.id.room_x_at:
				talkToAll();
				break;
			case R.id.room_send_face_btn:
				toggleInputMethod();
				break;
			case R.id.room_send_chat_btn:
				sendChatMessage(chatEditor.getText());
				hideInputMethod();
				break;
			case R.id.room_password_ok:
				// Rejoins with the typed room password, which requestJoinRoom also keeps for later
				// reconnects.
				requestJoinRoom(userId, passwordEditor.getText().toString());
				passwordFrame.setVisibility(View.GONE);
				hideInputMethod();
				break;
			case R.id.room_password_cancel:
				passwordFrame.setVisibility(View.GONE);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing unless the stream is playing. The videoNone image means video is on, so a tap
	 * switches to audio only and shows videoNormal; the next tap reverses it.
	 */
	private void toggleVideoMode() {
		if (videoPlayer.isPlaying()) {
			if (videoMode.getDrawable() == videoNone) {
				videoMode.setImageDrawable(videoNormal);
				videoPlayer.closeVideo();
				audioMode = true;
			} else {
				videoMode.setImageDrawable(videoNone);
				videoPlayer.openVideo();
				audioMode = false;
			}
		}
	}

	/**
	 * The face icon showing means the keyboard is active, so a tap opens the faces; the keyboard
	 * icon means the faces are open, so a tap returns to the keyboard.
	 */
	private void toggleInputMethod() {
		if (faceButton.getDrawable() == faceIcon) {
			showInputMethod(false);
		} else {
			showInputMethod(true);
		}
	}

	/**
	 * Height of the input frame at its first layout.
	 */
	int inputFrameSize;
	/**
	 * The system keyboard is shown through the handler. For faces: if the input frame is at its
	 * first-layout height, the pager shows at once. Otherwise the keyboard is hidden first and the
	 * pager waits for onInputFrameSizeChangeListener to see the frame drop, so it does not open
	 * while the keyboard still takes the space.
	 */
	private void showInputMethod(boolean isSystemIM) {
		if (isSystemIM) {
			handler.sendEmptyMessage(MSG_SHOW_SYSIM);
		} else {
			if(chatInputFrame.getMeasuredHeight() == inputFrameSize) {
				handler.sendEmptyMessage(MSG_SHOW_FACE);
			} else {
				chatInputFrame.addOnLayoutChangeListener(onInputFrameSizeChangeListener);
				imm.hideSoftInputFromWindow(chatEditor.getWindowToken(), 0);
				faceButton.setImageDrawable(keyboardIcon);
			}
			faceButton.setImageDrawable(keyboardIcon);
		}
		chatEditor.requestFocus();
	}

	/**
	 * Hides the keyboard, slides the face pager out and restores the face icon.
	 */
	private void hideInputMethod() {
		imm.hideSoftInputFromWindow(chatEditor.getWindowToken(), 0);
		hideFace();
		faceButton.setImageDrawable(faceIcon);
	}
	
	private void hideFace() {
		Animation hideActionBottom = AnimationUtils.loadAnimation(RoomActivity.this, R.anim.face_exit);
		facePager.startAnimation(hideActionBottom);
		hideActionBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The pager becomes GONE only when the exit animation ends, so until then
				// isInputMethodShown still reports it as shown.
				facePager.setVisibility(View.GONE);
			}
		});
	}

	private boolean isInputMethodShown() {
		return facePager.getVisibility() == View.VISIBLE;
	}

	OnItemClickListener faceGridItemClicker = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String faceId = String.valueOf(view.getTag());
			insertFace(faceId);
		}
	};

	private int[][] faces = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34 } };

	/**
	 * Inserts "[$id$]" at the cursor and covers it with an image span of the cached GIF. For
	 * example, id 5 at position 3 spans 3 to 8. The text that is sent keeps the code; with no
	 * cached GIF the code stays plain text and the face flag is not set.
	 */
	private void insertFace(String faceId) {
		int pos = chatEditor.getSelectionStart();
		String faceString = "[$" + faceId + "$]";
		Editable text = chatEditor.getText();
		text.insert(pos, faceString);
		GifDrawable drawable = GifCache.getGifDrawable(String.valueOf(faceId));
		if (drawable != null) {
			ImageSpan gifSpan = new VerticalImageSpan(drawable);
			text.setSpan(gifSpan, pos, faceString.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chatEditor.setHasFace(true);
		}
	}

	/**
	 * Becomes true once a move step reaches 2 dp; a tap therefore returns false and is left to the
	 * click listener.
	 */
	boolean giftDraged = false;

	int lastX, lastY;
	int downX, downY;

	/**
	 * Drags the gift button over the chat area by per-event raw deltas. The left margin is clamped
	 * to [0, pager width − button width] and the top margin to [0, chat scroll height − button
	 * height]; for example, a 1080 px pager and a 150 px button allow a left margin up to 930. The
	 * parent is told not to intercept, so the pager does not take horizontal moves.
	 */
	private OnTouchListener moveViewTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = (int) event.getRawX();
				downY = lastY = (int) event.getRawY();
				v.getParent().requestDisallowInterceptTouchEvent(true);
				giftDraged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				if (Math.abs(dx) >= density * 2 || Math.abs(dy) >= density * 2) {
					giftDraged = true;
				}
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				if (left < 0) {
					left = 0;
				}
				if (left > pagesFrame.getMeasuredWidth() - v.getMeasuredWidth()) {
					left = pagesFrame.getMeasuredWidth() - v.getMeasuredWidth();
				}
				if (top < 0) {
					top = 0;
				}
				if (top > page[CHAT].scroll.getMeasuredHeight() - v.getMeasuredHeight()) {
					top = page[CHAT].scroll.getMeasuredHeight() - v.getMeasuredHeight();
				}
				lp.leftMargin = left;
				lp.topMargin = top;
				v.requestLayout();
				v.invalidate();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a finished drag clears the pressed state and saves the margins as the
				// button's new location.
				if(giftDraged) {
					v.setPressed(false);
					v.clearFocus();
					PreferenceHelper.getInstance().setGiftButtonLocation(lp.leftMargin, lp.topMargin);
				}
				break;
			}
			return giftDraged;
		}
	};
	
	/**
	 * Runs once, removing itself first. A saved location outside the chat area, or negative, falls
	 * back to 5 dp from the bottom-right corner; for example, a 1080 px wide pager, 150 px button
	 * and density 3 give left 1080 − 150 − 15 = 915. TOP|LEFT gravity makes the margins count from
	 * the top-left corner.
	 */
	private OnLayoutChangeListener giftFirstLayoutListener = new OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			giftButton.removeOnLayoutChangeListener(giftFirstLayoutListener);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) giftButton.getLayoutParams();
			int x = PreferenceHelper.getInstance().getGiftButtonLocationX();
			int y = PreferenceHelper.getInstance().getGiftButtonLocationY();
			if (x < 0 || y < 0 || x > pagesFrame.getMeasuredWidth() || y > page[CHAT].scroll.getMeasuredHeight()) {
				lp.leftMargin = pagesFrame.getMeasuredWidth() - giftButton.getMeasuredWidth() - (int)(5*density);
				lp.topMargin = page[CHAT].scroll.getMeasuredHeight() - giftButton.getMeasuredHeight() - (int)(5*density);
			} else {
				lp.leftMargin = x;
				lp.topMargin = y;
			}
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			giftButton.requestLayout();
			giftButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Fires the face pager once the input frame's bottom has moved down by more than 100 dp (more
	 * than 200 px at density 2), that is, after the keyboard has gone, then removes itself.
	 */
	private OnLayoutChangeListener onInputFrameSizeChangeListener = new OnLayoutChangeListener() {
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			System.out.println("input: bottom:" + bottom + " oldBottom:" + oldBottom);
			if(bottom - oldBottom > 100*density) {
				handler.sendEmptyMessage(MSG_SHOW_FACE);
				chatInputFrame.removeOnLayoutChangeListener(onInputFrameSizeChangeListener);
			}
		};
	};
	/**
	 * Records the input frame's height at its first layout only.
	 */
	private OnLayoutChangeListener onFirstLayoutListener = new OnLayoutChangeListener() {
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			inputFrameSize = chatInputFrame.getMeasuredHeight();
			chatInputFrame.removeOnLayoutChangeListener(onFirstLayoutListener);
			System.out.println("input: h1:" + inputFrameSize);
		};
	};

	@Override
	public void onGetUserList(List<RoomUserInfo> comeList) {
		if(comeList.get(0).userid == userId) {
			userMe = comeList.get(0);
		}
		if (micUser == 0) {
			for (RoomUserInfo user : comeList) {
				if (user.pubmicindex == 0) {
					micUser = user.userid;
					videoPlayer.startPlay(String.valueOf(micUser));
					break;
				}
			}
		}
		userList.addAll(comeList);
		contentUser.setOnItemClickListener(userListItemClicker);
	}

	@Override
	public void onGetUserListFinished() {
		addChatView(page[CHAT].content, ioErrorCount == 0 ? "[\u7cfb\u7edf\u6d88\u606f] \u52a0\u5165\u623f\u95f4\u6210\u529f !" : "[\u7cfb\u7edf\u6d88\u606f] \u521a\u624d\u6389\u7ebf\u4e86\uff0c\u5df2\u7ecf\u91cd\u8fde\u6210\u529f !");
		ViewHelper.enableView(chatInputFrame, true);
		ViewHelper.enableView(pagesFrame, true);
		Collections.sort(userList, userComparator);
		contentUser.setAdapter(userAdapter);
		if (userMe != null && userMe.bforbidchat == 1) {
			ForbidUserChat forbidUserChat = new ForbidUserChat();
			forbidUserChat.toid = userMe.userid;
			forbidUserChat.action = 1;
			onForbidUserChat(forbidUserChat);
		}
	}

	private void updateUserListView() {
		userAdapter.notifyDataSetChanged();
	}

	private RoomUserInfo userMe;
	private List<RoomUserInfo> userList = new ArrayList<RoomUserInfo>();

	/**
	 * Orders by VIP level descending, then user id descending; for example, (vip 3, id 10), (vip
	 * 3, id 20), (vip 1, id 5) sort as ids 20, 10, 5.
	 */
	Comparator<RoomUserInfo> userComparator = new Comparator<RoomUserInfo>() {
		public int compare(RoomUserInfo user1, RoomUserInfo user2) {
			if(user1.viplevel != user2.viplevel) {
				return user2.viplevel - user1.viplevel;
			} else {
				return user2.userid - user1.userid;
			}
		}
	};

	private OnItemClickListener userListItemClicker = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picking one's own row does nothing; any other user becomes the target for the
			// current page and the pages return.
			if(userList.get(position).userid != userId) {
				talkTo(userList.get(position));
				pagesFrame.setVisibility(View.VISIBLE);
				userFrame.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Rows are recycled. The head bitmap a row held is recycled unless it is the shared default;
	 * then "headicon/<id>_2.png" is decoded from assets (head icon 12 loads "headicon/12_2.png"),
	 * falling back to the default when missing or when the id is 0. Any exception leaves the row
	 * partly filled.
	 */
	private BaseAdapter userAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.room_user_item, null);
			}
			if (position < getCount()) {
				try {
					RoomUserInfo user = (RoomUserInfo) getItem(position);
					ViewGroup itemView = (ViewGroup) convertView;
					TextView idView = (TextView) itemView.findViewById(R.id.user_item_id);
					idView.setText(String.valueOf(user.userid));
					TextView nickView = (TextView) itemView.findViewById(R.id.user_item_name);
					nickView.setText(Util.toString(user.useralias));

					ImageView headIconView = (ImageView) itemView.findViewById(R.id.user_item_head_icon);
					Drawable drawable = headIconView.getDrawable();
					if (drawable != null && ((BitmapDrawable) drawable).getBitmap() != defaultHeadIcon) {
						ViewHelper.recycleDrawable(drawable);
					}
					Bitmap headBitmap = defaultHeadIcon;
					if (user.headicon != 0) {
						headBitmap = ViewHelper.decodeBitmapFromAssets(context, "headicon/", user.headicon + "_2.png");
						if (headBitmap == null) {
							headBitmap = defaultHeadIcon;
						}
					}
					headIconView.setImageBitmap(headBitmap);

					ImageView sfIconView = (ImageView) itemView.findViewById(R.id.user_item_sf_icon);
					sfIconView.setImageDrawable(getUserSfDrawable(user));
					convertView = itemView;
				} catch (Exception e) {
				}
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}
		@Override
		public int getCount() {
			return userList.size();
		}
	};

	/**
	 * True for the listed VIP levels or when the user is the room creator or one of its three
	 * operators; false while either argument is null.
	 */
	private boolean isManager(RoomUserInfo user) {
		if (user != null && roomInfo != null) {
			int uid = user.userid;
			int vip = user.viplevel;
			if ((vip >= 21 && vip <= 24) || vip >= 3 || roomInfo.creatorid == uid || roomInfo.op1id == uid || roomInfo.op2id == uid || roomInfo.op3id == uid) {
				return true;
			}
		}
		return false;
	}

	private boolean isZhuBo(RoomUserInfo user) {
		if (user != null) {
			int vip = user.viplevel;
			if (vip == 25 || vip == 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the current on-mic list by user id; false while the list is null.
	 */
	private boolean isOnMic(RoomUserInfo user) {
		if (user != null) {
			int uid = user.userid;
			if (pubMicStateList != null) {
				for (RoomPubMicState mic : pubMicStateList) {
					if (mic.userid == uid) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Priority is on mic, then host, then manager, then normal; for example, a VIP 4 user not on
	 * the mic gets userSfZhuan even though isManager is also true for them.
	 */
	private Drawable getUserSfDrawable(RoomUserInfo user) {
		Drawable drawable;
		if (isOnMic(user)) {
			drawable = userMic;
		} else if (isZhuBo(user)) {
			drawable = userSfZhuan;
		} else if (isManager(user)) {
			drawable = userSfGuan;
		} else {
			drawable = userSfNormal;
		}
		return drawable;
	}

	@Override
	public void onUserCome(RoomUserInfo user) {
		boolean sort = isManager(user) || isZhuBo(user);
		userList.add(user);
		if (sort) {
			Collections.sort(userList, userComparator);
		}
		updateUserListView();
	}

	@Override
	public void onUserExit(UserExitRoomInfo userExit) {
		// When the on-mic user leaves, a mic-off state is made and handled like a server mic-off,
		// so the mic list and playback update the same way.
		if (userExit.userid == micUser) {
			UserMicState micState = new UserMicState();
			micState.micstate = 0;
			micState.toid = userExit.userid;
			onMicStateNotify(micState);
		}
		RoomUserInfo user = findUser(userExit.userid);
		if (user != null) {
			userList.remove(user);
			updateUserListView();
		}
	}

	@Override
	public void onKickoutUserNoty(UserKickoutRoomInfo userKickoutRoomInfo) {
		if (userKickoutRoomInfo.toid == userId) {
			String msg = userKickoutRoomInfo.resonid == 107 ? "[\u7cfb\u7edf\u6d88\u606f] \u53f7\u7801\u91cd\u590d\u767b\u5f55\uff0c\u60a8\u88ab\u6324\u51fa\u4e86\u623f\u95f4\u3002" : "[\u7cfb\u7edf\u6d88\u606f] \u5bf9\u4e0d\u8d77\uff0c\u60a8\u88ab\u8e22\u51fa\u4e86\u623f\u95f4\u3002";
			msg = "<font color=\"#ff0000\"><b>" + msg + "</b></font>";
			addChatView(page[CHAT].content, msg);
			pagesFrame.setCurrentItem(CHAT, true);
			videoPlayer.stopPlay();
			ViewHelper.enableView(chatInputFrame, false);
			ViewHelper.enableView(pagesFrame, false);
			handler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
		} else {
			RoomUserInfo user = findUser(userKickoutRoomInfo.toid);
			if (user != null) {
				userList.remove(user);
				updateUserListView();
			}
		}
	}

	/**
	 * Linear search by id; null when the user is not in the list.
	 */
	private RoomUserInfo findUser(int userid) {
		for (RoomUserInfo user : userList) {
			if (user.userid == userid) {
				return user;
			}
		}
		return null;
	}

	@Override
	public void onJoinRoomResp(JoinRoomResp roomJoinResp) {
		roomInfo = roomJoinResp;
		RoomManager.getInstance().requestHistoryRoom(userId, null);
		isFavorite = getFavorite();
		updateUI();
		handler.sendEmptyMessageDelayed(MSG_PING, 5000);
	}

	@Override
	public void onJoinRoomErr(JoinRoomErr joinRoomErr) {
		// Error 201 closes the connection and opens the password prompt; the room password is then
		// sent by a new join from the OK button. Other error codes only post a status line into
		// the public chat.
		if (joinRoomErr.errid == 201) {
			roomConn.close();
			passwordFrame.setVisibility(View.VISIBLE);
			passwordEditor.requestFocus();
			imm.showSoftInput(passwordEditor, 0);
			if (hasError) {
				Toast.makeText(this, "\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT).show();
			}
			hasError = true;
		} else if (joinRoomErr.errid == 502) {
			addChatView(page[CHAT].content, "[\u7cfb\u7edf\u6d88\u606f] \u767b\u5f55\u5931\u8d25\uff0c\u623f\u95f4\u5df2\u6ee1\u3002");
		} else if (joinRoomErr.errid == 107) {
			addChatView(page[CHAT].content, "[\u7cfb\u7edf\u6d88\u606f] \u767b\u5f55\u5931\u8d25\uff0c\u5f02\u5730\u767b\u5f55\u88ab\u6324\u51fa\u3002");
		} else {
			addChatView(page[CHAT].content, "[\u7cfb\u7edf\u6d88\u606f] \u767b\u5f55\u5931\u8d25\uff0c\u9519\u8bef\uff1a" + joinRoomErr.errid);
		}
	}

	@Override
	public void onChatNotify(RoomChatMsg chatMsg) {
		// Message type 1 is a room broadcast and goes to the broadcast page, flagged as new when
		// that page is not shown.
		if (chatMsg.msgtype == 1) {
			System.out.println("gg:" + Util.toString(chatMsg.content));
			String gg = "<font color=\"#ff0000\">[\u623f\u95f4\u5e7f\u64ad]</font>" + Util.toString(chatMsg.content) + "</font></br>";
			addWebView(page[GG].content, gg, chatMsg);
			if (currentPage != GG) {
				page[GG].newNotify.setVisibility(View.VISIBLE);
			}
		} else {
			// Builds an HTML header of sender, optional target and content. Other users' names
			// become "talk:<id>" links preceded by two zero-width spaces, which addChatView uses
			// to place the manager badge. Messages from or to this user use a fixed word instead
			// of a link.
			StringBuilder msg = new StringBuilder();
			boolean toMe = chatMsg.toid == userId;
			boolean meTo = chatMsg.srcid == userId;

			msg.append("<font color=\"#919191\">");
			if (meTo) {
				msg.append("\u4f60");
			} else {
				msg.append("\u200b\u200b<a href=\"talk:" + chatMsg.srcid + "\"><font color=\"#919191\">");
				msg.append(Util.toString(chatMsg.srcalias));
				msg.append("</font></a>");
			}
			if (Util.strlen(chatMsg.toalias) > 0) {
				msg.append(" \u5bf9 ");
				if (toMe) {
					msg.append("\u4f60");
				} else {
					msg.append("\u200b\u200b<a href=\"talk:" + chatMsg.toid + "\">");
					msg.append(Util.toString(chatMsg.toalias));
					msg.append("</a>");
				}
			}
			msg.append(" \u8bf4\uff1a ");
			msg.append("</font>");
			msg.append(Util.toString(chatMsg.content));

			// Private means addressed to this user, or sent by this user to a specific user (toid
			// not 0); these also go to the private page.
			boolean privateMsg = toMe || (meTo && chatMsg.toid != 0);
			String msgString = msg.toString();
			if (msgString.contains("http://")) {
				addWebView(page[CHAT].content, msgString, null);
				if (privateMsg)
					addWebView(page[CHAT_ME].content, msgString, null);
			} else {
				addChatView(page[CHAT].content, msgString);
				if (currentPage != CHAT) {
					page[CHAT].newNotify.setVisibility(View.VISIBLE);
				}
				if (privateMsg) {
					addChatView(page[CHAT_ME].content, msgString);
					if (currentPage != CHAT_ME) {
						page[CHAT_ME].newNotify.setVisibility(View.VISIBLE);
					}
				}
			}
			// The first private exchange picks the private target: the receiver when this user
			// sent it, otherwise the sender.
			if (privateMsg && talkToMe == null) {
				talkToMe = findUser(meTo ? chatMsg.toid : chatMsg.srcid);
			}
			// This user's own messages always scroll to the bottom, replacing any pending scroll.
			if (meTo) {
				handler.removeMessages(MSG_SCROLL_CHAT);
				handler.sendEmptyMessage(MSG_SCROLL_CHAT);
			}
		}
	}

	@Override
	public void onSysNotify(SysCastNotice noticeMsg) {
	}

	@Override
	public void onRoomNoticeNotify(RoomNotice roomNotice) {
		// Only notices with index 2 are shown, on the broadcast page.
		if (roomNotice.index == 2) {
			String gg = "<font color=\"#ff0000\">[\u623f\u95f4\u516c\u544a]</font>" + Util.toString(roomNotice.content) + "</font></br>";
			System.out.println("gg:" + gg);
			addWebView(page[GG].content, gg, null);
			if (currentPage != GG) {
				page[GG].newNotify.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onGetFlyGiftList(TradeGiftRecord gift) {}

	@Override
	public void onGetWaitMicUserIds(List<Integer> waitMicUserIds) {}

	@Override
	public void onGetAdKeywords(List<AdKeywordInfo> wordsList) {}

	@Override
	public void onGetMainRoomId(CMDRoomAndSubRoomIdNoty mainRoomInfo) {
		System.out.println("main:" + mainRoomInfo.roomid + "sub:" + mainRoomInfo.subroomid);
		mainRoomId = mainRoomInfo.roomid;
		checkOnMic();
	}
	
	/**
	 * The first playback is scheduled after 10 ms; later ones reconnect the player and wait 2000
	 * ms.
	 */
	private boolean firstGetMedia = true;

	/**
	 * Plays the stream keyed by the mic user's id.
	 */
	private void startPlay(int roomId, int micUser) {
		videoPlayer.startPlay(String.valueOf(micUser));
	}

	@Override
	public void onGetRoomPubMicState(List<RoomPubMicState> pubMicStateList) {
		this.pubMicStateList = pubMicStateList;
		checkOnMic();
		updateUserListView();
	}

	/**
	 * Picks the first entry with a nonzero user id as micUser; for example, entries with ids [0,
	 * 42] give 42. With nobody on the mic it clears mainRoomId, shows the no-mic notice and hides
	 * the logo. With both ids known it schedules MSG_PLAY.
	 */
	private void checkOnMic() {
		micUser = 0;
		if (pubMicStateList != null) {
			for (RoomPubMicState state : pubMicStateList) {
				System.out.println("checkOnMic:" + state.userid + ":" + (int) state.micid + ":" + (int) state.mictimetype);
				if (state.userid != 0) {
					micUser = state.userid;
					break;
				}
			}
		}
		mainRoomId = micUser != 0 ? mainRoomId : 0;
		findViewById(R.id.room_no_mic).setVisibility(micUser != 0 ? View.GONE : View.VISIBLE);
		if (micUser != 0) {
			videoPlayer.showLogo();
		} else {
			videoPlayer.hideLogo();
		}
		if (mainRoomId != 0 && micUser != 0) {
			if (firstGetMedia) {
				handler.sendMessageDelayed(handler.obtainMessage(MSG_PLAY, mainRoomId, micUser), 10);
				firstGetMedia = false;
			} else {
				videoPlayer.connect(String.valueOf(roomId));
				handler.sendMessageDelayed(handler.obtainMessage(MSG_PLAY, mainRoomId, micUser), 2000);
			}
		}
	}

	@Override
	public void onMicStateNotify(UserMicState userMicState) {
		if (userMicState.micstate == 0) {// off
			if (pubMicStateList != null) {
				for (int i = 0; i < pubMicStateList.size(); i++) {
					if (pubMicStateList.get(i).userid == userMicState.toid) {
						pubMicStateList.remove(i);
						break;
					}
				}
			}
			videoPlayer.stopPlay();
		} else if (userMicState.micstate == 1) {
			RoomPubMicState roomPubMicState = new RoomPubMicState();
			roomPubMicState.micid = userMicState.micindex;
			roomPubMicState.userid = userMicState.toid;
			if (pubMicStateList == null) {
				pubMicStateList = new ArrayList<RoomPubMicState>();
			}
			pubMicStateList.add(roomPubMicState);
		}
		checkOnMic();
		updateUserListView();
	}

	@Override
	public void onUserAliasNotify(UserAliasState userAliasState) {
		RoomUserInfo user = findUser(userAliasState.userid);
		if (user != null) {
			user.useralias = userAliasState.alias;
			user.headicon = userAliasState.headid;
		}
		updateUserListView();
	}

	@Override
	public void onRoborTeacherIdNoty(RoborTeacherIdNoty roborTeacherIdNoty) {}

	@Override
	public void onForbidUserChat(ForbidUserChat forbidUserChat) {
		if(userMe != null && forbidUserChat.toid == userMe.userid) {
			userMe.bforbidchat = forbidUserChat.action;
			if(userMe.bforbidchat == 1) {
				String msg = "[\u7cfb\u7edf\u6d88\u606f] \u4f60\u88ab\u7ba1\u7406\u5458\u7981\u8a00\u3002";
				msg = "<font color=\"#ff0000\"><b>" + msg + "</b></font>";
				addChatView(page[CHAT].content, msg);
				pagesFrame.setCurrentItem(CHAT, true);
				ViewHelper.enableView(chatInputFrame, false);
			} else {
				String msg = "[\u7cfb\u7edf\u6d88\u606f] \u4f60\u5df2\u89e3\u9664\u7981\u8a00\u3002";
				msg = "<font color=\"#ff0000\"><b>" + msg + "</b></font>";
				addChatView(page[CHAT].content, msg);
				pagesFrame.setCurrentItem(CHAT, true);
				ViewHelper.enableView(chatInputFrame, true);
			}
		} else {
			RoomUserInfo user = findUser(forbidUserChat.toid);
			if (user != null) {
				user.bforbidchat = forbidUserChat.action;
			}
		}
	}

	@Override
	public void onConnectErr() {
		String msg = "[\u7cfb\u7edf\u6d88\u606f] \u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u623f\u95f4\u3002";
		msg = "<font color=\"#ff0000\"><b>" + msg + "</b></font>";
		addChatView(page[CHAT].content, msg);
	}

	long lastIOErrTime;

	@Override
	public void onIOErr() {
		if (System.currentTimeMillis() - lastIOErrTime < 35000) {
			ioErrorCount++;
			if (ioErrorCount >= 10) {
				lastIOErrTime = 0;
				ioErrorCount = 0;
				onConnectErr();
				return;
			}
		} else {
			ioErrorCount = 0;
		}
		lastIOErrTime = System.currentTimeMillis();
		ViewHelper.enableView(chatInputFrame, false);
		ViewHelper.enableView(pagesFrame, false);
		if (roomConn.isClosed()) {
			requestJoinRoom(userId, roomPassword);
		} else {
			onConnectErr();
		}
	}
	
	private void makeToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
