// Stand-in for the SIP library's in-call action callback (com.normetix.ui.incall), which is not served:
// what an in-call screen implements to act on a call.
package com.normetix.ui.incall;

import com.normetix.api.SipCallSession;

public interface IOnCallActionTrigger {

	void onTrigger(int whichAction, SipCallSession call);

	void onDisplayVideo(boolean show);
}
