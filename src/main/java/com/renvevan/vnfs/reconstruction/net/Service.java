package com.renvevan.vnfs.reconstruction.net;

/**
 * Start and stop for background workers. Sender treats startServer as a toggle.
 */
interface Service {
    public void stopServer();

    public void startServer();
}
