package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;
import com.renvevan.vnfs.reconstruction.voip.sip.SIPInterface;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class SIPTest {
	public static void main(String[] args) throws Exception {
		RTPMAPList.init();
		IPDumpInterface.init();
		
		String inputFile="E:\\testpcap\\client_48.pcap";
		String outputFolder="E:\\testpcap\\output\\";
		
		if(args.length==1)
		{
			inputFile=args[0];
			File fileInPutFile=new File(inputFile);
			if(!fileInPutFile.exists())
			{
				System.out.println("FILE NOT FOUND : "+inputFile);
				return ;
			}
			outputFolder=fileInPutFile.getAbsoluteFile().getParent()+File.separator;
		}
		
		File pcapFile = new File(inputFile);
		File folderFile = new File(outputFolder);
		
		Hashtable<String, Session> table = new Hashtable<String, Session>();
		IPDumpInterface.extractAllDataFiles(pcapFile,folderFile,table);
		Enumeration<Session> elements=table.elements();
		while (elements.hasMoreElements()) {
			Session sess = elements.nextElement();
			if(sess.isSDP())
			{
				File fold=new File(outputFolder+sess.getKeyValue());
				if(!fold.exists())
				{
					fold.mkdirs();
				}
				SIPInterface.parse(sess,table,fold);
			}
			sess.getOutputStream().close();
		}	
	}
}
