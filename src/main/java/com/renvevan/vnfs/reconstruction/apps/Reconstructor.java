package com.renvevan.vnfs.reconstruction.apps;

import com.renvevan.vnfs.reconstruction.app.lisprobe.DecoderThread;
import com.renvevan.vnfs.reconstruction.app.lisprobe.LISProbeSettingsAttrib;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.Flusher;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.JsonLoader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.SFTPInterface;
import com.renvevan.vnfs.reconstruction.ip.IPDumpInterface;
import com.renvevan.vnfs.reconstruction.net.NetworkService;
import com.renvevan.vnfs.reconstruction.util.FileIO;
import com.renvevan.vnfs.reconstruction.util.RawFileExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class Reconstructor {

	public static String appType = "vnfs";

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			appType = args[0];
		System.out.println("Reconstructor started in " + appType + " mode");

		FileIO.generateScriptFiles();
		NetworkService.startServices();

		if (appType.equals("lis")) {
			LISProbeSettingsAttrib.init();
			for (LISProbeSettingsAttrib attrib : LISProbeSettingsAttrib.processingThreads.values()) {
				new DecoderThread(attrib).start();
			}
			return;
		}

		ConfigReader.init();
		new Flusher().start();
		new JsonLoader().start();
		while (true) {
			processReconRequests();
			transferFiles();
			Thread.sleep(3000);
		}
	}

	// takes the recon requests of ConfigReader.reconRequestFolderPath
	// a request file holds one line: id,probeID,firstFrameStartIndex,linkType,timestampInSec,unused
	public static void processReconRequests() {
		File[] files = new File(ConfigReader.reconRequestFolderPath).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (!file.isFile())
				continue;
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = br.readLine();
				br.close();
				String[] values = (line == null) ? new String[0] : line.trim().split(",");
				if (values.length >= 6) {
					System.out.println("RECON REQUEST : " + line);
					String id = values[0].trim();
					RawFileExtractor.extractTo(id, values[1].trim(), values[2].trim(), values[3].trim(),
							values[4].trim(), values[5].trim());
					File folder = new File(ConfigReader.reconRequestFolderPath + "/" + id);
					File pcap = new File(folder, id + ".pcap");
					if (pcap.exists()) {
						IPDumpInterface.extractAllDataFiles(pcap, folder, null);
					}
					System.out.println("RECON REQUEST DONE : " + folder.getCanonicalPath());
				} else {
					System.out.println("***ERROR : INVALID RECON REQUEST : " + file.getCanonicalPath());
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			file.delete();
		}
	}

	// moves the files of ConfigReader.scpFileTransferAttribs
	public static void transferFiles() {
		if (ConfigReader.scpFileTransferAttribs == null)
			return;
		File localFolder = new File(ConfigReader.scpLocalDirectory.trim());
		if (ConfigReader.scpFileTransferDirection.trim().equals("dn")) {
			if (!localFolder.exists())
				localFolder.mkdirs();
			SFTPInterface.download(localFolder, ConfigReader.scpFileNamePrefixes,
					ConfigReader.scpRemoteServerDirectory, ConfigReader.scpRemoteServerIP,
					ConfigReader.scpRemoteServerUID, ConfigReader.scpRemoteServerPassword,
					ConfigReader.scpRemoteServerPort);
		} else if (ConfigReader.scpFileTransferDirection.trim().equals("up")) {
			File[] files = localFolder.listFiles();
			if (files == null)
				return;
			Vector<File> selected = new Vector<File>();
			for (File file : files) {
				for (String prefix : ConfigReader.scpFileNamePrefixes) {
					if (file.getName().startsWith(prefix.trim())) {
						selected.add(file);
						break;
					}
				}
			}
			if (selected.size() > 0) {
				SFTPInterface.upload(selected.toArray(new File[0]), ConfigReader.scpRemoteServerDirectory,
						ConfigReader.scpRemoteServerIP, ConfigReader.scpRemoteServerUID,
						ConfigReader.scpRemoteServerPassword, ConfigReader.scpRemoteServerPort);
			}
		}
	}

}
