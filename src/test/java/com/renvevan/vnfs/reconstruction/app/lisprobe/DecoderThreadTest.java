package com.renvevan.vnfs.reconstruction.app.lisprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvevan.lisparser.util.TBCDUtil;
import com.renvevan.vnfs.reconstruction.apps.Reconstructor;
import com.renvevan.vnfs.reconstruction.ip.CaptureWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the lis mode as Reconstructor starts it: settings file and net.conf.d in the working dir (target/test-run)
public class DecoderThreadTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String IP = "1000000010", CS = "2000000021", OPEN = "3000000030", MAIL = "4000000040", CS2 = "5000000051";
	static final String L2 = "6000000060", ARP_IP = "7000000070", ARP_MAIL = "8000000080", CS3 = "9000000091";
	static final String COMMON = "Time Stamp : 1700000000\nCIN : 991234567\nNID : LEA-42\nNEID : 10.1.1.1\n";
	static final String CS_META = "Type of session : CS\nLIID : LIID-CS\n" + COMMON
			+ "From USER : sip:+4930123@ims.example\nTo PASS : tel:+49-40-5678\nTarget Name : 4930123\n";
	static File input, thread0, thread1, sendFolder;
	static ServerSocket listener;
	static Vector<byte[]> packets = new Vector<>();

	@BeforeClass
	public static void startLisMode() throws Exception {
		input = tmp.newFolder("in");
		thread0 = tmp.newFolder("thread0");
		thread1 = tmp.newFolder("thread1");
		sendFolder = tmp.newFolder("send");
		write(new File("lis.probe.recon.settings.txt"), "storageFlushTimeOutInMins:=5\r\nthread0:=" + thread0 + ",0\r\nthread1:=" + thread1
				+ ",1,5\r\nmergecapPath:=/usr/bin/mergecap\r\ninputFolder:=" + input
				+ "\r\nendOfSession:=E.pcap\r\nmetaFileExtension:=txt\r\nrawFileExtension:=pcap\r\n");

		// IP/TCP session in two pieces
		piece(IP, "1", tcp(49152, 80, 1, "GET / HTTP/1.1\r\n\r\n"), "Type of session : IP\nLIID : LIID-IP\n" + COMMON
				+ "Target IP Address : 10.0.0.1\nTarget Port : 49152\nOther IP Address : 10.0.0.2\n"
				+ "Other Port : 80\nProtocol : http\nReceived Octets : 100\n");
		piece(IP, "E", tcp(80, 49152, 2, "HTTP/1.1 200 OK\r\n\r\n"), "Session Duration : 4\nReceived Octets : 50\n");
		// circuit-switched call in two pieces
		piece(CS, "1", tcp(5000, 5001, 3, "voice"), CS_META);
		piece(CS, "E", tcp(5000, 5001, 4, "voice"), "Session Duration : 3725\n");
		// no end piece yet
		piece(OPEN, "1", tcp(1, 2, 5, "x"), "Type of session : IP\n");

		listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(20000);
		new File("net.conf.d").mkdirs();
		write(new File("net.conf.d/lis-cc-test.cfg"), "id=8\nprotocolType=SENDER_NONE\nremoteServerIP=127.0.0.1\n"
				+ "remoteListenerPort=" + listener.getLocalPort() + "\nremoteUID=\nremotePassword=\nremoteRootPath=\n"
				+ "timeout=5000\nlocalRootPath=" + sendFolder + "\nlocalServerIP=127.0.0.1\nlocalListenerPort=\n"
				+ "createRemoteFolder=false\n");

		Reconstructor.main(new String[] { "lis" });
	}

	// the services have read them; no later run should start them again
	@AfterClass
	public static void removeConfigs() {
		new File("net.conf.d/lis-cc-test.cfg").delete();
		new File("lis.probe.recon.settings.txt").delete();
	}

	@Test
	public void lisModeWritesIriAndCcOfFinishedSessions() throws Exception {
		// IP session: IRI BEGIN and END around one CC PDU per packet of both pieces
		Vector<ASN1Sequence> iri = pdus(Files.readAllBytes(output(thread0, IP + ".iri").toPath()), false);
		Vector<ASN1Sequence> cc = pdus(Files.readAllBytes(output(thread0, IP + ".cc").toPath()), true);
		assertEquals(2, iri.size());
		assertEquals(4, cc.size());
		check(iri.get(0), "LIID-IP", 0, 1);
		check(iri.get(1), "LIID-IP", 3, 2);
		// microSecondTimeStamp: Time Stamp, + Session Duration at the END
		assertEquals(1700000000000000L, micros(iri.get(0)));
		assertEquals(1700000004000000L, micros(iri.get(1)));
		assertEquals(5, LISProbeSettingsAttrib.storageFlushTimeOutInMins);
		byte[] all = new byte[0];
		for (int i = 0; i < cc.size(); i++) {
			check(cc.get(i), "LIID-IP", i, -1);
			all = concat(all, cc.get(i).getEncoded());
		}
		for (int i = 0; i < 4; i++)
			assertTrue("packet " + i, indexOf(all, packets.get(i)) >= 0);
		assertTrue("IPCC object id 5.3.6.2", indexOf(all, new byte[] { (byte) 0x80, 4, 5, 3, 6, 2 }) > 0);

		// CS session: IRI BEGIN and END only, parties as TBCD behind 0x80
		iri = pdus(Files.readAllBytes(output(thread1, CS + ".iri").toPath()), false);
		assertEquals(2, iri.size());
		check(iri.get(0), "LIID-CS", 0, 1);
		check(iri.get(1), "LIID-CS", 0, 2);
		assertEquals(1700003725000000L, micros(iri.get(1)));
		byte[] from = concat(new byte[] { (byte) 0x80 }, TBCDUtil.parseTBCD("4930123"));
		byte[] to = concat(new byte[] { (byte) 0x80 }, TBCDUtil.parseTBCD("49405678"));
		assertTrue(indexOf(iri.get(0).getEncoded(), from) > 0 && indexOf(iri.get(1).getEncoded(), to) > 0);
		assertFalse(new File(output(thread1, CS + ".iri").getParentFile(), CS + ".cc").exists());
	}

	@Test
	public void endIriCarriesTheLastCcSequenceOfItsOwnSession() throws Exception {
		output(thread0, IP + ".iri");
		output(thread1, CS + ".iri");
		// after the IP session, a mail session whose E piece has an empty value; after it, a CS session
		late(MAIL, tcp(40000, 25, 6, "MAIL FROM:<a@b.example>\r\n"), "Type of session : IP\nLIID : LIID-MAIL\n" + COMMON
				+ "Protocol : smtp\nSession Duration :\nCIN :\n");
		Vector<ASN1Sequence> cc = pdus(Files.readAllBytes(output(thread0, MAIL + ".cc").toPath()), true);
		Vector<ASN1Sequence> iri = pdus(Files.readAllBytes(output(thread0, MAIL + ".iri").toPath()), false);
		check(iri.get(1), "LIID-MAIL", cc.size() - 1, 2);
		late(CS2, tcp(5000, 5001, 7, "voice"), CS_META);
		check(pdus(Files.readAllBytes(output(thread1, CS2 + ".iri").toPath()), false).get(1), "LIID-CS", 0, 2);
	}

	@Test
	public void nonIpFramesAndOddMetaValues() throws Exception {
		output(thread0, IP + ".iri");
		// IP session without NEID and a bad Session Duration, a mail session, an L2 session, each ARP first
		late(ARP_IP, arpFirst(), "Type of session : IP\nLIID : LIID-ARP\nTime Stamp : 1700000000\nCIN : 991234567\n"
				+ "Target IP Address : 10.0.0.1\nTarget Port : 49152\nOther IP Address : 10.0.0.2\nOther Port : 80\n"
				+ "Protocol : http\nSession Duration : 4s\n");
		late(ARP_MAIL, arpFirst(), "Type of session : IP\nLIID : LIID-AM\n" + COMMON + "Protocol : smtp\n");
		late(L2, arpFirst(), "Type of session : L2\nLIID : LIID-L2\n" + COMMON + "Target IP Address : 10.0.0.1\n"
				+ "Received Octets : 3000000000\n");
		Vector<ASN1Sequence> iri = pdus(Files.readAllBytes(output(thread0, ARP_IP + ".iri").toPath()), false);
		assertEquals("192.168.2.77", new String(ASN1OctetString.getInstance(at(at(at(at(iri.get(0), 1), 3), 0), 1), false).getOctets()));
		assertEquals(2, pdus(Files.readAllBytes(output(thread0, ARP_IP + ".cc").toPath()), true).size());
		assertEquals(2, pdus(Files.readAllBytes(output(thread0, ARP_MAIL + ".cc").toPath()), true).size());
		assertEquals(2, pdus(Files.readAllBytes(output(thread0, L2 + ".cc").toPath()), true).size());

		// L2 IRI: times of the first and last frame; no empty Target MAC [5], octets past int range
		iri = pdus(Files.readAllBytes(output(thread0, L2 + ".iri").toPath()), false);
		assertEquals(1700000000000000L, micros(iri.get(0)));
		assertEquals(1700000002000000L, micros(iri.get(1)));
		ASN1Sequence l2 = seq(at(at(at(seq(at(at(iri.get(0), 2), 0)).getObjectAt(0), 2), 6), 1));
		assertEquals(5, l2.size());
		assertEquals(3000000000L, ASN1Integer.getInstance(at(l2, 13), false).getValue().longValue());

		// a CS session whose record fails stays in the input folder; with the Time Stamp mended it goes, short CIN and all
		String meta = CS_META.replace("CIN : 991234567", "CIN : 1234");
		byte[] pcap = tcp(5000, 5001, 8, "voice");
		late(CS3, pcap, meta.replace("Time Stamp : 1700000000", "Time Stamp : soon"));
		Thread.sleep(2500);
		assertNull(find(thread1, CS3 + ".iri"));
		assertTrue(new File(input, CS3 + "_E.pcap").exists());
		late(CS3, pcap, meta);
		iri = pdus(Files.readAllBytes(output(thread1, CS3 + ".iri").toPath()), false);
		assertEquals(1234, ASN1Integer.getInstance(at(at(at(iri.get(1), 1), 3), 1), false).getValue().intValue());
	}

	// a TCP exchange behind an ARP request
	static byte[] arpFirst() throws Exception {
		CaptureWriter cw = new CaptureWriter();
		cw.arp("10.0.0.1", "10.0.0.2");
		cw.tcp("10.0.0.1", 40000, "10.0.0.2", 25, 1, "a".getBytes());
		cw.tcp("10.0.0.2", 25, "10.0.0.1", 40000, 2, "b".getBytes());
		return cw.toPcap();
	}

	// the PS-PDU header's microSecondTimeStamp [7] in microseconds
	static long micros(ASN1Sequence pdu) {
		ASN1TaggedObject t = at(at(pdu, 1), 7);
		return ASN1Integer.getInstance(at(t, 0), false).getValue().longValue() * 1000000
				+ ASN1Integer.getInstance(at(t, 1), false).getValue().longValue();
	}

	// an end piece put in the input folder while the lis mode runs, its meta first
	static void late(String session, byte[] pcap, String meta) throws Exception {
		File stage = tmp.newFolder();
		Files.write(new File(stage, session + "_E.pcap").toPath(), pcap);
		write(new File(stage, session + "_E.txt"), meta);
		for (String name : new String[] { session + "_E.txt", session + "_E.pcap" })
			Files.move(new File(stage, name).toPath(), new File(input, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	public void unfinishedSessionIsLeftWaiting() throws Exception {
		output(thread0, IP + ".cc");
		output(thread1, CS + ".iri");
		Thread.sleep(1500);
		String[] left = input.list();
		java.util.Arrays.sort(left);
		assertArrayEquals(new String[] { OPEN + "_1.pcap", OPEN + "_1.txt" }, left);
		assertNull(find(thread0, OPEN + ".iri"));
	}

	@Test
	public void tcpSenderDeliversCcPduByPdu() throws Exception {
		File ccFile = output(thread0, IP + ".cc");
		byte[] written = Files.readAllBytes(ccFile.toPath());
		File copy = tmp.newFile();
		Files.write(copy.toPath(), written);
		Files.move(copy.toPath(), new File(sendFolder, ccFile.getName()).toPath(), StandardCopyOption.ATOMIC_MOVE);

		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try (Socket socket = listener.accept(); InputStream in = socket.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) >= 0;)
				received.write(buf, 0, n);
		}
		// the PDUs, one after the other, without the separators
		assertEquals(pdus(written, true), pdus(received.toByteArray(), false));
	}

	@Test
	public void phoneNumbersAndDigits() {
		assertEquals("4930123", DecoderThread.getPhoneNumber("sip:+4930123@host"));
		assertEquals("4930123", DecoderThread.getPhoneNumber("tel:+49-30-123;phone-context=x"));
		assertEquals("4930123", DecoderThread.getPhoneNumber("\"Bob 2\" <sip:4930123@host;user=phone>;tag=7"));
		assertEquals("4930123", DecoderThread.getPhoneNumber("+49 (30) 123"));
		assertEquals("*100#", DecoderThread.getPhoneNumber("sip:*100#@host"));
		assertEquals("", DecoderThread.getPhoneNumber("sip:alice@host"));
		assertTrue(DecoderThread.isDigit("20456"));
		assertFalse(DecoderThread.isDigit("LEA42"));
		assertFalse(DecoderThread.isDigit(""));
	}

	// PS-PDU: [1] header { [1] LIID, [4] sequence number }, IRI payload [2] { [0] { { [0] IRI type } } }
	static void check(ASN1Sequence pdu, String liid, int seq, int iriType) {
		ASN1TaggedObject header = at(pdu, 1);
		assertEquals(liid, new String(ASN1OctetString.getInstance(at(header, 1), false).getOctets()));
		assertEquals(seq, ASN1Integer.getInstance(at(header, 4), false).getValue().intValue());
		if (iriType > 0) {
			ASN1Encodable payload = seq(at(at(pdu, 2), 0)).getObjectAt(0);
			assertEquals(iriType, ASN1Enumerated.getInstance(at(payload, 0), false).getValue().intValue());
		}
	}

	static ASN1Sequence seq(ASN1Encodable o) {
		return o instanceof ASN1TaggedObject ? ASN1Sequence.getInstance((ASN1TaggedObject) o, false)
				: ASN1Sequence.getInstance(o);
	}

	static ASN1TaggedObject at(ASN1Encodable o, int tag) {
		for (ASN1Encodable e : seq(o).toArray())
			if (e instanceof ASN1TaggedObject && ((ASN1TaggedObject) e).getTagNo() == tag)
				return (ASN1TaggedObject) e;
		throw new AssertionError("no [" + tag + "] in " + o);
	}

	static Vector<ASN1Sequence> pdus(byte[] data, boolean separated) throws Exception {
		Vector<ASN1Sequence> list = new Vector<>();
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		while (bin.available() > 0) {
			if (separated) {
				byte[] sep = new byte[8];
				bin.read(sep);
				assertEquals("\r\n@**@\r\n", new String(sep));
			}
			list.add(ASN1Sequence.getInstance(new ASN1InputStream(bin).readObject()));
		}
		return list;
	}

	static byte[] tcp(int srcPort, int dstPort, long seq, String payload) throws Exception {
		CaptureWriter cw = new CaptureWriter();
		cw.tcp("10.0.0.1", srcPort, "10.0.0.2", dstPort, seq, payload.getBytes());
		cw.tcp("10.0.0.2", dstPort, "10.0.0.1", srcPort, seq + 100, CaptureWriter.ACK, new byte[0]);
		packets.addAll(cw.getPackets());
		return cw.toPcap();
	}

	static void piece(String session, String piece, byte[] pcap, String meta) throws Exception {
		Files.write(new File(input, session + "_" + piece + ".pcap").toPath(), pcap);
		write(new File(input, session + "_" + piece + ".txt"), meta);
	}

	static void write(File file, String text) throws Exception {
		FileWriter fw = new FileWriter(file);
		fw.write(text);
		fw.close();
	}

	// waits up to 20 s for the decoder's output
	static File output(File folder, String name) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			File file = find(folder, name);
			if (file != null && file.length() > 0)
				return file;
		}
		throw new AssertionError(name + " not written under " + folder);
	}

	static File find(File folder, String name) throws Exception {
		return Files.walk(folder.toPath()).map(p -> p.toFile()).filter(f -> f.getName().equals(name)).findFirst()
				.orElse(null);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++)
			if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}
}
