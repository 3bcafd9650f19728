package com.renvevan.vnfs.reconstruction.telnet;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

// Telnet (RFC 854): the terminal text of each side, Telnet commands and option negotiation removed.
public class TelnetInterface {

	private static final int IAC = 255;
	private static final int SB = 250;
	private static final int SE = 240;
	private static final int WILL = 251;

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		try {
			if (!folder.exists())
				folder.mkdirs();
			// the side on port 23 is the server, whoever sent the first packet
			boolean serverStarted = session.getSource().endsWith("@23");
			writeText(session.getStream(!serverStarted), new File(folder, "telnet_client.txt"));
			writeText(session.getStream(serverStarted), new File(folder, "telnet_server.txt"));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private static void writeText(byte[] data, File file) throws Exception {
		byte[] text = removeCommands(data);
		System.out.println("TELNET " + file.getName() + " : " + text.length + " bytes of text");
		if (text.length == 0)
			return;
		FileOutputStream fout = new FileOutputStream(file);
		fout.write(text);
		fout.close();
	}

	private static byte[] removeCommands(byte[] data) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int i = 0;
		while (i < data.length) {
			int b = data[i] & 0xFF;
			if (b != IAC) {
				bout.write(b);
				// CR NUL stands for a bare CR
				if (b == '\r' && i + 1 < data.length && data[i + 1] == 0)
					i++;
				i++;
				continue;
			}
			if (i + 1 >= data.length)
				break;
			int cmd = data[i + 1] & 0xFF;
			if (cmd == IAC) {
				// IAC IAC is a data byte 255
				bout.write(IAC);
				i += 2;
			} else if (cmd == SB) {
				// subnegotiation up to IAC SE
				i += 2;
				while (i < data.length) {
					if ((data[i] & 0xFF) == IAC && i + 1 < data.length) {
						i += 2;
						if ((data[i - 1] & 0xFF) == SE)
							break;
					} else {
						i++;
					}
				}
			} else if (cmd >= WILL) {
				// WILL, WONT, DO, DONT and the option
				i += 3;
			} else {
				i += 2;
			}
		}
		return bout.toByteArray();
	}

}
