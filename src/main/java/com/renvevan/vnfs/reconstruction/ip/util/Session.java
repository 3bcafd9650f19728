package com.renvevan.vnfs.reconstruction.ip.util;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Session {

	public Session(long[] srcIP, int srcPort, long[] dstIP, int dstPort, int protocol) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static String generateKey(long[] srcIP, int srcPort, long[] dstIP, int dstPort, int protocol) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void assemble(int len, int startIndex, byte[] data, String src, String dst) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void assemble(int len, int startIndex, byte[] data, long seq, long[] srcIP) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void flushToDir(File folder) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean hasPort(int port) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getKeyValue() {
		throw new UnsupportedOperationException("issue 3");
	}

	public ByteArrayOutputStream getOutputStream() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isRTP() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isRTSP() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isSDP() {
		throw new UnsupportedOperationException("issue 3");
	}

}
