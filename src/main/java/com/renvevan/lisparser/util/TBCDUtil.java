package com.renvevan.lisparser.util;

public class TBCDUtil {

	private static final String TBCD_DIGITS = "0123456789*#abc";

	// telephony BCD: two digits a byte, the first in the low nibble, '*' '#' 'a' 'b' 'c' as 0xA..0xE, 0xF fills an odd count
	public static byte[] parseTBCD(String number) {
		number = number.toLowerCase();
		byte[] tbcd = new byte[(number.length() + 1) / 2];
		for(int i=0; i<tbcd.length; i++) {
			int low = TBCD_DIGITS.indexOf(number.charAt(2*i));
			int high = 2*i+1 < number.length() ? TBCD_DIGITS.indexOf(number.charAt(2*i+1)) : 0xF;
			tbcd[i] = (byte) ((high << 4) | (low & 0xF));
		}
		return tbcd;
	}

}
