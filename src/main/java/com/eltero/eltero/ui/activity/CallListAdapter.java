/*
 * Binds a list of phone numbers to call-list rows, filling each row's avatar, name, number,
 * presence icon and status line from ContactModel lookups made again on every bind. getView reuses
 * recycled rows through a CallListViewHolder stored in the view's tag, so child views are looked
 * up only when a row is first inflated. The icon and status styling come from a nested choice on
 * the contact's availability, subscription and presence codes and the shared AppSettings online
 * flag. One subscription code also starts ElteroMessagingService for that number each time the row
 * is drawn.
 */
package com.eltero.eltero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

public final class CallListAdapter extends BaseAdapter {
    /**
     * Shared settings singleton; its online flag decides whether a contact with subscription 3 and
     * presence 1 gets the online icon.
     */
    private AppSettings settings = AppSettings.getInstance();
    private Context context;
    /**
     * Holds the caller's list itself, not a copy; getView casts each element to String.
     */
    private ArrayList numbers;
    /**
     * Loads the presence drawables into the row's presence ImageView.
     */
    private ResourceLoader presenceIcons;
    /**
     * Loads each row's avatar from the number and the avatar value found in ContactModel.
     */
    private AvatarLoader avatarLoader;
    private LayoutInflater inflater;

    public CallListAdapter(Context context, ArrayList numbers) {
        super();
        try {
            this.context = context;
            this.numbers = numbers;
            this.avatarLoader = new AvatarLoader(context);
            this.presenceIcons = new ResourceLoader(context);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.settings = AppSettings.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public int getCount() {

        // Row count is the size of numbers; getView indexes the same list by position.
        return this.numbers.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The element at position must be a String, otherwise this cast throws before the try
        // block below can catch it.
        final String phoneNumber = (String) this.numbers.get(position);
        CallListViewHolder vars;

        // With no recycled row, inflate the layout and look up its five child views once, caching
        // them in the tag; a recycled row hands back its cached holder instead.
        if (convertView == null) {
            vars = new CallListViewHolder();
            convertView = this.inflater.inflate(R.layout.adapter_call_list, null);
            vars.avatar = (ImageView) convertView.findViewById(R.id.call_avatar);
            vars.presence = (ImageView) convertView.findViewById(R.id.call_presence);
            vars.name = (EmojiconTextView) convertView.findViewById(R.id.call_name);
            vars.phoneNumber = (TextView) convertView.findViewById(R.id.call_phonenumber);
            vars.statusText = (EmojiconTextView) convertView.findViewById(R.id.call_status_text);
            convertView.setTag(vars);
        } else {
            vars = (CallListViewHolder) convertView.getTag();
        }

        try {
            if (!this.numbers.isEmpty()) {
                // Every field is looked up again on each bind; if any lookup throws, the catch
                // below logs it and the row keeps the values of the view it was recycled from.
                final String avatar = ContactModel.getContactAvatarByContactNumber(this.context, phoneNumber);
                final String name = ContactModel.getContactDisplayName(this.context, phoneNumber);
                final int availabilityStatus = ContactModel.getContactElteroStatusByContactNumber(this.context, phoneNumber);
                final int subscriptionStatus = ContactModel.getContactSubscriptionByContactNumber(this.context, phoneNumber);
                final int presenceStatus = ContactModel.getContactPresenceByContactNumber(this.context, phoneNumber);
                final String statusMsg = ContactModel.getContactStatusTextByContactNumber(this.context, phoneNumber);

                this.avatarLoader.loadAvatar(vars.avatar, phoneNumber, avatar, null);
                vars.name.setText(name);
                // The "+" is added only for display, so for example 15551234567 shows as
                // +15551234567.
                vars.phoneNumber.setText("+" + phoneNumber);
                // Default status line; it stays unless subscription 3 replaces it with the
                // contact's own message.
                vars.statusText.setText("I'm on HyppMe");

                // presence icon and status are only shown for availability 0
                switch (availabilityStatus) {
                    case 0:
                        switch (subscriptionStatus) {
                            // Subscription codes -1, 1 and 2 show no live presence: -1 gets the
                            // gray icon, 1 and 2 the offline icon, each with italic status text.
                            case -1:
                                this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_gray);
                                vars.statusText.setTypeface(null, Typeface.ITALIC);
                                break;
                            case 1:
                                this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_offline);
                                vars.statusText.setTypeface(null, Typeface.ITALIC);
                                break;
                            case 2:
                                this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_offline);
                                vars.statusText.setTypeface(null, Typeface.ITALIC);

                                // Code 2 also starts ElteroMessagingService in MODE 2 for this
                                // number; since getView runs whenever the row is drawn, this start
                                // request repeats on every redraw of the row.
                                Intent intent = new Intent(this.context, ElteroMessagingService.class);
                                intent.putExtra("MODE", 2);
                                intent.putExtra("contactNumber", phoneNumber);
                                this.context.startService(intent);
                                break;
                            case 3:
                                // Example: presence 1 with settings.online true shows the online
                                // icon in normal type; presence 1 while offline, or any other
                                // presence value, shows the offline icon in italics.
                                switch (presenceStatus) {
                                    case 1:
                                        if (this.settings.online) {
                                            this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_online);
                                        } else {
                                            this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_offline);
                                            vars.statusText.setTypeface(null, Typeface.ITALIC);
                                        }
                                        break;
                                    default:
                                        this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_offline);
                                        vars.statusText.setTypeface(null, Typeface.ITALIC);
                                        break;
                                }

                                // Only code 3 replaces the default status line with the contact's
                                // own message.
                                vars.statusText.setText(statusMsg);
                                break;
                            default:
                                // Other subscription codes, such as 0, get the gray icon without
                                // changing the typeface.
                                this.presenceIcons.load(vars.presence, R.drawable.ic_hyppme_gray);
                                break;
                        }

                        vars.presence.setVisibility(View.VISIBLE);
                        vars.statusText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // INVISIBLE keeps the icon's layout space, while GONE removes the status
                        // line from the layout.
                        vars.presence.setVisibility(View.INVISIBLE);
                        vars.statusText.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            // Errors from lookups or binding are logged and the row is still returned, so one
            // contact's bad data does not throw out of getView.
            DebugLog.logException(e);
        }

        return convertView;
    }
}
