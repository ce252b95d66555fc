/*
 * Loads the group's member list off the UI thread and shows it in GroupInfoActivity.
 * doInBackground builds a list that starts with the user's own entry followed by the members
 * GroupDao returns, and yields a status code. onPostExecute, on the UI thread, writes the count
 * and title, decides whether the add-member button shows, and then either builds a new
 * ContactAdapter or refreshes the existing one. The activity's members list is shared with its
 * adapter, so updates go through that list.
 */
package com.eltero.eltero.ui.activity.group;

import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.contact.ContactAdapter;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class MembersLoadTask extends AsyncTask {

    final GroupInfoActivity activity;
    ArrayList members;
    /**
     * This total is read from GroupDao, not taken from the list size, and stays 0 if loading fails
     * before it is read.
     */
    int memberCount;
    /**
     * Role of the current user in this group, compared ignoring case in onPostExecute.
     */
    String userRole;

    private MembersLoadTask(GroupInfoActivity activity) {
        super();
        this.memberCount = 0;
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this only calls the private constructor.
     */
    MembersLoadTask(GroupInfoActivity activity, byte b) {
        this(activity);
    }

    // Returns -1 on error, 0 for no members, 1 to create the adapter, 2 to refresh the existing one
    private Integer loadMembers() {
        boolean b = true;

        try {
            final AppSettings instance = AppSettings.getInstance();
            this.userRole = GroupDao.getGroupMemberType(this.activity, this.activity.memberId, instance.phoneNumber);
            this.memberCount = GroupDao.getTotalGroupMember(this.activity, this.activity.memberId);
            this.members = new ArrayList();
            // The user's own entry comes first, with the display name "You", the current status
            // and avatar, and presence 1 when online or 0 otherwise.
            final ContactItem contactItem = new ContactItem();
            contactItem.contactNumber = instance.phoneNumber;
            contactItem.contactName = "You";
            contactItem.elteroStatus = 0;
            contactItem.statusText = instance.status;
            contactItem.subscription = 3;
            if (!instance.online) {
                b = false;
            }
            contactItem.presence = (b ? 1 : 0);
            contactItem.profilePic = instance.getAvatarName();
            contactItem.memberType = this.userRole;
            this.members.add(contactItem);
            this.members.addAll(GroupDao.getGroupMembers(this.activity, this.activity.memberId));
            if (this.members == null || this.members.isEmpty()) {
                return 0;
            }
            Integer value;
            if (this.activity.contactAdapter == null) {
                value = 1;
            } else {
                value = 2;
            }
            return value;
        } catch (final Exception ex) {
            DebugLog.logException(ex);
            return -1;
        }
    }

    protected final Object doInBackground(final Object... array) {
        return this.loadMembers();
    }

    protected final void onPostExecute(final Object o) {
        final Integer n = (Integer) o;
        try {
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.memberCount = this.memberCount;
            this.activity.membersTitleView.setText(String.valueOf(this.activity.getResources().getString(R.string.members)) + this.memberCount + this.activity.getResources().getString(R.string.of) + GroupDao.getGroupMembersLimit(this.activity, this.activity.groupId));
            // The add-member button shows only for an admin or moderator of an active group below
            // its limit; with a limit of 50, 49 members show it and 50 hide it.
            if ((this.userRole.equalsIgnoreCase("admin") || this.userRole.equalsIgnoreCase("moderator")) && GroupDao.isGroupActive(this.activity, this.activity.groupId) && this.memberCount < GroupDao.getGroupMembersLimit(this.activity, this.activity.groupId)) {
                this.activity.addMemberButton.setVisibility(View.VISIBLE);
            } else {
                this.activity.addMemberButton.setVisibility(View.GONE);
            }
            switch (n) {
                case -1:
                // Errors and empty results both get a fresh empty list and adapter, so old members
                // are cleared from view.
                case 0:
                    this.activity.members = new ArrayList();
                    this.activity.contactAdapter = new ContactAdapter(this.activity, this.activity.members, 7, null);
                    this.activity.memberListView.setAdapter(this.activity.contactAdapter);
                    break;
                case 1:
                    // The first adapter gets a new list copied from the task's list.
                    this.activity.members = new ArrayList();
                    this.activity.members.addAll(this.members);
                    this.activity.contactAdapter = new ContactAdapter(this.activity, this.activity.members, 7, null);
                    this.activity.memberListView.setAdapter(this.activity.contactAdapter);
                    break;
                case 2:
                    // Clearing and refilling the same list the adapter holds lets
                    // notifyDataSetChanged show the new rows without building a new adapter.
                    this.activity.members.clear();
                    this.activity.members.addAll(this.members);
                    this.activity.contactAdapter.notifyDataSetChanged();
                    break;
            }
            super.onPostExecute(o);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
