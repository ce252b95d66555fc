package crypto;

/**
 * Forwards every event to the owning client. Both part callbacks reach the same certificate check.
 */
final class ConnectionAdapter extends SslTransport {

  final ProxySocketClient owner;

  public final void onSslHandshakeEvent(CryptoException ce, Object remote, Object certificate) {
    owner.onSslHandshakeEvent(ce, remote, certificate);
  }
  public final void onPart(byte[] block, String fingerprint, String serialNumber, String host,
      boolean[] flags) {
    owner.forwardCertificateCheck(block, fingerprint, serialNumber, host, flags);
  }
  public final void onCertificatePart(byte[] block, String fingerprint, String serialNumber,
      String host, boolean[] flags) {
    owner.forwardCertificateCheck(block, fingerprint, serialNumber, host, flags);
  }
  public final void notifyStatus(String status) {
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
