package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.RTPInterface;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class RTPTest {
	
	public static void main(String[] args) throws Exception {
		RTPMAPList.init();
		IPDumpInterface.init();
		
		File pcapFile = new File("E:\\testpcap\\rtp\\h264.pcap");
		File folderFile = new File("E:\\testpcap\\output");
		
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(pcapFile,folderFile,table);
		Enumeration<Session> elements=table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			if(sess.isRTP())
			{
				File fold=new File("E:\\testpcap\\output\\"+sess.getKeyValue());
				if(!fold.exists())
				{
					fold.mkdirs();
				}
				RTPInterface.parse(sess,table,fold);
			}
			sess.getOutputStream().close();
		}		
	}

}
