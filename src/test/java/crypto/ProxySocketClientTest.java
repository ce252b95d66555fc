package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The transport under the XMPP client: connect, send, receive what the peer answers, and notice
 * the peer closing, against a loopback server.
 */
public class ProxySocketClientTest {

    private static final class Client extends ProxySocketClient {
        final StringBuffer received = new StringBuffer();

        Client() {
            super(null, null, new Object());
        }

        @Override
        public void onOutputData(byte[] data, boolean eol) {
            synchronized (received) {
                received.append(new String(data));
                received.notifyAll();
            }
        }
    }

    @Test(timeout = 20000)
    public void connectsSendsReceivesAndSeesTheClose() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept()) {
                byte[] b = new byte[64];
                InputStream in = s.getInputStream();
                int n = in.read(b);
                s.getOutputStream().write(("echo:" + new String(b, 0, n)).getBytes());
            } catch (Exception ignored) {
            }
        });
        peer.start();

        Client client = new Client();
        client.setRemoteHost(InetAddress.getLoopbackAddress().getHostAddress());
        client.setRemotePort(server.getLocalPort());
        client.setTimeout(10);
        synchronized (client.getLock()) {
            client.connectOrDisconnect(true, true);
            assertTrue(client.isConnected());
            client.writeData("hello".getBytes());
        }
        synchronized (client.received) {
            while (client.received.length() < "echo:hello".length()) {
                client.received.wait(100);
            }
        }
        assertEquals("echo:hello", client.received.toString());
        peer.join();
        server.close();
        while (client.isConnected()) {
            Thread.sleep(20);
        }
    }
}
