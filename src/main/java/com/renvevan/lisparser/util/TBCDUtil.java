package com.renvevan.lisparser.util;

public class TBCDUtil {

	public static byte[] parseTBCD(String number) {
		throw new UnsupportedOperationException("issue 8");
	}

}
