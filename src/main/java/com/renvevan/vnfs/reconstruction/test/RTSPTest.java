package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.ip.util.Session;
import com.renvevan.vnfs.reconstruction.rtsp.RTSPInterface;
import com.renvevan.vnfs.reconstruction.voip.rtp.RTPMAPList;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class RTSPTest {
	
	public static void main(String[] args) throws Exception {
		RTPMAPList.init();
		IPDumpInterface.init();
		
		String inputFile="E:\\testpcap\\rtp\\1920x1080_H.265.pcapng";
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
			if(sess.isRTSP())
			{
				File fold=new File(outputFolder+sess.getKeyValue());
				if(!fold.exists())
				{
					fold.mkdirs();
				}
				RTSPInterface.parse(sess,table,fold);
			}
			sess.getOutputStream().close();
		}		
	}

}
