/*
 * Background loop that frees space on the raw capture partition and prunes old indexes. Each pass
 * checks df's free gigabytes for the configured device. Below the minimum, it deletes along the
 * lowest-numbered folder chain under the raw folder and repeats without sleeping. Otherwise it
 * sleeps a minute and, about hourly, may delete the first-sorted vnfstarget- and vnfsdb- index.
 * flushMetaFolder is a separate static cleanup for loader input files.
 */
package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

public class Flusher extends Thread {
	/**
	 * Runs "df -BG | grep devName" through sh and stops at the first six-field line whose mount
	 * point (last field, starting with "/", at least three characters) is a prefix of folderName,
	 * or at any such line when folderName is null. Tabs and repeated spaces are collapsed first so
	 * split gives one token per column. No match leaves line null and returns false. Otherwise the
	 * fourth field, the available size, is compared: "/dev/sdb1 500G 480G 20G 96% /data" with
	 * folder "/data/raw" and minimum "50" gives 20 < 50, so true.
	 */
	private static synchronized boolean spaceRequired(String devName,String folderName,String minimumSpaceInGB){
		String line=null;
		try {
			String cmd="df -BG | grep "+devName;
			System.out.println("CMD TO CHECK AVAILABLE SPACE : \""+cmd+"\"");
			Process ps=Runtime.getRuntime().exec(new String[]{"sh","-c",cmd});
			InputStreamReader isr=new InputStreamReader(ps.getInputStream());
			BufferedReader br=new BufferedReader(isr);
			while((line=br.readLine())!=null){
				line=line.replace("\t"," ");
				while(line.contains("  "))
					line=line.replace("  "," ");
				String[] lines = line.split(" ");
				if(lines!=null && lines.length==6){
					if(lines[lines.length-1]!=null && lines[lines.length-1].startsWith("/") && lines[lines.length-1].length()>=3){
						if(folderName==null || folderName.startsWith(lines[lines.length-1])){
							break;
						}
					}
				}
			}
			isr.close();
			br.close();
			ps.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(line==null){
			System.out.println("Invalid Values : dev : "+devName+"   :: OR Folder Name : "+folderName);
			return false;
		}else{
			String[] lines = line.split(" ");
			if(lines!=null && lines.length==6){
				String val=lines[3].trim();
				long inGB=Long.parseLong(val.replace("G",""));
				System.out.println(line+": AVAIL : "+inGB+" GB AND THRESHOULD : "+minimumSpaceInGB+" GB");
				if(inGB<Long.parseLong(minimumSpaceInGB)){
					System.out.println("Flushing Required");
					 return true;
				}
				System.out.println("GOOD SIGN DIFF : "+(inGB-Long.parseLong(minimumSpaceInGB)) +" GB Available.");
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		// Starting at 60 makes the first non-flushing pass run the index cleanup at once. After
		// that it runs on every 61st such pass, roughly hourly given the one-minute sleep.
		int counter=60;
		while(true){
			try{
				// When space is short, continue skips the sleep, so one folder chain is pruned per
				// pass until df reports enough free space.
				if(spaceRequired(ConfigReader.rawPartitionDevName,ConfigReader.rawFolderPath, ConfigReader.minimumFreeRawSpaceInGB)){
					flushOlderFolder(new File(ConfigReader.rawFolderPath),true);
					// keep flushing without waiting until enough space is free
					continue;
				}else if(ConfigReader.scpFileTransferAttribs==null || ConfigReader.scpLocalDirectory==null || !ConfigReader.scpLocalDirectory.contains("/usr/local/bin/probe/rules/targets")){
					if(++counter>60){
						counter=0;
						flushOlderDBIndex();
					}
				}
				Thread.sleep(60000);
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
	}
	private boolean isDecimal(String number){
		boolean isDigit=true;
		if(number!=null && number.length()>=1){
			char[] digits=number.toCharArray();
			for(char c:digits){
				if(c<'0' || c>'9'){
					isDigit=false;
					break;
				}
			}
		}else
			isDigit=false;
		return isDigit;
	}
	/**
	 * Deletes every plain file directly in rawFolder, then recurses into the all-digit subfolder
	 * with the smallest numeric name below 4000; names of 4000 or more are never chosen. For
	 * subfolders "12", "07" and "abc" it descends into "07". A non-root folder is removed only
	 * when it lists as empty, so an emptied parent goes on a later call. The root is never
	 * removed.
	 */
	private void flushOlderFolder(File rawFolder,boolean isRoot){
		File[] folders = rawFolder.listFiles();
		File oldestFolder=null;
		if(folders!=null && folders.length!=0){
			boolean isDeleted=false;
			int lowestValue=4000;
			for(File file:folders){
				if(file.isFile()){
					isDeleted=true;
					file.delete();
				}else if(file.isDirectory()){
					if(isDecimal(file.getName())){
						if(lowestValue>Integer.parseInt(file.getName())){
							lowestValue=Integer.parseInt(file.getName());
							oldestFolder=file;
						}
					}
				}
			}
			if(oldestFolder!=null){
				flushOlderFolder(oldestFolder,false);
			}
			try{
				if(isDeleted){
					System.out.println("Flushing Raw Folder : "+rawFolder.getCanonicalPath());
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}else if(!isRoot){
			rawFolder.delete();
		}
	}
	public static void flushMetaFolder(){
		try{
			File metaFolder=new File(ConfigReader.jsonDBLoaderInputFolderPath);
			if(!metaFolder.exists()) return;
			File[] files = metaFolder.listFiles();
			Calendar cld=Calendar.getInstance();
			cld.add(Calendar.HOUR,-30);//FLUSH FILES OLDER THAN 30 HOURS
			long before30Hours = cld.getTimeInMillis();
				
			for(File file:files){
				if(file.lastModified()<before30Hours){
					file.delete();
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}


	/**
	 * Fetches the index listing and may send up to two DELETE requests, one per prefix, by
	 * replacing "DBNAME" in the flusher URL template. Both responses append to one builder,
	 * printed at the end. Each call removes at most one index of each kind, so a backlog shrinks
	 * by one per hourly pass.
	 */
	private void flushOlderDBIndex() {
		StringBuilder isb=new StringBuilder();
		CURLAPIInterface.process(ConfigReader.dbIndexFetcherElasticsearchULR, "GET", null, null, isb);
		String[] indeses=isb.toString().split("\n");
		if(indeses!=null && indeses.length!=0){
			String indexName=getOldestTargetIndex(indeses);
			StringBuilder sb=new StringBuilder();
			if(indexName!=null && indexName.length()>1){
				try{
					System.out.println("Deleting  : "+indexName +" [STARTED]");
					CURLAPIInterface.process(ConfigReader.dbIndexFlusherElasticsearchULR.replace("DBNAME",indexName), "DELETE", null, null, sb);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			
			indexName=getOldestIPDRIndex(indeses);
			if(indexName!=null && indexName.length()>1){
				try{
					System.out.println("Deleting  : "+indexName +" [STARTED]");
					CURLAPIInterface.process(ConfigReader.dbIndexFlusherElasticsearchULR.replace("DBNAME",indexName), "DELETE", null, null, sb);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			System.out.println(sb.toString());
		}else
			System.out.println("INVALID RESPONSE FOR FETCHING INDEX-NAMES : "+isb);
	}

	/**
	 * Takes the third whitespace-separated column of each line containing "vnfstarget-" and keeps
	 * it if it has that prefix, then sorts the names lexicographically. With 181 or more names the
	 * first is returned; 180 or fewer return null. A matching line with fewer than three columns
	 * throws, which is caught and yields null for the whole listing.
	 */
	private String getOldestTargetIndex(String[] indeses) {
		try{
			Vector<String> ilist=new Vector<String>();
			for(String line:indeses){
				if(line.contains("vnfstarget-")){
					line=line.replace("\t"," ");
					line=line.trim();
					while(line.contains("  ")){
						line=line.replace("  "," ");
					}
					String[] lines=line.trim().split(" ");
					if(lines[2]!=null && lines[2].startsWith("vnfstarget-")){
						ilist.add(lines[2]);
					}
				}
			}
			if(ilist.size()>1){
				Collections.sort(ilist);
			}
			if(ilist.size()>180){
				System.out.println("SELECTED INDEX : "+ilist.get(0)+" FOR DELETION!!!");
				return ilist.get(0);
			}else{
				if(ilist.size()>1)
					System.out.println("TOTAL vnfstarget-* : ["+ilist.get(0) +","+ilist.get(1)+", upto "+ilist.size()+"]");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	/**
	 * Same selection as getOldestTargetIndex for "vnfsdb-" names, but only once more than 730
	 * exist.
	 */
	private String getOldestIPDRIndex(String[] indeses) {
		try{
			Vector<String> ilist=new Vector<String>();
			for(String line:indeses){
				if(line.contains("vnfsdb-")){
					line=line.replace("\t"," ");
					line=line.trim();
					while(line.contains("  ")){
						line=line.replace("  "," ");
					}
					String[] lines=line.trim().split(" ");
					if(lines[2]!=null && lines[2].startsWith("vnfsdb-")){
						ilist.add(lines[2]);
					}
				}
			}
			if(ilist.size()>1){
				Collections.sort(ilist);
			}
			if(ilist.size()>730){
				System.out.println("SELECTED INDEX : "+ilist.get(0)+" FOR DELETION!!!");
				return ilist.get(0);
			}else{
				if(ilist.size()>1)
					System.out.println("TOTAL vnfsdb-* : ["+ilist.get(0) +","+ilist.get(1)+", upto "+ilist.size()+"]");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}

}
