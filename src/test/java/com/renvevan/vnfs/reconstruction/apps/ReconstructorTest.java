package com.renvevan.vnfs.reconstruction.apps;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.SFTPInterface;
import com.renvevan.vnfs.reconstruction.net.TestServers;

public class ReconstructorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void transferMovesMatchingFilesUpAndDownOnlyToKnownHosts() throws Exception {
		File dir = tmp.newFolder();
		File remote = new File(dir, "remote"), up = new File(dir, "up"), dn = new File(dir, "dn");
		remote.mkdirs();
		up.mkdirs();
		new File(dir, ".ssh").mkdirs();
		File knownHosts = new File(dir, ".ssh/known_hosts");
		Files.writeString(knownHosts.toPath(), "");
		for (String name : new String[] { "a_1.txt", "b_1.txt", "c_1.txt" })
			Files.writeString(new File(up, name).toPath(), name);
		SshServer sshd = TestServers.sftp(remote);
		String home = System.getProperty("user.home");
		File settings = new File("vnfs.recon.settings.txt");
		try {
			System.setProperty("user.home", dir.getPath());
			String server = "scpFileTransferAttribs=u@127.0.0.1:" + sshd.getPort() + ":/:";
			Files.writeString(settings.toPath(), server + "a_,b_:up:" + up + ":p\n");
			ConfigReader.init();
			Reconstructor.transferFiles(); // host key not in known_hosts: nothing moves
			assertEquals(3, up.list().length);
			assertEquals(0, remote.list().length);

			Files.writeString(knownHosts.toPath(), TestServers.knownHostsLine(sshd));
			Reconstructor.transferFiles();
			assertEquals("[c_1.txt]", Arrays.toString(up.list()));
			assertEquals("a_1.txt", new String(Files.readAllBytes(new File(remote, "a_1.txt").toPath())));
			assertTrue(new File(remote, "b_1.txt").exists());
			assertFalse(new File(remote, "c_1.txt").exists());

			Files.writeString(settings.toPath(), server + "b_:dn:" + dn + ":p\n");
			ConfigReader.init();
			Reconstructor.transferFiles();
			assertEquals("[b_1.txt]", Arrays.toString(dn.list()));
			assertEquals("b_1.txt", new String(Files.readAllBytes(new File(dn, "b_1.txt").toPath())));
			assertEquals("[a_1.txt]", Arrays.toString(remote.list()));

			// a folder, then a file of the same round: the file goes beside the folder
			Files.createDirectories(new File(up, "d/e").toPath());
			Files.writeString(new File(up, "d/e/f.txt").toPath(), "f");
			SFTPInterface.upload(new File[] { new File(up, "d"), new File(up, "c_1.txt") }, "/", "127.0.0.1", "u", "p",
					"" + sshd.getPort());
			assertEquals("f", Files.readString(new File(remote, "d/e/f.txt").toPath()));
			assertEquals("c_1.txt", Files.readString(new File(remote, "c_1.txt").toPath()));

			// the server refuses g_1.txt and g_d/h.txt (folders of those names there): both stay here
			new File(remote, "g_1.txt").mkdirs();
			new File(remote, "g_d/h.txt").mkdirs();
			Files.createDirectories(new File(up, "g_d").toPath());
			Files.writeString(new File(up, "g_d/h.txt").toPath(), "h");
			Files.writeString(new File(up, "g_1.txt").toPath(), "g");
			Files.writeString(settings.toPath(), server + "g_:up:" + up + ":p\n");
			ConfigReader.init();
			Reconstructor.transferFiles();
			assertEquals("h", Files.readString(new File(up, "g_d/h.txt").toPath()));
			assertEquals("g", Files.readString(new File(up, "g_1.txt").toPath()));

			// a remote folder relative to the login folder
			Files.createDirectories(new File(remote, "sub").toPath());
			Files.writeString(new File(remote, "sub/b_2.txt").toPath(), "b2");
			Files.writeString(settings.toPath(), server.replace(":/:", ":sub:") + "b_:dn:" + dn + ":p\n");
			ConfigReader.init();
			Reconstructor.transferFiles();
			assertEquals("b2", Files.readString(new File(dn, "b_2.txt").toPath()));
		} finally {
			System.setProperty("user.home", home);
			ConfigReader.scpFileTransferAttribs = null;
			settings.delete();
			sshd.stop();
		}
	}

	@Test
	public void probeJsonWrittenAtFirstStartOverridesTheSettings() throws Exception {
		File dir = tmp.newFolder();
		File settings = new File("vnfs.recon.settings.txt"), json = new File("vnfs.json");
		settings.delete();
		ConfigReader.reconRequestFolderPath = dir + "/recon"; // the folders the first start writes
		ConfigReader.jsonDBLoaderOutputErrorFolderPath = dir + "/error";
		try {
			ConfigReader.init(); // writes both files with their defaults
			String s = Files.readString(settings.toPath());
			Files.writeString(settings.toPath(), s.replace("/usr/local/etc/vnfs.json", "vnfs.json"));
			ConfigReader.init();
			assertEquals(60, ConfigReader.rawBufferHeight); // the settings say 90
			assertEquals("/var/lib/raw", ConfigReader.rawFolderPath);
		} finally {
			settings.delete();
			json.delete();
		}
	}
}
