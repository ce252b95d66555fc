package com.eltero.eltero.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;

final class ShareOptionListener implements DialogInterface.OnClickListener
{
    final EditWidget widget;
    private final ArrayAdapter adapter;


    ShareOptionListener(EditWidget widget, ArrayAdapter adapter)
    {
        this.widget = widget;
        this.adapter = adapter;
    }


    @Override
    public final void onClick(DialogInterface dialog, int index)
    {
        // The adapter's items must be Strings, or this cast throws.
        String option = (String) this.adapter.getItem(index);

        if (option.equalsIgnoreCase(this.widget.getResources().getString(R.string.forward)))
        {
            Intent forwardIntent = new Intent(this.widget, ContactActivity.class);
            forwardIntent.putExtra("type", 3);
            forwardIntent.setAction(Intent.ACTION_SEND);
            // Uri.parse on the file's path string gives a URI without a file scheme, whereas the
            // share branch uses Uri.fromFile.
            forwardIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.widget.imageFile.toString()));
            this.widget.startActivity(forwardIntent);
        }
        else if (option.equalsIgnoreCase(this.widget.getResources().getString(R.string.share_via)))
        {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            this.widget.getResources().getString(R.string.send_to);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.widget.imageFile));
            String chooserTitle = this.widget.getResources().getString(R.string.send_photo_to);
            this.widget.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        }
    }
}
