/*
 * Contract for moving files between local and remote storage under one connection profile, for
 * single files or batches.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.util.Vector;

interface NetworkFileInterface {
  boolean sendIT(File lf, NetworkConnectionServiceInfo cnInfo);

  void sendIT(Vector<File> lf, NetworkConnectionServiceInfo cnInfo, Vector<File> done);

  boolean downloadIT(File lf, File remoteFile, NetworkConnectionServiceInfo cnInfo);

  void downloadIT(Vector<File> lf, Vector<File> remoteFolders, NetworkConnectionServiceInfo cnInfo);
}
