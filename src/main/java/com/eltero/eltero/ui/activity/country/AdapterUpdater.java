/*
 * Attaches a new adapter over the filtered country list to the list view once loading completes.
 */
package com.eltero.eltero.ui.activity.country;

final class AdapterUpdater implements Runnable {
	final CountryLoader loader;
	AdapterUpdater(final CountryLoader loader) {
		this.loader = loader;
	}
	@Override
	public final void run() {
		// Must run on the UI thread, since it touches views.
		loader.activity.adapter = new CountryAdapter(loader.activity, loader.activity.filteredCountries);

		loader.activity.countryList.setAdapter(loader.activity.adapter);
		
	}

}
