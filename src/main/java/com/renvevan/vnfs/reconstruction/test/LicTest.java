package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.lic.LicenseWindows;

public class LicTest {
	
	public static void main(String[] args) {

		LicenseWindows lic = new LicenseWindows();
		lic.validateLic();
	}
}
