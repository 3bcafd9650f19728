package com.renvevan.vnfs.reconstruction.test;

import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ElasticSearchInterface;

public class Test {

	public static void main(String[] args) {
		ConfigReader.init();
		ElasticSearchInterface.saveTargetsToHDD();
	}

}
