package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.nntp.NNTPInterface;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class NNTPTest {
	
	public static void main(String[] args) throws Exception {
		File pcapFile = new File("E:\\testpcap\\nntp.pcap");
		File folderFile = new File("E:\\testpcap\\output");
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(pcapFile, folderFile,table);
		Enumeration<Session> elements=table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			if(sess.hasPort(119))
			{
				File fold=new File("E:\\testpcap\\output\\"+sess.getKeyValue());
				NNTPInterface.parse(sess,table,fold);
			}
			sess.getOutputStream().close();
		}
		
	}

}
