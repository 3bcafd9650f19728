package com.renvevan.vnfs.reconstruction.nntp;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Hashtable;

// NNTP (RFC 3977): the articles that pass, each to its own .eml file, and the command log.
public class NNTPInterface {

	// responses followed by a data block ending with a "." line (211 only for LISTGROUP)
	private static final String multiLineCodes = " 100 101 215 220 221 222 224 225 230 231 282 ";

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		try {
			if (!folder.exists())
				folder.mkdirs();
			// the side on port 119 is the server, whoever sent the first packet
			boolean serverStarted = session.getSource().endsWith("@119");
			byte[] client = session.getStream(!serverStarted);
			byte[] server = session.getStream(serverStarted);
			int[] cpos = { 0 };
			int[] spos = { 0 };
			int articles = 0;
			StringBuilder log = new StringBuilder();

			// greeting
			String response = readLine(server, spos);
			if (response != null)
				log.append("S: ").append(response).append("\r\n");

			String command = null;
			while ((command = readLine(client, cpos)) != null) {
				log.append("C: ").append(command).append("\r\n");
				response = readLine(server, spos);
				if (response == null)
					break;
				log.append("S: ").append(response).append("\r\n");
				String verb = command.split(" ")[0].toUpperCase();
				String code = response.length() >= 3 ? response.substring(0, 3) : response;

				if (multiLineCodes.contains(" " + code + " ") || (code.equals("211") && verb.equals("LISTGROUP"))) {
					ByteArrayOutputStream block = readBlock(server, spos);
					if ((verb.equals("ARTICLE") || verb.equals("HEAD") || verb.equals("BODY"))
							&& code.startsWith("22")) {
						writeArticle(block, new File(folder, "article_" + (++articles) + ".eml"));
						log.append("S: ").append(block.size()).append(" bytes to article_").append(articles)
								.append(".eml\r\n");
					}
				} else if ((verb.equals("POST") && code.equals("340")) || (verb.equals("IHAVE") && code.equals("335"))) {
					// the client uploads the article, the server answers it
					ByteArrayOutputStream block = readBlock(client, cpos);
					writeArticle(block, new File(folder, "article_" + (++articles) + ".eml"));
					log.append("C: ").append(block.size()).append(" bytes to article_").append(articles)
							.append(".eml\r\n");
					response = readLine(server, spos);
					if (response != null)
						log.append("S: ").append(response).append("\r\n");
				}
			}

			FileWriter fw = new FileWriter(new File(folder, "nntp_commands.log"));
			fw.write(log.toString());
			fw.close();
			System.out.println("NNTP " + session.getKeyValue() + " : " + articles + " articles");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	// one line without its line break, null at the end of the stream
	private static String readLine(byte[] data, int[] pos) {
		if (pos[0] >= data.length)
			return null;
		int start = pos[0];
		int end = start;
		while (end < data.length && data[end] != '\n')
			end++;
		pos[0] = end + 1;
		if (end > start && data[end - 1] == '\r')
			end--;
		return new String(data, start, end - start, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	// the lines up to the "." line, dot-stuffing undone
	private static ByteArrayOutputStream readBlock(byte[] data, int[] pos) {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		while (pos[0] < data.length) {
			int start = pos[0];
			int end = start;
			while (end < data.length && data[end] != '\n')
				end++;
			pos[0] = end + 1;
			int textEnd = (end > start && data[end - 1] == '\r') ? end - 1 : end;
			if (textEnd - start == 1 && data[start] == '.')
				break;
			if (data[start] == '.')
				start++;
			block.write(data, start, Math.min(end + 1, data.length) - start);
		}
		return block;
	}

	private static void writeArticle(ByteArrayOutputStream block, File file) throws Exception {
		FileOutputStream fout = new FileOutputStream(file);
		block.writeTo(fout);
		fout.close();
	}

}
