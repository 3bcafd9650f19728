package com.renvevan.vnfs.reconstruction.app.lisprobe;

import com.renvevan.vnfs.reconstruction.app.ipprobe.MetaFileAttribute;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.TcpPacket;

public class Asn1GprsIPCC {
	MetaFileAttribute attrib;
	File rawFile;
	int targetDirection=0;
	public static Timestamp beginTimestamp=null;
	public static Timestamp endTimestamp = null;
	public static long endSequence =0;
	public Asn1GprsIPCC(MetaFileAttribute attrib, File pcapFile) {
		this.attrib = attrib;
		this.rawFile = pcapFile;
	}

	public void flush(OutputStream fout) throws Exception {

		long seq = 0;
		long lastCcSequence[] = new long[2];
		long lastPacketSequence[] = new long[2];
		int lastPacketLength[] = new int[2];
		int currPacketLength = 0;
		int direction = 0;
		int srcPort = 0;
		int dstPort = 0;

		PcapHandle handle = null;
		Timestamp timestamp = null;
		Packet packet = null;
		byte[] packetArr = null;
		int len = 0;
		try {
			handle = Pcaps.openOffline(rawFile.getCanonicalPath());

			if (handle == null) {
				System.out.println("ERROR while opening file : " + rawFile.getCanonicalPath());
				return;
			}
			while ((packet = handle.getNextPacketEx()) != null) {
				Packet payLoad = packet.getPayload();
				if (payLoad != null) {
					TcpPacket p = payLoad.get(TcpPacket.class);
					IpPacket ipP = payLoad.get(IpPacket.class);
					if (ipP == null) continue;
					String srcIp = ipP.getHeader().getSrcAddr().getHostAddress();
					String destIp = ipP.getHeader().getDstAddr().getHostAddress();
					
					if (attrib.Target_IP_Address.equals(srcIp))
						targetDirection = 0;
					else if (attrib.Target_IP_Address.equals(destIp))
						targetDirection = 1;
					else if (attrib.Other_IP_Address.equals(srcIp))
						targetDirection = 1;
					else if (attrib.Other_IP_Address.equals(destIp))
						targetDirection = 0;
					
					
					timestamp = handle.getTimestamp();
					if (beginTimestamp == null) {
						beginTimestamp = timestamp;
					}
					else
						endTimestamp = timestamp;
					packetArr = ipP.getRawData();
					sendPacket(packetArr, fout, seq, timestamp);
					seq++;
				}

			}
		} catch (java.io.EOFException e) {
			System.out.println("EOF");
		} catch (Exception e) {
			if (handle != null) handle.close();
			throw e;
		}

		if (handle != null)
			handle.close();
	}

	private byte[] getNeidIp(String neid) {

		String[] neidAr = neid.split("\\.");
		int f1 = Integer.parseInt(neidAr[0]);
		int f2 = Integer.parseInt(neidAr[1]);
		int f3 = Integer.parseInt(neidAr[2]);
		int f4 = Integer.parseInt(neidAr[3]);

		byte[] ar = new byte[4];
		ar[0] = (byte) f1;
		ar[1] = (byte) f2;
		ar[2] = (byte) f3;
		ar[3] = (byte) f4;

		return ar;
	}

	private void sendPacket(byte[] rawData, OutputStream fout, long seq, Timestamp timestamp) throws Exception {

		ASN1EncodableVector ccPayloadValues = new ASN1EncodableVector();
		ASN1EncodableVector ccPayload = new ASN1EncodableVector();
		ASN1EncodableVector vectPsPdu = new ASN1EncodableVector();
		ASN1EncodableVector vectPsHeader = new ASN1EncodableVector();
		ASN1EncodableVector vectNeIdIp = new ASN1EncodableVector();
		ASN1EncodableVector vectCin = new ASN1EncodableVector();
		ASN1EncodableVector vectNI = new ASN1EncodableVector();
		ASN1EncodableVector vectMicroSecondTimeStamp = new ASN1EncodableVector();
		DERTaggedObject timeStampQualifier = null;
		Date d = new Date(timestamp.getTime());
		timeStampQualifier = new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(1));

		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(0)));

		Calendar time = Calendar.getInstance();
		time.setTime(d);

		long curr_time_millis = System.currentTimeMillis();
		if (curr_time_millis > 0) {
			vectMicroSecondTimeStamp
					.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERInteger(curr_time_millis / 1000000)));
			vectMicroSecondTimeStamp
					.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger(curr_time_millis % 1000000)));
		} else {
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERInteger(0)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger(0)));
		}

		byte neidIp[] = getNeidIp(attrib.NEID);

		// CIN is taken from the last 7 digits
		int cinIndex = Math.max(0, attrib.CIN.length() - 7);
		String cinValue = attrib.CIN.substring(cinIndex);
		long cin = Long.parseLong(cinValue);
		// lawInterfaceOperatorIdentifier
		String operatorIdentifier = attrib.NID;

		if (attrib.NID.contains("-"))
			operatorIdentifier = attrib.NID.split("-")[1];
		else if (DecoderThread.isDigit(operatorIdentifier)) {
			if (operatorIdentifier.length() > 5)
				operatorIdentifier = operatorIdentifier.substring(attrib.NID.length() - 4);
		} else
			operatorIdentifier = "00";

		vectNI.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEROctetString(operatorIdentifier.getBytes())));
		vectNI.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.NEID.getBytes())));

		vectCin.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERSequence(vectNI)));

		vectCin.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger((int) (cin% 294967295))));

		endSequence = seq;
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 0, new ASN1ObjectIdentifier("0.4.0.2.2.5.1.9")));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.LIID.getBytes())));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 3, new DERSequence(vectCin)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 4, new DERInteger(seq)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 5, new DERGeneralizedTime(timestamp)));

		ccPayload = getCCPayLoad(rawData, timestamp);
		ccPayloadValues
				.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(new DERSequence(ccPayload))));

		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(vectPsHeader)));
		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERSet(ccPayloadValues)));

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream dout = new ASN1OutputStream(bOut);
		dout.writeObject(new DERSequence(vectPsPdu));
		dout.close();

		// each encoded PDU is preceded by a record separator
		fout.write("\r\n@**@\r\n".getBytes());
		fout.write(bOut.toByteArray());

	}

	public DERTaggedObject getHI1Operation(MetaFileAttribute attribute) {
		Date d = new Date(System.currentTimeMillis());
		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(0)));

		ASN1EncodableVector vectHi1Notification = new ASN1EncodableVector();
		vectHi1Notification
				.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.LIID.getBytes())));
		vectHi1Notification.add(new DERTaggedObject(DecoderThread.explicit, 3, new DERSequence(vectTime)));

		return new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(vectHi1Notification));
	}

	private ASN1EncodableVector getCCPayLoad(byte[] rawData, Timestamp timestamp) {
		Date d = new Date(timestamp.getTime());
		ASN1EncodableVector ccPayload = new ASN1EncodableVector();

		DERTaggedObject timeStampQualifier = new DERTaggedObject(DecoderThread.explicit, 0, new DEREnumerated(2));
		ASN1EncodableVector ccContents = getIpCC(rawData);

		ccPayload.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEREnumerated(targetDirection)));
		ccPayload.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERGeneralizedTime(d)));
		DERTaggedObject cc = new DERTaggedObject(DecoderThread.explicit, 2, new DERSequence(ccContents));
		ccPayload.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERSet(cc)));

		return ccPayload;
	}

	public ASN1EncodableVector getIpCC(byte[] rawData) {

		ASN1EncodableVector ipCC = new ASN1EncodableVector();
		ASN1EncodableVector ipCCContents = new ASN1EncodableVector();

		//full Packet
		 ipCCContents.add(new DERTaggedObject(DecoderThread.explicit, 0,new  DEROctetString(rawData)));

		 ipCC.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEROctetString(getRelativeOid("5.3.6.2"))));
		ipCC.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERSet(ipCCContents)));

		return ipCC;
	}

	public byte[] getRelativeOid(String oid) {
		String[] ar = oid.split("\\.");
		byte n0 = Byte.parseByte(ar[0]);
		byte n1 = Byte.parseByte(ar[1]);
		byte n2 = Byte.parseByte(ar[2]);
		byte n3 = Byte.parseByte(ar[3]);

		return new byte[] { n0, n1, n2, n3 };
	}

}
