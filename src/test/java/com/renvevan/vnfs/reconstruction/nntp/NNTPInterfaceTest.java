package com.renvevan.vnfs.reconstruction.nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;
import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class NNTPInterfaceTest {

	// "C:..." goes from the client, "S:..." from the server, each as one segment; parsed as NNTPTest does
	private static File parse(String... messages) throws Exception {
		CaptureWriter cap = new CaptureWriter();
		long[] seq = { 1000, 7000 };
		for (String msg : messages) {
			byte[] data = msg.substring(2).getBytes();
			if (msg.startsWith("C:"))
				cap.tcp("10.0.0.1", 40119, "10.0.0.2", 119, seq[0], data);
			else
				cap.tcp("10.0.0.2", 119, "10.0.0.1", 40119, seq[1], data);
			seq[msg.startsWith("C:") ? 0 : 1] += data.length;
		}
		File dir = Files.createTempDirectory("nntp").toFile();
		Hashtable<String, Session> table = cap.extract(dir, dir);
		File fold = null;
		for (Session sess : table.values()) {
			if (sess.hasPort(119)) {
				fold = new File(new File(dir, "output"), sess.getKeyValue());
				NNTPInterface.parse(sess, table, fold);
			}
		}
		return fold;
	}

	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void downloadedAndPostedArticlesGoToEmlFiles() throws Exception {
		File fold = parse("S:200 news ready\r\n", "C:GROUP misc.test\r\n", "S:211 2 1 2 misc.test\r\n",
				"C:ARTICLE 1\r\n", "S:220 1 <a1@x> article\r\nFrom: a@x\r\nSubject: one\r\n\r\n",
				"S:first\r\n..dot line\r\n.\r\n", "C:POST\r\n", "S:340 send article\r\n",
				"C:From: b@x\r\nSubject: two\r\n\r\nsecond\r\n.\r\n", "S:240 article posted\r\n", "C:QUIT\r\n",
				"S:205 bye\r\n");

		String[] names = fold.list();
		Arrays.sort(names);
		assertEquals("[article_1.eml, article_2.eml, nntp_commands.log]", Arrays.toString(names));
		assertEquals("From: a@x\r\nSubject: one\r\n\r\nfirst\r\n.dot line\r\n", read(fold, "article_1.eml"));
		assertEquals("From: b@x\r\nSubject: two\r\n\r\nsecond\r\n", read(fold, "article_2.eml"));
		String log = read(fold, "nntp_commands.log");
		assertTrue(log, log.startsWith("S: 200 news ready\r\nC: GROUP misc.test\r\nS: 211 2 1 2 misc.test\r\n"));
		assertTrue(log, log.contains("C: POST\r\nS: 340 send article\r\nC: 35 bytes to article_2.eml\r\nS: 240"));
		assertTrue(log, log.endsWith("C: QUIT\r\nS: 205 bye\r\n"));
	}

	@Test
	public void onlyArticleHeadBodyRepliesAreArticles() throws Exception {
		// LISTGROUP's 211 and XHDR's 221 carry lists; a refused IHAVE uploads nothing
		File fold = parse("S:201 no posting\r\n", "C:LISTGROUP misc.test\r\n", "S:211 2 1 2 list\r\n1\r\n2\r\n.\r\n",
				"C:XHDR subject 1-2\r\n", "S:221 Header follows\r\n1 one\r\n2 two\r\n.\r\n", "C:IHAVE <z@x>\r\n",
				"S:435 not wanted\r\n", "C:BODY 2\r\n", "S:222 2 <b@x>\r\nsecond\r\n.\r\n");

		assertEquals(2, fold.list().length);
		assertEquals("second\r\n", read(fold, "article_1.eml"));
	}

}
