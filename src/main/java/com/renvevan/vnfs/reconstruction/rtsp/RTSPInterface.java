package com.renvevan.vnfs.reconstruction.rtsp;

import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.RTPInterface;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;
import com.renvevan.vnfs.reconstruction.voip.sip.SIPInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RTSPInterface {

	// the request/response log, and the media of each SETUP: over UDP from table, or interleaved in the stream
	public static void parse(Session session, Hashtable<String, Session> table, File folder) {

		Vector<String> messages = new Vector<String>();
		Hashtable<Integer, Vector<byte[]>> channels = new Hashtable<Integer, Vector<byte[]>>();
		read(session.getStream(true), messages, channels);
		read(session.getStream(false), messages, channels);
		// requests, each followed by its reply
		Collections.sort(messages, (a, b) -> cseq(a) - cseq(b));

		StringBuilder log = new StringBuilder();
		Hashtable<Integer, String> rtpmap = RTPMAPList.getList();
		Vector<String[]> tracks = new Vector<String[]>();
		Hashtable<Integer, String> setups = new Hashtable<Integer, String>();
		Hashtable<Integer, String> channelNames = new Hashtable<Integer, String>();

		for (String msg : messages) {
			log.append(msg).append("\r\n");
			int head = msg.indexOf("\r\n\r\n");
			String body = head < 0 ? "" : msg.substring(head + 4);
			if (body.contains("m=")) {
				// SDP (DESCRIBE reply, ANNOUNCE): rtpmap and each media's control URL
				RTPMAPList.add(rtpmap, body);
				String media = null;
				for (String line : body.split("\r?\n")) {
					if (line.startsWith("m="))
						media = line.substring(2).split(" ")[0];
					else if (line.startsWith("a=control:") && media != null)
						tracks.add(new String[] { media, line.substring(10).trim() });
				}
			}
			if (msg.startsWith("SETUP ")) {
				String url = msg.split(" ")[1];
				String name = "media";
				for (String[] track : tracks) {
					if (url.endsWith(track[1]))
						name = track[0];
				}
				setups.put(cseq(msg), name);
			} else if (msg.startsWith("RTSP/") && setups.containsKey(cseq(msg))) {
				String name = setups.get(cseq(msg));
				String transport = SIPInterface.getHeader(msg, "Transport", null);
				if (transport == null)
					continue;
				int channel = number(transport, "interleaved");
				int clientPort = number(transport, "client_port");
				int serverPort = number(transport, "server_port");
				if (channel >= 0)
					channelNames.put(channel, name);
				for (Session sess : table.values()) {
					if (!sess.isTCP() && clientPort >= 0 && sess.hasPort(clientPort) && sess.hasPort(serverPort))
						RTPInterface.write(RTPInterface.packets(sess), rtpmap, folder, name + "_" + sess.getKeyValue());
				}
			}
		}

		for (Integer channel : channels.keySet()) {
			String name = channelNames.get(channel) == null ? "channel" : channelNames.get(channel);
			RTPInterface.write(channels.get(channel), rtpmap, folder, name + "_interleaved" + channel);
		}
		RTPInterface.save(folder, "rtsp", "log", log.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	// one direction of the TCP stream: RTSP messages, and "$" channel length frames by channel
	private static void read(byte[] data, Vector<String> messages, Hashtable<Integer, Vector<byte[]>> channels) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int i = 0;
		while (i < data.length) {
			if (data[i] == '$' && i + 4 <= data.length) {
				int channel = data[i + 1] & 0xFF;
				int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
				if (i + 4 + length > data.length)
					break;
				if (channels.get(channel) == null)
					channels.put(channel, new Vector<byte[]>());
				channels.get(channel).add(Arrays.copyOfRange(data, i + 4, i + 4 + length));
				i += 4 + length;
			} else if (data[i] == '\r' || data[i] == '\n') {
				i++;
			} else {
				int end = SIPInterface.messageEnd(text, i, false);
				messages.add(text.substring(i, end));
				i = end;
			}
		}
	}

	private static int cseq(String message) {
		String cseq = SIPInterface.getHeader(message, "CSeq", null);
		return cseq == null ? 0 : Integer.parseInt(cseq.split(" ")[0]);
	}

	// the first number of a Transport parameter ("client_port=5000-5001" gives 5000), -1 when absent
	private static int number(String transport, String parameter) {
		Matcher matcher = Pattern.compile(parameter + "=(\\d+)").matcher(transport);
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
	}

}
