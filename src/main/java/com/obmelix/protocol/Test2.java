/*
 * Drives the same login-then-join sequence as Test through LoginConnection and RoomConnection,
 * reacting to their callbacks instead of parsing frames itself. main sends a login request with a
 * fixed user id and an MD5 of the password. TestLoginListener stores the id from the logon-success
 * callback in loginUserId. When the logon-finished callback arrives, it closes the login
 * connection and calls testRoom, which joins a room with that id. The listeners are inner classes,
 * so they share the enclosing instance's fields, and the join depends on success being reported
 * before finished.
 */
package com.obmelix.protocol;

import com.obmelix.AppConfig;
import java.util.List;

public class Test2 {
	private int loginUserId;

	/**
	 * Replaced by each login test; the listener closes whichever connection this field holds when
	 * logon finishes.
	 */
	LoginConnection loginConn = new LoginConnection();
	RoomConnection roomConn = new RoomConnection();
	
	public static void main(String[] args) throws Exception {
		Test2 test = new Test2();
		test.testLogin2();
	}
	
	/**
	 * Variant with user id 0, an empty password and nmobile 1; main does not call it.
	 */
	public void testLogin() throws Exception {
		loginConn = new LoginConnection();
		loginConn.setLoginListener(new TestLoginListener());
		loginConn.connect(AppConfig.host("login2.example"), 7402);

		Message.UserLogonReq2 req = new Message.UserLogonReq2();
		req.userid = 0;
		req.nversion = 0;
		req.nmask = Util.time(0);
		Util.strcpy(req.cuserpwd, "");
		Util.strcpy(req.cMacAddr, "62-36-DD-A6-5E-7D");
		Util.strcpy(req.cIpAddr, "203.0.113.6");
		Util.strcpy(req.cSerial, "ET1J0gkxStat-8fyhgX1");
		req.nimstate = 0;
		req.nmobile = 1;

		loginConn.requestLogin(req);
	}

	public void testLogin2() throws Exception {
		loginConn = new LoginConnection();
		loginConn.setLoginListener(new TestLoginListener());
		loginConn.connect(AppConfig.host("login2.example"), 7402);

		Message.UserLogonReq2 req = new Message.UserLogonReq2();
		req.userid = 1752965;
		req.nversion = 0;
		req.nmask = Util.time(0);
		// The password field receives the MD5 of the C-string form of the text rather than the
		// text itself.
		Util.md5(Util.tocstr("PASSWORD_PLACEHOLDER"), req.cuserpwd);
		Util.strcpy(req.cMacAddr, "62-36-DD-A6-5E-7D");
		Util.strcpy(req.cIpAddr, "203.0.113.6");
		Util.strcpy(req.cSerial, "ET1J0gkxStat-8fyhgX1");
		req.nimstate = 0;
		req.nmobile = 0;

		loginConn.requestLogin(req);
	}
	
	public void testRoom() throws Exception {
		roomConn = new RoomConnection();
		roomConn.setRoomListener(new TestRoomListener());
		roomConn.connect(AppConfig.host("203.0.113.54"), 22774);

		Message.JoinRoomReq req = new Message.JoinRoomReq();
		// Set by TestLoginListener.onLogonSuccess; it stays 0 if that callback never ran.
		req.userid = loginUserId;
		req.vcbid = 80061;
		req.coremessagever = 10690001;
		req.userstate = 0;
		req.cuserpwd[0] = 0;
		req.croompwd[0] = 0;
		Util.strcpy(req.cMacAddr, "62-36-DD-A6-5E-7D");
		Util.strcpy(req.cSerial, "ET1J0gkxStat-8fyhgX1");
		req.time = Util.time(0);
		req.crc32 = 15;
		// Same order as in Test.testRoom: the checksum is computed while crc32 holds 15.
		req.crc32 = Util.crc32(req);

		roomConn.requestJoinRoom(req);
	}

	/**
	 * Only logon success and logon finished are acted on; every other callback, errors included,
	 * does nothing, so a failed login never reaches testRoom.
	 */
	class TestLoginListener implements LoginConnection.LoginConnectionListener {

		@Override
		public void onLogonSuccess(Message.UserLogonSuccess userLogonSuccess) {
			loginUserId = userLogonSuccess.userid;
		}

		@Override
		public void onGetRoomGroupList(List<Message.RoomGroupItem> groupItem) {

		}

		@Override
		public void onGetQuanxianId2List(List<Message.QuanxianId2Item> quanxianIds) {

		}

		@Override
		public void onGetQuanxianAction2List(List<Message.QuanxianAction2Item> quanxianActions) {

		}

		@Override
		public void onConnectErr() {

		}

		@Override
		public void onIOErr() {

		}

		/**
		 * Runs testRoom from inside the login callback, so the room connection starts on whatever
		 * thread delivers this callback; any exception is only printed.
		 */
		@Override
		public void onLogonFinishedAll() {
			try {
				System.out.println("登陆完成：" + loginUserId);
				loginConn.close();
				testRoom();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLogonErr(Message.UserLogonErr onLogonErr) {

		}
	}

	/**
	 * Every room callback is empty, so the joined room's events are received and discarded.
	 */
	class TestRoomListener implements RoomConnection.RoomListener {

		@Override
		public void onGetUserList(List<Message.RoomUserInfo> userList) {

		}

		@Override
		public void onGetRoomPubMicState(List<Message.RoomPubMicState> pubMicStateList) {

		}

		@Override
		public void onJoinRoomResp(Message.JoinRoomResp joinRoomResp) {

		}

		@Override
		public void onChatNotify(Message.RoomChatMsg chatMsg) {

		}

		@Override
		public void onSysNotify(Message.SysCastNotice noticeMsg) {

		}

		@Override
		public void onGetFlyGiftList(Message.TradeGiftRecord gift) {

		}

		@Override
		public void onGetWaitMicUserIds(List<Integer> waitMicUserIds) {

		}

		@Override
		public void onRoomNoticeNotify(Message.RoomNotice roomNotice) {

		}

		@Override
		public void onGetAdKeywords(List<Message.AdKeywordInfo> wordsList) {

		}

		@Override
		public void onUserCome(Message.RoomUserInfo user) {

		}

		@Override
		public void onUserExit(Message.UserExitRoomInfo user) {

		}

		@Override
		public void onGetUserListFinished() {

		}

		@Override
		public void onGetMainRoomId(Message.CMDRoomAndSubRoomIdNoty mainRoomInfo) {

		}

		@Override
		public void onJoinRoomErr(Message.JoinRoomErr joinRoomErr) {

		}

		@Override
		public void onMicStateNotify(Message.UserMicState userMicState) {

		}

		@Override
		public void onUserAliasNotify(Message.UserAliasState userAliasState) {

		}

		@Override
		public void onRoborTeacherIdNoty(Message.RoborTeacherIdNoty roborTeacherIdNoty) {

		}

		@Override
		public void onKickoutUserNoty(Message.UserKickoutRoomInfo userKickoutRoomInfo) {

		}

		@Override
		public void onForbidUserChat(Message.ForbidUserChat forbidUserChat) {

		}

		@Override
		public void onConnectErr() {

		}

		@Override
		public void onIOErr() {

		}
	}
}
