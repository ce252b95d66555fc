package com.eltero.eltero.service;

import android.content.Intent;

import app.copy.ep;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

final class XmppSendEventTask implements Runnable {
    final ElteroMessagingService service;
    private final int type;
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
                    details.to = message.attachmentPath;
                    details.from = (new StringBuilder(String.valueOf(appsettings.phoneNumber))).append("@chatbox.example/android").toString();
                    details.id = message.description;
                    if (message.type == 0)
                        details.type = "chat";
                    else
                        details.type = "normal";
                    service.xmpp.j(MessageXml.buildXml(details, message.status));
                    break;
                }
                case 7: {
                    MessageDetails details = new MessageDetails();
                    details.to = message.attachmentPath;
                    details.id = message.description;
                    service.xmpp.j(MessageXml.buildXml(details, message.status));
                    break;
                }
                case 4: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString();
                    service.xmpp.g(jid);
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.profile.addbuddy");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 5: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString();
                    service.xmpp.b(jid, "");
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.contact.subscribe");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 1: {
                    String jid = new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString();
                    service.xmpp.g(jid);
                    ContactModel.updateSubscriptionByContactNumber(service, number, 0);
                    Intent intent = new Intent("com.eltero.eltero.contact.subscribe");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 2: {
                    if (!ContactModel.isContactSubscribeByContactNumber(service, number)) {
                        service.xmpp.a(new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString(), number, "Friends");
                        service.xmpp.k(new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString());
                    }
                    break;
                }
                case 3: {
                    service.xmpp.k(new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString());
                    ContactModel.updateSubscriptionAndSyncByContactNumber(service, number, 3, false);
                    MessageDetails details = new MessageDetails();
                    details.to = new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString();
                    details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@chatbox.example/android").toString();
                    details.id = new StringBuilder(String.valueOf(number)).append(CommonUtils.createMessageId()).toString();
                    details.type = "normal";
                    details.avatarFile = appsettings.getAvatarName();
                    service.xmpp.j(MessageXml.buildXml(details, 3));
                    Intent intent = new Intent("com.eltero.eltero.profile.addbuddy");
                    intent.putExtra("contactNumber", number);
                    service.sendBroadcast(intent);
                    break;
                }
                case 6: {
                    if (number != null) {
                        MessageDetails details = new MessageDetails();
                        details.to = new StringBuilder(String.valueOf(number)).append("@chatbox.example").toString();
                        details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@chatbox.example/android").toString();
                        details.id = new StringBuilder(String.valueOf(number)).append(CommonUtils.createMessageId()).toString();
                        details.type = "normal";
                        if (appsettings.getAvatarName() != null) {
                            details.avatarFile = appsettings.getAvatarName();
                        } else {
                            details.avatarFile = "";
                        }
                        service.xmpp.j(MessageXml.buildXml(details, 3));
                        break;
                    }
                    // No number given: send the profile info to every roster entry
                    for (ep entry : (Iterable<ep>) service.xmpp.c()) {
                        String contactNumber = entry.a().substring(0, entry.a().indexOf("@"));
                        MessageDetails details = new MessageDetails();
                        details.to = new StringBuilder(String.valueOf(contactNumber)).append("@chatbox.example").toString();
                        details.from = new StringBuilder(String.valueOf(appsettings.phoneNumber)).append("@chatbox.example/android").toString();
                        details.id = new StringBuilder(String.valueOf(contactNumber)).append(CommonUtils.createMessageId()).toString();
                        details.type = "normal";
                        if (appsettings.getAvatarName() != null) {
                            details.avatarFile = appsettings.getAvatarName();
                        } else {
                            details.avatarFile = "";
                        }
                        service.xmpp.j(MessageXml.buildXml(details, 3));
                    }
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
