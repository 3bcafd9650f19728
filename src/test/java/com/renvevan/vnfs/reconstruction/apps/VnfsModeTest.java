package com.renvevan.vnfs.reconstruction.apps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;

public class VnfsModeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// an Ethernet frame around an IP packet, padded to the 60 bytes of a short frame
	private static byte[] frame(byte[] ip) {
		byte[] f = new byte[Math.max(60, 14 + ip.length)];
		f[12] = 8;
		System.arraycopy(ip, 0, f, 14, ip.length);
		return f;
	}

	// a raw ring file of one second holding one frame at index 4, chained to nextArray/nextBuffer
	private static void writeRaw(long ts, byte[] frame, int nextArray, long nextBuffer) throws Exception {
		File file = new File(ConfigReader.rawFolderPath + new SimpleDateFormat("/yyyy/M/d/H/m/").format(new Date(ts * 1000))
				+ "3_" + ts + ".raw");
		file.getParentFile().mkdirs();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (int i = 0; i < 4; i++)
			bout.write((int) (ts >> (8 * i)));
		int len = 12 + frame.length;
		bout.write(new byte[] { (byte) (len >> 8), (byte) len, (byte) (nextArray >> 8), (byte) nextArray });
		for (int i = 0; i < 8; i++)
			bout.write((int) (nextBuffer >> (8 * i)));
		bout.write(frame);
		Files.write(file.toPath(), bout.toByteArray());
	}

	private static long le32(byte[] b, int i) {
		return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
	}

	@Test
	public void reconRequestGivesPcapWithTheChainAndItsSessions() throws Exception {
		File dir = tmp.newFolder();
		ConfigReader.rawFolderPath = dir + "/raw";
		CaptureWriter cw = new CaptureWriter();
		cw.tcp("10.0.0.1", 40000, "10.0.0.2", 80, 1, "GET /index.html HTTP/1.0\r\n\r\n".getBytes());
		cw.tcp("10.0.0.2", 80, "10.0.0.1", 40000, 1, "ok".getBytes());
		byte[] f1 = frame(cw.getPackets().get(0));
		byte[] f2 = frame(cw.getPackets().get(1));
		long ts = 1700000000L; // array index 80 of a ring 90 seconds high
		writeRaw(ts, f1, 81, 4); // the next frame is in the file of the next second
		writeRaw(ts + 1, f2, 0, 0); // the chain ends
		new File(dir, "recon").mkdirs();
		File request = new File(dir, "recon/r7.req");
		Files.writeString(request.toPath(), "r7,3,4,1," + ts + ",0\n");

		// the vnfs mode as recon.sh starts it, every URL at a closed port of this machine
		String url = "=http://127.0.0.1:1/";
		Files.writeString(new File("vnfs.recon.settings.txt").toPath(), "reconRequestFolderPath=" + dir + "/recon\nrawFolderPath=" + dir
				+ "/raw\nrawBufferHeight=90\nminimumFreeRawSpaceInGB=0\njsonDBLoaderInputFolderPath=" + dir
				+ "/meta\njsonDBLoaderOutputErrorFolderPath=" + dir + "/error\njsonDBLoaderElasticsearchULR" + url
				+ "\ndbTargetProfilingURL" + url + "\ndbSessionImportRulesURL" + url + "\ndbIndexFetcherElasticsearchULR"
				+ url + "\ndbIndexFlusherElasticsearchULR" + url + "\n");
		File tool = new File("bin/tool"); // the start opens the files of ./bin to all
		tool.getParentFile().mkdirs();
		Files.writeString(tool.toPath(), "#!/bin/sh\n");
		tool.setExecutable(false, false);
		Thread start = new Thread(() -> {
			try {
				Reconstructor.main(new String[0]);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		});
		start.setDaemon(true);
		start.start();
		for (int i = 0; i < 100 && request.exists(); i++)
			Thread.sleep(100);

		assertFalse(request.exists());
		assertTrue(new File("recon.sh").exists());
		for (int i = 0; i < 20 && !tool.canExecute(); i++)
			Thread.sleep(100);
		assertTrue(tool.canExecute());
		assertTrue(tool.delete() & tool.getParentFile().delete());
		assertTrue(new File("net.conf.d/s-0.cfg").delete() & new File("net.conf.d/r-0.cfg").delete());
		byte[] pcap = Files.readAllBytes(new File(dir, "recon/r7/r7.pcap").toPath());
		assertEquals(24 + 16 + f1.length + 16 + f2.length, pcap.length);
		assertEquals(ts, le32(pcap, 24));
		assertEquals(f1.length, le32(pcap, 32));
		assertArrayEquals(f1, Arrays.copyOfRange(pcap, 40, 40 + f1.length));
		int second = 40 + f1.length;
		assertEquals(ts + 1, le32(pcap, second));
		assertArrayEquals(f2, Arrays.copyOfRange(pcap, second + 16, pcap.length));
		Vector<String> streams = new Vector<String>(); // the session's two directions beside the pcap
		for (File f : new File(dir, "recon/r7").listFiles())
			if (f.getName().endsWith(".bin"))
				streams.add(new String(Files.readAllBytes(f.toPath())));
		Collections.sort(streams);
		assertEquals("[GET /index.html HTTP/1.0\r\n\r\n, ok]", streams.toString());
		new File("vnfs.recon.settings.txt").delete();
	}

}
