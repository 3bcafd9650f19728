package com.renvevan.vnfs.reconstruction.app.lisprobe;

import com.renvevan.vnfs.reconstruction.app.ipprobe.MetaFileAttribute;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/*
 * Turns the finished sessions of LISProbeSettingsAttrib.inputFolder into ETSI LI records.
 * A session <id> arrives in pieces <id>_<piece>.<rawFileExtension> (pcap) and <id>_<piece>.<metaFileExtension>
 * ("Key : Value" lines, the keys are the fields of MetaFileAttribute with spaces for underscores);
 * its last piece is <id>_<endOfSession> (E.pcap) with the meta <id>_E.txt. A thread takes the sessions whose id
 * ends with one of its selectivePostfix values, once both end pieces are there, and writes <id>.iri and <id>.cc
 * under threadFolder + pdf date path.
 */
public class DecoderThread extends Thread {

	// ETSI LI modules use IMPLICIT tags
	public static boolean explicit = false;

	private LISProbeSettingsAttrib attrib;

	public DecoderThread(LISProbeSettingsAttrib attrib) {
		this.attrib = attrib;
	}

	public static boolean isDigit(String value) {
		if(value == null || value.length() == 0) return false;
		for(char c : value.toCharArray()) {
			if(!Character.isDigit(c)) return false;
		}
		return true;
	}

	// the dialled digits of sip:+4930123@host, tel:+49-30-123;phone-context=x, "Name" <sip:...> or a bare number;
	// '+' and separators go, only what TBCD can hold (digits, * and #) stays
	public static String getPhoneNumber(String value) {
		if(value == null) return "";
		if(value.contains("<")) value = value.substring(value.indexOf('<') + 1);
		if(value.contains(":")) value = value.substring(value.indexOf(':') + 1);
		value = value.split("[@;>]")[0];

		StringBuilder sb = new StringBuilder();
		for(char c : value.toCharArray()) {
			if(Character.isDigit(c) || c == '*' || c == '#') sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public void run() {
		System.out.println("DecoderThread started : "+attrib.threadFolder+" : "+Arrays.toString(attrib.selectivePostfix));
		while(true) {
			try {
				File []files = new File(LISProbeSettingsAttrib.inputFolder).listFiles();
				for(int i=0; files != null && i<files.length; i++) {
					String session = getFinishedSession(files[i].getName());
					if(session == null) continue;
					try {
						process(session);
					} catch(Exception exp) {
						exp.printStackTrace();
					}
				}
				Thread.sleep(1000);
			} catch(Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	// the session id when the name is an end-of-session raw piece of this thread's sessions whose meta end piece is there too
	private String getFinishedSession(String name) {
		String []eos = LISProbeSettingsAttrib.endOfSessionIndications;
		for(int i=0; i<eos.length; i++) {
			if(!name.endsWith("_"+eos[i])) continue;

			String session = name.substring(0, name.length() - eos[i].length() - 1);
			if(!new File(LISProbeSettingsAttrib.inputFolder, session+"_"+LISProbeSettingsAttrib.endOfSessionIndicationsMeta[i]).exists()) return null;

			for(String postfix : attrib.selectivePostfix) {
				if(session.endsWith(postfix.trim())) return session;
			}
		}
		return null;
	}

	private void process(String session) throws Exception {
		File inputFolder = new File(LISProbeSettingsAttrib.inputFolder);
		Vector<File> rawFiles = new Vector<>();
		Vector<File> metaFiles = new Vector<>();

		File []files = inputFolder.listFiles();
		Arrays.sort(files); // pieces in order, the E piece last
		for(File file : files) {
			if(!file.getName().startsWith(session+"_")) continue;
			if(file.getName().endsWith("."+LISProbeSettingsAttrib.rawFileExtension)) rawFiles.add(file);
			else if(file.getName().endsWith("."+LISProbeSettingsAttrib.metaFileExtension)) metaFiles.add(file);
		}
		System.out.println("SESSION "+session+" : "+rawFiles.size()+" RAW, "+metaFiles.size()+" META PIECES");

		// merges the raw pieces into one pcap
		File pcapFile = new File(inputFolder, session+"."+LISProbeSettingsAttrib.rawFileExtension);
		Vector<String> cmd = new Vector<>();
		cmd.add(LISProbeSettingsAttrib.mergecapPath);
		cmd.add("-F");
		cmd.add("pcap");
		cmd.add("-w");
		cmd.add(pcapFile.getCanonicalPath());
		for(File file : rawFiles) cmd.add(file.getCanonicalPath());
		int exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		if(exit != 0) {
			System.out.println("ERROR : mergecap exit code "+exit+" for session "+session);
			return;
		}

		MetaFileAttribute meta = new MetaFileAttribute();
		meta.resetValue();
		for(File file : metaFiles) {
			readMetaFile(meta, file);
			meta.setValues(file);
		}

		ByteArrayOutputStream iri = new ByteArrayOutputStream();
		ByteArrayOutputStream cc = new ByteArrayOutputStream();
		File folder;
		// the encoders keep the session's sequence and timestamps in static fields: one session at a time
		synchronized(DecoderThread.class) {
			folder = new File(attrib.threadFolder + LISProbeSettingsAttrib.pdf.format(new Date()));
			Asn1GprsIPCC.endSequence = Asn1GprsEmailCC.endSequence = Asn1GprsIpMMCC.endSequence = Asn1GprsL2CC.endSequence = 0;

			if(meta.Type_of_session.equalsIgnoreCase("CS")) {
				new ASN1UmtsCSIRI(meta, ASN1UmtsCSIRI.IRI_TYPE_BEGIN, pcapFile).flush(iri);
				new ASN1UmtsCSIRI(meta, ASN1UmtsCSIRI.IRI_TYPE_END, pcapFile).flush(iri);
			} else if(meta.Type_of_session.equalsIgnoreCase("L2")) {
				new Asn1GprsL2IRI(meta, Asn1GprsL2IRI.IRI_TYPE_BEGIN, pcapFile).flush(iri);
				new Asn1GprsL2CC(meta, pcapFile).flush(cc);
				new Asn1GprsL2IRI(meta, Asn1GprsL2IRI.IRI_TYPE_END, pcapFile).flush(iri);
			} else {
				String protocol = meta.Protocol.toLowerCase();
				new Asn1GprsIPIRIOnly(meta, Asn1GprsIPIRIOnly.IRI_TYPE_BEGIN, pcapFile).flush(iri);
				if(protocol.equals("smtp") || protocol.equals("pop3") || protocol.equals("imap")) {
					new Asn1GprsEmailCC(meta, pcapFile).flush(cc);
					Asn1GprsIPCC.endSequence = Asn1GprsEmailCC.endSequence;
				} else if(protocol.equals("sip") || protocol.equals("rtp")) {
					new Asn1GprsIpMMCC(meta, pcapFile).flush(cc);
					Asn1GprsIPCC.endSequence = Asn1GprsIpMMCC.endSequence;
				} else {
					new Asn1GprsIPCC(meta, pcapFile).flush(cc);
				}
				new Asn1GprsIPIRIOnly(meta, Asn1GprsIPIRIOnly.IRI_TYPE_END, pcapFile).flush(iri);
			}
		}

		folder.mkdirs();
		writeFile(new File(folder, session+".iri"), iri);
		if(cc.size() > 0) {
			writeFile(new File(folder, session+".cc"), cc);
		}
		System.out.println("SESSION "+session+" WRITTEN TO "+folder.getCanonicalPath());

		pcapFile.delete();
		for(File file : rawFiles) file.delete();
		for(File file : metaFiles) file.delete();
	}

	// each "Key : Value" line into the field of that name, spaces as underscores
	private static void readMetaFile(MetaFileAttribute meta, File file) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = null;
		while((line = br.readLine()) != null) {
			int index = line.indexOf(':');
			if(index < 1) continue;

			String key = line.substring(0, index).trim().replace(' ', '_');
			String value = line.substring(index + 1).trim();
			if(value.length() == 0) continue;
			try {
				Field field = MetaFileAttribute.class.getField(key);
				if(field.getType() == int.class) field.setInt(meta, Integer.parseInt(value));
				else if(field.getType() == long.class) field.setLong(meta, Long.parseLong(value));
				else if(field.getType() == boolean.class) field.setBoolean(meta, Boolean.parseBoolean(value));
				else field.set(meta, value);
			} catch(NoSuchFieldException exp) {
				System.out.println("UNKNOWN META KEY : "+key+" IN "+file.getName());
			} catch(NumberFormatException exp) {
				System.out.println("BAD META VALUE : "+line+" IN "+file.getName());
			}
		}
		br.close();
	}

	private static void writeFile(File file, ByteArrayOutputStream bout) throws Exception {
		FileOutputStream fout = new FileOutputStream(file);
		fout.write(bout.toByteArray());
		fout.close();
	}

}
