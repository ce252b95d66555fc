/*
 * Closes PopupWidget's current contact dialog and does nothing else.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View paramView) {
		PopupWidget.contactDialog.dismiss();
	}
}
