/*
 * Holds one country's display name and its region code key.
 */
package com.eltero.eltero.ui.activity.country;

public final class CountryEntry {
	String name, code;
}
