/*
 * Starts and stops the configured network services once per process. startServices reads each
 * profile in the net.conf.d folder, builds a Receiver or Sender for each valid one and starts them
 * all. stopServices stops the same list.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

public class NetworkService {
  public static boolean exitOnTimeout = false;
  private static boolean started = false;
  private static Vector<Service> list = new Vector<Service>();

  public static void startServices() {
    // The started flag makes repeat calls do nothing. It is set before any work, so a start that
    // fails is not retried.
    if (started) {
      return;
    }
    started = true;
    try {
      File folder = new File("net.conf.d");
      if (!folder.exists()) {
        folder.mkdirs();
      }
      File[] cfgFiles = folder.listFiles();
      // The listing is taken before the templates are written, so on a fresh folder the loop sees
      // no files and nothing starts in this run.
      if (cfgFiles.length == 0) {
        FileWriter fw = new FileWriter("net.conf.d/s-0.cfg");
        fw.write(NetworkConnectionServiceInfo.getSenderTemplete());
        fw.close();
        fw = new FileWriter("net.conf.d/r-0.cfg");
        fw.write(NetworkConnectionServiceInfo.getReceiverTemplete());
        fw.close();
      }
      for (File file : cfgFiles) {
        // File names containing a tilde are skipped.
        if (file.getName().contains("~")) {
          continue;
        }
        NetworkConnectionServiceInfo prof = new NetworkConnectionServiceInfo();
        if (prof.loadFromFile(file)) {
          // Only files named exactly asn or cdr, with no extension, fill the shared asnServiceInfo
          // slot; a later match replaces an earlier one.
          if (file.getName().equals("asn") || file.getName().equals("cdr")) {
            NetworkConnectionServiceInfo.asnServiceInfo = prof;
            System.out.println("SERVICE INFO FOR ASN AVAILABLE!!!!!!!!!!!");
          }
          if (prof.protocolType.equals(NetworkConnectionServiceInfo.PROTOCOL_TYPE_RECEIVER)) {
            list.add(new Receiver(prof));
          } else {
            list.add(new Sender(prof));
          }
        }
      }
      for (Service svr : list) {
        svr.startServer();
      }
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  public static void stopServices() {
    for (Service svr : list) {
      svr.stopServer();
    }
  }
}
