package com.renvevan.vnfs.reconstruction.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TestAppTest {

	@Test
	public void writesEachValueOnceFiveALine() throws Exception {
		File yml = new File("E:\\SCTP Service Protocols.yml"), csv = new File("E:\\scp.csv");
		// the value after ": " is kept; one-character values, repeats and lines without one are left out
		Files.writeString(yml.toPath(), "# SCTP\n\nservices:\n- name: M3UA\n  port: 2905\n  ppid: 3\n"
				+ "- name: SUA\n  port: 14001\n  ppid: 4\n"
				+ "- name: M2PA\n  port: 3565\n  ppid: 5\n"
				+ "- name: M3UA\n  port: 2905\n  ppid: 46\n");
		try {
			TestApp.main(new String[0]);
			assertEquals("\r\nM3UA,2905,SUA,14001,M2PA\r\n3565,46", Files.readString(csv.toPath()));
		} finally {
			yml.delete();
			csv.delete();
		}
	}

}
