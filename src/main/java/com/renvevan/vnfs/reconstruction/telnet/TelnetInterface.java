package com.renvevan.vnfs.reconstruction.telnet;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.File;
import java.util.Hashtable;

public class TelnetInterface {

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		throw new UnsupportedOperationException("issue 3");
	}

}
