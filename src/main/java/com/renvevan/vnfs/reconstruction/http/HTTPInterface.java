package com.renvevan.vnfs.reconstruction.http;

import com.renvevan.vnfs.reconstruction.util.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.tika.mime.MimeTypes;

// One HTTP message (node): its content type, content length and body.
public class HTTPInterface {

	private String contentType;
	private String contentLength;
	private ByteArrayOutputStream bout = new ByteArrayOutputStream();

	public HTTPInterface() {
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public ByteArrayOutputStream getBout() {
		return bout;
	}

	/**
	 * Splits the multipart body of the node on the boundary of its content type
	 * and writes each part to the folder, named from its Content-Location or
	 * Content-Disposition file name, else by position:
	 * nodeIndex_depth_position.ext (ext from the part's Content-Type).
	 *
	 * @param nodeIndex - position of the node among the HTTP messages of its session
	 * @param depth - nesting level; a part that is itself multipart is split with depth + 1
	 * @param hashList - list to which the sha256 hash of every part is added, null when not wanted
	 */
	public static void flushNodeMultipartToDir(HTTPInterface node, File folder, int nodeIndex, int depth,
			Vector<String> hashList) {
		try {
			String boundary = getParameter(node.contentType, "boundary");
			if (boundary == null || boundary.length() == 0) {
				System.out.println("NO BOUNDARY IN CONTENT TYPE : " + node.contentType);
				return;
			}
			if (!folder.exists())
				folder.mkdirs();

			// the line break before a boundary belongs to the boundary
			byte[] delimiter = ("\n--" + boundary).getBytes();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write('\n');
			node.bout.writeTo(body);
			List<byte[]> chunks = ByteArrayUtil.splitByteArray(body, delimiter);
			// text before the first boundary is the preamble, not a part
			if (!startsWith(body.toByteArray(), 0, delimiter) && chunks.size() > 0)
				chunks.remove(0);

			int position = 0;
			for (byte[] chunk : chunks) {
				if (startsWith(chunk, 0, "--".getBytes()))
					break; // closing boundary, the rest is the epilogue
				position++;

				// rest of the boundary line, then the headers up to the empty line
				int index = indexOf(chunk, 0, (byte) '\n') + 1;
				if (index == 0)
					index = chunk.length;
				String name = null;
				String type = "";
				while (index < chunk.length) {
					int end = indexOf(chunk, index, (byte) '\n');
					if (end < 0)
						end = chunk.length;
					String line = new String(chunk, index, end - index).trim();
					index = end + 1;
					if (line.length() == 0)
						break;
					String lower = line.toLowerCase();
					if (lower.startsWith("content-type:")) {
						type = line.substring(13).trim();
					} else if (lower.startsWith("content-location:")) {
						name = line.substring(17).trim();
						if (name.contains("?"))
							name = name.substring(0, name.indexOf('?'));
						name = name.substring(name.lastIndexOf('/') + 1);
					} else if (lower.startsWith("content-disposition:") && name == null) {
						name = getParameter(line, "filename");
						if (name != null)
							name = name.substring(name.lastIndexOf('/') + 1);
					}
				}
				if (index > chunk.length)
					index = chunk.length;
				int end = chunk.length;
				if (end > index && chunk[end - 1] == '\r')
					end--;
				byte[] data = Arrays.copyOfRange(chunk, index, end);

				if (type.toLowerCase().startsWith("multipart/")) {
					HTTPInterface part = new HTTPInterface();
					part.setContentType(type);
					part.getBout().write(data);
					flushNodeMultipartToDir(part, folder, nodeIndex, depth + 1, hashList);
					continue;
				}

				String ext = "";
				try {
					if (type.length() > 0)
						ext = MimeTypes.getDefaultMimeTypes().forName(type.split(";")[0].trim()).getExtension();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
				if (name == null || name.length() == 0)
					name = nodeIndex + "_" + depth + "_" + position + ext;
				if (hashList != null)
					ByteArrayUtil.loadSHAHash(data, ext.replace(".", ""), hashList, null);

				System.out.println("MULTIPART " + position + " : " + name + " (" + data.length + " bytes)");
				FileOutputStream fout = new FileOutputStream(new File(folder, name));
				fout.write(data);
				fout.close();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	// value of name=value or name="value" in a header such as Content-Type
	private static String getParameter(String header, String name) {
		if (header == null)
			return null;
		int index = header.toLowerCase().indexOf(name + "=");
		if (index < 0)
			return null;
		String value = header.substring(index + name.length() + 1).trim();
		if (value.startsWith("\"")) {
			value = value.substring(1);
			if (value.contains("\""))
				value = value.substring(0, value.indexOf('"'));
		} else if (value.contains(";")) {
			value = value.substring(0, value.indexOf(';'));
		}
		return value.trim();
	}

	private static boolean startsWith(byte[] data, int start, byte[] prefix) {
		if (data.length - start < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++) {
			if (data[start + i] != prefix[i])
				return false;
		}
		return true;
	}

	private static int indexOf(byte[] data, int start, byte value) {
		for (int i = start; i < data.length; i++) {
			if (data[i] == value)
				return i;
		}
		return -1;
	}

}
