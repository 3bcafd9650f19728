package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * Sends a request to Elasticsearch as curl would (a GET may carry a body) and
 * appends the reply body, or the reason it could not be sent, to the response.
 */
public class CURLAPIInterface {

	public static void process(String url, String method, String body, InputStream in, StringBuilder response) {
		Socket socket = null;
		try {
			byte[] data = new byte[0];
			if (body != null) {
				data = body.getBytes("UTF-8");
			} else if (in != null) {
				data = in.readAllBytes();
			}
			URL u = new URL(url);
			int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
			socket = new Socket(u.getHost(), port);
			OutputStream out = socket.getOutputStream();
			String head = method + " " + (u.getFile().isEmpty() ? "/" : u.getFile()) + " HTTP/1.0\r\n" + "Host: " + u.getHost() + ":" + port + "\r\n"
					+ "Content-Type: application/json\r\n" + "Content-Length: " + data.length + "\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			out.write(data);
			out.flush();
			String reply = new String(socket.getInputStream().readAllBytes(), "UTF-8");
			int index = reply.indexOf("\r\n\r\n");
			response.append(index == -1 ? reply : reply.substring(index + 4));
		} catch (Exception exp) {
			exp.printStackTrace();
			response.append(exp.toString());
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

}
