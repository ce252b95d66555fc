/*
 * Runs off the UI thread to rebuild the directory fragment's item list from loadDirectoryItems,
 * then posts UpdateAdapterTask to the UI thread to attach a fresh adapter.
 */
package com.eltero.eltero.ui.call;

import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class LoadFavouritesTask implements Runnable {
	final DirectoryFragment fragment;

	LoadFavouritesTask(final DirectoryFragment varFragment) {
		this.fragment = varFragment;
	}

	@Override
	public final void run() {
		try {
			// A new list is assigned before filling, so the adapter bound afterwards sees only
			// this load's items.
			this.fragment.directoryItems = new ArrayList<>();
			this.fragment.directoryItems.addAll(this.fragment.loadDirectoryItems());

			this.fragment.getActivity().runOnUiThread(new UpdateAdapterTask(LoadFavouritesTask.this));
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}
}
