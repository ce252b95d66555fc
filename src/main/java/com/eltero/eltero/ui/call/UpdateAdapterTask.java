/*
 * Runs on the UI thread after LoadFavouritesTask has filled directoryItems, wrapping that list in
 * a new DirectoryAdapter and setting it on the directory list view in place of any earlier
 * adapter.
 */
package com.eltero.eltero.ui.call;

final class UpdateAdapterTask implements Runnable {
	final LoadFavouritesTask task;

	UpdateAdapterTask(final LoadFavouritesTask varTask) {
		this.task = varTask;
	}

	@Override
	public final void run() {
		this.task.fragment.directoryAdapter = new DirectoryAdapter(this.task.fragment.getActivity(), this.task.fragment.directoryItems);
		this.task.fragment.directoryList.setAdapter(this.task.fragment.directoryAdapter);
	}
}
