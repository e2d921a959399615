/*
 * Shows one lecturer's live text room as three swipeable pages: live messages, chat and
 * viewpoints. onCreate reads the TextRoom from the intent, gives room and lecturer data to the
 * three fragments, registers with TextRoomManager for pushes and connection events, then connects.
 * A successful connect, and every reconnect, runs requestData, which fetches lecturer details and
 * both lists, sets up the pager and joins the room. A load-status widget covers the content until
 * both lists have arrived; before that a failure shows a state that retries on click. Pushed
 * messages go to the matching fragment, and the room is exited in onDestroy.
 */
package com.obmelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.TextRoomManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.adapter.TextRoomMenuAdapter;
import com.obmelix.fragment.TextRoomChatFragment;
import com.obmelix.fragment.TextRoomMessageFragment;
import com.obmelix.fragment.TextRoomViewpointFragment;
import com.obmelix.helper.ErrorCodeHelper;
import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.LecturerDetail;
import com.obmelix.model.MenuItem;
import com.obmelix.model.TextRoom;
import com.obmelix.model.TextRoomChat;
import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.model.ViewPagerFragmentItem;
import com.obmelix.packet.connection.ConnectionConfiguration;
import com.obmelix.util.AppUtil;
import com.obmelix.util.LogUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.AdjustWidthListView;
import com.obmelix.view.CircleNetworkImageView;
import com.obmelix.view.LoadStatusWidget;
import com.obmelix.view.PagerSlidingTabStrip;
import com.obmelix.view.TitleBar;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

public class TextRoomActivity extends BaseActivity implements TextRoomListener,
		TextRoomListener.TextRoomConnectListener, ViewPager.OnPageChangeListener {

	private static final String TAG = TextRoomActivity.class.getSimpleName();

	/**
	 * Intent extra key under which callers must put a parcelable TextRoom; onCreate uses it
	 * without a null check, so starting the activity without this extra fails at the first
	 * getRoomId call.
	 */
	public static final String EXTRA_NAME_TEXTROOM = "TextRoom";

	/**
	 * Pager positions, which must match the order fragments are added in initFragmentList (live,
	 * chat, viewpoint), since onPageSelected stores the raw position and compares it with these.
	 */
	private static final int INDEX_MESSAGE = 0;
	private static final int INDEX_CHAT = 1;
	private static final int INDEX_VIEWPOINT = 2;

	/**
	 * Ids stored in MenuItem entries and switched on by the menu click listener; they are
	 * identifiers, not list positions, which start at 0.
	 */
	private static final int MENU_INDEX_FOLLOW = 1;
	private static final int MENU_INDEX_UNFOLLOW = 2;
	private static final int MENU_INDEX_KEYPOINT = 3;
	private static final int MENU_INDEX_HISTORY = 4;

	private TextRoomMessageFragment mLiveFragment;
	private TextRoomChatFragment mChatFragment;
	private TextRoomViewpointFragment mViewpointFragment;

	private FragmentViewPagerAdapter mViewPagerAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mSlidingTab;

	private TextRoom mTextRoom;
	private View mContentView;
	private LoadStatusWidget mLoadStatusView;

	/**
	 * The first two flags record which initial list has loaded; mDataLoaded turns true only once
	 * both have, after which loading and failed states are no longer shown. Nothing resets them,
	 * so after a reconnect the content stays visible even if refetching fails.
	 */
	private boolean mMessageLoaded = false;
	private boolean mViewpointLoaded = false;
	private boolean mDataLoaded = false;
	private TitleBar mTitleBar;
	private CircleNetworkImageView mTitleAvatar;
	private TextView mTitleTextView;

	private PopupWindow mMenuPopupWindow;
	private PopupWindow mDetailPopupWindow;

	/**
	 * Backing list of the popup menu adapter; updateMenu refills this same list in place so the
	 * adapter that holds it sees the new entries.
	 */
	private List<MenuItem> mMenuList = new ArrayList<MenuItem>();
	private TextRoomMenuAdapter mMenuAdapter;

	/**
	 * Latest lecturer details from the server; null until requestLecturerDetail succeeds, and menu
	 * and key-point checks treat null as not followed.
	 */
	private LecturerDetail mLecturerDetail;
	/**
	 * Views of the lecturer detail popup; they stay null until showDetail inflates it, which is
	 * why setLecturerDetailViewData checks each one.
	 */
	private CircleNetworkImageView mDetailAvatar;
	private TextView lecturerLabelTextView;
	private TextView lecturerFansTextView;
	private TextView lecturerLikeTextView;
	private TextView lecturerPopularityTextView;
	private TextView lecturerProfileTextView;

	/**
	 * Currently selected pager page, set by onPageSelected; decides whether back presses and
	 * touch-downs go to the chat fragment.
	 */
	private int mCurrentIndex = INDEX_MESSAGE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textroom);

		mTextRoom = getIntent().getParcelableExtra(EXTRA_NAME_TEXTROOM);

		mLiveFragment = new TextRoomMessageFragment();
		mChatFragment = new TextRoomChatFragment();
		mViewpointFragment = new TextRoomViewpointFragment();

		// Fragments get their ids before the connection is set up, so pushed messages routed by
		// the listener callbacks have a configured target.
		mLiveFragment.setRoomId(mTextRoom.getRoomId());
		mViewpointFragment.setRoomId(mTextRoom.getRoomId());
		mViewpointFragment.setLecturerNick(mTextRoom.getLecturerNick());
		mLiveFragment.setLecturerNick(mTextRoom.getLecturerNick());
		mChatFragment.setRoomId(mTextRoom.getRoomId());
		mLiveFragment.setLecturerId(mTextRoom.getLecturerId());
		mViewpointFragment.setLecturerId(mTextRoom.getLecturerId());

		// Views must exist before connectServer, which switches mLoadStatusView; the pager adapter
		// is not built here but only after a successful connect.
		initView();
		initTitleBar();

		int userId = AccountManager.getInstance().getLastUserId();
		// The activity is passed as the message listener and separately registered as connect
		// listener for reconnect and disconnect events.
		ConnectionConfiguration config = new ConnectionConfiguration(
				mTextRoom.getHostAddressList());
		TextRoomManager.getInstance().initTextRoomConnection(
				mTextRoom.getRoomId(), userId, config, this);

		TextRoomManager.getInstance().addTextRoomConnectListener(
				mTextRoom.getRoomId(), this);

		connectServer();
	}

	/**
	 * The load-status widget also acts as the retry button: clicking it restarts the whole
	 * connect-and-load sequence.
	 */
	private void initView() {
		mSlidingTab = (PagerSlidingTabStrip) findViewById(R.id.textroom_st_tab);
		mViewPager = (ViewPager) findViewById(R.id.textroom_vp_pager);

		mSlidingTab.setOnPageChangeListener(this);

		mContentView = findViewById(R.id.textroom_ll_content);
		mLoadStatusView = (LoadStatusWidget) findViewById(R.id.textroom_ll_load_status);
		mLoadStatusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectServer();
			}
		});
	}

	/**
	 * The title starts with the nick from the intent's TextRoom and is replaced by the server's
	 * nick once lecturer details arrive; tapping the title opens the detail popup anchored under
	 * the title bar.
	 */
	public void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);

		mTitleBar.setLeftIcon(R.drawable.button_selector_back);
		mTitleBar.setRightIcon(R.drawable.button_selector_textroom_more);

		mTitleBar.setLeftIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleBar.setRightIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		View customTitle = LayoutInflater.from(this).inflate(
				R.layout.include_custom_title, null);
		mTitleAvatar = (CircleNetworkImageView) customTitle
				.findViewById(R.id.textroom_title_iv_avatar);

		mTitleTextView = (TextView) customTitle
				.findViewById(R.id.textroom_title_tv_title);
		TextView statusTextView = (TextView) customTitle
				.findViewById(R.id.textroom_title_tv_status);

		mTitleTextView.setText(mTextRoom.getLecturerNick());

		mTitleAvatar.setDefaultImageResId(R.drawable.default_avatar);
		mTitleAvatar.setErrorImageResId(R.drawable.default_avatar);

		mTitleBar.setCustomTitleView(customTitle);

		mTitleBar.setTitleOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetail(mTitleBar);
			}
		});
	}

	/**
	 * Shows the loading state (only while initial data is missing) and asks the manager to
	 * connect; success continues with requestData, an error shows the failed state so the user can
	 * tap to retry.
	 */
	private void connectServer() {
		setLoading();
		TextRoomManager.getInstance().connectServer(mTextRoom.getRoomId(),
				new ValueCallBack() {

					@Override
					public void onSuccess(Object object) {
						requestData();
					}

					@Override
					public void onError(int code, String message) {
						LogUtil.e(TAG, "connect server error: code=" + code
								+ " message=" + message);
						setLoadFailed();
					}
				});
	}

	/**
	 * Issues the lecturer, message and viewpoint requests one after another without waiting for
	 * their callbacks, sets up the pager, and joins the room right after the requests are issued
	 * rather than after they finish.
	 */
	private void requestData() {
		requestLecturerDetail();
		requestMessageList();
		requestViewpointList();
		initFragmentList();

		joinRoom();
	}

	/**
	 * The null check builds the adapter only once, so the repeated calls from requestData,
	 * setLoadSuccess and reconnects reuse it. The order of adds here defines the INDEX_* values.
	 */
	private void initFragmentList() {
		if (mViewPagerAdapter == null) {
			ArrayList<ViewPagerFragmentItem> fragmentList = new ArrayList<ViewPagerFragmentItem>();
			fragmentList.add(new ViewPagerFragmentItem(
					getString(R.string.textroom_tab_live), mLiveFragment));
			fragmentList.add(new ViewPagerFragmentItem(
					getString(R.string.textroom_tab_chat), mChatFragment));
			fragmentList.add(new ViewPagerFragmentItem(
					getString(R.string.textroom_tab_viewpoint),
					mViewpointFragment));
			mViewPagerAdapter = new FragmentViewPagerAdapter(getFragmentManager(),
					fragmentList);

			mViewPager.setAdapter(mViewPagerAdapter);
			mSlidingTab.setViewPager(mViewPager);

			// Converts 4 dp to pixels for the gap between pages, e.g. 4 dp at density 2.0 gives 8
			// px.
			int pageMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
							.getDisplayMetrics());
			mViewPager.setPageMargin(pageMargin);
		}
	}

	/**
	 * Only shown while initial data is missing, so a later reconnect does not hide content that is
	 * already on screen.
	 */
	private void setLoading() {
		if (!mDataLoaded) {
			mLoadStatusView.setLoadingStatus(mContentView);
		}
	}

	private void setLoadFailed() {
		if (!mDataLoaded) {
			mLoadStatusView.setLoadFailedStatus(mContentView);
		}
	}

	/**
	 * Called from both list callbacks; only the second success passes the check. E.g. messages
	 * arrive first (true, false) and nothing happens; viewpoints then arrive (true, true),
	 * mDataLoaded is set and the content replaces the loading view.
	 */
	private void setLoadSuccess() {
		if (mMessageLoaded && mViewpointLoaded) {
			mDataLoaded = true;
			initFragmentList();
			mLoadStatusView.setLoadSuccessStatus(mContentView);
		}
	}

	/**
	 * The live fragment loads and keeps its own list; this activity only tracks whether loading
	 * finished.
	 */
	private void requestMessageList() {
		mLiveFragment.requestNewMessageList(new CallBack() {

			@Override
			public void onSuccess() {
				mMessageLoaded = true;
				setLoadSuccess();
			}

			@Override
			public void onError(int code, String message) {
				setLoadFailed();
			}
		});
	}

	private void requestViewpointList() {
		mViewpointFragment.requestNewViewpointList(new CallBack() {

			@Override
			public void onSuccess() {
				mViewpointLoaded = true;
				setLoadSuccess();
			}

			@Override
			public void onError(int code, String message) {
				setLoadFailed();
			}
		});
	}

	/**
	 * Credentials depend on how the account signed in: a third-party login sends the stored token
	 * with loginType 1, otherwise the stored password is sent with loginType 0. A successful join
	 * needs no action here and an error is only logged.
	 */
	private void joinRoom() {
		int userId = AccountManager.getInstance().getLastUserId();
		String password;
		int loginType;
		if (AccountManager.getInstance().isLoginByOther()) {
			password = AccountManager.getInstance().getLastToken();
			loginType = 1;
		} else {
			password = AccountManager.getInstance().getLastPassword();
			loginType = 0;
		}

		TextRoomManager.getInstance().joinRoom(mTextRoom.getRoomId(), userId,
				password, loginType, null, new ValueCallBack() {

					@Override
					public void onSuccess(Object object) {
					}

					@Override
					public void onError(int code, String message) {
						LogUtil.e(TAG, "joinRoom error: code=" + code
								+ " message=" + message);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Leaves the room through the manager before the activity is torn down.
		TextRoomManager.getInstance().exitRoom(mTextRoom.getRoomId());
		super.onDestroy();
	}

	/**
	 * On success copies label, counts and introduction into mTextRoom, which the detail popup
	 * reads, then refreshes the menu, title nick, popup views and title avatar. A null result
	 * changes nothing; errors are only logged.
	 */
	private void requestLecturerDetail() {

		TextRoomManager.getInstance().requestLecturerDetail(
				mTextRoom.getRoomId(), new ValueCallBack() {

					@Override
					public void onSuccess(Object object) {
						mLecturerDetail = (LecturerDetail) object;
						if (mLecturerDetail != null) {
							updateMenu();
							mTextRoom.setLabel(mLecturerDetail.getLabel());
							mTextRoom.setFansCount(mLecturerDetail
									.getFansCount());
							mTextRoom.setLikeCount(mLecturerDetail
									.getLikeCount());
							mTextRoom.setTodayMoods(mLecturerDetail
									.getTodayMoods());
							mTextRoom.setIntroduce(mLecturerDetail
									.getIntroduce());
							mTitleTextView.setText(mLecturerDetail
									.getLecturerNick());

							setLecturerDetailViewData();
							VolleyHelper.getInstance().setImageUrl(
									mTitleAvatar,
									UrlPathHelper
											.getLecturerPicUrl(mLecturerDetail
													.getLecturerId()));
						}
					}

					@Override
					public void onError(int code, String message) {
						LogUtil.e(TAG, "requestLecturerDetail error: code="
								+ code + " message=" + message);
					}
				});
	}

	private void setLoginSuccess() {
		TextRoomManager.getInstance().setLoginSuccess(mTextRoom.getRoomId());
	}

	/**
	 * The final follow flag lets both callbacks know which direction was requested, for the toast
	 * text and for the local state.
	 */
	private void requestFollowLecturer(final boolean follow) {
		TextRoomManager.getInstance().requestFollowLecturer(
				mTextRoom.getRoomId(), mTextRoom.getLecturerId(), follow,
				new ValueCallBack() {

					@Override
					public void onSuccess(Object object) {
						// The cached details are updated so the rebuilt menu swaps Follow and
						// Unfollow; on error the local state is left unchanged.
						if (mLecturerDetail != null) {
							mLecturerDetail.setFollow(follow);
						}
						String message;
						if (follow) {
							message = getString(R.string.lecturer_follow_success);
						} else {
							message = getString(R.string.lecturer_unfollow_success);
						}
						ToastUtil.showToast(TextRoomActivity.this, message);
						updateMenu();
					}

					@Override
					public void onError(int code, String message) {
						LogUtil.e(TAG, "follow lecturer error: code=" + code
								+ " message=" + message);
						String s;
						if (follow) {
							s = getString(R.string.lecturer_follow_failed);
						} else {
							s = getString(R.string.lecturer_unfollow_failed);
						}

						ToastUtil.showToast(TextRoomActivity.this, s);
					}
				});
	}

	/**
	 * A followed lecturer gives Unfollow, Key points, History; otherwise Follow, Key points,
	 * History, so the menu always has three entries. Null details count as not followed.
	 */
	private void updateMenu() {
		mMenuList.clear();
		if (mLecturerDetail != null && mLecturerDetail.isFollow()) {
			mMenuList.add(new MenuItem(MENU_INDEX_UNFOLLOW,
					getString(R.string.textroom_menu_unfollow)));
			mMenuList.add(new MenuItem(MENU_INDEX_KEYPOINT,
					getString(R.string.textroom_menu_keypoint)));
			mMenuList.add(new MenuItem(MENU_INDEX_HISTORY,
					getString(R.string.textroom_menu_history)));
		} else {
			mMenuList.add(new MenuItem(MENU_INDEX_FOLLOW,
					getString(R.string.textroom_menu_follow)));
			mMenuList.add(new MenuItem(MENU_INDEX_KEYPOINT,
					getString(R.string.textroom_menu_keypoint)));
			mMenuList.add(new MenuItem(MENU_INDEX_HISTORY,
					getString(R.string.textroom_menu_history)));
		}

		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The menu is rebuilt on every open so it reflects the current follow state; the popup and its
	 * adapter are created on the first open and reused afterwards.
	 */
	private void showMenu(View v) {
		updateMenu();

		if (mMenuPopupWindow == null) {

			View view = getLayoutInflater().inflate(
					R.layout.popup_textroom_menu, null, false);
			final AdjustWidthListView menuListView = (AdjustWidthListView) view
					.findViewById(R.id.textroom_menu_lv_list);

			mMenuAdapter = new TextRoomMenuAdapter(this, 0, mMenuList);
			menuListView.setAdapter(mMenuAdapter);

			menuListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Follow and key points require a non-guest account, and key points
							// also require the lecturer to be followed; Unfollow and History have
							// no guest check. The popup is dismissed after any item.
							MenuItem menuItem = mMenuAdapter.getItem(position);
							switch (menuItem.getId()) {
							case MENU_INDEX_FOLLOW:
								if (AccountManager.getInstance().isGuest()) {
									ToastUtil.showToast(TextRoomActivity.this,
											R.string.show_need_login);
								} else {
									requestFollowLecturer(true);
								}
								break;
							case MENU_INDEX_UNFOLLOW:
								requestFollowLecturer(false);
								break;
							case MENU_INDEX_KEYPOINT:
								if (AccountManager.getInstance().isGuest()) {
									ToastUtil.showToast(TextRoomActivity.this,
											R.string.show_need_login);
								} else if (mLecturerDetail != null
										&& mLecturerDetail.isFollow()) {
									startTextRoomKeyPointActivity();
								} else {
									ToastUtil
											.showToast(
													TextRoomActivity.this,
													R.string.show_need_follow_lecturer);
								}
								break;
							case MENU_INDEX_HISTORY:
								startTextRoomHistoryActivity();
								break;

							default:
								break;
							}

							mMenuPopupWindow.dismiss();
						}
					});

			mMenuPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touchable, focusable and outside-touchable with a background drawable, so it behaves
			// as a dropdown that a touch outside can close.
			mMenuPopupWindow.setOutsideTouchable(true);
			mMenuPopupWindow.setTouchable(true);
			mMenuPopupWindow.setFocusable(true);
			mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_bg));
		}

		mMenuPopupWindow.showAsDropDown(v);
	}

	/**
	 * Inflated once and reused; setLecturerDetailViewData runs right after the views are found so
	 * details loaded before the first open appear, and later updates come from
	 * requestLecturerDetail.
	 */
	private void showDetail(View v) {
		if (mDetailPopupWindow == null) {
			View view = getLayoutInflater().inflate(
					R.layout.popup_textroom_lecturer_detail, null, false);

			mDetailAvatar = (CircleNetworkImageView) view
					.findViewById(R.id.lecturer_detail_iv_avatar);
			lecturerLabelTextView = (TextView) view
					.findViewById(R.id.lecturer_detail_tv_label);
			lecturerFansTextView = (TextView) view
					.findViewById(R.id.lecturer_detail_tv_fans);
			lecturerLikeTextView = (TextView) view
					.findViewById(R.id.lecturer_detail_tv_like);
			lecturerPopularityTextView = (TextView) view
					.findViewById(R.id.lecturer_detail_tv_popularity);
			lecturerProfileTextView = (TextView) view
					.findViewById(R.id.lecturer_detail_tv_profile);

			mDetailAvatar.setDefaultImageResId(R.drawable.default_avatar);
			mDetailAvatar.setErrorImageResId(R.drawable.default_avatar);

			setLecturerDetailViewData();

			mDetailPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mDetailPopupWindow.setOutsideTouchable(true);
			mDetailPopupWindow.setTouchable(true);
			mDetailPopupWindow.setFocusable(true);
			mDetailPopupWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.popup_menu_bg));
		}

		mDetailPopupWindow.showAsDropDown(v);
	}

	/**
	 * Can run before the popup exists because every view is checked for null. Text comes from
	 * mTextRoom, so until details arrive it shows the values of the TextRoom passed in the intent;
	 * counts are formatted with Long.toString.
	 */
	private void setLecturerDetailViewData() {
		if (mDetailAvatar != null && mLecturerDetail != null) {
			VolleyHelper.getInstance().setImageUrl(
					mDetailAvatar,
					UrlPathHelper.getLecturerPicUrl(mLecturerDetail
							.getLecturerId()));
		}

		if (lecturerLabelTextView != null) {
			lecturerLabelTextView.setText(mTextRoom.getLabel());
		}

		if (lecturerFansTextView != null) {
			lecturerFansTextView.setText(Long.toString(mTextRoom
					.getFansCount()));
		}

		if (lecturerLikeTextView != null) {
			lecturerLikeTextView.setText(Long.toString(mTextRoom.getLikeCount()));
		}

		if (lecturerPopularityTextView != null) {
			lecturerPopularityTextView.setText(Long.toString(mTextRoom
					.getTodayMoods()));
		}

		if (lecturerProfileTextView != null) {
			lecturerProfileTextView.setText(mTextRoom.getIntroduce());
		}
	}

	/**
	 * The history screen receives the room id and lecturer id as the "roomId" and "lecturerId"
	 * extras.
	 */
	public void startTextRoomHistoryActivity() {
		startActivity(new Intent(this, TextRoomHistoryActivity.class).putExtra(
				"roomId",
				mTextRoom.getRoomId()).putExtra(
				"lecturerId",
				mTextRoom.getLecturerId()));
	}

	/**
	 * The key-point screen receives the room id as "roomId" and the lecturer id under the
	 * "viewpointId" key.
	 */
	public void startTextRoomKeyPointActivity() {
		startActivity(new Intent(this, TextRoomKeypointActivity.class).putExtra(
				"roomId",
				mTextRoom.getRoomId()).putExtra(
				"viewpointId",
				mTextRoom.getLecturerId()));
	}

	/**
	 * After a reconnect both lists are fetched again and the room is rejoined; the pager stays as
	 * is because its adapter already exists.
	 */
	@Override
	public void onReConnected() {
		requestData();
	}

	@Override
	public void onDisconnected() {
		LogUtil.e(TAG, "text room " + mTextRoom.getRoomId() + " disconnected.");
	}

	@Override
	public void onLoginSuccess() {
		// Passes the room's successful login on to the manager.
		setLoginSuccess();
	}

	@Override
	public void onLoginError(int code, String message) {
		// Logs the failure and shows a message that ErrorCodeHelper maps from the code.
		LogUtil.e(TAG, "joinRoom error: code=" + code + " message=" + message);
		ToastUtil.showToast(this,
				ErrorCodeHelper.getRoomServerLoginError(this, code));
	}

	/**
	 * Pushed items are routed by type to the fragment that displays them.
	 */
	@Override
	public void onMessage(TextRoomMessage message) {
		mLiveFragment.addMessage(message);
	}

	@Override
	public void onChatMessage(TextRoomChat chatMessage) {
		mChatFragment.addMessage(chatMessage);
	}

	@Override
	public void onViewpoint(TextRoomViewpoint viewpoint) {
		mViewpointFragment.addViewpoint(viewpoint);
	}

	@Override
	public void onBackPressed() {
		// On the chat page the fragment sees the back key first, and the activity handles it only
		// when the fragment returns true; on other pages back works as usual.
		if (mCurrentIndex != INDEX_CHAT || mChatFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	// Touch-down events are also forwarded to the chat fragment while its page is shown.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;

		// Only ACTION_DOWN goes through the activity's normal dispatch. Other actions go straight
		// to the window and fall back to onTouchEvent when no view consumes them, which matches
		// Activity.dispatchTouchEvent apart from the onUserInteraction call it makes on down.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mCurrentIndex == INDEX_CHAT) {
				// The chat fragment sees the down event before the views do; its result is ignored
				// and does not stop normal dispatch.
				mChatFragment.dispatchTouchEvent(ev);
			}
			ret = super.dispatchTouchEvent(ev);

		} else {
			if (!getWindow().superDispatchTouchEvent(ev)) {
				ret = onTouchEvent(ev);
			}
		}

		return ret;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Leaving the chat page closes the soft keyboard, e.g. swiping from chat (1) to viewpoints
		// (2) hides it, while selecting chat leaves it alone.
		mCurrentIndex = index;

		if (mCurrentIndex != INDEX_CHAT) {
			AppUtil.closeSoftInput(this);
		}
	}
}
