package com.renvevan.vnfs.reconstruction.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * Receives one file per connection: a name ended by the five-byte marker "*#{}^", then the file
 * content until the peer closes the stream.
 */
class ReceiverThread implements Runnable
{
	Socket rSocket;
    InputStream din;
	FileOutputStream fout = null;
	NetworkConnectionServiceInfo cnInfo = null;
	int bufferSize = 512000;
	String targetIP;
	
	byte[] data;
	
	public ReceiverThread(Socket socket, NetworkConnectionServiceInfo appInfo)	{
        this.cnInfo = appInfo;
		this.din = null;
		this.rSocket = socket;
		this.fout = null;
		
		this.targetIP = rSocket.getInetAddress().getHostAddress();
        // Writes the peer address into the shared connection info, so later readers of
        // remoteServerIP see the most recently accepted peer.
        appInfo.remoteServerIP = this.targetIP;
        
		data = new byte[1024];
	}
	
	public void start()	{
		Thread thd = new Thread(this);
		thd.start();
	}
	public void receiverData(String targetIP) throws Exception	{
		int read = 0;
		int index;
		this.fout = null;
		String fileName = null;

        try	{
            // Reads at most 1000 bytes into the 1024-byte buffer. Only -1 (end of stream) ends the
            // file.
            while ((read = din.read(data, 0, 1000)) >= 0) {
                // The whole name and its marker must arrive in the first non-empty read. Every
                // later chunk is treated as content.
                if (fileName == null && read > 0) {
                    // the file name is terminated by the "*#{}^" marker
                    for (index = 0; index < (read - 5); index++) {
                        if (data[index] == '*' && data[index + 1] == '#'
                                && data[index + 2] == '{'
                                && data[index + 3] == '}' && data[index + 4] == '^') {
                            break;
                        }
                    }
                    fileName = new String(data, 0, index);
                    fileName = fileName.replace('\\', File.separatorChar);
                    fileName = fileName.replace('/', File.separatorChar);

                    File localFile = new File(this.cnInfo.localRootPath[0]
                            + File.separatorChar + fileName);
                    // Rejects names that resolve outside the first local root, e.g. through "..".
                    // The appended separator stops a sibling such as "/data2" from matching the
                    // root "/data".
                    if (!localFile.getCanonicalPath().startsWith(new File(this.cnInfo.localRootPath[0]).getCanonicalPath() + File.separator)) {
                        throw new Exception("not inside " + this.cnInfo.localRootPath[0] + " : " + fileName);
                    }

                    File dir = localFile.getCanonicalFile().getParentFile();

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // An existing file is replaced, never appended to.
                    if (!localFile.exists()) {
                        localFile.createNewFile();
                    } else {
                        localFile.delete();
                        localFile.createNewFile();
                    }
                    this.fout = new FileOutputStream(localFile);

                    // Content that follows the marker in the first chunk belongs to the file. For
                    // example, a read of 100 bytes with a 10-byte name writes 85 bytes starting at
                    // offset 15.
                    if (read > (index + 5)) {
                        fout.write(data, index + 5, read - index - 5);
                    }
                } else {
                    if (this.fout != null && read > 0) {
                        fout.write(data, 0, read);
                    }
                }
            }
            System.out.println("[["+this.cnInfo.id+"][" + targetIP + "][R][UP]] " + fileName);
        } catch (Exception e) {
            System.out.println("[["+this.cnInfo.id+"][" + targetIP + "][R][DN]] " + fileName);
            e.printStackTrace();
        }
		
        // Reached on both normal end and failure, because exceptions inside the loop are caught
        // above.
        if(fileName!=null && fout != null)
        {
        	fout.close();
        	fout = null;
        }
	}

	@Override
	public void run( ) 
	{
		try
		{
            rSocket.setReceiveBufferSize(this.bufferSize);
			this.din = this.rSocket.getInputStream();
			this.receiverData(targetIP);
			this.rSocket.close();
		}
		catch(Exception e)
		{
			try {
				if(fout != null)
				{
					fout.close();
					fout = null;
				}
				this.rSocket.close();
			} catch (Exception e1) {}
			e.printStackTrace();
		}
	}

}
