/*
 * Shows the built dialog once posted to the handler, that is, only after Looper.loop() processes
 * messages.
 */
package app.copy;

import android.app.AlertDialog;

final class DialogShowTask implements Runnable {
final XmppAgent agent;
final AlertDialog.Builder builder;

DialogShowTask(XmppAgent agent, AlertDialog.Builder builder) {
 this.agent = agent;
 this.builder=builder;
}
@Override
public final void run() {
 builder.show();
}
}
