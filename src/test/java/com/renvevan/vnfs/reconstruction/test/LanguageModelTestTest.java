package com.renvevan.vnfs.reconstruction.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LanguageModelTestTest {

	@Test
	public void leavesOutWordsOfTwoListsKeepsTheOthers() throws Exception {
		File in = new File("C:\\lang");
		in.mkdirs();
		for (File f : in.listFiles())
			f.delete();
		// "Verbindung" twice in one list is still in one list only
		Files.writeString(new File(in, "german.txt").toPath(), "Verbindung\nInternet\nkurz\nVerbindung\n");
		Files.writeString(new File(in, "french.txt").toPath(), "Connexion\nInternet\n");
		// on Linux the outputs are files named "C:\lang\output\<list>" in the working folder
		File german = new File("C:\\lang\\output\\german"), french = new File("C:\\lang\\output\\french");
		try {
			LanguageModelTest.main(new String[0]);
			assertEquals("\r\n Verbindung \r\n", Files.readString(german.toPath()));
			assertEquals("\r\n Connexion \r\n", Files.readString(french.toPath()));
		} finally {
			for (File f : new File[] { new File(in, "german.txt"), new File(in, "french.txt"), in, german, french,
					new File("C:\\lang\\output") })
				f.delete();
		}
	}

}
