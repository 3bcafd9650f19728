package com.renvevan.vnfs.reconstruction.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

public class RTMPInterfaceTest {

	static final byte[] HANDSHAKE = new byte[3073];
	static {
		HANDSHAKE[0] = 3;
	}
	static final byte[] CONNECT = msg(3, 20, 0, b(amf("connect"), num(1), 3, 0, 3, "app", amf("live"), 0, 0, 9));
	static final byte[] SERVER = b(HANDSHAKE, msg(3, 20, 0, b(amf("_result"), num(1), 5)));

	static final byte[] A1 = fill(100, 1), V = fill(150, 3), A2 = fill(100, 5);
	// chunk size 64: audio and video split across chunks and interleaved, then audio by a format 2 header
	static final byte[] CLIENT = b(HANDSHAKE, CONNECT, msg(2, 1, 0, b(0, 0, 0, 64)),
			msg(8, 20, 1, b(amf("publish"), num(0), 5, amf("cam"), amf("live"))), h0(4, 0, 100, 8, 1),
			part(A1, 0, 64), h0(6, 10, 150, 9, 1), part(V, 0, 64), 0xC4, part(A1, 64, 100), 0xC6, part(V, 64, 128),
			0xC6, part(V, 128, 150), 0x84, u24(23), part(A2, 0, 64), 0xC4, part(A2, 64, 100));
	static final byte[] FLV = flv(5, tag(8, 0, A1), tag(9, 10, V), tag(8, 23, A2));

	@Test
	public void rtmpSessionGivesFlvOfItsMessagesAndCommandLog() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		add(cap, 40000, 1935, CLIENT, SERVER);
		File out = parseAll(cap);

		String key = "TCP_10.0.0.1_40000_10.0.0.2_1935";
		String[] names = out.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { key + "_c2s_0.txt", key + "_c2s_1.flv", key + "_c2s_1.txt", key + "_s2c_0.txt" },
				names);
		assertArrayEquals(FLV, read(out, key + "_c2s_1.flv"));
		assertEquals("0 connect 1 {app=live}\r\n", new String(read(out, key + "_c2s_0.txt")));
		assertEquals("0 publish 0 null cam live\r\n", new String(read(out, key + "_c2s_1.txt")));
		assertEquals("0 _result 1 null\r\n", new String(read(out, key + "_s2c_0.txt")));
	}

	@Test
	public void sameBytesOverRtmptOnTwoConnectionsGiveSameFlv() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		// the second connection is captured first: the tunnel is ordered by the POSTs' sequence numbers
		add(cap, 40002, 80, b(post("/send/s1/2", part(CLIENT, 1537, CLIENT.length)), post("/idle/s1/3", b(0)),
				post("/close/s1/4", b(0))), b(reply(b(1)), reply(b(1, part(SERVER, 3073, SERVER.length))), reply(b(0))));
		add(cap, 40001, 80, b(post("/open/1", b(0)), post("/send/s1/1", part(CLIENT, 0, 1537))),
				b(reply(b("s1\n")), reply(b(1, HANDSHAKE))));
		File out = parseAll(cap);

		String key = "TCP_10.0.0.1_40001_10.0.0.2_80_s1";
		assertEquals(4, out.list().length);
		assertArrayEquals(FLV, read(out, key + "_c2s_1.flv"));
		assertEquals("0 _result 1 null\r\n", new String(read(out, key + "_s2c_0.txt")));
	}

	@Test
	public void plainHttpSessionWritesNothing() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		add(cap, 40003, 80,
				b("GET / HTTP/1.1\r\n\r\n", "POST /send/x/1 HTTP/1.1\r\nContent-Type: text/plain\r\nContent-Length: 1\r\n\r\nx"),
				b("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello", "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"));
		assertFalse(parseAll(cap).exists());
	}

	@Test
	public void chunkHeaderRules() throws Exception {
		byte[] a = fill(200, 7);
		byte[] client = b(HANDSHAKE, CONNECT,
				// csid 64 in the 2-byte form, extended timestamp, repeated after the format 3 header
				0x00, 0x00, u24(0xFFFFFF), u24(200), 8, 1, 0, 0, 0, u32(0x01000005), part(a, 0, 128), 0xC0, 0x00,
				u32(0x01000005), part(a, 128, 200),
				// csid 400 in the 3-byte form: format 1 keeps the stream id, 2 also length and type, 3 also the delta
				0x01, 0x50, 0x01, u24(100), u24(3), 9, 1, 0, 0, 0, 1, 2, 3, 0x41, 0x50, 0x01, u24(10), u24(2), 8, 7, 7,
				0x81, 0x50, 0x01, u24(5), 8, 8, 0xC1, 0x50, 0x01, 9, 9,
				// format 3 after format 0: the delta is the format 0 timestamp
				h0(5, 40, 1, 9, 1), 4, 0xC5, 5);
		CaptureWriter cap = new CaptureWriter();
		add(cap, 40004, 1935, client, HANDSHAKE);
		File out = parseAll(cap);

		assertArrayEquals(flv(5, tag(8, 0x01000005, a), tag(9, 100, b(1, 2, 3)), tag(8, 110, b(7, 7)), tag(8, 115, b(8, 8)),
				tag(8, 120, b(9, 9)), tag(9, 40, b(4)), tag(9, 80, b(5))),
				read(out, "TCP_10.0.0.1_40004_10.0.0.2_1935_c2s_1.flv"));
	}

	// one connection from 10.0.0.1 to 10.0.0.2, each direction in segments of 1000 bytes
	static void add(CaptureWriter cap, int port, int serverPort, byte[] c2s, byte[] s2c) throws Exception {
		for (int i = 0; i < Math.max(c2s.length, s2c.length); i += 1000) {
			if (i < c2s.length)
				cap.tcp("10.0.0.1", port, "10.0.0.2", serverPort, 1 + i, part(c2s, i, Math.min(i + 1000, c2s.length)));
			if (i < s2c.length)
				cap.tcp("10.0.0.2", serverPort, "10.0.0.1", port, 1 + i, part(s2c, i, Math.min(i + 1000, s2c.length)));
		}
	}

	// as RTMPTest: every session of the capture to RTMPInterface.parse; the output folder does not exist yet
	static File parseAll(CaptureWriter cap) throws Exception {
		File dir = Files.createTempDirectory("rtmp").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);
		File out = new File(dir, "out");
		Enumeration<Session> elements = table.elements();
		while (elements.hasMoreElements())
			RTMPInterface.parse(elements.nextElement(), table, out);
		return out;
	}

	static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	// Integers as one byte, Strings as their bytes, byte arrays as they are
	static byte[] b(Object... parts) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (Object o : parts) {
			if (o instanceof Integer)
				bout.write((Integer) o);
			else if (o instanceof String)
				bout.writeBytes(((String) o).getBytes(StandardCharsets.ISO_8859_1));
			else
				bout.writeBytes((byte[]) o);
		}
		return bout.toByteArray();
	}

	static byte[] u24(long v) {
		return b((int) (v >> 16), (int) (v >> 8), (int) v);
	}

	static byte[] u32(long v) {
		return b((int) (v >> 24), u24(v));
	}

	static byte[] part(byte[] data, int from, int to) {
		return Arrays.copyOfRange(data, from, to);
	}

	static byte[] fill(int n, int seed) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) (i * seed);
		return data;
	}

	// format 0 header on a one-byte chunk stream id
	static byte[] h0(int csid, long ts, int length, int type, int streamId) {
		return b(csid, u24(ts), u24(length), type, streamId, 0, 0, 0);
	}

	static byte[] msg(int csid, int type, int streamId, byte[] body) {
		return b(h0(csid, 0, body.length, type, streamId), body);
	}

	static byte[] amf(String s) {
		return b(2, 0, s.length(), s);
	}

	static byte[] num(double d) {
		return b(0, ByteBuffer.allocate(8).putDouble(d).array());
	}

	static byte[] tag(int type, long ts, byte[] data) {
		return b(type, u24(data.length), u24(ts), (int) (ts >> 24), 0, 0, 0, data, u32(11 + data.length));
	}

	static byte[] flv(int flags, Object... tags) {
		return b("FLV", 1, flags, 0, 0, 0, 9, 0, 0, 0, 0, b(tags));
	}

	static byte[] post(String path, byte[] body) {
		return b("POST " + path + " HTTP/1.1\r\nContent-Type: application/x-fcs\r\nContent-Length: " + body.length
				+ "\r\n\r\n", body);
	}

	static byte[] reply(byte[] body) {
		return b("HTTP/1.1 200 OK\r\nContent-Type: application/x-fcs\r\nContent-Length: " + body.length + "\r\n\r\n",
				body);
	}

}
