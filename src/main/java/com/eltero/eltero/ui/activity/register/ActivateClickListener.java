/*
 * Opens ActivateActivity with the validation type, phone number, message text and destination
 * number taken from the RegisterTask. It then dismisses the dialog, finishes the registering
 * activity and plays a slide transition.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.eltero.eltero.R;

final class ActivateClickListener implements android.view.View.OnClickListener {

	final RegisterTask activity;
	
	ActivateClickListener(RegisterTask activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
        Intent intent = new Intent(activity.activity, ActivateActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, so older devices start the activity
		// with no flags.
		if (Build.VERSION.SDK_INT >= 11) {
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}				        
        intent.putExtra("validationType", activity.validationType);
        intent.putExtra("phoneNumber", activity.phoneNumber);  
        intent.putExtra("messageCompose", activity.messageCompose);
        intent.putExtra("destinationNo", activity.destinationNo);
        activity.activity.startActivity(intent);
        activity.activity.dialog.dismiss();
        activity.activity.finish();
        // overridePendingTransition has to come after startActivity and finish to apply to this
        // switch of screens.
        activity.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);        
	}
}
