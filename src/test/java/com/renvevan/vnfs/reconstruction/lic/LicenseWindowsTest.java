package com.renvevan.vnfs.reconstruction.lic;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class LicenseWindowsTest {

	private File lic = new File("license.lic");

	@After
	public void removeLicence() {
		lic.delete();
	}

	private void writeLicence(String machineCode, long expiryMillis) throws Exception {
		FileWriter fw = new FileWriter(lic);
		fw.write("MachineCode=" + machineCode + "\nExpiry="
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiryMillis)) + "\n");
		fw.close();
	}

	// runs the check as lic.sh does, returns its output
	private String validate(boolean expected) {
		PrintStream out = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true));
		try {
			assertEquals(expected, new LicenseWindows().validateLic());
		} finally {
			System.setOut(out);
		}
		return bout.toString();
	}

	@Test
	public void refusesMissingForeignAndExpiredLicence() throws Exception {
		Collection<String> macs = MachineAddress.getAllMacAddresses();
		lic.delete();
		String out = validate(false);
		assertTrue(out, out.contains("NOT valid") && out.contains("not found"));
		if (!macs.isEmpty())
			assertTrue(out, out.contains(macs.iterator().next()));

		String other = "02-00-5E-00-53-01";
		assertFalse(macs.contains(other));
		writeLicence(other, System.currentTimeMillis() + 86400000L * 30);
		out = validate(false);
		assertTrue(out, out.contains("another machine"));

		Assume.assumeFalse(macs.isEmpty());
		writeLicence(macs.iterator().next(), System.currentTimeMillis() - 86400000L * 2);
		out = validate(false);
		assertTrue(out, out.contains("expired"));
	}

}
