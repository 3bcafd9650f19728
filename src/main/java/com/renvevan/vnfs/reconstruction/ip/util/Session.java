package com.renvevan.vnfs.reconstruction.ip.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

// One UDP or TCP conversation carved out of a capture: both directions under one key.
public class Session {

	public static final int PROTOCOL_UDP = 0;
	public static final int PROTOCOL_TCP = 1;

	// one UDP payload, whole, with its direction
	public static class Datagram {
		public boolean forward;
		public byte[] data;
	}

	private long[] srcIP;
	private long[] dstIP;
	private int srcPort;
	private int dstPort;
	private int protocol;
	private String source;
	private String destination;
	private String keyValue;

	private ByteArrayOutputStream bout = new ByteArrayOutputStream();
	private Vector<Datagram> datagrams = new Vector<Datagram>();

	// TCP segments of each direction, by sequence number relative to the first one seen
	private TreeMap<Long, byte[]> forwardSegments = new TreeMap<Long, byte[]>();
	private TreeMap<Long, byte[]> reverseSegments = new TreeMap<Long, byte[]>();
	private long forwardFirstSeq = -1;
	private long reverseFirstSeq = -1;

	public Session(long[] srcIP, int srcPort, long[] dstIP, int dstPort, int protocol) {
		this.srcIP = srcIP.clone();
		this.dstIP = dstIP.clone();
		this.srcPort = srcPort;
		this.dstPort = dstPort;
		this.protocol = protocol;
		this.source = toAddress(srcIP) + "@" + srcPort;
		this.destination = toAddress(dstIP) + "@" + dstPort;
		this.keyValue = (protocol == PROTOCOL_TCP ? "TCP_" : "UDP_") + toAddress(srcIP).replace(':', '-') + "_" + srcPort
				+ "_" + toAddress(dstIP).replace(':', '-') + "_" + dstPort;
	}

	// the same key for both directions of a conversation
	public static String generateKey(long[] srcIP, int srcPort, long[] dstIP, int dstPort, int protocol) {
		String a = Arrays.toString(srcIP) + srcPort;
		String b = Arrays.toString(dstIP) + dstPort;
		if (a.compareTo(b) > 0)
			return protocol + "_" + b + "_" + a;
		return protocol + "_" + a + "_" + b;
	}

	public static String toAddress(long[] ip) {
		try {
			byte[] addr;
			if (ip[1] == 0 && ip[2] == 0 && ip[3] == 0) {
				addr = new byte[4];
			} else {
				addr = new byte[16];
			}
			for (int i = 0; i < addr.length; i++) {
				addr[i] = (byte) (ip[i / 4] >> (8 * (3 - i % 4)));
			}
			return InetAddress.getByAddress(addr).getHostAddress();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return "";
	}

	// UDP: each datagram is kept whole, in order, with its direction
	public void assemble(int len, int startIndex, byte[] data, String src, String dst) {
		if (len <= 0 || startIndex + len > data.length)
			return;
		Datagram dgram = new Datagram();
		dgram.forward = src.equals(source);
		dgram.data = Arrays.copyOfRange(data, startIndex, startIndex + len);
		datagrams.add(dgram);
		bout.write(data, startIndex, len);
	}

	// TCP: each direction's segments by sequence number, a retransmission kept once
	public void assemble(int len, int startIndex, byte[] data, long seq, long[] srcIP) {
		if (len <= 0 || startIndex + len > data.length)
			return;
		boolean forward = isForward(data, startIndex, srcIP);
		TreeMap<Long, byte[]> segments = forward ? forwardSegments : reverseSegments;
		if (forward && forwardFirstSeq < 0)
			forwardFirstSeq = seq;
		else if (!forward && reverseFirstSeq < 0)
			reverseFirstSeq = seq;
		long relative = (int) (seq - (forward ? forwardFirstSeq : reverseFirstSeq));
		byte[] old = segments.get(relative);
		if (old != null && old.length >= len)
			return;
		segments.put(relative, Arrays.copyOfRange(data, startIndex, startIndex + len));
		bout.write(data, startIndex, len);
	}

	private boolean isForward(byte[] data, int startIndex, long[] srcIP) {
		if (!Arrays.equals(srcIP, this.srcIP))
			return false;
		if (!Arrays.equals(srcIP, this.dstIP))
			return true;
		// both ends share an address: the ports of the TCP header before the payload tell
		for (int hlen = 20; hlen <= 60 && startIndex - hlen >= 0; hlen += 4) {
			int h = startIndex - hlen;
			if (((data[h + 12] & 0xF0) >> 2) == hlen && port(data, h) == srcPort && port(data, h + 2) == dstPort)
				return true;
		}
		return false;
	}

	private static int port(byte[] data, int index) {
		return ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
	}

	// TCP: the byte stream of one direction in sequence order; UDP: the datagrams of that direction
	public byte[] getStream(boolean forward) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (protocol == PROTOCOL_UDP) {
			for (Datagram dgram : datagrams) {
				if (dgram.forward == forward)
					stream.write(dgram.data, 0, dgram.data.length);
			}
			return stream.toByteArray();
		}
		long next = Long.MIN_VALUE;
		for (Map.Entry<Long, byte[]> entry : (forward ? forwardSegments : reverseSegments).entrySet()) {
			long start = entry.getKey();
			byte[] seg = entry.getValue();
			if (next == Long.MIN_VALUE || start >= next) {
				stream.write(seg, 0, seg.length);
			} else if (start + seg.length > next) {
				// overlaps what is already there: only the new part
				stream.write(seg, (int) (next - start), (int) (start + seg.length - next));
			} else {
				continue;
			}
			next = start + seg.length;
		}
		return stream.toByteArray();
	}

	public void flushToDir(File folder) {
		try {
			if (!folder.exists())
				folder.mkdirs();
			String[] names = { "_c2s.bin", "_s2c.bin" };
			for (int i = 0; i < names.length; i++) {
				byte[] stream = getStream(i == 0);
				if (stream.length == 0)
					continue;
				FileOutputStream fout = new FileOutputStream(new File(folder, keyValue + names[i]));
				try {
					fout.write(stream);
				} finally {
					fout.close();
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public boolean hasPort(int port) {
		return srcPort == port || dstPort == port;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public ByteArrayOutputStream getOutputStream() {
		return bout;
	}

	public boolean isTCP() {
		return protocol == PROTOCOL_TCP;
	}

	// "ip@port" of the side that started the session
	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public Vector<Datagram> getDatagrams() {
		return datagrams;
	}

	// UDP datagrams carrying RTP version 2 with one SSRC a direction (RTCP left aside)
	public boolean isRTP() {
		if (protocol != PROTOCOL_UDP)
			return false;
		long[] ssrc = { -1, -1 };
		int count = 0;
		for (Datagram dgram : datagrams) {
			byte[] d = dgram.data;
			if (d.length < 12 || (d[0] & 0xC0) != 0x80)
				return false;
			int payloadType = d[1] & 0x7F;
			if (payloadType >= 72 && payloadType <= 76)
				continue;
			long value = ((d[8] & 0xFFL) << 24) | ((d[9] & 0xFF) << 16) | ((d[10] & 0xFF) << 8) | (d[11] & 0xFF);
			int dir = dgram.forward ? 0 : 1;
			if (ssrc[dir] < 0)
				ssrc[dir] = value;
			else if (ssrc[dir] != value)
				return false;
			count++;
		}
		return count >= 2;
	}

	public boolean isRTSP() {
		if (protocol != PROTOCOL_TCP)
			return false;
		String request = firstLine(getStream(true));
		String response = firstLine(getStream(false));
		return request.endsWith(" RTSP/1.0") || response.startsWith("RTSP/1.0 ");
	}

	// messages with an SDP body: "v=0" and "m=" lines
	public boolean isSDP() {
		if (protocol == PROTOCOL_TCP)
			return hasSDP(getStream(true)) || hasSDP(getStream(false));
		for (Datagram dgram : datagrams) {
			if (hasSDP(dgram.data))
				return true;
		}
		return false;
	}

	private static boolean hasSDP(byte[] data) {
		String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		return text.contains("\nv=0") && text.contains("\nm=");
	}

	private static String firstLine(byte[] data) {
		int end = 0;
		while (end < data.length && end < 2048 && data[end] != '\r' && data[end] != '\n')
			end++;
		return new String(data, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

}
