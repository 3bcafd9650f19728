/*
 * Builds one DER-encoded PS-PDU carrying a layer-2 IRI record for an intercepted session and
 * writes it to a stream. The target, LI id, network ids and octet counts come from the
 * MetaFileAttribute. flush calls sendPacket, which builds the header (object id, LI id, CIN from
 * NID/NEID/CIN, sequence number, time, and the time split into seconds and microseconds) and then
 * the payload from getIriL2PayLoad and getL2Iri. For BEGIN the time is the first packet of the
 * pcap, reopened in both sendPacket and getIriL2PayLoad; for END the time and sequence number are
 * the statics in Asn1GprsL2CC; otherwise the current time is used.
 */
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
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.Packet;

/**
 * One instance describes one record, and iriType must be set through a constructor to get BEGIN or
 * END behaviour.
 */
public class Asn1GprsL2IRI {
	MetaFileAttribute attrib;
	File rawFile;
	
	/**
	 * Left at 0 by the (attrib, pcapFile) constructor, which matches none of the constants, so
	 * that instance stamps the current time.
	 */
	int iriType;

	/**
	 * Written as the IRI type enumeration in the payload: BEGIN 1, END 2, CONTINUE 3.
	 */
	public static final int IRI_TYPE_BEGIN		= 1;
	public static final int IRI_TYPE_CONTINUE	= 3;
	public static final int IRI_TYPE_END		= 2;

	public Asn1GprsL2IRI(MetaFileAttribute attrib, File pcapFile) {
		super();
		this.attrib	= attrib;
		this.rawFile = pcapFile;
	}
	public Asn1GprsL2IRI(MetaFileAttribute attrib, int iriType) {
		super();
		this.attrib	= attrib;
		this.iriType = iriType;
	}
	
	public Asn1GprsL2IRI(MetaFileAttribute attrib, int iriType, File pcapFile) {
		super();
		this.attrib	= attrib;
		this.iriType = iriType;
		this.rawFile = pcapFile;
	}

	/**
	 * Reads only the first packet's capture time and then stops. If the file can't be opened, or
	 * it holds no packet, the current time is returned instead of null.
	 */
	public Timestamp getBeginTimestamp(File rawFile) {
		//first get the timestamp of the first packet
		Timestamp beginTimestamp	= null;
		Timestamp timestamp			= null;
		PcapHandle handle			= null;
		Packet packet				= null;
		byte []packetArr			= null;
		int len						= 0;
		long seq					= 0L;

		try {
			handle	= Pcaps.openOffline(rawFile.getCanonicalPath());

			if(handle == null) {
				System.out.println("ERROR while opening file : "+rawFile.getCanonicalPath());
				return null;
			}
			// getNextPacketEx throws at end of file, so an empty capture lands in the catch with
			// beginTimestamp still null.
			while ((packet = handle.getNextPacketEx()) != null) {
				timestamp = handle.getTimestamp();
				beginTimestamp	= timestamp;
				break;
			}
		} catch (Exception e) {
			System.out.println("EOF");
		}

		try { handle.close(); } catch(Exception exp) { };

		if(null == beginTimestamp ) beginTimestamp	= new Timestamp(Calendar.getInstance().getTimeInMillis());

		return beginTimestamp;
	}

	// the end timestamp is tracked by the CC writer
	public Timestamp getEndTimestamp(File rawFile) {
		// The file argument is not read, so the CC writer must have set this static before an END
		// record is built.
		return Asn1GprsL2CC.endTimestamp;
	}

	/**
	 * The sequence number passed here is only a default: sendPacket replaces it for BEGIN and END,
	 * so only other types go out with 0.
	 */
	public void flush(OutputStream fout) throws Exception {
		long seq			= 0L;						

		try {
			sendPacket(fout, seq);
		} catch (Exception e) {
			throw e;
		}


	}

	private byte[] getNeidIp(String neid) {

		String neidAr[]	= neid.split("\\.");
		int f1 = Integer.parseInt(neidAr[0]);
		int f2 = Integer.parseInt(neidAr[1]);
		int f3 = Integer.parseInt(neidAr[2]);
		int f4 = Integer.parseInt(neidAr[3]);

		byte [] ar = new byte[4];
		ar[0] = (byte) f1;
		ar[1] = (byte) f2;
		ar[2] = (byte) f3;
		ar[3] = (byte) f4;

		return ar;
	}

	/**
	 * Builds the PDU from the inside out and writes the whole encoding with one write call, so a
	 * failure during encoding writes nothing to out.
	 */
	private void sendPacket(OutputStream out, long seq) throws Exception {
		ASN1EncodableVector iriPayloadValues	= new ASN1EncodableVector();
		ASN1EncodableVector iriPayload			= new ASN1EncodableVector();
		ASN1EncodableVector vectPsPdu			= new ASN1EncodableVector();
		ASN1EncodableVector vectPsHeader		= new ASN1EncodableVector();
		ASN1EncodableVector vectHiHeader		= new ASN1EncodableVector();
		ASN1EncodableVector vectCin				= new ASN1EncodableVector();
		ASN1EncodableVector vectNI				= new ASN1EncodableVector();
		ASN1EncodableVector vectMicroSecondTimeStamp	= new ASN1EncodableVector();

		DERTaggedObject timeStampQualifier = null;
		Date d	= new Date();
		if(iriType == IRI_TYPE_BEGIN) { // IRI_type=BEGIN
			d	= new Date(getBeginTimestamp(rawFile).getTime()); //gets the begin timestamp of the whole session from the packet
			timeStampQualifier = new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(1));
			seq = 0L;
		} else if(iriType == IRI_TYPE_END) { // IRI_type=END
			d	= new Date(getEndTimestamp(rawFile).getTime());
			timeStampQualifier = new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(1));
			seq = Asn1GprsL2CC.endSequence;
		}

		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(0)));

		Calendar time = Calendar.getInstance();
		time.setTime(d);

		long timeMillis = d.getTime();

		// Splits epoch millis into whole seconds and microseconds, e.g. 1500 ms gives 1 and
		// 500000. Times at or before the epoch are sent as 0 and 0.
		if(timeMillis>0) {
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERInteger(timeMillis/1000)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger(timeMillis% 1000 * 1000)));
		} else {
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERInteger(0L)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger(0L)));
		}

		byte neid_ip[]   = getNeidIp(attrib.NEID);
		// Only the last seven characters of CIN are parsed, e.g. "123456789" becomes 3456789. A
		// non-numeric tail throws NumberFormatException.
		int cinIndex = Math.max(0, attrib.CIN.length() - 7);
		String CINStr = attrib.CIN.substring(cinIndex);
		long cin_long = Long.parseLong(CINStr);
		
		String tempNID = attrib.NID;
		// The NID is shortened in one of three ways. With a hyphen, it takes the second
		// hyphen-separated piece ("ab-12" gives "12"). If DecoderThread.isDigit accepts it and it
		// is over five characters, it keeps the last four ("1234567" gives "4567"). Anything else
		// becomes "00".
		if(attrib.NID.contains("-")) {
			tempNID = attrib.NID.split("-")[1];
		} else if(DecoderThread.isDigit(tempNID)) {
			if(tempNID.length()>5) {
				tempNID = tempNID.substring(attrib.NID.length()-4);
			}
		} else {
			tempNID = "00";
		}
		vectNI.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEROctetString(tempNID.getBytes())));
		vectNI.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.NEID.getBytes())));

		vectCin.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERSequence(vectNI)));
		// The parsed CIN is reduced modulo the constant and then cast to int before encoding.
		vectCin.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERInteger( (int) (cin_long%294967295L) ) ));

		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 0, new ASN1ObjectIdentifier( "0.4.0.2.2.5.1.9")));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.LIID.getBytes())));	  // LI-Id
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 3, new DERSequence(vectCin)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 4, new DERInteger(seq)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 5, new DERGeneralizedTime(d)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 7, new DERSequence(vectMicroSecondTimeStamp)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit, 8, new DEREnumerated(1)));

		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(vectPsHeader)));

		iriPayload = getIriL2PayLoad();
		// The payload vector is wrapped in two nested SEQUENCEs under tag 0 and placed in a SET at
		// tag 2 of the PDU.
		iriPayloadValues.add( new DERTaggedObject(DecoderThread.explicit, 0, new DERSequence( new DERSequence(iriPayload))));

		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERSet(iriPayloadValues)));

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream dout = new ASN1OutputStream(bOut);
		dout.writeObject(new DERSequence(vectPsPdu));

		dout.close();
		out.write(bOut.toByteArray());
	}
	
	public DERTaggedObject getHI1Operation(MetaFileAttribute attribute) {
		// Get timestamp
		Date d	= new Date();
		if(iriType == IRI_TYPE_BEGIN) { // IRI_type=BEGIN
			d	= new Date(getBeginTimestamp(rawFile).getTime()); //gets the begin timestamp of the whole session from the packet
		} else if(iriType == IRI_TYPE_END) { // IRI_type=END
			d	= new Date(getEndTimestamp(rawFile).getTime());
		}

		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 0, new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(0)));

		ASN1EncodableVector vectHi1Notification	= new ASN1EncodableVector();
		vectHi1Notification.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEROctetString(attrib.LIID.getBytes())));		//LIID
		vectHi1Notification.add(new DERTaggedObject(DecoderThread.explicit, 3, new DERGeneralizedTime(d)));					//LINotificationTime
		return new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(vectHi1Notification));
	}

	/**
	 * Uses the same time rule as sendPacket, so a BEGIN record reopens the pcap here.
	 */
	private ASN1EncodableVector getIriL2PayLoad() {
		Date d	= new Date();
		
		if(iriType == IRI_TYPE_BEGIN) { // IRI_type=BEGIN
			d	= new Date(getBeginTimestamp(rawFile).getTime()); //gets the begin timestamp of the whole session from the packet
		} else if(iriType == IRI_TYPE_END) { // IRI_type=END
			d	= new Date(getEndTimestamp(rawFile).getTime());
		}
		
		ASN1EncodableVector iriPayload	= new ASN1EncodableVector();
		ASN1EncodableVector iriContents	= new ASN1EncodableVector();

		iriContents	= getL2Iri();

		iriPayload.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEREnumerated(iriType))); 		// IRI type; 1=Begin	3= Continue		2=End;
		iriPayload.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERGeneralizedTime(d))); 	// timeStamp
		// The L2 IRI sequence is tagged 6 and placed in a SET under tag 2 of the payload.
		DERTaggedObject iri = new DERTaggedObject(DecoderThread.explicit, 6, new DERSequence(iriContents));
		iriPayload.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERSet(iri))); 				// L2IRI

		return iriPayload;
	}

	/**
	 * Produces two elements: a relative OID at tag 0 and the event fields at tag 1. Exceptions
	 * from parsing the octet counts reach the caller unchanged.
	 */
	private ASN1EncodableVector getL2Iri() {
		ASN1EncodableVector l2Iri	= new ASN1EncodableVector();

		try {
			ASN1EncodableVector l2IriContents	= new ASN1EncodableVector();

			DEREnumerated accessEventType		= null;
			
			// Only BEGIN and END pick an event value (4 and 5); any other type leaves it null.
			if(iriType == IRI_TYPE_BEGIN) { // IRI_type=BEGIN
				accessEventType		= new DEREnumerated(4); //Connected
			} else if(iriType == IRI_TYPE_END) { // IRI_type=END
				accessEventType		= new DEREnumerated(5); //Disconnected
			}

			DEROctetString targetNetworkId		= null; // default null
			DEROctetString connectionIdentity	= new DEROctetString("IP".getBytes());
			DEREnumerated internetAccessType	= new DEREnumerated(0);
			DEREnumerated accesssEventReason	= new DEREnumerated(1);
			
			ASN1EncodableVector ipChoice		= new ASN1EncodableVector();
			ASN1EncodableVector vectTargetIpAddress		= new ASN1EncodableVector();
			
			// The target network id at tag 5 is optional and is left out when Target_MAC is null
			// or empty.
			if(attrib.Target_MAC !=null && attrib.Target_MAC.length()>0 && !attrib.Target_MAC.isEmpty()) {
				targetNetworkId	= new DEROctetString(attrib.Target_MAC.getBytes());
			}
			
			long receivedOctet				= 0;
			long transmittedOctet			= 0;
			// Missing or empty octet counts are sent as 0; text that is not a valid long throws.
			if(attrib.Received_Octets !=null && !attrib.Received_Octets.isEmpty()) 		receivedOctet	= Long.parseLong(attrib.Received_Octets);
			if(attrib.Transmitted_Octets !=null && !attrib.Transmitted_Octets.isEmpty()) transmittedOctet= Long.parseLong(attrib.Transmitted_Octets);

			// The target IP choice is built here.
			vectTargetIpAddress.add(new DERTaggedObject(DecoderThread.explicit, 1, new DEREnumerated(0)));
			ipChoice.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERIA5String(attrib.Target_IP_Address)));       //IP Address
			vectTargetIpAddress.add(new DERTaggedObject(DecoderThread.explicit, 2, new DERSet(ipChoice)));

			DERSequence targetIpAddress					= new DERSequence(vectTargetIpAddress);

			l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 0, accessEventType));
			
			l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 2, internetAccessType));
			if(targetNetworkId != null) l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 5, targetNetworkId)); //bytearr
			l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 8, new DERInteger(0L)));
			l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 13, new DERInteger(receivedOctet)));
			l2IriContents.add(new DERTaggedObject(DecoderThread.explicit, 14, new DERInteger(transmittedOctet)));
			
			l2Iri.add(new DERTaggedObject(DecoderThread.explicit, 0, new DEROctetString(getRelativeOid("5.4.4.1")))); //L2Iri-objectIdentifier
			l2Iri.add(new DERTaggedObject(DecoderThread.explicit, 1, new DERSequence(l2IriContents))); //L2IriSequence
		} catch (Exception e) {
			throw e;
		}

		return l2Iri;
	}

	public byte[] getRelativeOid(String oid) {
		String []ar = oid.split("\\.");

		byte n0		= Byte.parseByte(ar[0]);
		byte n1		= Byte.parseByte(ar[1]);
		byte n2		= Byte.parseByte(ar[2]);
		byte n3		= Byte.parseByte(ar[3]);
		
		byte [] oidAr = {n0,n1,n2,n3};
		
		return oidAr;
		
	}

}
