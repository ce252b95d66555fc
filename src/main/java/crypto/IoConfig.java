package crypto;

import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

/**
 * File and socket operations the networking code calls through one configurable interface.
 */
interface IoConfig {

    /**
     * Returns a read-write file with its length cut to zero.
     */
    RandomAccessFile openTruncated(String path) throws java.io.IOException;

    void setReceiveBufferSize(Socket socket, int size)
        throws SocketException;

    void setSendBufferSize(Socket socket, int size)
        throws SocketException;
}
