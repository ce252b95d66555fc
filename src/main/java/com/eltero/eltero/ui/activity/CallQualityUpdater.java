/*
 * Refreshes the call screen's network label, and a quality tag derived from the activity's
 * measured round-trip time. It touches views, so it must run on the UI thread.
 */
package com.eltero.eltero.ui.activity;

import android.graphics.Color;
import android.view.View;

import com.eltero.eltero.util.CallQualityProbe;

final class CallQualityUpdater implements Runnable {
	final CallActivity activity;

	CallQualityUpdater(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		String iQualityText = CallQualityProbe
				.getNetworkType(activity);

		activity.networkText.setText(iQualityText);

		// When the probe reports UNKNOWN, the quality tag is hidden rather than graded.
		if (iQualityText.equalsIgnoreCase("UNKNOWN")) {
			activity.qualityText.setVisibility(View.GONE);
		} else {
			String strStatus = "";
			int color = Color.GREEN;
			// The rttMsec grades are: below 90 is Good in green, 90 to 299 is Medium in yellow,
			// and 300 or more is Poor in red. For example, 150 shows " (Medium)" in yellow.
			if (activity.rttMsec < 90) {
				strStatus = " (Good)";
				color = Color.GREEN;
			} else if (activity.rttMsec < 300) {
				strStatus = " (Medium)";
				color = Color.YELLOW;
			} else {
				strStatus = " (Poor)";
				color = Color.RED;
			}
			activity.qualityText.setVisibility(View.VISIBLE);
			activity.qualityText.setTextColor(color);
			activity.qualityText.setText(strStatus);
		}
	}
}
