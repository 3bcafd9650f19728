package com.renvevan.vnfs.reconstruction.apps;

import com.renvevan.vnfs.reconstruction.app.lisprobe.DecoderThread;
import com.renvevan.vnfs.reconstruction.app.lisprobe.LISProbeSettingsAttrib;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.Flusher;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.JsonLoader;
import com.renvevan.vnfs.reconstruction.net.NetworkService;
import com.renvevan.vnfs.reconstruction.util.FileIO;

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
	public static void processReconRequests() {
		throw new UnsupportedOperationException("issue 7");
	}

	// moves the files of ConfigReader.scpFileTransferAttribs
	public static void transferFiles() {
		throw new UnsupportedOperationException("issue 7");
	}

}
