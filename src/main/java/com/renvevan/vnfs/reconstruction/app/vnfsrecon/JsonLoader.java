/*
 * Drives insertion of JSON files from the loader input folder. run creates the input and error
 * folders, then loops without end. Each insertToDB call sends every file in the "dpi" subfolder,
 * one at a time, to the first configured URL. It then starts one InsertionThread per configured
 * URL, each taking one top-level .json file, and waits for all of them. Every sixth loop it also
 * saves targets and deletes week-old error files.
 */
package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

public class JsonLoader extends Thread {
	@Override
	public void run() {
		int count=0;
		try{
			System.out.println("Json Loader Started");
			System.out.println("Json Input Folder : "+ConfigReader.jsonDBLoaderInputFolderPath);
			System.out.println("Json ERROR Folder : "+ConfigReader.jsonDBLoaderOutputErrorFolderPath);
			File errorFolder=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath);
			if(!errorFolder.exists()){
				errorFolder.mkdirs();
			}
			File inputFolder=new File(ConfigReader.jsonDBLoaderInputFolderPath);
			if(!inputFolder.exists()){
				inputFolder.mkdirs();
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		while(true){
			insertToDB();
			if(++count>5){
				count=0;
				ElasticSearchInterface.saveTargetsToHDD();
				flushErrorFiles();
			}
		}
	}
	
	public static void insertToDB() {
		try{
			File folder=new File(ConfigReader.jsonDBLoaderInputFolderPath);
			File dpiFolder=new File(ConfigReader.jsonDBLoaderInputFolderPath+"/dpi");
			if(dpiFolder.exists()){
				File[] dpiFiles=dpiFolder.listFiles();
				if(dpiFiles!=null && dpiFiles.length>0){
					for(File file:dpiFiles){
						String path=file.getCanonicalPath();
						System.out.println("Processing DPI-META File : "+path +"   ...");
						InsertionThread thd=new InsertionThread(ConfigReader.jsonDBLoaderElasticsearchULR.elementAt(0), file,true);
						thd.start();
						// Joining right after start processes DPI files strictly one after
						// another.
						thd.join();
						System.out.println("Processing DPI-META File : "+path +"   DONE!!!");
					}
				}
			}
			Stack<File> fileList=listFile(folder);
			// With no files, or no per-file delay configured, it waits three seconds; otherwise it
			// waits the configured delay before this batch.
			if(fileList.empty() || ConfigReader.jsonDBLoaderSleepTimePerFileInMilliSec==null || ConfigReader.jsonDBLoaderSleepTimePerFileInMilliSec.trim().length()==0){
				System.out.println("NO META FILE(s) TO INSERT IN FOLDER : "+ConfigReader.jsonDBLoaderInputFolderPath);
				Thread.sleep(3000);
			}
			else{
				try{
					long delay = Long.parseLong(ConfigReader.jsonDBLoaderSleepTimePerFileInMilliSec);
					if(delay>0)Thread.sleep(delay);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			// One thread per URL caps a batch at that many files. With three URLs and files a to
			// e, e, d and c go to URLs 0, 1 and 2, and a and b wait for the next call. An empty
			// URL list processes nothing.
			InsertionThread[] thds=new InsertionThread[ConfigReader.jsonDBLoaderElasticsearchULR.size()];
			int count=0;
			while(!fileList.empty()){
				if(count>=thds.length) break;
				File jsonFile=fileList.pop();
				thds[count]=new InsertionThread(ConfigReader.jsonDBLoaderElasticsearchULR.elementAt(count), jsonFile,false);
				thds[count].start();
				count++;
			}
			for(int i=0;i<count;i++){
				thds[i].join();
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * Keys .json files by their name without ".json" in a TreeMap and pushes them in ascending key
	 * order, so pop returns the highest name first. Names that match after the removal keep only
	 * the one put last.
	 */
	private static Stack<File> listFile(File folder) {
		TreeMap<String,File> tm = new TreeMap<String, File>();
		File[] jsonFiles=folder.listFiles();
		Stack<File> fileStack = new Stack<File>();
		for(File file:jsonFiles){
			if(file.getName().endsWith(".json")){
				tm.put(file.getName().replace(".json", ""), file);
			}
		}
		Set set = tm.entrySet();
		Iterator i = set.iterator();
			       
		 while(i.hasNext()){
		      Map.Entry me = (Map.Entry)i.next();
		      fileStack.push((File)me.getValue());
		 }
		 return fileStack;	
	}
	/**
	 * Removes plain files in the error folder modified more than 168 hours ago; files inside its
	 * dpi subfolder are not examined.
	 */
	private void flushErrorFiles() {
		File folder=new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath);
		if(folder.exists()){
			File[] files = folder.listFiles();
			if(files!=null && files.length>=1){
				Calendar cld=Calendar.getInstance();
				cld.add(Calendar.HOUR,-168);//FLUSH FILES OLDER THAN 1 Weeks
				long ots=cld.getTimeInMillis();
				for(File file:files){
					if(file.isFile()){
						long fts=file.lastModified();
						if(fts<ots){
							file.delete();
						}
					}
				}
			}else
				System.out.println("INFO : NOT JSON IN ERROR FOLDER : "+ConfigReader.jsonDBLoaderOutputErrorFolderPath+" IS EMPTY.");
		}else
			System.out.println("ERROR : "+ConfigReader.jsonDBLoaderOutputErrorFolderPath+" DOES NOT EXISTS.");
	}
}
