package com.renvevan.vnfs.reconstruction.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class NetmaskToIPRange {

	public static void main(String[] args) throws Exception {
		File folder=new File("D:\\mask_folder\\output");
		File outFile=new File("D:\\mask_folder\\output\\ip_protocol.csv\\");
		
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		
		folder=new File("D:\\mask_folder");
		File[] files=folder.listFiles();
		FileWriter fw=new FileWriter(outFile);
		for (File file : files) {
			if(!file.isDirectory())
			{
				String fileName=file.getName().split("\\.")[0];
				String[] attrib=fileName.split("_");
				FileReader fr=new FileReader(file);
				BufferedReader br=new BufferedReader(fr);
				String line=null;
				while ((line=br.readLine()) != null) {
					line=line.trim();
					if(line.contains(":"))
					{
						continue;
					}
					if(line.length()<7)
					{
						continue;
					}
					CIDRUtils obj= new CIDRUtils(line);
					String val=obj.getNetworkAddress()+","+obj.getBroadcastAddress();
					fw.write("\r\n");
					fw.write(val);
					fw.write(","+attrib[0]);
					if(attrib.length<2 || (attrib[1]==null || attrib[1].length()==0))
					{
						fw.write(","+attrib[0]);
					}
					else
					{
						fw.write(","+attrib[1]);
					}
					fw.write(","+attrib[0]);
					fw.write(","+attrib[0]);
					fw.write(","+attrib[0]);
				}
				br.close();
				fr.close();
			}
		}
		fw.close();
	}

}
