/*
 * Runs the owning server's accept loop on its own thread until that loop returns.
 */
package crypto;

final class ListenerThread extends Thread {
    
    final SocketServer owner;
    
    ListenerThread(SocketServer server) {
        super();
        owner = server;
    }

    @Override
    public final void run() {
        owner.listenLoop();
    }
}
