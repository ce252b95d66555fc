package crypto;

/**
 * Forwards the handshaker's hooks to the owning client. Both certificate hooks (server and client
 * certificate) reach the same certificate check.
 */
final class ConnectionAdapter extends SslTransport {

  final ProxySocketClient owner;

  @Override
  public final void onHandshakeError(CryptoException ce, Object remote, Object certificate) {
    owner.onSslHandshakeEvent(ce, remote, certificate);
  }
  @Override
  public final void processRecord(byte[] block, String fingerprint, String serialNumber, String host,
      boolean[] flags) {
    owner.forwardCertificateCheck(block, fingerprint, serialNumber, host, flags);
  }
  @Override
  public final void processOutput(byte[] block, String fingerprint, String serialNumber,
      String host, boolean[] flags) {
    owner.forwardCertificateCheck(block, fingerprint, serialNumber, host, flags);
  }
  @Override
  public final void log(String status) {
    owner.notifyStatus(status);
  }
  /**
   * The factory passes the same client as outer and as owner.
   */
  ConnectionAdapter(SessionBase2 outer, Object local, ProxySocketClient owner) {
    super(outer, local);
    this.owner = owner;
  }
}
