/*
 * Sends one JSON file as the body of a POST and settles its fate from the response text. It is
 * deleted on success, left in place on a connection failure so a later pass retries it, or moved
 * with its response into the error folder. run only calls processFile with the constructor's
 * values.
 */
package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Calendar;

public class InsertionThread extends Thread {
	String url;
	File inputFile;
	boolean isDPI;
	public InsertionThread(String url,File inputFile,boolean isDPI) {
		this.url=url;
		this.inputFile=inputFile;
		this.isDPI=isDPI;
	}
	private static void processFile(File jsonFile,boolean isDPI,String insertURL){
		StringBuilder sb=new StringBuilder();
		boolean hasError=false;
		boolean hasConnectionError=false;
		long st=Calendar.getInstance().getTimeInMillis();	
		FileInputStream fin=null;
		try{
			System.out.println("Processing  : "+jsonFile.getCanonicalPath() +" [STARTED]");
			fin=new FileInputStream(jsonFile);
			CURLAPIInterface.process(insertURL,"POST",null, fin, sb);
			fin.close();
			fin=null;
			// A reply under five characters, or one mentioning a refused connection, counts as a
			// connection failure. The error markers checked next take precedence, and any
			// exception also counts as an error.
			if(sb.length()<5 || sb.toString().contains("Connection refused")){
				hasConnectionError=true;
			}
			if(sb.toString().contains("\"successful\" : 0,") || sb.toString().contains("\"errors\" : true") || sb.toString().contains("\"error\" : {")){
				hasError=true;	
			}
		}catch(Exception exp){
			hasError=true;
			exp.printStackTrace();
		}
		// fin is set to null after its normal close, so this close runs only when an exception
		// came first.
		if(fin!=null){
			try{
				fin.close();
			}catch(Exception exp2){
				exp2.printStackTrace();
			}
		}
		if(hasError){
			// The moved file and its ".err" copy of the response go to the error folder, under
			// "dpi/" for DPI files.
			File errorFile=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath+"/"+jsonFile.getName());
			if(isDPI){
				errorFile=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath+"/dpi/"+jsonFile.getName());
			}
			jsonFile.renameTo(errorFile);
			System.out.println("DB INSERTION ERROR : MOVED TO ERROR FOLDER");
			errorFile=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath+"/"+jsonFile.getName()+".err");
			if(isDPI){
				errorFile=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath+"/dpi/"+jsonFile.getName()+".err");
			}
			try{
				FileWriter fw=new FileWriter(errorFile);
				fw.write(sb.toString());
				fw.close();
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}else if(hasConnectionError){
			System.out.println("DB CONNECTION ERROR");
		}else{
			jsonFile.delete();
			System.out.println("FILE DELETED");
		}
		long et=Calendar.getInstance().getTimeInMillis();
		System.out.println("Processing  : DONE IN "+(et-st) +" ms");
	}
	@Override
	public void run() {
		processFile(inputFile,isDPI,url);
	}

}
