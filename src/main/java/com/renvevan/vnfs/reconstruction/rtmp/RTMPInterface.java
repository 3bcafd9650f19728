package com.renvevan.vnfs.reconstruction.rtmp;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

// RTMP (plain on TCP, or tunnelled in RTMPT HTTP POSTs): the audio and video of each stream to an .flv,
// its AMF commands to a .txt beside it
public class RTMPInterface {

	private static final int HANDSHAKE_LENGTH = 1 + 1536 + 1536;

	// the state of one chunk stream (csid) and the message being put together on it
	private static class ChunkStream {
		long timestamp;
		long delta;
		int length;
		int type;
		int streamId;
		boolean extended;
		ByteArrayOutputStream message;
	}

	// one RTMPT POST and its reply
	private static class Exchange {
		Session session;
		String command;
		String id;
		long seq;
		byte[] request;
		byte[] reply;
	}

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		try {
			if (!session.isTCP())
				return;

			byte[] c2s = session.getStream(true);
			byte[] s2c = session.getStream(false);

			if (isRTMP(c2s, s2c)) {
				System.out.println("RTMP session " + session.getKeyValue());
				readChunks(c2s, session.getKeyValue() + "_c2s", folder);
				readChunks(s2c, session.getKeyValue() + "_s2c", folder);
				return;
			}

			if (!startsWith(c2s, "POST /"))
				return;

			// RTMPT: a tunnel's POSTs may be spread over several connections, ordered by their sequence number
			Vector<Exchange> own = readExchanges(session);
			Vector<Exchange> others = null;
			Vector<String> done = new Vector<String>();
			for (Exchange first : own) {
				if (done.contains(first.id))
					continue;
				done.add(first.id);

				if (others == null) {
					others = new Vector<Exchange>();
					Enumeration<Session> elements = table.elements();
					while (elements.hasMoreElements()) {
						Session other = elements.nextElement();
						if (other != session && other.isTCP() && startsWith(other.getStream(true), "POST /"))
							others.addAll(readExchanges(other));
					}
				}

				Vector<Exchange> tunnel = new Vector<Exchange>();
				for (Exchange ex : own)
					if (ex.id.equals(first.id))
						tunnel.add(ex);
				for (Exchange ex : others)
					if (ex.id.equals(first.id))
						tunnel.add(ex);
				Collections.sort(tunnel, (a, b) -> Long.compare(a.seq, b.seq));

				// the connection holding the first POST writes the tunnel
				if (tunnel.firstElement().session != session)
					continue;

				ByteArrayOutputStream up = new ByteArrayOutputStream();
				ByteArrayOutputStream down = new ByteArrayOutputStream();
				for (Exchange ex : tunnel) {
					if (ex.command.equals("send"))
						up.write(ex.request);
					if (!ex.command.equals("open") && ex.reply.length > 1)
						down.write(ex.reply, 1, ex.reply.length - 1);
				}

				if (isRTMP(up.toByteArray(), down.toByteArray())) {
					String name = session.getKeyValue() + "_" + first.id.replaceAll("[^A-Za-z0-9]", "");
					System.out.println("RTMPT session " + first.id + " in " + session.getKeyValue());
					readChunks(up.toByteArray(), name + "_c2s", folder);
					readChunks(down.toByteArray(), name + "_s2c", folder);
				}
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	// both sides start with version 3 and their handshakes, and the client connects
	private static boolean isRTMP(byte[] c2s, byte[] s2c) {
		if (c2s.length <= HANDSHAKE_LENGTH || s2c.length < HANDSHAKE_LENGTH || c2s[0] != 3 || s2c[0] != 3)
			return false;
		int end = Math.min(c2s.length, HANDSHAKE_LENGTH + 512);
		String start = new String(c2s, HANDSHAKE_LENGTH, end - HANDSHAKE_LENGTH, StandardCharsets.ISO_8859_1);
		return start.contains("\u0002\u0000\u0007connect");
	}

	private static boolean startsWith(byte[] data, String text) {
		return data.length >= text.length()
				&& new String(data, 0, text.length(), StandardCharsets.ISO_8859_1).equals(text);
	}

	// the RTMPT POSTs of one connection with their replies, in order
	private static Vector<Exchange> readExchanges(Session session) {
		Vector<Exchange> list = new Vector<Exchange>();
		byte[] req = session.getStream(true);
		byte[] resp = session.getStream(false);
		int[] reqPos = { 0 };
		int[] respPos = { 0 };
		StringBuilder head = new StringBuilder();
		byte[] body;
		while ((body = readHTTP(req, reqPos, head)) != null) {
			String header = head.toString();
			byte[] reply = readHTTP(resp, respPos, head);
			if (reply == null)
				reply = new byte[0];

			if (!header.startsWith("POST /") || !header.toLowerCase().contains("content-type: application/x-fcs"))
				continue;
			String[] path = header.substring(5, header.indexOf(' ', 5)).split("/");
			if (path.length < 3)
				continue;

			Exchange ex = new Exchange();
			ex.session = session;
			ex.command = path[1];
			ex.request = body;
			ex.reply = reply;
			if (ex.command.equals("open")) {
				ex.id = new String(reply, StandardCharsets.ISO_8859_1).trim();
				ex.seq = -1;
			} else if (ex.command.equals("send") || ex.command.equals("idle") || ex.command.equals("close")) {
				ex.id = path[2];
				ex.seq = path.length > 3 && path[3].matches("[0-9]{1,18}") ? Long.parseLong(path[3]) : 0;
			} else {
				continue;
			}
			list.add(ex);
		}
		return list;
	}

	// one HTTP message at pos: its header into head, its Content-Length body returned
	private static byte[] readHTTP(byte[] data, int[] pos, StringBuilder head) {
		int end = pos[0];
		while (end + 3 < data.length
				&& !(data[end] == '\r' && data[end + 1] == '\n' && data[end + 2] == '\r' && data[end + 3] == '\n'))
			end++;
		if (end + 3 >= data.length)
			return null;
		head.setLength(0);
		head.append(new String(data, pos[0], end - pos[0], StandardCharsets.ISO_8859_1));
		int length = 0;
		for (String line : head.toString().split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		int start = end + 4;
		length = Math.min(length, data.length - start);
		pos[0] = start + length;
		byte[] body = new byte[length];
		System.arraycopy(data, start, body, 0, length);
		return body;
	}

	// the chunk stream of one direction after its handshake: flv tags and command lines by message stream id
	private static void readChunks(byte[] data, String name, File folder) throws Exception {
		Hashtable<Integer, ChunkStream> chunkStreams = new Hashtable<Integer, ChunkStream>();
		TreeMap<Integer, ByteArrayOutputStream> tags = new TreeMap<Integer, ByteArrayOutputStream>();
		TreeMap<Integer, Integer> flags = new TreeMap<Integer, Integer>();
		TreeMap<Integer, StringBuilder> logs = new TreeMap<Integer, StringBuilder>();
		int[] headerLength = { 11, 7, 3, 0 };
		int chunkSize = 128;
		int pos = HANDSHAKE_LENGTH;

		while (pos < data.length) {
			int fmt = (data[pos] & 0xFF) >> 6;
			int csid = data[pos] & 0x3F;
			int p = pos + 1;
			if (csid == 0) {
				if (p + 1 > data.length)
					break;
				csid = 64 + (data[p] & 0xFF);
				p += 1;
			} else if (csid == 1) {
				if (p + 2 > data.length)
					break;
				csid = 64 + (data[p] & 0xFF) + 256 * (data[p + 1] & 0xFF);
				p += 2;
			}
			if (p + headerLength[fmt] > data.length)
				break;

			ChunkStream cs = chunkStreams.get(csid);
			if (cs == null) {
				cs = new ChunkStream();
				chunkStreams.put(csid, cs);
			}

			long field = 0;
			if (fmt < 3) {
				field = readNumber(data, p, 3);
				if (fmt < 2) {
					cs.length = (int) readNumber(data, p + 3, 3);
					cs.type = data[p + 6] & 0xFF;
				}
				if (fmt == 0)
					cs.streamId = (data[p + 7] & 0xFF) | (data[p + 8] & 0xFF) << 8 | (data[p + 9] & 0xFF) << 16
							| (data[p + 10] & 0xFF) << 24;
				cs.extended = field == 0xFFFFFF;
			}
			p += headerLength[fmt];
			// the extended timestamp follows every header of a chunk stream whose timestamp field is 0xFFFFFF
			if (cs.extended) {
				if (p + 4 > data.length)
					break;
				if (fmt < 3)
					field = readNumber(data, p, 4);
				p += 4;
			}

			// formats 0 to 2 start a message; format 3 continues one, or starts one with the last delta
			if (fmt < 3)
				cs.delta = field;
			if (fmt < 3 || cs.message == null) {
				cs.timestamp = fmt == 0 ? cs.delta : cs.timestamp + cs.delta;
				cs.message = new ByteArrayOutputStream();
			}

			int n = Math.min(chunkSize, cs.length - cs.message.size());
			if (p + n > data.length)
				break;
			cs.message.write(data, p, n);
			pos = p + n;
			if (cs.message.size() < cs.length)
				continue;

			byte[] msg = cs.message.toByteArray();
			cs.message = null;

			if (cs.type == 1 && msg.length >= 4) {
				chunkSize = (int) (readNumber(msg, 0, 4) & 0x7FFFFFFF);
			} else if (cs.type == 8 || cs.type == 9) {
				ByteArrayOutputStream tag = tags.get(cs.streamId);
				if (tag == null) {
					tag = new ByteArrayOutputStream();
					tags.put(cs.streamId, tag);
					flags.put(cs.streamId, 0);
				}
				flags.put(cs.streamId, flags.get(cs.streamId) | (cs.type == 8 ? 4 : 1));
				long ts = cs.timestamp;
				tag.write(new byte[] { (byte) cs.type, (byte) (msg.length >> 16), (byte) (msg.length >> 8),
						(byte) msg.length, (byte) (ts >> 16), (byte) (ts >> 8), (byte) ts, (byte) (ts >> 24), 0, 0, 0 });
				tag.write(msg);
				writeNumber(tag, 11 + msg.length);
			} else if ((cs.type == 20 || cs.type == 17) && msg.length > 0) {
				StringBuilder log = logs.get(cs.streamId);
				if (log == null) {
					log = new StringBuilder();
					logs.put(cs.streamId, log);
				}
				log.append(cs.timestamp);
				readCommand(msg, cs.type == 17 ? 1 : 0, log);
				log.append("\r\n");
			}
		}

		for (Integer streamId : tags.keySet()) {
			File file = new File(folder, name + "_" + streamId + ".flv");
			System.out.println("RTMP stream to " + file.getName());
			FileOutputStream fout = openFile(file);
			fout.write(new byte[] { 'F', 'L', 'V', 1, (byte) (int) flags.get(streamId), 0, 0, 0, 9, 0, 0, 0, 0 });
			tags.get(streamId).writeTo(fout);
			fout.close();
		}
		for (Integer streamId : logs.keySet()) {
			FileOutputStream fout = openFile(new File(folder, name + "_" + streamId + ".txt"));
			fout.write(logs.get(streamId).toString().getBytes(StandardCharsets.UTF_8));
			fout.close();
		}
	}

	private static FileOutputStream openFile(File file) throws Exception {
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	private static long readNumber(byte[] data, int pos, int length) {
		long value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (data[pos + i] & 0xFF);
		return value;
	}

	private static void writeNumber(ByteArrayOutputStream bout, int value) {
		bout.write(value >> 24);
		bout.write(value >> 16);
		bout.write(value >> 8);
		bout.write(value);
	}

	// the AMF0 values of a command message: name, transaction id, command object, arguments
	private static void readCommand(byte[] msg, int start, StringBuilder log) {
		int[] pos = { start };
		try {
			while (pos[0] < msg.length) {
				log.append(' ');
				readValue(msg, pos, log);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private static void readValue(byte[] d, int[] pos, StringBuilder sb) {
		int type = d[pos[0]++] & 0xFF;
		switch (type) {
		case 0: // number
		case 11: // date, then its time zone
			double number = Double.longBitsToDouble(readNumber(d, pos[0], 8));
			pos[0] += type == 11 ? 10 : 8;
			if (number == Math.rint(number) && !Double.isInfinite(number))
				sb.append((long) number);
			else
				sb.append(number);
			break;
		case 1: // boolean
			sb.append(d[pos[0]++] != 0);
			break;
		case 2: // string
		case 12: // long string
			int length = (int) readNumber(d, pos[0], type == 2 ? 2 : 4);
			pos[0] += type == 2 ? 2 : 4;
			sb.append(new String(d, pos[0], length, StandardCharsets.UTF_8));
			pos[0] += length;
			break;
		case 3: // object
		case 8: // ECMA array, after its count
			if (type == 8)
				pos[0] += 4;
			sb.append('{');
			while (true) {
				int keyLength = (int) readNumber(d, pos[0], 2);
				pos[0] += 2;
				if (keyLength == 0 && d[pos[0]] == 9) {
					pos[0]++;
					break;
				}
				if (sb.charAt(sb.length() - 1) != '{')
					sb.append(", ");
				sb.append(new String(d, pos[0], keyLength, StandardCharsets.UTF_8)).append('=');
				pos[0] += keyLength;
				readValue(d, pos, sb);
			}
			sb.append('}');
			break;
		case 10: // strict array
			int count = (int) readNumber(d, pos[0], 4);
			pos[0] += 4;
			sb.append('[');
			for (int i = 0; i < count; i++) {
				if (i > 0)
					sb.append(", ");
				readValue(d, pos, sb);
			}
			sb.append(']');
			break;
		case 5:
			sb.append("null");
			break;
		case 6:
			sb.append("undefined");
			break;
		default:
			throw new IllegalArgumentException("AMF0 type " + type);
		}
	}

}
