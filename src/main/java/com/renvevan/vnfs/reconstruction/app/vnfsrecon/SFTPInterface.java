/*
 * Moves files between the local disk and a remote host over SFTP through JSch, with password login
 * and host keys checked against the user's known_hosts file. upload, download and delete each open
 * their own session and sftp channel, change to remoteDir when it is not blank, and close both in
 * finally. A transfer removes its source once it succeeds, and delete removes both copies.
 */
package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class SFTPInterface {

	public static void loadKnownHosts(JSch jsch) throws JSchException {
		jsch.setKnownHosts(System.getProperty("user.home")+File.separator+".ssh"+File.separator+"known_hosts");
	}
	/**
	 * Streams the file into the current remote directory under its local name. Any failure prints
	 * its message and returns false, and the stream is closed either way.
	 */
	private static boolean uploadFile(File localFile,ChannelSftp channelSftp){
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(localFile);
			channelSftp.put(fin, localFile.getName());
			return true;
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception exp) {
				System.out.println(exp.getMessage());
			}
		}
		return false;
	}
	/**
	 * Creates a same-named remote folder, printing and ignoring errors such as it already
	 * existing, enters it, uploads its contents recursively and returns to the previous remote
	 * directory. Each uploaded entry is deleted locally and failed files are kept, so a
	 * subfolder's delete succeeds only when all its contents went. Failures are not reported to
	 * the caller.
	 */
	private static void uploadFolder(File localFolder,ChannelSftp channelSftp){
		try {
			channelSftp.mkdir(localFolder.getName());
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		} 
		String parent=null;
		try {
			parent=channelSftp.pwd();
			channelSftp.cd(localFolder.getName());
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		} 
		File[] files=localFolder.listFiles();
		if(files==null) files=new File[0];
		
		for(File file:files){
			try{
				if (file != null && file.exists()) {
					if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {
						uploadFolder(file, channelSftp);
						
					} else if (file.isFile() && !uploadFile(file, channelSftp)) {
						continue;
					}
					file.delete();
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
		try {
			channelSftp.cd(parent);
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		} 
	}
	public static boolean upload(File[] localFiles,String remoteDir,String remoteIP,String remoteUid,String remotePass,String remotePort) {

		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		// Null or empty input returns false without connecting.
		if(localFiles==null || localFiles.length<1) return false;
		boolean bret = false;
		try {
			JSch jsch = new JSch();
			loadKnownHosts(jsch);
			session = jsch.getSession(remoteUid, remoteIP, Integer.parseInt(remotePort));
			session.setPassword(remotePass);
			Properties config = new Properties();
			// "yes" makes the connection fail unless the host is already listed in the known_hosts
			// loaded above.
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			if(remoteDir!=null && remoteDir.trim().length()>=1){
				channelSftp.cd(remoteDir.trim());
			}
			// The result starts true and is cleared by any failed file upload or local delete. For
			// a folder only the final delete of the folder itself counts, and that fails if
			// anything stayed behind. An exception keeps the value as it stood.
			bret = true;
			for(File localFile:localFiles){
				if (localFile != null && localFile.exists()) {
					if (localFile.isDirectory() && !localFile.getName().equals(".")  && !localFile.getName().equals("..")) {
						uploadFolder(localFile, channelSftp);
					} else if (localFile.isFile() && !uploadFile(localFile,channelSftp)) {
						bret = false;
						continue;
					}
					System.out.println("FILE :+ "
							+ localFile.getCanonicalFile()
							+ " MOVED TO " + remoteIP+":"
							+ remoteDir);
					bret &= localFile.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(remoteIP+","+remoteUid+","+remotePort);
		} finally {
			if (channelSftp != null) {
				channelSftp.exit();
			}
			if (channel != null) {
				channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}

		return bret;
	}
	/**
	 * Fetches every regular remote file in remoteDir into localFolder, or when prefixes are given
	 * only files whose name starts with one of them, and removes each from the host after it is
	 * copied. Directories and links are skipped, and the break keeps a file matching several
	 * prefixes from being fetched twice. Returns false if setup fails before the listing or any
	 * fetch fails.
	 */
	public static boolean download(File localFolder,String[] prefix,String remoteDir,String remoteIP,String remoteUid,String remotePass,String remotePort) {
		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		
		boolean bret = false;
		try {
			JSch jsch = new JSch();
			loadKnownHosts(jsch);
			session = jsch.getSession(remoteUid, remoteIP, Integer.parseInt(remotePort));
			session.setPassword(remotePass);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			if(remoteDir!=null && remoteDir.trim().length()>=1){
				channelSftp.cd(remoteDir.trim());
			}
			Vector<ChannelSftp.LsEntry> directoryEntries = channelSftp.ls(".");
			bret = true;
			for(ChannelSftp.LsEntry file:directoryEntries){
				if(file.getAttrs().isDir() || file.getAttrs().isLink()) continue;
				
				if(prefix==null || prefix.length==0){
					bret &= download(localFolder,file.getFilename(),channelSftp);
					System.out.println("FILE :+ "
							+ remoteIP+":"+remoteDir+"/"+file.getFilename()
							+ " MOVED TO " + localFolder.getCanonicalPath());
					
				}else{
					for(String pfx:prefix){
						if(file.getFilename().startsWith(pfx)){
							bret &= download(localFolder,file.getFilename(),channelSftp);
							System.out.println("FILE :+ "
									+ remoteIP+":"+remoteDir+"/"+file.getFilename()
									+ " MOVED TO " + localFolder.getCanonicalPath());
							
							break;
						}
					}
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (channelSftp != null) {
				channelSftp.exit();
			}
			if (channel != null) {
				channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}

		return bret;
	}
	/**
	 * Removes the remote file named like localFile, then the local file; if the remote removal
	 * throws, the local file is kept.
	 */
	public static void delete(File localFile,String remoteDir,String remoteIP,String remoteUid,String remotePass,String remotePort){

		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		try {
			JSch jsch = new JSch();
			loadKnownHosts(jsch);
			session = jsch.getSession(remoteUid, remoteIP, Integer.parseInt(remotePort));
			session.setPassword(remotePass);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			if(remoteDir!=null && remoteDir.trim().length()>=1){
				channelSftp.cd(remoteDir.trim());
			}
			channelSftp.rm(localFile.getName());
					System.out.println("FILE :+ "
							+ remoteIP+":"+remoteDir+"/"+localFile.getName()
							+ " DELETED");
					localFile.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (channelSftp != null) {
				channelSftp.exit();
			}
			if (channel != null) {
				channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}


	}
	/**
	 * The remote copy is removed only after get returns, so a failed fetch leaves it on the host.
	 */
	private static boolean download(File localFolder,String remoteFilename,ChannelSftp channelSftp){
		try {
			channelSftp.get(remoteFilename,localFolder.getCanonicalPath());
			channelSftp.rm(remoteFilename);
			return true;
		}catch (Exception exp) {
			exp.printStackTrace();
		} 
		return false;
	}
}
