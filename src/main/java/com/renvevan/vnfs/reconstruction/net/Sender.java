package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Polls the local roots and pushes found files through the protocol chosen at construction. A file
 * is deleted locally only once the sender reports it done.
 */
class Sender implements Service, Runnable {

    NetworkConnectionServiceInfo hostInfo;
    public Thread thd;
    private NetworkFileInterface fileSender;

    public Sender(NetworkConnectionServiceInfo hostInfo) throws Exception {
        this.hostInfo = hostInfo;
        this.thd = null;
        // Any protocol other than SFTP or FTP falls back to TCPSender.
        if (hostInfo.protocolType.equals(NetworkConnectionServiceInfo.PROTOCOL_TYPE_SENDER_SFTP)) {
            this.fileSender = new SFTPNetworkService();
        } else if (hostInfo.protocolType.equals(NetworkConnectionServiceInfo.PROTOCOL_TYPE_SENDER_FTP)) {
            this.fileSender = new FTPNerworkService();
        } else {
            this.fileSender = new TCPSender();
        }
    }

    /**
     * Collects non-empty, writable files depth-first. The 1000 limit is checked once per directory
     * visited, so one directory's files can push the vector past it.
     */
    protected void loadRecursived(File file, boolean isRoot,
                                  Vector<File> fileVector, long cts) {

        if (fileVector != null && fileVector.size() < 1000) {
            File[] files = file.listFiles();

            /**
             * AUTO DELETE CONFIG
             */
            if (!isRoot && files != null && files.length == 0 && file.lastModified() + (3600 * 1000) < cts) {
                try {
                    String fp = file.getCanonicalPath();
                    file.delete();
                    System.out.println("SENDER THREAD DELETING FILE : " + fp);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            /**
             * AUTO DELETE CONFIG - END
             */

            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    this.loadRecursived(files[i], false, fileVector, cts);
                } else if (files[i].length() > 0 && files[i].canWrite()) {
                    fileVector.add(files[i]);
                }
            }
        }
    }

    @Override
    public void stopServer() {
        // Clearing thd is the stop signal. run exits after its current pass.
        this.thd = null;
    }

    @Override
    public void startServer() {
        // Acts as a toggle: calling it while running stops the thread.
        if (this.thd == null) {
            this.thd = new Thread(this);
            this.thd.start();
        } else {
            this.thd = null;
        }
    }

    @Override
    public void run() {

        String localPaths[] = this.hostInfo.localRootPath;
        File targetFiles[] = new File[localPaths.length];
        for (int i = 0; i < targetFiles.length; i++) {
            // Skips roots shorter than three characters, such as "/" or "C:".
            if (localPaths[i] == null || localPaths[i].trim().length() < 3) {
                targetFiles[i] = null;
                continue;
            }

            targetFiles[i] = new File(localPaths[i].trim());

            if (!targetFiles[i].exists() || !targetFiles[i].isDirectory()) {
                targetFiles[i].mkdirs();
            }
        }

        Vector<File> fileVector = new Vector<File>();
        while (this.thd != null) {
            try {
                Thread.sleep(100);
                // Rescans only after the previous batch has been cleared.
                if (fileVector.size() <= 0) {
                    fileVector.clear();
                    for (int i = 0; i < targetFiles.length; i++) {
                        if (targetFiles[i] != null) {
                            this.loadRecursived(targetFiles[i], true, fileVector, Calendar.getInstance().getTimeInMillis());
                        }
                    }
                }

                if (fileVector.size() > 0) {
                    Thread.sleep(100);
                    Vector<File> done = new Vector<>();
                    this.fileSender.sendIT(fileVector, this.hostInfo, done);
                    Iterator<File> itr = done.iterator();
                    while (itr.hasNext()) {
                        File file = itr.next();
                        System.out.println("FILE SENT : " + file.getCanonicalPath() + " : TO : "
                                + this.hostInfo.remoteServerIP + "@" + this.hostInfo.remoteListenerPort);
                        // Only files reported done are deleted. The rest are found again on the
                        // next scan.
                        file.delete();
                    }
                    // Cleared even if some files failed, so they are retried from a fresh scan.
                    fileVector.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
