/*
 * Binds call log entries to list rows for CallFragment. The constructor stores the list, creates
 * the avatar and icon loaders, and records today's and yesterday's dd/MM/yyyy strings once, so day
 * labels are judged against the day the adapter was built. getView reuses rows through a
 * CallViewHolder tag and rebinds the click listeners to the current entry. It then fills in the
 * avatar, presence dot, name, dialable number, day header, time, count badge and call type icon.
 * Errors while filling a row are logged, and the row is returned as far as it got.
 */
package com.eltero.eltero.ui.call;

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
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class CallLogAdapter extends BaseAdapter {

	/**
	 * Entries are read by index in getView, and each day header depends on the entry before it, so
	 * calls from the same day must be adjacent in this list.
	 */
	private List calls;
	private LayoutInflater inflater;
	private AvatarLoader avatarLoader;
	private Context context;
	private AppSettings profile;
	private String today;
	private String yesterday;

	private ResourceLoader iconLoader;

	public CallLogAdapter(Context context, List calls) {

		try {

			this.calls = calls;
			this.context = context;

			this.profile = AppSettings.getInstance();

			this.avatarLoader = new AvatarLoader(context);
			this.iconLoader = new ResourceLoader(context);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This pattern must match the day part produced in getView, or the Today and Yesterday
			// comparisons never succeed.
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			Calendar c = Calendar.getInstance();
			this.today = sf.format(c.getTime());
			// Calendar.add handles month and year rollover, so on the first of a month this yields
			// the last day of the previous month.
			c.add(Calendar.DATE, -1);
			this.yesterday = sf.format(c.getTime());

		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public final int getCount() {
		return this.calls.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final CallLogEntry model = (CallLogEntry) this.calls.get(position);
		CallViewHolder viewHolder = null;

		// Only a fresh row is inflated and has its child views looked up; a recycled row brings
		// its holder through the view tag.
		if (convertView == null) {

			viewHolder = new CallViewHolder();
			convertView = inflater.inflate(R.layout.adapter_call, null);

			viewHolder.row = (LinearLayout) convertView.findViewById(R.id.ll_row);
			viewHolder.header = (TextView) convertView.findViewById(R.id.call_header);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.call_avatar);
			viewHolder.presence = (TextView) convertView.findViewById(R.id.call_presence);
			viewHolder.name = (EmojiconTextView) convertView.findViewById(R.id.call_name);
			viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.call_phonenumber);
			viewHolder.date = (TextView) convertView.findViewById(R.id.call_date);
			viewHolder.count = (TextView) convertView.findViewById(R.id.call_count);
			viewHolder.type = (ImageView) convertView.findViewById(R.id.call_type);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (CallViewHolder) convertView.getTag();
		}

		// Listeners are replaced on every call, because a recycled row would otherwise keep
		// handlers bound to the entry it showed before.
		viewHolder.row.setOnClickListener(new CallButtonClickListener(model));
		viewHolder.row.setOnLongClickListener(new ContactLongClickListener(model));
		viewHolder.avatar.setOnClickListener(new ContactSmsClickListener(model));
		viewHolder.type.setOnClickListener(new ContactSelectClickListener(model));

		try {

			if (!this.calls.isEmpty()) {

				String name = model.name;
				int presence = model.presenceId;
				String contactNumber = model.number;
				String contactAvatar = model.profilePic;
				// isRead supplies the count text, while status, read below, decides the badge
				// style.
				int total = model.isRead;
				String type = model.callType;
				int isView = model.status;
				String responseId = model.statusText;
				long timestamp = model.dateTime;
				int isHidden = model.isEltero;

				this.avatarLoader.loadAvatar(viewHolder.avatar, contactNumber, contactAvatar, null);

				if (contactNumber.equalsIgnoreCase("1800220096") || contactNumber.equalsIgnoreCase("1800220131") || contactNumber.equalsIgnoreCase("1800220097") || contactNumber.equalsIgnoreCase("checkvoicequality") || contactNumber.equalsIgnoreCase("1800220102") || contactNumber.equalsIgnoreCase("1800220103") || contactNumber.equalsIgnoreCase("1800220109") || contactNumber.equalsIgnoreCase("1800220130")) {
					viewHolder.presence.setVisibility(View.GONE); // service numbers show no presence
			     } else if (isHidden == 0) {
					viewHolder.presence.setVisibility(View.VISIBLE);
					if (this.profile.online) {
						if (presence == 1)
							viewHolder.presence.setBackgroundResource(R.drawable.circle_green);
						else
							viewHolder.presence.setBackgroundResource(R.drawable.circle_gray);
					} else {
						viewHolder.presence.setBackgroundResource(R.drawable.circle_gray);
					}
				} else {
					viewHolder.presence.setVisibility(View.GONE);
				}

				viewHolder.name.setText(name);
				// An empty dialable form hides the number line rather than showing a blank one.
				String dialableNumber = CommonUtils.toDialableNumber(contactNumber);
				if (dialableNumber.length() > 0) {
					viewHolder.phoneNumber.setVisibility(View.VISIBLE);
					viewHolder.phoneNumber.setText(dialableNumber);
				} else
					viewHolder.phoneNumber.setVisibility(View.GONE);

				try {
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
					// dateTime is in seconds, so it is scaled to milliseconds; the text splits at
					// its first space into the day part and the time part, for example "9:07 PM".
					String formatTime = sf.format(new Date(timestamp *1000L));
					String dateTime = formatTime.substring(0, formatTime.indexOf(' '));
					String timeText = formatTime.substring(formatTime.indexOf(' ') + 1);

					String dateTimeComparison = null;
					// The first row has no predecessor, so dateTimeComparison stays null and that
					// row always gets a header.
					if (position > 0) {
						long previousTimestamp = ((CallLogEntry) this.calls.get(position - 1)).dateTime;
						sf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
						formatTime = sf.format(new Date(previousTimestamp * 1000L));
						dateTimeComparison = formatTime.substring(0, formatTime.indexOf(' '));
					}

					// The header is hidden only when this row falls on the same day as the row
					// above; otherwise it reads Today, Yesterday or the dd/MM/yyyy day.
					if ((dateTimeComparison != null) && (dateTime.equalsIgnoreCase(dateTimeComparison))) {
						viewHolder.header.setVisibility(View.GONE);
					} else {
						viewHolder.header.setVisibility(View.VISIBLE);
						if (dateTime.equalsIgnoreCase(this.today))
							viewHolder.header.setText(this.context.getResources().getString(R.string.today));
						else if (dateTime.equalsIgnoreCase(this.yesterday))
							viewHolder.header.setText(this.context.getResources().getString(R.string.yesterday));
						else {
							viewHolder.header.setText(dateTime);
						}
					}

					viewHolder.date.setText(timeText);
				} catch (Exception e) {
					DebugLog.logException(e);
				}

				viewHolder.count.setText(String.valueOf(total));
				// Status 0 shows the count as plain dark gray text, and any other status shows
				// white text on an orange circle; both branches set every property, because a
				// recycled row may carry either style.
				if (isView == 0) {
					viewHolder.count.setVisibility(View.VISIBLE);
					viewHolder.count.setTextColor(Color.DKGRAY);
					viewHolder.count.setBackgroundResource(0);
				} else {
					viewHolder.count.setVisibility(View.VISIBLE);
					viewHolder.count.setTextColor(Color.WHITE);
					viewHolder.count.setBackgroundResource(R.drawable.circle_orange_tm);
				}

				// INCOMING and MISSED get their own icons, and any other non-null type is drawn as
				// an outgoing call.
				if (type != null) {
					if (type.equalsIgnoreCase("INCOMING")) {
						this.iconLoader.load(viewHolder.type, R.drawable.ic_call_in);
					} else if (type.equalsIgnoreCase("MISSED")) {
						this.iconLoader.load(viewHolder.type, R.drawable.ic_call_miss);
					} else {
						this.iconLoader.load(viewHolder.type, R.drawable.ic_call_out);
					}
				}

			}

		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return convertView;
	}
}
