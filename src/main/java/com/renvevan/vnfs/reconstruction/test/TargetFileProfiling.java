package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ElasticSearchInterface;

import java.io.File;

public class TargetFileProfiling {

	public static void main(String[] args) throws Exception {
		ConfigReader.init();
		File file=new File("E:\\test.json");
		ElasticSearchInterface.testRUN(file);
	}

}
