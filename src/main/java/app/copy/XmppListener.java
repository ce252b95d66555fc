package app.copy;

import java.util.EventListener;

/**
 * Receives every XmppAgent callback, each with the event XmppAgent filled; a throw from any method
 * is reported through onError.
 */
public interface XmppListener extends EventListener{
  public void onMessage(MessageEvent event);
  public void onWarning(WarningEvent event);
  public void onError(ErrorEvent event);
	public void onData(DataEvent event);
	public void onInfo(InfoEvent event);
  public void onSession(SessionEvent event);
  public void onEnd(EndEvent event);
	public void onStart(StartEvent event);
	public void onStatus(StatusEvent event);
  public void onContact(ContactEvent event);
	public void onAuth(AuthRequestEvent event);
  public void onPresence(PresenceEvent event);
	public void onText(TextEvent event);
	public void onReceive(ReceiveEvent event);
	public void onIncoming(IncomingMessageEvent event);
	public void onSubscribe(SubscribeEvent event);
	public void onRequest(RequestEvent event);
}
