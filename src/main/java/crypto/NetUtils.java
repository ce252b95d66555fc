/*
 * Static helpers for maps, sockets, host-name lookups, waiting on a monitor and copying arrays.
 * Failed lookups are rethrown as CryptoException, and a null socket yields an empty address or
 * port 0 instead of an exception.
 */
package crypto;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

final class NetUtils {

  /*=======================================================================*
   * Low-level helper methods.                                             *
   *=======================================================================*/
  public static ValueSource keyIterator(Map source) {
    // Hashtable.clone makes a shallow copy, so later changes to the source do not affect the keys
    // being walked. Any other Map is iterated live.
    if (source instanceof Hashtable)
      source = (Map) ((Hashtable) source).clone();

    // Iterate over the keys; a Hashtable is cloned first.
    Collection keys = source.keySet();
    return new IteratorAdapter(keys.iterator());
  }

  public static String getLocalHostName() {
    try {
      // An UnknownHostException becomes a CryptoException, so callers handle a single exception
      // type.
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException err) {
      throw new CryptoException(err);
    }
  }

  /**
   * A non-null socket must be connected, because getInetAddress has no address to return
   * otherwise.
   */
  public static String getRemoteAddress(Socket conn) {
    if (conn == null)
      return "";
    else
      return conn.getInetAddress().getHostAddress();
  }

  /**
   * Any resolver failure is wrapped. The first address that is not an Inet6Address is returned, in
   * resolver order, and if every result is IPv6 a CryptoException names the host.
   */
  public static InetAddress resolveIpv4(String hostname) {
    InetAddress[] ips;
    try {
      ips = InetAddress.getAllByName(hostname);
    } catch (Exception err) {
      throw new CryptoException(err);
    }

    int i = 0;
    while (i < ips.length) {
      if ((ips[i] instanceof Inet6Address))
        i++;
      else
        return ips[i];
    }
    throw new CryptoException(0, "Could not detect an IPv4 address for hostname " + "\"" + hostname
        + "\".");
  }

  /**
   * The caller must hold the monitor of lock. A value of 0 waits until notified. An interrupt ends
   * the wait early and is swallowed, and wait has already cleared the thread's interrupted status.
   */
  public static void waitOn(Object lock, int millis) {
    long milis = millis;
    try {
      lock.wait(milis);
    } catch (InterruptedException notUsed) {
    }
  }

  public static void putEntry(Map map, Object key, Object value) {
    map.put(key, value);
  }

  public static void copyBytes(byte[] source, int srcOffset, byte[] target, int tgtOffset,
      int length) {
    System.arraycopy(source, srcOffset, target, tgtOffset, length);
  }

  public static int getRemotePort(Socket socket) {
    // A null socket reports port 0.
    return (socket == null) ? 0 : socket.getPort();
  }
}
