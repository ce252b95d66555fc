/*
 * Receives SIP registration broadcasts and mirrors the account's state into the shared
 * SipCallManager. It stores the account id and asks the bound SIP service whether that profile can
 * place calls. Then it finishes a pending internet switch once registered, reconnects buddies, and
 * clears the call-in-progress flag.
 */
package com.eltero.eltero.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normetix.api.SipProfileState;
import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

final class ServiceStateReceiver extends BroadcastReceiver {
    final SipCallManager controller;
    
    ServiceStateReceiver(final SipCallManager controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        DebugLog.logDebug();
        // Only the registration-changed action is handled; other actions leave the manager's state
        // as it was.
        if (intent.getAction().equals("com.normetix.service.REGISTRATION_CHANGED")) {
            // A missing id extra gives -1, which is cast to int for the profile lookup below.
            this.controller.accountId = intent.getExtras().getLong("id", -1L);
            try {
                if (this.controller.sipService != null) {
                    final SipProfileState sipProfileState = this.controller.sipService.getSipProfileState((int)this.controller.accountId);
                    this.controller.registered = sipProfileState.isValidForCall();
                    final String message = "sipStateReceiver ACTION_SIP_REGISTRATION_CHANGED: " + sipProfileState.getStatusCode() + "#" + sipProfileState.isValidForCall() + "#" + this.controller.accountId;
                    DebugLog.logDebug();
                    // A pending internet switch completes only after the new registration is valid
                    // for calls; until then it stays pending.
                    if (this.controller.internetSwitchPending && this.controller.registered) {
                        this.controller.handleInternetSwitchIfConnected();
                        PopupWidget.showToast(context, context.getResources().getString(R.string.switching_internet_success));
                    }
                    // Runs on every registration change while the service is bound, whether or not
                    // the profile is registered.
                    this.controller.connectAllBuddies();
                }
            }
            catch (Exception ex) {
                // Any failure in the lookup or the follow-up calls marks the account as
                // unregistered.
                this.controller.registered = false;
                final String message = "sipStateReceiver Exception: " + ex.getMessage();
                DebugLog.logError();
            }
            // Cleared after every registration change, even when the service is unbound or the
            // lookup failed.
            this.controller.callInProgress = false;
        }
    }
}
