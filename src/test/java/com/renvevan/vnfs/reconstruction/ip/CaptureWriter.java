package com.renvevan.vnfs.reconstruction.ip;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

// Test helper: builds small Ethernet/IPv4 and IPv6 pcap captures with correct IP, TCP and UDP checksums.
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
		frames.add(ip(src, dst, 6, l4, 16));
	}

	public void udp(String src, int srcPort, String dst, int dstPort, byte[] payload) throws Exception {
		byte[] l4 = new byte[8 + payload.length];
		put16(l4, 0, srcPort);
		put16(l4, 2, dstPort);
		put16(l4, 4, l4.length);
		System.arraycopy(payload, 0, l4, 8, payload.length);
		frames.add(ip(src, dst, 17, l4, 6));
	}

	// an ARP request from src for dst (toPcap gives it EtherType 0x0806 by its first byte, 0)
	public void arp(String src, String dst) throws Exception {
		byte[] arp = new byte[28];
		put32(arp, 0, 0x00010800L);
		put32(arp, 4, 0x06040001L);
		System.arraycopy(InetAddress.getByName(src).getAddress(), 0, arp, 14, 4);
		System.arraycopy(InetAddress.getByName(dst).getAddress(), 0, arp, 24, 4);
		frames.add(arp);
	}

	// an IPv4 or IPv6 packet (by the addresses) around the layer 4 bytes, with the layer 4 checksum at checksumIndex
	public static byte[] ip(String src, String dst, int protocol, byte[] l4, int checksumIndex) throws Exception {
		byte[] s = InetAddress.getByName(src).getAddress();
		byte[] d = InetAddress.getByName(dst).getAddress();
		int n = s.length;
		// IPv4's pseudo header; IPv6's sums to the same words
		byte[] pseudo = new byte[2 * n + 4 + l4.length];
		System.arraycopy(s, 0, pseudo, 0, n);
		System.arraycopy(d, 0, pseudo, n, n);
		pseudo[2 * n + 1] = (byte) protocol;
		put16(pseudo, 2 * n + 2, l4.length);
		System.arraycopy(l4, 0, pseudo, 2 * n + 4, l4.length);
		put16(l4, checksumIndex, checksum(pseudo));

		byte[] ip = new byte[(n == 4 ? 20 : 40) + l4.length];
		if (n == 16) {
			ip[0] = 0x60;
			put16(ip, 4, l4.length);
			ip[6] = (byte) protocol;
			ip[7] = 64;
			System.arraycopy(s, 0, ip, 8, 16);
			System.arraycopy(d, 0, ip, 24, 16);
		} else {
			ip[0] = 0x45;
			put16(ip, 2, ip.length);
			ip[8] = 64;
			ip[9] = (byte) protocol;
			System.arraycopy(s, 0, ip, 12, 4);
			System.arraycopy(d, 0, ip, 16, 4);
			put16(ip, 10, checksum(java.util.Arrays.copyOf(ip, 20)));
		}
		System.arraycopy(l4, 0, ip, ip.length - l4.length, l4.length);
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
			bout.write(new byte[] { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 6, (byte) (ip[0] == 0x60 ? 0x86 : 8), (byte) (ip[0] == 0x60 ? 0xDD : ip[0] == 0 ? 6 : 0) });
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

	// the capture written to dir/c.pcap and carved into its sessions, as the tool mains do
	public Hashtable<String, Session> extract(File dir, File out) throws Exception {
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(write(new File(dir, "c.pcap")), out, table);
		return table;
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
