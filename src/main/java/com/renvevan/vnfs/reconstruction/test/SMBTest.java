package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.smb.SMBInterface;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class SMBTest {
	public static void main(String[] args) throws Exception {
		
		File pcapFile = new File("E:\\testpcap\\smb2_pdf2_06f.pcap");
		File folderFile = new File("E:\\testpcap\\output");
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(pcapFile, folderFile,table);
		Enumeration<Session> elements=table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			if(sess.hasPort(445))
			{
				File fold=new File("E:\\testpcap\\output\\"+sess.getKeyValue());
				SMBInterface.parse(sess,table,fold);
			}
			sess.getOutputStream().close();
		}
	}

}
