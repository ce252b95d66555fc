package crypto;

import java.net.Socket;

/**
 * Forwards socket callbacks to connection, which can differ from the listener given to the
 * superclass. onError goes to onStopped, onFailure (connection made, or the attempt failed) to
 * onRemoteDisconnect, and onError2 (connection closed) to onConnectFailed.
 */
final class ConnectionAdapter2 extends SocketConnection 
{
	final ProxySocketClient connection;
	
	ConnectionAdapter2(ProxySocketClient connection, ProxySocketClient listener, Socket socket, Object client) 
	{
		super(listener, socket, client);
		this.connection = connection;
	}
	
	@Override
	public final void onData(int sessionId, byte[] data) 
	{
		connection.onBinaryData(sessionId, data);
	}
	@Override
	public final void onError(CryptoException err) 
	{
		connection.onStopped(err);
	}
	@Override
	public final void onReceive(byte[] binaryData, boolean flag) 
	{
		connection.processIncoming(binaryData, flag);
	}
	@Override
	public final void onError2(CryptoException err) 
	{
		connection.onConnectFailed(err);
	}
	@Override
	public final void onFailure(CryptoException err) 
	{
		connection.onRemoteDisconnect(err);
	}
	@Override
	public final void onClose() 
	{
		connection.maybeFlush();
	}
}
