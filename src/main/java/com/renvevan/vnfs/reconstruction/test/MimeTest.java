package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.http.HTTPInterface;

import java.io.File;

public class MimeTest {

	public static void main(String[] args) throws Exception {

		final String mpString="Multipart not supported :(\n--sample_boundary\nContent-Type: text/css; charset=utf-8\nContent-Location: http://localhost:2080/file.css\n\nbody\n{\n background-color: yellow;\n}\n--sample_boundary\nContent-Type: application/x-javascript; charset=utf-8\nContent-Location: http://localhost:2080/file.js\n\nalert(\"Hello from a javascript!!!\");\n\n--sample_boundary\nContent-Type: text/html; charset=utf-8\nContent-Base: http://localhost:2080/\n\n<html>\n<head>\n    <link rel=\"stylesheet\" href=\"http://localhost:2080/file.css\">\n</head>\n<body>\n Hello from a html\n    <script type=\"text/javascript\" src=\"http://localhost:2080/file.js\"></script>\n</body>\n</html>\n--sample_boundary--";
		HTTPInterface node=new HTTPInterface();
		node.setContentType("Multipart/mixed; boundary=\"sample_boundary\";");
		node.setContentLength("681");
		node.getBout().write(mpString.getBytes());

		File folderFile = new File("E:\\testpcap\\output");
		HTTPInterface.flushNodeMultipartToDir(node, folderFile, 0, 0, null);
	}

}
