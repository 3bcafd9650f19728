package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.rtmp.RTMPInterface;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class RTMPTest {
	
	public static void main(String[] args) throws Exception {
	
		File pcapFile = new File("E:\\testpcap\\rtmpt.pcap");
		File folderFile = new File("E:\\testpcap\\output");
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(pcapFile,folderFile,table);
		Enumeration<Session> elements=table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			RTMPInterface.parse(sess,table,folderFile);
			
		}
	}
}
