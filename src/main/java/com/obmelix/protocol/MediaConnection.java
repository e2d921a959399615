/*
 * Receives a room's audio and video stream over a non-blocking socket, keeps it in a byte ring
 * queue, and rebuilds packets into frames for a MediaConnectionListener. start resets state, then
 * on its own thread waits for the connection, sends a hello, registers the video (99) and audio
 * (97) sinks, builds the keep-alive packet and starts the listener thread. That thread handles one
 * message per pass, moves socket data into the queue and pings every three seconds. recv is
 * overridden so message reads come from the queue, and dispatchResponse passes stream packets to
 * doStreamData. A low queue blocks reads until it refills, and a queue about to overflow has whole
 * messages thrown away.
 */
package com.obmelix.protocol;

import com.obmelix.AppConfig;
import com.obmelix.codec.H264;

import java.io.IOException;
import java.nio.Buffer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MediaConnection extends Connection{

	/**
	 * Twenty seconds, used as the socket read timeout and as the limit on waiting for the queue to
	 * refill.
	 */
	public static final int READ_TIMEOUT = 20*1000;

	/**
	 * One stream and one header are reused for every message, so dispatchResponse parses only one
	 * message at a time.
	 */
	private final ProtocolInputStream protocolStream = new ProtocolInputStream(null, 0, 0);
	private final Message.MSG_HEADER msgHeader = new Message.MSG_HEADER();
	/**
	 * Bytes of the current video frame already in videoBuf; it is also the offset where the next
	 * packet is written.
	 */
	private int recvVideoLen = 0;
	private int recvAudioLen = 0;
	private int recvAudioCounter = 0;
	private int framePoolIndex = 0;
	private boolean videoStarted = false;
	private boolean audioStarted = false;
	long recvSize = 0;
	private MediaConnectionListener mediaCallBack;
	
	private static final int BUF_LEN = 81920;
	private static final int FIRST_CACHE_SIZE = 12*2048;
	/**
	 * The drop limit is what an overflow leaves buffered, and the fill limit is what a refill
	 * waits for; both are 24576 bytes of the 81920-byte queue.
	 */
	private static final int DROP_CACHE_SIZE = 12*2048;
	private static final int FILL_CACHE_SIZE = 12*2048;
	/**
	 * Ring buffer: len bytes start at head, and tail = (head + len) % BUF_LEN is where new bytes
	 * go.
	 */
	private byte[] queue = new byte[BUF_LEN];
	private int head = 0;
	private int tail = 0;
	private int len = 0;
	
	private final String lagReportUrl = "http://" + AppConfig.host("203.0.113.9") + ":9090/AnalyticStatistics/?c=Message&type=humanReportBlock&subtype=1&from=1&client=2&content=视频卡顿";
	private HttpGet httpRequest;
	private DefaultHttpClient defaultHttpClient;
	/**
	 * The listener loop and cacheQueue both use this, so pings stay three seconds apart whichever
	 * of them is running.
	 */
	long lastPingTime = 0;
	boolean firstRead = true;
	private byte[] dropBuf = new byte[8192];

	private int roomId;
	private int userId;
	/**
	 * Set by any register or unregister call made after start and never cleared here; while set,
	 * audio is accepted before video starts.
	 */
	private boolean inToggle;
	private int startAudioTs;
	private long startAudioTime;
	private final ProtocolOutputStream registerStream = new ProtocolOutputStream(64);
	private final ProtocolOutputStream keepAliveStream = new ProtocolOutputStream(80);

	/**
	 * Static, so every instance shares it; holds the frame being built, up to 65536 bytes.
	 */
	public static byte[] videoBuf = new byte[64*1024];
	public static byte[] audioBuf = new byte[4*1024];
	/**
	 * Fifty header records reused in turn; lastData points at the record that began the frame now
	 * in videoBuf.
	 */
	private Message.TcpVideo_FrameData[] framePool ;
	private Message.TcpVideo_FrameData lastData;
	private int lastType;
	/**
	 * Set by a double registration and cleared by unregistering; they decide which sinks the
	 * keep-alive registers again.
	 */
	private boolean receiveAudio;
	private boolean receiveVideo;

	public MediaConnection(){
		nio = true;
		framePool = new Message.TcpVideo_FrameData[50];
		for (int i = 0; i < framePool.length; i++) {
			framePool[i] = new Message.TcpVideo_FrameData();
		}
	}
	
	public void setMediaListener(MediaConnectionListener mediaCallBack){
		this.mediaCallBack = mediaCallBack;
	}

	@Override
	public ConnectionListener getListener() {
		return mediaCallBack;
	}
	
	public void connect(int roomId){
		this.roomId = roomId;
		// The room id stored here is also used when start registers sinks, so connect must come
		// first.
		setLBSType("/tygetmedia?id="+roomId);
		readTimeOut = READ_TIMEOUT;
		super.connect();
	}
	
	@Override
	public void dispatchResponse(byte[] buf, int offset, int length) {
		final ProtocolInputStream pis = protocolStream;
		final Message.MSG_HEADER pHead = msgHeader;
		pis.init(buf, offset, length);
		// The first six bytes are skipped, then the main and sub command follow as two shorts;
		// only stream-data packets go any further.
		pis.skip(6);
		pHead.maincmd = pis.readShort();
		pHead.subcmd = pis.readShort();
		
		switch (pHead.maincmd) {
		case Message.MDM_GR_TCPVIDEO:
			switch (pHead.subcmd) {				
			case Message.Sub_GR_TcpVideo.FECFData:
				doStreamData(pis);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A video frame is handed on only when the first packet (pktidx 0) of the next frame arrives,
	 * so each frame goes out one frame late.
	 */
	public void doStreamData(
	            ProtocolInputStream pis) {
			Message.TcpVideo_FrameData frame;
			frame = framePool[(framePoolIndex++)%framePool.length];
			byte[] buf = videoBuf;
			frame.ssrc = pis.readInt();
			frame.ts = pis.readInt();
			frame.pt = pis.readInt();
			frame.roomid = pis.readInt();
			frame.framelen = pis.readInt();
			frame.framepktcount = pis.readInt();
			frame.pktidx = pis.readInt();
			frame.pktlen = pis.readInt();
			recvSize +=frame.pktlen;
			if (frame.pt == 99) {
				if (frame.pktidx == 0) {
					// the previous frame is complete: hand it over before starting the new one
					if(lastData !=null&& (videoStarted || lastType == 1)
							&& lastData.framelen >= 0 && lastData.framelen <= buf.length){
						// While video is registered, the first frame handed on fires
						// onBufferFilled once and marks video as started; after that, any frame
						// whose length is in range is delivered.
						if(!videoStarted && receiveVideo ){
							mediaCallBack.onBufferFilled();
							videoStarted = true;
						}
						mediaCallBack.onMediaData(lastData.pt,buf, lastData.framelen);
					}
	                int type;
	                short width, height;
	                width = pis.readShort();
	                height = pis.readShort();
	                type = pis.readInt();
	                // The first packet carries 8 bytes of width, height and type ahead of its
	                // data, so it holds pktlen - 8 data bytes; e.g. pktlen 1408 copies 1400 bytes
	                // to offset 0. A packet that is too short or too long drops the frame.
	                if (frame.pktlen < 8 || frame.pktlen - 8 > buf.length) {
	                	lastData = null;
	                	recvVideoLen = 0;
	                	return;
	                }
					// The decoder is set up again from each first packet until video has started.
					if(!videoStarted){
						H264.init(width, height,videoBuf);						
					}
	                lastType = type;
	                lastData = frame;
	                recvVideoLen = 0;
	                pis.fillBytes(frame.pktlen -8, buf, recvVideoLen);
	                recvVideoLen += frame.pktlen - 8;
				} else {
					 if (buf != null) {
						 	// A packet that would run past the buffer drops the whole frame; e.g.
						 	// recvVideoLen 65000 with pktlen 600 needs more than the 536 bytes
						 	// left.
						 	if (frame.pktlen < 0 || frame.pktlen > buf.length - recvVideoLen) {
						 		lastData = null;
						 		recvVideoLen = 0;
						 		return;
						 	}
		                    pis.fillBytes(frame.pktlen, buf, recvVideoLen);
		                    recvVideoLen += frame.pktlen;
		                }
				}
			}else{
					// Audio is kept only once video has started, when video is not registered, or
					// after a sink toggle, so with both registered, audio waits for video.
					if(videoStarted || !receiveVideo || inToggle){
					if (frame.pktlen < 0 || frame.pktlen > audioBuf.length - recvAudioLen) {
						recvAudioCounter = 0;
						recvAudioLen = 0;
						return;
					}
					 pis.fillBytes(frame.pktlen, audioBuf, recvAudioLen);
	                recvAudioLen += frame.pktlen;
	                // The counter goes back to 0 after each delivery, so this test holds on every
	                // packet and each audio packet is delivered on its own.
	                if (++recvAudioCounter == 1) {
	                		if(!audioStarted){
	                			startAudioTime = System.currentTimeMillis();
	                			startAudioTs = frame.ts;
	                			audioStarted = true;
	                		}
	                		
	                	mediaCallBack.onMediaData(frame.pt,audioBuf, recvAudioLen);
	                    recvAudioCounter = 0;
	                    recvAudioLen = 0;
	                }
				}
			}
		}


	@Override
	protected int recv(byte[] buf, int offset, int len) throws Exception {
		// Reads come from the ring queue, not the socket, and may block in deQueue until enough
		// data is buffered.
		return deQueue(buf, offset, len);
	}
	
	private void  enQueue() throws Exception{
		((Buffer) mRecvNioBuf).position(0);
		int recvLen = socketChannel.read(mRecvNioBuf);
		if(recvLen > 0){
			// Using >= keeps len below BUF_LEN. When full, whole messages are dropped until at
			// most DROP_CACHE_SIZE (24576) bytes remain. Frame assembly is reset so the next video
			// waits for a type-1 frame again.
			if(len +recvLen >= BUF_LEN){
				System.err.println("DROP Cache__");
				while(len > DROP_CACHE_SIZE){
				dropOneMessage();
				}
				lastData = null;
				lastType = 0;
				recvVideoLen =0;
				videoStarted = false;
			}
	
			// A read that passes the end wraps around: tail 80000 with 3000 bytes puts 1920 bytes
			// at the end and 1080 at index 0, and tail becomes 1080.
			if(tail + recvLen <= BUF_LEN){
	
				System.arraycopy(mRecvBuf, 0, queue, tail,  recvLen);
			}else{
				System.arraycopy(mRecvBuf, 0, queue, tail,  BUF_LEN -tail);
				System.arraycopy(mRecvBuf, BUF_LEN -tail, queue, 0, recvLen  - (BUF_LEN -tail));
				
			}
			len += recvLen;
			tail = (tail+recvLen) % BUF_LEN;
		}
	}
	
	private int deQueue(byte[] buf, int offset,int count) throws Exception {
		// A short queue blocks here until at least FILL_CACHE_SIZE (24576) bytes are buffered.
		if(len < count ){
			cacheQueue(FILL_CACHE_SIZE);
		}


		// Same wrap as enQueue: head 81000 with count 2000 takes 920 bytes from the end and 1080
		// from the start, and head becomes 1080.
		if(head + count<= BUF_LEN){
			System.arraycopy(queue,head, buf, offset,  count);
		}else{
			System.arraycopy(queue, head, buf, offset,  BUF_LEN -head);
			System.arraycopy(queue,0, buf, offset +(BUF_LEN -head), count - (BUF_LEN -head));
			
		}
		len -= count;
		head = (head + count) % BUF_LEN;
		// All count bytes are always returned, never a short read.
		return count;
	}


	private void reportLag(){
		// The report runs on its own thread so the refill does not wait on HTTP; any failure is
		// only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// one report at a time: the client has a single connection
					synchronized (lagReportUrl) {
						if(defaultHttpClient == null){
							httpRequest = new HttpGet(lagReportUrl);  
							defaultHttpClient = new DefaultHttpClient();
						}
						defaultHttpClient.execute(httpRequest).getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	private void cacheQueue(int cacheLen) throws Exception {
		System.out.println("play: FILL CACHE__");
		reportLag();
		long time0 = System.currentTimeMillis();
		// Polls the socket every 50 ms and keeps pinging while it waits. After 20 seconds short of
		// cacheLen it throws, which ends the listener thread through handleIOError.
		while (len < cacheLen) {
			enQueue();
			 try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (System.currentTimeMillis() - time0 > READ_TIMEOUT) {
				throw new IOException("Cache time out.");
			}
			if (System.currentTimeMillis() - lastPingTime > 3000) {
				sendPing();
				lastPingTime = System.currentTimeMillis();
			}
		}
	}
	
	@Override
	protected void startListenResponse() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (isConnected()) {
						long time0 = System.currentTimeMillis();
						readOneMessage();
						enQueue();
						if (System.currentTimeMillis() - lastPingTime > 3000) {
							sendPing();
							lastPingTime = System.currentTimeMillis();
						}
						
						System.out.println("frame cost:" + (System.currentTimeMillis() - time0));
					}
				} catch (Exception e) {
					// Any failure, a refill timeout included, stops the loop and goes to
					// handleIOError.
					e.printStackTrace();
					 handleIOError();
				}
				
			}
		}).start();
	}

	/**
	 * This runs only while len exceeds DROP_CACHE_SIZE. A message is at most 8192 bytes, so these
	 * reads never cause a refill back into enQueue.
	 */
	private int dropOneMessage() throws Exception {
		int recvLen = 0;
		
		while (true) {
			// Short reads are retried until all four length bytes are in dropBuf.
			int readLen = recv(dropBuf, recvLen, 4 - recvLen);
			if (readLen < 0) {
				System.err.println("read message content error2: " + readLen);
				return -1;
			}
			recvLen += readLen;
			if (recvLen != 4) {
				continue;
			}

			final int messageLen = getMsgLen(dropBuf, 0);
			// The length counts its own 4 prefix bytes, since reading goes on until recvLen equals
			// messageLen. The limit of 8192 matches the size of dropBuf.
			if (messageLen <= 0 || messageLen > MAX_MESSAGE_SIZE) {
				// Invalid length. Something must be wrong
				throw new IOException("media message len error.");
			}
			do {
				readLen = recv(dropBuf, recvLen, messageLen - recvLen);
				if (readLen < 0) {
					System.err.println("read message content error2: " + recvLen);
					return -1;
				}
				recvLen += readLen;
			} while (recvLen != messageLen);
			
			return recvLen;
		}
	}

	@Override
	protected void onConnected() {
		
	}

	public boolean isVideoStarted(){
		return videoStarted;
	}
	
	@Override
	protected void onClose() {
		// Each call also rebuilds the keep-alive, so after closing it holds neither sink.
		unregistersink(99);
		unregistersink(97);
	}
	
	public void sendHello(){
		final ProtocolOutputStream stream = new ProtocolOutputStream(32);
		final Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		// The declared length covers the header plus the hello body.
		pHead.length = Message.sizeof(Message.TcpVideo_ClientHello.class) + Message.SIZE_MSG_HEADER;
		pHead.version = Message.MDM_Version_Value;
		pHead.checkcode = 0;
		pHead.maincmd = Message.MDM_GR_TCPVIDEO;
		pHead.subcmd = Message.Sub_GR_TcpVideo.ClientHello;
		final Message.TcpVideo_ClientHello hello = new Message.TcpVideo_ClientHello();
		hello.param1 = 12;
		hello.param2 = 8;
		hello.param3 = 7;
		hello.param4 = 1;
		stream.writeMessage(pHead);
		stream.writeMessage(hello);
		sendAndFlushRequest(stream);
	}
	
	/**
	 * Appends one header and one register request without sending, so callers can put several
	 * copies in one write.
	 */
	private void buildRegistersinkStream(ProtocolOutputStream stream,int userid,int roomid,int pt){
		final Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		pHead.length = Message.sizeof(Message.TcpVideo_RegisteSink.class) + Message.SIZE_MSG_HEADER;
		pHead.version = Message.MDM_Version_Value;
		pHead.checkcode = 0;
		pHead.maincmd = Message.MDM_GR_TCPVIDEO;
		pHead.subcmd = Message.Sub_GR_TcpVideo.RegisteSinkReq;
		final Message.TcpVideo_RegisteSink req = new Message.TcpVideo_RegisteSink();
		req.userid = userid;
		req.roomid = roomid;
		req.pt = pt;
		stream.writeMessage(pHead);
		stream.writeMessage(req);
	}
	
	/**
	 * Sends n identical requests in one write. Only n == 2 marks the sink as received and so puts
	 * it into the keep-alive.
	 */
	public void registersink(int userid,int roomid,int pt,int n){
		final ProtocolOutputStream stream = registerStream;
		stream.clear();
		for(int i = 0;i<n;i++)
			buildRegistersinkStream( stream, userid, roomid,pt);
		sendAndFlushRequest(stream);
		if(n ==2){
			if(pt == 97)
				receiveAudio = true;
			if(pt == 99)
				receiveVideo = true;
			
		}
	}
	
	public void registersink(int pt) {
		inToggle = true;
		registersink(userId, roomId, pt,2);
		buildKeepAliveStream();
	}
	
	public void unregistersink(int pt){
		unregistersink(pt, false);
		buildKeepAliveStream();
	}
	
	/**
	 * Always sends two identical unregister requests. Dropping video also clears videoStarted, so
	 * once video is registered again, delivery waits for a type-1 frame and onBufferFilled fires
	 * again.
	 */
	public void unregistersink(int pt,boolean runInThread) {
		inToggle = true;
		final ProtocolOutputStream stream = new ProtocolOutputStream(64);
		for (int i = 0; i < 2; i++) {
			Message.MSG_HEADER pHead = new Message.MSG_HEADER();
			pHead.length = Message.sizeof(Message.TcpVideo_UnRegisteSink.class) + Message.SIZE_MSG_HEADER;
			pHead.version = Message.MDM_Version_Value;
			pHead.checkcode = 0;
			pHead.maincmd = Message.MDM_GR_TCPVIDEO;
			pHead.subcmd = Message.Sub_GR_TcpVideo.UnRegisteSinkReq;
			Message.TcpVideo_UnRegisteSink req = new Message.TcpVideo_UnRegisteSink();
			req.userid = userId;
			req.roomid = roomId;
			req.pt = pt;
			stream.writeMessage(pHead);
			stream.writeMessage(req);
		}
		sendAndFlushRequest(stream);
		if(pt == 97)
			receiveAudio = false;
		if(pt == 99){
			receiveVideo = false;
			videoStarted = false;
		}
	}
	
	// the keep-alive packet re-registers the active sinks before the ping header
	private synchronized void buildKeepAliveStream(){
		// Synchronized with sendPing, so a ping never sends a half-built stream. With both sinks
		// received it holds an audio register, a video register and then the bare keep-alive
		// header.
		keepAliveStream.clear();
		final Message.MSG_HEADER pHead = new Message.MSG_HEADER();
		pHead.length = Message.SIZE_MSG_HEADER;
		pHead.version = Message.MDM_Version_Value;
		pHead.checkcode = 0;
		pHead.maincmd = Message.MDM_GR_TCPVIDEO;
		pHead.subcmd = Message.Sub_GR_TcpVideo.KeepAliveReq;
		if(receiveAudio)
			buildRegistersinkStream(keepAliveStream, userId, roomId, 97);
		if(receiveVideo)
			buildRegistersinkStream(keepAliveStream, userId, roomId, 99);
		keepAliveStream.writeMessage(pHead);
	}

	public synchronized void sendPing() throws Exception {
			sendAndFlushRequest(keepAliveStream);
	}
	
	/**
	 * Resets frame and queue state for a new start; inToggle, receiveAudio and receiveVideo keep
	 * their values.
	 */
	private void init(){
		recvVideoLen = 0;
		recvAudioLen = 0;
		recvAudioCounter = 0;
		framePoolIndex = 0;
		videoStarted = false;
		audioStarted = false;
		recvSize = 0;
		head = 0;
		tail = 0;
		len = 0;
		firstRead= true;
		lastData = null;
		lastType = 0;
	}
	
	public void start(final int userId) {
		this.userId = userId;
		init();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Nothing is sent if the connection fails. The keep-alive is built before the
				// listener thread starts pinging.
				if(waitForConnected()){
				sendHello();
				registersink(userId,roomId,99,2);
				registersink(userId,roomId,97,2);
				buildKeepAliveStream();
				startListenResponse();
				}
				
			}
		}).start();
		
	}
	
	/**
	 * Callbacks run on the listener thread. onMediaData gets a shared buffer that later packets
	 * overwrite, so the data must be used or copied before the call returns.
	 */
	public interface MediaConnectionListener extends Connection.ConnectionListener {
		void onBufferFilled();

		void onMediaData(int pt, byte[] data, int length);
	}
}
