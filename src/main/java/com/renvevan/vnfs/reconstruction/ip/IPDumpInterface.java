/*
 * Scans a raw byte dump for IPv4 and IPv6 packets carrying TCP or UDP, accepting a candidate only
 * when its length fields fit and its checksums pass, or when one of the relaxed rules applies.
 * extractAllDataFiles loads the whole file and slides over it one byte at a time. Each accepted
 * packet goes to verifyRecursive, which looks for a further valid packet nested inside it, so only
 * the innermost packet found is parsed, by handleTCPPacket or handleUDPPacket. Those parsers feed
 * payloads into Session objects kept in a Hashtable keyed by addresses, ports and protocol. init
 * should run first to load the static checksum flags, which otherwise stay true.
 */
package com.renvevan.vnfs.reconstruction.ip;

import com.renvevan.vnfs.reconstruction.ip.util.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class IPDumpInterface {

	/**
	 * Relative path, so it is resolved against the process working directory.
	 */
	private static final String settingsFileName = "frame.picker.settings.cfg";

	/**
	 * When false, UDP packets are accepted if the UDP length field equals the L4 length, even if
	 * the checksum does not match.
	 */
	private static boolean verifyUDPL4CheckSum = true;
	/**
	 * When false, verifyL4Chksum returns true for any protocol-6 pseudo-header without summing.
	 */
	private static boolean verifyTCPL4CheckSum = true;
	/**
	 * When false, only headers whose checksum field is zero skip the sum; a nonzero checksum is
	 * still checked.
	 */
	private static boolean verifyIPCheckSum = true;

	/**
	 * If the file is absent, creates it with all three flags true, then reads key=value lines.
	 * Unknown lines are ignored. Boolean.parseBoolean turns any value other than "true"
	 * (case-insensitive) into false. On an exception the trace is printed and the flags not yet
	 * read keep their earlier values.
	 */
	public static void init() {

		try {
			File file = new File(settingsFileName);
			if (!file.exists()) {
				FileWriter fw = new FileWriter(file);
				fw.write("verifyUDPL4CheckSum=true\r\n" + "verifyTCPL4CheckSum=true\r\n" + "verifyIPCheckSum=true");

				fw.close();
			}
			FileReader fr = new FileReader(settingsFileName);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Trimming lets keys be indented or have trailing spaces, for example "
				// verifyIPCheckSum=false " still matches.
				line = line.trim();
				if (line.startsWith("verifyUDPL4CheckSum=")) {
					verifyUDPL4CheckSum = Boolean.parseBoolean(line.replace("verifyUDPL4CheckSum=", ""));
				} else if (line.startsWith("verifyTCPL4CheckSum=")) {
					verifyTCPL4CheckSum = Boolean.parseBoolean(line.replace("verifyTCPL4CheckSum=", ""));
				} else if (line.startsWith("verifyIPCheckSum=")) {
					verifyIPCheckSum = Boolean.parseBoolean(line.replace("verifyIPCheckSum=", ""));
				}
			}

			br.close();
			fr.close();

		} catch (Exception exp) {

			exp.printStackTrace();
		}

	}

	/**
	 * Reads the 4 address bytes at offsets 12..15 big-endian into ip[0]. Callers pass startIndex+4
	 * for the destination, which reads offsets 16..19. Masking with 0xFF stops negative bytes from
	 * sign-extending: C0 A8 00 01 gives 0xC0A80001. Slots 1..3 are zeroed so IPv4 keys are not
	 * built from stale values.
	 */
	public static void fillIPV4(long[] ip, byte[] data, int startIndex) {

		ip[0] = (0x000000FF & (long) data[startIndex + 12]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 13]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 14]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 15]);

		ip[1] = 0;
		ip[2] = 0;
		ip[3] = 0;

	}

	/**
	 * Packs the 16 bytes at offsets 8..23 into four 32-bit words, one per slot. Callers pass
	 * startIndex+16 for the destination, which reads bytes 24..39.
	 */
	public static void fillIPV6(long[] ip, byte[] data, int startIndex) {

		ip[0] = (0x000000FF & (long) data[startIndex + 8]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 9]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 10]);
		ip[0] <<= 8;
		ip[0] |= (0x000000FF & (long) data[startIndex + 11]);

		ip[1] = (0x000000FF & (long) data[startIndex + 12]);
		ip[1] <<= 8;
		ip[1] |= (0x000000FF & (long) data[startIndex + 13]);
		ip[1] <<= 8;
		ip[1] |= (0x000000FF & (long) data[startIndex + 14]);
		ip[1] <<= 8;
		ip[1] |= (0x000000FF & (long) data[startIndex + 15]);

		ip[2] = (0x000000FF & (long) data[startIndex + 16]);
		ip[2] <<= 8;
		ip[2] |= (0x000000FF & (long) data[startIndex + 17]);
		ip[2] <<= 8;
		ip[2] |= (0x000000FF & (long) data[startIndex + 18]);
		ip[2] <<= 8;
		ip[2] |= (0x000000FF & (long) data[startIndex + 19]);

		ip[3] = (0x000000FF & (long) data[startIndex + 20]);
		ip[3] <<= 8;
		ip[3] |= (0x000000FF & (long) data[startIndex + 21]);
		ip[3] <<= 8;
		ip[3] |= (0x000000FF & (long) data[startIndex + 22]);
		ip[3] <<= 8;
		ip[3] |= (0x000000FF & (long) data[startIndex + 23]);

	}

	/**
	 * length is the whole IP packet length. Builds numeric addresses for the session key and
	 * printable ones for the endpoint labels.
	 */
	private static void handleUDPPacket(byte[] data, int startIndex, int length, Hashtable<String, Session> table) {

		// Determine IP first
		// can be IPV4 or IPV6
		// IPV4 is 20 bytes
		// IPV6 is 40 bytes

		long srcIP[] = new long[4];
		long dstIP[] = new long[4];
		String sSrcIp = "";
		String sDstIp = "";
		int srcPort = 0;
		int dstPort = 0;

		int payloadOffset = 0;

		// The high nibble of the first byte is the IP version; 6 selects the fixed 40-byte IPv6
		// header.
		if ((data[startIndex] & 0x00F0) == 0x0060) {

			payloadOffset = 40;

			fillIPV6(srcIP, data, startIndex);
			fillIPV6(dstIP, data, startIndex + 16);

			// getByAddress only rejects a wrong array length. If it fails, the empty catch leaves
			// the label strings as "".
			try {
				InetAddress in = InetAddress.getByAddress(Arrays.copyOfRange(data, startIndex + 8, startIndex + 24));
				sSrcIp = in.getHostAddress();

				in = InetAddress.getByAddress(Arrays.copyOfRange(data, startIndex + 24, startIndex + 40));
				sDstIp = in.getHostAddress();

			} catch (Exception exp) {

			}

		} else {

			// IHL counts 32-bit words, so a first byte of 0x45 gives a 20-byte header.
			payloadOffset = 4 * (data[startIndex] & 0xF);
			fillIPV4(srcIP, data, startIndex);
			fillIPV4(dstIP, data, startIndex + 4);

			try {
				InetAddress in = InetAddress.getByAddress(Arrays.copyOfRange(data, startIndex + 12, startIndex + 16));
				sSrcIp = in.getHostAddress();

				in = InetAddress.getByAddress(Arrays.copyOfRange(data, startIndex + 16, startIndex + 20));
				sDstIp = in.getHostAddress();

			} catch (Exception exp) {

			}
		}

		startIndex += payloadOffset;

		// Big-endian 16-bit ports: bytes 0x01 0xBB give 443.
		srcPort = 256 * (0x00FF & (int) data[startIndex + 0]) + (0x00FF & (int) data[startIndex + 1]);
		dstPort = 256 * (0x00FF & (int) data[startIndex + 2]) + (0x00FF & (int) data[startIndex + 3]);

		String sessKey = Session.generateKey(srcIP, srcPort, dstIP, dstPort, Session.PROTOCOL_UDP);

		Session sess = null;
		// Get-or-create: later packets with the same key reuse and extend the same Session.
		if (table.containsKey(sessKey) == false) {
			sess = new Session(srcIP, srcPort, dstIP, dstPort, Session.PROTOCOL_UDP);
			table.put(sessKey, sess);
		} else
			sess = table.get(sessKey);

		// UDP header is a fixed 8 bytes. An IPv4 packet of length 100 with a 20-byte header leaves
		// 100-28 = 72 payload bytes.
		int offset = 8;

		startIndex += offset;

		// startIndex now points at the first payload byte. The UDP overload receives
		// "address@port" labels for both ends.
		sess.assemble(length - (payloadOffset + offset), startIndex, data, sSrcIp + "@" + srcPort,
				sDstIp + "@" + dstPort);

	}

	/**
	 * Returns the value unchanged on big-endian hosts; otherwise it reverses all 8 bytes of the
	 * long, so 0x1 becomes 0x0100000000000000.
	 */
	public static long htonl(long value) {

		if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
			return value;

		return Long.reverseBytes(value);

	}

	/**
	 * Same header walk as the UDP path, but it builds no printable addresses and reads the TCP
	 * sequence number so the session can place the payload.
	 */
	private static void handleTCPPacket(byte[] data, int startIndex, int length, Hashtable<String, Session> table) {

		// Determine IP first
		// can be IPV4 or IPV6
		// IPV4 is 20 bytes
		// IPV6 is 40 bytes

		String sessKey = null;
		long srcIP[] = new long[4];
		long dstIP[] = new long[4];
		int srcPort = 0;
		int dstPort = 0;
		int payloadOffset = 0;
		long sequence = 0;

		if ((data[startIndex] & 0x00F0) == 0x0060) {// ipv6

			payloadOffset = 40;

			fillIPV6(srcIP, data, startIndex);
			fillIPV6(dstIP, data, startIndex + 16);

		} else {

			payloadOffset = 4 * (data[startIndex] & 0xF);
			fillIPV4(srcIP, data, startIndex);
			fillIPV4(dstIP, data, startIndex + 4);
		}

		startIndex += payloadOffset;

		srcPort = 256 * (0x00FF & (int) data[startIndex + 0]) + (0x00FF & (int) data[startIndex + 1]);
		dstPort = 256 * (0x00FF & (int) data[startIndex + 2]) + (0x00FF & (int) data[startIndex + 3]);

		// Bytes 4..7 of the TCP header, assembled unsigned into a long, range 0..2^32-1.
		sequence = (0x000000FF & (long) data[startIndex + 4]);
		sequence <<= 8;
		sequence |= (0x000000FF & (long) data[startIndex + 5]);
		sequence <<= 8;
		sequence |= (0x000000FF & (long) data[startIndex + 6]);
		sequence <<= 8;
		sequence |= (0x000000FF & (long) data[startIndex + 7]);

		sessKey = Session.generateKey(srcIP, srcPort, dstIP, dstPort, Session.PROTOCOL_TCP);

		Session sess = null;
		if (table.containsKey(sessKey) == false) {
			sess = new Session(srcIP, srcPort, dstIP, dstPort, Session.PROTOCOL_TCP);
			table.put(sessKey, sess);
		} else
			sess = table.get(sessKey);

		// The data-offset nibble counts 32-bit words: 0x50 gives 20 bytes and 0x80 gives 32.
		int offset = 4 * ((data[startIndex + 12] & 0x00F0) >> 4);

		startIndex += offset;

		// Segments with no payload, such as bare ACKs, return here. Their session entry has
		// already been created above.
		if (length - (payloadOffset + offset) <= 0)
			return;

		sess.assemble(length - (payloadOffset + offset), startIndex, data, sequence, srcIP);
	}

	/**
	 * Ones'-complement sum of the header's 16-bit words, with carries folded back in. A correct
	 * header, checksum field included, folds to 0xFFFF. Example fold: 0x2FFFD becomes 0xFFFD + 2 =
	 * 0xFFFF.
	 */
	private static boolean verifyIPHdrChksm(byte[] data, int startIndex, int ipHeaderLen) {

		int cnt = 0;

		int totalSum = 0;

		if (!verifyIPCheckSum) {
			if (data[startIndex + 10] == 0 && data[startIndex + 11] == 0)
				return true;

		}

		// ipHeaderLen is a multiple of 4, so every word pair lies inside the header.
		for (cnt = startIndex; cnt < startIndex + ipHeaderLen; cnt += 2) {
			totalSum += 256 * (0x00FF & (int) data[cnt]) + (0x00FF & (int) data[cnt + 1]);
		}

		while (totalSum > 0xFFFF) {
			int lsb = totalSum & 0xFFFF;
			totalSum >>= 16;
			totalSum += lsb;
		}

		if (totalSum == 0xFFFF)
			return true;

		return false;
	}

	/**
	 * psuedoHeader is the 12-byte IPv4 pseudo-header (source, destination, zero, protocol,
	 * length). It is summed together with the l4len bytes of the segment starting at p, and a
	 * correct segment folds to 0xFFFF.
	 */
	private static boolean verifyL4Chksum(byte[] psuedoHeader, byte[] data, int p, int l4len) {

		if (!verifyTCPL4CheckSum && psuedoHeader[9] == 6)
			return true;

		long totalSum = 0;
		int cnt = 0;

		for (cnt = 0; cnt < psuedoHeader.length; cnt += 2) {
			totalSum += 256 * (0x00FF & (int) psuedoHeader[cnt]) + (0x00FF & (int) psuedoHeader[cnt + 1]);
		}

		// The loop stops before an odd trailing byte and leaves cnt on it. With p=0 and l4len=9 it
		// sums pairs at 0,2,4,6 and exits at 8, so data[8] is added as a high byte padded with
		// zero.
		for (cnt = p; cnt < p + l4len - 1; cnt += 2) {
			totalSum += 256 * (0x00FF & (int) data[cnt]) + (0x00FF & (int) data[cnt + 1]);
		}

		if ((l4len % 2) == 1) {
			totalSum += 256 * (0x00FF & (int) data[cnt]);
		}

		while (totalSum > 0xFFFF) {
			long lsb = totalSum & 0xFFFF;
			totalSum >>= 16;
			totalSum += lsb;
		}

		if (totalSum == 0xFFFF)
			return true;

		return false;

	}

	/**
	 * Holds the whole file in memory. With a caller table, sessions build up across calls and are
	 * not flushed here. Without one, a local table is flushed to outputFolder at the end.
	 */
	public static void extractAllDataFiles(File inputFile, File outputFolder, Hashtable<String, Session> refTable)
			throws Exception {

		byte[] temp = new byte[1024];
		FileInputStream fin = new FileInputStream(inputFile);

		Hashtable<String, Session> table = null;

		if (refTable == null)
			table = new Hashtable<>();
		else
			table = refTable;

		ByteArrayOutputStream boud = new ByteArrayOutputStream();
		int read = 0;
		while ((read = fin.read(temp)) != -1) {
			boud.write(temp, 0, read);
		}

		fin.close();

		if (outputFolder.exists() == false || outputFolder.isDirectory() == false)
			outputFolder.mkdirs();

		byte[] data = boud.toByteArray();
		boud.close();

		int ipHeaderLen = 0;
		int ipPktLen = 0;
		int l4len = 0;
		int protocol = 0;

		try {
			// Any exception inside the loop ends the whole scan. Sessions gathered so far are
			// still flushed afterwards.
			for (int count = 0; count < data.length - 20; count++) {

				if ((data[count] & 0x00F0) == 0x0040) {
					// ipv4
					ipHeaderLen = 4 * (data[count] & 0xF);

					// An IHL below 5 cannot be a real header; the header must also end before the
					// data does.
					if (ipHeaderLen < 20 || count + ipHeaderLen >= data.length)
						continue;

					ipPktLen = (256 * (0x00FF & (int) data[count + 2]) + (0x00FF & (int) data[count + 3]));

					// The total length (bytes 2..3) must exceed the header and lie within the
					// dump.
					if (!(ipPktLen > ipHeaderLen && count + ipPktLen <= data.length))
						continue;

					if (!verifyIPHdrChksm(data, count, ipHeaderLen))
						continue;

					l4len = ipPktLen - ipHeaderLen;

					if (!(data[count + 9] == 6 || data[count + 9] == 17)) // TCP/UDP
						continue;

					// construct psuedo header
					byte[] psuedoHeader = new byte[12];

					// Copies source and destination addresses (bytes 12..19) into the
					// pseudo-header.
					for (int cnt = 0; cnt < 8; cnt++)
						psuedoHeader[cnt] = data[count + 12 + cnt];

					psuedoHeader[8] = 0;
					psuedoHeader[9] = data[count + 9];
					// Big-endian length: an l4len of 300 gives bytes 1 and 44.
					psuedoHeader[10] = (byte) (l4len / 256);
					psuedoHeader[11] = (byte) (l4len % 256);

					boolean isValid = false;

					if (!verifyUDPL4CheckSum && data[count + 9] == 17 && 256
							* (0x00FF & (int) data[count + ipHeaderLen + 4]) + (0x00FF & (int) data[count + ipHeaderLen + 5]) == l4len) {
						isValid = true;
					} else if (verifyL4Chksum(psuedoHeader, data, count + ipHeaderLen, l4len)) {
						isValid = true;
					} else if (data[count + 9] == 17 && count + ipHeaderLen + 8 < data.length
							&& data[count + ipHeaderLen + 6] == 0 && data[count + ipHeaderLen + 7] == 0
							&& 256 * (0x00FF & (int) data[count + ipHeaderLen + 4]) + (0x00FF & (int) data[count + ipHeaderLen + 5]) == l4len) {
						// Fallback for UDP sent with a zero checksum: accepted when the UDP length
						// field equals l4len.
						isValid = true;
					}

					if (isValid) {
						// valid TCP/UDP packet
						boolean istcp = false;

						if (data[count + 9] == 6) {
							istcp = true;
						}

						// The packet may carry another packet inside it; verifyRecursive decides
						// which one gets parsed.
						verifyRecursive(data, count, ipPktLen, istcp, table);

						count += ipPktLen;
						// The decrement cancels the loop's count++, so scanning resumes right
						// after the packet: at 100 with length 60 it continues at 160.
						count--;
					}

				} else if ((data[count] & 0x00F0) == 0x0060) {
					// ipv6
					l4len = (256 * (0x00FF & (int) data[count + 4]) + (0x00FF & (int) data[count + 5]));
					// Bytes 4..5 give the payload length after the fixed 40-byte header. Payloads
					// over 2000 bytes are skipped.
					if (count + 40 + l4len > data.length || l4len > 2000)
						continue;

					protocol = (0x00FF & (int) data[count + 6]);
					// TCP/UDP

					if (data[count + 6] == 6 || data[count + 6] == 17) {
						// Starting at byte 8 covers both addresses and the whole L4 segment.
						// Adding protocol and length completes the IPv6 pseudo-header sum.
						int addChk = 0;
						for (int x = 8; x < 40 + l4len - 1; x += 2) {
							addChk += 256 * (0x00FF & (int) data[count + x]) + (0x00FF & (int) data[count + x + 1]);
						}

						if ((l4len % 2) == 1) {
							// The odd last byte sits at count+40+l4len-1 and is padded as a high
							// byte.
							addChk += 256 * (0x00FF & (int) data[count + 39 + l4len]);
						}

						addChk += protocol;
						addChk += l4len;

						while (addChk > 0xFFFF) {
							int left = addChk & 0xFFFF;
							addChk >>= 16;
							addChk += left;
						}

						if (addChk == 0xFFFF) {
							// valid TCP/UDP packet
							boolean istcp = false;

							if (data[count + 6] == 6) {
								istcp = true;
							}

							verifyRecursive(data, count, l4len + 40, istcp, table);

							count += l4len + 40;
							count--;
						}

					}

				}

			}
		} catch (Exception exp) {

			exp.printStackTrace();
		}

		// A caller-supplied table is left for the caller to flush.
		if (refTable == null)
			closeAllSessions(table, outputFolder);

	}

	/**
	 * Searches the range [startIndex, startIndex+length), beginning 30 bytes in so the outer
	 * packet's own first byte is not matched again. The first valid nested packet is recursed into
	 * and this one is not parsed. If none is found, this packet is parsed as TCP or UDP according
	 * to tcp.
	 */
	private static void verifyRecursive(byte[] data, int startIndex, int length, boolean tcp,
			Hashtable<String, Session> table) {

		int ipHeaderLen;
		int ipPktLen;
		int l4len;
		int protocol;

		boolean containsFrame = false;

		boolean istcp = tcp;

		for (int count = startIndex + 30; count < length + startIndex; count++) {

			if ((data[count] & 0x00F0) == 0x0040) {
				// ipv4
				ipHeaderLen = 4 * (data[count] & 0xF);

				// Bounds are limited to the enclosing packet rather than the whole dump.
				if (ipHeaderLen < 20 || count + ipHeaderLen >= length + startIndex)
					continue;

				ipPktLen = (256 * (0x00FF & (int) data[count + 2]) + (0x00FF & (int) data[count + 3]));

				if (!(ipPktLen > ipHeaderLen && count + ipPktLen <= length + startIndex))
					continue;

				if (!verifyIPHdrChksm(data, count, ipHeaderLen))
					continue;

				l4len = ipPktLen - ipHeaderLen;

				if (!(data[count + 9] == 6 || data[count + 9] == 17)) // TCP/UDP
					continue;

				// construct psuedo header
				byte[] psuedoHeader = new byte[12];

				for (int cnt = 0; cnt < 8; cnt++)
					psuedoHeader[cnt] = data[count + 12 + cnt];

				psuedoHeader[8] = 0;
				psuedoHeader[9] = data[count + 9];
				psuedoHeader[10] = (byte) (l4len / 256);
				psuedoHeader[11] = (byte) (l4len % 256);

				boolean isValid = false;

				if (!verifyTCPL4CheckSum && data[count + 9] == 6 && 256
						* (0x00FF & (int) data[count + ipHeaderLen + 4]) + (0x00FF & (int) data[count + ipHeaderLen + 5]) == l4len) {
					isValid = true;
				}

				else if (!verifyUDPL4CheckSum && data[count + 9] == 17 && 256
						* (0x00FF & (int) data[count + ipHeaderLen + 4]) + (0x00FF & (int) data[count + ipHeaderLen + 5]) == l4len) {
					isValid = true;
				}

				else if (verifyL4Chksum(psuedoHeader, data, count + ipHeaderLen, l4len))
					isValid = true;

				else if (data[count + 9] == 17 && count + ipHeaderLen + 8 < length + startIndex
						&& data[count + ipHeaderLen + 6] == 0 && data[count + ipHeaderLen + 7] == 0
						&& 256 * (0x00FF & (int) data[count + ipHeaderLen + 4]) + (0x00FF & (int) data[count + ipHeaderLen + 5]) == l4len)
					isValid = true;

				if (isValid) {
					// valid TCP/UDP packet nested inside this one

					if (data[count + 9] == 6) {
						istcp = true;
					} else
						istcp = false;

					verifyRecursive(data, count, ipPktLen, istcp, table);

					containsFrame = true;

					// Only the first nested packet is followed; the rest of the outer range is not
					// scanned.
					break;

				}
			} else if ((data[count] & 0x00F0) == 0x0060) {
				// ipv6

				if (count + 40 >= data.length)
					continue;

				l4len = (256 * (0x00FF & (int) data[count + 4]) + (0x00FF & (int) data[count + 5]));
				// A nested IPv6 packet must fit inside its enclosing packet.
				if (count + 40 + l4len > length + startIndex)
					continue;

				protocol = (0x00FF & (int) data[count + 6]);
				// TCP/UDP

				if (data[count + 6] == 6 || data[count + 6] == 17) {
					long addChk = 0;
					for (int x = 8; x < 40 + l4len - 1; x += 2) {
						addChk += (256 * (0x00FF & (int) data[count + x]) + (0x00FF & (int) data[count + x + 1]));
					}

					if ((l4len % 2) == 1) {
						addChk += 256 * (0x00FF & (int) data[count + 39 + l4len]);
					}

					addChk += protocol;
					addChk += l4len;

					while (addChk > 0xFFFF) {
						long left = addChk & 0xFFFF;
						addChk >>= 16;
						addChk += left;
					}

					if (addChk == 0xFFFF) {
						// valid TCP/UDP packet nested inside this one
						boolean istcpt = false;

						if (data[count + 6] == 6) {
							istcpt = true;
						}

						verifyRecursive(data, count, l4len + 40, istcpt, table);

						containsFrame = true;

						break;
					}

				}

			}

		}

		// istcp only changes on a branch that also sets containsFrame, so here it still equals the
		// tcp argument.
		if (!containsFrame) {
			if (istcp == true)
				handleTCPPacket(data, startIndex, length, table);
			else
				handleUDPPacket(data, startIndex, length, table);

		}
	}

	/**
	 * Writes out every session. Hashtable key order is unspecified, so flush order can vary.
	 */
	private static void closeAllSessions(Hashtable<String, Session> table, File outputFolder) {

		Enumeration<String> keys = table.keys();
		while (keys.hasMoreElements()) {

			Session ses = table.get(keys.nextElement());

			ses.flushToDir(outputFolder);

		}

	}

}
