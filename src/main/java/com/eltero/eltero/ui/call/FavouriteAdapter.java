/*
 * Adapts a list of ContactItem rows into the favourites ListView. getView inflates a row once,
 * caches its child views in a ViewHolder kept as the view's tag, then binds the avatar, name,
 * dialable number and a presence icon chosen from the item's status, subscription and presence
 * values together with the app's online flag. For one subscription state the binding also starts
 * the messaging service for that contact, so rendering a row can have that side effect.
 */
package com.eltero.eltero.ui.call;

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
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.util.List;

public final class FavouriteAdapter extends BaseAdapter {
	/**
	 * Raw list; getView casts each element to ContactItem, so an element of any other type fails
	 * at that cast.
	 */
	private List items;
	private LayoutInflater inflater = null;
	private AvatarLoader avatarHelper;
	private ResourceLoader presenceHelper;
	private Context context;

	public FavouriteAdapter(final Context varContext, final List varItems) {

		try {
			this.items = varItems;
			this.context = varContext;
			this.avatarHelper = new AvatarLoader(varContext);
			this.presenceHelper = new ResourceLoader(varContext);

			// If any step here throws, the exception is logged and the fields not yet assigned
			// stay null.
			this.inflater = (LayoutInflater) varContext.getSystemService("layout_inflater");
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		// getItem and getItemId return fixed values; FavouriteFragment reads its own list by
		// position instead of using them.
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// The item is read before the try block, so an out-of-range position throws out of getView
		// instead of being logged.
		final ContactItem item = (ContactItem) this.items.get(position);

		// Check view to null
		if (convertView == null) {
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.adapter_favourite, null);
			holder.avatar = ((ImageView) view.findViewById(R.id.favourite_avatar));
			holder.name = ((EmojiconTextView) view.findViewById(R.id.favourite_name));
			holder.phoneNumber = ((TextView) view.findViewById(R.id.favourite_phonenumber));
			holder.presence = ((ImageView) view.findViewById(R.id.favourite_presence));
			holder.statusText = ((EmojiconTextView) view.findViewById(R.id.favourite_status_text));
			// Keeping the holder as the tag lets a recycled convertView reuse its looked-up views
			// without calling findViewById again.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			if (!this.items.isEmpty()) {
				// Initialize data
				final String contactNumber = item.contactNumber;
				final String contactName = item.contactName;
				final String contactAvatar = item.profilePic;
				final int contactPresence = item.presence;
				final String contactLastOnline = item.lastOnline;
				final int noSubscription = item.elteroStatus;
				final int buddyState = item.subscription;

				// Load avatar
				this.avatarHelper.loadAvatar(holder.avatar, contactNumber, contactAvatar, null);
				holder.name.setText(contactName);
				holder.phoneNumber.setText(CommonUtils.toDialableNumber(contactNumber));
				// Style and text are reset on every bind because a recycled row may still carry
				// the italic style or last-online text of another contact.
				holder.statusText.setTypeface(null, 0);
				holder.statusText.setText("I'm on HyppMe");

				final AppSettings settings = AppSettings.getInstance();

				// Presence icon and status text are shown only when elteroStatus is 0; any other
				// value hides both views.
				switch (noSubscription) {
				case 0:
					switch (buddyState) {
					// Subscription 2 shows the offline icon in italics and starts
					// ElteroMessagingService in mode 2 for this number each time the row is bound.
					case 2:
						this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_offline);
						holder.statusText.setTypeface(null, Typeface.ITALIC);

						final Intent intent = new Intent(this.context, ElteroMessagingService.class);
						intent.putExtra("MODE", 2);
						intent.putExtra("contactNumber", contactNumber);
						this.context.startService(intent);
						break;
					case 1:
						this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_offline);
						holder.statusText.setTypeface(null, Typeface.ITALIC);
						break;
					case -1:
						this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_gray);
						holder.statusText.setTypeface(null, Typeface.ITALIC);
						break;
					// Subscription 3 shows the online icon only when the contact's presence is 1
					// and the app itself is online; for example presence 1 while the app is
					// offline still shows offline in italics. The status text becomes the
					// last-online value.
					case 3:
						switch (contactPresence) {
						case 1:
							if (settings.online) {
								this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_online);
							} else {
								this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_offline);
								holder.statusText.setTypeface(null, Typeface.ITALIC);
							}
							break;
						default:
							this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_offline);
							holder.statusText.setTypeface(null, Typeface.ITALIC);
							break;
						}

						holder.statusText.setText(contactLastOnline);
						break;
					// Other subscription values show the gray icon and keep the normal typeface.
					default:
						this.presenceHelper.load(holder.presence, R.drawable.ic_hyppme_gray);
						break;
					}
					holder.presence.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					break;
				default:
					holder.presence.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.GONE);
					break;
				}
			}

		} catch (Exception ex) {
			DebugLog.logException(ex);
		}

		return view;
	}
}
