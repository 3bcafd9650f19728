package com.renvevan.vnfs.reconstruction.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class PCAPWriteAndSS7ToPcapTest {

	// the hex after "DecodeMTP=" (up to " [") is one frame; the line without it writes none
	private static final String LOG = "10:00:01 DecodeMTP=83 01 02 03 [ISUP IAM]\n"
			+ "10:00:02 link up\n"
			+ "  DecodeMTP=81 0a ff  \n";
	private static final String FRAMES = "83 01 02 03\n81 0a ff\n";

	// "linktype <n>" and each frame's bytes in hex, a line each
	private static String readPcap(File pcap) throws Exception {
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(pcap.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0xa1b2c3d4, bb.getInt());
		StringBuilder sb = new StringBuilder("linktype " + bb.getInt(20) + "\n");
		bb.position(24);
		while (bb.hasRemaining()) {
			bb.position(bb.position() + 8);
			int len = bb.getInt();
			assertEquals(len, bb.getInt());
			for (int i = 0; i < len; i++)
				sb.append(String.format(i == 0 ? "%02x" : " %02x", bb.get()));
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void pcapWriteTestWritesMtp2FramesOfTheLog() throws Exception {
		File log = new File("E:\\test.log"), pcap = new File("E:\\test.pcap");
		Files.writeString(log.toPath(), LOG);
		try {
			PCAPWriteTest.main(new String[0]);
			assertEquals("linktype 140\n" + FRAMES, readPcap(pcap));
		} finally {
			log.delete();
			pcap.delete();
		}
	}

	@Test
	public void ss7ToPcapTestWritesMtp3FramesToSecondsPcap() throws Exception {
		File txt = new File("C:\\Users\\Administrator\\Desktop\\mtp3.txt");
		Files.writeString(txt.toPath(), LOG);
		long from = System.currentTimeMillis() / 1000;
		SS7ToPcapTest.main(new String[0]);
		long to = System.currentTimeMillis() / 1000;
		txt.delete();
		File pcap = null;
		for (long s = from; s <= to; s++)
			if (new File(s + ".pcap").exists())
				pcap = new File(s + ".pcap");
		assertNotNull(pcap);
		try {
			assertEquals("linktype 141\n" + FRAMES, readPcap(pcap));
		} finally {
			pcap.delete();
		}
	}

}
