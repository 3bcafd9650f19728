/*
 * Loads the reconstruction tool's settings into public static fields, which hold their compiled-in
 * defaults until init runs. init creates a key=value settings file in the working directory from
 * the current defaults if it is absent, then readFile parses it line by line. When readFile
 * finishes, it reads the probe JSON file named by probeConfigJsonFilePath, and values from that
 * file's "probe" object replace the text-file values for raw buffer height, raw folder, meta input
 * folder, recon request folder and the day-wise index flag. The JSON file therefore wins wherever
 * both files set a value.
 */
package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class ConfigReader {
	/**
	 * Template probe configuration that writeFile writes to vnfs.json in the working directory.
	 * Its "probe" object holds the keys that checkForProbeConfigFile reads, but that method opens
	 * probeConfigJsonFilePath, so the template is read back only if that setting points at this
	 * copy.
	 */
	private static final String PROBE_JSON_CONFIG_CONTENT="{\n" + 
			"\"var_vnfs_enable_file_extraction\":\"true\",\n" + 
			"\"var_vnfs_mass_monitoring_protocols\":[\"http\",\"smtp\",\"pop3\",\"imap\",\"sip\"],\n" + 
			"\"var_vnfs_monitoring_interval\":\"10\",\n" + 
			"\"var_vnfs_private_ip_address\":\"203.0.113.10\",\n" + 
			"\"var_vnfs_metadata_rotation_days\":\"30\",\n" + 
			"\"var_vnfs_collector_name\":\"SP0\",\n" + 
			"\"var_vnfs_ml_netflow_out_path\":\"/var/log/netprobe/ml-alert\",\n" + 
			"\"var_vnfs_ml_dns_out_path\":\"/var/log/netprobe/ml-dnsalert\",\n" + 
			"\"var_vnfs_ml_netflow_threshold\":\"0.016\",\n" + 
			"\"var_vnfs_ml_dns_threshold\":\"0.0012\",\n" + 
			"\n" + 
			"\n" + 
			"\"var_vnfs_stat_data_path\":\"/var/log/netprobe/stats\",\n" + 
			"\"var_vnfs_dpi_data_path\":\"/var/log/netprobe/dpi\",\n" + 
			"\"var_vnfs_dpi_temp_path\":\"/var/log/flowtmp\",\n" + 
			"\"var_vnfs_file_extraction_result_path\":\"/var/fx\",\n" + 
			"\n" + 
			"\"probe\":{\n" + 
			"\"var_vnfs_daywise_index\":1,\n" + 
			"\"var_vnfs_pcap_import_path_max_size\":\"1073741824\",\n" + 
			"\"var_vnfs_import_pcap_probe_id\":0,\n" + 
			"\"var_vnfs_pcap_import_path\":\"/home/netprobe/pcap_capture/\",\n" + 
			"\"var_vnfs_raw_buffer_height\":\"60\",\n" + 
			"\"var_vnfs_meta_buffer_height\":\"128\",\n" + 
			"\"var_vnfs_max_raw_file_size_in_mb\":\"64\",\n" + 
			"\"var_vnfs_max_meta_file_size_in_mb\":\"10\",\n" + 
			"\"var_vnfs_reconstruction_request_path\":\"/var/lib/meta/recon\",\n" + 
			"\"var_vnfs_meta_storage_path\":\"/var/lib/meta\",\n" + 
			"\"var_vnfs_raw_storage_path\":\"/var/lib/raw\",\n" + 
			"\"var_vnfs_enable_sw_filter\":\"0\",\n" + 
			"\"var_vnfs_raw_store_in_hours\":\"4320\",\n" + 
			"\"var_vnfs_raw_storage_enabled\":\"true\",\n" + 
			"\"var_vnfs_session_max_size_in_bytes\":\"0\",\n" + 
			"\"var_vnfs_session_hash_length_multiplier\":\"1\",\n" + 
			"\"var_vnfs_probe_ip\":\"192.168.2.118\",\n" + 
			"\"var_vnfs_session_idle_timeout\":\"30\",\n" + 
			"\"var_vnfs_session_active_timeout\":\"30\",\n" + 
			"\"var_vnfs_enable_logstash_mode\":\"0\",\n" + 
			"\"var_vnfs_ip_to_asn_file\":\"/usr/local/etc/dictionaries/asn.csv\",\n" + 
			"\"var_vnfs_user_agent_to_machine_file\":\"/usr/local/etc/dictionaries/browscap.json\",\n" + 
			"\"var_vnfs_ip_header_protocols_file\":\"/usr/local/etc/dictionaries/ip_header_protocols.yml\",\n" + 
			"\"var_vnfs_tcp_header_protocols_file\":\"/usr/local/etc/dictionaries/tcp_protocols.yml\",\n" + 
			"\"var_vnfs_udp_header_protocols_file\":\"/usr/local/etc/dictionaries/udp_protocols.yml\",\n" + 
			"\"var_vnfs_sctp_header_protocols_file\":\"/usr/local/etc/dictionaries/sctp_service_protocols.yml\",\n" + 
			"\"var_vnfs_dhcp_fingerprints_file\":\"/usr/local/etc/dictionaries/dhcp_fingerprints.txt\",\n" + 
			"\"var_vnfs_ip_to_location_file\":\"/usr/local/etc/dictionaries/ip_loc_ng.csv\",\n" + 
			"\"var_vnfs_mac_to_manifacture_file\":\"/usr/local/etc/dictionaries/mac_manu.ds\",\n" + 
			"\"var_vnfs_tcp_syn_os_fingerprints_file\":\"/usr/local/etc/dictionaries/p0f.fp\",\n" + 
			"\"var_vnfs_tcp_syn_ack_os_fingerprints_file\":\"/usr/local/etc/dictionaries/p0fa.fp\",\n" + 
			"\"var_vnfs_sni_list_file\":\"/usr/local/etc/dictionaries/sni.lst\",\n" + 
			"\"var_vnfs_is_balancer_enabled\":\"false\",\n" + 
			"\"var_vnfs_index_name_ipdr\":\"pa\",\n" + 
			"\"var_vnfs_index_name_target\":\"pa\",\n" + 
			"\"probes\":[\n" + 
			"{\n" + 
			"\"var_vnfs_probe_id\":\"0\",\n" + 
			"\"var_vnfs_capture_interfaces\":[\"pc:eno4\"],\n" + 
			"\"var_vnfs_cluster_bind_core\":\"2\",\n" + 
			"\"var_vnfs_writer_meta_bind_core\":\"3\",\n" + 
			"\"var_vnfs_writer_raw_bind_core\":\"4\",\n" + 
			"\"var_vnfs_session_flusher_bind_cores\":[5],\n" + 
			"\"var_vnfs_processer_bind_cores\":[6,7,8,9],\n" + 
			"\"var_vnfs_enabled\":\"true\"\n" + 
			"},\n" + 
			"{\n" + 
			"\"var_vnfs_probe_id\":\"4\",\n" + 
			"\"var_vnfs_capture_interfaces\":[\"zc:101@0\"],\n" + 
			"\"var_vnfs_cluster_bind_core\":\"2\",\n" + 
			"\"var_vnfs_writer_meta_bind_core\":\"3\",\n" + 
			"\"var_vnfs_writer_raw_bind_core\":\"4\",\n" + 
			"\"var_vnfs_session_flusher_bind_cores\":[5],\n" + 
			"\"var_vnfs_processer_bind_cores\":[6,7,8,9,10,11],\n" + 
			"\"var_vnfs_enabled\":\"true\"\n" + 
			"},\n" + 
			"{\n" + 
			"\"var_vnfs_probe_id\":\"5\",\n" + 
			"\"var_vnfs_capture_interfaces\":[\"zc:101@1\"],\n" + 
			"\"var_vnfs_cluster_bind_core\":\"12\",\n" + 
			"\"var_vnfs_writer_meta_bind_core\":\"13\",\n" + 
			"\"var_vnfs_writer_raw_bind_core\":\"14\",\n" + 
			"\"var_vnfs_session_flusher_bind_cores\":[15],\n" + 
			"\"var_vnfs_processer_bind_cores\":[16,17,18,19,20,21],\n" + 
			"\"var_vnfs_enabled\":\"true\"\n" + 
			"},\n" + 
			"{\n" + 
			"\"var_vnfs_probe_id\":\"6\",\n" + 
			"\"var_vnfs_capture_interfaces\":[\"zc:101@2\"],\n" + 
			"\"var_vnfs_cluster_bind_core\":\"22\",\n" + 
			"\"var_vnfs_writer_meta_bind_core\":\"23\",\n" + 
			"\"var_vnfs_writer_raw_bind_core\":\"24\",\n" + 
			"\"var_vnfs_session_flusher_bind_cores\":[25],\n" + 
			"\"var_vnfs_processer_bind_cores\":[26,27,28,29,30,31],\n" + 
			"\"var_vnfs_enabled\":\"true\"\n" + 
			"},\n" + 
			"{\n" + 
			"\"var_vnfs_probe_id\":\"7\",\n" + 
			"\"var_vnfs_capture_interfaces\":[\"zc:101@3\"],\n" + 
			"\"var_vnfs_cluster_bind_core\":\"32\",\n" + 
			"\"var_vnfs_writer_meta_bind_core\":\"33\",\n" + 
			"\"var_vnfs_writer_raw_bind_core\":\"34\",\n" + 
			"\"var_vnfs_session_flusher_bind_cores\":[35],\n" + 
			"\"var_vnfs_processer_bind_cores\":[36,37,38,39,40,41],\n" + 
			"\"var_vnfs_enabled\":\"true\"\n" + 
			"}\n" + 
			"]\n" + 
			"}\n" + 
			",\n" + 
			"\"var_vnfs_rule_input_path\":\"/usr/local/etc/ruleengine/input\",\n" + 
			"\"var_vnfs_rule_output_path\":\"/var/log/ruleengine\",\n" + 
			"\"var_vnfs_syslog_host_to\":\"localhost\",\n" + 
			"\"var_vnfs_syslog_protocol\":\"udp\",\n" + 
			"\"var_vnfs_syslog_facility\":\"locl0\",\n" + 
			"\"var_vnfs_syslog_host_from\":\"NETPROBE\",\n" + 
			"\"var_vnfs_syslog_port_number\":\"514\",\n" + 
			"\"var_vnfs_alert_mail_to\":\"info@netprobe.example\",\n" + 
			"\"var_vnfs_alert_mail_from\":\"user@localhost\",\n" + 
			"\"var_vnfs_alert_mail_server_host\":\"smtp.gmail.com\",\n" + 
			"\"var_vnfs_alert_mail_userid\":\"user@domain.com\",\n" + 
			"\"var_vnfs_alert_mail_password\":\"********\",\n" + 
			"\"var_vnfs_alert_mail_secure\":\"true\",\n" + 
			"\"var_vnfs_alert_mail_server_port\":\"587\",\n" + 
			"\"var_vnfs_kafka_consumer_port_number\":\"\",\n" + 
			"\"var_vnfs_kafka_producer_port_number\":\"\",\n" + 
			"\"var_vnfs_kafka_event_topic\":\"event_topic\",\n" + 
			"\"var_vnfs_kafka_email_alert_topic\":\"email_alert_topic\",\n" + 
			"\"var_vnfs_kafka_uds_name\":\"\",\n" + 
			"\"var_vnfs_kafka_host_ip\":\"localhost\",\n" + 
			"\"var_vnfs_dpi_filter_index\":\"vnfsdpi\"\n" + 
			"}";
	
	
	public static String minimumFreeRawSpaceInGB="256"; // minimum free space, in GB, required on the raw partition
	public static String rawFolderPath="/var/raw/";
	/**
	 * Set first from the settings file and then from var_vnfs_raw_buffer_height in the probe JSON,
	 * so the JSON value wins when both are present.
	 */
	public static int rawBufferHeight = 90;
	public static int rawMaxFrameSize = 20000;
	public static String reconRequestFolderPath="/var/raw/recon/";
	/**
	 * Never written by readFile; only the probe JSON's var_vnfs_daywise_index changes it.
	 */
	public static boolean isDayWiseIndex = true;
	public static String jsonDBLoaderSleepTimePerFileInMilliSec="3000"; // milli second
	public static String jsonDBLoaderInputFolderPath="/var/lib/meta";
	public static String jsonDBLoaderOutputErrorFolderPath="/var/lib/error_meta";
	/**
	 * Collects every distinct jsonDBLoaderElasticsearchULR line from the settings file, so several
	 * lines give several endpoints and repeated lines are added once. The vector is never cleared,
	 * so calling init again keeps the entries from earlier reads.
	 */
	public static Vector<String> jsonDBLoaderElasticsearchULR = new Vector<String>();
	public static String monitoringInterfaceListFileName="/usr/local/etc/iface.monitoring.lst";
	public static String rawPartitionDevName="/dev/sdb2";
	
	/**
	 * Relative name, resolved against the process working directory, both when it is created and
	 * when it is read.
	 */
	private static final String fileName="vnfs.recon.settings.txt";
	public static String tsharkPath="/usr/bin/tshark";
	public static String pcapExporterPath="/usr/local/bin/probe/vnfs_export_pcap";
	/**
	 * Read by checkForProbeConfigFile only after the whole settings file has been parsed, so a
	 * probeConfigJsonFilePath line anywhere in that file decides which JSON file is used.
	 */
	private static String probeConfigJsonFilePath="/usr/local/etc/vnfs.json";
	public static String minimumFreeDBSpaceInGB="100";
	public static String dbDataPartitionDevName="/dev/sdb1";
	/**
	 * These URLs contain the literal tokens DBNAME and SESSIONID; nothing in this class
	 * substitutes them.
	 */
	public static String dbIndexFlusherElasticsearchULR="http://127.0.0.1:9200/DBNAME";
	public static String dbIndexFetcherElasticsearchULR="http://127.0.0.1:9200/_cat/indices?v";
	public static String dbSessionExportElasticsearchULR="http://127.0.0.1:9200/vnfsdb-DBNAME/l4/SESSIONID?pretty=true";
	public static String dbSessionImportRulesURL="http://192.168.2.171:9200/vnfsdpi/_search";
	public static String dbTargetProfilingURL="http://192.168.2.171:9200/vnfsdpi/filter/";
	public static String enableTextSearch="true";
	/**
	 * Stays null when no transfer is configured, and readFile resets it to null on any validation
	 * failure. The scp fields assigned before that failure keep their values.
	 */
	public static String scpFileTransferAttribs=null;
	public static String scpRemoteServerIP=null;
	public static String scpRemoteServerPort=null;
	public static String scpRemoteServerUID=null;
	public static String scpRemoteServerPassword=null;
	public static String scpRemoteServerDirectory=null;
	public static String scpLocalDirectory=null;
	public static String scpFileTransferDirection="up";
	public static String[] scpFileNamePrefixes=null;
	/**
	 * After a successful read this holds only the "probe" sub-object, not the whole document. It
	 * stays null when the JSON file is missing or has no "probe" object.
	 */
	public static JsonObject vnfsConfigJson=null;
	
	/**
	 * Runs only when the settings file is absent. It writes the template JSON and then one
	 * key=value line per setting, using the current field values and CRLF endings, so readFile can
	 * parse the result straight back.
	 */
	private static void writeFile(File file)throws Exception{
		// Written to the working directory and overwritten on each call, independent of
		// probeConfigJsonFilePath.
		FileWriter fw = new FileWriter("vnfs.json");
		fw.write(PROBE_JSON_CONFIG_CONTENT);
		fw.close();
		
		fw = new FileWriter(file);
		fw.write("tsharkPath="+tsharkPath+"\r\n");
		
		fw.write("enableTextSearch="+enableTextSearch+"\r\n");
		
		
		fw.write("pcapExporterPath="+pcapExporterPath+"\r\n");
		fw.write("reconRequestFolderPath="+reconRequestFolderPath+"\r\n\r\n");
		
		
		// Lines starting with '#' match no prefix in readFile, so these sample scp entries are
		// ignored until an operator removes the '#'.
		fw.write("#scpFileTransferAttribs=netprobe@192.168.2.100:22:/home/netprobe/recon/:0_,1_,2_,3_:up:/usr/local/bin/probe/rules/targets/:changeme"+"\r\n\r\n");
		fw.write("#scpFileTransferAttribs=uid@ip:port:json path:.json:dn:local_path:passowrd"+"\r\n\r\n");
				
		
		fw.write("minimumFreeRawSpaceInGB="+minimumFreeRawSpaceInGB+"\r\n");
		fw.write("rawFolderPath="+rawFolderPath+"\r\n");
		fw.write("rawBufferHeight="+rawBufferHeight+"\r\n");
		fw.write("rawMaxFrameSize="+rawMaxFrameSize+"\r\n\r\n");
		fw.write("probeConfigJsonFilePath="+probeConfigJsonFilePath+"\r\n\r\n");
		fw.write("rawPartitionDevName="+rawPartitionDevName+"\r\n\r\n");
		
		
		fw.write("dbTargetProfilingURL="+dbTargetProfilingURL+"\r\n\r\n");
		fw.write("jsonDBLoaderSleepTimePerFileInMilliSec="+jsonDBLoaderSleepTimePerFileInMilliSec+"\r\n");
		fw.write("jsonDBLoaderInputFolderPath="+jsonDBLoaderInputFolderPath+"\r\n");
		fw.write("jsonDBLoaderOutputErrorFolderPath="+jsonDBLoaderOutputErrorFolderPath+"\r\n");
		// Written as a fixed URL because the vector is still empty when the defaults are
		// generated.
		fw.write("jsonDBLoaderElasticsearchULR=http://127.0.0.1:9200/_bulk?pretty\r\n");
		fw.write("monitoringInterfaceListFileName="+monitoringInterfaceListFileName+"\r\n\r\n");
		
		
		fw.write("minimumFreeDBSpaceInGB="+minimumFreeDBSpaceInGB+"\r\n");
		fw.write("dbDataPartitionDevName="+dbDataPartitionDevName+"\r\n");
		fw.write("dbIndexFlusherElasticsearchULR="+dbIndexFlusherElasticsearchULR+"\r\n");
		
		fw.write("dbIndexFetcherElasticsearchULR="+dbIndexFetcherElasticsearchULR+"\r\n");
		
		
		fw.write("dbSessionImportRulesURL="+dbSessionImportRulesURL+"\r\n");
		fw.write("dbSessionExportElasticsearchULR="+dbSessionExportElasticsearchULR+"\r\n");
		
		
		fw.close();
		
	}
	
	/**
	 * A missing file returns before the try block, so in that case the probe JSON is not consulted
	 * at all. Each line goes to the first prefix that matches; the value is the line with the key
	 * text removed and trimmed. Lines with unknown keys are skipped. A later line for the same key
	 * overrides an earlier one, except for the URL vector, which accumulates.
	 */
	private static void readFile(File file)throws Exception{
		if(!file.exists()){
			return;
		}
		
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		try{
		while((line=br.readLine())!=null){
			
			if(line.startsWith("tsharkPath=")){
				// String.replace removes every occurrence of the key text, not only the leading
				// one.
				tsharkPath = line.replace("tsharkPath=", "").trim();
			}else if(line.startsWith("rawMaxFrameSize=")){
				// A non-numeric value throws NumberFormatException, which ends parsing of all
				// following lines; the finally block still runs, and init prints the exception.
				rawMaxFrameSize = Integer.parseInt(line.replace("rawMaxFrameSize=", "").trim());
			}else if(line.startsWith("rawBufferHeight=")){
				rawBufferHeight = Integer.parseInt(line.replace("rawBufferHeight=", "").trim());	
			}else if(line.startsWith("enableTextSearch=")){
				enableTextSearch = line.replace("enableTextSearch=", "").trim();	
			}
			
			else if(line.startsWith("pcapExporterPath=")){
				pcapExporterPath = line.replace("pcapExporterPath=", "").trim();	
			}else if(line.startsWith("reconRequestFolderPath=")){
				reconRequestFolderPath = line.replace("reconRequestFolderPath=", "").trim();
				
				// The folder is created as soon as its line is read, but a later override from the
				// probe JSON is not created here.
				File folder = new File(reconRequestFolderPath);
				if(!folder.exists()){
					folder.mkdirs();
				}
				
			}
			
			else if(line.startsWith("jsonDBLoaderSleepTimePerFileInMilliSec=")){
				jsonDBLoaderSleepTimePerFileInMilliSec = line.replace("jsonDBLoaderSleepTimePerFileInMilliSec=", "").trim();	
			}else if(line.startsWith("dbSessionExportElasticsearchULR=")){
				dbSessionExportElasticsearchULR = line.replace("dbSessionExportElasticsearchULR=", "").trim();
			}else if(line.startsWith("dbTargetProfilingURL=")){
				dbTargetProfilingURL = line.replace("dbTargetProfilingURL=", "").trim();
				
				if(!dbTargetProfilingURL.endsWith("/")){
					dbTargetProfilingURL+="/";
				}
			}
			
			else if(line.startsWith("monitoringInterfaceListFileName=")){
				monitoringInterfaceListFileName = line.replace("monitoringInterfaceListFileName=", "").trim();
			}else if(line.startsWith("jsonDBLoaderElasticsearchULR=")){
				String url = line.replace("jsonDBLoaderElasticsearchULR=", "").trim();
				// Vector.contains compares strings with equals, so only exact duplicates after
				// trimming are skipped.
				if(!jsonDBLoaderElasticsearchULR.contains(url)){
					jsonDBLoaderElasticsearchULR.add(url);
				}
			}else if(line.startsWith("jsonDBLoaderOutputErrorFolderPath=")){
				jsonDBLoaderOutputErrorFolderPath = line.replace("jsonDBLoaderOutputErrorFolderPath=", "").trim();
				// mkdirs also creates the parent error folder, giving both <path> and <path>/dpi.
				File folder = new File(jsonDBLoaderOutputErrorFolderPath+"/dpi");
				folder.mkdirs();
				
			}else if(line.startsWith("rawPartitionDevName=")){
				rawPartitionDevName = line.replace("rawPartitionDevName=", "").trim();
			}else if(line.startsWith("jsonDBLoaderInputFolderPath=")){
				jsonDBLoaderInputFolderPath = line.replace("jsonDBLoaderInputFolderPath=", "").trim();
			}else if(line.startsWith("rawFolderPath=")){
				rawFolderPath = line.replace("rawFolderPath=", "").trim();
			}else if(line.startsWith("probeConfigJsonFilePath=")){
				probeConfigJsonFilePath = line.replace("probeConfigJsonFilePath=", "").trim();
			}
			
			else if(line.startsWith("minimumFreeRawSpaceInGB=")){
				// Strips unit letters anywhere in the value, so "256GB", "256 gb" and "256G" all
				// become "256". The result is kept as text and is not checked to be numeric.
				minimumFreeRawSpaceInGB = line.replace("minimumFreeRawSpaceInGB=", "").
						replace("G", "").replace("B", "").replace("g", "").replace("b", "").trim();
			}else if(line.startsWith("minimumFreeDBSpaceInGB=")){
				minimumFreeDBSpaceInGB = line.replace("minimumFreeDBSpaceInGB=", "").
						replace("G", "").replace("B", "").replace("g", "").replace("b", "").trim();
			}else if(line.startsWith("dbDataPartitionDevName=")){
				dbDataPartitionDevName = line.replace("dbDataPartitionDevName=", "").trim();
			}else if(line.startsWith("dbIndexFlusherElasticsearchULR=")){
				dbIndexFlusherElasticsearchULR = line.replace("dbIndexFlusherElasticsearchULR=", "").trim();
			}else if(line.startsWith("dbIndexFetcherElasticsearchULR=")){
				dbIndexFetcherElasticsearchULR = line.replace("dbIndexFetcherElasticsearchULR=", "").trim();
			}else if(line.startsWith("dbSessionImportRulesURL=")){
				dbSessionImportRulesURL = line.replace("dbSessionImportRulesURL=", "").trim();
			}else if(line.startsWith("scpFileTransferAttribs=")){
				// format: uid@ip:port:remote_dir:name_filters:direction:local_dir:password
				scpFileTransferAttribs = line.replace("scpFileTransferAttribs=", "").trim();
				// A value of ten characters or fewer is treated as no scp configuration.
				if((scpFileTransferAttribs==null) || (scpFileTransferAttribs!=null && scpFileTransferAttribs.length()<=10)){
					scpFileTransferAttribs=null;
				}else{
					// Example: "u@host:22:/r/:a_,b_:up:/l/:pw" splits into seven fields:
					// user@host, port, remote directory, name prefixes, direction, local directory
					// and password.
					String[] attribs = scpFileTransferAttribs.split(":");
					
					// Fewer than seven fields, or no '@' in the first field, disables the
					// transfer.
					if((attribs==null) || (attribs!=null && (attribs.length<7 || attribs[0]==null || !attribs[0].contains("@")))){
						scpFileTransferAttribs=null;
					}else{
						// Each later field is checked only after the one before it is accepted, so
						// a blank field disables the transfer but leaves earlier scp fields set.
						scpRemoteServerPort = attribs[1];
						
						if((scpRemoteServerPort!=null) && (scpRemoteServerPort.trim().length()>=1)){
							scpRemoteServerPort = scpRemoteServerPort.trim();
							scpRemoteServerDirectory = attribs[2];
							
							if((scpRemoteServerDirectory!=null) && (scpRemoteServerDirectory.trim().length()>=1)){
								scpRemoteServerDirectory = scpRemoteServerDirectory.trim();
								
								if(attribs[3]!=null){
									// Prefixes are comma-separated; "0_,1_" yields ["0_", "1_"].
									scpFileNamePrefixes = attribs[3].trim().split(",");
								}
								
								// The text before '@' is the user id and the text after it is the
								// host.
								scpRemoteServerIP = attribs[0].split("@")[1];
								scpRemoteServerUID = attribs[0].split("@")[0];
								if((scpRemoteServerIP!=null) && (scpRemoteServerIP.trim().length()>=1)){
									if((scpRemoteServerUID!=null) && (scpRemoteServerUID.trim().length()>=1)){
										// Direction, local directory and password are taken
										// unchecked from fields 4, 5 and 6.
										scpFileTransferDirection = attribs[4];
										scpLocalDirectory = attribs[5];
										scpRemoteServerPassword = attribs[6];
										// the password itself may contain ':'
										for(int i=7;i<attribs.length;i++){
											scpRemoteServerPassword+=":";
											if(attribs[i]!=null){
												scpRemoteServerPassword+=attribs[i];
											}
										}
										
										
										// A blank password disables the transfer even when every
										// other field was valid.
										if((scpRemoteServerPassword!=null) && (scpRemoteServerPassword.trim().length()>=1)){
											scpRemoteServerPassword = scpRemoteServerPassword.trim();
										}else{
											scpFileTransferAttribs=null;
										}
									}else{
										scpFileTransferAttribs=null;
									}
								}else{
									scpFileTransferAttribs=null;
								}
								
							}else{
								scpFileTransferAttribs=null;
							}
							
						}else{
							scpFileTransferAttribs=null;
						}
					}
				}
			}
			
		}
		}finally{
			// The readers are closed before the JSON check, and that check runs even when a parse
			// error ended the loop early, so JSON overrides still apply.
			br.close();
			fr.close();
			checkForProbeConfigFile();
		}
	}
	
	/**
	 * Exceptions are printed rather than thrown, so callers always get control back with whatever
	 * values were loaded. A failed write still leads to a read attempt, which returns at once if
	 * the file does not exist.
	 */
	public static void init(){
		
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				writeFile(file);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		try {
			readFile(file);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	// Overrides settings with values from the "probe" section of the probe JSON config.
	private static void checkForProbeConfigFile(){
		// Declared outside the try so the finally block can close the stream if parsing throws
		// before the explicit close.
		FileInputStream fin =null;
		try{
			File file = new File(probeConfigJsonFilePath);
			if(!file.exists()){
				return ;
			}
			fin = new FileInputStream(file);
			JsonReader reader = Json.createReader(fin);
			vnfsConfigJson = reader.readObject();
			// If the document has no "probe" object, this yields null; the next containsKey call
			// then throws, the catch prints it, and no overrides are applied.
			vnfsConfigJson = vnfsConfigJson.getJsonObject("probe");
			fin.close();
			fin=null;
			String key=null;
			
			
			key="var_vnfs_raw_buffer_height";
			// A missing key only prints a message; the earlier value is kept and the remaining
			// keys are still checked.
			if(vnfsConfigJson.containsKey(key)){
				// The value must be a JSON string such as "60". A JSON number here makes getString
				// throw, which skips every key after this one.
				rawBufferHeight = Integer.parseInt(vnfsConfigJson.getString(key));
			}else{
				System.out.println("***ERROR key :"+key+" not found in "+probeConfigJsonFilePath+" file.");
			}
			
			
			key="var_vnfs_raw_storage_path";
			if(vnfsConfigJson.containsKey(key)){
				rawFolderPath = vnfsConfigJson.getString(key);
			}else{
				System.out.println("***ERROR key :"+key+" not found in "+probeConfigJsonFilePath+" file.");
			}
			
			
			key="var_vnfs_meta_storage_path";
			if(vnfsConfigJson.containsKey(key)){
				jsonDBLoaderInputFolderPath = vnfsConfigJson.getString(key);
			}else{
				System.out.println("***ERROR key :"+key+" not found in "+probeConfigJsonFilePath+" file.");
			}
			
			
			key="var_vnfs_daywise_index";
			if(vnfsConfigJson.containsKey(key)){
				// Unlike the other keys, this must be a JSON number: 1 gives true and 0 or a
				// negative value gives false.
				isDayWiseIndex = vnfsConfigJson.getInt(key)>0;
			}else{
				System.out.println("***ERROR key :"+key+" not found in "+probeConfigJsonFilePath+" file.");
			}
			
			
			key="var_vnfs_reconstruction_request_path";
			if(vnfsConfigJson.containsKey(key)){
				// Replaces the path read from the settings file without creating the folder,
				// unlike the settings-file branch in readFile.
				reconRequestFolderPath = vnfsConfigJson.getString(key);
			}else{
				System.out.println("***ERROR key :"+key+" not found in "+probeConfigJsonFilePath+" file.");
			}
			
		}catch(Exception exp){exp.printStackTrace();}finally{
			try{
				if(fin!=null){
					fin.close();
					fin=null;
				}
			}catch(Exception exp){exp.printStackTrace();}
		}
	}
	
}
