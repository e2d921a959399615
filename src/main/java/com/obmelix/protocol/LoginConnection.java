/*
 * Runs the client side of the binary login protocol on top of Connection. The constructor
 * registers six candidate server addresses and an LBS path. requestLogin keeps the request, then
 * either calls connect() or, when already connected, calls onConnected directly; onConnected sends
 * hello, header and body, then starts listening. Each received message goes through
 * dispatchResponse, which reads the header, records the payload size in a field and routes by
 * subcommand to a handler that parses and notifies the listener. Room groups accumulate in a
 * shared list between the Begin and Finished messages.
 */
package com.obmelix.protocol;

import com.obmelix.AppConfig;
import java.util.ArrayList;
import java.util.List;

public class LoginConnection extends Connection {
	public interface LoginConnectionListener extends ConnectionListener {
		void onLogonFinishedAll();

		void onLogonErr(Message.UserLogonErr ule);

		void onLogonSuccess(Message.UserLogonSuccess uls);

		void onGetRoomGroupList(List<Message.RoomGroupItem> roomGroupList);

		void onGetQuanxianId2List(List<Message.QuanxianId2Item> quanxianId2List);

		void onGetQuanxianAction2List(List<Message.QuanxianAction2Item> quanxianAction2List);
	}

	private ArrayList<Message.RoomGroupItem> roomGroupList;
	private LoginConnectionListener loginListener;
	/**
	 * Set by dispatchResponse for the current message and read by doGetRoomGroupData, so it is
	 * only meaningful during a dispatch.
	 */
	private int payloadLength;
	/**
	 * Holds the pending request between requestLogin and onConnected.
	 */
	Message.UserLogonReq2 req;

	public LoginConnection() {
		addAddr(AppConfig.host("login1.example"), 7401);
		addAddr(AppConfig.host("login2.example"), 7402);
		addAddr(AppConfig.host("login3.example"), 7403);
		addAddr(AppConfig.host("login4.example"), 7404);
		addAddr(AppConfig.host("login5.example"), 7405);
		addAddr(AppConfig.host("login6.example"), 7406);
		
		setLBSType("/tygetweb");
	}

	public void setLoginListener(LoginConnectionListener loginListener) {
		this.loginListener = loginListener;
	}

	public void requestLogin(Message.UserLogonReq2 req) {
		this.req = req;
		if (!isConnected())
			connect();
		else
			onConnected();
	}

	@Override
	protected void onConnected() {
		this.sendHello(Message.MDM_Vchat_Login, Message.Sub_Vchat.ClientHello);
		sendHead(req, Message.MDM_Vchat_Login, Message.Sub_Vchat.logonReq2);
		// Overwrites any caller-set version before the body is written, so every login carries
		// this value.
		req.nversion = 500000000;
		this.sendAndFlushRequest(req);
		// Listening starts only after the request is flushed.
		this.startListenResponse();
	}

	@Override
	protected void onClose() {

	}

	@Override
	public ConnectionListener getListener() {
		return loginListener;
	}

	@Override
	public void dispatchResponse(byte[] buf, int offset, int length) {
		System.out.println("receive message -------------------------------------- ");
		ProtocolInputStream protocolStream = new ProtocolInputStream(buf, offset,
				length);

		Message.MSG_HEADER msgHeader = (Message.MSG_HEADER) protocolStream
				.readMessage(Message.MSG_HEADER.class);
		System.out.println(msgHeader.length);
		System.out.println(msgHeader.version);
		System.out.println(msgHeader.checkcode);
		System.out.println(msgHeader.maincmd);
		System.out.println(msgHeader.subcmd);

		// payload size without the 10-byte header, limited to the bytes received
		int contentLength = Math.min(msgHeader.length, length) - Message.SIZE_MSG_HEADER;
		// If the received length is smaller than the header size this goes negative, and the list
		// handlers then read zero items.
		payloadLength = contentLength;

		switch (msgHeader.maincmd) {
		case Message.MDM_Vchat_Login:
			switch (msgHeader.subcmd) {
			case Message.Sub_Vchat.logonErr:
				doLogonErr(protocolStream);
				break;
			case Message.Sub_Vchat.logonSuccess:
				doLogonSuccess(protocolStream);
				break;
			case Message.Sub_Vchat.logonFinished:
				loginListener.onLogonFinishedAll();
				break;
			case Message.Sub_Vchat.RoomGroupListBegin:
				doGetRoomGroupListBegin();
				break;
			case Message.Sub_Vchat.RoomGroupListResp:
				doGetRoomGroupData(protocolStream);
				break;
			case Message.Sub_Vchat.RoomGroupListFinished:
				doGetRoomGroupListFinished();
				break;
			case Message.Sub_Vchat.QuanxianId2ListResp:
				// For example, a header claiming 100 bytes when 60 arrived gives a payload of 60
				// minus the header size.
				doGetQuanxianId2List(protocolStream,contentLength);
				break;
			case Message.Sub_Vchat.QuanxianAction2ListResp:
				doGetQuanxianAction2List(protocolStream,contentLength);
				break;
			// These markers carry nothing needed here and are accepted silently.
			case Message.Sub_Vchat.QuanxianAction2ListBegin:
			case Message.Sub_Vchat.QuanxianAction2ListFinished:
				break;
			default:
				System.out.println("++++++++++++++++++++++++unimplenment message:"
						+ (int) msgHeader.subcmd);
				break;
			}
			break;

		// Messages under any other main command are only logged.
		default:
			System.out.println("-------------------------unimplenment message");
		}

	}

	private void doLogonSuccess(ProtocolInputStream pis) {
		Message.UserLogonSuccess uls = (Message.UserLogonSuccess) pis
				.readMessage(Message.UserLogonSuccess.class);
		loginListener.onLogonSuccess(uls);
	}

	private void doLogonErr(ProtocolInputStream pis) {
		Message.UserLogonErr ule = (Message.UserLogonErr) pis.readMessage(Message.UserLogonErr.class);
		loginListener.onLogonErr(ule);

	}

	private void doGetRoomGroupListBegin() {
		// Begin must precede the Resp messages because this creates the list they append to; a
		// repeated Begin starts a fresh list.
		roomGroupList = new ArrayList<Message.RoomGroupItem>();
	}

	private void doGetRoomGroupData(ProtocolInputStream pis) {
		// A leading 4-byte int is skipped; the 4 is subtracted again when computing remaining.
		pis.readInt();
		Message.RoomGroupItem rgi = (Message.RoomGroupItem) pis
				.readMessage(Message.RoomGroupItem.class);
		// For example, a payload of 100 with a 20-byte item leaves 76, so urllength 80 drops the
		// item and 76 is accepted.
		int remaining = payloadLength - 4
				- Message.sizeof(Message.RoomGroupItem.class);
		if (rgi.urllength < 0 || rgi.urllength > remaining) {
			System.out.println("invalid room group url length: " + rgi.urllength);
			return;
		}
		rgi.content = pis.readBytes(rgi.urllength);
		System.out.println("url: "+ Util.toString(rgi.content));
		roomGroupList.add(rgi);
	}

	private void doGetRoomGroupListFinished() {
		// The listener gets this very list; a later Begin replaces the field, not this list.
		loginListener.onGetRoomGroupList(roomGroupList);
	}
	
	private void doGetQuanxianId2List(ProtocolInputStream pis,int length){
		ArrayList<Message.QuanxianId2Item> ret = new ArrayList<Message.QuanxianId2Item>();
		// Floor division, so a payload of 25 with 8-byte items yields 3 items and leaves 1 byte
		// unread.
		int count = length / Message.sizeof(Message.QuanxianId2Item.class);
		for(int i=0;i<count;i++){
			Message.QuanxianId2Item qxi = new Message.QuanxianId2Item();
			// This overload fills the given instance in place instead of creating one from the
			// class.
			pis.readMessage(qxi);
			ret.add(qxi);
		}
		loginListener.onGetQuanxianId2List(ret);
	}
	
	private void doGetQuanxianAction2List(ProtocolInputStream pis,int length){
		ArrayList<Message.QuanxianAction2Item> ret = new ArrayList<Message.QuanxianAction2Item>();
		int count = length / Message.sizeof(Message.QuanxianAction2Item.class);
		for(int i=0;i<count;i++){
			Message.QuanxianAction2Item qxi = new Message.QuanxianAction2Item();
			pis.readMessage(qxi);
			ret.add(qxi);
		}
		loginListener.onGetQuanxianAction2List(ret);
	}
}
