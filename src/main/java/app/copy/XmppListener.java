package app.copy;

import java.util.EventListener;

/**
 * Receives every XmppAgent callback. Parameterless methods get no event data, and a throw from any
 * method is reported through onError.
 */
public interface XmppListener extends EventListener{
  public void onMessage(MessageEvent event);
  public void onWarning(WarningEvent event);
  public void onError(ErrorEvent event);
	public void onData(DataEvent event);
	public void onInfo(InfoEvent event);
  public void onSession();
  public void onEnd();
	public void onStart();
	public void onStatus(StatusEvent event);
  public void onContact(ContactEvent event);
	public void onAuth(AuthRequestEvent event);
  public void onPresence(PresenceEvent event);
	public void onText(TextEvent event);
	public void onReceive();
	public void onIncoming();
	public void onSubscribe();
	public void onRequest();
}
