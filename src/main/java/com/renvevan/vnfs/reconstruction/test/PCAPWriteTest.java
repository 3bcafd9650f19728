package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.pcap.PCAPFileWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;

public class PCAPWriteTest {

	public static void main(String[] args) throws Exception {
		PCAPFileWriter pcap=PCAPFileWriter.createWriter("E:\\test.pcap", PCAPFileWriter.LINKTYPE_MTP2);
		FileReader fr=new FileReader("E:\\test.log");
		BufferedReader br=new BufferedReader(fr);
		String line=null;
		while ( (line=br.readLine()) != null) {
			line=line.trim();
			if(!line.contains("DecodeMTP="))
			{
				continue;
			}
			line=line.split("DecodeMTP=")[1];
			line=line.split(" \\[")[0];
			String[] hex=line.split(" ");
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			for (int i = 0; i < hex.length; i++) {
				bout.write( Integer.parseInt(hex[i],16) );
			}
			pcap.writeFrame(bout.toByteArray());
		}
		br.close();
		pcap.close();
	}
}
