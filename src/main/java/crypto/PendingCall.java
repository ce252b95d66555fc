/*
 * Carries one queued callback for a ProxySocketClient. A caller fills action and its arguments,
 * and dispatch runs the matching connection method while holding the connection's lock, then wakes
 * all threads waiting on that lock.
 */
package crypto;

final class PendingCall
{
	int action;
	byte[] bytes;
	String namespace;
	String prefix;
	String address;
	boolean[] flags;
	private ProxySocketClient connection;
	CryptoException error;
	Object firstArg;
	Object secondArg;
	String target;
	private Object lock;
	
	PendingCall(ProxySocketClient connection) 
	{
		this.connection = connection;
		this.lock = connection.lock;
	}
	
	final void dispatch() 
	{
		synchronized (lock) 
		{
			// action is cleared first, so a repeated dispatch only notifies. Codes without a case,
			// including 0, also only notify.
			final int kind = action;
			action = 0;
			
			switch (kind) 
			{
			case 4:	connection.onConnectionResult(error);
				break;
			case 5:	connection.onConnectionClosed(error);
				break;
			case 7:	connection.reportStatus(target, error);
				break;
			case 3:	connection.verifyCertificate(bytes, namespace, prefix, address, flags);
				break;
			case 6:	connection.onSslClosed(error, firstArg, secondArg);
				break;
			case 8:	connection.onSslFailure(error);
				break;
			case 2:	connection.fireStatusMessage(address);
				break;
			default:
				break;
			}
			lock.notifyAll();
		}
	}
}
