package com.renvevan.vnfs.reconstruction.ip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Vector;

// Test helper: builds small Ethernet/IPv4 pcap captures with correct IP, TCP and UDP checksums.
public class CaptureWriter {

	public static final int FIN = 0x01, SYN = 0x02, PSH = 0x08, ACK = 0x10;

	private Vector<byte[]> frames = new Vector<byte[]>();
	private long timeInSec = 1700000000L;

	public void tcp(String src, int srcPort, String dst, int dstPort, long seq, byte[] payload) throws Exception {
		tcp(src, srcPort, dst, dstPort, seq, PSH | ACK, payload);
	}

	public void tcp(String src, int srcPort, String dst, int dstPort, long seq, int flags, byte[] payload)
			throws Exception {
		byte[] l4 = new byte[20 + payload.length];
		put16(l4, 0, srcPort);
		put16(l4, 2, dstPort);
		put32(l4, 4, seq);
		l4[12] = 0x50;
		l4[13] = (byte) flags;
		put16(l4, 14, 65535);
		System.arraycopy(payload, 0, l4, 20, payload.length);
		frames.add(ipv4(src, dst, 6, l4, 16));
	}

	public void udp(String src, int srcPort, String dst, int dstPort, byte[] payload) throws Exception {
		byte[] l4 = new byte[8 + payload.length];
		put16(l4, 0, srcPort);
		put16(l4, 2, dstPort);
		put16(l4, 4, l4.length);
		System.arraycopy(payload, 0, l4, 8, payload.length);
		frames.add(ipv4(src, dst, 17, l4, 6));
	}

	// an IPv4 packet around the layer 4 bytes, with the layer 4 checksum at checksumIndex
	public static byte[] ipv4(String src, String dst, int protocol, byte[] l4, int checksumIndex) throws Exception {
		byte[] s = InetAddress.getByName(src).getAddress();
		byte[] d = InetAddress.getByName(dst).getAddress();
		byte[] pseudo = new byte[12 + l4.length];
		System.arraycopy(s, 0, pseudo, 0, 4);
		System.arraycopy(d, 0, pseudo, 4, 4);
		pseudo[9] = (byte) protocol;
		put16(pseudo, 10, l4.length);
		System.arraycopy(l4, 0, pseudo, 12, l4.length);
		put16(l4, checksumIndex, checksum(pseudo));

		byte[] ip = new byte[20 + l4.length];
		ip[0] = 0x45;
		put16(ip, 2, ip.length);
		ip[8] = 64;
		ip[9] = (byte) protocol;
		System.arraycopy(s, 0, ip, 12, 4);
		System.arraycopy(d, 0, ip, 16, 4);
		put16(ip, 10, checksum(java.util.Arrays.copyOf(ip, 20)));
		System.arraycopy(l4, 0, ip, 20, l4.length);
		return ip;
	}

	public static int checksum(byte[] data) {
		long sum = 0;
		for (int i = 0; i < data.length; i += 2) {
			sum += ((data[i] & 0xFF) << 8) | (i + 1 < data.length ? (data[i + 1] & 0xFF) : 0);
		}
		while (sum > 0xFFFF)
			sum = (sum & 0xFFFF) + (sum >> 16);
		return (int) (~sum & 0xFFFF);
	}

	public Vector<byte[]> getPackets() {
		return frames;
	}

	// the capture as a pcap file, link type Ethernet, one second between frames
	public byte[] toPcap() throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(new byte[] { (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1, 2, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0,
				0, (byte) 0xFF, (byte) 0xFF, 0, 0, 1, 0, 0, 0 });
		long time = timeInSec;
		for (byte[] ip : frames) {
			byte[] rec = new byte[16];
			putLE32(rec, 0, time++);
			putLE32(rec, 8, ip.length + 14);
			putLE32(rec, 12, ip.length + 14);
			bout.write(rec);
			bout.write(new byte[] { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 6, 8, 0 });
			bout.write(ip);
		}
		return bout.toByteArray();
	}

	public File write(File file) throws Exception {
		FileOutputStream fout = new FileOutputStream(file);
		fout.write(toPcap());
		fout.close();
		return file;
	}

	public static void put16(byte[] b, int i, int v) {
		b[i] = (byte) (v >> 8);
		b[i + 1] = (byte) v;
	}

	public static void put32(byte[] b, int i, long v) {
		put16(b, i, (int) (v >> 16));
		put16(b, i + 2, (int) v);
	}

	private static void putLE32(byte[] b, int i, long v) {
		for (int k = 0; k < 4; k++)
			b[i + k] = (byte) (v >> (8 * k));
	}

}
