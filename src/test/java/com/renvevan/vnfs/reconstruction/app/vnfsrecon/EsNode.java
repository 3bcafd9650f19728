package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.File;
import java.nio.file.Files;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

/**
 * A one-node Elasticsearch 7.10.2 on 127.0.0.1, in this JVM: for the tests, and
 * (main) on 127.0.0.1:9200 for running the program by hand.
 */
public class EsNode {
	// HTTP and what plain indices need (painless and expressions are left out: Tika holds an older ASM)
	private static final String MODULES = "org.elasticsearch.transport.Netty4Plugin,"
			+ "org.elasticsearch.analysis.common.CommonAnalysisPlugin,org.elasticsearch.index.mapper.MapperExtrasPlugin";

	public static ElasticsearchClusterRunner start(int httpPort, int transportPort, File dataDir) {
		// tests run with -ea, and ES asserts on this machine's cgroup files
		EsNode.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
		ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
		runner.onBuild((i, s) -> {
			s.put("network.host", "127.0.0.1");
			s.put("http.port", "" + httpPort);
			s.put("transport.port", "" + transportPort);
			s.put("discovery.type", "single-node");
			s.put("cluster.routing.allocation.disk.threshold_enabled", "false");
		}).build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).basePath(dataDir.getAbsolutePath())
				.clusterName("recon").moduleTypes(MODULES));
		runner.ensureYellow();
		return runner;
	}

	// args: [data folder, default target/es-data] [index settings for vnfsdpi, default vnfsdpi.settings.json]
	public static void main(String[] args) throws Exception {
		ElasticsearchClusterRunner runner = start(9200, 9300, new File(args.length > 0 ? args[0] : "target/es-data"));
		File settings = new File(args.length > 1 ? args[1] : "vnfsdpi.settings.json");
		if (settings.exists() && !runner.indexExists("vnfsdpi")) {
			StringBuilder sb = new StringBuilder();
			CURLAPIInterface.process("http://127.0.0.1:9200/vnfsdpi?include_type_name=true", "PUT",
					new String(Files.readAllBytes(settings.toPath()), "UTF-8"), null, sb);
			System.out.println("vnfsdpi : " + sb);
		}
		System.out.println("Elasticsearch up on http://127.0.0.1:9200 (Ctrl-C stops it)");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				runner.close();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}));
		Thread.currentThread().join();
	}

}
