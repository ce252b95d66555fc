/*
 * Plain data holder with public mutable fields and no behaviour. Readers and writers set and read
 * the fields directly, and any field nobody sets keeps Java's zero or null.
 */
package com.eltero.eltero.ui.activity.contact;

/**
 * One contact row, as ContactModel and GroupDao read it from the contact and group member tables.
 * elteroStatus 0 marks an app user; subscription is -1 (no buddy), 1, 2 (request pending) or 3
 * (both ways); presence 1 is online.
 */
public class ContactItem {
	public int id;
	public String contactNumber;
	public String contactName;
	public String nickName;
	public int elteroStatus;
	public String statusText;
	public int subscription;
	public int presence;
	public String profilePic;
	public String lastOnline;
	public int isRead;
	public int isSync;
	public String memberType;
}
