package com.renvevan.vnfs.reconstruction.rtmp;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.File;
import java.util.Hashtable;

public class RTMPInterface {

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		throw new UnsupportedOperationException("issue 5");
	}

}
