/*
 * Manages a room session over a Connection. Once connected, it sends the hello and then the join
 * request's header and body. It decodes each incoming frame by its main and sub command and passes
 * the decoded message to a RoomListener. The stored join request is shared state: it supplies the
 * user and room ids for the prebuilt ping frame and for the exit notice sent on close. Pinging
 * starts only after a JoinRoomResp arrives, on a separate thread that resends the same cached
 * bytes every 15 seconds while the connection stays up.
 */
package com.obmelix.protocol;

import java.util.ArrayList;
import java.util.List;

public class RoomConnection extends Connection{
	public static final int READ_TIMEOUT = 30000 ;
	/**
	 * Set by requestJoinRoom; it must be non-null before onConnected runs, because buildPingStream
	 * reads its ids.
	 */
	private Message.JoinRoomReq joinRoomRequest;
	/**
	 * Every dispatch handler calls this without a null check, so it must be set before any
	 * response arrives.
	 */
	private RoomListener roomListener;
	
	/**
	 * Holds one encoded ping frame, built once per join sequence and then resent unchanged.
	 */
	private ProtocolOutputStream pingStream = new ProtocolOutputStream(128);
	
	public RoomConnection(){
		// Configures the inherited read timeout and LBS type before any connect takes place.
		readTimeOut = READ_TIMEOUT;
		setLBSType("/tygetgate");
	}
	
	public void setRoomListener(RoomListener roomListener) {
		this.roomListener = roomListener;
	}
	
	public interface RoomListener extends ConnectionListener{
		void onGetUserList(List<Message.RoomUserInfo> userList);
		void onGetUserListFinished();
		void onUserCome(Message.RoomUserInfo user);
		void onUserExit(Message.UserExitRoomInfo userExitInfo);
		void onGetRoomPubMicState(List<Message.RoomPubMicState> ret);
		void onJoinRoomResp(Message.JoinRoomResp joinRoomResp);
		void onJoinRoomErr(Message.JoinRoomErr joinRoomErr);
		void onChatNotify(Message.RoomChatMsg chatMsg);
		void onSysNotify(Message.SysCastNotice noticeMsg);
		void onKickoutUserNoty(Message.UserKickoutRoomInfo kickoutInfo);
		void onGetFlyGiftList(Message.TradeGiftRecord ret);
		void onGetWaitMicUserIds(List<Integer> waitMicList);
		void onRoomNoticeNotify(Message.RoomNotice roomNotice);
		void onGetAdKeywords(List<Message.AdKeywordInfo> adInfos);
		void onGetMainRoomId(Message.CMDRoomAndSubRoomIdNoty mainRoomInfo);
		void onMicStateNotify(Message.UserMicState userMicState);
		void onUserAliasNotify(Message.UserAliasState userAliasState);
		void onRoborTeacherIdNoty(Message.RoborTeacherIdNoty roborTeacherIdNoty);
		void onForbidUserChat(Message.ForbidUserChat forbidUserChat);
	}

	@Override
	public Connection.ConnectionListener getListener() {
		return roomListener;
	}

	/**
	 * If already connected, the join sequence runs at once; otherwise connect is called first,
	 * with the request already stored.
	 */
	public void requestJoinRoom(Message.JoinRoomReq req){
		joinRoomRequest = req; 
		if( ! this.isConnected()){
			connect();
		}else{
			onConnected();
		}
	}
	@Override
	protected void onConnected(){
		sendHello(Message.MDM_Vchat_Room, Message.Sub_Vchat.ClientHello);
		sendHead(joinRoomRequest,Message.MDM_Vchat_Room,Message.Sub_Vchat.JoinRoomReq);
		sendAndFlushRequest(joinRoomRequest);
		buildPingStream();
		startListenResponse();
	}
	
	@Override
	protected void onClose(){
		//exit room
		if(joinRoomRequest != null){
			// Sent only if a join was ever requested; the user and room ids come from that stored
			// request.
			Message.UserExitRoomInfo req = new Message.UserExitRoomInfo();
			req.userid = joinRoomRequest.userid;
			req.vcbid = joinRoomRequest.vcbid;
			sendHead(req,Message.MDM_Vchat_Room,Message.Sub_Vchat.RoomUserExitNoty);
			sendAndFlushRequest(req);
		}
	}

	public void sendChatMessage(Message.RoomChatMsg req){
		// Unlike the fixed-size requests, textlen is passed to sendHead as an extra argument.
		sendHead(req,Message.MDM_Vchat_Room,Message.Sub_Vchat.ChatReq,req.textlen);
		sendAndFlushRequest(req);
	}
	public void favoriteRoom(int userId,int roomId,int action){
		Message.FavoriteRoomReq req = new Message.FavoriteRoomReq();
		req.userid = userId;
		req.vcbid = roomId;
		req.actionid = action;
		
		sendHead(req,Message.MDM_Vchat_Room,Message.Sub_Vchat.FavoriteVcbReq);
		sendAndFlushRequest(req);
	}
	private void buildPingStream(){
		Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		pHead.length = 18;
		pHead.version = Message.MDM_Version_Value;
		pHead.checkcode = 0;
		pHead.maincmd = Message.MDM_Vchat_Room;
		pHead.subcmd = Message.Sub_Vchat.ClientPing;
		
		Message.ClientPing pingMsg = new Message.ClientPing();
		pingMsg.roomid = joinRoomRequest.vcbid;
		pingMsg.userid = joinRoomRequest.userid;
		// Cleared first, so a repeated join rebuilds the frame from the current request instead of
		// appending to the old bytes.
		pingStream.clear();
		pingStream.writeMessage(pHead);
		pingStream.writeMessage(pingMsg);
	}
	public void startSendPing(){
		// writeToStream keeps the offset, so each pass resends the same header and ping body. Any
		// write or sleep failure ends the loop and hands control to handleIOError.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					while(isConnected()){
						pingStream.writeToStream(socket.getOutputStream());
						Thread.sleep(15000);
					}
				}catch(Exception e){
					e.printStackTrace();
					handleIOError();
				}
			}
		}).start();
	}
	 
	@Override
	public void dispatchResponse(byte[] buf,int offset,int length){
		// The header is read first, and each handler below continues reading the payload from the
		// same stream position.
		ProtocolInputStream protocolStream = new ProtocolInputStream(buf,offset,length);
		Message.MSG_HEADER msgHeader = new Message.MSG_HEADER();
		protocolStream.readMessage(msgHeader);
		switch(msgHeader.maincmd){
		case Message.MDM_Vchat_Room:
			switch(msgHeader.subcmd){
			case Message.Sub_Vchat.RoomUserListResp:
				doGetUserList(protocolStream);
				break;
			case Message.Sub_Vchat.RoomUserListFinished:
				doGetUserListFinished();
				break;
			case Message.Sub_Vchat.RoomUserNoty:
				doUserCome(protocolStream);
				break;
			case Message.Sub_Vchat.RoomUserExitNoty:
				doUserExit(protocolStream);
				break;
			case Message.Sub_Vchat.RoomPubMicState:
				doGetRoomPubMicState(protocolStream);
				break;
			case Message.Sub_Vchat.JoinRoomResp:
				doJoinRoomResp(protocolStream);
				break;
			case Message.Sub_Vchat.JoinRoomErr:
				doJoinRoomErr(protocolStream);
				break;
			case Message.Sub_Vchat.ChatNotify:
				doChatNotify(protocolStream);
				break;
			case Message.Sub_Vchat.SysNoticeInfo:
				doSysNotify(protocolStream);
				break;
			case Message.Sub_Vchat.RoomKickoutUserNoty:
				doKickoutUserNoty(protocolStream);
				break;
			case Message.Sub_Vchat.FlyGiftListInfo:
				doGetFlyGiftList(protocolStream);
				break;
			case Message.Sub_Vchat.WaitMicListInfo:
				doGetWaitMicUserIds(protocolStream);
				break;
			case Message.Sub_Vchat.AdKeyWordOperateNoty:
				doGetAdKeywords(protocolStream);
				break;
			case Message.Sub_Vchat.RoomNoticeNotify:
				doRoomNoticeNotify(protocolStream);
				break;
			case Message.Sub_Vchat.ForbidUserChatNotify:
				doForbidUserChat(protocolStream);
				break;
			case Message.Sub_Vchat.RoomAndSubRoomId_Noty:
				doGetMainRoomId(protocolStream);
				break;
			case Message.Sub_Vchat.SetMicStateNotify:
				doSetMicStateNotify(protocolStream);
				break;
			case Message.Sub_Vchat.SetUserAliasNotify:
				doSetUserAliasNotify(protocolStream);
				break;
			case Message.Sub_Vchat.RoborTeacherIdNoty:
				doRoborTeacherIdNoty(protocolStream);
				break;
			default:
				// Unknown sub commands are logged, and their payload is left unread.
				System.out.println("*********************unimplenment message:" + (int) msgHeader.subcmd);
				break;
			}
			break;
		default:
			// Frames with any other main command are only logged.
			System.out.println("-------------------------unimplenment message");
		}
	}
	//0x22
	private void doGetUserList(ProtocolInputStream pis){
		List<Message.RoomUserInfo> userList = new ArrayList<Message.RoomUserInfo>();
		// List replies carry an int count followed by that many fixed-layout records; a count of
		// zero gives an empty list.
		int count = pis.readInt();
		for(int i=0;i<count;i++){
			Message.RoomUserInfo user = new Message.RoomUserInfo();
			pis.readMessage(user);
			userList.add(user);
		}
		roomListener.onGetUserList(userList);
	}
	//0x23
	private void doGetUserListFinished(){
		roomListener.onGetUserListFinished();
	}
	//0x24
	private void doUserCome(ProtocolInputStream pis){
		Message.RoomUserInfo user = new Message.RoomUserInfo();
		pis.readMessage(user);
		roomListener.onUserCome(user);
	}
	//0x28
	private void doUserExit(ProtocolInputStream pis){
		Message.UserExitRoomInfo userExitInfo = new Message.UserExitRoomInfo();
		pis.readMessage(userExitInfo);
		roomListener.onUserExit(userExitInfo);
	}
	//0x2B
	private void doKickoutUserNoty(ProtocolInputStream pis){
		Message.UserKickoutRoomInfo userKickoutRoomInfo = new Message.UserKickoutRoomInfo();
		pis.readMessage(userKickoutRoomInfo);
		roomListener.onKickoutUserNoty(userKickoutRoomInfo);
		
	}	
	//0x25
	private void doGetRoomPubMicState(ProtocolInputStream pis){
		ArrayList<Message.RoomPubMicState> ret  = new ArrayList<Message.RoomPubMicState>();
		int count = pis.readInt();
		for(int i=0;i<count;i++){
			Message.RoomPubMicState micState = new Message.RoomPubMicState();
			pis.readMessage(micState);
			ret.add(micState);
		}
		roomListener.onGetRoomPubMicState(ret);
		
	}
	//0x1E
	private void doJoinRoomResp(ProtocolInputStream pis){
		Message.JoinRoomResp joinRoomResp = new Message.JoinRoomResp();
		pis.readMessage(joinRoomResp);
		// Pinging begins only once the join is confirmed, before the listener is told.
		startSendPing();
		roomListener.onJoinRoomResp(joinRoomResp);
	}
	//0x1D
	private void doJoinRoomErr(ProtocolInputStream pis){
		Message.JoinRoomErr joinRoomErr = new Message.JoinRoomErr();
		pis.readMessage(joinRoomErr);
		roomListener.onJoinRoomErr(joinRoomErr);
	}
	private void doChatNotify(ProtocolInputStream pis){
		Message.RoomChatMsg chatMsg = new Message.RoomChatMsg();
		pis.readMessage(chatMsg);
		// The fixed part is read first, because its textlen gives the byte length of the variable
		// content that follows.
		chatMsg.content = pis.readBytes(chatMsg.textlen);
		roomListener.onChatNotify(chatMsg);
	}
	private void doSysNotify(ProtocolInputStream pis){
		Message.SysCastNotice noticeMsg = new Message.SysCastNotice();
		pis.readMessage(noticeMsg);
		// Same layout as chat messages: a fixed part, then textlen bytes of content.
		noticeMsg.content = pis.readBytes(noticeMsg.textlen);
		roomListener.onSysNotify(noticeMsg);
	}
	/**
	 * Reads a single record, with no count before it.
	 */
	private void doGetFlyGiftList(ProtocolInputStream pis){
		Message.TradeGiftRecord gift = new Message.TradeGiftRecord();
		pis.readMessage(gift);
		roomListener.onGetFlyGiftList(gift);
	}
	/**
	 * The payload is an int count followed by that many int user ids.
	 */
	private void doGetWaitMicUserIds(ProtocolInputStream pis){
		ArrayList<Integer> ret = new ArrayList<Integer>();
		int count = pis.readInt();
		for(int i=0;i<count;i++){
			ret.add(pis.readInt());
		}
		roomListener.onGetWaitMicUserIds(ret);
	}
	private void doRoomNoticeNotify(ProtocolInputStream pis){
		Message.RoomNotice roomNotice = new Message.RoomNotice();
		pis.readMessage(roomNotice);
		// The content length again comes from the textlen just read in the fixed part.
		roomNotice.content = pis.readBytes(roomNotice.textlen);
		roomListener.onRoomNoticeNotify(roomNotice);
	}
	private void doGetAdKeywords(ProtocolInputStream pis){
	    ArrayList<Message.AdKeywordInfo> ret  = new ArrayList<Message.AdKeywordInfo>();
	    Message.AdKeywordsReq words = new Message.AdKeywordsReq();
	    pis.readMessage(words);
	    // Unlike the other lists, the record count comes from the num field of the AdKeywordsReq
	    // header read just before.
	    for(int i=0 ; i<words.num ;i++){
	        Message.AdKeywordInfo wordInfo = new Message.AdKeywordInfo();
	        pis.readMessage(wordInfo);
	        ret.add(wordInfo);
	    }
	    roomListener.onGetAdKeywords(ret);
	}
	//0xd8
	private void doGetMainRoomId(ProtocolInputStream pis){
		Message.CMDRoomAndSubRoomIdNoty mainRoomInfo = new Message.CMDRoomAndSubRoomIdNoty();
		pis.readMessage(mainRoomInfo);
		roomListener.onGetMainRoomId(mainRoomInfo);
	}
	//0x4E
	private void doSetMicStateNotify(ProtocolInputStream pis){
		Message.UserMicState userMicState = new Message.UserMicState();
		pis.readMessage(userMicState);
		roomListener.onMicStateNotify(userMicState);
	}
	//0x56
	private void doSetUserAliasNotify(ProtocolInputStream pis){
		Message.UserAliasState userAliasState = new Message.UserAliasState();
		pis.readMessage(userAliasState);
		roomListener.onUserAliasNotify(userAliasState);
	}
	//0xC9
	private void doRoborTeacherIdNoty(ProtocolInputStream pis){
		Message.RoborTeacherIdNoty roborTeacherIdNoty = new Message.RoborTeacherIdNoty();
		pis.readMessage(roborTeacherIdNoty);
		roomListener.onRoborTeacherIdNoty(roborTeacherIdNoty);
	}
	//0x64
	private void doForbidUserChat(ProtocolInputStream pis){
		Message.ForbidUserChat forbidUserChat = new Message.ForbidUserChat();
		pis.readMessage(forbidUserChat);
		roomListener.onForbidUserChat(forbidUserChat);
	}
}
