/*
 * Orders country entries by name with String.compareTo, so the order is case-sensitive and by
 * character code, not locale-aware.
 */
package com.eltero.eltero.ui.activity.country;

import java.util.Comparator;

final class NameComparator implements Comparator {
	final CountryLoader loader;
	NameComparator(final CountryLoader loader) {
		this.loader = loader;
	}
	@Override
	public final int compare(Object lhs, Object rhs) {
		CountryEntry a = (CountryEntry)lhs;
		CountryEntry b = (CountryEntry)rhs;
		return a.name.compareTo(b.name);
	}

}
