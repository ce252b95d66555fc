/*
 * Closes the activity's current mediaDialog when clicked; MessageOptionsListener uses it as the no
 * button of the media-delete confirmation.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class CancelDialogListener2 implements View.OnClickListener
{
	final MessageOptionsListener owner;
	
	CancelDialogListener2(MessageOptionsListener paramMessageOptionsListener)
	{
		this.owner = paramMessageOptionsListener;
	}
	
	public final void onClick(View paramView)
	{
		this.owner.activity.mediaDialog.dismiss();
	}
}
