/*
 * Loads probe settings from a "key:=value" text file in the working directory into static fields.
 * init first writes a default file if none exists, then reads it line by line. Lines starting with
 * "#" are skipped, anything after "#" is cut off, and assignValue routes each line by key. After
 * the whole file is read, end-of-session names ending in the raw extension are copied with the
 * meta extension for matching meta files. The statics stay at their defaults (null or 0) until
 * init runs.
 */
package com.renvevan.vnfs.reconstruction.app.lisprobe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class LISProbeSettingsAttrib {
	/**
	 * Stays 0 when the key is absent or the file can't be read.
	 */
	public static long storageFlushTimeOutInMins	= 0;

	public String threadFolder;
	public String[] selectivePostfix;

	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat pdf = new SimpleDateFormat("/yyyy/MM/dd/HH/mm/");

	public static final int TABLE_WIDTH		= 800;
	public static final int FIRST_COL_WIDTH	= 200;

	/**
	 * Keyed 0, 1, 2 and so on in the order valid thread lines appear, not by the number in the key
	 * name.
	 */
	public static Hashtable<Integer, LISProbeSettingsAttrib> processingThreads	= new Hashtable<>();

	public static String mergecapPath;
	public static String inputFolder;
	public static String []endOfSessionIndications;
	public static String []endOfSessionIndicationsMeta;
	public static String metaFileExtension;
	public static String rawFileExtension;

	private static final String fileName			= "lis.probe.recon.settings.txt";
	private static final String defaultFileContent	= 	"thread0:=G:\\thread0,0,1\r\n" + 
			"thread1:=G:\\thread1,2,3\r\n" + 
			"thread2:=G:\\thread2,4,5\r\n" + 
			"thread3:=G:\\thread3,6,7\r\n" + 
			"thread4:=G:\\thread4,8,9\r\n" + 
			"mergecapPath:=C:\\\\Program Files\\\\Wireshark\\\\mergecap.exe\r\n" + 
			"inputFolder:=G:\\FTPMainNew\r\n" + 
			"endOfSession:=E.pcap\r\n" + 
			"metaFileExtension:=txt\r\n" + 
			"rawFileExtension:=pcap\r\n" + 
			"storageFlushTimeOutInMins:=0\r\n";

	/**
	 * Takes the split key and value. For "G:\thread0,0,1" the folder is "G:\thread0" and the
	 * postfixes are "0" and "1".
	 */
	private LISProbeSettingsAttrib(String []vals) {
		vals	= vals[1].split(",");
		threadFolder = vals[0];
		selectivePostfix		= new String[vals.length-1];
		for(int i=0; i<selectivePostfix.length; i++) {
			selectivePostfix[i]	= vals[i+1];
		}
	}

	// creates file in the current folder
	private static void writeDefaultFile() {
		try {
			File file = new File(fileName);
			if(file.exists()) return;

			file.createNewFile();
			FileWriter fw = new FileWriter(file);
			fw.write(defaultFileContent);
			fw.close();
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Ignores a line unless it splits into exactly two parts on ":=", with a key of at least two
	 * characters and a non-empty value. Keys are matched case-insensitively, and thread entries
	 * are matched by prefix.
	 */
	private static void assignValue(String line) {
		String vals[]	= line.split(":=");

		if(vals.length != 2) return;
		if(vals[0] == null || vals[1] == null) return;
		if(vals[0].length() < 2 || vals[1].length() < 1) return;

		if(vals[0].toLowerCase().startsWith("thread")) {
			String []values	= vals[1].trim().split(",");
			if(values.length>1) { //this condition prevents the unprocessed thread folder entry line(s) with missing "range(last part)" from getting stored in the hashtable
                LISProbeSettingsAttrib attrib = new LISProbeSettingsAttrib(vals);
                // A repeated thread key adds a second entry rather than replacing the first.
                processingThreads.put(processingThreads.size(), attrib);
            }
		} else if(vals[0].equalsIgnoreCase("storageFlushTimeOutInMins")) {
			// A non-numeric value throws here; readDefaultFile catches it for this line and goes
			// on with the next.
			storageFlushTimeOutInMins	= Long.parseLong(vals[1].trim());
		} else if(vals[0].equalsIgnoreCase("mergecapPath")) {
			mergecapPath	= vals[1].trim();
			File file = new File(mergecapPath);

			if(!file.exists()) {
				System.out.println("ERROR : File not found : "+mergecapPath);
				// A missing mergecap executable ends the whole process during init.
				System.exit(1);
			}
		} else if(vals[0].equalsIgnoreCase("inputFolder")) {
			inputFolder = vals[1].trim();
		} else if(vals[0].equalsIgnoreCase("endOfSession")) {
			// Split twice into separate arrays so the meta copy can be rewritten below without
			// changing the raw names.
			endOfSessionIndications = vals[1].trim().split(",");
			endOfSessionIndicationsMeta = vals[1].trim().split(",");
		} else if(vals[0].equalsIgnoreCase("metaFileExtension")) {
			metaFileExtension = vals[1].trim();
		} else if(vals[0].equalsIgnoreCase("rawFileExtension")) {
			rawFileExtension = vals[1].trim();
		}
	}

	private static void readDefaultFile() {
		try {
			File file = new File(fileName);
			if(!file.exists()) return;

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			String line = null;
			while((line=br.readLine())!=null) {
				line = line.trim();
				if(line.startsWith("#")) continue; // ignores commented entry

				try {
					assignValue(line.split("#")[0]); // strips a trailing comment
				} catch(Exception exp) {
					exp.printStackTrace();
				}
			}
			br.close();
			fr.close();

			//prepares the value to determined in the EOS (End of session)
			if(null != endOfSessionIndicationsMeta && endOfSessionIndicationsMeta.length>0) {
				// Only the first entry is checked before every entry is rewritten. String.replace
				// changes each occurrence, e.g. "E.pcap" with pcap and txt becomes "E.txt".
				if(endOfSessionIndicationsMeta[0].endsWith(rawFileExtension)) { //rawFileExtension
					for(int i=0; i<endOfSessionIndicationsMeta.length; i++) {
						endOfSessionIndicationsMeta[i]	= endOfSessionIndicationsMeta[i].replace(rawFileExtension, metaFileExtension); //meta file ext.
					}
				}
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		
		System.out.println("lis.probe.recon.settings.txt :: storageFlushTimeOutInMins : "+storageFlushTimeOutInMins);
	}
	
	public static void init() {
		// Writing comes first so a first run still finds a file to read; an existing file is never
		// overwritten.
		writeDefaultFile();
		readDefaultFile();
	}
}
