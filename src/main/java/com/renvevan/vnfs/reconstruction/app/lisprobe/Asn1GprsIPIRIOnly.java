package com.renvevan.vnfs.reconstruction.app.lisprobe;

import com.renvevan.vnfs.reconstruction.app.ipprobe.MetaFileAttribute;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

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

/**
 * Builds one ASN.1 IRI-only PDU for a session described by a MetaFileAttribute; the event type
 * picks which timestamp and sequence number are encoded.
 */
public class Asn1GprsIPIRIOnly
{
	MetaFileAttribute attrib;
	File rawFile;
	int iriType;
	
	
	/**
	 * These values are encoded as-is as the IRI type enumeration, so renumbering them changes the
	 * output.
	 */
	public static final int IRI_TYPE_BEGIN = 1;
	public static final int IRI_TYPE_CONTINUE = 3;
	public static final int IRI_TYPE_END = 2;
	
	public Asn1GprsIPIRIOnly(MetaFileAttribute attrib,int iriType,File pcapFile)
	{
		this.attrib = attrib;
		this.iriType = iriType;
		this.rawFile = pcapFile;
	}
	
	public Timestamp getBeginTimestamp()
	{
		// Time_Stamp holds whole seconds as text; "100" becomes 100000 ms. Non-numeric text throws
		// NumberFormatException.
		return new Timestamp(Long.parseLong(attrib.Time_Stamp)*1000);
	}
	
	public Timestamp getEndTimestamp()
	{
		// Session_Duration is added in seconds before scaling: "100" plus 5 gives 105000 ms.
		return new Timestamp((Long.parseLong(attrib.Time_Stamp) + attrib.Session_Duration)*1000);
		
	}
	
	public void flush(OutputStream fout) throws Exception
	{
		long seq = 0;
		try
		{
			sendPacket(fout,seq);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	private byte[] getNeidIp(String neid)
	{
		
		if(neid == null || neid.isEmpty()){
			// Writes the default back into attrib.NEID, so later reads of attrib.NEID see it too.
			neid = attrib.NEID = "192.168.2.77";
		}
		String neidAr[] = neid.split("\\.");
		
		int f1,f2,f3,f4;
		f1 = Integer.parseInt(neidAr[0]);
		f2 = Integer.parseInt(neidAr[1]);
		f3 = Integer.parseInt(neidAr[2]);
		f4 = Integer.parseInt(neidAr[3]);
		
		byte ar[] = new byte[4];
		// The casts keep the bit pattern: 200 becomes (byte)-56, which is 0xC8.
		ar[0] = (byte)f1;
		ar[1] = (byte)f2;
		ar[2] = (byte)f3;
		ar[3] = (byte)f4;

		return ar;
	}
	
	private void sendPacket(OutputStream out, long seq) throws Exception
	{
		ASN1EncodableVector iriPayloadValues = new ASN1EncodableVector();
		
		ASN1EncodableVector iriPayload = new ASN1EncodableVector();
		ASN1EncodableVector vectPsPdu = new ASN1EncodableVector();
		ASN1EncodableVector vectPsHeader = new ASN1EncodableVector();
		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		ASN1EncodableVector vectCin = new ASN1EncodableVector();
		ASN1EncodableVector vectNI = new ASN1EncodableVector();
		ASN1EncodableVector vectMicroSecondTimeStamp = new ASN1EncodableVector();
		DERTaggedObject timeStampQualifier = null;
		
		Date d = new Date();
		// BEGIN uses the begin time and sequence 0, and END uses the end time and
		// Asn1GprsIPCC.endSequence. Any other type, CONTINUE included, uses the current time and
		// the caller's seq.
		if(iriType == IRI_TYPE_BEGIN)
		{
			seq = 0;
			d = new Date(getBeginTimestamp().getTime());
			timeStampQualifier = new DERTaggedObject(DecoderThread.explicit,1,new DEREnumerated(1));
		}
		else if(iriType == IRI_TYPE_END)
		{
			d = new Date(getEndTimestamp().getTime());
			seq = Asn1GprsIPCC.endSequence;
			timeStampQualifier = new DERTaggedObject(DecoderThread.explicit,1,new DEREnumerated(1));
		}
		vectTime.add(new DERTaggedObject(DecoderThread.explicit,0,new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit,1,new DEREnumerated(0)));
		
		Calendar time = Calendar.getInstance();
		time.setTime(d);
		
		long timeMillis = d.getTime();
		
		// Splits epoch millis into seconds and microseconds: 1500 ms gives 1 and 500000.
		// Non-positive times encode as 0 and 0.
		if(timeMillis > 0){
			
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 0,
					new DERInteger(timeMillis/(1000L))));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 1,
					new DERInteger(timeMillis%(1000L)*1000L)));		
		}
		else{
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 0,
					new DERInteger(0L)));
			vectMicroSecondTimeStamp.add(new DERTaggedObject(DecoderThread.explicit, 1,
					new DERInteger(0L)));	
		}
		
		// Needed before the NEID is encoded below, because it fills in attrib.NEID when it is null
		// or empty.
		getNeidIp(attrib.NEID);
		
		// Keeps at most the last 7 characters: "123456789" becomes "3456789". Empty or non-numeric
		// text throws.
		int cinIndex = Math.max(0, attrib.CIN.length() - 7);
		String cinValue = attrib.CIN.substring(cinIndex);
		long cin = Long.parseLong(cinValue);
		
		String operatorIdentifier = attrib.NID;
		// "ab-12-cd" yields "12". A NID with nothing after its first dash has no second element
		// and throws.
		if(attrib.NID.contains("-")){
			
			operatorIdentifier = attrib.NID.split("-")[1];
		}
		else{
			
			if(DecoderThread.isDigit(operatorIdentifier)){
				// For a value isDigit accepts, anything longer than 5 keeps its last 4 characters:
				// "1234567" becomes "4567".
				if(operatorIdentifier.length() > 5){
					operatorIdentifier = operatorIdentifier.substring(attrib.NID.length()-4);
				}
			}else{
				operatorIdentifier = "00";
			}
		}
		
		vectNI.add(new DERTaggedObject(DecoderThread.explicit,0,new DEROctetString(operatorIdentifier.getBytes())));
		vectNI.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(attrib.NEID.getBytes())));
		vectCin.add(new DERTaggedObject(DecoderThread.explicit,0,new DERSequence(vectNI)));
		vectCin.add(new DERTaggedObject(DecoderThread.explicit,1,new DERInteger((int)(cin%(294967295)))));
		
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,0,new ASN1ObjectIdentifier("0.4.0.2.2.5.1.9"))); 
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(attrib.LIID.getBytes())));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,3,new DERSequence(vectCin)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,4,new DERInteger(seq)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,5,new DERGeneralizedTime(d)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,7,new DERSequence(vectMicroSecondTimeStamp)));
		vectPsHeader.add(new DERTaggedObject(DecoderThread.explicit,8,new DEREnumerated(1)));
		
		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit,1,new DERSequence(vectPsHeader)));
		
		iriPayload = getIriIPOnlyPayLoad();
		
		iriPayloadValues.add(new DERTaggedObject(DecoderThread.explicit,0,new DERSequence(new DERSequence(iriPayload))));
		vectPsPdu.add(new DERTaggedObject(DecoderThread.explicit,2,new DERSet(iriPayloadValues)));
		
		ByteArrayOutputStream bOut = new  ByteArrayOutputStream();
		ASN1OutputStream dout = new ASN1OutputStream(bOut);
		dout.writeObject((new DERSequence(vectPsPdu)));
		
		// Closing first makes sure the whole encoding is in bOut before it is copied. The caller's
		// stream is neither flushed nor closed.
		dout.close();
		out.write(bOut.toByteArray());
		
	}
	

	
	public DERTaggedObject getHI1Operation(MetaFileAttribute attribute){
		
		Date d = new Date();
		
		if(iriType == IRI_TYPE_BEGIN){
			d = new Date(getBeginTimestamp().getTime());
		}
		
		else if(iriType == IRI_TYPE_END){
			d = new Date(getEndTimestamp().getTime());	
		}
		
		ASN1EncodableVector vectTime = new ASN1EncodableVector();
		vectTime.add(new DERTaggedObject(DecoderThread.explicit,0,new DERGeneralizedTime(d)));
		vectTime.add(new DERTaggedObject(DecoderThread.explicit,1,new DEREnumerated(0)));

		ASN1EncodableVector vectHi1Notification = new ASN1EncodableVector();
		vectHi1Notification.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(attrib.LIID.getBytes())));
		vectHi1Notification.add(new DERTaggedObject(DecoderThread.explicit,3,new DERGeneralizedTime(d)));
		
		return new DERTaggedObject(DecoderThread.explicit,1,new DERSequence(vectHi1Notification));
	}

	
	public ASN1EncodableVector getIriIPOnlyPayLoad(){
		
		Date d = new Date();
		if(iriType == IRI_TYPE_BEGIN)
		{
			d = new Date(getBeginTimestamp().getTime());
		}
		
		else if(iriType == IRI_TYPE_END)
		{
			d = new Date(getEndTimestamp().getTime());	
		}
		
		ASN1EncodableVector iriPayload = new ASN1EncodableVector();
		DERTaggedObject iri;
		ASN1EncodableVector iriContents = getIpIriOnly();

		// iriType is written as given, so the constants above decide the wire value.
		iriPayload.add(new DERTaggedObject(DecoderThread.explicit,0,new DEREnumerated(iriType)));
	
		iriPayload.add(new DERTaggedObject(DecoderThread.explicit,1,new DERGeneralizedTime(d)));
		iri=  new DERTaggedObject(DecoderThread.explicit,3,new DERSequence(iriContents));
		iriPayload.add(new DERTaggedObject(DecoderThread.explicit,2,new DERSet(iri)));
		
		return iriPayload;
		
	}
	
	
	public ASN1EncodableVector getIpIriOnly(){
		
		ASN1EncodableVector ipIRIOnly = new ASN1EncodableVector();
		// Any exception leaves ipIRIOnly empty, because its three elements are only added at the
		// end.
		try
		{
			ASN1EncodableVector iPInformation = new ASN1EncodableVector();
			ASN1EncodableVector iPv4Information = new ASN1EncodableVector();
			byte[] s_ip = parseNumericAddress(attrib.Target_IP_Address); // target
			byte[] d_ip = parseNumericAddress(attrib.Other_IP_Address);
			
			// An address that does not parse as IPv4 is left out instead of failing the PDU.
			if(s_ip!= null && s_ip.length==4){
				iPv4Information.add(new DERTaggedObject(DecoderThread.explicit,8,new DEROctetString(s_ip)));
			}
			
			
			if(d_ip!= null && d_ip.length==4){
				iPv4Information.add(new DERTaggedObject(DecoderThread.explicit,9,new DEROctetString(d_ip)));
			}
			
			
			iPInformation.add(new DERTaggedObject(DecoderThread.explicit,0, new DERSequence(iPv4Information)));
			ASN1EncodableVector protocolInformation = new ASN1EncodableVector();
			
			// "sip" and "tftp" select UDP (tag 2). Every other protocol selects TCP (tag 1).
			if(attrib.Protocol.equalsIgnoreCase("sip") || attrib.Protocol.equalsIgnoreCase("tftp")){
				
				ASN1EncodableVector UDPInformation = new ASN1EncodableVector();					
				UDPInformation.add(new DERTaggedObject(DecoderThread.explicit,0,new DEROctetString(parsePortNumber(attrib.Target_Port))));
				UDPInformation.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(parsePortNumber(attrib.Other_Port))));				
				protocolInformation.add(new DERTaggedObject(DecoderThread.explicit,2, new DERSequence(UDPInformation)));
				
			}else{
				
				ASN1EncodableVector TCPInformation = new ASN1EncodableVector();
				TCPInformation.add(new DERTaggedObject(DecoderThread.explicit,0,new DEROctetString(parsePortNumber(attrib.Target_Port))));
				TCPInformation.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(parsePortNumber(attrib.Other_Port))));						
				protocolInformation.add(new DERTaggedObject(DecoderThread.explicit,1,new DERSequence(TCPInformation)));
			}

			ipIRIOnly.add(new DERTaggedObject(DecoderThread.explicit,0,new DEROctetString(getRelativeOid("5.3.6.3"))));	
			ipIRIOnly.add(new DERTaggedObject(DecoderThread.explicit,1,new DERSequence(iPInformation))); 
			ipIRIOnly.add(new DERTaggedObject(DecoderThread.explicit,2,new DERSequence(protocolInformation))); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ipIRIOnly;
	}
	
	
	private byte[] parseNumericAddress(String ipaddr)
	{
		if(ipaddr==null || ipaddr.length()<7 || ipaddr.length()>15)
			return null;

		StringTokenizer token = new StringTokenizer(ipaddr,".");
		if(token.countTokens() != 4)
			return null;
		
		int ipInt = 0;
		while(token.hasMoreTokens())
		{
			String ipNum = token.nextToken();
			try
			{
				int ipVal = Integer.valueOf(ipNum);
				if(ipVal < 0 || ipVal > 255)
				{
					return null;
				}
				ipInt = (ipInt << 8) + ipVal;
			}
			catch(NumberFormatException ex)
			{
				return null;
			}
		}
		
		if(ipInt == 0)
		{
			return null;
		}
		
		byte[] ipByts = new byte[4];
		ipByts[3] = (byte)(ipInt & 0xFF);
		ipByts[2] = (byte)((ipInt >> 8) & 0xFF);
		ipByts[1] = (byte)((ipInt >> 16) & 0xFF);
		ipByts[0] = (byte)((ipInt >> 24) & 0xFF);
		return ipByts;
		
	
	}
	
	private byte[] parsePortNumber(final String port){
	
		// Two bytes big-endian: 5060 gives 0x13 0xC4. Values above 65535 lose their high bits, and
		// non-numeric text throws.
		int portNum = Integer.parseInt(port);
		byte[] Bport = new byte[2];
		Bport[1] = (byte)(portNum & 0xFF);
		Bport[0] = (byte)((portNum >> 8) & 0xFF);
		
		return Bport;
	}

	
	public byte[] getRelativeOid(String oid){
		
		// Uses exactly the first four components, and each must fit a signed byte (0 to 127).
		// Fewer than four throws, and extra ones are ignored.
		String ar[] = oid.split("\\.");
		
		byte n0,n1,n2,n3;
		n0 = Byte.parseByte(ar[0]);
		n1 = Byte.parseByte(ar[1]);
		n2 = Byte.parseByte(ar[2]);
		n3 = Byte.parseByte(ar[3]);
		
		return new byte[] {n0,n1,n2,n3};
	}

	public DERTaggedObject getTRIPayload(MetaFileAttribute attribute){
		
		return null;
	}
	
	public ASN1EncodableVector getEmailCC(byte[] rawData){
		ASN1EncodableVector emailCC = new ASN1EncodableVector();
		emailCC.add(new DERTaggedObject(DecoderThread.explicit,0,new ASN1ObjectIdentifier("0.4.0.2.2.5.2.1.2")));
		emailCC.add(new DERTaggedObject(DecoderThread.explicit,1,new DEREnumerated(1))); // email type 
	
		emailCC.add(new DERTaggedObject(DecoderThread.explicit,2,new DEROctetString(rawData)));
		
		return emailCC;
	}
	
	public ASN1EncodableVector getIpCC(byte[] rawData){
		ASN1EncodableVector ipCC = new ASN1EncodableVector();
		ipCC.add(new DERTaggedObject(DecoderThread.explicit,0,new ASN1ObjectIdentifier("0.4.0.2.2.5.3.6.2")));
		ipCC.add(new DERTaggedObject(DecoderThread.explicit,1,new DEROctetString(rawData)));
		return ipCC;
	}

}
