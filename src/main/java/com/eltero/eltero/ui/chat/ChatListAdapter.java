/*
 * Binds chat summary rows to adapter_chat views, using ChatViewHolder so the child views are
 * looked up once per inflated row. The constructor keeps the caller's list by reference, so
 * ChatLoadTask can clear and refill that list and then call notifyDataSetChanged. Each row shows a
 * name, an avatar loaded by AvatarLoader, optional presence and mute icons, a date label relative
 * to today, an unread badge and a summary that may hold emoji.
 */
package com.eltero.eltero.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.EmojiParser;
import com.eltero.eltero.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class ChatListAdapter extends BaseAdapter {
	
	private List items;
	private Context context;
	private AvatarLoader avatarLoader;
	private LayoutInflater inflater;
	private AppSettings settings;
	
	
	/**
	 * Today's and yesterday's dates in dd/MM/yyyy form, computed once in the constructor and
	 * compared with the date part of each item's time. They reflect the day the adapter was built.
	 */
	private String todayText, yesterdayText;
	
	public ChatListAdapter(final Context context, final List items) {
		try {
			this.items = items;
			this.context = context;
			this.settings = AppSettings.getInstance();
			
			this.avatarLoader = new AvatarLoader(context);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			// today's and yesterday's dates for the date labels
			final Calendar date = Calendar.getInstance();
			this.todayText = format.format(date.getTime());  
			// Calendar.add with -1 days also rolls back the month and year, so on the first day of
			// a month yesterdayText is the last day of the previous month.
			date.add(Calendar.DATE, -1);
			this.yesterdayText = format.format(date.getTime());
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		final ChatItem chatItem = (ChatItem) this.items.get(position);
		ChatViewHolder holder = null;
		if (convertView == null) {
			holder = new ChatViewHolder();
			convertView = this.inflater.inflate(R.layout.adapter_chat, null);	
			holder.row = (LinearLayout) convertView.findViewById(R.id.ll_row);
			holder.nameText = (EmojiconTextView) convertView.findViewById(R.id.chat_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			holder.presenceIcon = (TextView) convertView.findViewById(R.id.chat_presence);
			holder.muteIcon = (ImageView) convertView.findViewById(R.id.chat_mute);
			holder.dateText = (TextView) convertView.findViewById(R.id.chat_date);			
			holder.summaryText = (EmojiconTextView) convertView.findViewById(R.id.chat_summary);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.chat_count);
			convertView.setTag(holder);			
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		// Listeners are set on every call, not only when inflating, because a recycled row may now
		// show a different item.
		holder.row.setOnClickListener(new ChatItemOpenListener(chatItem));
		holder.row.setOnLongClickListener(new ChatItemLongClickListener(chatItem));
		holder.avatar.setOnClickListener(new ChatItemClickListener(chatItem));
		try {
			if (!this.items.isEmpty()) {
				final String number = chatItem.contactNumber;
				String name = chatItem.displayName;
				final String gravatar = chatItem.avatar;
				final String date = chatItem.time;
				final String message = chatItem.title;
				final int unreadMessageCount = chatItem.unreadCount;
				final int presence = chatItem.presence;
				final String groupId = chatItem.groupChatFk;
				// A name equal to Unknown, in any letter case, is shown with the contact's
				// dialable number in brackets.
				if (name.equalsIgnoreCase("Unknown"))
					name = name + " (" + CommonUtils.toDialableNumber(number) + ")";
				holder.nameText.setText(name);
				this.avatarLoader.loadAvatar(holder.avatar, number, gravatar, groupId);
				// The numbers and the identifier in this list never show a presence dot. Otherwise
				// the dot appears only for chats with a null groupId, whose number does not start
				// with admin and which ContactModel reports as active. It is green only when the
				// app is online and presence is 1, and gray otherwise.
				if ((number.equalsIgnoreCase("1800000001")) || (number.equalsIgnoreCase("1800000002")) || (number.equalsIgnoreCase("1800000003")) || (number.equalsIgnoreCase("checkvoicequality")) || (number.equalsIgnoreCase("1800000004")) || (number.equalsIgnoreCase("1800000005")) || (number.equalsIgnoreCase("1800000006")) || (number.equalsIgnoreCase("1800000007")))
					holder.presenceIcon.setVisibility(View.GONE);
				else if ((groupId == null) && (!number.startsWith("admin")) && ContactModel.isContactActiveByContactNumber(this.context, number)) {
					holder.presenceIcon.setVisibility(View.VISIBLE);
					if ((this.settings.online) && (presence == 1)) 
						holder.presenceIcon.setBackgroundResource(R.drawable.circle_green);
					else 
						holder.presenceIcon.setBackgroundResource(R.drawable.circle_gray);
				} else
					holder.presenceIcon.setVisibility(View.GONE);
				if (PreferenceStore.isMuteByContactNumber(this.context, number))
					holder.muteIcon.setVisibility(View.VISIBLE);
				else
					holder.muteIcon.setVisibility(View.GONE);
				try {
					if (date != null) {
						// time is split at its first space: the part before it is compared with
						// today and yesterday, and the rest is shown after two spaces. For
						// example, today's date followed by 10:15 shows the today string, two
						// spaces and 10:15. A value without a space makes substring throw; the
						// inner catch logs it, so the unread count and summary are still bound.
						final String datePart = date.substring(0, date.indexOf(' '));
						final String timePart = date.substring(date.indexOf(' ') + 1);
						if (datePart.equalsIgnoreCase(this.todayText))
							holder.dateText.setText(this.context.getResources().getString(R.string.today) + "  " + timePart);
						else if (datePart.equalsIgnoreCase(this.yesterdayText))
							holder.dateText.setText(this.context.getResources().getString(R.string.yesterday) + "  " + timePart);
						else
							holder.dateText.setText(datePart + "  " + timePart);
					} else
						holder.dateText.setText("");					
				} catch (final Exception e) {
					DebugLog.logException(e);
				}
				holder.unreadCount.setText(String.valueOf(unreadMessageCount));
				// A count of zero hides the badge and shows the summary in black. Any other count
				// shows a white-on-orange badge and a red summary.
				if (unreadMessageCount == 0) {
					holder.unreadCount.setVisibility(View.GONE);
					holder.summaryText.setTextColor(Color.BLACK);
				} else {
					holder.unreadCount.setVisibility(View.VISIBLE);
					holder.unreadCount.setTextColor(Color.WHITE);
					holder.unreadCount.setBackgroundResource(R.drawable.circle_orange_tm);
					holder.summaryText.setTextColor(Color.RED);
				}
				// Only messages with an opening bracket followed later by a closing one, such as
				// hi (smile), go through EmojiParser; all others are set as plain text.
				if (message.matches("(.*\\(.*)(.*\\).*)"))
					holder.summaryText.setText(EmojiParser.addEmojis(this.context.getApplicationContext(), message, 0));
				else
					holder.summaryText.setText(message);
			}	
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return convertView;
	}	
}
