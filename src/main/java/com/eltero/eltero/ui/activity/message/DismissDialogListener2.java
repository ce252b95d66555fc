/*
 * Closes the activity's current mediaDialog when clicked; MessageOptionsListener uses it as the no
 * button of the plain delete confirmation.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class DismissDialogListener2 implements View.OnClickListener
{
	final MessageOptionsListener owner;
	
	DismissDialogListener2(MessageOptionsListener paramMessageOptionsListener)
	{
		this.owner = paramMessageOptionsListener;
	}
	
	public final void onClick(View paramView)
	{
		this.owner.activity.mediaDialog.dismiss();
	}
}
