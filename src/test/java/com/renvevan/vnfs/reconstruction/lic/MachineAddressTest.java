package com.renvevan.vnfs.reconstruction.lic;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

import com.renvevan.vnfs.reconstruction.test.MACAddressTest;

public class MachineAddressTest {

	@Test
	public void macAddressTestPrintsThisMachinesAddresses() throws Exception {
		TreeSet<String> expected = new TreeSet<String>();
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = nic.getHardwareAddress();
			if (mac != null && mac.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
				expected.add(sb.toString());
			}
		}
		PrintStream out = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true));
		try {
			MACAddressTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		TreeSet<String> printed = new TreeSet<String>();
		for (String line : bout.toString().split("\\R"))
			if (line.length() > 0)
				printed.add(line);
		assertEquals(expected, printed);
	}

}
