package com.renvevan.lisparser.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TBCDUtilTest {

	@Test
	public void digitsTwoAByteLowNibbleFirst() {
		assertArrayEquals(new byte[] { 0x21, 0x43 }, TBCDUtil.parseTBCD("1234"));
		// odd count: 0xF filler in the last high nibble
		assertArrayEquals(new byte[] { (byte) 0x94, 0x03, 0x21, (byte) 0xF3 }, TBCDUtil.parseTBCD("4930123"));
		// * # a b c as 0xA..0xE
		assertArrayEquals(new byte[] { (byte) 0xBA, (byte) 0xDC, (byte) 0xFE }, TBCDUtil.parseTBCD("*#abc"));
		assertArrayEquals(new byte[0], TBCDUtil.parseTBCD(""));
	}

}
