/*
 * Client side of a framed TCP protocol, left to subclasses for message handling. connect picks a
 * load-balancer address, either from LBSHelper or by racing a test login against each fixed LBS
 * host; it then fetches a list of server ip:port pairs over HTTP and tries them in order until one
 * socket connects. A reader thread then pulls length-prefixed messages and hands each one to
 * dispatchResponse, posted through the UI handler when one is set. Outgoing headers and bodies are
 * queued in the shared ptos buffer under its lock and flushed on worker threads. Connect and I/O
 * failures close the socket and go to the listener from getListener.
 */
package com.obmelix.protocol;

import com.obmelix.AppConfig;
import android.os.Handler;

import com.obmelix.helper.LBSHelper;
import com.obmelix.packet.connection.HostAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Connection {
    /**
     * A frame whose length field is zero, negative or above this makes readOneMessage throw, which
     * also keeps every read inside the 32 KB mRecvBuf.
     */
    protected static final int MAX_MESSAGE_SIZE = 8 * 1024;
    protected static final int MAX_BUFF_SIZE = 32 * 1024;

    protected Handler handler;		// 向UI线程发送消息
    protected Socket socket;
    /**
     * Reused for every incoming message, so its contents are only valid until the next read.
     */
    protected byte[] mRecvBuf = new byte[MAX_BUFF_SIZE];
    /**
     * Servers tried in order by connectInner; getAddressFromLBS replaces the whole list.
     */
    protected List<SocketAddress> addrs = new ArrayList<SocketAddress>();
    protected List<Socket> testSocket = new ArrayList<Socket>();
    /**
     * Fixed LBS hosts raced by ping; the first entry is the fallback when none answers in time.
     */
    protected List<SocketAddress> lbs = new ArrayList<SocketAddress>();
    /**
     * Appended directly after the port to form the URL, so it must begin with the path's "/".
     */
    protected String lbsType;
    /**
     * In milliseconds; applied as the read timeout only on the blocking-socket path.
     */
    protected int readTimeOut = 15 * 1000;
    /**
     * Chooses SocketChannel over plain Socket; isConnected and isClosed check different fields
     * depending on it.
     */
    protected boolean nio = false;
    protected SocketChannel socketChannel = null;
    protected ByteBuffer mRecvNioBuf;
    Pattern timePattern = Pattern.compile("=([0123456789\\.]+?)\\sms");
    /**
     * Every write and flush of this buffer holds its monitor, because callers, flush threads and
     * close all touch it.
     */
    protected ProtocolOutputStream ptos = new ProtocolOutputStream(1024);

    public Connection() {
        // Wraps the same array, so the NIO buffer and mRecvBuf share their bytes.
        this.mRecvNioBuf = ByteBuffer.wrap(this.mRecvBuf);

        lbs.add(new SocketAddress(AppConfig.host("lbs1.service.example"), 2222));
        lbs.add(new SocketAddress(AppConfig.host("lbs2.service.example"), 2222));
        lbs.add(new SocketAddress(AppConfig.host("203.0.113.10"), 2222));
        lbs.add(new SocketAddress(AppConfig.host("203.0.113.11"), 2222));
        lbs.add(new SocketAddress(AppConfig.host("203.0.113.12"), 2222));
    }

    /**
     * Gets one whole frame, starting with its own 4-byte length field.
     */
    protected abstract void dispatchResponse(byte[] data, int offset, int len);
    /**
     * Runs on the connectInner thread, and only if the socket is still open.
     */
    protected abstract void onConnected();
    protected abstract void onClose();

    public void setUIHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * With this default of null, every error callback below is skipped unless a subclass returns a
     * listener.
     */
    public ConnectionListener getListener() {
        return null;
    }

    public void setLBSType(String type) {
        lbsType = type;
    }

    public void addAddr(String host, int port) {
        addrs.add(new SocketAddress(host, port));
    }

    public void clearAddr() {
        addrs.clear();
    }

    /**
     * Starts one test-login thread per LBS host, then a waiter thread polls lbsAddress every 200
     * ms, at most 50 times (about 10 s), before fetching the server list.
     */
    private void ping() {
        Iterator<SocketAddress> iter = lbs.iterator();
        while (iter.hasNext()) {
            SocketAddress addr = iter.next();
            pingOneByLogin(addr);
        }

        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int loopCount = 0;

                    while ((lbsAddress == null) && (loopCount++ < 50)) {
                        Thread.sleep(200);
                    }

                    // No host won the race in time, so the first fixed LBS is used.
                    if (lbsAddress == null) {
                        lbsAddress = lbs.get(0);
                    }

                    java.lang.System.out.println("ping:min time:"+ minTime + " lbs addr:"+lbsAddress.host+":"+lbsAddress.port);

                    getAddressFromLBS();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        waitThread.start();
    }

    /**
     * Fetches /tygetweb from one LBS, takes the first ip:port before any '|', logs in there with a
     * blocking LoginConnection, and claims lbsAddress if no other host has claimed it yet.
     */
    private void pingOneByLogin(final SocketAddress addr) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                try {
                    final long time0 = java.lang.System.currentTimeMillis();
                    String lbsStr = "http://" + addr.host + ":" + addr.port + "/tygetweb";
                    URL url = new URL(lbsStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));


                    String ips0 = reader.readLine();
                    is.close();
                    conn.disconnect();
                    int end = ips0.indexOf('|');
                    String ips = ips0;
                    if (end > 0) {
                        ips = ips0.substring(0, end);
                    }

                    // Four dot-separated groups of 1 to 3 digits, a colon, then 1 to 6 port
                    // digits.
                    Pattern addrPattern = java.util.regex.Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}):"
                            + "([0-9]{1,6})");
                    Matcher m = addrPattern.matcher(ips);
                    // Only the first address in the reply is tested.
                    if (m.find()) {
                        final String host = m.group(1);
                        final int port = Integer.valueOf(m.group(2));
                        final LoginConnection testConn = new LoginConnection();
                        testConn.connectBlock(host, port);

                        // 发送用户登录
                        Message.UserLogonReq2 req = new Message.UserLogonReq2();
                        req.userid = 0;
                        req.nversion = 500000000;
                        req.nmask = Util.time(0);
                        req.nimstate = 0;
                        req.nmobile = 0;
                        testConn.requestLogin(req);

                        testConn.setLoginListener(new LoginConnection.LoginConnectionListener() {
                            @Override
                            public void onLogonFinishedAll() {
                                // 登录成功
                                if (lbsAddress == null) {
                                    lbsAddress = addr;
                                    java.lang.System.out.println("use lbs:" + addr.host + " dost time: "
                                            + (java.lang.System.currentTimeMillis() - time0));
                                    testConn.close();
                                } else {
                                    java.lang.System.out.println("use lbs: no" + addr.host + " dost time: "
                                            + (java.lang.System.currentTimeMillis() - time0));
                                    testConn.close();
                                }
                            }

                            @Override
                            public void onConnectErr() {
                                testConn.close();
                            }

                            @Override
                            public void onLogonErr(Message.UserLogonErr onLogonErr) {
                                testConn.close();
                            }

                            @Override
                            public void onIOErr() {
                                testConn.close();
                            }

                            @Override
                            public void onLogonSuccess(Message.UserLogonSuccess userLogonSuccess) {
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
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    java.lang.System.out.println("use lbs: exception" + addr.host);
                }
            }
        });
        thread.start();
    }

    private void pingOne(final SocketAddress addr) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long time0 = java.lang.System.currentTimeMillis();
                    InetAddress ia = InetAddress.getByName(addr.host);
                    final boolean ok = ia.isReachable(3000);
                    final long avgTime = java.lang.System.currentTimeMillis() - time0;
                    java.lang.System.out.println("ping:cost time:" + avgTime + " addr:" + addr.host+":"+addr.port);
                    if (ok) {
                        if (avgTime < minTime) {
                            minTime = avgTime;
                            lbsAddress = addr;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * On a new thread, asks the chosen LBS (lbsAddress plus lbsType) for servers, parses every
     * ip:port before any '|' into addrs in reply order, then calls connectInner. lbsAddress must
     * already be set.
     */
    public void getAddressFromLBS() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                try {
                    String lbsStr = "http://" +lbsAddress.host + ":" + lbsAddress.port + lbsType;
                    URL url = new URL(lbsStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String ips0 = reader.readLine();
                    int end = ips0.indexOf('|');
                    String ips = ips0;
                    if (end > 0) {
                        ips = ips0.substring(0, end);
                    }

                    Pattern addrPattern = java.util.regex.Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}):"
                            + "([0-9]{1,6})");
                    Matcher m = addrPattern.matcher(ips);
                    int i = 0;
                    // Cleared only after the reply line has been read, so an earlier failure
                    // leaves the previous list for the connectInner call in the catch.
                    addrs.clear();
                    while (m.find()) {
                        String host = m.group(1);
                        int port = Integer.valueOf(m.group(2));
                        // i always equals the list size here, so this appends and keeps reply
                        // order.
                        addrs.add(i, new SocketAddress(host, port));
                        i++;
                    }
                    // connectInner starts its own thread, so the stream below closes while the
                    // connect attempts run.
                    connectInner();
                    java.lang.System.out.println(ips);

                    is.close();
                    conn.disconnect();
                } catch (Exception ex) {
                    // Even on failure a connect is attempted, with whatever addrs holds at that
                    // point.
                    connectInner();
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * An LBS from LBSHelper overrides the shared address; otherwise the race in ping runs only
     * when no address has ever been chosen.
     */
    public void connect() {
        HostAddress lbs = LBSHelper.getInstance().getCurrentLBS();
        if (lbs != null) {
            String ip = lbs.getFQDN();
            int port = lbs.getPort();
            lbsAddress = new SocketAddress(ip,port);
        }

        if (lbsAddress == null) {
            ping();
        } else {
            getAddressFromLBS();
        }
    }

    /**
     * Static, so one choice is shared by every Connection instance and kept across reconnects;
     * once set, later connects skip ping.
     */
    private static SocketAddress lbsAddress = null;
    float minTime = Float.MAX_VALUE;

    /**
     * On a new thread, tries each address in addrs once, in order; the first success calls
     * handleConnected and returns. If every attempt fails, or addrs is empty, handleConnectError
     * runs.
     */
    public void connectInner() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 1; i++) {
                    for (SocketAddress addr : addrs) {

                        try {
                            InetSocketAddress inetAddr = new InetSocketAddress(addr.host, addr.port);
                            if (!nio) {
                                socket = new Socket();
                                // Gives up on an address after 4000 ms.
                                socket.connect(inetAddr, 4000);
                                socket.setSoTimeout(readTimeOut);

                                System.out.println("buf size:" + socket.getReceiveBufferSize());
                            } else {
                                socketChannel = SocketChannel.open();
                                // Connects in blocking mode and only then switches the channel to
                                // non-blocking.
                                socketChannel.connect(inetAddr);
                                socketChannel.configureBlocking(false);
                                socket = socketChannel.socket();
                            }

                            System.out.println("connected to " + addr.host);
                            handleConnected();
                            return;
                        } catch (Exception e) {
                            System.err.println("Can not connect to " + addr.host + ":" + addr.port + ", try another...");
                            e.printStackTrace();

                            // Each close is wrapped separately, because in blocking mode
                            // socketChannel is null, and a null or failing close must not skip the
                            // other.
                            try {
                                socketChannel.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            try {
                                socket.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            socket = null;
                            socketChannel = null;
                        }
                    }
                }
                handleConnectError();
            }
        });
        thread.start();
    }

    /**
     * Asynchronous form of connectBlock.
     */
    public void connect(final String ip, final int port) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectBlock(ip, port);
            }
        });
        thread.start();
    }

    /**
     * Closes any connected socket and opens a new one with no connect timeout. Success does not
     * call handleConnected, so onConnected is not triggered; failure goes to handleConnectError.
     */
    public void connectBlock(final String ip, final int port) {
        try {
            if ((socket != null) && socket.isConnected()) {
                socket.close();
            }
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port));
        } catch (IOException e) {
            e.printStackTrace();
            handleConnectError();
        }
    }

    /**
     * Does nothing when already closed. Otherwise, on a new thread, onClose runs first, then
     * whatever it queued is flushed, then the socket is closed.
     */
    public void close() {
        if (!isClosed()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    onClose();
                    // what onClose sent, such as the room's exit, goes out before the socket closes
                    try {
                        synchronized (ptos) {
                            if (ptos.size() > 0) {
                                ptos.flushToStream(socket.getOutputStream());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeBlock();
                }
            });
            thread.start();
        }
    }

    /**
     * The channel and the socket are each set to null in finally blocks, so isClosed turns true
     * even when a close throws.
     */
    public void closeBlock() {
        if (!isClosed()) {
            try {
                if (socketChannel != null) {
                    socketChannel.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socketChannel = null;
            }
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Reads messages until the socket is no longer connected, a read reports end of stream, or an
     * exception occurs, such as a read timeout; both failure cases report through handleIOError.
     */
    protected void startListenResponse() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (!isConnected()) {
                            return;
                        }
                        int readedLen = readOneMessage();
                        if (readedLen < 0) {
                            handleIOError();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handleIOError();
                }
            }
        });
        thread.start();
    }

    /**
     * A frame is a 4-byte little-endian length that counts itself, followed by the rest. The
     * header may arrive in pieces and is looped until all 4 bytes are in; then the body is read
     * into mRecvBuf from offset 4. For example, header 14 00 00 00 gives messageLen 20, so 16 more
     * bytes are read. A read of 0 bytes just loops again.
     */
    protected int readOneMessage() throws Exception {
        int recvLen = 0;

        while (true) {
            // 先读取 4 字节的消息长度
            int len = recv(mRecvBuf, recvLen, 4 - recvLen);
            if (len < 0) {
                System.err.println("read message content error: " + len);
                return -1;
            }

            recvLen += len;

            if (recvLen == 4) {
                int messageLen = getMsgLen(mRecvBuf, 0);

                if (messageLen <= 0 || messageLen > MAX_MESSAGE_SIZE) {
                    throw new IOException("message len error.");
                }

                while (true) {
                    len = recv(mRecvBuf, recvLen, messageLen - recvLen);
                    if (len < 0) {
                        System.err.println("read message content error: " + recvLen);
                        return -1;
                    }
                    recvLen += len;
                    if (recvLen == messageLen) {
                        break;
                    }
                }

                // The copy is needed because the reader thread overwrites mRecvBuf with the next
                // message before the posted task runs.
                if (handler != null) {
                    final byte[] buf0 = new byte[messageLen];
                    System.arraycopy(mRecvBuf, 0, buf0, 0, messageLen);
                    final int messageLen0 = messageLen;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchResponse(buf0, 0, messageLen0);
                        }
                    });
                } else {
                    // Without a handler, dispatch runs on the reader thread against the shared
                    // buffer, before the next read starts.
                    dispatchResponse(mRecvBuf, 0, messageLen);
                }

                // The whole frame length, header included; always positive here.
                return recvLen;
            }
        }
    }

    /**
     * Little-endian: bytes 10 01 00 00 give 0x0110 = 272.
     */
    protected int getMsgLen(byte[] buf, int offset) {
        int ret = 0;

        ret |= ((0xff & buf[offset + 0]) << 0);
        ret |= ((0xff & buf[offset + 1]) << 8);
        ret |= ((0xff & buf[offset + 2]) << 16);
        ret |= ((0xff & buf[offset + 3]) << 24);

        return ret;
    }

    /**
     * Only queues the header in ptos; nothing is sent until a flush. The length is the message
     * class's size plus the header plus len extra body bytes: with a 30-byte message and len 0,
     * that is 30 + 10 = 40.
     */
    public void sendHead(Message cmd, short mainCmd, short subCmd, int len) {
        Message.MSG_HEADER pHead = new Message.MSG_HEADER();

        int packetSize = Message.sizeof(cmd.getClass());
        // 消息头占 10 字节
        int packetSize2 = packetSize + Message.SIZE_MSG_HEADER;
        pHead.length = packetSize2 + len;
        pHead.version = Message.MDM_Version_Value;
        pHead.checkcode = 0;
        pHead.maincmd = mainCmd;
        pHead.subcmd = subCmd;

        // 组织协议包
        synchronized (ptos) {
            ptos.writeMessage(pHead);
        }
    }

    public void sendHead(Message cmd, short mainCmd, short subCmd) {
        sendHead(cmd, mainCmd, subCmd, 0);
    }

    /**
     * Queues header and body together without flushing. The param fields can be set after
     * sendHead, because the header length depends only on the class.
     */
    public void sendHello(short mainCmd, short subCmd) {
        Message.ClientHello hello = new Message.ClientHello();
        sendHead(hello, mainCmd, subCmd);
        hello.param1 = 12;
        hello.param2 = 8;
        hello.param3 = 7;
        hello.param4 = 1;
        synchronized (ptos) {
            ptos.writeMessage(hello);
        }
    }

    /**
     * Blocks the caller, polling every 100 ms up to 200 times (about 20 s); on timeout it reports
     * a connect error and returns false.
     */
    public boolean waitForConnected() {
        int waitCount = 0;
        while (!isConnected() && (waitCount <  200)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitCount++;
        }
        if (!isConnected()) {
            // 不能连接
            handleConnectError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the byte count read, or -1 at end of stream, which readOneMessage treats as a broken
     * connection.
     */
    protected int recv(byte[] buf, int offset, int len) throws Exception {
        return socket.getInputStream().read(buf, offset, len);
    }

    /**
     * The flush on the new thread writes everything queued so far, including earlier headers. On
     * failure the whole buffer is dropped so that stale bytes are not resent, and an I/O error is
     * reported.
     */
    public void sendAndFlushRequest(final Message cmd) {
        if (!isClosed()) {
            // written here, right after its head, so that requests sent together stay whole
            synchronized (ptos) {
                ptos.writeMessage(cmd);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (ptos) {
                            ptos.flushToStream(socket.getOutputStream());
                        }
                    } catch (Exception e) {
                        synchronized (ptos) {
                            ptos.clear();
                        }
                        e.printStackTrace();
                        handleIOError();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Writes ptos0's bytes straight to socketChannel, bypassing the shared buffer, so it needs the
     * NIO channel; any exception is reported through handleIOError.
     */
    public void sendAndFlushRequest(ProtocolOutputStream ptos0) {
        if (!isClosed()) {
            try {
                ByteBuffer bf = ByteBuffer.wrap(ptos0.data, 0, ptos0.size());
                socketChannel.write(bf);
            } catch (Exception e) {
                e.printStackTrace();
                handleIOError();
            }
        }
    }

    public void handleConnected() {
        if (!isClosed()) {
            onConnected();
        }
    }

    /**
     * Unlike handleIOError, it closes and notifies even when already closed. The listener runs on
     * the handler's thread when a handler is set.
     */
    public void handleConnectError() {
        System.err.println("err:handleConnectError::" + this + ":" + isClosed());

        closeBlock();
        if (getListener() != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onConnectErr();
                    }
                });
            } else {
                getListener().onConnectErr();
            }
        }
    }

    /**
     * The isClosed check makes only the first failure notify, when both the reader and a flush
     * thread fail on the same socket.
     */
    public void handleIOError() {
        System.err.println("err:handleIOError::" + this + ":" + isClosed());
        if (!isClosed()) {
            closeBlock();
            if (getListener() != null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getListener().onIOErr();
                        }
                    });
                } else {
                    getListener().onIOErr();
                }
            }
        }
    }

    public boolean isConnected() {
        if (nio) {
            return (socketChannel != null) && socketChannel.isConnected();
        } else {
            return (socket != null) && socket.isConnected();
        }
    }

    public boolean isClosed() {
        if (nio) {
            return socketChannel == null;
        } else {
            return (socket == null) || socket.isClosed();
        }
    }

    /**
     * Holds the host as text; it is resolved only when a connect is made.
     */
    public class SocketAddress {
        public String host;
        public int port;
        public SocketAddress(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    /**
     * Callbacks reached through getListener; they run on the handler's thread when a handler is
     * set.
     */
    public static interface ConnectionListener {
        public void onConnectErr();
        public void onIOErr();
    }

}
