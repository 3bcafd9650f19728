/*
 * Holds one connection profile read from a key=value file, plus text templates for new sender and
 * receiver profiles. Values stay as strings except the folder flag, so callers parse ports and
 * timeouts themselves. loadFromFile fills the public fields and reports whether every required key
 * was present. The static asnServiceInfo slot is filled by NetworkService when a profile file has
 * one of two specific names.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NetworkConnectionServiceInfo {
  /**
   * protocolType is compared against these values; NetworkService builds a Receiver for RECEIVER
   * and a Sender for any other value.
   */
  public static final String PROTOCOL_TYPE_RECEIVER = "RECEIVER";
  public static final String PROTOCOL_TYPE_SENDER_NONE = "SENDER_NONE";
  public static final String PROTOCOL_TYPE_SENDER_FTP = "SENDER_FTP";
  public static final String PROTOCOL_TYPE_SENDER_SFTP = "SENDER_SFTP";

  public static NetworkConnectionServiceInfo asnServiceInfo = null;

  public String id;
  public String remoteServerIP;
  public String remoteListenerPort;
  public String remoteUID;
  public String remotePassword;
  public String remoteRootPath;
  /**
   * Comma-separated prefixes stripped from uploaded file paths. The upload code trims each entry,
   * skips blank ones and uses the first that matches.
   */
  public String[] localRootPath;
  public String localServerIP;
  public String localListenerPort;
  public String timeout;
  public String protocolType;
  /**
   * Reset to true on every load. It becomes false only through a createRemoteFolder line whose
   * value is not true, case ignored.
   */
  public boolean createRemoteFolder;

  /**
   * Default sender profile text, which NetworkService writes when the config folder is empty. Each
   * line is preceded by CRLF, so the text starts with a blank line that loadFromFile passes over.
   * Keys such as deleteNonASNFile are not read by loadFromFile.
   */
  static String getSenderTemplete() {
    StringBuilder sb = new StringBuilder();
    sb.append("\r\nid=0");
    sb.append("\r\nprotocolType=" + PROTOCOL_TYPE_SENDER_NONE);
    sb.append("\r\nremoteServerIP=192.168.2.35");
    sb.append("\r\nremoteListenerPort=5555");
    sb.append("\r\nremoteUID=mmsftp");
    sb.append("\r\nremotePassword=CHANGE_ME");
    sb.append("\r\nremoteRootPath=/home/mmsftp/");
    sb.append("\r\ntimeout=30000");
    sb.append("\r\ndeleteNonASNFile=false");
    sb.append("\r\nlocalRootPath=/home/recon/");
    sb.append("\r\nlocalServerIP=192.168.2.113");
    sb.append("\r\nlocalListenerPort=");
    sb.append("\r\ncreateRemoteFolder=true");
    return sb.toString();
  }

  /**
   * Receiver profile text. Its empty remote keys still count as present when loaded, and
   * exitOnTimeout sets the process-wide NetworkService flag.
   */
  static String getReceiverTemplete() {
    StringBuilder sb = new StringBuilder();
    sb.append("\r\nid=0");
    sb.append("\r\nexitOnTimeout=false");
    sb.append("\r\nprotocolType=" + PROTOCOL_TYPE_RECEIVER);
    sb.append("\r\nremoteServerIP=192.168.2.35@0");
    sb.append("\r\nremoteListenerPort=");
    sb.append("\r\nremoteUID=");
    sb.append("\r\nremotePassword=");
    sb.append("\r\nremoteRootPath=");
    sb.append("\r\ntimeout=30000");
    sb.append("\r\nlocalRootPath=/home/recon/");
    sb.append("\r\nlocalServerIP=192.168.2.113");
    sb.append("\r\nlocalListenerPort=5555");
    return sb.toString();
  }

  /**
   * Reads the file line by line, trimming each line and skipping lines that start with #. Keys are
   * matched by prefix, and a later duplicate overwrites an earlier value. Returns true only when
   * all eleven required keys appeared and id was non-empty. A read error is printed rather than
   * thrown, and the result reflects the keys read before it.
   */
  boolean loadFromFile(File file) throws Exception {
    FileReader fr = null;
    BufferedReader br = null;
    boolean idFound = false;
    boolean remoteServerIPFound = false;
    boolean remoteListenerPortFound = false;
    boolean remoteUIDFound = false;
    boolean remotePasswordFound = false;
    boolean remoteRootPathFound = false;
    boolean localRootPathFound = false;
    boolean localServerIPFound = false;
    boolean localListenerPortFound = false;
    boolean timeoutFound = false;
    boolean protocolTypeFound = false;
    createRemoteFolder = true;
    try {
      fr = new FileReader(file);
      br = new BufferedReader(fr);
      String line = null;
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("#")) {
          continue;
        }
        if (line.startsWith("id=")) {
          id = line.replace("id=", "");
          if (id.length() > 0) {
            idFound = true;
          }
        } else if (line.startsWith("protocolType=")) {
          protocolType = line.replace("protocolType=", "");
          protocolTypeFound = true;
        } else if (line.startsWith("timeout=")) {
          timeout = line.replace("timeout=", "");
          timeoutFound = true;
        } else if (line.startsWith("exitOnTimeout=")) {
          // Written straight into a static flag, so the last profile loaded with this key decides
          // for every receiver.
          NetworkService.exitOnTimeout = Boolean.parseBoolean(line.replace("exitOnTimeout=", ""));
        } else if (line.startsWith("localListenerPort=")) {
          localListenerPort = line.replace("localListenerPort=", "");
          localListenerPortFound = true;
        } else if (line.startsWith("localServerIP=")) {
          localServerIP = line.replace("localServerIP=", "");
          localServerIPFound = true;
        } else if (line.startsWith("localRootPath=")) {
          // Backslashes become slashes to match the normalised file paths in the upload code.
          // Entries are not trimmed here.
          localRootPath = line.replace("localRootPath=", "").replace("\\", "/").split(",");
          localRootPathFound = true;
        } else if (line.startsWith("remoteRootPath=")) {
          remoteRootPath = line.replace("remoteRootPath=", "");
          remoteRootPathFound = true;
        } else if (line.startsWith("remotePassword=")) {
          remotePassword = line.replace("remotePassword=", "");
          remotePasswordFound = true;
        } else if (line.startsWith("remoteUID=")) {
          remoteUID = line.replace("remoteUID=", "");
          remoteUIDFound = true;
        } else if (line.startsWith("remoteListenerPort=")) {
          remoteListenerPort = line.replace("remoteListenerPort=", "");
          remoteListenerPortFound = true;
        } else if (line.startsWith("remoteServerIP=")) {
          remoteServerIP = line.replace("remoteServerIP=", "");
          remoteServerIPFound = true;
        } else if (line.startsWith("createRemoteFolder=")) {
          createRemoteFolder = Boolean.parseBoolean(line.replace("createRemoteFolder=", "").toLowerCase());
        }
      }
      br.close();
      br = null;
      fr.close();
      fr = null;
    } catch (Exception exp) {
      exp.printStackTrace();
    } finally {
      if (br != null) {
        br.close();
      }
      if (fr != null) {
        fr.close();
      }
    }
    return (idFound && remoteServerIPFound && remoteListenerPortFound && remoteUIDFound && remotePasswordFound
        && remoteRootPathFound && localRootPathFound && localServerIPFound && localListenerPortFound && timeoutFound
        && protocolTypeFound);
  }
}
