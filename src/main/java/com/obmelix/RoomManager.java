/*
 * Caches room data fetched through RoomService in a single shared instance and tracks a request
 * status for each of four data kinds: video room groups, text room groups, favorites and history.
 * Each bulk request marks its kind as loading and passes the service a RequestCallBack, which
 * stores the results back into this manager's fields and moves the status to success or failure.
 * Every status change is sent to each registered listener, but only listeners that implement the
 * sub-interface matching that kind react to it. The cached lists are returned directly by the
 * getters and are also read by searchRoom and getRandomRoom.
 */
package com.obmelix;

import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.RoomDataCallBack;
import com.obmelix.listener.RoomDataChangeListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.Room;
import com.obmelix.model.RoomGroup;
import com.obmelix.model.TextRoomGroup;
import com.obmelix.service.RoomService;
import com.obmelix.util.StrUtil;
import com.obmelix.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 房间管理 设置数据变化监听器 房间组 房间
 */
public class RoomManager {

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first callers still share
	 * one instance.
	 */
	private static RoomManager instance = null;

	private RoomManager() {
	}

	public static synchronized RoomManager getInstance() {

		if (instance == null) {
			instance = new RoomManager();
		}

		return instance;
	}

	/**
	 * These three fields are assigned together only in onVideoRoomGroupRequest, so they stay null
	 * until the first video room request succeeds.
	 */
	private List<RoomGroup> mVideoRoomGroupList;
	private RoomGroup mServiceVideoRoomGroup;
	private RoomGroup mOtherVideoRoomGroup;

	/**
	 * Starts as an empty list rather than null and is replaced as a whole on each text room
	 * success.
	 */
	private List<TextRoomGroup> mTextRoomGroupList = new ArrayList<TextRoomGroup>();

	/**
	 * Both lists are set only when the callback's userId still equals the account's last user id,
	 * and logoutCleanData sets both back to null.
	 */
	private List<Room> mFavoriteRoomList;
	private List<Room> mHistoryRoomList;

	/**
	 * Guarded by synchronizing on the list itself in add, remove and notify, so iteration and
	 * changes do not overlap.
	 */
	private List<RoomDataChangeListener> mRoomDataChangeListener = new ArrayList<RoomDataChangeListener>();

	// 请求状态: 0 未请求, 1 请求中, 2 完成, 3 出错
	private int mRoomGroupRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
	private int mFavoriteRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
	private int mHistoryRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
	private int mTextRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;

	/**
	 * Resets only the statuses and leaves the cached lists in place, so getters still return old
	 * data while the next requestAll call fetches again. The fields are assigned directly instead
	 * of through setRequestStatus, so listeners get no notice.
	 */
	public void clearAll() {
		mRoomGroupRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
		mFavoriteRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
		mHistoryRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
		mTextRoomRequestStatus = RoomDataChangeListener.REQUEST_STATUS_IDLE;
	}

	/**
	 * If a request is loading or has already succeeded, the caller gets success at once without a
	 * new fetch, even before loading data has been stored. An idle or failed status starts a new
	 * fetch.
	 */
	public void requestAllVideoRoomGroup(CallBack callBack) {
		if (mRoomGroupRequestStatus == RoomDataChangeListener.REQUEST_STATUS_LOADING || mRoomGroupRequestStatus == RoomDataChangeListener.REQUEST_STATUS_SUCCESS) {
			CallBackHelper.postCallBackSuccess(callBack);
			return;
		}
		setRequestStatus(Constant.REQUEST_TYPE_VIDEOROOM, RoomDataChangeListener.REQUEST_STATUS_LOADING);
		RoomService.requestVideoRoomGroupList(new RequestCallBack(callBack));
	}

	/**
	 * Passes the call straight to the service; no status is tracked and nothing is cached here.
	 */
	public void requestOneVideoRoomGroup(String groupId, ValueCallBack valueCallBack) {
		RoomService.requestVideoRoomGroup(groupId, valueCallBack);
	}
	public void requestHistory(int userId, ValueCallBack valueCallBack) {
		RoomService.requestHistory(userId, valueCallBack);
	}

	/**
	 * Uses the same loading-or-success check as requestAllVideoRoomGroup, here applied to the text
	 * room status.
	 */
	public void requestAllTextRoomGroup(CallBack callBack) {
		if (mTextRoomRequestStatus == RoomDataChangeListener.REQUEST_STATUS_LOADING || mTextRoomRequestStatus == RoomDataChangeListener.REQUEST_STATUS_SUCCESS) {
			CallBackHelper.postCallBackSuccess(callBack);
			return;
		}
		setRequestStatus(Constant.REQUEST_TYPE_TEXTROOM, RoomDataChangeListener.REQUEST_STATUS_LOADING);
		RoomService.requestTextRoomGroupList(new RequestCallBack(callBack));
	}

	public void requestOneTextRoomGroup(String groupId, ValueCallBack valueCallBack) {
		RoomService.requestTextRoomGroup(groupId, valueCallBack);
	}

	/**
	 * This method has no loading guard, so each call fetches again. Favorites and history are both
	 * marked loading because one RequestCallBack receives both lists, and userId is kept so that
	 * results for another account can be dropped.
	 */
	public void requestHistoryRoom(int userId, CallBack callBack) {
		setRequestStatus(Constant.REQUEST_TYPE_FAVORITE, RoomDataChangeListener.REQUEST_STATUS_LOADING);
		setRequestStatus(Constant.REQUEST_TYPE_HISTORY, RoomDataChangeListener.REQUEST_STATUS_LOADING);
		RoomService.requestHistoryList(userId, new RequestCallBack(userId, callBack));
	}

	/**
	 * A listener that is already present is ignored. A new one is sent the current non-idle
	 * statuses straight away.
	 */
	public void addRoomDataChangeListener(RoomDataChangeListener l) {
		synchronized (mRoomDataChangeListener) {
			if (!mRoomDataChangeListener.contains(l)) {
				mRoomDataChangeListener.add(l);
				notifyNewRoomDataChangeListener(l);
			}
		}
	}

	/**
	 * Notifications already posted for this listener are not withdrawn by removing it.
	 */
	public void removeRoomDataChangeListener(RoomDataChangeListener l) {
		synchronized (mRoomDataChangeListener) {
			mRoomDataChangeListener.remove(l);
		}
	}

	// type: 1 历史, 2 收藏, 3 视频房间组, 4 文字房间
	private void setRequestStatus(int type, int status) {
		// A type that matches no case updates no field but is still sent to listeners, and
		// onRoomDataChange then does nothing with it.
		switch (type) {
			case Constant.REQUEST_TYPE_HISTORY:
				mHistoryRoomRequestStatus = status;
				break;
			case Constant.REQUEST_TYPE_FAVORITE:
				mFavoriteRoomRequestStatus = status;
				break;
			case Constant.REQUEST_TYPE_VIDEOROOM:
				mRoomGroupRequestStatus = status;
				break;
			case Constant.REQUEST_TYPE_TEXTROOM:
				mTextRoomRequestStatus = status;
				break;
		}
		notifyAllRoomDataChangeListener(type, status);
	}

	private void onRoomDataChange(final RoomDataChangeListener l, final int type, final int status) {
		// type and status are captured as final values when the task is posted, so later status
		// changes do not alter what this notification reports.
		ThreadManager.post(2, new Runnable() {
			@Override
			public void run() {
				// A listener that implements several sub-interfaces only gets the one callback
				// that matches this type.
				switch (type) {
					case Constant.REQUEST_TYPE_HISTORY:
						if (l instanceof RoomDataChangeListener.HistoryRoomDataChangeListener)
							((RoomDataChangeListener.HistoryRoomDataChangeListener) l).onHistoryRoomChanged(status);
						break;
					case Constant.REQUEST_TYPE_FAVORITE:
						if (l instanceof RoomDataChangeListener.FavoriteRoomDataChangeListener)
							((RoomDataChangeListener.FavoriteRoomDataChangeListener) l).onFavoriteRoomChanged(status);
						break;
					case Constant.REQUEST_TYPE_VIDEOROOM:
						if (l instanceof RoomDataChangeListener.VideoRoomDataChangeListener)
							((RoomDataChangeListener.VideoRoomDataChangeListener) l).onVideoRoomDataChanged(status);
						break;
					case Constant.REQUEST_TYPE_TEXTROOM:
						if (l instanceof RoomDataChangeListener.TextRoomDataChangeListener)
							((RoomDataChangeListener.TextRoomDataChangeListener) l).onTextRoomChanged(status);
						break;
				}
			}
		});
	}

	private void notifyNewRoomDataChangeListener(RoomDataChangeListener l) {
		// Idle kinds are skipped, so a new listener hears only about kinds whose request has
		// started.
		if (mRoomGroupRequestStatus != RoomDataChangeListener.REQUEST_STATUS_IDLE
				&& l instanceof RoomDataChangeListener.VideoRoomDataChangeListener)
			onRoomDataChange(l, Constant.REQUEST_TYPE_VIDEOROOM, mRoomGroupRequestStatus);
		if (mFavoriteRoomRequestStatus != RoomDataChangeListener.REQUEST_STATUS_IDLE
				&& l instanceof RoomDataChangeListener.FavoriteRoomDataChangeListener)
			onRoomDataChange(l, Constant.REQUEST_TYPE_FAVORITE, mFavoriteRoomRequestStatus);
		if (mHistoryRoomRequestStatus != RoomDataChangeListener.REQUEST_STATUS_IDLE
				&& l instanceof RoomDataChangeListener.HistoryRoomDataChangeListener)
			onRoomDataChange(l, Constant.REQUEST_TYPE_HISTORY, mHistoryRoomRequestStatus);
		if (mTextRoomRequestStatus != RoomDataChangeListener.REQUEST_STATUS_IDLE
				&& l instanceof RoomDataChangeListener.TextRoomDataChangeListener)
			onRoomDataChange(l, Constant.REQUEST_TYPE_TEXTROOM, mTextRoomRequestStatus);
	}

	/**
	 * The loop runs under the list lock, so an add or remove on another thread waits until it
	 * ends.
	 */
	private void notifyAllRoomDataChangeListener(int type, int status) {
		synchronized (mRoomDataChangeListener) {
			for (RoomDataChangeListener l : mRoomDataChangeListener) {
				onRoomDataChange(l, type, status);
			}
		}
	}

	/**
	 * Only success counts as loaded; loading and failed both return false.
	 */
	public boolean isTextRoomLoaded() {
		return mTextRoomRequestStatus == RoomDataChangeListener.REQUEST_STATUS_SUCCESS;
	}

	/**
	 * Can return null before the first success or after logoutCleanData.
	 */
	public List<Room> getFavoriteRoomList() {
		return mFavoriteRoomList;
	}

	public List<Room> getHistoryRoomList() {
		return mHistoryRoomList;
	}

	public List<TextRoomGroup> getTextRoomGroupList() {
		return mTextRoomGroupList;
	}

	/**
	 * Request statuses stay as they are; only the two lists go back to null.
	 */
	public void logoutCleanData() {
		mHistoryRoomList = null;
		mFavoriteRoomList = null;
	}

	/**
	 * An empty keyword gives an empty list. A room matches if its name contains the keyword or its
	 * id starts with it: for keyword "12", id "1234" matches but "5123" does not unless its name
	 * has "12". list.contains uses Room.equals, so a room that equals one already added is
	 * skipped.
	 */
	public List<Room> searchRoom(String keyword) {
		List<Room> list = new ArrayList<>();
		if (!StrUtil.isEmpty(keyword)) {
			if (mVideoRoomGroupList != null) {
				for (RoomGroup group : mVideoRoomGroupList)
					for (Room room : group.getAllRoomList())
						if ((room.getName().contains(keyword) || room.getId().startsWith(keyword)) && !list.contains(room))
							list.add(room);
			}
			// The other group is searched after the group list. The service group is not searched.
			if (mOtherVideoRoomGroup != null) {
				for (Room room : mOtherVideoRoomGroup.getAllRoomList())
					if ((room.getName().contains(keyword) || room.getId().startsWith(keyword)) && !list.contains(room))
						list.add(room);
			}
		}
		return list;
	}

	public Room getRandomRoom() {
		RoomGroup group;
		// A coin flip picks between the group list and the other group. For example, if the coin
		// is 0 and there are three groups, the group index is 0, 1 or 2. A coin of 1, a null list
		// or an empty list all fall back to mOtherVideoRoomGroup.
		if (new Random().nextInt(2) == 0 && mVideoRoomGroupList != null && mVideoRoomGroupList.size() > 0)
			group = mVideoRoomGroupList.get(new Random().nextInt(mVideoRoomGroupList.size()));
		else
			group = mOtherVideoRoomGroup;
		// Returns null when no group is available or the chosen group has no rooms. A locked pick
		// triggers a fresh random pick, among the group's unlocked rooms: null when all are locked.
		if (group != null) {
			List<Room> list = group.getAllRoomList();
			if (list.size() != 0) {
				int loc = new Random().nextInt(list.size());
				Room room = list.get(loc);
				if (room.isLock()) {
					List<Room> open = new ArrayList<Room>();
					for (Room r : list)
						if (!r.isLock())
							open.add(r);
					room = open.isEmpty() ? null : open.get(new Random().nextInt(open.size()));
				}
				return room;
			}
		}
		return null;
	}

	public List<RoomGroup> getVideoRoomGroupList() {
		return mVideoRoomGroupList;
	}

	/**
	 * Returns null until the first video room request has stored a service group.
	 */
	public List<Room> getServiceVideoRoomList() {
		return mServiceVideoRoomGroup == null ? null : mServiceVideoRoomGroup.getAllRoomList();
	}

	/**
	 * A new instance is made for each request. The one-argument constructor leaves userId at 0,
	 * and userId is only read by the favorite and history handlers.
	 */
	private class RequestCallBack implements RoomDataCallBack {

		private CallBack callBack;
		private int userId;

		public RequestCallBack(CallBack callBack) {
			this.callBack = callBack;
		}

		public RequestCallBack(int userId, CallBack callBack) {
			this.userId = userId;
			this.callBack = callBack;
		}

		@Override
		public void onVideoRoomGroupRequest(List<RoomGroup> roomGroupList, RoomGroup serviceVideoRoomGroup, RoomGroup otherVideoRoomGroup) {
			mVideoRoomGroupList = roomGroupList;
			mServiceVideoRoomGroup = serviceVideoRoomGroup;
			mOtherVideoRoomGroup = otherVideoRoomGroup;
			setRequestStatus(Constant.REQUEST_TYPE_VIDEOROOM, RoomDataChangeListener.REQUEST_STATUS_SUCCESS);
		}

		@Override
		public void onFavoriteVideoRoomRequest(List<Room> roomList) {
			// Results are dropped if the last user id no longer matches the id the request was
			// made for.
			if(AccountManager.getInstance().getLastUserId() == userId) {
				mFavoriteRoomList = roomList;
				setRequestStatus(Constant.REQUEST_TYPE_FAVORITE, RoomDataChangeListener.REQUEST_STATUS_SUCCESS);
			}
		}

		@Override
		public void onHistoryVideoRoomRequest(List<Room> roomList) {
			if(AccountManager.getInstance().getLastUserId() == userId) {
				mHistoryRoomList = roomList;
				setRequestStatus(Constant.REQUEST_TYPE_HISTORY, RoomDataChangeListener.REQUEST_STATUS_SUCCESS);
			}
		}

		@Override
		public void onRequestSuccess() {
			CallBackHelper.postCallBackSuccess(callBack);
		}

		@Override
		public void onRequestError(int type, String error) {
			// The service supplies type, which decides which status becomes failed. The caller
			// always gets ERROR_EXCEPTION_SERVER_UNKNOWN with the service's message.
			setRequestStatus(type, RoomDataChangeListener.REQUEST_STATUS_FAILED);
			CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNKNOWN, error);
		}

		@Override
		public void onTextRoomRequest(List<TextRoomGroup> roomGroupList) {
			// Replaces the list reference, so a list fetched earlier through the getter keeps its
			// old contents.
			mTextRoomGroupList = roomGroupList;
			setRequestStatus(Constant.REQUEST_TYPE_TEXTROOM, RoomDataChangeListener.REQUEST_STATUS_SUCCESS);
		}
	}
}
