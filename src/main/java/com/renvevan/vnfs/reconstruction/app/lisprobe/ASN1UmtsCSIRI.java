/*
 * Encodes one IRI record from a MetaFileAttribute as a single DER-encoded ASN.1 sequence and
 * writes it to a stream. flush calls sendPacket with sequence number 0. sendPacket builds a header
 * of identifiers, sequence number and times, then nests the parameter sequence from
 * getIRIParameters inside tagged payload sequences. Both methods pick the record time from iriType
 * the same way: session start for a begin record, start plus duration for an end record, and the
 * current time for any other type.
 */
package com.renvevan.vnfs.reconstruction.app.lisprobe;

import static com.renvevan.vnfs.reconstruction.app.lisprobe.DecoderThread.explicit;

import com.renvevan.lisparser.util.TBCDUtil;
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

public class ASN1UmtsCSIRI{

	/**
	 * Every text field read here (CIN, NID, NEID, LIID, Time_Stamp, From_USER, To_PASS,
	 * Target_Name) is dereferenced directly, so each must be non-null before flush.
	 */
	MetaFileAttribute attrib;
	File rawFile;
	/**
	 * Also written unchanged as the enumerated record type under payload tag 0.
	 */
	int iriType;

	public static final int IRI_TYPE_BEGIN = 1;
    public static final int IRI_TYPE_CONTINUE = 3;
    public static final int IRI_TYPE_END = 2;

	public ASN1UmtsCSIRI(MetaFileAttribute metaFile, int iriType, File pcapFile) {
		this.attrib = metaFile;
		this.iriType = iriType;
		this.rawFile = pcapFile;
	}

	/**
	 * Exceptions from encoding or writing are rethrown unchanged.
	 */
	public void flush(OutputStream fout) throws Exception {
		long seq = 0;
		try {
			sendPacket(fout, seq);
		} catch (Exception e) {
			throw e;
		}
	}




	private void sendPacket(OutputStream out, long seq) throws Exception {
		ASN1EncodableVector vectPsPdu = new ASN1EncodableVector();
		ASN1EncodableVector vectPsHeader = new ASN1EncodableVector();

		ASN1EncodableVector payload = new ASN1EncodableVector();

		Date d = new Date();
		// For a begin record the sequence number becomes 0; an end record takes
		// Asn1GprsEmailCC.endSequence; any other type keeps the value passed in.
		if(iriType == IRI_TYPE_BEGIN) {
			d = new Date(getBeginTimestamp().getTime());
			seq = 0;
		} else if (iriType == IRI_TYPE_END) {
			d = new Date(getEndTimestamp().getTime());
			seq = Asn1GprsEmailCC.endSequence;
		}

		ASN1EncodableVector vectMicroSecondTimeStamp = new ASN1EncodableVector();

		Calendar time = Calendar.getInstance();
		time.setTime(d);
		long timeMillis = d.getTime();
		// Splits milliseconds into seconds and microseconds, e.g. 1500 ms gives 1 and 500000; a
		// zero or negative time writes 0 and 0.
		if (timeMillis > 0) {
			vectMicroSecondTimeStamp.add(new DERTaggedObject(explicit, 0, new DERInteger(timeMillis / 1000)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(explicit, 1, new DERInteger(timeMillis % 1000 * 1000)));
		} else {
			vectMicroSecondTimeStamp.add(new DERTaggedObject(explicit, 0, new DERInteger(0)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(explicit, 1, new DERInteger(0)));	
		}

		ASN1EncodableVector vectCin = new ASN1EncodableVector();
		ASN1EncodableVector vectNI = new ASN1EncodableVector();
		// Keeps at most the last seven characters, e.g. "123456789" gives 3456789; non-digit
		// characters make parseLong throw.
		int cinIndex = Math.max(0, attrib.CIN.length() - 7);
		String cinValue = attrib.CIN.substring(cinIndex);
		long cin = Long.parseLong(cinValue);
		// operator id: part after '-', last digits of a long numeric id, or "00"
		String operatorIdentifier = attrib.NID;
		if (attrib.NID.contains("-")) {
			operatorIdentifier = attrib.NID.split("-")[1];
		} else if(DecoderThread.isDigit(operatorIdentifier)) {
			// A numeric NID longer than five characters keeps its last four, e.g. "1234567" gives
			// "4567"; one of five or fewer characters is used whole.
			if (operatorIdentifier.length() > 5) {
				operatorIdentifier = operatorIdentifier
						.substring(attrib.NID.length() - 4);
			}
		} else {
			operatorIdentifier = "00";
		}
		vectNI.add(new DERTaggedObject(explicit, 0, new DEROctetString(operatorIdentifier.getBytes())));
		vectNI.add(new DERTaggedObject(explicit, 1, new DEROctetString(attrib.NEID.getBytes())));
		vectCin.add(new DERTaggedObject(explicit, 0, new DERSequence(vectNI)));
		// With at most seven digits the value is at most 9,999,999 in size, so the int cast cannot
		// overflow.
		vectCin.add(new DERTaggedObject(explicit, 1, new DERInteger((int)(cin % 294967295l))));

		// DER sequences keep the order elements are added, so the header tags appear as 0, 1, 3,
		// 4, 5, 7, 8.
		vectPsHeader.add(new DERTaggedObject(explicit, 0, new ASN1ObjectIdentifier("0.4.0.2.2.5.1.9")));
		vectPsHeader.add(new DERTaggedObject(explicit, 1, new DEROctetString(attrib.LIID.getBytes())));
		vectPsHeader.add(new DERTaggedObject(explicit, 3, new DERSequence(vectCin)));
		vectPsHeader.add(new DERTaggedObject(explicit, 4, new DERInteger(seq)));
		vectPsHeader.add(new DERTaggedObject(explicit, 5, new DERGeneralizedTime(d)));
		vectPsHeader.add(new DERTaggedObject(explicit, 7, new DERSequence(vectMicroSecondTimeStamp)));
		vectPsHeader.add(new DERTaggedObject(explicit, 8, new DEREnumerated(1)));


		ASN1EncodableVector iriPayload = new ASN1EncodableVector();
		ASN1EncodableVector iriContents = new ASN1EncodableVector();
		ASN1EncodableVector UmtsIRI = new ASN1EncodableVector();
		ASN1EncodableVector iriParameters = getIRIParameters();

		UmtsIRI.add(new DERTaggedObject(explicit, 2, new DERSequence(iriParameters)));

		iriContents.add(new DERTaggedObject(explicit, 4, new DERSequence(UmtsIRI)));

		iriPayload.add(new DERTaggedObject(explicit, 0, new DEREnumerated(iriType)));
		iriPayload.add(new DERTaggedObject(explicit, 1, new DERGeneralizedTime(d)));
		iriPayload.add(new DERTaggedObject(explicit, 2, new DERSequence(iriContents)));
		ASN1EncodableVector iriPayloadsequence = new ASN1EncodableVector();
		// The record sequence is wrapped in one more sequence before payload tag 0.
		iriPayloadsequence.add(new DERSequence(iriPayload));
		payload.add(new DERTaggedObject(explicit, 0, new DERSequence(iriPayloadsequence)));

		vectPsPdu.add(new DERTaggedObject(explicit, 1, new DERSequence(vectPsHeader)));
		vectPsPdu.add(new DERTaggedObject(explicit, 2, new DERSequence(payload)));


		// The whole record is encoded in memory first, so an encoding failure writes nothing to
		// the output stream.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	    ASN1OutputStream dout = new ASN1OutputStream(bOut);

        dout.writeObject(new DERSequence(vectPsPdu));
        dout.close();
        
        out.write(bOut.toByteArray());
	}



	
	/**
	 * Builds the parameter list in tag order 0, 23, 1, 2, 3, 4, then 7 for end records only, then
	 * 9.
	 */
	private ASN1EncodableVector getIRIParameters() throws Exception {
		ASN1EncodableVector IRIParameters = new ASN1EncodableVector();

		ASN1ObjectIdentifier hi2CSDomainId = new ASN1ObjectIdentifier("0.4.0.2.2.4.3.14.0");
		IRIParameters.add(new DERTaggedObject(explicit, 0, hi2CSDomainId));

		DEREnumerated iRIversion = new DEREnumerated(8);
		IRIParameters.add(new DERTaggedObject(explicit, 23, iRIversion));

		DEROctetString liid = new DEROctetString(attrib.LIID.getBytes());
		IRIParameters.add(new DERTaggedObject(explicit, 1, liid));

		ASN1EncodableVector communicationIdentifier = new ASN1EncodableVector();
		ASN1EncodableVector NetworkIdentifier = new ASN1EncodableVector();

		// This NID rule repeats the one in sendPacket; keep the two in step or the header and
		// parameters will carry different operator identifiers.
		String operatorIdentifier = attrib.NID;
		if (attrib.NID.contains("-")) {
			operatorIdentifier = attrib.NID.split("-")[1];
		} else if(DecoderThread.isDigit(operatorIdentifier)) {
			if (operatorIdentifier.length() > 5) {
				operatorIdentifier = operatorIdentifier
						.substring(attrib.NID.length() - 4);
			}
		} else {
			operatorIdentifier = "00";
		}
		NetworkIdentifier.add(new DERTaggedObject(explicit, 0, new DEROctetString(operatorIdentifier.getBytes())));
		ASN1EncodableVector networkElementIdentifier = new ASN1EncodableVector();
		// NEID goes under tag 3 here, while the header puts it under tag 1.
		networkElementIdentifier.add(new DERTaggedObject(explicit, 3, new DEROctetString(attrib.NEID.getBytes())));
		NetworkIdentifier.add(new DERTaggedObject(explicit, 1, new DERSequence(networkElementIdentifier)));

		// Unlike the header, the CIN stays text, keeping its last seven characters and passing
		// shorter values through whole.
		String cinValue = attrib.CIN;
		if (attrib.CIN.length() > 7 ) {
			int cinIndex = attrib.CIN.length() - 7;
			cinValue = attrib.CIN.substring(cinIndex);
		}
		communicationIdentifier.add(new DERTaggedObject(explicit, 0, new DEROctetString(cinValue.getBytes())));
		communicationIdentifier.add(new DERTaggedObject(explicit, 1, new DERSequence(NetworkIdentifier)));

		IRIParameters.add(new DERTaggedObject(explicit, 2, new DERSequence(communicationIdentifier)));
		// For types other than begin and end, this new Date() is separate from the one in
		// sendPacket, so the two times can differ slightly.
		Date d = new Date();
		if(iriType == IRI_TYPE_BEGIN) {
			d = new Date(getBeginTimestamp().getTime());
		} else if (iriType == IRI_TYPE_END) {
			d = new Date(getEndTimestamp().getTime());
		}

		ASN1EncodableVector timestamp = new ASN1EncodableVector();
		ASN1EncodableVector localtime = new ASN1EncodableVector();
		localtime.add(new DERTaggedObject(explicit, 0, new DERGeneralizedTime(d)));
		localtime.add(new DERTaggedObject(explicit, 1, new DEREnumerated(0)));
		timestamp.add(new DERTaggedObject(explicit, 0, new DERSequence(localtime)));
		IRIParameters.add(new DERTaggedObject(explicit, 3, new DERSequence(timestamp)));

		// The first match wins, and an empty Target_Name is contained in any string, giving value
		// 1.
		if (attrib.From_USER.contains(attrib.Target_Name)) {
		IRIParameters.add(new DERTaggedObject(explicit, 4, new DEREnumerated(1)));
		} else if (attrib.To_PASS.contains(attrib.Target_Name)) {
		IRIParameters.add(new DERTaggedObject(explicit, 4, new DEREnumerated(2)));
		} else {
		IRIParameters.add(new DERTaggedObject(explicit, 4, new DEREnumerated(0)));
		}
		byte[] durBytes;
		if (iriType == IRI_TYPE_END) {
			// call duration as hours, minutes, seconds
			durBytes = new byte[3];

			int duration = attrib.Session_Duration;
			if (duration < 0) {
				// A negative duration is replaced by 10 seconds.
				duration = 10;
			}
			// Example: 3725 seconds gives bytes 1, 2 and 5 for hours, minutes and seconds.
			durBytes[0] = (byte) (duration / 3600);
			duration = duration % 3600;

			durBytes[1] = (byte) (duration / 60);
			duration = duration % 60;

			durBytes[2] = (byte) (duration);
			IRIParameters.add(new DERTaggedObject(explicit, 7, new DEROctetString(durBytes)));
		}

        ASN1EncodableVector SetOfPartyInformation = new ASN1EncodableVector();
        ASN1EncodableVector fromPartyInformation = new ASN1EncodableVector();
        ASN1EncodableVector toPartyInformation = new ASN1EncodableVector();
        ASN1EncodableVector fromPartyIdentity = new ASN1EncodableVector();
        ASN1EncodableVector toPartyIdentity = new ASN1EncodableVector();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Each party identity is the byte 0x80 followed by the TBCD bytes of the number that
        // DecoderThread.getPhoneNumber extracts.
        bout.write((byte) 0x80);

        bout.write(TBCDUtil.parseTBCD(DecoderThread.getPhoneNumber(attrib.From_USER)));
        fromPartyIdentity.add(new DERTaggedObject(explicit, 6, new DEROctetString(bout.toByteArray())));
        // The calling side is marked with enumerated 0 and the called side with 1.
        fromPartyInformation.add(new DERTaggedObject(explicit, 0, new DEREnumerated(0)));
        fromPartyInformation.add(new DERTaggedObject(explicit, 1, new DERSequence(fromPartyIdentity)));
        // A fresh buffer keeps the from-party bytes out of the to-party identity.
        bout = new ByteArrayOutputStream();

        bout.write((byte) 0x80);
        bout.write(TBCDUtil.parseTBCD(DecoderThread.getPhoneNumber(attrib.To_PASS)));
        toPartyIdentity.add(new DERTaggedObject(explicit, 6, new DEROctetString(bout.toByteArray())));
        toPartyInformation.add(new DERTaggedObject(explicit, 0, new DEREnumerated(1)));
        toPartyInformation.add(new DERTaggedObject(explicit, 1, new DERSequence(toPartyIdentity)));
        SetOfPartyInformation.add(new DERSequence(fromPartyInformation));
        SetOfPartyInformation.add(new DERSequence(toPartyInformation));
        // DERSet sorts its elements by their encoding, so the two parties may be written in a
        // different order from how they were added.
        IRIParameters.add(new DERTaggedObject(explicit, 9, new DERSet(SetOfPartyInformation)));

		return IRIParameters;
	}
	
	private Timestamp getEndTimestamp() {
		// Time_Stamp is in seconds, e.g. 1000 with a 60-second duration gives 1,060,000 ms.
		return new Timestamp((Long.parseLong(attrib.Time_Stamp) + attrib.Session_Duration) * 1000);
	}


	private Timestamp getBeginTimestamp() {
		return new Timestamp(Long.parseLong(attrib.Time_Stamp) * 1000);
	}
}
