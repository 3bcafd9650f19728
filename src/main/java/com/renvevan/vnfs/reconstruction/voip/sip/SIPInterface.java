package com.renvevan.vnfs.reconstruction.voip.sip;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.File;
import java.util.Hashtable;

public class SIPInterface {

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		throw new UnsupportedOperationException("issue 4");
	}
	public static String getAddress(String value) {
		throw new UnsupportedOperationException("issue 4");
	}

}
