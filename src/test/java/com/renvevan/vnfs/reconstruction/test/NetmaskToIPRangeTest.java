package com.renvevan.vnfs.reconstruction.test;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class NetmaskToIPRangeTest {

	@Test
	public void writesNetworkAndBroadcastAddresses() throws Exception {
		// on Linux "D:\mask_folder" is one relative name in the working folder
		File folder = new File("D:\\mask_folder");
		folder.mkdirs();
		for (File f : folder.listFiles())
			f.delete();
		FileWriter fw = new FileWriter(new File(folder, "google_cloud.txt"));
		fw.write("8.8.8.0/24\n10.20.30.40/16\n2001:db8::/32\n\n");
		fw.close();
		fw = new FileWriter(new File(folder, "akamai.txt"));
		fw.write(" 192.0.2.77/32 \n");
		fw.close();

		NetmaskToIPRange.main(new String[0]);

		String csv = new String(Files.readAllBytes(new File("D:\\mask_folder\\output\\ip_protocol.csv\\").toPath()));
		assertTrue(csv, csv.contains("\r\n8.8.8.0,8.8.8.255,google,cloud,google,google,google"));
		assertTrue(csv, csv.contains("\r\n10.20.0.0,10.20.255.255,google,cloud,google,google,google"));
		assertTrue(csv, csv.contains("\r\n192.0.2.77,192.0.2.77,akamai,akamai,akamai,akamai,akamai"));
		assertEquals(csv, 3, csv.split("\r\n").length - 1);
	}

}
