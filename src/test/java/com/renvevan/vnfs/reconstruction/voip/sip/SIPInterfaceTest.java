package com.renvevan.vnfs.reconstruction.voip.sip;

import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.message;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.read;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.rtp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.test.SIPTest;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SIPInterfaceTest {

	@Test
	public void callGivesRecordAndOneWavEachWay() throws Exception {
		call("10.0.0.1", "10.0.0.2", "IP4");
	}

	@Test
	public void ipv6CallFindsItsMediaThoughTheSdpWritesTheShortForm() throws Exception {
		call("::1", "::2", "IP6");
	}

	private static void call(String a, String b, String ip) throws Exception {
		String[] call = { "From: \"Alice\" <sip:alice@a.example>;tag=1", "To: <sip:bob@b.example>", "Call-ID: c1@a" };
		String sdpA = "v=0\r\no=- 1 1 IN " + ip + " " + a + "\r\ns=-\r\nc=IN " + ip + " " + a + "\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0 101\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\n";
		String sdpB = "v=0\r\no=- 2 2 IN " + ip + " " + b + "\r\ns=-\r\nt=0 0\r\nm=audio 5000 RTP/AVP 0\r\nc=IN " + ip + " " + b + "\r\n";
		CaptureWriter cap = new CaptureWriter();
		cap.udp(a, 5060, b, 5060, message(sdpA, "INVITE sip:bob@b.example SIP/2.0", call[0], call[1], call[2],
				"CSeq: 1 INVITE", "Date: Tue, 14 Nov 2023 22:13:20 GMT", "Content-Type: application/sdp"));
		cap.udp(b, 5060, a, 5060, message(sdpB, "SIP/2.0 200 OK", call[0], call[1] + ";tag=2", call[2],
				"CSeq: 1 INVITE", "Date: Tue, 14 Nov 2023 22:13:25 GMT", "Content-Type: application/sdp"));
		cap.udp(a, 5060, b, 5060, message("", "ACK sip:bob@" + b + " SIP/2.0", call[0], call[1], call[2], "CSeq: 1 ACK"));
		byte[] samplesA = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, samplesB = new byte[] { 11, 12, 13, 14, 15, 16 };
		for (int i = 0; i < 3; i++) {
			cap.udp(a, 4000, b, 5000, rtp(0, 100 + i, 0x11, Arrays.copyOfRange(samplesA, 3 * i, 3 * i + 3)));
			cap.udp(b, 5000, a, 4000, rtp(0, 200 + i, 0x22, Arrays.copyOfRange(samplesB, 2 * i, 2 * i + 2)));
		}
		cap.udp(a, 5060, b, 5060, message("", "BYE sip:bob@" + b + " SIP/2.0", call[0], call[1], call[2], "CSeq: 2 BYE",
				"Date: Tue, 14 Nov 2023 22:14:00 GMT"));
		cap.udp(b, 5060, a, 5060, message("", "SIP/2.0 200 OK", call[0], call[1], call[2], "CSeq: 2 BYE"));
		File dir = Files.createTempDirectory("sip").toFile();

		SIPTest.main(new String[] { cap.write(new File(dir, "call.pcap")).getPath() });

		// sessions are named by the full form of their addresses, ':' written '-'
		a = InetAddress.getByName(a).getHostAddress().replace(':', '-');
		b = InetAddress.getByName(b).getHostAddress().replace(':', '-');
		File fold = new File(dir, "UDP_" + a + "_5060_" + b + "_5060");
		String media = "UDP_" + a + "_4000_" + b + "_5000_";
		assertEquals("Call-ID: c1@a\r\nFrom: alice@a.example\r\nTo: bob@b.example\r\n"
				+ "Start: Tue, 14 Nov 2023 22:13:20 GMT\r\nAnswer: Tue, 14 Nov 2023 22:13:25 GMT\r\n"
				+ "End: Tue, 14 Nov 2023 22:14:00 GMT\r\nMedia: " + media + "00000011.wav\r\nMedia: " + media
				+ "00000022.wav\r\n", new String(read(fold, "call_c1_a.txt")));
		assertTrue(new String(read(fold, "call_c1_a.log")).contains("BYE sip:bob@"));
		for (byte[] samples : new byte[][] { samplesA, samplesB }) {
			byte[] wav = read(fold, media + (samples == samplesA ? "00000011" : "00000022") + ".wav");
			assertEquals(7, wav[20]); // mu-law
			assertEquals(samples.length, wav[54]);
			assertArrayEquals(samples, Arrays.copyOfRange(wav, 58, 58 + samples.length));
		}
	}

	@Test
	public void contentLengthThatIsNoLengthEndsTheMessageAtItsHeadOrDatagram() {
		String head = "SIP/2.0 200 OK\r\nCall-ID: c1@a\r\nContent-Length: ";
		String msg = head + "unknown\r\n\r\nv=0";
		assertEquals(msg.length(), SIPInterface.messageEnd(msg, 0, true));
		msg = head + "-9\r\n\r\nv=0";
		assertEquals(msg.length() - 3, SIPInterface.messageEnd(msg, 0, false));
		msg = head + "4294967296\r\n\r\nv=0";
		assertEquals(msg.length(), SIPInterface.messageEnd(msg, 0, false));
	}

	@Test
	public void getAddressTakesUserAtHostOrLeavesTheValue() {
		assertEquals("bob@example.com", SIPInterface.getAddress("\"Bob\" <sip:bob@example.com>;tag=1"));
		assertEquals("alice@10.0.0.1", SIPInterface.getAddress("sip:alice@10.0.0.1;transport=udp"));
		assertEquals("carol@secure.example", SIPInterface.getAddress("<SIPS:carol@secure.example?subject=x>"));
		// plain file names (SFTPNetworkService) pass through
		assertEquals("call_c1_a.wav", SIPInterface.getAddress("call_c1_a.wav"));
		assertEquals("user@host;v=2.txt", SIPInterface.getAddress("user@host;v=2.txt"));
	}

}
