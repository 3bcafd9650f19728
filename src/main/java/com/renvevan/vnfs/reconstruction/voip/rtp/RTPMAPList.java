package com.renvevan.vnfs.reconstruction.voip.rtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

// RTP payload type to encoding, written the way an SDP a=rtpmap line does: "PCMU/8000", "L16/44100/2"
public class RTPMAPList {

	private static final String settingsFileName = "rtp.map.settings.cfg";

	// RFC 3551 static payload types
	private static final String[] staticTypes = { "0=PCMU/8000", "3=GSM/8000", "4=G723/8000", "5=DVI4/8000",
			"6=DVI4/16000", "7=LPC/8000", "8=PCMA/8000", "9=G722/8000", "10=L16/44100/2", "11=L16/44100",
			"12=QCELP/8000", "13=CN/8000", "14=MPA/90000", "15=G728/8000", "16=DVI4/11025", "17=DVI4/22050",
			"18=G729/8000", "25=CelB/90000", "26=JPEG/90000", "28=nv/90000", "31=H261/90000", "32=MPV/90000",
			"33=MP2T/90000", "34=H263/90000" };

	private static Hashtable<Integer, String> list = new Hashtable<Integer, String>();

	// static types, then the dynamic types of the settings file (written with defaults when missing)
	public static void init() {

		for (String entry : staticTypes)
			put(list, entry);

		try {
			File file = new File(settingsFileName);
			if (!file.exists()) {
				FileWriter fw = new FileWriter(file);
				try {
					fw.write("96=H264/90000\r\n" + "97=H265/90000\r\n" + "101=telephone-event/8000");
				} finally {
					fw.close();
				}
			}
			FileReader fr = new FileReader(settingsFileName);
			BufferedReader br = new BufferedReader(fr);
			try {
				String line = null;
				while ((line = br.readLine()) != null) {
					put(list, line.trim());
				}
			} finally {
				br.close();
				fr.close();
			}

		} catch (Exception exp) {

			exp.printStackTrace();
		}
	}

	// a copy of the table, for one call or stream to add the rtpmap lines of its SDP to
	public static Hashtable<Integer, String> getList() {
		return new Hashtable<Integer, String>(list);
	}

	// the a=rtpmap lines of an SDP body ("a=rtpmap:96 H264/90000")
	public static void add(Hashtable<Integer, String> table, String sdp) {
		for (String line : sdp.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("a=rtpmap:"))
				put(table, line.substring(9).replaceFirst("\\s+", "="));
		}
	}

	private static void put(Hashtable<Integer, String> table, String entry) {
		if (entry.matches("\\d+=\\S+"))
			table.put(Integer.parseInt(entry.substring(0, entry.indexOf('='))), entry.substring(entry.indexOf('=') + 1));
	}

}
