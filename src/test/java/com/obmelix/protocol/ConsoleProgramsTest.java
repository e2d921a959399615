package com.obmelix.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmelix.AppTestCase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The console programs protocol/Test and Test2 against the stand-in servers, as the README runs them. */
public class ConsoleProgramsTest extends AppTestCase {

	/**
	 * Test, a plain JVM program: the guest login's group urls, rights and finish, then room 80061's
	 * answers down to its notice. It reads the room until the server closes it, so it is stopped then.
	 */
	@Test
	public void testPrintsTheLoginAndTheRoomAnswers() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=UTF-8", "-Djjcj.server.host=127.0.0.1", "-cp", System.getProperty("java.class.path"),
				com.obmelix.protocol.Test.class.getName()).redirectErrorStream(true).start();
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))
				.lines().forEach(l -> out.append(l).append('\n')));
		reader.setDaemon(true);
		reader.start();
		try {
			waitFor("the room notice", () -> out.indexOf("欢迎来到老王谈股") >= 0);
		} finally {
			p.destroy();
		}
		String text = out.toString();
		assertTrue(text, text.contains("url: http://127.0.0.1:8081/roomdata/room2.php?act=roomList&groupid=1&client=android"));
		assertTrue(text, text.contains("QX id length:40 count: 5\n") && text.contains("logonFinished"));
		assertTrue(text, text.matches("(?s).*Login User ID: 9\\d+\n.*\n105\n30\n.*\n105\n34\n.*"));
	}

	/** Test2 logs user 1752965 in with its password, then joins room 80061: the gate tells the join. */
	@Test
	public void test2LogsInAndJoinsTheRoom() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Test2 test2 = new Test2();
		try {
			test2.testLogin2();
			waitFor("the join", () -> out.toString("UTF-8").contains("[gate] 用户 1752965 进视频房间 80061"));
		} finally {
			System.setOut(stdout);
			test2.roomConn.close();
		}
		assertTrue(out.toString("UTF-8").contains("登陆完成：1752965\n"));
	}

	/** Test's reader: a logon answer that comes in two reads, then another whole one. */
	@Test
	public void testReadsAMessageThatCameInTwoReads() throws Exception {
		ProtocolOutputStream pos = new ProtocolOutputStream(1024);
		for (int id = 1; id <= 2; id++) {
			Message.MSG_HEADER head = new Message.MSG_HEADER();
			head.length = Message.sizeof(Message.UserLogonSuccess.class) + 10;
			head.maincmd = 103;
			head.subcmd = 6;
			Message.UserLogonSuccess success = new Message.UserLogonSuccess();
			success.userid = id;
			pos.writeMessage(head);
			pos.writeMessage(success);
		}
		int one = pos.size() / 2;
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			Thread reader = new Thread(() -> com.obmelix.protocol.Test.handle_read(client));
			reader.start();
			OutputStream out = peer.getOutputStream();
			for (int[] part : new int[][] { { 0, 20 }, { 20, one - 20 }, { one, one } }) {
				out.write(pos.data, part[0], part[1]);
				out.flush();
				Thread.sleep(200);
			}
			client.close();
			reader.join(5000);
		}
		assertEquals(2, com.obmelix.protocol.Test.loginUserId);
	}
}
