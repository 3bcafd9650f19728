package com.renvevan.vnfs.reconstruction.voip;

import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class RTPInterface {

	// a bare RTP session: encodings from the RTPMAPList defaults
	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		write(packets(session), RTPMAPList.getList(), folder, session.getKeyValue());
	}

	// the datagrams of a UDP session, both directions, in arrival order
	public static Vector<byte[]> packets(Session session) {
		Vector<byte[]> packets = new Vector<byte[]>();
		for (Session.Datagram dgram : session.getDatagrams())
			packets.add(dgram.data);
		return packets;
	}

	// RTP packets in arrival order to one file per SSRC and payload type, named prefix_SSRC; returns the names (null for one not written)
	public static Vector<String> write(Vector<byte[]> packets, Hashtable<Integer, String> rtpmap, File folder,
			String prefix) {

		Vector<String> keys = new Vector<String>();
		Hashtable<String, TreeMap<Long, byte[]>> streams = new Hashtable<String, TreeMap<Long, byte[]>>();
		Hashtable<Long, Long> lastSeq = new Hashtable<Long, Long>();

		for (byte[] p : packets) {
			if (p.length < 12 || (p[0] & 0xC0) != 0x80)
				continue;
			int payloadType = p[1] & 0x7F;
			if (payloadType >= 72 && payloadType <= 76) // RTCP
				continue;
			long ssrc = ByteBuffer.wrap(p, 8, 4).getInt() & 0xFFFFFFFFL;
			int seq = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);

			// sequence number extended past its 16 bits, from the one seen last
			Long last = lastSeq.get(ssrc);
			long ext = last == null ? seq : last + (short) (seq - last);
			lastSeq.put(ssrc, ext);

			int start = 12 + 4 * (p[0] & 0x0F);
			if ((p[0] & 0x10) != 0 && start + 4 <= p.length)
				start += 4 + 4 * (((p[start + 2] & 0xFF) << 8) | (p[start + 3] & 0xFF));
			int end = (p[0] & 0x20) != 0 ? p.length - (p[p.length - 1] & 0xFF) : p.length;
			if (start >= end)
				continue;

			String key = String.format("%08X_%d", ssrc, payloadType);
			TreeMap<Long, byte[]> stream = streams.get(key);
			if (stream == null) {
				stream = new TreeMap<Long, byte[]>();
				streams.put(key, stream);
				keys.add(key);
			}
			if (!stream.containsKey(ext)) // a duplicate is kept once
				stream.put(ext, Arrays.copyOfRange(p, start, end));
		}

		Vector<String> names = new Vector<String>();
		for (String key : keys) {
			TreeMap<Long, byte[]> stream = streams.get(key);
			int payloadType = Integer.parseInt(key.substring(9));
			String[] enc = (rtpmap.get(payloadType) == null ? "PT" + payloadType : rtpmap.get(payloadType)).split("/");
			String encoding = enc[0].toUpperCase();
			String name = prefix + "_" + key.substring(0, 8);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (encoding.equals("H264") || encoding.equals("H265")) {
				nal(stream, encoding.equals("H265"), out);
				names.add(save(folder, name, encoding.toLowerCase(), out.toByteArray()));
				continue;
			}
			for (byte[] payload : stream.values())
				out.write(payload, 0, payload.length);
			if (encoding.equals("PCMU") || encoding.equals("PCMA")) {
				int rate = enc.length > 1 && enc[1].matches("[1-9]\\d{0,8}") ? Integer.parseInt(enc[1]) : 8000;
				int channels = enc.length > 2 && enc[2].matches("[1-9]\\d{0,8}") ? Integer.parseInt(enc[2]) : 1;
				names.add(save(folder, name, "wav", wav(out.toByteArray(), encoding.equals("PCMU") ? 7 : 6, rate, channels)));
			} else {
				names.add(save(folder, name + "_" + enc[0].replaceAll("[^A-Za-z0-9.-]", "_"), "raw", out.toByteArray()));
			}
		}
		return names;
	}

	// H.264 (RFC 6184: single NAL, STAP-A, FU-A) or H.265 (RFC 7798: single NAL, AP, FU) payloads in
	// sequence order to Annex-B NAL units; a fragmented unit missing a fragment is dropped
	private static void nal(TreeMap<Long, byte[]> stream, boolean h265, ByteArrayOutputStream out) {
		int hdr = h265 ? 2 : 1;
		ByteArrayOutputStream fu = null;
		long next = 0;
		for (Map.Entry<Long, byte[]> entry : stream.entrySet()) {
			byte[] p = entry.getValue();
			if (p.length <= hdr)
				continue;
			int type = h265 ? (p[0] >> 1) & 0x3F : p[0] & 0x1F;
			if (type == (h265 ? 48 : 24)) {
				// aggregation: 16 bit size, NAL unit, ...
				for (int i = hdr; i + 2 <= p.length;) {
					int size = ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
					i += 2;
					if (i + size > p.length)
						break;
					startCode(out, p, i, size);
					i += size;
				}
			} else if (type == (h265 ? 49 : 28)) {
				int fuHeader = p[hdr] & 0xFF;
				if ((fuHeader & 0x80) != 0) {
					// start: the NAL header again from indicator and FU header
					fu = new ByteArrayOutputStream();
					if (h265) {
						fu.write((p[0] & 0x81) | ((fuHeader & 0x3F) << 1));
						fu.write(p[1]);
					} else {
						fu.write((p[0] & 0xE0) | (fuHeader & 0x1F));
					}
				} else if (entry.getKey() != next) {
					fu = null;
				}
				if (fu != null) {
					fu.write(p, hdr + 1, p.length - hdr - 1);
					if ((fuHeader & 0x40) != 0) {
						startCode(out, fu.toByteArray(), 0, fu.size());
						fu = null;
					}
				}
				next = entry.getKey() + 1;
			} else if (h265 ? type < 48 : type >= 1 && type < 24) {
				startCode(out, p, 0, p.length);
			}
		}
	}

	private static void startCode(ByteArrayOutputStream out, byte[] data, int offset, int length) {
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(1);
		out.write(data, offset, length);
	}

	// a WAV file holding the 8 bit G.711 samples as they are (format 7 mu-law, 6 A-law)
	private static byte[] wav(byte[] samples, int formatTag, int rate, int channels) {
		int pad = samples.length % 2;
		ByteBuffer b = ByteBuffer.allocate(58 + samples.length + pad).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(50 + samples.length + pad).put("WAVEfmt ".getBytes()).putInt(18);
		b.putShort((short) formatTag).putShort((short) channels).putInt(rate).putInt(rate * channels);
		b.putShort((short) channels).putShort((short) 8).putShort((short) 0);
		b.put("fact".getBytes()).putInt(4).putInt(samples.length / channels);
		b.put("data".getBytes()).putInt(samples.length).put(samples);
		return b.array();
	}

	// writes the data under name.ext, or name_N.ext when that is taken; returns the file name, null when not written
	public static String save(File folder, String name, String ext, byte[] data) {
		File file = new File(folder, name + "." + ext);
		for (int i = 1; file.exists(); i++)
			file = new File(folder, name + "_" + i + "." + ext);
		try {
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(data);
			} finally {
				fout.close();
			}
			System.out.println("WRITTEN : " + file.getPath());
		} catch (Exception exp) {
			exp.printStackTrace();
			return null;
		}
		return file.getName();
	}

}
