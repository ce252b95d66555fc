/*
 * Opens DisplayWidget to show a contact's avatar image. The path is the external storage directory
 * followed by a fixed profile media folder and avatarName, and the title and action are passed as
 * extras.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.util.CommonUtils;

final class PhotoClickListener implements View.OnClickListener {

	private final String avatarName;
	private final Context context;
	private final String title;
	private final String number;

	PhotoClickListener(String avatarName, Context context, String title,
			String number) {
		this.avatarName = avatarName;
		this.context = context;
		this.title = title;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {

		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(ExternalStorage.externalDir.getPath())
				.append("/HyppMe/Media/HyppMe Profile/")
				.append(avatarName);

		Intent displayIntent = new Intent(context,
				DisplayWidget.class);
		displayIntent.putExtra("imagePath", stringBuilder.toString());

		// PopupWidget passes the display name, which it never leaves null, so this branch is the
		// one taken from there.
		if (title != null) {
			displayIntent.putExtra("imageTitle", title);
		} else {
			displayIntent.putExtra("imageTitle",
					title + CommonUtils.toDialableNumber(number)
							+ "'s photo");
		}

		// Unlike the other listeners in this package, this one leaves the contact dialog open
		// behind the image view.
		displayIntent.putExtra("imageAction", 1);
		context.startActivity(displayIntent);
	}
}
