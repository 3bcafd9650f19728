/*
 * Uploads local files to an FTP server with the Apache Commons Net client, either one file per
 * connection or a batch over a single session. Both upload paths run the same steps in order. They
 * connect, log in, switch to passive binary mode and move into the configured remote root. They
 * then strip a configured local root prefix from each file's canonical path and can walk or create
 * the remaining folders before streaming the bytes. Every server reply is echoed to standard
 * output after each step, prefixed with the server address.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

class FTPNerworkService implements NetworkFileInterface {
  /**
   * Opens its own connection for one file and returns true only when completePendingCommand
   * confirms the transfer. Any exception is printed and yields false, and the finally block still
   * logs out and disconnects if the socket is open.
   */
  @Override
  public boolean sendIT(File localFile, NetworkConnectionServiceInfo cnInfo) {
    boolean completed = false;
    FTPClient ftpClient = new FTPClient();
    InputStream inputStream = null;
    try {
      String dirPath = "";
      OutputStream outputStream = null;
      System.out.println("Selected File : " + localFile.getCanonicalPath());
      // The port is kept as text in the profile, so a non-numeric value throws
      // NumberFormatException here and the method returns false.
      ftpClient.connect(cnInfo.remoteServerIP, Integer.parseInt(cnInfo.remoteListenerPort));
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }
      ftpClient.login(cnInfo.remoteUID, cnInfo.remotePassword);
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }
      ftpClient.enterLocalPassiveMode();
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      // A failed change is only reported, and the upload then continues relative to whatever
      // directory the login left the session in.
      if (!ftpClient.changeWorkingDirectory(cnInfo.remoteRootPath)) {
        System.out.println("failed to change root dir : " + cnInfo.remoteRootPath);
      }
      // Backslashes become forward slashes so that Windows paths can match the slash-separated
      // root prefixes, which loadFromFile normalises the same way.
      String remoteFile = localFile.getCanonicalPath().replace("\\", "/");

      // Only the first non-blank root that prefixes the path is removed, so root /data/out/ and
      // file /data/out/a/b/x.dat leave a/b/x.dat. If no root matches, the full path is kept.
      for (String val : cnInfo.localRootPath) {
        if (val != null && val.trim().length() != 0) {
          val = val.trim();
          if (remoteFile.startsWith(val)) {
            remoteFile = remoteFile.substring(val.length());
            break;
          }
        }
      }

      // Keeps everything up to the last slash and trims slashes at both ends, so a/b/x.dat gives
      // a/b and a bare x.dat gives an empty string.
      dirPath = remoteFile.substring(0, remoteFile.lastIndexOf("/") + 1);
      dirPath = dirPath.replaceAll("^/+|/+$", "");
      dirPath = dirPath.trim();

      // Splitting an empty path yields one empty element, and doubled slashes leave empty elements
      // between segments; the loop skips both.
      String[] folders = dirPath.split("/");
      if (cnInfo.createRemoteFolder) {
        // Each segment is entered relative to the current directory, and when entering fails it is
        // created and then entered. This leaves the session inside the full nested path. Without
        // createRemoteFolder the file is stored in the remote root.
        for (int i = 0; i < folders.length; i++) {
          if (folders[i].length() == 0) continue;
          if (!ftpClient.changeWorkingDirectory(folders[i])) {

            for (String line : ftpClient.getReplyStrings()) {
              System.out.println(cnInfo.remoteServerIP + ": " + line);
            }

            ftpClient.makeDirectory(folders[i]);
            for (String line : ftpClient.getReplyStrings()) {
              System.out.println(cnInfo.remoteServerIP + ": " + line);
            }

            ftpClient.changeWorkingDirectory(folders[i]);
            for (String line : ftpClient.getReplyStrings()) {
              System.out.println(cnInfo.remoteServerIP + ": " + line);
            }
          } else {
            for (String line : ftpClient.getReplyStrings()) {
              System.out.println(cnInfo.remoteServerIP + ": " + line);
            }
          }
        }
      }

      inputStream = new FileInputStream(localFile);

      System.out.println("Uploading file at remote: " + remoteFile);
      // Stores the file under its bare name, relative to the directory reached above; the remote
      // path printed just before is informational only.
      outputStream = ftpClient.storeFileStream(localFile.getName());
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      // Copies in 4096-byte chunks. Both streams are closed before completePendingCommand, which
      // waits for the server's final reply to the transfer.
      byte[] bytesIn = new byte[4096];
      int read = 0;

      while ((read = inputStream.read(bytesIn)) != -1) {
        outputStream.write(bytesIn, 0, read);
      }
      inputStream.close();
      outputStream.close();
      completed = ftpClient.completePendingCommand();
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      completed = false;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (ftpClient.isConnected()) {
          ftpClient.logout();
          for (String line : ftpClient.getReplyStrings()) {
            System.out.println(cnInfo.remoteServerIP + ": " + line);
          }
          ftpClient.disconnect();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return completed;
  }

  /**
   * Uploads a batch over one session and appends each file whose transfer the server confirms to
   * done. The first exception stops the whole batch, so files after it are neither sent nor added.
   */
  @Override
  public void sendIT(Vector<File> localFiles, NetworkConnectionServiceInfo cnInfo, Vector<File> done) {
    FTPClient ftpClient = new FTPClient();
    InputStream inputStream = null;
    try {
      String dirPath = "";
      OutputStream outputStream = null;
      ftpClient.connect(cnInfo.remoteServerIP, Integer.parseInt(cnInfo.remoteListenerPort));
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }
      ftpClient.login(cnInfo.remoteUID, cnInfo.remotePassword);
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      ftpClient.enterLocalPassiveMode();
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
      for (String line : ftpClient.getReplyStrings()) {
        System.out.println(cnInfo.remoteServerIP + ": " + line);
      }

      // The login directory is captured once so that each file starts from it again, because the
      // folder walk leaves the session nested inside the previous file's directory.
      String home = ftpClient.printWorkingDirectory();
      for (File localFile : localFiles) {
        // Resetting to home first keeps a relative remoteRootPath from being resolved against the
        // last file's folder.
        ftpClient.changeWorkingDirectory(home);
        if (!ftpClient.changeWorkingDirectory(cnInfo.remoteRootPath)) {
          System.out.println("failed to change root dir : " + cnInfo.remoteRootPath);
        }
        System.out.println("Selected File : " + localFile.getCanonicalPath());
        String remoteFile = localFile.getCanonicalPath().replace("\\", "/");

        for (String val : cnInfo.localRootPath) {
          if (val != null && val.trim().length() != 0) {
            val = val.trim();
            if (remoteFile.startsWith(val)) {
              remoteFile = remoteFile.substring(val.length());
              break;
            }
          }
        }

        dirPath = remoteFile.substring(0, remoteFile.lastIndexOf("/") + 1);
        dirPath = dirPath.replaceAll("^/+|/+$", "");
        dirPath = dirPath.trim();

        String[] folders = dirPath.split("/");

        if (cnInfo.createRemoteFolder) {

          for (int i = 0; i < folders.length; i++) {
            if (folders[i].length() == 0) continue;
            if (!ftpClient.changeWorkingDirectory(folders[i])) {

              for (String line : ftpClient.getReplyStrings()) {
                System.out.println(cnInfo.remoteServerIP + ": " + line);
              }

              ftpClient.makeDirectory(folders[i]);

              for (String line : ftpClient.getReplyStrings()) {
                System.out.println(cnInfo.remoteServerIP + ": " + line);
              }

              ftpClient.changeWorkingDirectory(folders[i]);
              for (String line : ftpClient.getReplyStrings()) {
                System.out.println(cnInfo.remoteServerIP + ": " + line);
              }
            } else {
              for (String line : ftpClient.getReplyStrings()) {
                System.out.println(cnInfo.remoteServerIP + ": " + line);
              }
            }
          }
        }
        // inputStream is reassigned for each file, so the finally block closes only the last one
        // opened.
        inputStream = new FileInputStream(localFile);

        System.out.println("Uploading file at remote: " + remoteFile);
        outputStream = ftpClient.storeFileStream(localFile.getName());
        for (String line : ftpClient.getReplyStrings()) {
          System.out.println(cnInfo.remoteServerIP + ": " + line);
        }

        byte[] bytesIn = new byte[4096];
        int read = 0;

        while ((read = inputStream.read(bytesIn)) != -1) {
          outputStream.write(bytesIn, 0, read);
        }
        inputStream.close();
        outputStream.close();
        boolean completed = ftpClient.completePendingCommand();
        for (String line : ftpClient.getReplyStrings()) {
          System.out.println(cnInfo.remoteServerIP + ": " + line);
        }
        // An unconfirmed transfer leaves the file out of done, and the loop goes on to the next
        // file.
        if (completed) {
          done.add(localFile);
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (ftpClient.isConnected()) {
          ftpClient.logout();
          for (String line : ftpClient.getReplyStrings()) {
            System.out.println(cnInfo.remoteServerIP + ": " + line);
          }
          ftpClient.disconnect();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  @Override
  public boolean downloadIT(File localFile, File remoteFile, NetworkConnectionServiceInfo cnInfo) {
    return true;
  }

  @Override
  public void downloadIT(Vector<File> localFolders, Vector<File> remoteFolders, NetworkConnectionServiceInfo cnInfo) {
  }

}
