package com.renvevan.vnfs.reconstruction.rtsp;

import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.SC;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.cat;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.message;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.read;
import static com.renvevan.vnfs.reconstruction.voip.RTPInterfaceTest.rtp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.test.RTSPTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class RTSPInterfaceTest {

	static final String C = "10.0.0.1", S = "10.0.0.2", URL = "rtsp://10.0.0.2/cam";

	// DESCRIBE, SETUP of trackID=1 with the given Transport, PLAY; then the server's extra bytes
	static File capture(String media, String transport, byte[] serverData) throws Exception {
		String sdp = "v=0\r\ns=cam\r\nt=0 0\r\na=control:*\r\nm=" + media + "\r\na=control:trackID=1\r\n";
		byte[] client = cat(message("", "DESCRIBE " + URL + " RTSP/1.0", "CSeq: 2"),
				message("", "SETUP " + URL + "/trackID=1 RTSP/1.0", "CSeq: 3", "Transport: " + transport),
				message("", "PLAY " + URL + " RTSP/1.0", "CSeq: 4"));
		byte[] server = cat(message(sdp, "RTSP/1.0 200 OK", "CSeq: 2", "Content-Type: application/sdp"),
				message("", "RTSP/1.0 200 OK", "CSeq: 3", "Transport: " + transport), message("", "RTSP/1.0 200 OK", "CSeq: 4"),
				serverData);
		CaptureWriter cap = new CaptureWriter();
		cap.tcp(C, 40000, S, 554, 1000, client);
		// the server's bytes in two segments, cut inside an interleaved frame
		int cut = server.length - 9;
		cap.tcp(S, 554, C, 40000, 5000, Arrays.copyOf(server, cut));
		cap.tcp(S, 554, C, 40000, 5000 + cut, Arrays.copyOfRange(server, cut, server.length));
		return cap.write(new File(Files.createTempDirectory("rtsp").toFile(), "cam.pcap"));
	}

	static byte[] interleaved(int channel, byte[] packet) {
		return cat(new byte[] { '$', (byte) channel, (byte) (packet.length >> 8), (byte) packet.length }, packet);
	}

	@Test
	public void interleavedH265GivesH265File() throws Exception {
		byte[] frames = cat(interleaved(0, rtp(96, 1, 9, 0x40, 1, 7)),
				interleaved(1, rtp(0xC8, 0, 9, 0, 0)), // RTCP
				interleaved(0, rtp(96, 2, 9, 0x60, 1, 0, 2, 0x42, 1, 0, 3, 0x44, 1, 8)),
				interleaved(0, rtp(96, 3, 9, 0x62, 1, (byte) 0x93, 1, 2, 3)),
				interleaved(0, rtp(96, 4, 9, 0x62, 1, 0x53, 4, 5, 6, 7, 8, 9, 10)));
		File pcap = capture("video 0 RTP/AVP 96\r\na=rtpmap:96 H265/90000", "RTP/AVP/TCP;unicast;interleaved=0-1", frames);

		RTSPTest.main(new String[] { pcap.getPath() });

		File fold = new File(pcap.getParentFile(), "TCP_10.0.0.1_40000_10.0.0.2_554");
		assertArrayEquals(cat(SC, new byte[] { 0x40, 1, 7 }, SC, new byte[] { 0x42, 1 }, SC, new byte[] { 0x44, 1, 8 }, SC,
				new byte[] { 0x26, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }), read(fold, "video_interleaved0_00000009.h265"));
		String log = new String(read(fold, "rtsp.log"));
		// each request followed by its reply
		assertTrue(log.startsWith("DESCRIBE " + URL + " RTSP/1.0\r\nCSeq: 2\r\nContent-Length: 0\r\n\r\n\r\nRTSP/1.0 200 OK\r\nCSeq: 2"));
		assertEquals(2, fold.list().length); // the log and the video; nothing for RTCP
	}

	@Test
	public void udpTransportFindsItsRtpSession() throws Exception {
		File pcap = capture("audio 0 RTP/AVP 8", "RTP/AVP;unicast;client_port=5000-5001;server_port=6000-6001", new byte[0]);
		CaptureWriter cap = new CaptureWriter();
		cap.udp(C, 5000, S, 6000, rtp(0, 0, 0, new byte[0])); // the client opens the path: no payload, no file
		for (int i = 0; i < 3; i++) {
			cap.udp(S, 6000, C, 5000, rtp(8, i, 3, (byte) i, (byte) 0xD5));
			cap.udp(S, 7000, C, 8000, rtp(8, i, 4, (byte) i)); // another stream, not set up here
		}
		byte[] both = cat(Files.readAllBytes(pcap.toPath()), Arrays.copyOfRange(cap.toPcap(), 24, cap.toPcap().length));
		Files.write(pcap.toPath(), both);

		RTSPTest.main(new String[] { pcap.getPath() });

		File fold = new File(pcap.getParentFile(), "TCP_10.0.0.1_40000_10.0.0.2_554");
		byte[] wav = read(fold, "audio_UDP_10.0.0.1_5000_10.0.0.2_6000_00000003.wav");
		assertEquals(6, wav[20]); // A-law
		assertArrayEquals(new byte[] { 0, (byte) 0xD5, 1, (byte) 0xD5, 2, (byte) 0xD5 }, Arrays.copyOfRange(wav, 58, wav.length));
		assertEquals(2, fold.list().length);
	}

}
