package com.renvevan.vnfs.reconstruction.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

public class SMBInterfaceTest {

	static final byte[] PDF = "%PDF-1.4 first half|second half %%EOF".getBytes();
	static final byte[] DOC = "written by the client".getBytes();
	static final int RELATED = 4;

	private CaptureWriter cap = new CaptureWriter();
	private long[] seq = { 1000, 9000 };

	@Test
	public void smbTestWritesFilesReadAndWritten() throws Exception {
		c2s(frame(create(1, "share\\report.pdf")));
		s2c(frame(createResp(1, 7)));
		c2s(frame(read(2, 7, 0, 20, 0)));
		c2s(frame(read(3, 7, 20, 100, 0)));
		// responses matched by MessageId, not by their order
		s2c(frame(readResp(3, Arrays.copyOfRange(PDF, 20, PDF.length))));
		s2c(frame(readResp(2, Arrays.copyOf(PDF, 20))));
		c2s(frame(close(4, 7, 0)));
		c2s(frame(create(5, "out/new.txt")));
		s2c(frame(createResp(5, 8)));
		c2s(frame(write(6, 8, 9, Arrays.copyOfRange(DOC, 9, DOC.length))));
		c2s(frame(write(7, 8, 0, Arrays.copyOf(DOC, 9))));
		c2s(frame(close(8, 8, 0)));
		cap.tcp("10.0.0.5", 50000, "10.0.0.2", 445, 1, "GET / HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
		cap.tcp("10.0.0.2", 445, "10.0.0.5", 50000, 1, "HTTP/1.1 200 OK\r\n\r\nhello".getBytes());

		File out = runAsSMBTest();
		File smb = new File(out, "TCP_10.0.0.1_40000_10.0.0.2_445");
		assertArrayEquals(PDF, Files.readAllBytes(new File(smb, "share_report.pdf").toPath()));
		assertArrayEquals(DOC, Files.readAllBytes(new File(smb, "out_new.txt").toPath()));
		assertEquals(2, smb.list().length);
		assertFalse(new File(out, "TCP_10.0.0.5_50000_10.0.0.2_445").exists());
	}

	@Test
	public void compoundCreateReadCloseUsesTheCreatedFileThoughTheServerSpeaksFirst() throws Exception {
		// the capture begins mid-session, with the response to an earlier request
		s2c(frame(readResp(0, "earlier".getBytes())));
		c2s(frame(create(1, "a.txt"), read(2, 0xFF, 0, 100, RELATED), close(3, 0xFF, RELATED)));
		s2c(frame(createResp(1, 9), readResp(2, DOC), close(3, 0, 1)));
		File smb = new File(runAsSMBTest(), "TCP_10.0.0.2_445_10.0.0.1_40000");
		assertArrayEquals(DOC, Files.readAllBytes(new File(smb, "a.txt").toPath()));
		assertEquals(1, smb.list().length);
	}

	// SMBTest's loop: every session on port 445 parsed into a folder of its own
	private File runAsSMBTest() throws Exception {
		File dir = Files.createTempDirectory("smb").toFile();
		File out = new File(dir, "output");
		Hashtable<String, Session> table = cap.extract(dir, out);
		Enumeration<Session> elements = table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			if (sess.hasPort(445))
				SMBInterface.parse(sess, table, new File(out, sess.getKeyValue()));
		}
		return out;
	}

	private void c2s(byte[] data) throws Exception {
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 445, seq[0], data);
		seq[0] += data.length;
	}

	private void s2c(byte[] data) throws Exception {
		cap.tcp("10.0.0.2", 445, "10.0.0.1", 40000, seq[1], data);
		seq[1] += data.length;
	}

	// one NetBIOS session message; several SMB2 messages make a compound chain (NextCommand, 8-byte aligned)
	static byte[] frame(ByteBuffer... msgs) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (int i = 0; i < msgs.length; i++) {
			byte[] m = msgs[i].array();
			if (i < msgs.length - 1) {
				m = Arrays.copyOf(m, (m.length + 7) & ~7);
				ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN).putInt(20, m.length);
			}
			bout.write(m, 0, m.length);
		}
		byte[] b = bout.toByteArray();
		return ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array();
	}

	// SMB2 header (64 bytes) and a zeroed body
	static ByteBuffer smb(int command, long messageId, int flags, int bodySize) {
		ByteBuffer b = ByteBuffer.allocate(64 + bodySize).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, 0x424D53FE).putShort(4, (short) 64).putShort(12, (short) command).putInt(16, flags);
		return b.putLong(24, messageId);
	}

	static ByteBuffer fileId(ByteBuffer b, int at, int id) {
		byte[] f = new byte[16];
		Arrays.fill(f, (byte) id);
		b.position(at);
		return b.put(f);
	}

	static ByteBuffer create(long mid, String name) {
		byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
		ByteBuffer b = smb(5, mid, 0, 56 + n.length).putShort(108, (short) 120).putShort(110, (short) n.length);
		b.position(120);
		return b.put(n);
	}

	static ByteBuffer createResp(long mid, int id) {
		return fileId(smb(5, mid, 1, 88), 128, id);
	}

	static ByteBuffer read(long mid, int id, long offset, int length, int flags) {
		return fileId(smb(8, mid, flags, 48).putInt(68, length).putLong(72, offset), 80, id);
	}

	static ByteBuffer readResp(long mid, byte[] data) {
		ByteBuffer b = smb(8, mid, 1, 16 + data.length).put(66, (byte) 80).putInt(68, data.length);
		b.position(80);
		return b.put(data);
	}

	static ByteBuffer write(long mid, int id, long offset, byte[] data) {
		ByteBuffer b = fileId(smb(9, mid, 0, 48 + data.length).putShort(66, (short) 112).putInt(68, data.length)
				.putLong(72, offset), 80, id);
		b.position(112);
		return b.put(data);
	}

	static ByteBuffer close(long mid, int id, int flags) {
		return fileId(smb(6, mid, flags, 24), 72, id);
	}

}
