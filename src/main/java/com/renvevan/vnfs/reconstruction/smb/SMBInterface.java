package com.renvevan.vnfs.reconstruction.smb;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.util.encoders.Hex;

// Files read and written over SMB2/3 (direct TCP, port 445)
public class SMBInterface {

	public static final int SMB2_CREATE = 5;
	public static final int SMB2_CLOSE = 6;
	public static final int SMB2_READ = 8;
	public static final int SMB2_WRITE = 9;

	public static final int SMB2_FLAGS_RELATED_OPERATIONS = 0x04;

	public static void parse(Session session, Hashtable<String, Session> table, File folder) {
		try {
			// the side on port 445 is the server, whoever sent the first packet
			boolean serverStarted = session.getSource().endsWith("@445");
			Vector<byte[]> requests = getMessages(session.getStream(!serverStarted));
			Hashtable<Long, byte[]> responses = new Hashtable<Long, byte[]>();
			// an interim (pending) response is replaced by the final one
			for (byte[] msg : getMessages(session.getStream(serverStarted)))
				responses.put(getLong(msg, 24, 8), msg);

			Hashtable<String, String> openFiles = new Hashtable<String, String>();
			Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();
			String lastFileId = null;

			for (byte[] req : requests) {
				try {
					int command = (int) getLong(req, 12, 2);
					byte[] resp = responses.get(getLong(req, 24, 8));
					boolean success = resp != null && getLong(resp, 8, 4) == 0;
					String fileId = null;
					if (command == SMB2_CREATE) {
						if (success) {
							fileId = Hex.toHexString(resp, 64 + 64, 16);
							int nameOffset = (int) getLong(req, 64 + 44, 2);
							int nameLength = (int) getLong(req, 64 + 46, 2);
							String name = new String(req, nameOffset, nameLength, StandardCharsets.UTF_16LE);
							openFiles.put(fileId, name.replace('\\', '_').replace('/', '_'));
						}
						lastFileId = fileId;
					} else if (command == SMB2_READ || command == SMB2_WRITE || command == SMB2_CLOSE) {
						int idOffset = command == SMB2_CLOSE ? 64 + 8 : 64 + 16;
						// in a compound chain a related request stands for the file of the one before
						if ((getLong(req, 16, 4) & SMB2_FLAGS_RELATED_OPERATIONS) != 0 && lastFileId != null)
							fileId = lastFileId;
						else
							fileId = Hex.toHexString(req, idOffset, 16);
						lastFileId = fileId;
						String name = openFiles.get(fileId);
						if (name == null) {
							// opened before the capture started: named after its FileId
							name = fileId;
						}
						if (command == SMB2_CLOSE) {
							openFiles.remove(fileId);
						} else if (command == SMB2_WRITE) {
							int dataOffset = (int) getLong(req, 64 + 2, 2);
							int length = (int) getLong(req, 64 + 4, 4);
							long offset = getLong(req, 64 + 8, 8);
							files.put(name, putData(files.get(name), offset, req, dataOffset, length));
						} else if (success) {
							int dataOffset = (int) getLong(resp, 64 + 2, 1);
							int length = (int) getLong(resp, 64 + 4, 4);
							long offset = getLong(req, 64 + 8, 8);
							files.put(name, putData(files.get(name), offset, resp, dataOffset, length));
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}

			if (files.size() > 0 && !folder.exists())
				folder.mkdirs();
			Enumeration<String> names = files.keys();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				System.out.println("SMB file " + name + " " + files.get(name).length + " bytes");
				try {
					FileOutputStream fout = new FileOutputStream(new File(folder, name));
					try {
						fout.write(files.get(name));
					} finally {
						fout.close();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	// the SMB2 messages of one direction: NetBIOS session messages, each one or a compound chain
	private static Vector<byte[]> getMessages(byte[] stream) {
		Vector<byte[]> messages = new Vector<byte[]>();
		int pos = 0;
		while (pos + 4 <= stream.length) {
			int end = (int) Math.min(stream.length, pos + 4L + getBigEndian(stream, pos + 1, 3));
			int start = pos + 4;
			while (start + 64 <= end && (stream[start] & 0xFF) == 0xFE && stream[start + 1] == 'S'
					&& stream[start + 2] == 'M' && stream[start + 3] == 'B') {
				long next = getLong(stream, start + 20, 4);
				int msgEnd = next == 0 ? end : (int) Math.min(end, start + next);
				messages.add(Arrays.copyOfRange(stream, start, msgEnd));
				if (next == 0)
					break;
				start = msgEnd;
			}
			pos = end;
		}
		return messages;
	}

	// the bytes at their offset in the file, which grows as needed
	private static byte[] putData(byte[] file, long offset, byte[] data, int start, int length) {
		length = Math.max(0, Math.min(length, data.length - start));
		if (file == null)
			file = new byte[0];
		if (offset + length > file.length)
			file = Arrays.copyOf(file, (int) (offset + length));
		System.arraycopy(data, start, file, (int) offset, length);
		return file;
	}

	// little-endian, as SMB2 fields are
	private static long getLong(byte[] data, int start, int size) {
		long value = 0;
		for (int i = size - 1; i >= 0; i--)
			value = (value << 8) | (data[start + i] & 0xFF);
		return value;
	}

	private static long getBigEndian(byte[] data, int start, int size) {
		long value = 0;
		for (int i = 0; i < size; i++)
			value = (value << 8) | (data[start + i] & 0xFF);
		return value;
	}

}
