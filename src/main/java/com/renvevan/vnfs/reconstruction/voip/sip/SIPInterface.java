package com.renvevan.vnfs.reconstruction.voip.sip;

import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.RTPInterface;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SIPInterface {

	private static final Pattern sipURI = Pattern.compile("(?i)\\bsips?:([^\\s;?>,\"]+)");

	// per Call-ID: the message log, the call record and the media the SDP of the call points at
	public static void parse(Session session, Hashtable<String, Session> table, File folder) {

		Vector<String> messages = new Vector<String>();
		if (session.isTCP()) {
			split(session.getStream(true), messages, false);
			split(session.getStream(false), messages, false);
		} else {
			for (Session.Datagram dgram : session.getDatagrams())
				split(dgram.data, messages, true);
		}

		Vector<String> callIds = new Vector<String>();
		for (String msg : messages) {
			String callId = getHeader(msg, "Call-ID", "i");
			if (callId != null && !callIds.contains(callId))
				callIds.add(callId);
		}

		for (String callId : callIds) {
			StringBuilder log = new StringBuilder();
			String from = null, to = null, start = null, answer = null, end = null;
			Hashtable<Integer, String> rtpmap = RTPMAPList.getList();
			Hashtable<String, String> media = new Hashtable<String, String>();

			for (String msg : messages) {
				if (!callId.equals(getHeader(msg, "Call-ID", "i")))
					continue;
				log.append(msg).append("\r\n");
				String date = getHeader(msg, "Date", null);
				String cseq = getHeader(msg, "CSeq", null);
				if (msg.startsWith("INVITE ") && from == null) {
					from = getAddress(getHeader(msg, "From", "f"));
					to = getAddress(getHeader(msg, "To", "t"));
					start = date;
				} else if (msg.startsWith("SIP/2.0 200") && cseq != null && cseq.endsWith("INVITE") && answer == null) {
					answer = date;
				} else if ((msg.startsWith("BYE ") || msg.startsWith("CANCEL ")) && end == null) {
					end = date;
				}
				int body = msg.indexOf("\r\n\r\n");
				if (body > 0)
					sdp(msg.substring(body + 4), rtpmap, media);
			}

			StringBuilder record = new StringBuilder("Call-ID: " + callId + "\r\n");
			record.append(from == null ? "" : "From: " + from + "\r\n" + "To: " + to + "\r\n");
			record.append(start == null ? "" : "Start: " + start + "\r\n");
			record.append(answer == null ? "" : "Answer: " + answer + "\r\n");
			record.append(end == null ? "" : "End: " + end + "\r\n");

			// media sessions with one end at an address of the SDP
			for (Session sess : table.values()) {
				String name = media.get(sess.getSource());
				if (name == null)
					name = media.get(sess.getDestination());
				if (name == null || sess.isTCP() || sess == session)
					continue;
				Vector<String> files = new Vector<String>();
				if (name.length() == 0) {
					files = RTPInterface.write(RTPInterface.packets(sess), rtpmap, folder, sess.getKeyValue());
				} else {
					// not RTP (e.g. T.38 over UDPTL): each direction raw, named by its media and format
					for (int i = 0; i < 2; i++) {
						byte[] stream = sess.getStream(i == 0);
						if (stream.length > 0)
							files.add(RTPInterface.save(folder, sess.getKeyValue() + (i == 0 ? "_c2s_" : "_s2c_") + name, "raw", stream));
					}
				}
				for (String file : files)
					if (file != null)
						record.append("Media: " + file + "\r\n");
			}

			String fileName = "call_" + callId.replaceAll("[^A-Za-z0-9.-]", "_");
			RTPInterface.save(folder, fileName, "log", log.toString().getBytes(StandardCharsets.ISO_8859_1));
			RTPInterface.save(folder, fileName, "txt", record.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	// the rtpmap lines of an SDP body, and "ip@port" of each m= line: "" for RTP, else "media_format"
	private static void sdp(String body, Hashtable<Integer, String> rtpmap, Hashtable<String, String> media) {
		RTPMAPList.add(rtpmap, body);
		String address = null, mline = null, maddress = null;
		for (String line : (body + "\r\nm=").split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("c=")) {
				String addr = line.substring(line.lastIndexOf(' ') + 1).replaceFirst("/.*", "");
				if (addr.contains(":")) // IPv6: in the full form the session's addresses are written in
					try {
						addr = InetAddress.getByName(addr).getHostAddress();
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				if (mline == null)
					address = addr;
				else
					maddress = addr;
			} else if (line.startsWith("m=")) {
				String[] m = mline == null ? new String[0] : mline.substring(2).split("\\s+");
				String addr = maddress != null ? maddress : address;
				if (m.length > 3 && addr != null)
					media.put(addr + "@" + m[1].replaceFirst("/.*", ""), m[2].toUpperCase().contains("RTP") ? "" : m[0] + "_" + m[3]);
				mline = line;
				maddress = null;
			}
		}
	}

	// the SIP messages of a datagram or a stream
	private static void split(byte[] data, Vector<String> messages, boolean datagram) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int start = 0;
		while (start < text.length()) {
			if (text.charAt(start) == '\r' || text.charAt(start) == '\n') {
				start++;
				continue;
			}
			int end = messageEnd(text, start, datagram);
			messages.add(text.substring(start, end));
			start = end;
		}
	}

	// where a SIP/RTSP message starting at start ends: its headers, then Content-Length bytes of body
	// (no Content-Length or no valid one: no body, or in a datagram the rest of it)
	public static int messageEnd(String text, int start, boolean datagram) {
		int head = text.indexOf("\r\n\r\n", start);
		if (head < 0)
			return text.length();
		String length = getHeader(text.substring(start, head), "Content-Length", "l");
		if (length == null || !length.matches("\\d{1,18}"))
			return datagram ? text.length() : head + 4;
		return (int) Math.min(head + 4 + Long.parseLong(length), text.length());
	}

	// a header's value by its name or compact name, null when the message has none
	public static String getHeader(String message, String name, String compact) {
		int head = message.indexOf("\r\n\r\n");
		for (String line : (head < 0 ? message : message.substring(0, head)).split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String header = line.substring(0, colon).trim();
			if (header.equalsIgnoreCase(name) || header.equalsIgnoreCase(compact))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	// user@host out of a SIP URI or a From/To value; a value holding none comes back unchanged
	public static String getAddress(String value) {
		if (value == null)
			return null;
		Matcher matcher = sipURI.matcher(value);
		return matcher.find() ? matcher.group(1) : value;
	}

}
