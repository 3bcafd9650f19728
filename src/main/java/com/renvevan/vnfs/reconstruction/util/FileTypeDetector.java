package com.renvevan.vnfs.reconstruction.util;

import org.apache.tika.Tika;
import org.apache.tika.mime.MimeTypes;

public class FileTypeDetector {

	private static final Tika tika = new Tika();

	public static String probeContentType(byte[] data) throws Exception {
		String mimeType = tika.detect(data);
		if (MimeTypes.OCTET_STREAM.equals(mimeType))
			return "";
		String ext = MimeTypes.getDefaultMimeTypes().forName(mimeType).getExtension();
		if (ext == null)
			return "";
		return ext.replace(".", "");
	}

}
