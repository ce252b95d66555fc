/*
 * Removes the group's avatar on click by storing a null avatar for activity.groupId. It then shows
 * the take-photo drawable in groupAvatar, rounded by ImageUtils with the bitmap's width as the
 * size argument. The store call comes first, so the view is updated after the change has been
 * requested.
 */
package com.eltero.eltero.ui.activity.contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.util.ImageUtils;

final class PhotoIconClickListener implements View.OnClickListener {
    final ContactActivity activity;

    PhotoIconClickListener(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GroupDao.updateGroupAvatar(activity, activity.groupId, null);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_take_photo);
        activity.groupAvatar.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap, bitmap.getWidth()));
    }
}
