// Stand-in for the SIP library's dial pad widget (com.normetix.widgets), which is not served.
// The app only implements its key listener; no pad is created.
package com.normetix.widgets;

public class Dialpad {

	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone);
	}
}
