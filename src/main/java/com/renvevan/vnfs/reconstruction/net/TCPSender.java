package com.renvevan.vnfs.reconstruction.net;

import com.renvevan.vnfs.reconstruction.apps.Reconstructor;
import com.renvevan.vnfs.reconstruction.util.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/**
 * Opens one connection per file and writes the name, "*#{}^" and the content, the format
 * ReceiverThread reads.
 */
class TCPSender implements NetworkFileInterface {

    public TCPSender() {
    }

    private void sendData(DataOutputStream dout, File file, NetworkConnectionServiceInfo cnInfo) throws Exception {

        Exception exp = null;
        FileInputStream fin = null;

        try {
            int readBytes = 0;
            byte[] data = new byte[1024];

            String remoteFile = file.getCanonicalPath().replace("\\", "/");
            for (String val : cnInfo.localRootPath) {
                if (val != null && val.trim().length() != 0) {
                    val = val.trim();
                    if (remoteFile.startsWith(val)) {
                        remoteFile = remoteFile.substring(val.length());
                        break;
                    }
                }
            }

            // With createRemoteFolder, the name keeps its path relative to the local root.
            // Otherwise only the bare file name is sent.
            if (cnInfo.createRemoteFolder) {
                remoteFile += "*#{}^";
            } else {
                remoteFile = file.getName() + "*#{}^";
            }

            fin = new FileInputStream(file);

            // Encoded with the platform default charset, so both ends need the same one for
            // non-ASCII names.
            byte rem[] = (remoteFile).getBytes();
            dout.write(rem, 0, rem.length);

            // No length is sent; the receiver learns the content has ended only when the socket
            // closes.
            while ((readBytes = fin.read(data, 0, 1000)) >= 0) {
                if (readBytes > 0) {
                    dout.write(data, 0, readBytes);
                }
            }
            fin.close();
            fin = null;

        } catch (Exception e) {
            // Holds the exception until the input stream is closed, then rethrows it.
            exp = e;
        }

        if (fin != null) {
            try {
                fin.close();
                fin = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (exp != null) {
            throw exp;
        }
    }

    /**
     * Sends the file split on the "\r\n@**@\r\n" delimiter, writing and flushing each piece
     * separately, with no name header. The whole file is buffered in memory first.
     */
    private void sendASNData(DataOutputStream dout, File file, NetworkConnectionServiceInfo cnInfo) throws Exception {

        Exception exp = null;
        FileInputStream fin = null;

        System.out.println("Sending File in ASN way : " + file.getName());

        try {
            int readBytes = 0;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] data = new byte[1024];

            fin = new FileInputStream(file);

            while ((readBytes = fin.read(data, 0, 1000)) >= 0) {
                if (readBytes > 0) {
                    bout.write(data, 0, readBytes);
                }
            }
            fin.close();
            fin = null;

            List<byte[]> lst = ByteArrayUtil.splitByteArray(bout, "\r\n@**@\r\n".getBytes());
            if (lst != null && lst.size() > 0) {
                for (byte[] pkt : lst) {
                    if (pkt != null && pkt.length > 0) {
                        dout.write(pkt);
                        dout.flush();
                        // The 10 ms pause between pieces applies only when asnServiceInfo is set.
                        if (NetworkConnectionServiceInfo.asnServiceInfo != null) {
                            Thread.sleep(10);
                        }
                    }
                }
            }

        } catch (Exception e) {
            exp = e;
        }

        if (fin != null) {
            try {
                fin.close();
                fin = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (exp != null) {
            throw exp;
        }
    }

    private void sendFile(File file, NetworkConnectionServiceInfo cnInfo) throws Exception {
        Socket socket = new Socket();
        DataOutputStream dout = null;

        Exception exp = null;

        try {
            InetAddress iad = InetAddress.getByName(cnInfo.localServerIP);
            // Binds to localServerIP on an ephemeral port (0), so the connection leaves from that
            // address.
            socket.bind(new InetSocketAddress(iad, 0));
            socket.connect(new InetSocketAddress(InetAddress.getByName(cnInfo.remoteServerIP),
                    Integer.parseInt(cnInfo.remoteListenerPort)),
                    Integer.parseInt(cnInfo.timeout));
            dout = new DataOutputStream(socket.getOutputStream());
            // ".cc" files take the delimiter-split path only when appType is "lis".
            if (file.getName().endsWith(".cc") && Reconstructor.appType.equals("lis")) {
                this.sendASNData(dout, file, cnInfo);
            } else {
                this.sendData(dout, file, cnInfo);
            }
            // Nulling after close keeps the finally block from closing them a second time.
            dout.close();
            dout = null;
            socket.close();
            socket = null;
        } catch (Exception e) {
            exp = e;
        } finally {
            if (dout != null) {
                dout.close();
            }

            if (socket != null) {
                socket.close();
            }
        }

        if (exp != null) {
            throw exp;
        }
    }

    @Override
    public boolean sendIT(File localFile, NetworkConnectionServiceInfo cnInfo) {
        boolean sent = false;
        try {
            this.sendFile(localFile, cnInfo);
            sent = true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return sent;
    }

    @Override
    public boolean downloadIT(File localFile, File remoteFile,
                              NetworkConnectionServiceInfo cnInfo) {
        return true;
    }

    @Override
    public void sendIT(Vector<File> localFiles,
                       NetworkConnectionServiceInfo cnInfo, Vector<File> done) {
        // Failed files are skipped, not retried, and are left out of done.
        for (File locFile : localFiles) {
            if (this.sendIT(locFile, cnInfo)) {
                done.add(locFile);
            }
        }
    }

    @Override
    public void downloadIT(Vector<File> localFolders,
                           Vector<File> remoteFolders, NetworkConnectionServiceInfo cnInfo) {

    }
}
