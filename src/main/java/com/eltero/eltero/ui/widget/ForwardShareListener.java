package com.eltero.eltero.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.io.File;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;

final class ForwardShareListener implements DialogInterface.OnClickListener
{
    final DisplayWidget widget;

    private final ArrayAdapter adapter;

    ForwardShareListener ( DisplayWidget directory, ArrayAdapter arrayAdapter )
    {
        widget = directory;
        adapter = arrayAdapter;
    }

    public final void onClick ( DialogInterface dialog, int which )
    {
        String selectedAction = ((String) adapter.getItem( which ));
        if ( selectedAction.equalsIgnoreCase( widget.getResources().getString( R.string.forward ) ) )
        {
            // The forward path passes imageFile's string through Uri.parse, while the share path
            // below wraps it with Uri.fromFile, which always yields a file-scheme Uri.
            Intent contactIntent = new Intent( widget, ContactActivity.class );
            contactIntent.putExtra( "type", 3 );
            contactIntent.setAction( Intent.ACTION_SEND );
            contactIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse( widget.imageFile.toString() ) );
            widget.startActivity( contactIntent );
        }
        else if ( selectedAction.equalsIgnoreCase( widget.getResources().getString( R.string.share_via ) ) )
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction( Intent.ACTION_SEND );
            String text = widget.getResources().getString( R.string.send_to );
            shareIntent.setType( "image/*" );
            shareIntent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( widget.imageFile.toString() ) ) );
            String title = widget.getResources().getString( R.string.send_photo_to );
            // createChooser shows the app picker, titled with send_photo_to, each time instead of
            // using a remembered default app.
            widget.startActivity( Intent.createChooser( shareIntent, title ) );
        }
    }
}
