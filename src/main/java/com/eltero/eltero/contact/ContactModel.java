package com.eltero.eltero.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.db.ContactsUri;
import com.eltero.eltero.db.GroupChatMembersUri;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static and take the Context whose content resolver runs each query, so the class
 * holds no per-instance state.
 */
public final class ContactModel {
	private static String logTag = "ContactModel";

	/**
	 * Sets contact_presence on every row with this number and returns how many rows changed; 0
	 * means no row matched or the update threw. getContactPresenceByContactNumber and
	 * isContactOnlineByContactNumber read the value back, the latter treating only 1 as online.
	 */
	public static int updatePresenceByContactNumber(Context context, String contactNumber, int presence) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("contact_presence", presence);
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			result = context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateContactPresenceByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
		return result;
	}

	/**
	 * Stores the passed long in contact_last_online on all rows with this number and returns the
	 * changed-row count, or 0 on failure; getLastOnlineByContactNumber reads it back with a
	 * default of 0.
	 */
	public static int updateLastOnlineByContactNumber(Context context, String contactNumber, long presence) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("contact_last_online", presence);
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			result = context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateContacLastOnlineByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
		return result;
	}

	/**
	 * Replaces contact_status_text on all rows with this number and returns the changed-row count,
	 * 0 when nothing matched or an exception was logged.
	 */
	public static int updateStatusTextByContactNumber(Context context,String contactNumber,String statusText) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("contact_status_text", statusText);
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			result = context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateContactStatusTextByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
		return result;
	}

	/**
	 * Builds ContactItem objects for contacts with contact_isfavourite 1, sorted by name ignoring
	 * case; an exception mid-loop leaves only the items read so far, and no match gives an empty
	 * list.
	 */
	public static ArrayList getAllFavourite(Context context) {
		ArrayList contactItems = new ArrayList();
		Cursor cursor = null;
		try {
			String where = "( contact_isfavourite = ? )";
			// The flag is bound as the string "1", because selection arguments are passed as
			// strings.
			String[] whereArg = new String[] { String.valueOf(1) };
			String orderBy = "contact_name COLLATE NOCASE ASC";
			// Null columns fetch every column, which the getColumnIndex lookups below depend on.
			cursor = context.getContentResolver().query(ContactsUri.uri, null, where, whereArg,orderBy);
			if (cursor != null) {
				// moveToFirst returns false on an empty cursor, so an empty result skips the loop
				// entirely.
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do { 
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String contactNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
						String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
						int elteroStatus = cursor.getInt(cursor.getColumnIndex("contact_eltero_status"));
						String contactStatus = cursor.getString(cursor.getColumnIndex("contact_status_text"));
						int subscribeStatus = cursor.getInt(cursor.getColumnIndex("contact_subscription"));
						int presenceStatus = cursor.getInt(cursor.getColumnIndex("contact_presence"));
						String profilePic = cursor.getString(cursor.getColumnIndex("profile_pic"));
						// Last-online is read here as a string, whereas getAllContactByType reads
						// it as a long and converts it with String.valueOf.
						String lastOnline = cursor.getString(cursor.getColumnIndex("contact_last_online"));

						ContactItem item = new ContactItem();
						item.id = id;
						item.contactNumber = contactNumber;
						item.contactName = contactName;
						item.elteroStatus = elteroStatus;
						item.statusText = contactStatus;
						item.subscription = subscribeStatus;
						item.presence = presenceStatus;
						item.profilePic = profilePic;
						item.lastOnline = lastOnline;

						contactItems.add(item);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception ex) {
			String message = "getAllFavourite Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactItems;
	}

	/**
	 * Returns ContactItem objects for one screen type, each type choosing its own filter, all
	 * sorted by name ignoring case. Types without a case, such as 1 or 6, leave where and whereArg
	 * null, so every contact row comes back. groupId is used only by type 4.
	 */
	public static List getAllContactByType(Context context, int type, String groupId) {
		List contactItems = new ArrayList();
		Cursor cursor = null;
		try {
			String where = null;
			String[] whereArg = null;
			switch (type) {
			// Types 2, 11 and 3 share one filter: active contacts (status 0) whose subscription is
			// 3, the value isContactSubscribeByContactNumber counts as subscribed.
			case 2:
			case 11:
				where = "( contact_eltero_status = ? AND contact_subscription = ? )";
				whereArg = new String[] { String.valueOf(0), String.valueOf(3) };
				break;
			case 3:
				where = "( contact_eltero_status = ? AND contact_subscription = ? )";
				whereArg = new String[] { String.valueOf(0), String.valueOf(3) };
				break;
			case 4:
				// exclude contacts that are already active members of the group chat
				String groupFK = GroupDao.getGroupChatFKByGroupID(context, groupId);
				String[] contactFKs = { "contact_fk", "phonenum" };
				String groupWhere = "( groupchat_fk = ? AND status = 1 )";
				String[] groupWhereArg = new String[] { groupFK };

				// Only status 1 members are fetched; column 0 is contact_fk, which is compared
				// with contact _id values below.
				Cursor mCursor = context.getContentResolver().query(GroupChatMembersUri.uri, contactFKs, groupWhere,
						groupWhereArg, null);

				String contactWhere = "";
				List<String> contactFKList = new ArrayList<String>();
				if (mCursor != null) {
					if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
						do {
							String phonenumber = mCursor.getString(0);
							// Null keys are skipped so that the placeholder count matches the
							// number of bound values.
							if (phonenumber != null) {
								contactFKList.add(phonenumber);
							}
						} while (mCursor.moveToNext());
					}
					if (!contactFKList.isEmpty()) {
						// One '?' per key, joined by commas: for keys "4" and "9" this gives "?,
						// ?" and the clause "_id NOT IN (?, ?) AND ".
						StringBuilder placeholders = new StringBuilder();
						for (int i = 0; i < contactFKList.size(); i++) {
							if (i > 0) {
								placeholders.append(", ");
							}
							placeholders.append("?");
						}
						contactWhere = "_id NOT IN (" + placeholders + ") AND ";
					}
					mCursor.close();
				}

				where = contactWhere + "contact_eltero_status = ?";
				// The status argument goes last because its placeholder comes last; for the
				// example above the arguments become ["4", "9", "0"]. With no members or a null
				// member cursor the list holds only "0" and the filter is just active contacts.
				contactFKList.add(String.valueOf(0));
				whereArg = contactFKList.toArray(new String[contactFKList.size()]);
				break;
			case 5:
			case 9:
				where = "( contact_eltero_status = ?)";
				whereArg = new String[] { String.valueOf(0) };
				break;
			case 10:
				where = "( contact_subscription = ?  )";
				whereArg = new String[] { String.valueOf(-1) };
				break;
			case 14:
				where = "( contact_isfavourite IS NULL OR contact_isfavourite =? ) ";
				whereArg = new String[] { String.valueOf(0) };
				break;
			case 15:
				where = "( contact_eltero_status = ?)";
				whereArg = new String[] { String.valueOf(0) };
				break;
			}
			String orderBy = "contact_name COLLATE NOCASE ASC";
			// An exception anywhere above, including in the type 4 member lookup, jumps to the
			// catch and returns an empty or partial list.
			cursor = context.getContentResolver().query(ContactsUri.uri, null, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						int _id = cursor.getInt(cursor.getColumnIndex("_id"));
						String contactNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
						String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
						int elteroStatus = cursor.getInt(cursor.getColumnIndex("contact_eltero_status"));
						String statusText = cursor.getString(cursor.getColumnIndex("contact_status_text"));
						int subscribeStatus = cursor.getInt(cursor.getColumnIndex("contact_subscription"));
						int presenceStatus = cursor.getInt(cursor.getColumnIndex("contact_presence"));
						String profilePic = cursor.getString(cursor.getColumnIndex("profile_pic"));
						int isread = cursor.getInt(cursor.getColumnIndex("contact_isread"));
						int issync = cursor.getInt(cursor.getColumnIndex("contact_issync"));
						long lastOnline = cursor.getLong(cursor.getColumnIndex("contact_last_online"));

						ContactItem item = new ContactItem();
						item.id = _id;
						item.contactNumber = contactNumber;
						item.contactName = contactName;
						item.elteroStatus = elteroStatus;
						item.statusText = statusText;
						item.subscription = subscribeStatus;
						item.presence = presenceStatus;
						item.profilePic = profilePic;
						// read and sync flags are only used for the request list
						switch (type) {
						case 10:
							item.isRead = isread;
							item.isSync = issync;
							break;
						default:
							break;
						}
						item.lastOnline = String.valueOf(lastOnline);

						contactItems.add(item);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception ex) {
			String message = "getAllContactByType Exception: " + type + "#" + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactItems;
	}
 
	/**
	 * Writes the subscription status and, when sync is true, also marks the contact active (status
	 * 0) and sets contact_issync to 2, which takes it out of getContactNumberBySubscription since
	 * that query wants issync below 2. Failures are logged and otherwise ignored.
	 */
	public static void updateSubscriptionAndSyncByContactNumber(Context context, String contactNumber, int status, boolean sync) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_subscription", status);

			if (sync == true) {
				values.put("contact_eltero_status", 0);
				values.put("contact_issync", "2");
			}
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };

			context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateBuddySubscriptionByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	public static void updateContactByContactNumber(Context context, String contactNumber, String fullname,int elteroStatus) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_name", fullname);
			values.put("contact_eltero_status", elteroStatus);
			// The JID is the number followed by the fixed domain, the same form written on insert.
			values.put("contact_jid", contactNumber + "@messenger.example");
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			int result = context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
			// no existing row was updated, so insert a new contact
			if (result == 0) {
				// The inner catch handles an insert failure apart from the update, though both
				// paths only log.
				try {
					ContentValues cValues = new ContentValues();
					cValues.put("contact_number", contactNumber);
					cValues.put("contact_name", fullname);
					cValues.put("contact_eltero_status", elteroStatus);
					cValues.put("contact_presence", 0);
					cValues.put("contact_status_text", "I'm on ChatMate");
					cValues.put("contact_subscription", 0);
					cValues.put("contact_isread", 0);
					// issync 1 places the new contact within getContactNumberBySubscription's
					// issync below 2 filter.
					cValues.put("contact_issync", 1);
					cValues.put("contact_jid", contactNumber + "@messenger.example");
					context.getContentResolver().insert(ContactsUri.uri, cValues);
				} catch (Exception ex) {
					String message = "updateContactByContactNumber Exception: " + ex.getMessage();
					DebugLog.logError();
				}
			}
		} catch (Exception ex) {
			String message = "updateContactByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * True for the fixed service numbers and for any number with at least one contact row. A null
	 * number throws on equalsIgnoreCase and the catch turns that into false.
	 */
	public static boolean isContactExistByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			// service numbers always count as existing contacts
			if (contactNumber.equalsIgnoreCase("1800000001")
					|| contactNumber.equalsIgnoreCase("1800000002")
					|| contactNumber.equalsIgnoreCase("1800000003")
					|| contactNumber.equalsIgnoreCase("1800000004")
					|| contactNumber.equalsIgnoreCase("1800000005")
					|| contactNumber.equalsIgnoreCase("1800000006")
					|| contactNumber.equalsIgnoreCase("1800000007")
					|| contactNumber.equalsIgnoreCase("checkvoicequality")) {
				return true;
			}
			String[] columns = new String[] { "contact_subscription" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			// Only whether a row exists matters here; the order string puts the highest _id first
			// and appends limit 1.
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception ex) {
			String message = "isContactExistByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Sets or clears profile_pic on all rows with this number; a null avatar stores SQL NULL.
	 * Returns the changed-row count, 0 when nothing matched or the update failed.
	 */
	public static int updateAvatarByContactNumber(Context context, String contactNumber, String avatar) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			if (avatar == null) {
				values.putNull("profile_pic");
			} else {
				values.put("profile_pic", avatar);
			}
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			result = context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateContactAvatarByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
		return result;
	}

	/**
	 * Resolves a display name in priority order: admin senders, the user's own number, the fixed
	 * service numbers and the sound-test id, then the newest contact row. Returns null for a null
	 * number, an unknown number or an error, except that from 1 yields "Fan" whenever no later
	 * branch assigns a name.
	 */
	public static String getContactNameByContactNumber(Context context, String contactNumber, int from) {
		String name = null;
		Cursor cursor = null;
		try {
			if (contactNumber != null) {
				if (from == 1) {
					// Set before the branches so that every later assignment overrides it; it
					// survives only when the database lookup finds no row or the cursor is null.
					name = "Fan";
				}
				AppSettings settings = AppSettings.getInstance();
				if (contactNumber.startsWith("admin")) {
					// Takes the text after the first '/': "admin/Support" gives "Support". Without
					// a '/', indexOf returns -1, so substring starts at 0 and the whole string is
					// returned.
					name = contactNumber.substring(contactNumber.indexOf("/") + 1, contactNumber.length());
				} else if (contactNumber.equalsIgnoreCase(settings.phoneNumber)) {
					name = "You";
				} else if (contactNumber.equals("1800000001")) {
					// Service-number labels join a fixed prefix with a localized string resource.
					name = "Acme Fibre (" + context.getResources().getString(R.string.TMUCMaintenance) + ")";
				} else if (contactNumber.equals("1800000002")) {
					name = "Acme Fibre (" + context.getResources().getString(R.string.TMUCFault) + ")";
				} else if (contactNumber.equals("1800000003")) {
					name = "Acme Fibre (" + context.getResources().getString(R.string.TMUCBill) + ")";
				} else if (contactNumber.equals("1800000004")) {
					name = "Acme Helpline (" + context.getResources().getString(R.string.TM100Fault) + ")";
				} else if (contactNumber.equals("1800000005")) {
					name = "Acme Helpline (" + context.getResources().getString(R.string.TM100Bill) + ")";
				} else if (contactNumber.equals("1800000006")) {
					name = "Acme Helpline (" + context.getResources().getString(R.string.TM100Product) + ")";
				} else if (contactNumber.equals("1800000007")) {
					name = "Acme Helpline (" + context.getResources().getString(R.string.TMHyppMe) + ")";
				}else if (contactNumber.equals("checkvoicequality")) {
					name = context.getResources().getString(R.string.call_with_sound_test);
				} else {
					String[] columns = new String[] { "contact_name" };
					String where = "( contact_number = ?  )";
					String[] whereArg = new String[] { contactNumber };
					String orderBy = "_id DESC limit 1";
					cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
					if (cursor != null) {
						if (cursor.moveToFirst() && cursor.getCount() > 0) {
							// A stored NULL name comes back as null here, which also replaces any
							// "Fan" set above.
							name = cursor.getString(0);
						}
					}
				}
			}

		} catch (Exception ex) {
			String message = "getContactNameByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * Returns only the numbers of contacts with contact_islocation 1, sorted by name ignoring
	 * case; updateLocationByContactNumber sets that flag.
	 */
	public static List getAllLocation(Context context) {
		List numbers = new ArrayList();
		Cursor cursor = null;
		try {
			String where = "( contact_islocation = ? )";
			String[] whereArg = new String[] { String.valueOf(1) };
			String orderBy = "contact_name COLLATE NOCASE ASC";
			cursor = context.getContentResolver().query(ContactsUri.uri, null, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						numbers.add(cursor.getString(cursor.getColumnIndex("contact_number")));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			String message = "getAllLocation Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/**
	 * True for group ids, false for the user's own number, and otherwise true only when the newest
	 * row for the number has subscription 3. No row, another value or an exception gives false.
	 */
	public static boolean isContactSubscribeByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			// The group check runs first, so a group id never reaches the settings or contact
			// lookups.
			if (GroupDao.isGroupExist(context, contactNumber)) {
				return true;
			}

			AppSettings settings = AppSettings.getInstance();
			if (contactNumber.equalsIgnoreCase(settings.phoneNumber)) {
				return false;
			}

			String[] columns = new String[] { "contact_subscription" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					int result = cursor.getInt(0);
					if (result == 3) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception ex) {
			String message = "isContactSubscribeByContactNumber Exception:" + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Collects every contact number and, as a side effect, saves any number starting with "00"
	 * without that prefix, so "00123" is stored and returned as "123". A null number throws on
	 * startsWith and the catch returns only the numbers gathered before it.
	 */
	public static ArrayList getAllContacts(Context context) {
		ArrayList numbers = new ArrayList();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_number", "_id" };
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						String c = cursor.getString(0);
						// strip a leading "00" and store the shortened number
						if (c.startsWith("00")) {
							c = c.substring(2, c.length());
							// The update targets this row's _id so that only the row being read is
							// rewritten.
							String _id = cursor.getString(1);

							ContentValues values = new ContentValues();
							values.put("contact_number", c);
							String where = "( _id = ?  )";
							String[] whereArg = new String[] { _id };
							context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
						}
						numbers.add(c);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			String message = "getAllContacts Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/**
	 * Writes only contact_subscription on all rows with this number, leaving status and sync flags
	 * untouched, unlike updateSubscriptionAndSyncByContactNumber.
	 */
	public static void updateSubscriptionByContactNumber(Context context, String contactNumber, int status) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_subscription", status);

			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };

			context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateBuddySubscriptionByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	// true for groups and for contacts whose status is 0
	public static boolean isContactActiveByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			if (GroupDao.isGroupExist(context, contactNumber)) {
				return true;
			}

			String[] columns = new String[] { "contact_eltero_status" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			// No row falls through to false, in line with getContactElteroStatusByContactNumber
			// returning 1 for unknown numbers.
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					int result = cursor.getInt(0);
					return result == 0 ? true : false;
				}
			}
		} catch (Exception ex) {
			String message = "isContactAcmeGoByContactNumber Exception:" + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Lists numbers of every contact whose status is not 1, unsorted, so values other than 0 are
	 * included too; rows with a NULL status fail the comparison and are left out.
	 */
	public static ArrayList getAllAppContacts(Context context) {
		ArrayList contactItems = new ArrayList();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_number" };
			String where = "( contact_eltero_status != ? )";
			String[] whereArg = new String[] { String.valueOf(1) };

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						contactItems.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			String message = "getAllChatMateContacts Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactItems;
	}

	/**
	 * Sets contact_isfavourite on all rows with this number; getAllFavourite and
	 * isContactFavouriteByContactNumber treat 1 as favourite, and type 14 lists rows that are NULL
	 * or 0.
	 */
	public static void updateFavouriteByContactNumber(Context context, String contactNumber, int status) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_isfavourite", status);

			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };

			context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateFavouriteByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * True only when the newest row's presence is exactly 1; other values, no row or an error give
	 * false.
	 */
	public static boolean isContactOnlineByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_presence" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					int result = cursor.getInt(0);
					return result == 1 ? true : false;
				}
			}
		} catch (Exception ex) {
			String message = "isContactOnlineByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns numbers of active contacts (status 0) whose issync is below 2 and whose subscription
	 * is not -1, so request rows and contacts already marked with issync 2 are left out.
	 */
	public static ArrayList getContactNumberBySubscription(Context context) {
		Cursor cursor = null;
		ArrayList numbers = new ArrayList();
		try {
			String[] columns = new String[] { "contact_number", "contact_subscription" };
			String where = "( contact_eltero_status == ? AND contact_issync < ? AND contact_subscription != ? )";
			// Example: a row with status 0, issync 1 and subscription 3 is returned; the same row
			// with issync 2 or subscription -1 is not.
			String[] whereArg = new String[] { "0", "2", String.valueOf(-1) };

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						numbers.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			String message = "getContactNumberBySubscription Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/**
	 * Sets contact_islocation on all rows with this number; getAllLocation lists rows where it is
	 * 1.
	 */
	public static void updateLocationByContactNumber(Context context, String contactNumber, int status) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_islocation", status);
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "updateLocationByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * True only when the newest row's contact_isfavourite is 1; no row, any other value or an
	 * error gives false.
	 */
	public static boolean isContactFavouriteByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_isfavourite" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					int result = cursor.getInt(0);
					return result == 1 ? true : false;
				}
			}
		} catch (Exception ex) {
			String message = "isContactFavouriteByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns the newest row's subscription, or -1 when the number has no row or the query fails,
	 * which is the same value the type 10 request list selects on.
	 */
	public static int getContactSubscriptionByContactNumber(Context context, String contactNumber) {
		int result = -1;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_subscription" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			String message = "getContactSubscriptionByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Sets presence 0 in one update for all contacts whose status is not 1 and whose subscription
	 * is not -1, leaving request rows and status 1 rows unchanged. Rows with NULL in either column
	 * fail the comparison and are skipped as well.
	 */
	public static void offlineAllBuddies(Context context) {
		try {
			ContentValues values = new ContentValues();
			values.put("contact_presence", 0);
			String where = "( contact_eltero_status != ? AND contact_subscription != ? )";
			String[] whereArg = new String[] { "1", String.valueOf(-1) };

			context.getContentResolver().update(ContactsUri.uri, values, where, whereArg);
		} catch (Exception ex) {
			String message = "offlineAllBuddies Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Returns the newest row's presence, or 0 when the number has no row, the query fails or the
	 * number is null, since startsWith then throws into the catch.
	 */
	public static int getContactPresenceByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			// admin senders are always reported as present
			if (contactNumber.startsWith("admin")) {
				return 1;
			}

			String[] columns = new String[] { "contact_presence" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			String message = "getContactPresenceByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Deletes every contact row, since no selection is passed; failures are only logged.
	 */
	public static void clearAllContact(Context context) {
		try {
			context.getContentResolver().delete(ContactsUri.uri, null, null);
		} catch (Exception ex) {
			String message = "clearAllContact Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Returns the newest row's contact_eltero_status, or 1 when no row exists or the query fails,
	 * so unknown numbers look inactive to callers that treat 0 as active.
	 */
	public static int getContactElteroStatusByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_eltero_status" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			String message = "getContactStatusByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 1;
	}

	/**
	 * Finds numbers containing suspectNumber anywhere, ordered by name ignoring case; for "123"
	 * the pattern is "%123%", which matches "0123456". A '%' or '_' inside suspectNumber acts as a
	 * LIKE wildcard because no escape clause is given.
	 */
	public static ArrayList getSuspectContactNumber(Context context, String suspectNumber) {
		ArrayList numbers = new ArrayList();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_number", "contact_name" };
			String where = "contact_number LIKE ?";
			String[] whereArg = new String[] { "%" + suspectNumber + "%" };
			String orderBy = "contact_name COLLATE NOCASE ASC";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						numbers.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			String message = "getSuspectContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/**
	 * Checks GroupDao first so group ids get their group name; other numbers go through
	 * getContactNameByContactNumber with from 0, which never yields the "Fan" fallback. There is
	 * no try block here, so exceptions from the GroupDao calls reach the caller.
	 */
	public static String getContactDisplayName(Context context, String contactNumber) {
		String name = null;
		if (GroupDao.isGroupExist(context, contactNumber)) {
			name = GroupDao.getGroupName(context, contactNumber);
		} else {
			name = getContactNameByContactNumber(context, contactNumber, 0);
		}
		return name;
	}

	/**
	 * Returns the newest matching row's _id as a string, the key that group member rows hold in
	 * contact_fk, or null when no row exists or the query fails.
	 */
	public static String getContactFKByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {

			String[] columns = new String[] { "_id" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getString(0);
				}
			}
		} catch (Exception ex) {
			String message = "getContactFKByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the newest row's profile_pic, or null for a null number, an unknown number, a stored
	 * NULL or a failed query; a null number returns before any query runs.
	 */
	public static String getContactAvatarByContactNumber(Context context, String contactNumber) {
		if (contactNumber != null) {
			String photo = null;
			Cursor cursor = null;
			try {
				String[] columns = new String[] { "profile_pic" };
				String where = "( contact_number = ?  )";
				String[] whereArg = new String[] { contactNumber };
				String orderBy = "_id DESC limit 1";

				cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getCount() > 0) {
						photo = cursor.getString(0);
					}
				}

			} catch (Exception ex) {
				String message = "getContactAvatarByContactNumber Exception: " + ex.getMessage();
				DebugLog.logError();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return photo;
		}
		return null;
	}

	/**
	 * Unlike getContactNameByContactNumber, only the admin rule and the stored name apply here:
	 * service numbers and the user's own number get no special name, and unknown numbers give
	 * null.
	 */
	public static String getChatTitleByPhoneNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			// admin senders carry their title after the "/"
			if (contactNumber.startsWith("admin")) {
				// Same '/' split as the name lookup: "admin/Desk" gives "Desk", and a string with
				// no '/' comes back whole.
				return contactNumber.substring(contactNumber.indexOf("/") + 1, contactNumber.length());
			}

			String[] columns = new String[] { "contact_name" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";

			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getString(0);
				}
			}
		} catch (Exception ex) {
			String message = "getChatTitleByPhoneNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the newest row's status text, falling back to the default text that
	 * updateContactByContactNumber inserts when no row exists, the cursor is null or the query
	 * fails. A row holding NULL status text returns null, not the default.
	 */
	public static String getContactStatusTextByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_status_text" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getString(0);
				} else {
					return "I'm on ChatMate";
				}
			}
		} catch (Exception ex) {
			String message = "getContactStatusByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "I'm on ChatMate";
	}

	/**
	 * Returns the newest row's contact_last_online as a long, or 0 when no row exists or the query
	 * fails, so callers cannot tell an unknown number from a stored 0.
	 */
	public static long getLastOnlineByContactNumber(Context context, String contactNumber) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "contact_last_online" };
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			String orderBy = "_id DESC limit 1";
			cursor = context.getContentResolver().query(ContactsUri.uri, columns, where, whereArg, orderBy);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return cursor.getLong(0);
				}
			}
		} catch (Exception ex) {
			String message = "getLastOnlineByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Deletes every row with this number, duplicates included; failures are logged and the caller
	 * gets no result.
	 */
	public static void deleteBuddyByContactNumber(Context context, String contactNumber) {
		try {
			String where = "( contact_number = ?  )";
			String[] whereArg = new String[] { contactNumber };
			context.getContentResolver().delete(ContactsUri.uri, where, whereArg);
		} catch (Exception ex) {
			String message = "deleteBuddyByContactNumber Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}

}
