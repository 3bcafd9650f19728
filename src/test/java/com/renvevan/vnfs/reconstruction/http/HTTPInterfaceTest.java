package com.renvevan.vnfs.reconstruction.http;

import static org.junit.Assert.assertEquals;

import com.renvevan.vnfs.reconstruction.test.MimeTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class HTTPInterfaceTest {

	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void mimeTestWritesEachPartOfItsMultipartString() throws Exception {
		// MimeTest's folder is a relative name in the working directory on Linux
		File out = new File("E:\\testpcap\\output");
		for (String name : new String[] { "file.css", "file.js", "0_0_3.html" })
			new File(out, name).delete();
		MimeTest.main(new String[0]);

		assertEquals("body\n{\n background-color: yellow;\n}", read(out, "file.css"));
		assertEquals("alert(\"Hello from a javascript!!!\");\n", read(out, "file.js"));
		assertEquals("<html>\n<head>\n    <link rel=\"stylesheet\" href=\"http://localhost:2080/file.css\">\n"
				+ "</head>\n<body>\n Hello from a html\n    <script type=\"text/javascript\" "
				+ "src=\"http://localhost:2080/file.js\"></script>\n</body>\n</html>", read(out, "0_0_3.html"));
	}

	@Test
	public void dispositionNamesNestedMultipartsAndHashes() throws Exception {
		// no preamble, CRLF lines, a form upload (kept in the folder) and a nested multipart/alternative, then an epilogue
		HTTPInterface node = new HTTPInterface();
		node.setContentType("multipart/mixed; boundary=b");
		node.getBout().write(("--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"../a.txt\"\r\n\r\nline1\r\n\r\n"
				+ "--b\r\nContent-Type: multipart/alternative; boundary=\"c\"\r\n\r\n--c\r\nContent-Type: text/plain\r\n\r\n"
				+ "plain\r\n--c--\r\n--b--\r\nepilogue").getBytes());
		File out = Files.createTempDirectory("mp").toFile();
		Vector<String> hashList = new Vector<String>();
		HTTPInterface.flushNodeMultipartToDir(node, out, 5, 0, hashList);

		String[] names = out.list();
		Arrays.sort(names);
		assertEquals("[5_1_1.txt, a.txt]", Arrays.toString(names));
		assertEquals("line1\r\n", read(out, "a.txt"));
		assertEquals("plain", read(out, "5_1_1.txt"));
		assertEquals(2, hashList.size());
	}

}
