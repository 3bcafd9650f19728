package com.renvevan.vnfs.reconstruction.app.vnfsrecon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

/**
 * Elastic Search Interface for I/O operations.
 */
public class ElasticSearchInterface {
    private static final String ipAddressRegex = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";

    private static String emailIDRegex = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
    private static Pattern email = Pattern.compile(emailIDRegex);
    private static Pattern ipAddress = Pattern.compile(ipAddressRegex);
    private static Hashtable<String, String> table = new Hashtable<String, String>();
    /**
     * Placeholders in the templates below; any of them still present after filling is blanked.
     */
    private static String[] KEYWORDS_TO_CHECK = { "MD5ID", "COMMENTSVALUE", "TYPEVALUE", "KEYWORDVALUE", "KEYWORDTYPE",
	    "CONDITION", "HEADER_1", "HEADER_2", "VALUE_1", "VALUE_2", "KEYWORD_VALUES", "TIMESTAMPVALUE" };
    private static String jsonAnyCondirion = "    \"any\": [\n" + "{\n" + "        \"fact\": \"HEADER_1\",\n"
	    + "        \"value\": \"VALUE_1\",\n" + "        \"operator\": \"equal\"\n" + "      },"
	    + "{\n" + "        \"fact\": \"HEADER_2\",\n" + "        \"value\": \"VALUE_2\",\n"
	    + "        \"operator\": \"equal\"\n" + "      }" + "    ]\n";
    private static String jsonAndCondirion = "    \"all\": [\n" + "{\n" + "        \"fact\": \"HEADER_1\",\n"
	    + "        \"value\": \"VALUE_1\",\n" + "        \"operator\": \"equal\"\n" + "      },"
	    + "{\n" + "        \"fact\": \"HEADER_2\",\n" + "        \"value\": \"VALUE_2\",\n"
	    + "        \"operator\": \"equal\"\n" + "      }" + "    ]\n";
    /**
     * New targets are created disabled with severity 1 and created_by "system".
     */
    private static String jsonTragetStringValue = "{\n" + "        \"name\": \"MD5ID\",\n"
	    + "  \"comment\": \"COMMENTSVALUE\",\n" + "  \"severity\": 1,\n" + "  \"enabled\": false,\n"
	    + "  \"value_type\": \"TYPEVALUE\",\n" + "  \"created_by\": \"system\",\n"
	    + "  \"created_at\": TIMESTAMPVALUE,\n" + "  \"keywords_value\": [KEYWORD_VALUES],\n"
	    + "  \"keywords\": [ KEYWORDVALUE ],\n" + "  \"keyword_type\": \"KEYWORDTYPE\",\n"
	    + "  \"condition\": {\n" + "      CONDITION\n" + "  }\n" + "}";

    /**
     * Record the system created targets fetched from database and collect the
     * ids of duplicates.
     * 
     * @param sb
     * @param idsToDelete
     */
    private static void updateTable(StringBuilder sb, Vector<String> idsToDelete) {
	// Responses shorter than 10 characters are treated as empty or failed.
	if (sb.length() < 10) {
	    System.out.println("[1]");
	    return;
	}
	JsonArray elements = null;

	try {
	    JsonReader parser = Json.createReader(new StringReader(sb.toString()));
	    JsonObject jsonst = parser.readObject();

	    if (jsonst.containsKey("hits")) {
		jsonst = jsonst.getJsonObject("hits");

		if (jsonst == null) {
		    System.out.println("[3]");
		    return;
		} else if (jsonst.containsKey("hits")) {
		    elements = jsonst.getJsonArray("hits");
		} else {
		    System.out.println("[4]");
		    return;
		}
	    } else {
		System.out.println("[2]");
		return;
	    }

	    if (elements.size() < 1) {
		System.out.println("[5]");
		return;
	    }

	    for (int i = 0; i < elements.size(); i++) {
		JsonObject obj = elements.getJsonObject(i);

		if (!obj.containsKey("_id")) {
		    System.out.println("[6]");
		    continue;
		}
		// getString throws when the key is missing or not a string, hence the containsKey checks;
		// any exception ends the whole loop.
		String idString = obj.getString("_id");

		if (!obj.containsKey("_source")) {
		    System.out.println("[7]");
		    continue;
		}
		JsonObject objSource = obj.getJsonObject("_source");

		if (idString == null || objSource == null) {
		    System.out.println("[8]");
		    continue;
		}

		if (!objSource.containsKey("created_by")) {
		    System.out.println("[9]");
		    continue;
		}
		String objCreatedBy = objSource.getString("created_by");

		// Only targets written by this class are deduplicated; the template sets created_by to
		// "system".
		if (objCreatedBy != null && objCreatedBy.equals("system")) {
		    if (!objSource.containsKey("name")) {
			System.out.println("[b]");
			continue;
		    }
		    String name = objSource.getString("name");

		    if (name == null) {
			System.out.println("[c]");
			continue;
		    } else {
			// The first id seen for a name is kept and any other id with the same name is queued
			// for deletion; the table is static, so names from earlier runs still count.
			if (!table.containsKey(name)) {
			    table.put(name, idString);
			} else if (!table.get(name).equals(idString)) {
			    if (!idsToDelete.contains(idString)) {
				idsToDelete.add(idString);
			    }
			    System.out.println("[NAME : " + name + ",ID(s) : " + idString + "," + table.get(name) + "]");
			}
		    }
		}
	    }
	} catch (Exception exp) {
	    exp.printStackTrace();
	}
	System.out.println("Total Capture Filter By The System : " + table.size());
    }

    /**
     * Extract the target from the list fetch from database.
     */
    public static void saveTargetsToHDD() {
	StringBuilder sb = new StringBuilder();
	try {
	    fetchTargets(sb);
	    if (sb.length() < 10) {
		return;
	    }
	    JsonArray elements = null;
	    JsonReader parser = Json.createReader(new StringReader(sb.toString()));

	    JsonObject jsonst = parser.readObject();
	    if (!jsonst.containsKey("hits")) {
		return;
	    }
	    jsonst = jsonst.getJsonObject("hits");

	    if (jsonst == null) {
		System.out.println("NO DPI-TARGET AVAILABLE");
		return;
	    } else if (jsonst.containsKey("hits")) {
		elements = jsonst.getJsonArray("hits");
	    } else {
		return;
	    }

	    Vector<JsonObject> newArray = new Vector<JsonObject>();

	    // No return here, so an empty hits array is still written to dpi.json.
	    if (elements.size() < 1) {
		System.out.println("NO RULES FOUND");
	    }

	    for (int i = 0; i < elements.size(); i++) {
		JsonObject obj = elements.getJsonObject(i);

		if (obj.containsKey("_id")) {
		    String idString = obj.getString("_id");

		    if (obj.containsKey("_source")) {
			JsonObject objSource = obj.getJsonObject("_source");

			if (idString != null && objSource != null && objSource.containsKey("enabled")) {
			    // getBoolean throws if "enabled" is not a boolean; the catch below then ends the
			    // method before any file is written.
			    boolean enabled = objSource.getBoolean("enabled");
			    if (enabled) {
				newArray.add(obj);
			    }
			} else {
			    continue;
			}
		    } else {
			continue;
		    }
		} else {
		    continue;
		}
	    }
	    JsonObjectBuilder rootBuilder = Json.createObjectBuilder();
	    JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();

	    for (JsonObject jobj: newArray) {
		arrayBuilder.add(jobj);
	    }

	    rootBuilder.add("hits", arrayBuilder);
	    // The full list is written to a temporary file and only then moved over dpi.json.
	    FileWriter fw = new FileWriter("/usr/local/bin/probe/dpi.tmp");
	    fw.write(rootBuilder.build().toString());
	    fw.close();

	    File tmpFile = new File("/usr/local/bin/probe/dpi.tmp");
	    File dpiFile = new File("/usr/local/bin/probe/rules/dpi.json");

	    // The old file is removed first because File.renameTo onto an existing file is platform
	    // dependent.
	    if (dpiFile.exists()) {
		if (dpiFile.delete()) {
		    System.out.println("OLD DPI FILE DELETED");
		} else {
		    System.out.println("FAILED !!! OLD DPI FILE DELETED");
		}
	    }

	    if (tmpFile.exists()) {
		if (tmpFile.renameTo(dpiFile)) {
		    System.out.println("NEW DPI FILE MOVED");
		} else {
		    System.out.println("FAILED !!! NEW DPI FILE MOVED");
		}
	    }
	} catch (Exception exp) {
	    exp.printStackTrace();
	}

	// When the SCP local directory is the targets folder, deduplication and auto profiling are
	// skipped entirely.
	if (ConfigReader.scpFileTransferAttribs != null && ConfigReader.scpLocalDirectory != null
		&& ConfigReader.scpLocalDirectory.contains("/usr/local/bin/probe/rules/targets")) {
	} else {
	    try {
		Vector<String> idsToDel = new Vector<String>();
		// Must run before insertJsonsIntoDB, because it fills the static table used to skip
		// existing targets.
		updateTable(sb, idsToDel);
		if (idsToDel.size() > 0) {
		    System.out.println("DB DUPLICATE TARGET(s) TO BE DELETED : [" + idsToDel.size() + "] .");
		    deleteTragets(idsToDel);

		} else {
		    System.out.println("DB NO DUPLICATE TARGET(s) AVAILABLE.");
		}
		Vector<String> vect = new Vector<String>();
		checkForSystemTargets(vect);
		insertJsonsIntoDB(vect);
	    } catch (Exception exp) {
		exp.printStackTrace();
	    }
	}
    }

    /**
     * For testing purpose Function call.
     * 
     * @param f
     * @throws Exception
     */
    public static void testRUN(File f) throws Exception {

	int read = 0;
	byte[] data = new byte[1024];
	Vector<String> records = new Vector<String>();

	// Only .json files are read, using the same record splitting as checkForSystemTargets, but the
	// file is kept.
	if (f.getName().endsWith(".json")) {
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    FileInputStream fin = new FileInputStream(f);
	    while ((read = fin.read(data)) != -1) {
		if (read > 0) {
		    bout.write(data, 0, read);
		}
	    }
	    fin.close();
	    String json = new String(bout.toByteArray());
	    json = json.trim();
	    // Records are separated by "]" followed by CRLF; the split removes that bracket, so it is
	    // put back. Records shorter than 8 characters and repeats are dropped.
	    String[] rcds = json.split("]\r\n");

	    for (String val: rcds) {
		if (val == null || val.length() < 8) {
		    continue;
		}
		if (!val.endsWith("]")) {
		    if (!records.contains(val + "]")) {
			records.add(val + "]");
		    }
		} else {
		    if (!records.contains(val)) {
			records.add(val);
		    }
		}
	    }
	    insertJsonsIntoDB(records);
	    return;
	} else {
	    return;
	}
    }

    /**
     * To delete the old targets which are already in database (only System
     * created).
     * 
     * @param idsToDel
     */
    private static void deleteTragets(Vector<String> idsToDel) {
	try {
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < idsToDel.size(); i++) {
		// Each id is appended to the profiling URL; all responses go into the same builder.
		CURLAPIInterface.process(ConfigReader.dbTargetProfilingURL + idsToDel.elementAt(i), "DELETE", null, null,
			sb);
	    }
	    System.out.println("DB TARGET(s) DELETED : [" + idsToDel.size() + "] : " + sb);
	} catch (Exception exp) {
	    exp.printStackTrace();
	}
    }

    /**
     * Fetch the targets.
     * 
     * @param sb
     */
    private static void fetchTargets(StringBuilder sb) {
	try {
	    if (ConfigReader.dbSessionImportRulesURL != null && ConfigReader.dbSessionImportRulesURL.length() > 8) {
		// Returns up to 100000 hits, with enabled targets first.
		CURLAPIInterface.process(ConfigReader.dbSessionImportRulesURL, "GET",
			"{\"sort\":[{\"enabled\": {\"order\":\"desc\"}}],\"size\":100000}", null, sb);
	    }
	    if (sb.length() < 10) {
		System.out.println("DB ERROR[DPI_TARGET_FETCH] : NO RECORDS OR CONNECTION PROBLEM");
	    }
	} catch (Exception exp) {
	    exp.printStackTrace();
	}
    }

    /**
     * Return MD5 representation of string.
     * 
     * @param input
     * @return String
     */
    public static String getMd5(String input) {
	try {

	    // Static getInstance method is called with hashing MD5
	    MessageDigest md = MessageDigest.getInstance("MD5");

	    // digest() method is called to calculate message digest
	    // of an input digest() return array of byte
	    byte[] messageDigest = md.digest(input.getBytes());

	    // Convert byte array into signum representation
	    BigInteger no = new BigInteger(1, messageDigest);

	    // Convert message digest into hex value
	    String hashtext = no.toString(16);
	    // BigInteger drops leading zero bytes, so a digest starting with 0x0a prints as 31 hex
	    // digits; padding restores the fixed 32-character form that later lookups by name rely on.
	    while (hashtext.length() < 32) {
		hashtext = "0" + hashtext;
	    }
	    return hashtext;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Insert formated Data to database.
     * 
     * @param json
     * @param name
     */
    private static void insertTargetJaon(String json, String name) {
	try {
	    StringBuilder sb = new StringBuilder();
	    CURLAPIInterface.process(ConfigReader.dbTargetProfilingURL, "POST", json, null, sb);

	    // A "created" result, or a response under 10 characters, counts as success; anything else
	    // prints the request and the response.
	    if (sb.toString().contains("\"result\": \"created\",") || sb.toString().contains("\"result\":\"created\",")
		    || sb.length() < 10) {
		System.out.println("TARGET PROFILLING DONE [" + name + "].");
	    } else {
		System.out.println(json);
		System.out.println(sb);
	    }
	} catch (Exception exp) {
	    exp.printStackTrace();
	    System.out.println(json);
	}
    }

    /**
     * Build the target profile record for a single key and insert it to
     * database.
     * 
     * @param md5
     * @param key
     * @param type
     */
    private static void insertValueToDB(String md5, String key, String type) {
	// The name is the MD5 of the key, which is the value the duplicate and existing-target checks
	// compare.
	String json = jsonTragetStringValue.replace("MD5ID", md5);

	if (type.startsWith("email-")) {
	    json = json.replace("COMMENTSVALUE", type.replace("email-", ""));
	    json = json.replace("TYPEVALUE", "EMAIL_ID");
	    json = json.replace("KEYWORDVALUE", "\"" + key + "\"");
	    json = json.replace("KEYWORDTYPE", "EMAIL_ID");
	    json = json.replace("CONDITION", "");
	    json = json.replace("IPADDRESS", "");
	} else if (type.startsWith("ip-")) {
	    String condition = jsonAnyCondirion;
	    // A "-" or "@" joins two values that must both match, so the "all" block is used.
	    if (key.contains("-") || key.contains("@")) {
		condition = jsonAndCondirion;
	    }
	    condition = condition.replace("HEADER_1", "network.src_ip");
	    condition = condition.replace("VALUE_1", key.split("-")[0].split("@")[0]);

	    String[] vals = key.split("-");
	    if (key.contains("@")) {
		vals = key.split("@");
	    }

	    // With no usable second part, the same address is matched as either source or destination,
	    // so "all" is switched to "any".
	    if (vals == null || vals.length != 2 || vals[1] == null || vals[1].length() < 2) {
		condition = condition.replace("HEADER_2", "network.dst_ip");
		condition = condition.replace("VALUE_2", key.split("-")[0].split("@")[0]);
		condition = condition.replace("\"all\"", "\"any\"");
	    } else {
		if (vals[1].length() > 6) {
		    condition = condition.replace("HEADER_2", "network.dst_ip");
		    condition = condition.replace("VALUE_2", vals[1]);
		} else {
		    condition = condition.replace("HEADER_2", "transport.src_port");
		    condition = condition.replace("\"VALUE_2\"", vals[1]);
		}
	    }

	    json = json.replace("COMMENTSVALUE", type.replace("ip-", ""));
	    json = json.replace("TYPEVALUE", "IP_ADDRESS");
	    json = json.replace("KEYWORDVALUE", "");
	    json = json.replace("KEYWORDTYPE", "");
	    json = json.replace("CONDITION", condition);
	    json = json.replace("IPADDRESS", key);
	} else if (type.startsWith("keywords-")) {
	    json = json.replace("COMMENTSVALUE", type.replace("keywords-", ""));
	    json = json.replace("TYPEVALUE", "KEYWORD");
	    json = json.replace("KEYWORDVALUE", "\"" + key + "\"");
	    json = json.replace("KEYWORDTYPE", "KEYWORD");
	    json = json.replace("CONDITION", "");
	    json = json.replace("IPADDRESS", "");
	} else {
	    System.out.println("ERROR : AUTO TARGET PROFILE : Invalid TYPE : " + type);
	    return;
	}
	json = json.replace("KEYWORD_VALUES", "\"" + key + "\"");
	json = json.replace("TIMESTAMPVALUE", "" + Calendar.getInstance().getTimeInMillis());

	// Clears any placeholder left unfilled for this type; it also removes these words wherever
	// they appear inside inserted keys or comments.
	for (int i = 0; i < KEYWORDS_TO_CHECK.length; i++) {
	    json = json.replace(KEYWORDS_TO_CHECK[i], "");
	}

	insertTargetJaon(json, md5);
    }

    /**
     * Insert the targets from the hashtable to database, skipping the ones
     * already present.
     * 
     * @param keyTable
     */
    private static void insertValueToDB(Hashtable<String, String> keyTable) {
	Enumeration<String> keys = keyTable.keys();

	while (keys.hasMoreElements()) {
	    String key = keys.nextElement();
	    String md5 = getMd5(key);
	    String type = keyTable.get(key);

	    // The table holds names of system targets already in the database, and each name is the
	    // MD5 of its key, so a key that was profiled before is skipped; this needs updateTable to
	    // have run first.
	    if (table.containsKey(md5)) {
		System.out.println("ALREADY HAVE  : " + key + " [" + md5 + "]");
		continue;
	    }
	    insertValueToDB(md5, key, type);
	}

    }

    /**
     * Format the json data to detect important values from the jason records.
     * 
     * @param vect
     */
    private static void insertJsonsIntoDB(Vector<String> vect) {
	Hashtable<String, String> keyTable = new Hashtable<String, String>();

	for (int i = 0; i < vect.size(); i++) {
	    String object = vect.elementAt(i);
	    String original = object;
	    boolean isAssigned = false;
	    String[] attribute = object.split("\"Comments\"");
	    String comment = "ND";

	    if (attribute != null) {
		for (int j = 1; j < attribute.length; j++) {
		    if (attribute[j] != null) {
			String line = attribute[j].trim();

			if (line.startsWith(":")) {
			    // Every colon in the rest of the record is removed, then the marker shows whether
			    // the value starts with a quote; the text up to the next quote becomes the comment
			    // only when it is longer than 5 characters, otherwise "ND" stays. A later
			    // "Comments" key overrides an earlier one.
			    line = line.replace(":", "");
			    line = "HHPPKKGG" + line.trim();

			    if (line.startsWith("HHPPKKGG\"")) {
				String[] vals = line.split("\"");

				if (vals.length > 1) {
				    if (vals[1] != null && vals[1].length() > 5) {
					comment = vals[1].trim();
				    }
				}
			    }
			}
		    }
		}
	    }

	    if (object.toLowerCase().contains("\"from\"") || object.toLowerCase().contains("\"date\"")) {
		Matcher m = email.matcher(object);

		while (m.find()) {
		    int matchStart = m.start(0);
		    int matchEnd = m.end(0);
		    String emailID = object.substring(matchStart, matchEnd);
		    // Cuts anything the pattern took in after ".com" or ".org".
		    emailID = emailID.replace(".com", ".com ").split(" ")[0];
		    emailID = emailID.replace(".org", ".org ").split(" ")[0];

		    if (emailID.contains(".co.")) {
			String[] evals = emailID.replace(".co.", ".co. ").split(" ");

			if (evals != null && evals.length > 1) {
			    if (evals[1] != null && evals[1].length() > 2) {
				emailID = evals[0] + evals[1].substring(0, 2);
			    }
			}
		    }

		    // The first type found for a key wins.
		    if (!keyTable.containsKey(emailID)) {
			keyTable.put(emailID, "email-" + comment);
		    }
		    isAssigned = true;
		}
	    }

	    if (object.toLowerCase().contains("\"keywords\"")) {
		// Keywords are lowercased and stripped of spaces; entries under 4 characters are skipped.
		object = object.toLowerCase();
		String[] obj = object.split("\"keywords\"");

		if (obj != null) {
		    if (obj.length >= 2) {
			for (int cnt = 1; cnt < obj.length; cnt++) {
			    if (obj[cnt] != null) {
				object = obj[cnt].trim();
				while (object.contains(" ")) {
				    object = object.replace(" ", "");
				}
			    } else {
				continue;
			    }

			    if (object.startsWith(":[")) {
				object = object.split("]")[0];
				object = object.replace("\"", "").replace(":[", "");
				String[] objs = object.split(",");

				for (String keyword: objs) {
				    if (keyword == null || keyword.length() < 4) {
					continue;
				    }
				    if (!keyTable.containsKey(keyword)) {
					keyTable.put(keyword, "keywords-" + comment);
				    }
				    isAssigned = true;
				}
			    }
			}
		    }
		}
	    }

	    // Uses the unmodified record, because object may have been lowercased and cut above.
	    if (original.toLowerCase().contains("\"ip\"")) {
		Matcher m = ipAddress.matcher(original);

		while (m.find()) {
		    int matchStart = m.start(0);
		    int matchEnd = m.end(0);
		    String ipData = original.substring(matchStart, matchEnd);

		    if (original.contains(ipData + "-")) {
			ipData = ipData + "-" + original.split(ipData + "-")[1].split("\"")[0];
		    } else if (original.contains(ipData + "@")) {
			ipData = ipData + "@" + original.split(ipData + "@")[1].split("\"")[0];
		    }

		    if (!keyTable.containsKey(ipData)) {
			keyTable.put(ipData, "ip-" + comment);
		    }
		    isAssigned = true;
		}
	    }

	    if (!isAssigned) {
		System.out.println("NOT ASSIGNED : " + object);
	    }
	}
	System.out.println("TOTAL RECORD TO INSERT : " + keyTable.size());

	if (keyTable.size() > 0) {
	    System.out.println("[CALLING : insertValueToDB]");
	    insertValueToDB(keyTable);
	} else {
	    System.out.println("TOTAL RECORD TO INSERT : " + keyTable.size());
	}
    }

    /**
     * Read the JSON target files from the targets folder and delete them once
     * read.
     * 
     * @param records
     */
    private static void checkForSystemTargets(Vector<String> records) {
	try {
	    byte[] data = new byte[1024];
	    int read = 0;

	    File folder = new File("/usr/local/bin/probe/rules/targets");

	    if (!folder.exists() || !folder.isDirectory()) {
		System.out.println("ERROR : FOLDER NOT FOUND : /usr/local/bin/probe/rules/targets");
		return;
	    }
	    File[] files = folder.listFiles();

	    for (File f: files) {
		if (f.getName().endsWith(".json")) {
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    FileInputStream fin = new FileInputStream(f);
		    while ((read = fin.read(data)) != -1) {
			if (read > 0) {
			    bout.write(data, 0, read);
			}
		    }
		    fin.close();
		    String json = new String(bout.toByteArray());
		    json = json.trim();
		    String[] rcds = json.split("]\r\n");

		    for (String val: rcds) {
			if (val == null || val.length() < 8) {
			    continue;
			}
			if (!val.endsWith("]")) {
			    if (!records.contains(val + "]")) {
				records.add(val + "]");
			    }
			} else {
			    if (!records.contains(val)) {
				records.add(val);
			    }
			}
		    }
		    // Each file is deleted after reading so its records are profiled only once.
		    f.delete();
		}
	    }
	} catch (Exception exp) {
	    exp.printStackTrace();
	}
	System.out.println("TOTAL AUTO PROFILE AVAILABLE : " + records.size());
    }
}
