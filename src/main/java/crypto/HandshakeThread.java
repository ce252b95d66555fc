/*
 * Runs the owner's TLS handshake on its own thread. Then, holding the owner's lock, it reports the
 * negotiated cipher suite, or an I/O failure wrapped as error 13003, through finishHandshake,
 * whose shared completed flag lets only the first report count.
 */
package crypto;

import java.io.IOException;

final class HandshakeThread extends Thread {

	final SslHandshaker owner;
	final boolean[] completed;

	HandshakeThread(SslHandshaker owner, boolean[] completed) {
		this.owner = owner;
		this.completed = completed;
	}

	@Override
	public final void run() {
		try {
			String cipherSuite = null;
			owner.sslSocket.startHandshake();
			synchronized (owner.lock) {
				if (owner.sslSocket.getSession() != null) {
					cipherSuite = owner.sslSocket.getSession().getCipherSuite();
				}
				owner.finishHandshake(cipherSuite, null, completed);
			}
		} catch (IOException e) {
			synchronized (owner.lock) {
				String msg = "Cannot conclude ssl handshake. Cause: "
						+ e.getMessage() + ".";
				CryptoException ex = new CryptoException(
						13003, msg);
				owner.finishHandshake(null, ex, completed);
			}
		}
	}
}
