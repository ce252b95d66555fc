/*
 * Performs one XMPP action for the messaging service, chosen by type. Types 0 and 7 resend a
 * message stanza described by a MessageRecord. The others act on the contact given by number,
 * changing subscription and roster state, updating ContactModel and broadcasting to the UI. Any
 * exception aborts the rest of that action and is only logged with the type; an unknown type does
 * nothing.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import app.copy.LabelDataHolder;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

final class XmppSendEventTask implements Runnable {
    final ElteroMessagingService service;
    private final int type;
    /**
     * Used only by types 0 and 7; number is used by the others.
     */
    private final MessageRecord message;
    private final String number;

    XmppSendEventTask(ElteroMessagingService elteroMessagingService, int type, MessageRecord messageRecord, String number) {
        service = elteroMessagingService;
        this.type = type;
        message = messageRecord;
        this.number = number;
    }

    @Override
    public final void run() {
        try {
            AppSettings appsettings = AppSettings.getInstance();
            switch (type) {
                case 0: {
                    MessageDetails details = new MessageDetails();
                    // The recipient JID comes from message.attachmentPath and the stanza id from
                    // message.description. message.status goes to buildXml as its send-type
                    // argument, and no body is set.
                    details.to = message.attachmentPath;
                    details.from = (new StringBuilder(String.valueOf(appsettings.phoneNumber))).append("@messenger.example/android").toString();
                    details.id = message.description;
                    if (message.type == 0)
                        details.type = "chat";
                    else
                        details.type = "normal";
                    service.xmpp.sendXmlRaw(MessageXml.buildXml(details, message.status));
                    break;
                }
                // Like type 0 but sets neither sender nor stanza type.
                case 7: {
                    MessageDetails details = new MessageDetails();
                    details.to = message.attachmentPath;
                    details.id = message.description;
                    service.xmpp.sendXmlRaw(MessageXml.buildXml(details, message.status));
                    break;
                }
                // Types 4 and 1 both send an unsubscribed presence to the contact and reset its
                // subscription to 0 locally. They differ only in the broadcast: addbuddy here and
                // subscribe for type 1.
                case 4: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@messenger.example").toString();
                    service.xmpp.sendUnsubscribed(jid);
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.profile.addbuddy");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                // Removes the contact's roster groups, passing an empty group, instead of sending
                // unsubscribed, then resets the subscription to 0.
                case 5: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@messenger.example").toString();
                    service.xmpp.removeRosterGroups(jid, "");
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.contact.subscribe");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 1: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@messenger.example").toString();
                    service.xmpp.sendUnsubscribed(jid);
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.contact.subscribe");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 2: {
                    // Only contacts not yet subscribed are put in the roster group "Friends" and
                    // sent a subscribe request; nothing is stored locally or broadcast.
                    if (!ContactModel.isContactSubscribeByContactNumber(service, number)) {
                        service.xmpp.updateRosterGroups(new StringBuilder(String.valueOf(number)).append("@messenger.example").toString(), number, "Friends");
                        service.xmpp.sendSubscribe(new StringBuilder(String.valueOf(number)).append("@messenger.example").toString());
                    }
                    break;
                }
                case 3: {
                    service.xmpp.sendSubscribe(new StringBuilder(String.valueOf(number)).append("@messenger.example").toString());
                    // Stores subscription state 3 with the sync flag false before sending this
                    // user's avatar name in a normal message built with send type 3.
                    ContactModel.updateSubscriptionAndSyncByContactNumber(service, number, 3, false);
                    MessageDetails details = new MessageDetails();
                    details.to = new StringBuilder(String.valueOf(number)).append("@messenger.example").toString();
                    details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@messenger.example/android").toString();
                    // Stanza ids are the contact number followed by a fresh createMessageId value,
                    // so number 555 with id X gives "555X".
                    details.id = new StringBuilder(String.valueOf(number)).append(CommonUtils.createMessageId()).toString();
                    details.type = "normal";
                    details.avatarFile = appsettings.getAvatarName();
                    service.xmpp.sendXmlRaw(MessageXml.buildXml(details, 3));
                    Intent intent = new Intent("com.eltero.eltero.profile.addbuddy");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 6: {
                    // With a number, only that contact gets the avatar message, and the method
                    // returns without setting profileInfoSent or broadcasting.
                    if (number != null) {
                        MessageDetails details = new MessageDetails();
                        details.to = new StringBuilder(String.valueOf(number)).append("@messenger.example").toString();
                        details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@messenger.example/android").toString();
                        details.id = new StringBuilder(String.valueOf(number)).append(CommonUtils.createMessageId()).toString();
                        details.type = "normal";
                        details.avatarFile = appsettings.getAvatarName();
                        service.xmpp.sendXmlRaw(MessageXml.buildXml(details, 3));
                        break;
                    }
                    // No number given: send the profile info to every roster entry
                    for (LabelDataHolder entry : (Iterable<LabelDataHolder>) service.xmpp.getSettings()) {
                        // The roster label is cut at its first "@", so "555@host" yields "555". A
                        // label with no "@" makes substring throw, which ends the loop and skips
                        // the flag and the broadcast.
                        String contactNumber = entry.getLabel().substring(0, entry.getLabel().indexOf("@"));
                        MessageDetails details = new MessageDetails();
                        details.to = new StringBuilder(String.valueOf(contactNumber)).append("@messenger.example").toString();
                        details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@messenger.example/android").toString();
                        details.id = new StringBuilder(String.valueOf(contactNumber)).append(CommonUtils.createMessageId()).toString();
                        details.type = "normal";
                        details.avatarFile = appsettings.getAvatarName();
                        service.xmpp.sendXmlRaw(MessageXml.buildXml(details, 3));
                    }
                    // Set only after every roster entry has been sent the message.
                    appsettings.profileInfoSent = true;
                    Intent intent = new Intent("com.eltero.eltero.profile.info");
                    service.sendBroadcast(intent);
                    break;
                }
            }

        }
        catch(Exception e) {
            String exceptionLog = "XmppSendEvent Exception: " + e.getMessage() + "#" + type;
            DebugLog.logError();

        }

    }
}
