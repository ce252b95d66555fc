/*
 * Reacts to the SIP service's call-changed broadcast by reading every call from the activity's
 * bound service again and looking for the session the screen is showing. A match replaces
 * currentSession and posts a UI refresh. If no call matches, the SIP service and the call state
 * are torn down and the screen closes.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;
import com.normetix.service.SipService;
import com.eltero.eltero.util.DebugLog;

final class CallInfoReceiver
    extends BroadcastReceiver {
    final CallActivity activity;
    
    CallInfoReceiver(CallActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean sessionFound = false;
        String action = intent.getAction();
        // With no bound service there is nothing to query, and broadcasts with any other action
        // are ignored.
        if (activity.sipService == null || !action.equals("com.normetix.service.CALL_CHANGED")) return;
        try {
            // heldSessions and currentSession are written only while activity.lock is held.
            synchronized (activity.lock) {
                activity.heldSessions = activity.sipService.getCalls();
                if (activity.heldSessions == null) return;
                for (SipCallSession session : activity.heldSessions) {
                    String tag = CallActivity.TAG;
                    String message = "callInfoReceiver: " + session.getCallId() + "#" + session.isActive();
                    DebugLog.logDebug();
                    try {
                        // A session matches only when its displayed contact equals callerName,
                        // ignoring case, and its call id equals the current session's id.
                        if (SipUri.getDisplayedSimpleContact(session.getRemoteContact().toString()).equalsIgnoreCase(activity.callerName) && session.getCallId() == activity.currentSession.getCallId()) {
                            sessionFound = true;
                            activity.currentSession = session;
                            activity.runOnUiThread(new CallUiUpdater(activity));
                        }
                    }
                    catch (Exception e) {
                        String errorTag = CallActivity.TAG;
                        DebugLog.logDebug();
                        activity.finish();
                    }
                }
                // Reaching this point means the call on screen is gone, so the service is stopped
                // and both the cached session list and the call state are cleared before the
                // screen finishes.
                if (sessionFound) return;
                String tag = CallActivity.TAG;
                DebugLog.logDebug();
                activity.stopService(new Intent(activity, SipService.class));
                activity.activeSessions = null;
                CallActivity.clearCallState(activity);
                activity.finish();
            }
        }
        catch (Exception e) {
            String tag = CallActivity.TAG;
            String message = "callStateReceiver Exception: " + e.getMessage();
            DebugLog.logWarning();
        }
    }
}
