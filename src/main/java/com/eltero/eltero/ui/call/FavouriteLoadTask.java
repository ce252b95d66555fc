/*
 * Loads all favourite contacts off the main thread and applies them to FavouriteFragment.
 * doInBackground returns a code that onPostExecute switches on: -1 for an error, 0 for no
 * favourites, 1 when the fragment has no adapter yet, and 2 when it already has one.
 */
package com.eltero.eltero.ui.call;

import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class FavouriteLoadTask extends AsyncTask {
	
	final FavouriteFragment fragment;
	ArrayList favourites;

	FavouriteLoadTask(FavouriteFragment fragment) {
		this.fragment = fragment;
	}

	FavouriteLoadTask(FavouriteFragment fragment, byte b) {
		this(fragment);
	}

	private Integer loadFavourites() {
		Integer n;
		try {
			this.favourites = new ArrayList<>();
			this.favourites.addAll(ContactModel.getAllFavourite(this.fragment.getActivity()));
			// The adapter check runs on the background thread, so the code reflects the fragment's
			// state when loading finishes; with an adapter present, the list is refreshed in
			// place.
			n = this.favourites == null || this.favourites.isEmpty() ? Integer.valueOf(0) : this.fragment.adapter == null ? Integer.valueOf(1) : Integer.valueOf(2);
			return n;
		} catch (Exception e) {
			DebugLog.logException(e);
			n = Integer.valueOf(-1);
		}
		return n;
	}

	@Override
	protected final Object doInBackground(Object... xargs) {
		return this.loadFavourites();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		Integer n = Integer.valueOf(((Integer) arg0).intValue());
		try {
			this.fragment.progressBar.setVisibility(View.GONE);
			switch (n.intValue()) {
			case -1:
			case 0:
				// An error and an empty result both install a new empty adapter, so the list
				// clears instead of keeping stale rows.
				this.fragment.favourites = new ArrayList();
				this.fragment.adapter = new FavouriteAdapter(this.fragment.getActivity(), this.fragment.favourites);
				this.fragment.favouriteList.setAdapter(this.fragment.adapter); 
				break;
			case 1:
				this.fragment.favourites = new ArrayList();
				this.fragment.favourites.addAll(this.favourites);
				this.fragment.adapter = new FavouriteAdapter(this.fragment.getActivity(), this.fragment.favourites);
				this.fragment.favouriteList.setAdapter(this.fragment.adapter);
				break;
			case 2:
				// Refills the same list the existing adapter was built on; assigning a new list to
				// fragment.favourites here would leave the adapter showing the old one.
				this.fragment.favourites.clear();
				this.fragment.favourites.addAll(this.favourites);
				this.fragment.adapter.notifyDataSetChanged();
			}
			super.onPostExecute(n);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
