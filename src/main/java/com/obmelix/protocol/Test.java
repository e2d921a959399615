/*
 * Exercises the binary client protocol by hand over plain sockets: main logs in to a login server,
 * keeps the user id from the logon-success reply in a static field, then joins a room with that
 * id. Each request is a 10-byte MSG_HEADER whose length counts itself plus the body. It is written
 * after a ClientHello into one ProtocolOutputStream and sent in a single flush. Replies go through
 * handle_read, which splits the byte stream into length-prefixed frames in a shared static buffer
 * and hands each frame to processResponse, whose maincmd/subcmd switch picks a handler that
 * decodes the body. Because the buffer, its fill count and the user id are static, concurrent
 * calls would share and overwrite them.
 */
package com.obmelix.protocol;

import com.obmelix.AppConfig;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Test {
	/**
	 * Capacity of the receive buffer, twice the largest frame handle_read accepts, so a partial
	 * frame can sit at the front while a full-size read still fits behind it.
	 */
	private final static int en_msgbuffersize = 16384;
	/**
	 * Upper bound on a frame's declared length; a larger or non-positive length makes handle_read
	 * drop the buffer and return -1.
	 */
	private final static int en_msgmaxsize = 8192;
	
	/**
	 * Written by onLogonSuccess while testLogin reads replies, and read by testRoom, so testLogin
	 * must run first or the join request carries 0.
	 */
	static int loginUserId;
	
	static byte[] m_szRecvBuf = new byte[en_msgbuffersize];
	/**
	 * Number of received but not yet parsed bytes at the start of m_szRecvBuf; handle_read resets
	 * it on entry.
	 */
	static int m_iRemainBufLen = 0;


	/**
	 * Six host:port pairs joined by semicolons.
	 */
	static String addrs = AppConfig.host("login1.example") + ":7401;" + AppConfig.host("login2.example") + ":7402;" + AppConfig.host("login3.example") + ":7403;" + AppConfig.host("login4.example") + ":7404;" + AppConfig.host("login5.example") + ":7405;" + AppConfig.host("login6.example") + ":7406";
	
	public static void main(String[] args) throws Exception {
		// Order matters: testRoom reuses the id that testLogin's reply stores in loginUserId.
		testLogin();
		testRoom();
	}
	
	/**
	 * Serializes a fixed JoinRoomReq with crc32 preset to 15 and prints, in hex, the CRC of the
	 * serialized bytes computed with the seed passed to Crc32.crc32; nothing is sent.
	 */
	public static void testCRC() {
		Message.JoinRoomReq req = new Message.JoinRoomReq();
		req.userid = 900002814;
		req.vcbid = 80061;
		req.coremessagever = 10690001;
		req.userstate = 0;
		req.cuserpwd[0] = 0;
		req.croompwd[0] = 0;
		Util.strcpy(req.cMacAddr,  "62-36-DD-A6-5E-7D");
		Util.strcpy(req.cIpAddr, "203.0.113.6");
		Util.strcpy(req.cSerial, "ET1J0gkxStat-8fyhgX1");
		req.time = 1449217309;
		req.crc32 = 15;
		ProtocolOutputStream pos = new ProtocolOutputStream(1000);
		pos.writeMessage(req);
		int crcval = Crc32.crc32(pos.data, pos.size(), 0xA7E0DF30);
		System.out.println(Integer.toHexString(crcval));
	}
	
	/**
	 * Appends a header plus a ClientHello to ptos without sending them; the caller writes its
	 * request into the same stream, so one flushToStream sends both back to back. The printed size
	 * is the stream's total so far.
	 */
	public static void sendHello(ProtocolOutputStream ptos, short mainCmd, short subCmd) {
		Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		pHead.length = 14;
		pHead.checkcode = 0;
		pHead.version = 10;
		pHead.maincmd = mainCmd;
		pHead.subcmd = subCmd;
		Message.ClientHello pHollo = new Message.ClientHello();
		pHollo.param1 = 12;
		pHollo.param2 = 8;
		pHollo.param3 = 7;
		pHollo.param4 = 1;
		ptos.writeMessage(pHead);
		ptos.writeMessage(pHollo);
		System.out.println(ptos.size());
	}
	
	/**
	 * Sends the hello and a UserLogonReq2 (maincmd 103, subcmd 193) in one write, then blocks in
	 * handle_read until the stream ends or the logon-finished reply (subcmd 10) closes the socket,
	 * which makes the next recv return -1.
	 */
	public static void testLogin() throws Exception {
		System.out.println("start..");
		Socket socket =  new Socket();
		socket.connect(new InetSocketAddress(AppConfig.host("login2.example"), 7402));
		System.out.println("connected..");
		ProtocolOutputStream ptos = new ProtocolOutputStream(1024);
		sendHello(ptos, (short)103, (short)1);
		Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		// The header length is the body size plus the 10-byte header, the same rule
		// processResponse undoes with length - 10.
		pHead.length = Message.sizeof(Message.UserLogonReq2.class) + 10;
		pHead.checkcode = 0;
		pHead.version = 10;
		pHead.maincmd = 103;
		pHead.subcmd = 193;
		Message.UserLogonReq2 req = new Message.UserLogonReq2();
		req.userid = 0;
		req.nversion = 0;
		req.nmask = Util.time(0);
		Util.strcpy(req.cuserpwd, "");
		Util.strcpy( req.cMacAddr,  "62-36-DD-A6-5E-7D" );
		Util.strcpy( req.cIpAddr,  "203.0.113.6" );
		Util.strcpy( req.cSerial,  "ET1J0gkxStat-8fyhgX1" );
		req.nimstate = 0;
		req.nmobile = 0;
		
		ptos.writeMessage(pHead);
		ptos.writeMessage(req);
		ptos.flushToStream(socket.getOutputStream());
		System.out.println("requested, wait response.." + ptos.size());
		handle_read(socket);
		socket.close();
	}
	
	/**
	 * Sends a bare header (length 10, so no body) with maincmd 104 and subcmd 2, writing the
	 * buffer bytes directly rather than through flushToStream, and closes without reading a reply.
	 */
	public static void testHall() throws Exception {
		Socket hallSocket = new Socket();
		hallSocket.connect(new InetSocketAddress(AppConfig.host("lobbyip5.example"), 7301));
		System.out.println("connected to hall server");
		Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		pHead.length = 10;
		pHead.version = 10;
		pHead.checkcode = 0;
		pHead.maincmd = 104;
		pHead.subcmd = 2;
		ProtocolOutputStream ptos = new ProtocolOutputStream(1024);
        ptos.writeMessage(pHead);
        
        hallSocket.getOutputStream().write(ptos.data, 0, ptos.size());
        
		hallSocket.close();
	}
	
	/**
	 * Joins room 80061 on the room server with the loginUserId from the earlier login, then reads
	 * replies through handle_read until the connection ends.
	 */
	public static void testRoom() throws Exception {
		Socket roomSocket =  new Socket();
		roomSocket.connect(new InetSocketAddress(AppConfig.host("203.0.113.54"), 22774));
		System.out.println("connected to room serve...");
		ProtocolOutputStream roomRequstStream = new ProtocolOutputStream(1024);
		sendHello(roomRequstStream, (short)105, (short)1);
		Message.MSG_HEADER roomHead = new Message.MSG_HEADER();
		roomHead.length = Message.sizeof(Message.JoinRoomReq.class) + 10;
		roomHead.checkcode = 0;
		roomHead.version = 10;
		roomHead.maincmd = 105;
		roomHead.subcmd = 28;
		Message.JoinRoomReq req = new Message.JoinRoomReq();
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
		// crc32 is set to 15 before Util.crc32 is computed from req, so the checksum is taken with
		// that value in the field, as in testCRC, and only then replaces it.
		req.crc32 = Util.crc32(req);
		roomRequstStream.writeMessage(roomHead);
		roomRequstStream.writeMessage(req);
		roomRequstStream.flushToStream(roomSocket.getOutputStream());
		
		System.out.println("Login User ID: " + loginUserId);
		
		System.out.println("message length:" + roomRequstStream.size());
		handle_read(roomSocket);
		
		roomSocket.close();
        
	}
	
	/**
	 * Decodes one complete frame of length bytes at buf[offset]. It reads the header, then
	 * dispatches on maincmd (103 login server, 105 room server) and subcmd to a handler that reads
	 * the body from the same stream. contentLength is the body size: a header length of 130 leaves
	 * 120 body bytes. It returns the header's length, but handle_read advances by the length it
	 * read itself.
	 */
	public static int processResponse(Socket socket, byte[] buf, int offset, int length) {
		System.out.println("receive message ");
		ProtocolInputStream protocolStream = new  ProtocolInputStream(buf, offset, length);
		Message.MSG_HEADER msgHeader = (Message.MSG_HEADER) protocolStream.readMessage(Message.MSG_HEADER.class);
		System.out.println(msgHeader.length);
		System.out.println(msgHeader.version);
		System.out.println(msgHeader.checkcode);
		System.out.println(msgHeader.maincmd);
		System.out.println(msgHeader.subcmd);
		int contentLength = msgHeader.length - 10;
		switch(msgHeader.maincmd) {
		//登陆服务器
		case 103:
			switch(msgHeader.subcmd) {
			case 166:
				onGetQuanxianAction2List(protocolStream, contentLength);
				break;
			case 164:
				onGetQuanxianId2List(protocolStream, contentLength);
				break;
			case 6:
				onLogonSuccess(protocolStream);
				break;
			case 19:
				onGetRoomGroupData(protocolStream);
				break;
			// These subcommands are accepted, but their bodies are not read.
			case 18: case 20: 
			case 165: case 167:
				// ignored
				break;
			case 10:
					try {
						System.out.println("logonFinished");
						// Closing here ends the login exchange: recv then sees a closed socket,
						// returns -1, and handle_read's loop exits.
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				break;
			default:
				System.out.println("++++++++++++++++++++++++unimplenment message:"  + msgHeader.subcmd);
			}
			break;
			
		// room server
		case 105:
			switch(msgHeader.subcmd) {
			case 30:
				onJoinRoomResp(protocolStream);
				break;
			case 49:
				onChatNotify(protocolStream);
				break;
			case 34:
				onGetUserList(protocolStream);
				break;
			case 35:
				// ignored
				break;
			case 37:
				onGetRoomPubMicState(protocolStream);
				break;
			case 45:
				onGetFlyGiftList(protocolStream);
				break;
			case 46:
				onGetWaitMicUserIds(protocolStream);
				break;
			case 65:
				onSysNotify(protocolStream);
				break;
			case 70:
				onRoomNoticeNotify(protocolStream);
				break;
			case 196:
				onGetAdKeywords(protocolStream);
				break;
			default:
				System.out.println("*********************unimplenment message:"  + msgHeader.subcmd);
			}
			break;
		default:
			System.out.println("-------------------------unimplenment message");
		}
		return msgHeader.length;
	}
	
	/**
	 * Keeps only the user id from the logon-success body.
	 */
	static void onLogonSuccess(ProtocolInputStream pis) {
		Message.UserLogonSuccess uls = (Message.UserLogonSuccess) pis.readMessage(Message.UserLogonSuccess.class);
		loginUserId = uls.userid;
	}
	
	/**
	 * The body is an int that is skipped, one RoomGroupItem, then urllength bytes of URL text,
	 * which are read separately after the struct.
	 */
	static void onGetRoomGroupData(ProtocolInputStream pis) {
		pis.readInt();
		Message.RoomGroupItem rgi = (Message.RoomGroupItem) pis.readMessage(Message.RoomGroupItem.class);
		rgi.content = pis.readBytes(rgi.urllength);
		System.out.println("url: " + Util.toString(rgi.content));
	}
	
	static void onGetQuanxianId2List(ProtocolInputStream pis, int length) {
		// The item count is derived from the body size, not sent: a 100-byte body with 8-byte
		// items gives 12 items, and the 4 spare bytes stay unread. Items are decoded and
		// discarded.
		int count = length / Message.sizeof(Message.QuanxianId2Item.class);
		System.out.println("QX id length:" + length + " count: " + count);
		for(int i = 0; i < count; i++) {
			Message.QuanxianId2Item qxi = new Message.QuanxianId2Item();
			pis.readMessage(qxi);
		}
	}
	
	static void onGetQuanxianAction2List(ProtocolInputStream pis, int length) {
		// Same size-derived count as onGetQuanxianId2List, applied to action items.
		int count = length / Message.sizeof(Message.QuanxianAction2Item.class);
		System.out.println("QX action length:" + length + " count: " + count);
		for(int i = 0; i < count; i++) {
			Message.QuanxianAction2Item qxi = new Message.QuanxianAction2Item();
			pis.readMessage(qxi);
		}
	}
	
	static void onGetUserList(ProtocolInputStream pis) {
		// The body is an int count followed by that many RoomUserInfo records; a count of 0 reads
		// nothing more.
		int count = pis.readInt();
		for (int i = 0; i < count; i++) {
			Message.RoomUserInfo user = new Message.RoomUserInfo();
			pis.readMessage(user);
		}
	}
	
	static void onGetRoomPubMicState(ProtocolInputStream pis) {
		// Count-prefixed list, as in onGetUserList, of mic state records.
		int count = pis.readInt();
		for (int i = 0; i < count; i++) {
			Message.RoomPubMicState micState = new Message.RoomPubMicState();
			pis.readMessage(micState);
		}
	}
	
	static void onJoinRoomResp(ProtocolInputStream pis) {
		Message.JoinRoomResp joinRoomResp = new Message.JoinRoomResp();
		pis.readMessage(joinRoomResp);
	}
	
	static void onChatNotify(ProtocolInputStream pis) {
		// The chat body is a fixed RoomChatMsg whose textlen gives the number of text bytes that
		// follow it.
		Message.RoomChatMsg chatMsg = new Message.RoomChatMsg();
		pis.readMessage(chatMsg);
		chatMsg.content = pis.readBytes(chatMsg.textlen);
		System.out.println(Util.toString(chatMsg.content));
	}
	
	static void onSysNotify(ProtocolInputStream pis) {
		// Same fixed-struct-then-textlen-bytes layout as a chat message.
		Message.SysCastNotice noticeMsg = new Message.SysCastNotice();
		pis.readMessage(noticeMsg);
		noticeMsg.content = pis.readBytes(noticeMsg.textlen);
		System.out.println(Util.toString(noticeMsg.content));
	}
	
	static void onGetFlyGiftList(ProtocolInputStream pis) {
		Message.TradeGiftRecord gift = new Message.TradeGiftRecord();
		pis.readMessage(gift);
	}
	
	static void onGetWaitMicUserIds(ProtocolInputStream pis) {
		// The body is an int count followed by that many int user ids.
		int count = pis.readInt();
		for(int i = 0; i < count; i++) {
			System.out.println("wait mic user id: " + pis.readInt());
		}
	}
	
	static void onRoomNoticeNotify(ProtocolInputStream pis) {
		// Fixed RoomNotice followed by textlen bytes of notice text.
		Message.RoomNotice roomNotice = new Message.RoomNotice();
		pis.readMessage(roomNotice);
		roomNotice.content = pis.readBytes(roomNotice.textlen);
		System.out.println(Util.toString(roomNotice.content));
	}
	
	static void onGetAdKeywords(ProtocolInputStream pis) {
		// The AdKeywordsReq prefix carries num, the count of AdKeywordInfo records that follow it.
		Message.AdKeywordsReq words = new Message.AdKeywordsReq();
		pis.readMessage(words);
		for(int i = 0; i < words.num; i++) {
			Message.AdKeywordInfo wordInfo = new Message.AdKeywordInfo();
			pis.readMessage(wordInfo);
		}
	}
	
	/**
	 * Times one million write-read-write-read round trips of a TestS through the stream classes
	 * and prints the elapsed milliseconds.
	 */
	static void test1() throws Exception {
		long time0 = System.currentTimeMillis();
		for(int i = 0; i < 1000000; i++)
		{
			ProtocolOutputStream pos = new ProtocolOutputStream(1024);
			Message.TestS t = new Message.TestS();
			t.data1 = -20;
			t.data3 = -13261;
			t.data4 = -287454021;
			t.data5 = -1234605616436508553L;
			pos.writeMessage(t);
			ProtocolInputStream pis = new ProtocolInputStream(pos.data, 0, pos.size());
			Message.TestS ti = (Message.TestS) pis.readMessage(Message.TestS.class);
			
			ProtocolOutputStream pos1 = new ProtocolOutputStream(1024);
			pos1.writeMessage(ti);
			
			ProtocolInputStream pis1 = new ProtocolInputStream(pos1.data, 0, pos1.size());
			Message.TestS s = (Message.TestS) pis1.readMessage(Message.TestS.class);
		}
		System.out.println("cost time: " + (System.currentTimeMillis() - time0));
	}
	
	/**
	 * Reads into m_szRecvBuf at offset and returns the byte count. It returns -1 when the socket
	 * is already closed or the read throws, and the read's own -1 at end of stream, so handle_read
	 * stops in each of these cases.
	 */
	static int recv(Socket sock, int offset, int length, int flags)
    {
         try {
             if (!sock.isClosed()) {
                 return sock.getInputStream().read(m_szRecvBuf, offset, length);
             }
         } catch (Exception e) {
        	 e.printStackTrace();
         }
         return -1;
    }
	
    /**
     * Receives into m_szRecvBuf and splits the stream into frames whose first 4 bytes hold the
     * little-endian total length. Each pass appends a read behind any leftover bytes, processes
     * every complete frame, and moves a trailing partial frame to the buffer's start for the next
     * read. It stops on end of stream, a closed socket or a read error, and also on a bad length
     * or overflow after clearing the buffer; every exit returns -1.
     */
    static int handle_read(Socket sock)
    {
          int nret, p, msglen;
 
          m_iRemainBufLen = 0;
          int p_szRecvBuf = 0;
          int p_recv_buffer = p_szRecvBuf + m_iRemainBufLen;
          int recv_buffer_size = en_msgbuffersize - m_iRemainBufLen;
         
          while (true)
          {
               int recvlen = recv(sock, p_recv_buffer, recv_buffer_size, 0);
               if(recvlen <= 0) {
            	   break;
               }
               m_iRemainBufLen += recvlen;
               p = p_szRecvBuf;
               // More than 4 bytes are needed before the length prefix is read, so a lone 4-byte
               // fragment waits for more data.
               while (m_iRemainBufLen > 4)
               {
                    msglen = getInt(p);
                    // A length outside 1..8192 means the stream can no longer be framed, so the
                    // buffered data is dropped.
                    if(msglen <= 0 || msglen > en_msgmaxsize)
                    {
                         m_iRemainBufLen = 0;
                         return -1;
                    }
                    // Partial frame: keep it and read more. For example, 300 bytes buffered with a
                    // declared length of 500 wait for at least 200 more.
                    if (m_iRemainBufLen < msglen)
                    {
                         System.out.println("HAVE REMAIN INFO: m_iRemainBufLen: " + m_iRemainBufLen + " msgLen: " + msglen);
                         break;
                    }
                    nret = processResponse(sock, m_szRecvBuf, p, msglen);
                    if(nret == -1)
                    {
                         m_iRemainBufLen = 0;
                         return -1;
                    }
                    m_iRemainBufLen -= msglen;
                    p +=msglen;
               }
               if (m_iRemainBufLen >= en_msgmaxsize)
               {
                    m_iRemainBufLen = 0;
                    return -1;
               }
               // Compaction: after two frames totalling 900 bytes with 100 bytes left, bytes
               // 900..999 move to 0..99, and the next read starts at offset 100 with room for
               // 16284 bytes.
               if (p != p_szRecvBuf && m_iRemainBufLen > 0)
               {
                    System.arraycopy(m_szRecvBuf, p, m_szRecvBuf, 0, m_iRemainBufLen);
               }
               if(recvlen < recv_buffer_size) {
            	   System.out.println("recvlen:" + recvlen + " recv_buffer_size:" + 
            			   				recv_buffer_size + " m_iRemainBufLen:" + m_iRemainBufLen);
               }
               
               p_recv_buffer = p_szRecvBuf + m_iRemainBufLen;
               recv_buffer_size = en_msgbuffersize - m_iRemainBufLen;
          }
          System.out.println( "****READ END****");
          return -1;
    }
    
    /**
     * Little-endian: the bytes 0x2C 0x01 0x00 0x00 give 300.
     */
    static int getInt(int offset) {
    	int ret = 0;
		ret |= (m_szRecvBuf[offset + 0] & 0xff) << 0;
		ret |= (m_szRecvBuf[offset + 1] & 0xff) << 8;
		ret |= (m_szRecvBuf[offset + 2] & 0xff) << 16;
		ret |= (m_szRecvBuf[offset + 3] & 0xff) << 24;
		return ret;
    }
}
