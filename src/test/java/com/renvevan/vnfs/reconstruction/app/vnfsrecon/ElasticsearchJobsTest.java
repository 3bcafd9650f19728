package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vnfs jobs that talk to Elasticsearch, against one real node on 127.0.0.1
 * shared by all tests.
 */
public class ElasticsearchJobsTest {
	private static final File SETTINGS = new File("vnfs.recon.settings.txt");
	private static final File PROBE = new File("/usr/local/bin/probe");
	private static File dir;
	private static File esDir;
	private static ElasticsearchClusterRunner runner;
	private static String es;
	private static String index;
	private static byte[] oldSettings;
	private static boolean probeMade;

	@BeforeClass
	public static void startNode() throws Exception {
		// the raw folder must sit on its own mount for Flusher's df check: /dev/shm
		dir = Files.createTempDirectory(Paths.get("/dev/shm"), "vnfsrecon").toFile();
		esDir = Files.createTempDirectory("vnfsrecon-es").toFile();
		int port = freePort();
		runner = EsNode.start(port, freePort(), esDir);
		es = "http://127.0.0.1:" + port;
		probeMade = !PROBE.exists();

		// the settings file ConfigReader.init() writes, with these folders and every URL on the node
		ConfigReader.jsonDBLoaderInputFolderPath = dir + "/meta";
		ConfigReader.jsonDBLoaderOutputErrorFolderPath = dir + "/error_meta";
		ConfigReader.jsonDBLoaderSleepTimePerFileInMilliSec = "0";
		ConfigReader.rawFolderPath = dir + "/raw/";
		ConfigReader.rawPartitionDevName = Files.getFileStore(dir.toPath()).name(); // what df reports, e.g. tmpfs
		ConfigReader.reconRequestFolderPath = dir + "/raw/recon/";
		if (SETTINGS.exists()) {
			oldSettings = Files.readAllBytes(SETTINGS.toPath());
			SETTINGS.delete();
		}
		ConfigReader.init();
		String s = new String(Files.readAllBytes(SETTINGS.toPath()));
		Files.write(SETTINGS.toPath(), s.replaceAll("http://[0-9.:]+/", es + "/").getBytes());
		ConfigReader.jsonDBLoaderElasticsearchULR.clear();
		ConfigReader.init();
		new File(ConfigReader.jsonDBLoaderInputFolderPath).mkdirs();
		index = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir", "../.."), "vnfsdpi.settings.json")));
		assertTrue(call(es + "/vnfsdpi?include_type_name=true", "PUT", index).contains("\"acknowledged\":true"));
	}

	@AfterClass
	public static void stopNode() throws Exception {
		if (runner != null) {
			runner.close();
			runner.clean();
		}
		if (oldSettings != null) {
			Files.write(SETTINGS.toPath(), oldSettings);
		} else {
			SETTINGS.delete();
		}
		delete(dir);
		delete(esDir);
		if (probeMade) {
			delete(PROBE);
		}
	}

	@Test
	public void bulkMetaFileIsLoadedThenDeleted() throws Exception {
		File meta = write(new File(ConfigReader.jsonDBLoaderInputFolderPath, "100.json"),
				"{\"index\":{\"_index\":\"vnfsdb-test\"}}\n{\"src_ip\":\"10.0.0.1\"}\n"
						+ "{\"index\":{\"_index\":\"vnfsdb-test\"}}\n{\"src_ip\":\"10.0.0.2\"}\n");
		JsonLoader.insertToDB();
		assertFalse(meta.exists());
		call(es + "/vnfsdb-test/_refresh", "POST", null);
		assertTrue(call(es + "/vnfsdb-test/_count", "GET", null).contains("\"count\":2,"));
	}

	@Test
	public void metaFileStaysWhenNodeUnreachable() throws Exception {
		String url = ConfigReader.jsonDBLoaderElasticsearchULR.set(0, "http://127.0.0.1:" + freePort() + "/_bulk?pretty");
		File meta = write(new File(ConfigReader.jsonDBLoaderInputFolderPath, "101.json"),
				"{\"index\":{\"_index\":\"vnfsdb-test\"}}\n{\"src_ip\":\"10.0.0.3\"}\n");
		try {
			JsonLoader.insertToDB();
		} finally {
			ConfigReader.jsonDBLoaderElasticsearchULR.set(0, url);
		}
		assertTrue(meta.exists());
		assertFalse(new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath, "101.json").exists());
		meta.delete();
	}

	@Test
	public void rejectedBulkFilesMoveToErrorFolderWithTheReply() throws Exception {
		new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath).mkdirs();
		write(new File(ConfigReader.jsonDBLoaderInputFolderPath, "102.json"),
				"{\"index\":{\"_index\":\"vnfsdb-bad\"}}\n{\"src_ip\":\"10.0.0.4\"\n"); // cut off
		write(new File(ConfigReader.jsonDBLoaderInputFolderPath, "103.json"), ""); // the whole request is refused
		JsonLoader.insertToDB();
		JsonLoader.insertToDB();
		for (String name : new String[] { "102.json", "103.json" }) {
			assertTrue(new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath, name).exists());
			File err = new File(ConfigReader.jsonDBLoaderOutputErrorFolderPath, name + ".err");
			assertTrue(new String(Files.readAllBytes(err.toPath())).contains("\"error\" : {"));
		}
	}

	@Test
	public void freshIndexSyncsARecordOfKeywordsIpsAndIpPort() throws Exception {
		call(es + "/vnfsdpi", "DELETE", null);
		assertTrue(call(es + "/vnfsdpi?include_type_name=true", "PUT", index).contains("\"acknowledged\":true"));
		File dpi = new File(PROBE, "rules/dpi.json");
		dpi.delete();
		write(new File(PROBE, "rules/targets/t2.json"),
				"[{\"Keywords\":[\"smuggle\"],\"IP\":[\"10.4.4.4\",\"10.5.5.5@8080\"],\"Comments\":\"mixed case\"}]\r\n");
		ElasticSearchInterface.saveTargetsToHDD();
		assertTrue(dpi.exists());
		assertEquals(1, count("smuggle"));
		assertEquals(1, count("10.4.4.4"));
		assertEquals(1, count("10.5.5.5@8080"));
	}

	@Test
	public void saveTargetsToHDDKeepsEnabledDropsDuplicateAndInsertsSystemTargets() throws Exception {
		String held = ElasticSearchInterface.getMd5("held@example.com");
		String[] docs = { "{\"name\":\"user-rule\",\"created_by\":\"admin\",\"enabled\":true}",
				"{\"name\":\"off-rule\",\"created_by\":\"admin\",\"enabled\":false}",
				"{\"name\":\"" + held + "\",\"created_by\":\"system\",\"enabled\":false}",
				"{\"name\":\"" + held + "\",\"created_by\":\"system\",\"enabled\":false}" };
		for (String doc : docs) {
			call(es + "/vnfsdpi/filter/?refresh=true", "POST", doc);
		}
		File targets = write(new File(PROBE, "rules/targets/t1.json"),
				"[{\"From\":\"new@example.com\",\"To\":\"held@example.com\",\"Comments\":\"mail case\"}]\r\n"
						+ "[{\"IP\":\"10.1.2.3\",\"Comments\":\"ip case\"}]\r\n"
						+ "[{\"Keywords\":[\"contraband\"],\"Comments\":\"word case\"}]\r\n");

		ElasticSearchInterface.saveTargetsToHDD();

		String dpi = new String(Files.readAllBytes(new File(PROBE, "rules/dpi.json").toPath()));
		assertTrue(dpi.contains("user-rule"));
		assertFalse(dpi.contains("off-rule"));
		assertFalse(dpi.contains(held));
		assertFalse(targets.exists());
		assertEquals(1, count("held@example.com"));
		assertEquals(1, count("new@example.com"));
		assertEquals(1, count("10.1.2.3"));
		assertEquals(1, count("contraband"));
	}

	@Test
	public void testRUNInsertsTargetsOfFile() throws Exception {
		File f = write(new File(dir, "run.json"), "[{\"IP\":\"10.9.8.7\",\"Comments\":\"run case\"}]\r\n");
		ElasticSearchInterface.testRUN(f);
		assertEquals(1, count("10.9.8.7"));
	}

	@Test
	public void flusherDeletesOldestRawFolderWhenSpaceIsShort() throws Exception {
		File raw = new File(ConfigReader.rawFolderPath);
		File oldest = write(new File(raw, "7/a.raw"), "x").getParentFile();
		File newer = write(new File(raw, "12/b.raw"), "x");
		String min = ConfigReader.minimumFreeRawSpaceInGB;
		ConfigReader.minimumFreeRawSpaceInGB = "1000000";
		Flusher flusher = new Flusher();
		try {
			// Flusher.run(): while df shows too little space, flush the oldest folder again
			while (oldest.exists() && (Boolean) invoke(flusher, "spaceRequired", ConfigReader.rawPartitionDevName,
					ConfigReader.rawFolderPath, ConfigReader.minimumFreeRawSpaceInGB)) {
				invoke(flusher, "flushOlderFolder", raw, true);
			}
		} finally {
			ConfigReader.minimumFreeRawSpaceInGB = min;
		}
		assertFalse(oldest.exists());
		assertTrue(newer.exists());
	}

	@Test
	public void flusherIndexPassDeletesOldestTargetIndexPast180() throws Exception {
		Thread[] thds = new Thread[181];
		for (int i = 0; i < thds.length; i++) {
			String url = es + "/vnfstarget-" + (1000 + i) + "?wait_for_active_shards=0";
			thds[i] = new Thread(() -> call(url, "PUT", "{\"settings\":{\"number_of_replicas\":0}}"));
			thds[i].start();
		}
		for (Thread thd : thds) {
			thd.join();
		}
		invoke(new Flusher(), "flushOlderDBIndex");
		String list = call(es + "/_cat/indices/vnfstarget-*?h=index", "GET", null);
		assertFalse(list.contains("vnfstarget-1000"));
		assertTrue(list.contains("vnfstarget-1001"));
		assertEquals(180, list.trim().split("\n").length);
	}

	private static int count(String key) {
		call(es + "/vnfsdpi/_refresh", "POST", null);
		String reply = call(es + "/vnfsdpi/_count", "GET",
				"{\"query\":{\"match\":{\"name\":\"" + ElasticSearchInterface.getMd5(key) + "\"}}}");
		return Integer.parseInt(reply.split("\"count\":")[1].split(",")[0]);
	}

	private static String call(String url, String method, String body) {
		StringBuilder sb = new StringBuilder();
		CURLAPIInterface.process(url, method, body, null, sb);
		return sb.toString();
	}

	// Flusher's steps are private and its thread never ends: call the steps run() calls
	private static Object invoke(Object on, String name, Object... args) throws Exception {
		for (Method m : on.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(on, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static File write(File file, String text) throws Exception {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static void delete(File file) throws Exception {
		if (file.exists()) {
			Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
