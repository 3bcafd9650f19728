package com.renvevan.vnfs.reconstruction.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PatternMatcherAPITest {

	@Test
	public void printsTheIpAddressesOfItsText() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bout, true));
		try {
			PatternMatcherAPI.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// its text holds "ip": "203.0.113.38" 12 times, then 21 times after NOT ASSIGNED
		assertEquals(Collections.nCopies(33, "203.0.113.38"), Arrays.asList(bout.toString().split("\\R")));
	}

}
