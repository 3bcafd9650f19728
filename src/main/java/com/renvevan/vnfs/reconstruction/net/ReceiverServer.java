/*
 * Runs the accept loop for a Receiver on its own thread and hands each accepted socket, with the
 * listener's timeout applied, to a new ReceiverThread.
 */
package com.renvevan.vnfs.reconstruction.net;

import java.net.Socket;

class ReceiverServer implements Runnable {
  Receiver rs;
  public Thread thd;

  public ReceiverServer(Receiver rs) {
    this.rs = rs;
    thd = null;
  }

  public void startServer() {
    if (thd == null) {
      thd = new Thread(this);
      thd.start();
    }
  }

  /**
   * Clearing thd ends the loop at its next check; an accept already in progress runs until it
   * returns or times out.
   */
  public void stopServer() {
    if (thd != null) {
      thd = null;
    }
  }

  @Override
  public void run() {
    while (thd != null) {
      try {
        Socket skt = rs.listener.accept();
        skt.setSoTimeout(rs.listener.getSoTimeout());
        new ReceiverThread(skt, rs.cnInfo).start();
      } catch (Exception e) {
        // Accept timeouts and other errors are printed, and when exitOnTimeout is set any such
        // error ends the process.
        System.out.println("[[" + rs.cnInfo.id + "][" + rs.cnInfo.remoteServerIP + "]" + "[R][DN][" + e.getMessage()
            + "]]");
        if (NetworkService.exitOnTimeout) {
          System.exit(0);
        }
      }
    }
  }
}
