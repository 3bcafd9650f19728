package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.InputStream;

public class CURLAPIInterface {

	public static void process(String url, String method, String body, InputStream in, StringBuilder response) {
		throw new UnsupportedOperationException("issue 6");
	}

}
