package com.renvevan.vnfs.reconstruction.voip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class RTPInterfaceTest {

	public static final byte[] SC = { 0, 0, 0, 1 };

	public static byte[] rtp(int payloadType, int seq, long ssrc, int... payload) {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++)
			bytes[i] = (byte) payload[i];
		return rtp(payloadType, seq, ssrc, bytes);
	}

	public static byte[] rtp(int payloadType, int seq, long ssrc, byte[] payload) {
		byte[] p = new byte[12 + payload.length];
		p[0] = (byte) 0x80;
		p[1] = (byte) payloadType;
		CaptureWriter.put16(p, 2, seq);
		CaptureWriter.put32(p, 8, ssrc);
		System.arraycopy(payload, 0, p, 12, payload.length);
		return p;
	}

	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	// a SIP/RTSP message: header lines, then Content-Length and the body
	public static byte[] message(String body, String... lines) {
		return (String.join("\r\n", lines) + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes();
	}

	public static byte[] read(File folder, String name) throws Exception {
		return Files.readAllBytes(new File(folder, name).toPath());
	}

	@Test
	public void h264SingleStapAndFuGiveAnnexBFile() throws Exception {
		RTPMAPList.init(); // 96 is H264 by the default settings
		IPDumpInterface.init();
		byte[] sps = { 0x67, 1, 2 }, pps = { 0x68, 3 }, sei = { 0x06, 4, 5 }, idr = { 0x65, 10, 11, 12, 13, 14 };
		CaptureWriter cap = new CaptureWriter();
		cap.udp("10.0.0.1", 5004, "10.0.0.2", 6004, rtp(96, 1, 7, sps));
		cap.udp("10.0.0.1", 5004, "10.0.0.2", 6004, rtp(96, 2, 7, 0x18, 0, 2, 0x68, 3, 0, 3, 0x06, 4, 5));
		cap.udp("10.0.0.1", 5004, "10.0.0.2", 6004, rtp(96, 3, 7, 0x7C, (byte) 0x85, 10, 11));
		cap.udp("10.0.0.1", 5004, "10.0.0.2", 6004, rtp(96, 4, 7, 0x7C, 0x05, 12, 13));
		cap.udp("10.0.0.1", 5004, "10.0.0.2", 6004, rtp(96, 5, 7, 0x7C, 0x45, 14));
		File dir = Files.createTempDirectory("rtp").toFile();

		// as RTPTest does
		Hashtable<String, Session> table = cap.extract(dir, dir);
		for (Session sess : table.values()) {
			if (sess.isRTP()) {
				File fold = new File(dir, sess.getKeyValue());
				fold.mkdirs();
				RTPInterface.parse(sess, table, fold);
			}
		}
		String key = "UDP_10.0.0.1_5004_10.0.0.2_6004";
		assertArrayEquals(cat(SC, sps, SC, pps, SC, sei, SC, idr), read(new File(dir, key), key + "_00000007.h264"));
	}

	@Test
	public void fragmentedUnitsAreReassembledOnlyWhenComplete() throws Exception {
		File dir = Files.createTempDirectory("fu").toFile();
		Hashtable<Integer, String> map = new Hashtable<Integer, String>();
		map.put(96, "H264/90000");
		map.put(98, "H265/90000");
		Vector<byte[]> packets = new Vector<byte[]>();
		// H.264 FU-A: middle fragment lost, then no start fragment, then whole (arriving out of order)
		packets.add(rtp(96, 1, 1, 0x7C, (byte) 0x85, 1));
		packets.add(rtp(96, 3, 1, 0x7C, 0x45, 3));
		packets.add(rtp(96, 4, 1, 0x7C, 0x05, 4));
		packets.add(rtp(96, 5, 1, 0x7C, 0x45, 5));
		packets.add(rtp(96, 7, 1, 0x5C, 0x41, 7));
		packets.add(rtp(96, 6, 1, 0x5C, (byte) 0x81, 6));
		// H.265: AP with VPS and SPS, then FU of an IDR (type 19) in three fragments
		packets.add(rtp(98, 1, 2, 0x60, 1, 0, 3, 0x40, 1, 9, 0, 2, 0x42, 1));
		packets.add(rtp(98, 2, 2, 0x62, 1, (byte) 0x93, 1, 2));
		packets.add(rtp(98, 3, 2, 0x62, 1, 0x13, 3));
		packets.add(rtp(98, 4, 2, 0x62, 1, 0x53, 4));
		Vector<String> names = RTPInterface.write(packets, map, dir, "x");

		assertEquals(Arrays.asList("x_00000001.h264", "x_00000002.h265"), names);
		assertArrayEquals(cat(SC, new byte[] { 0x41, 6, 7 }), read(dir, names.get(0)));
		assertArrayEquals(cat(SC, new byte[] { 0x40, 1, 9 }, SC, new byte[] { 0x42, 1 }, SC,
				new byte[] { 0x26, 1, 1, 2, 3, 4 }), read(dir, names.get(1)));
	}

	@Test
	public void packetsAreOrderedBySequenceAcrossWrapWithoutDuplicates() throws Exception {
		File dir = Files.createTempDirectory("order").toFile();
		Vector<byte[]> packets = new Vector<byte[]>();
		packets.add(rtp(18, 65534, 5, 1));
		packets.add(rtp(18, 0, 5, 3));
		packets.add(rtp(18, 65535, 5, 2));
		packets.add(rtp(18, 65535, 5, 2));
		packets.add(rtp(0xC8, 0, 5, 0, 0)); // RTCP sender report: not media
		packets.add(rtp(18, 9, 6, 9)); // another SSRC: a file of its own
		packets.add(rtp(18, 1, 5, 4));
		Hashtable<Integer, String> map = new Hashtable<Integer, String>();
		map.put(18, "G729/8000");

		assertEquals(Arrays.asList("s_00000005_G729.raw", "s_00000006_G729.raw"), RTPInterface.write(packets, map, dir, "s"));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, read(dir, "s_00000005_G729.raw"));
		// a second stream under the same name does not overwrite the first
		assertEquals(Arrays.asList("s_00000006_G729_1.raw"), RTPInterface.write(new Vector<byte[]>(packets.subList(5, 6)), map, dir, "s"));
	}

}
