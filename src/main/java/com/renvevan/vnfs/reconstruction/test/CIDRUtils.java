package com.renvevan.vnfs.reconstruction.test;

import java.net.InetAddress;

public class CIDRUtils {

	private long network;
	private long broadcast;

	public CIDRUtils(String cidr) throws Exception {
		String[] parts = cidr.trim().split("/");
		byte[] ip = InetAddress.getByName(parts[0]).getAddress();
		long addr = 0;
		for (int i = 0; i < 4; i++) {
			addr = (addr << 8) | (0x00FF & ip[i]);
		}
		int prefix = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 32;
		long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
		network = addr & mask;
		broadcast = network | (~mask & 0xFFFFFFFFL);
	}

	private static String toAddress(long addr) {
		return ((addr >> 24) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + (addr & 0xFF);
	}

	public String getNetworkAddress() {
		return toAddress(network);
	}

	public String getBroadcastAddress() {
		return toAddress(broadcast);
	}

}
