package com.renvevan.vnfs.reconstruction.telnet;

import static org.junit.Assert.assertEquals;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

public class TelnetInterfaceTest {

	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, DO = 253, NOP = 241;

	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String)
				bout.writeBytes(((String) part).getBytes());
			else
				bout.write((Integer) part);
		}
		return bout.toByteArray();
	}

	// as TelnetTest does: every session on port 23 parsed into a folder named by its key
	private static File parse(CaptureWriter cap) throws Exception {
		File dir = Files.createTempDirectory("telnet").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);
		File fold = null;
		for (Session sess : table.values()) {
			if (sess.hasPort(23)) {
				fold = new File(new File(dir, "output"), sess.getKeyValue());
				TelnetInterface.parse(sess, table, fold);
			}
		}
		return fold;
	}

	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), "ISO-8859-1");
	}

	@Test
	public void loginReadsBackWithoutTelnetCommands() throws Exception {
		String c = "10.0.0.1", s = "10.0.0.2";
		CaptureWriter cap = new CaptureWriter();
		cap.tcp(c, 40001, s, 23, 100, CaptureWriter.SYN, new byte[0]);
		cap.tcp(s, 23, c, 40001, 500, bytes(IAC, DO, 24, IAC, WILL, 1, "login: "));
		cap.tcp(c, 40001, s, 23, 101, bytes(IAC, WILL, 24, IAC, SB, 24, 0, "xterm", IAC, SE));
		cap.tcp(s, 23, c, 40001, 513, bytes(IAC, SB, 24, 1, IAC, SE, "Password: "));
		cap.tcp(c, 40001, s, 23, 115, bytes("alice\r\n", IAC, NOP, "secret\r", 0));
		cap.tcp(s, 23, c, 40001, 529, bytes("\r\nWelcome alice\r\n$ "));
		File fold = parse(cap);

		assertEquals("alice\r\nsecret\r", read(fold, "telnet_client.txt"));
		assertEquals("login: Password: \r\nWelcome alice\r\n$ ", read(fold, "telnet_server.txt"));
	}

	@Test
	public void serverIsThePort23SideEvenWhenItSpeaksFirst() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		// capture starts after the handshake: the server's prompt comes first
		cap.tcp("10.0.0.2", 23, "10.0.0.1", 40002, 900, bytes("$ "));
		cap.tcp("10.0.0.1", 40002, "10.0.0.2", 23, 300, bytes("ls", IAC, SB, 31, 0, 80, IAC, IAC, 24, IAC, SE, "\r\n"));
		File fold = parse(cap);

		assertEquals("ls\r\n", read(fold, "telnet_client.txt"));
		assertEquals("$ ", read(fold, "telnet_server.txt"));
	}

}
