package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.lic.MachineAddress;

import java.util.Collection;

public class MACAddressTest {

	public static void main(String[] args) {
		Collection<String> col = MachineAddress.getAllMacAddresses();
		for (String v : col) {
			System.out.println(v);
		}
		
	}

}
