package com.renvevan.vnfs.reconstruction.net;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.renvevan.vnfs.reconstruction.app.vnfsrecon.SFTPInterface;
import com.renvevan.vnfs.reconstruction.voip.sip.SIPInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Uploads through JSch over SFTP. Strict host key checking is on, so the server's key must already
 * be in the loaded known hosts.
 */
class SFTPNetworkService implements NetworkFileInterface {
    private static final JSch jsch = new JSch();

    public SFTPNetworkService() {

    }

    @Override
    public boolean sendIT(File localFile, NetworkConnectionServiceInfo cnInfo) {

        boolean sent = false;
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            // Must run before connect, because StrictHostKeyChecking "yes" refuses hosts whose
            // keys are not listed.
            SFTPInterface.loadKnownHosts(jsch);
            session = jsch.getSession(cnInfo.remoteUID,
                    cnInfo.remoteServerIP,
                    Integer.parseInt(cnInfo.remoteListenerPort));
            session.setPassword(cnInfo.remotePassword);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;

            // A null or blank remote root keeps the login directory.
            if (cnInfo.remoteRootPath != null && cnInfo.remoteRootPath.trim().length() >= 1) {
                channelSftp.cd(cnInfo.remoteRootPath.trim());
            }

            /** CREATING FOLDER TREE **/
            String remoteFile = localFile.getCanonicalPath().replace("\\", "/");
            // Strips the first matching local root, so the remote tree mirrors the path below that
            // root. For example, "/data/out/a/b.txt" with root "/data/out" becomes "/a/b.txt". The
            // path has forward slashes, so a root written with backslashes never matches.
            for (String val : cnInfo.localRootPath) {
                if (val != null && val.trim().length() != 0) {
                    val = val.trim();
                    if (remoteFile.startsWith(val)) {
                        remoteFile = remoteFile.substring(val.length());
                        break;
                    }
                }
            }

            // Keeps only the directory part: "/a/b.txt" gives "/a/", then "a" after trimming
            // slashes. A file directly under the root gives "", and split then yields one empty
            // element.
            String dirPath = remoteFile.substring(0, remoteFile.lastIndexOf("/") + 1);
            dirPath = dirPath.replaceAll("^/+|/+$", "");
            dirPath = dirPath.trim();
            String folders[] = dirPath.split("/");
            // A failed mkdir is ignored because the folder may already exist. A failed cd is only
            // printed, so deeper folders are then created at the current level.
            if (cnInfo.createRemoteFolder) {
                for (int i = 0; i < folders.length; i++) {
                    try {
                        channelSftp.mkdir(folders[i]);
                    } catch (Exception ex) {
                    }
                    try {
                        channelSftp.cd(folders[i]);
                    } catch (Exception exp) {
                        System.out.println(exp.getMessage());
                    }
                }
            }
            /** CREATING FOLDER TREE - END **/

            /**Putting File to Destination */
            FileInputStream fin = new FileInputStream(localFile);
            try {
                // The remote name is SIPInterface.getAddress of the local name, placed relative to
                // the directory reached by the cd steps.
                channelSftp.put(fin, SIPInterface.getAddress(localFile.getName()));
                // Set only after put returns, so every failure, including connect, returns false.
                sent = true;
            } finally {
                fin.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes in reverse order of opening: sftp channel, channel, then session.
            if (channelSftp != null) {
                channelSftp.exit();
            }

            if (channel != null) {
                channel.disconnect();
            }

            if (session != null) {
                session.disconnect();
            }
        }
        return sent;
    }

    @Override
    public boolean downloadIT(File localFile, File remoteFile,
                              NetworkConnectionServiceInfo cnInfo) {
        return true;
    }

    /**
     * Uses one session for the whole batch. The first exception aborts the remaining files, and
     * only files already in done were uploaded.
     */
    @Override
    public void sendIT(Vector<File> localFiles,
                       NetworkConnectionServiceInfo cnInfo, Vector<File> done) {
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            SFTPInterface.loadKnownHosts(jsch);
            session = jsch.getSession(cnInfo.remoteUID,
                    cnInfo.remoteServerIP,
                    Integer.parseInt(cnInfo.remoteListenerPort));
            session.setPassword(cnInfo.remotePassword);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;
            // Each folder walk changes directory relatively, so every file first returns here to
            // start from the same place.
            String home = channelSftp.pwd();

            for (File localFile : localFiles) {

                channelSftp.cd(home);
                if (cnInfo.remoteRootPath != null && cnInfo.remoteRootPath.trim().length() >= 1) {
                    channelSftp.cd(cnInfo.remoteRootPath.trim());
                }

                /** CREATING FOLDER TREE **/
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

                String dirPath = remoteFile.substring(0, remoteFile.lastIndexOf("/") + 1);
                dirPath = dirPath.replaceAll("^/+|/+$", "");
                dirPath = dirPath.trim();
                String folders[] = dirPath.split("/");
                if (cnInfo.createRemoteFolder == true) {
                    for (int i = 0; i < folders.length; i++) {
                        try {
                            channelSftp.mkdir(folders[i]);
                        } catch (Exception ex) {

                        }
                        try {
                            channelSftp.cd(folders[i]);
                        } catch (Exception exp) {
                            System.out.println(exp.getMessage());
                        }
                    }
                }

                /** CREATING FOLDER TREE - END **/

                /**Putting File to Destination */
                FileInputStream fin = new FileInputStream(localFile);
                try {
                    channelSftp.put(fin, SIPInterface.getAddress(localFile.getName()));
                } finally {
                    fin.close();
                }

                // Added only after put succeeded and the local stream was closed.
                done.add(localFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (channelSftp != null) {
                channelSftp.exit();
            }

            if (channel != null) {
                channel.disconnect();
            }

            if (session != null) {
                session.disconnect();
            }
        }
    }

    @Override
    public void downloadIT(Vector<File> localFolders,
                           Vector<File> remoteFolders, NetworkConnectionServiceInfo cnInfo) {

    }
}
