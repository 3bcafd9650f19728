package com.renvevan.vnfs.reconstruction.app.lisprobe;

public class DecoderThread extends Thread {

	public static boolean impilicit = false;

	public DecoderThread(LISProbeSettingsAttrib attrib) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static boolean isDigit(String value) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static String getPhoneNumber(String value) {
		throw new UnsupportedOperationException("issue 8");
	}

}
