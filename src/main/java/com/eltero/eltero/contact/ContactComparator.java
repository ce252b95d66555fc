/*
 * Orders ContactItem objects by contactName through String.compareTo, so the order is
 * case-sensitive and a null name throws.
 */
package com.eltero.eltero.contact;

import com.eltero.eltero.ui.activity.contact.ContactItem;

import java.util.Comparator;

final class ContactComparator implements Comparator<ContactItem> {

	@Override
	public final int compare(ContactItem a, ContactItem b) {

		return a.contactName.compareTo(b.contactName);

	}
}
