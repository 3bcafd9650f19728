package com.renvevan.vnfs.reconstruction.lic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Checks the licence file "license.lic" of the working folder. The vendor issues it
 * for one machine, as two lines:
 *
 * MachineCode=&lt;a hardware address of the machine, as MACAddressTest prints it&gt;
 * Expiry=&lt;yyyy-MM-dd, the last day the licence is valid&gt;
 */
public class LicenseWindows {

	private static final String LICENSE_FILE = "license.lic";

	public boolean validateLic() {
		Collection<String> macs = MachineAddress.getAllMacAddresses();
		String reason = null;
		try {
			File file = new File(LICENSE_FILE);
			if (!file.exists()) {
				reason = "licence file " + file.getAbsolutePath() + " not found";
			} else {
				String machineCode = null;
				String expiry = null;
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = br.readLine()) != null) {
					String[] attrib = line.trim().split("=", 2);
					if (attrib.length < 2)
						continue;
					if (attrib[0].trim().equalsIgnoreCase("MachineCode"))
						machineCode = attrib[1].trim();
					else if (attrib[0].trim().equalsIgnoreCase("Expiry"))
						expiry = attrib[1].trim();
				}
				br.close();

				if (machineCode == null || expiry == null) {
					reason = "licence file " + LICENSE_FILE + " lacks the MachineCode or Expiry line";
				} else if (!macs.contains(machineCode.toUpperCase())) {
					reason = "licence is for another machine (MachineCode=" + machineCode + ")";
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.setLenient(false);
					Date lastDay = sdf.parse(expiry);
					if (sdf.format(new Date()).compareTo(sdf.format(lastDay)) > 0)
						reason = "licence expired on " + sdf.format(lastDay);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			reason = "licence file " + LICENSE_FILE + " could not be read: " + exp.getMessage();
		}

		if (reason == null) {
			System.out.println("Licence is valid");
			return true;
		}
		System.out.println("Licence is NOT valid: " + reason);
		if (macs.isEmpty())
			System.out.println("This machine has no network interface with a hardware address to licence");
		else
			System.out.println("Machine code of this machine (one of): " + String.join(", ", macs));
		return false;
	}

}
