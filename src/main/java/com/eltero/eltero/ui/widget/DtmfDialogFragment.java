/*
 * Shows a dialog of twelve buttons, inflated from widget_dtmf, for sending DTMF tones on a SIP
 * call. newInstance must run before sendDtmf, because it stores the service and call id in the
 * static fields that sendDtmf reads; the id is also kept in the arguments for onTrigger.
 * onCreateDialog builds the view, keeps the EditText for onTrigger, attaches a separate listener
 * object to each button, and adds a neutral button that dismisses the dialog.
 */
package com.eltero.eltero.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.widgets.Dialpad;
import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;

public final class DtmfDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
                View.OnKeyListener, Dialpad.OnDialKeyListener
{
    /**
     * Static, so every instance shares it: the latest newInstance call decides which call sendDtmf
     * targets.
     */
    static int callId;

    static ISipService sipService;

    EditText dialPad;

    int count = 0;

    private TextView display;

    /**
     * The id goes both to the static field and to the arguments bundle, which the framework
     * restores when it recreates the fragment.
     */
    public static DtmfDialogFragment newInstance ( ISipService service, int id )
    {
        callId = id;
        sipService = service;
        DtmfDialogFragment dtmfFragment = new DtmfDialogFragment();
        Bundle args = new Bundle();
        args.putInt( "call_id", id );
        dtmfFragment.setArguments( args );
        return dtmfFragment;
    }

    /**
     * Catches any exception from the service call, including a NullPointerException when no
     * newInstance call has set sipService, and only logs it.
     */
    public static void sendDtmf ( int code )
    {
        try
        {
            sipService.sendDtmf( callId, code );
        }
        catch ( Exception e )
        {
            String msg = "sendDTMF Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Left empty; the dialog's only button uses DismissListener instead of this fragment.
     */
    public final void onClick ( DialogInterface dialog, int which )
    {

    }

    /**
     * Each of the twelve buttons gets its own listener class, built with this fragment. dialPad is
     * saved in a field because onTrigger reads it later.
     */
    public final Dialog onCreateDialog ( Bundle saved )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dtmfPad = inflater.inflate( R.layout.widget_dtmf, null, true );
        dialPad = (EditText) dtmfPad.findViewById( R.id.editTextDialPad );
        Button number1 = (Button) dtmfPad.findViewById( R.id.button1 );
        number1.setOnClickListener( new SetMode8Listener( this ) );
        Button number2 = (Button) dtmfPad.findViewById( R.id.button2 );
        number2.setOnClickListener( new SetMode9Listener( this ) );
        Button number3 = (Button) dtmfPad.findViewById( R.id.button3 );
        number3.setOnClickListener( new SetMode10Listener( this ) );
        Button number4 = (Button) dtmfPad.findViewById( R.id.button4 );
        number4.setOnClickListener( new SetMode11Listener( this ) );
        Button number5 = (Button) dtmfPad.findViewById( R.id.button5 );
        number5.setOnClickListener( new SetMode12Listener( this ) );
        Button number6 = (Button) dtmfPad.findViewById( R.id.button6 );
        number6.setOnClickListener( new SetMode13Listener( this ) );
        Button number7 = (Button) dtmfPad.findViewById( R.id.button7 );
        number7.setOnClickListener( new SetMode14Listener( this ) );
        Button number8 = (Button) dtmfPad.findViewById( R.id.button8 );
        number8.setOnClickListener( new SetMode15Listener( this ) );
        Button number9 = (Button) dtmfPad.findViewById( R.id.button9 );
        number9.setOnClickListener( new ModeSelectClickListener( this ) );
        Button number10 = (Button) dtmfPad.findViewById( R.id.button10 );
        number10.setOnClickListener( new ModeSelectAltClickListener( this ) );
        Button number11 = (Button) dtmfPad.findViewById( R.id.button11 );
        number11.setOnClickListener( new ModeResetClickListener( this ) );
        Button number12 = (Button) dtmfPad.findViewById( R.id.button12 );
        number12.setOnClickListener( new SetMode18Listener( this ) );

        // Cancelable, so the back key can also close the dialog, not only the neutral button.
        return builder.setView( dtmfPad ).setCancelable( true )
                        .setNeutralButton( getResources().getString( R.string.done ), new DismissListener( this ) )
                        .create();
    }

    public final void onDestroy ()
    {
        super.onDestroy();
    }

    public final void onDestroyView ()
    {
        super.onDestroyView();
    }

    /**
     * Returns false, so no key event is consumed and default handling still runs.
     */
    public final boolean onKey ( View v, int keyCode, KeyEvent event )
    {
        return false;
    }

    /**
     * Runs through Dialpad.OnDialKeyListener; the keyCode and dialTonelength arguments are not
     * read.
     */
    public final void onTrigger ( int keyCode, int dialTonelength )
    {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and nothing
        // in this method catches it.
        int val = Integer.parseInt( dialPad.getText().toString() );
        StringBuilder strBuilder = new StringBuilder( dialPad.getText().toString() );
        strBuilder.append( dialPad.getText().toString() );
        display.setText( strBuilder.toString() );
        // Only a host activity that implements WidgetListener gets past this check; the call id
        // comes from the arguments set by newInstance.
        if ( getActivity() instanceof WidgetListener )
        {
            int callId = getArguments().getInt( "call_id" );
            try
            {
                getActivity();
            }
            catch ( Exception e )
            {
                String msg = "onTrigger Exception: " + e.getMessage();
                DebugLog.logError();
            }
        }
    }
}
