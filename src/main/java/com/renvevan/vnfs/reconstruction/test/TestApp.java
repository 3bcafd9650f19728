package com.renvevan.vnfs.reconstruction.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

public class TestApp {

	public static void main(String[] args) throws Exception {
		File file=new File("E:\\SCTP Service Protocols.yml");
		FileReader fr=new FileReader(file);
		BufferedReader br=new BufferedReader(fr);
		String line=null;
		Vector<String> list=new Vector<String>();
		while((line=br.readLine()) != null)
		{
			line=line.trim();
			line=line.contains(": ") ? line.split(": ")[1] : null;
			if(line==null || (line!=null && line.length()<2) || list.contains(line) )
			{
				continue;
			}
			list.add(line);
		}
		br.close();
		fr.close();
		FileWriter fw=new FileWriter("E:\\scp.csv");
		for (int i = 0; i < list.size(); i++) {
			if((i%5)==0)
			{
				fw.write("\r\n");
			}
			else
			{
				fw.write(",");
			}
			fw.write( list.elementAt(i) );
		}
		fw.close();
		
	}

}
