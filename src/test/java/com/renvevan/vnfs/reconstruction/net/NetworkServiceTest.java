package com.renvevan.vnfs.reconstruction.net;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// one receiver and three senders out of net.conf.d, started the way the program starts them
public class NetworkServiceTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File dir;
	private static String home;
	private static SshServer sshd;
	private static FtpServer ftpd;

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(file);
		fw.write(text);
		fw.close();
	}

	private static String config(String id, String type, int remotePort, String local, int localPort) {
		return "id=" + id + "\nprotocolType=" + type + "\nremoteServerIP=127.0.0.1\nremoteListenerPort=" + remotePort
				+ "\nremoteUID=u\nremotePassword=p\nremoteRootPath=/in\ntimeout=30000\nlocalRootPath=" + dir + "/" + local
				+ "/\nlocalServerIP=127.0.0.1\nlocalListenerPort=" + localPort + "\ncreateRemoteFolder=true\n";
	}

	// the files a sender sends: one at its root, one in a sub folder with a space in its name, one whose name is
	// part of its folder's
	private static void outFiles(String sender) throws Exception {
		write(new File(dir, sender + "/a.txt"), sender + " a");
		write(new File(dir, sender + "/sub 1/b.txt"), sender + " b");
		write(new File(dir, sender + "/data1/data"), sender + " c");
	}

	private static void assertDelivered(String sender, File to) throws Exception {
		File a = new File(to, "a.txt"), b = new File(to, "sub 1/b.txt"), c = new File(to, "data1/data");
		for (int i = 0; i < 200 && !(new File(dir, sender + "/a.txt").exists() == false
				&& new File(dir, sender + "/sub 1/b.txt").exists() == false && a.length() > 0 && b.length() > 0
				&& c.length() > 0); i++)
			Thread.sleep(100);
		assertEquals(sender + " a", new String(Files.readAllBytes(a.toPath())));
		assertEquals(sender + " b", new String(Files.readAllBytes(b.toPath())));
		assertEquals(sender + " c", new String(Files.readAllBytes(c.toPath())));
	}

	@BeforeClass
	public static void start() throws Exception {
		dir = tmp.getRoot().getCanonicalFile();
		sshd = TestServers.sftp(tmp.newFolder("sftpd"));
		write(new File(dir, ".ssh/known_hosts"), TestServers.knownHostsLine(sshd)); // where the senders look
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		int ftpPort = freePort();
		ftpd = TestServers.ftp(tmp.newFolder("ftpd"), ftpPort);
		tmp.newFolder("sftpd", "in"); // remoteRootPath
		tmp.newFolder("ftpd", "in");
		tmp.newFolder("ftpd", "in2");
		tmp.newFolder("ftpd", "in", "e.txt"); // the server can't store the file e.txt over this folder
		write(new File(dir, "ftp/e.txt"), "ftp e");
		int tcpPort = freePort();
		for (String s : new String[] { "tcp (1)", "ftp", "ftp2", "sftp", "sftp2" })
			outFiles(s);

		File confd = new File("net.conf.d");
		confd.mkdirs();
		for (File f : confd.listFiles()) // no template reaches its 192.168.x.x addresses
			f.delete();
		write(new File(confd, "r-tcp.cfg"), config("r", "RECEIVER", 0, "received", tcpPort));
		write(new File(confd, "s-tcp.cfg"), config("t", "SENDER_NONE", tcpPort, "tcp (1)", 0));
		write(new File(confd, "s-ftp.cfg"), config("f", "SENDER_FTP", ftpPort, "ftp", 0));
		write(new File(confd, "s-ftp2.cfg"), config("f2", "SENDER_FTP", ftpPort, "ftp2", 0).replace("=/in", "=in2"));
		write(new File(confd, "s-sftp.cfg"), config("s", "SENDER_SFTP", sshd.getPort(), "sftp", 0));
		write(new File(confd, "s-sftp2.cfg"), config("s2", "SENDER_SFTP", sshd.getPort(), "sftp2", 0).replace("=/in", "="));
		NetworkService.startServices();
	}

	@AfterClass
	public static void stop() throws Exception {
		NetworkService.stopServices();
		for (File f : new File("net.conf.d").listFiles())
			f.delete();
		sshd.stop();
		ftpd.stop();
		System.setProperty("user.home", home);
	}

	@Test
	public void tcpSenderDeliversFilesToReceiverUnderTheirRelativeNames() throws Exception {
		assertDelivered("tcp (1)", new File(dir, "received"));
	}

	@Test
	public void ftpSenderDeliversToFtpServer() throws Exception {
		assertDelivered("ftp", new File(dir, "ftpd/in"));
		assertDelivered("ftp2", new File(dir, "ftpd/in2")); // a relative remoteRootPath
		Thread.sleep(500); // time for the sender to delete what it counts as sent
		assertTrue("the file the server refused is kept", new File(dir, "ftp/e.txt").exists());
	}

	@Test
	public void sftpSenderDeliversToSftpServer() throws Exception {
		assertDelivered("sftp", new File(dir, "sftpd/in"));
		assertDelivered("sftp2", new File(dir, "sftpd")); // no remoteRootPath
	}

	@Test
	public void sftpSenderSendsNothingToAHostNotInKnownHosts() throws Exception {
		SshServer other = TestServers.sftp(tmp.newFolder("sftpd3"));
		try {
			File cfg = new File(dir, "s3.cfg"), file = new File(dir, "sftp3/x.txt");
			write(cfg, config("s3", "SENDER_SFTP", other.getPort(), "sftp3", 0).replace("=/in", "="));
			write(file, "x");
			NetworkConnectionServiceInfo info = new NetworkConnectionServiceInfo();
			assertTrue(info.loadFromFile(cfg));
			assertFalse(new SFTPNetworkService().sendIT(file, info));
			Vector<File> done = new Vector<File>();
			new SFTPNetworkService().sendIT(new Vector<File>(Arrays.asList(file)), info, done);
			assertEquals(0, done.size());
			assertEquals(0, new File(dir, "sftpd3").list().length);
		} finally {
			other.stop();
		}
	}
}
