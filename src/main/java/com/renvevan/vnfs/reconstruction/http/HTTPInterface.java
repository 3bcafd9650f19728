package com.renvevan.vnfs.reconstruction.http;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class HTTPInterface {

	public void setContentType(String contentType) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setContentLength(String contentLength) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ByteArrayOutputStream getBout() {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void flushNodeMultipartToDir(HTTPInterface node, File folder, int a, int b, Object c) {
		throw new UnsupportedOperationException("issue 3");
	}

}
