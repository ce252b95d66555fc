/*
 * Collects the contact numbers that ContactModel returns by subscription into a fresh list and
 * hands them to the messaging service's sendPendingMessages.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.contact.ContactModel;

import java.util.ArrayList;

final class PendingMessagesTask implements Runnable {
    final ElteroMessagingService service;

    PendingMessagesTask(ElteroMessagingService elteroMessagingService) {
        service = elteroMessagingService;
    }

    @Override
    public final void run() {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(ContactModel.getContactNumberBySubscription(service));
        // also with no unsettled contact: the pending messages and groups go out all the same
        service.sendPendingMessages(arraylist);
    }
}
