/*
 * Implements XmppListener with an empty body for each of the seventeen callbacks here, so any
 * incoming, message, presence, error or other event passed in is ignored and has no effect.
 */
package app.copy;

public final class NoOpListener implements XmppListener {

    @Override
    public final void onIncoming(IncomingMessageEvent event) {}
    @Override
    public final void onMessage(MessageEvent messageEvent) {}
    @Override
    public final void onPresence(PresenceEvent presenceEvent) {}
    @Override
    public final void onInfo(InfoEvent infoEvent) {}
    @Override
    public final void onError(ErrorEvent errorEvent) {}
    /**
     * Authentication requests are ignored like the rest; the class is final, so no subclass can
     * handle them instead.
     */
    @Override
    public final void onAuth(AuthRequestEvent authEvent) {}
    @Override
    public final void onWarning(WarningEvent warningEvent) {}
    @Override
    public final void onContact(ContactEvent contactEvent) {}
    @Override
    public final void onData(DataEvent dataEvent) {}
    @Override
    public final void onText(TextEvent textEvent) {}
    @Override
    public final void onStatus(StatusEvent statusEvent) {}
    /**
     * Session, start and end events likewise do nothing.
     */
    @Override
    public final void onSession(SessionEvent event) {}
    @Override
    public final void onEnd(EndEvent event) {}
    @Override
    public final void onSubscribe(SubscribeEvent event) {}
    @Override
    public final void onStart(StartEvent event) {}
    @Override
    public final void onRequest(RequestEvent event) {}
    @Override
    public final void onReceive(ReceiveEvent event) {}
}
