/*
 * Listens for incoming connections on the local address and port of a receiver profile.
 * startServer binds a server socket with the profile timeout and then starts a ReceiverServer
 * thread that accepts on it. stopServer closes the socket and clears that thread's handle.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

class Receiver implements Service {
  byte[] fileData;
  ServerSocket listener;
  NetworkConnectionServiceInfo cnInfo;
  public ReceiverServer recieverServer;

  public Receiver(NetworkConnectionServiceInfo appInfo) {
    cnInfo = appInfo;
    recieverServer = new ReceiverServer(this);
  }

  /**
   * Walks down subdirectories and deletes any non-root directory that is empty and writable. A
   * directory that still has entries is not removed, even if its children are. count rises by one
   * for each subdirectory visited at a level and is passed down, and recursion stops once it
   * exceeds 100.
   */
  public void deleteRecursive(File file, boolean isRoot, int count) {
    File[] files = file.listFiles();
    if (files == null) {
      return;
    }
    if (count > 100) {
      return;
    }

    if (!isRoot && files.length == 0 && file.canWrite()) {
      file.delete();
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        deleteRecursive(files[i], false, ++count);
      }
    }
  }

  public void startSocket() {
    try {
      InetAddress iad = InetAddress.getByName(cnInfo.localServerIP);
      // A backlog of 0 makes ServerSocket use its default. The timeout set next makes each accept
      // give up after that many milliseconds, which drives the error branch in ReceiverServer.
      listener = new ServerSocket(Integer.parseInt(cnInfo.localListenerPort), 0, iad);
      listener.setSoTimeout(Integer.parseInt(cnInfo.timeout));
      // Reached only if binding succeeded, so the accept thread never starts without a listener.
      recieverServer.startServer();
    } catch (Exception e) {
      System.out.println("Server Socket For Receiver Could Not Be Started");
      e.printStackTrace();
    }
  }

  private void stopSocket() {
    try {
      listener.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      recieverServer.stopServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stopServer() {
    stopSocket();
  }

  @Override
  public void startServer() {
    startSocket();
  }
}
