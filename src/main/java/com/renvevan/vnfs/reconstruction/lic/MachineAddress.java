package com.renvevan.vnfs.reconstruction.lic;

import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class MachineAddress {

	public static Collection<String> getAllMacAddresses() {
		Vector<String> list = new Vector<String>();
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				byte[] mac = nics.nextElement().getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					sb.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
				}
				if (!list.contains(sb.toString()))
					list.add(sb.toString());
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return list;
	}

}
