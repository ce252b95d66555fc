/*
 * OK-button handler for the evaluation dialog: it dismisses the dialog and, when
 * showEvaluationDialog prepared its own looper, posts LooperQuitTask so that Looper.loop()
 * returns.
 */
package app.copy;

import android.content.DialogInterface;
import android.os.Handler;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final XmppAgent agent;
	final boolean looper;
	final Handler handler;
	DialogDismissListener(XmppAgent agent, boolean looper, Handler handler) {
			this.agent = agent;
			this.looper = looper;
			this.handler = handler;
      }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
					if (looper) {
							handler.post(new LooperQuitTask(this));
					}
					}
			}
