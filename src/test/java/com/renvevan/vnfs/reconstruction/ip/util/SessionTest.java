package com.renvevan.vnfs.reconstruction.ip.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class SessionTest {

	@Test
	public void outOfOrderAndRetransmittedSegmentsAreReassembled() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 999, CaptureWriter.SYN, new byte[0]);
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 1006, "world".getBytes());
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 1000, "hello ".getBytes());
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 1006, "world".getBytes());
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 1011, "!".getBytes());
		cap.tcp("10.0.0.2", 80, "10.0.0.1", 40000, 5000, "reply".getBytes());
		File dir = Files.createTempDirectory("sess").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);

		assertEquals(1, table.size());
		Session sess = table.elements().nextElement();
		assertEquals("hello world!", new String(sess.getStream(true)));
		assertEquals("reply", new String(sess.getStream(false)));
		assertTrue(sess.hasPort(80));
		assertEquals("TCP_10.0.0.1_40000_10.0.0.2_80", sess.getKeyValue());
	}

	@Test
	public void bothEndsOnOneAddressKeepTheirDirections() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		cap.tcp("127.0.0.1", 40000, "127.0.0.1", 445, 1, "request".getBytes());
		cap.tcp("127.0.0.1", 445, "127.0.0.1", 40000, 9, "response".getBytes());
		File dir = Files.createTempDirectory("sess").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);
		Session sess = table.elements().nextElement();
		assertEquals("request", new String(sess.getStream(true)));
		assertEquals("response", new String(sess.getStream(false)));
	}

	@Test
	public void extractAllDataFilesWritesOneFilePerDirection() throws Exception {
		CaptureWriter cap = new CaptureWriter();
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 23, 1, "login".getBytes());
		cap.tcp("10.0.0.2", 23, "10.0.0.1", 40000, 7, "ok".getBytes());
		cap.udp("10.0.0.3", 5000, "10.0.0.4", 53, "query".getBytes());
		File dir = Files.createTempDirectory("sess").toFile();
		File out = new File(dir, "out");
		IPDumpInterface.extractAllDataFiles(cap.write(new File(dir, "c.pcap")), out, null);

		String[] names = out.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "TCP_10.0.0.1_40000_10.0.0.2_23_c2s.bin", "TCP_10.0.0.1_40000_10.0.0.2_23_s2c.bin",
				"UDP_10.0.0.3_5000_10.0.0.4_53_c2s.bin" }, names);
		assertEquals("ok", new String(Files.readAllBytes(new File(out, names[1]).toPath())));
		// the last packet of the capture counts too
		assertEquals("query", new String(Files.readAllBytes(new File(out, names[2]).toPath())));
	}

	@Test
	public void ipv6PacketsOfOddLengthInATunnelAndAtTheEndAreKept() throws Exception {
		CaptureWriter inner = new CaptureWriter();
		inner.tcp("2001:db8::1", 40000, "2001:db8::2", 23, 1, "odd".getBytes());
		byte[] pkt = inner.getPackets().get(0);
		// GTP-U: the IPv6 packet ends with the UDP packet that carries it
		byte[] gtp = new byte[8 + pkt.length];
		gtp[0] = 0x30;
		gtp[1] = (byte) 0xFF;
		CaptureWriter.put16(gtp, 2, pkt.length);
		System.arraycopy(pkt, 0, gtp, 8, pkt.length);
		CaptureWriter cap = new CaptureWriter();
		cap.udp("10.0.0.1", 2152, "10.0.0.2", 2152, gtp);
		cap.tcp("2001:db8::2", 23, "2001:db8::1", 40000, 9, "login: ".getBytes());
		File dir = Files.createTempDirectory("sess").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);

		assertEquals(1, table.size());
		Session sess = table.elements().nextElement();
		assertEquals("odd", new String(sess.getStream(true)));
		assertEquals("login: ", new String(sess.getStream(false)));
	}

	@Test
	public void udpOverIpv6CarriedInATcpFrameStaysUdp() throws Exception {
		CaptureWriter inner = new CaptureWriter();
		inner.udp("2001:db8::1", 5000, "2001:db8::2", 5004, "voice".getBytes());
		CaptureWriter cap = new CaptureWriter();
		cap.tcp("10.0.0.1", 40000, "10.0.0.2", 443, 1, inner.getPackets().get(0));
		File dir = Files.createTempDirectory("sess").toFile();
		Session sess = cap.extract(dir, dir).elements().nextElement();
		assertEquals("UDP_2001-db8-0-0-0-0-0-1_5000_2001-db8-0-0-0-0-0-2_5004", sess.getKeyValue());
		assertEquals("voice", new String(sess.getStream(true)));
	}

	@Test
	public void classifiesRtpSdpAndRtsp() throws Exception {
		long[] a = { 0x0A000001L, 0, 0, 0 };
		long[] b = { 0x0A000002L, 0, 0, 0 };
		Session rtp = new Session(a, 4000, b, 5000, Session.PROTOCOL_UDP);
		byte[] pkt = { (byte) 0x80, 0, 0, 1, 0, 0, 0, 0, 1, 2, 3, 4, 9 };
		rtp.assemble(pkt.length, 0, pkt, "10.0.0.1@4000", "10.0.0.2@5000");
		assertFalse(rtp.isRTP());
		rtp.assemble(pkt.length, 0, pkt, "10.0.0.1@4000", "10.0.0.2@5000");
		assertTrue(rtp.isRTP());
		pkt[11] = 5;
		rtp.assemble(pkt.length, 0, pkt, "10.0.0.1@4000", "10.0.0.2@5000");
		assertFalse(rtp.isRTP());

		Session sip = new Session(a, 5060, b, 5060, Session.PROTOCOL_UDP);
		byte[] invite = "INVITE sip:b@x SIP/2.0\r\n\r\nv=0\r\nm=audio 4000 RTP/AVP 0\r\n".getBytes();
		sip.assemble(invite.length, 0, invite, "10.0.0.1@5060", "10.0.0.2@5060");
		assertTrue(sip.isSDP());
		assertFalse(sip.isRTP());

		Session rtsp = new Session(a, 40000, b, 554, Session.PROTOCOL_TCP);
		byte[] req = "OPTIONS rtsp://x/ RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes();
		rtsp.assemble(req.length, 0, req, 1, a);
		assertTrue(rtsp.isRTSP());
		assertFalse(rtsp.isSDP());
	}

}
