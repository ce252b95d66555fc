/*
 * Binds a list of contact items to rows of a list view, and supplies the "#", A–Z section index
 * for fast scrolling. getView reuses rows through a ContactViewHolder kept in each row's tag. It
 * fills the name, number, avatar and a presence icon, then varies the rest by mode: mode 7 shows
 * member type and nickname, and modes 4, 5, 13, 14 and 15 show a radio mark for numbers in the
 * selection list. The contact list and the selection list are held by reference, so changes the
 * caller makes to them appear on the next redraw.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.FuzzyMatcher;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for contact listview.
 */
public final class ContactAdapter extends BaseAdapter
        implements SectionIndexer {

    /**
     * Section labels: index 0 is "#" for names starting with a digit, and indexes 1–26 are A–Z, 27
     * entries in all.
     */
    private static final String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int mode;
    /**
     * Numbers drawn with a checked radio mark. The raw contactNumber is looked up here, not the
     * dialable form shown in the row.
     */
    private List checkedNumbers;
    private Context context;
    /**
     * The list rows are read from. It is assigned as given in the constructor, so it stays the
     * caller's own list.
     */
    public List contacts;
    /**
     * Shared settings object. getView reads its online flag when a contact's presence is in state
     * 3.
     */
    private AppSettings presenceSettings = AppSettings.getInstance();
    private LayoutInflater inflater;
    private AvatarLoader avatarLoader;
    private ResourceLoader presenceIconLoader;

    /**
     * Instantiates a new Contact adapter.
     *
     * @param context the context
     * @param contacts the contacts
     * @param mode the mode group
     */
    public ContactAdapter(Context context, List contacts, int mode, List selectedNumbers) {
        // Any failure here is only logged. The loaders and inflater may then stay null, and
        // getView would fail on its first row.
        try {
            this.context = context;
            this.contacts = contacts;
            this.mode = mode;
            this.checkedNumbers = selectedNumbers;
            avatarLoader = new AvatarLoader(context);
            presenceIconLoader = new ResourceLoader(context);
            // Used in getView only when there is no row to recycle.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            presenceSettings = AppSettings.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem or getItemId. getView reads contacts.get(position)
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 ("#") matches names starting with a digit; if a section has no match, earlier sections are tried
        for(int i=section; i>=0;i--){
            // For each candidate section, scans from the top so the first matching row wins.
            // Example: a request for section 3 ("C") with no C names tries B, then A, then the
            // digits.
            for(int j=0;j<getCount();j++){
                if(i==0){
                    for(int k=0;k<=9; k++){
                        // An empty contactName makes charAt(0) throw here, and this method has no
                        // catch around it.
                        if (FuzzyMatcher.isFuzzyMatch(String.valueOf( ((ContactItem)contacts.get(j)).contactName.charAt(0) ), String.valueOf(k))){
                            return j;
                        }
                    }
                }else{
                    if (FuzzyMatcher.isFuzzyMatch(String.valueOf( ((ContactItem)contacts.get(j)).contactName.charAt(0) ), String.valueOf( sectionLetters.charAt(i)))){
                        return j;
                    }
                }
            }
        }

        // Reached only when no section from the requested one down to "#" matches any contact, so
        // the list scrolls to the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int pos) {
        // This method is required by interface SectionIndexer, but it is not
        // needed in our case.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Built fresh on each call, one string per character of sectionLetters, so section i lines
        // up with sectionLetters.charAt(i) in getPositionForSection.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++){
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder viewHolder = null;
        final ContactItem item;

        // Fetched outside the try, so a bad position throws to the list view instead of being
        // logged.
        item = (ContactItem) contacts.get(position);

        try {

            // A new row is inflated only when the list has none to recycle. Its child views are
            // looked up once and cached in the tag.
            if (convertView == null) {
                viewHolder = new ContactViewHolder();

                convertView = inflater.inflate(R.layout.adapter_contact, null);
                viewHolder.header = (EmojiconTextView) convertView.findViewById(R.id.contact_header);
                viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.contact_phonenumber);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
                viewHolder.presenceIcon = (ImageView) convertView.findViewById(R.id.contact_presence);
                viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.contact_checked);
                viewHolder.name = (EmojiconTextView) convertView.findViewById(R.id.contact_name);
                viewHolder.memberType = (TextView) convertView.findViewById(R.id.group_member_type);
                viewHolder.statusText = (EmojiconTextView) convertView.findViewById(R.id.contact_status_text);
                viewHolder.nickname = (EmojiconTextView) convertView.findViewById(R.id.contact_nickname);

                // The holder goes in the tag so the else branch can fetch the same views without
                // calling findViewById again.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            // Every view property set below must be set on every path. A recycled row otherwise
            // keeps the visibility, text or typeface of the contact it showed before.
            if (!contacts.isEmpty()) {
                final String phoneNumber = item.contactNumber;
                final String name = item.contactName;
                final int presence = item.elteroStatus;
                final String statusText = item.statusText;
                // These locals take their values from fields with other names: onlineState is
                // item.subscription and subscription is item.presence. The switches below go by
                // the local names.
                final int onlineState = item.subscription;
                final int subscription = item.presence;
                final String avatarUrl = item.profilePic;

                viewHolder.phoneNumber.setText(CommonUtils.toDialableNumber(phoneNumber));

                switch (mode) {
                    case 7:
                        // In mode 7, row 0 never gets a letter header and row 1 always does. Later
                        // rows get one when their upper-cased first letter sorts after the
                        // previous name's first letter, ignoring case. Example: "Bob" after
                        // "alice" compares "B" with "a", which is greater than 0, so header "B"
                        // shows. "Anna" after "alice" compares equal, so it shows none.
                        if (position == 0) {
                            viewHolder.header.setVisibility(View.GONE);
                        } else if (position == 1) {
                            viewHolder.header.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()));
                            viewHolder.header.setVisibility(View.VISIBLE);
                        } else if (String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()).compareToIgnoreCase(String.valueOf(((ContactItem) contacts.get(position - 1)).contactName.charAt(0))) > 0) {
                            viewHolder.header.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()));
                            viewHolder.header.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.header.setVisibility(View.GONE);
                        }
                        viewHolder.checkedIcon.setVisibility(View.GONE);

                        // member type
                        String memberType = item.memberType;
                        String nickName = item.nickName;
                        // Only "admin" and "moderator" get a bracketed tag, matched without regard
                        // to case. Any other value hides the tag.
                        if (memberType.equalsIgnoreCase("admin")) {
                            viewHolder.memberType.setVisibility(View.VISIBLE);
                            viewHolder.memberType.setText("[admin]");
                        } else if (memberType.equalsIgnoreCase("moderator")) {
                            viewHolder.memberType.setVisibility(View.VISIBLE);
                            viewHolder.memberType.setText("[moderator]");
                        } else {
                            viewHolder.memberType.setVisibility(View.GONE);
                        }

                        // The nickname shows with a "~" prefix only when onlineState is -1.
                        // Example: nickName "sam" is shown as "~sam".
                        if (onlineState == -1) {
                            viewHolder.nickname.setVisibility(View.VISIBLE);
                            viewHolder.nickname.setText("~"+nickName);
                        } else {
                            viewHolder.nickname.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        viewHolder.memberType.setVisibility(View.GONE);
                        viewHolder.nickname.setVisibility(View.GONE);
                        // Outside mode 7, the first row always shows a header. Later rows follow
                        // the same first-letter comparison as above.
                        if (position == 0) {
                            viewHolder.header.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()));
                            viewHolder.header.setVisibility(View.VISIBLE);
                        } else if (String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()).compareToIgnoreCase(String.valueOf(((ContactItem) contacts.get(position - 1)).contactName.charAt(0))) > 0) {
                            viewHolder.header.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault()));
                            viewHolder.header.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.header.setVisibility(View.GONE);
                        }

                        // Modes 1, 2, 3, 6, 11 and 12 hide the radio mark. Modes 4, 5, 13, 14 and
                        // 15 show it, checked when checkedNumbers holds this contact's number.
                        switch (mode) {
                            case 1:
                            case 2:
                            case 3:
                            case 6:
                            case 11:
                            case 12:
                                viewHolder.checkedIcon.setVisibility(View.GONE);
                                break;
                            case 4:
                            case 5:
                            case 13:
                            case 14:
                            case 15:
                                viewHolder.checkedIcon.setVisibility(View.VISIBLE);
                                if (checkedNumbers.contains(phoneNumber)) {
                                    // getDrawable(int, Theme) exists from API 21. Older devices
                                    // use the one-argument form.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_check, null));
                                    } else {
                                        viewHolder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_check));
                                    }
                                } else {
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        viewHolder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_uncheck, null));
                                    } else {
                                        viewHolder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_uncheck));
                                    }
                                }
                                break;
                        }
                        break;

                }

                avatarLoader.loadAvatar(viewHolder.avatar, phoneNumber, avatarUrl, null);
                viewHolder.name.setText(name);
                // A fixed default status line and a normal typeface are set first. The presence
                // branches then override them only where they apply, which also undoes italics
                // left over on a recycled row.
                viewHolder.statusText.setText("I'm on HyppMe");
                viewHolder.statusText.setTypeface(null, Typeface.NORMAL);


                // presence 0 always shows the icon and status line, with the icon picked by
                // onlineState. Any other presence value shows a gray icon in mode 7 and hides both
                // views otherwise.
                switch (presence) {
                    case 0:
                        switch (onlineState) {
                            // -1 and 1 draw italic status text with a gray or an offline icon.
                            case -1:
                                presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_gray);
                                viewHolder.statusText.setTypeface(null, Typeface.ITALIC);
                                break;
                            case 1:
                                presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_offline);
                                viewHolder.statusText.setTypeface(null, Typeface.ITALIC);
                                break;
                            case 2:
                                presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_offline);
                                viewHolder.statusText.setTypeface(null, Typeface.ITALIC);
                                // This service request is sent each time such a row is bound,
                                // including on scroll redraws. It carries MODE 2 and the contact's
                                // number.
                                Intent intent = new Intent(context, ElteroMessagingService.class);
                                intent.putExtra("MODE", 2);
                                intent.putExtra("contactNumber", item.contactNumber);
                                context.startService(intent);
                                break;
                            case 3:
                                // The online icon needs both subscription 1 and the app's own
                                // online flag. Every other combination shows the offline icon with
                                // italic text.
                                switch (subscription) {
                                    case 1:
                                        if (presenceSettings.online) {
                                            presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_online);
                                        } else {
                                            presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_offline);
                                            viewHolder.statusText.setTypeface(null, Typeface.ITALIC);
                                        }
                                        break;
                                    default:
                                        presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_offline);
                                        viewHolder.statusText.setTypeface(null, Typeface.ITALIC);
                                        break;
                                }
                                // Only state 3 replaces the default status line with the contact's
                                // own status text.
                                viewHolder.statusText.setText(statusText);
                                break;
                            default:
                                // Unknown onlineState values get a gray icon and keep the normal
                                // typeface.
                                presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_gray);
                                break;
                        }
                        viewHolder.presenceIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        if (mode == 7) {
                            presenceIconLoader.load(viewHolder.presenceIcon, R.drawable.ic_hyppme_gray);
                            viewHolder.presenceIcon.setVisibility(View.VISIBLE);
                            viewHolder.statusText.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.presenceIcon.setVisibility(View.GONE);
                            viewHolder.statusText.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Errors while binding are swallowed here, so one bad contact does not stop the list
            // from drawing.
            String exceptionMsg = "getView Exception" + e.getMessage() + "#" + e.getCause();
            DebugLog.logError();
        }

        // Returns the row as far as it was filled. If inflation itself failed, this is still the
        // null that was passed in.
        return convertView;
    }
}
