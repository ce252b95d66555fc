/*
 * Builds a ConnectionAdapter owned by the given client. Any Throwable during construction is
 * dropped, and null is returned instead.
 */
package crypto;

final class ConnectionFactory {

  static SslHandshaker create(ProxySocketClient outer, Object remote) {
    ConnectionAdapter ret = null;
    try {
      ret = new ConnectionAdapter(outer, remote, outer);
    }
    catch(Throwable ignored) {
    }
    return ret;
  }

}
