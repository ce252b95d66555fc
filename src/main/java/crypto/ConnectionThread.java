/*
 * Thread that runs SslServer.disconnect for one accepted connection, off the accept path.
 */
package crypto;

final class ConnectionThread extends Thread
{
  final SslServer server;
  private ProxySocketClient connection = null;

  public ConnectionThread(SslServer casc, ProxySocketClient cac)
  {
    this.server = casc;

    this.connection = cac;
  }

  @Override
  public final void run()
  {
    // disconnect casts the connection to ConnectionEventHandler, which is what
    // SslServer.acceptSocket passes in.
    SslServer.disconnect(this.connection);
  }
}
