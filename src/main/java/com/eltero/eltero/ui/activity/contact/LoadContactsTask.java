/*
 * Loads the contacts for ContactActivity.contactType on a background thread and returns a status
 * code. onPostExecute then applies that code on the UI thread. Status -1 (error) and 0 (no
 * contacts) install a new adapter over an empty list and leave allContacts untouched. Status 1 is
 * the first load: it copies the result into allContacts and filteredContacts and installs a new
 * adapter. Statuses 2 and 3 keep the current adapter and pass the search text to filterContacts.
 * The progress view is hidden in every case.
 */
package com.eltero.eltero.ui.activity.contact;

import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class LoadContactsTask extends AsyncTask<Object, Void, Integer> {
    final ContactActivity activity;
    ArrayList contacts;

    LoadContactsTask(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    private Integer loadContacts() {
        Integer status;
        String groupId = null;

        try {
            // Only contact type 4 is scoped to a group. For every other type, groupId stays null.
            switch (ContactActivity.contactType) {
                case 4:
                    groupId = activity.groupId;
                    break;
            }

            contacts = new ArrayList();
            contacts.addAll(ContactModel.getAllContactByType(activity, ContactActivity.contactType, groupId));

            // Example: a non-empty result with search text "ab" gives 3. With empty search text it
            // gives 1 when no adapter exists yet, and 2 otherwise.
            if (contacts != null && !contacts.isEmpty()) {
                if (activity.searchField.length() > 0) {
                    status = 3;
                } else {
                    status = activity.contactAdapter == null ? 1 : 2;
                }
            } else {
                status = 0;
            }

            return status;
        } catch (Exception e) {
            String tag = ContactActivity.logTag;
            DebugLog.logException(e);
            // -1 makes onPostExecute show an empty list, the same as a load that found no
            // contacts.
            return -1;
        }
    }


    @Override
    protected Integer doInBackground(Object... parameters) {
        return loadContacts();
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Hidden before the switch so it disappears whatever the status, including unknown
            // codes.
            activity.contactProgress.setVisibility(View.GONE);

            switch (result) {
                case -1: // exception
                case 0:
                    activity.filteredContacts = new ArrayList();
                    activity.contactAdapter = new ContactAdapter(activity, activity.filteredContacts, ContactActivity.contactType, activity.selectedNumbers);
                    activity.contactList.setAdapter(activity.contactAdapter);
                    break;
                case 1:
                    activity.allContacts = new ArrayList();
                    activity.allContacts.addAll(contacts);
                    activity.filteredContacts = new ArrayList();
                    activity.filteredContacts.addAll(activity.allContacts);
                    activity.contactAdapter = new ContactAdapter(activity, activity.filteredContacts, ContactActivity.contactType, activity.selectedNumbers);
                    activity.contactList.setAdapter(activity.contactAdapter);
                    break;
                case 2:
                    // Refills the list the adapter already holds through the search, so text
                    // typed while this task ran still filters, and later searches see the
                    // reloaded contacts.
                    activity.allContacts = new ArrayList(contacts);
                    activity.filterContacts(activity.searchField.getText().toString());
                    break;
                case 3:
                    activity.allContacts = new ArrayList();
                    activity.allContacts.addAll(contacts);
                    // The search text is non-empty here, so the freshly loaded allContacts are
                    // narrowed by the current query.
                    activity.filterContacts(activity.searchField.getText().toString());
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        } catch (Exception e) {
            String tag = ContactActivity.logTag;
            DebugLog.logException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
