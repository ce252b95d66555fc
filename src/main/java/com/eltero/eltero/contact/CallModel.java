/*
 * Reads and writes call-history rows through the content provider at CallLogUri, plus
 * CallLogDetailUri for per-day detail, and turns cursor rows into CallLogEntry objects. Every
 * method is static, opens its own cursor or update, and catches any Exception, so failure yields
 * an empty list, zero or no change rather than a throw. Rows carry log_calltype MISSED, INCOMING
 * or OUTGOING and a log_isread flag; a MISSED row with nonzero log_isread is what getUnreadCalls
 * and getCallBadges count, and updateCallLogIsRead or changeMisscallToIncomingCallByCallLogID
 * clears it. getCurrentCallId returns the largest _id, the kind of id the duration and type
 * updates take.
 */
package com.eltero.eltero.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltero.eltero.db.CallLogDetailUri;
import com.eltero.eltero.db.CallLogUri;
import com.eltero.eltero.ui.call.CallLogEntry;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CallModel {

	private static String TAG = "CallModel";

	/**
	 * Get all calllog
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<CallLogEntry> getAllCallLog(Context context) {

		// Returned in every case; it stays empty when the query yields no rows or returns null.
		ArrayList<CallLogEntry> callLogList = new ArrayList<CallLogEntry>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CallLogUri.uri, null, null, null, null);

			// moveToFirst is false on an empty cursor, so the do/while body never runs for zero
			// rows.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					// The projection is null, so columns are fetched by name; contact_name and
					// contact_status_text are read here but never written by this class's inserts,
					// so they come from whatever the provider returns for CallLogUri.
					int callLogID = cursor
							.getInt(cursor.getColumnIndex("_id"));

					int isread = cursor.getInt(cursor.getColumnIndex("log_isread"));

					String caller = cursor
							.getString(cursor
									.getColumnIndex("log_caller"));

					String callerName = cursor
							.getString(cursor
									.getColumnIndex("log_caller_name"));

					String profilePic = cursor.getString(cursor
							.getColumnIndex("log_profile_pic"));
					String contactName = cursor.getString(cursor
							.getColumnIndex("contact_name"));

					String callType = cursor.getString(cursor
							.getColumnIndex("log_calltype"));

					String contactStatusID = cursor.getString(cursor
							.getColumnIndex("contact_status_text"));

					// log_data_dt holds seconds, as the inserts store CommonUtils.nowSeconds() and
					// the date code below multiplies by 1000.
					long unix = cursor.getLong(cursor
							.getColumnIndex("log_data_dt"));

					int noOfAttempt = cursor.getInt(cursor
							.getColumnIndex("number_of_call"));

					String duration = cursor.getString(cursor
							.getColumnIndex("log_duration"));

					// Presence and the Eltero flag are looked up per row by number, so each row
					// costs two extra queries.
					int contactPresenceID = ContactModel.getContactPresenceByContactNumber(context, caller);
					// Presence and the Eltero flag are looked up by the raw caller number, so a
					// number stored in a different format from the contact table gets whatever
					// these lookups return for no match.
					int contactIsEltero = ContactModel.getContactElteroStatusByContactNumber(context, caller);

					CallLogEntry callLogEntry = new CallLogEntry();
					callLogEntry.id = callLogID;
					callLogEntry.status = isread;

					callLogEntry.number = caller;

					// Name choice: with a contact name it wins; without one, the listed service
					// numbers keep the stored log_caller_name, e.g. "1800555003" shows its saved
					// caller name, while any other number such as "5551234" shows "Unknown".
					if (contactName == null) {
						if (caller.equalsIgnoreCase("1800555001")
								|| caller.equalsIgnoreCase("1800555002")
								|| caller.equalsIgnoreCase("1800555003")
								|| caller.equalsIgnoreCase("1800555004")
								|| caller.equalsIgnoreCase("1800555005")
								|| caller.equalsIgnoreCase("1800555006")
								|| caller.equalsIgnoreCase("1800555007")
								|| caller.equalsIgnoreCase("checkvoicequality"))
							callLogEntry.name = callerName;
						else
							callLogEntry.name = "Unknown";
					} else
						callLogEntry.name = contactName;

					callLogEntry.presenceId = contactPresenceID;
					callLogEntry.isEltero = contactIsEltero;

					callLogEntry.profilePic = profilePic;
					callLogEntry.dateTime = unix;
					// isRead takes the number_of_call count, not the log_isread flag, which went
					// into status above.
					callLogEntry.isRead = noOfAttempt;
					callLogEntry.duration = duration;
					callLogEntry.callType = callType;
					callLogEntry.statusText = contactStatusID;

					callLogList.add(callLogEntry);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			// An exception part way through ends the loop; entries already added are still
			// returned.
			String message = "getAllCallLog Exception: " + e.getMessage();
			DebugLog.logError();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return callLogList;
	}

	/**
	 * Get call details by date
	 * 
	 * @param context
	 * @param dateTime
	 * @param contactNumber
	 * @return
	 */

	public static ArrayList<CallLogEntry> getCallLogDetailByDate(Context context, String dateTime,
			String contactNumber) {

		// Holds only the call type, time and duration of each matching row; other CallLogEntry
		// fields stay at defaults.
		ArrayList<CallLogEntry> calldetailList = new ArrayList<CallLogEntry>();

		Cursor cursor = null;
		try {

			String sort = null;
			String selection = null;

			String[] selectionArgs = { contactNumber };

			// Selection is null, so only the provider behind CallLogDetailUri can make use of
			// contactNumber; the filtering by day is done in the loop below.
			cursor = context.getContentResolver().query(CallLogDetailUri.uri, null, selection,
					selectionArgs, sort);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				do {
					String callType = cursor.getString(cursor.getColumnIndex("log_calltype"));

					long unix = cursor.getLong(cursor.getColumnIndex("log_data_dt"));

					String duration = cursor.getString(cursor.getColumnIndex("log_duration"));

					// The formatter uses the device's default locale and time zone, so the day
					// boundary follows local time.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
					String st = sdf.format(new Date(unix * 1000L));
					// Keeps the text before the first space, the dd/MM/yyyy day, so dateTime must
					// be given in that same form to match; the comparison ignores case.
					String datesample = st.substring(0, st.indexOf(' '));

					if (dateTime.equalsIgnoreCase(datesample)) {
						CallLogEntry callLogEntry = new CallLogEntry();
						callLogEntry.callType = callType;
						callLogEntry.dateTime = unix;
						callLogEntry.duration = duration;
						calldetailList.add(callLogEntry);

					}

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			String message = "getCallLogDetailByDate Exception: " + e.getMessage();
			DebugLog.logError();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return calldetailList;
	}

	/**
	 * Change miss call to incoming call by calllog id
	 * 
	 * @param context
	 * @param callLogID
	 * @param duration
	 */
	public static void changeMisscallToIncomingCallByCallLogID(Context context, int callLogID,
			String duration) {
		try {

			String[] selectionArgs = { String.valueOf(callLogID) };

			ContentValues updateValues = new ContentValues();
			updateValues.put("log_duration", duration);
			updateValues
					.put("log_calltype", "INCOMING");
			// Zero marks it read, so the row also drops out of the unread and badge counts.
			updateValues.put("log_isread", 0);

			context.getContentResolver().update(CallLogUri.uri, updateValues,
					"( _id = ?  )", selectionArgs);

		} catch (Exception e) {
			String message = "changeMisscallToIncomingCallByCallLogID exception : "
					+ e.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Insert as miss call by contact number
	 * 
	 * @param context
	 * @param contactNumber
	 */
	public static void insertAsMisscallByContactNumber(Context context, String contactNumber) {
		try {
			ContentValues addValues = new ContentValues();
			addValues.put("log_caller_name", ContactModel.getContactDisplayName(context, contactNumber));
			addValues.put("log_caller", contactNumber);
			// Duration starts empty; updateCallLogDurationByCallLogId fills it in once the row's
			// id is known.
			addValues.put("log_duration", "");
			addValues.put("log_data_dt", CommonUtils.nowSeconds());
			addValues.put("log_calltype", "MISSED");
			// Any nonzero log_isread on a MISSED row counts as unread, so this row appears in
			// getUnreadCalls and getCallBadges until updateCallLogIsRead resets it.
			addValues.put("log_isread", 2);

			context.getContentResolver().insert(CallLogUri.uri, addValues);

		} catch (Exception e) {
			String message = "insertAsMisscallByContactNumber exception : " + e.getMessage();
			DebugLog.logError();

		}
	}

	/**
	 * Update inserted call log duration
	 * 
	 * @param context
	 * @param duration
	 * @param callLogId
	 */
	public static void updateCallLogDurationByCallLogId(Context context, String duration,
			int callLogId) {
		try {
			ContentValues updateValues = new ContentValues();
			updateValues.put("log_duration", duration);

			String[] selectionArgs = { String.valueOf(callLogId) };

			// Matches exactly one row by _id; an id with no row updates nothing and raises
			// nothing.
			context.getContentResolver().update(CallLogUri.uri, updateValues,
					"( _id = ?  )", selectionArgs);

		} catch (Exception e) {
			String message = "updateCallLogDurationByCallLogId exception: " + e.getMessage();
			DebugLog.logError();
		}

	}

	/**
	 * Delete specific call log by datetime
	 * 
	 * @param callerPhoneNumber
	 * @param callDateTime
	 */
	public static void deleteCallLogByDate(Context context, String callTypeState,
			String callerPhoneNumber, long callDateTime) {
		try {

			// The target day is cut from this pattern while each row's day comes from
			// CommonUtils.formatDateTime, so a row matches only when both put the same dd/MM/yyyy
			// text before their first space.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
			String st = sdf.format(new Date(callDateTime * 1000L));

			String datesample = st.substring(0, st.indexOf(' '));

			// Column order fixes the indexes read below: 0 is log_data_dt and 1 is _id.
			String[] projection = { "log_data_dt", "_id" };

			Cursor cursor = context.getContentResolver().query(CallLogUri.uri, projection,
					null, null, null);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					long unix = cursor.getLong(0);

					String datetime = CommonUtils.formatDateTime(unix);

					String checkDate = datetime.substring(0, datetime.indexOf(' '));
					if (checkDate.equalsIgnoreCase(datesample)) {
						// The delete also requires the call type and caller to match, so a
						// same-day row for another number or type is kept.
						String[] selectionArgs = { callTypeState, callerPhoneNumber,
								cursor.getString(1) };

						context.getContentResolver().delete(CallLogUri.uri,
								"( log_calltype = ? ) AND ( log_caller = ? ) AND ( _id = ? )",
								selectionArgs);
					}

				} while (cursor.moveToNext());

			}

			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Get unread calls
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<CallLogEntry> getUnreadCalls(Context context) {

		ArrayList<CallLogEntry> callLogList = new ArrayList<CallLogEntry>();

		Cursor cursor = null;
		try {
			// Column order fixes indexes 0 and 1 read in the loop.
			String[] projection = { "log_caller",
					"log_caller_name" };
			// Newest unread missed calls come first.
			String sort = "_id DESC";
			String selection = "(log_isread != ? ) AND ( log_calltype =? ) ";

			String[] selectionArgs = { String.valueOf(0),
					"MISSED" };

			cursor = context.getContentResolver().query(CallLogUri.uri, projection, selection,
					selectionArgs, sort);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					String caller = cursor.getString(0);
					String callerName = cursor.getString(1);

					CallLogEntry callLogEntry = new CallLogEntry();
					callLogEntry.number = caller;

					// The name comes from the current contact lookup rather than the stored
					// log_caller_name, which is only used for the listed service numbers.
					String contactName = ContactModel.getContactDisplayName(context, caller);

					if (contactName == null) {
						if (caller.equalsIgnoreCase("1800555001")
								|| caller.equalsIgnoreCase("1800555002")
								|| caller.equalsIgnoreCase("1800555003")
								|| caller.equalsIgnoreCase("1800555004")
								|| caller.equalsIgnoreCase("1800555005")
								|| caller.equalsIgnoreCase("1800555006")
								|| caller.equalsIgnoreCase("1800555007")
								|| caller.equalsIgnoreCase("checkvoicequality"))
							callLogEntry.name = callerName;
						else
							callLogEntry.name = "Unknown";

					} else
						callLogEntry.name = contactName;

					callLogList.add(callLogEntry);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			String message = "getUnreadCalls Exception: " + e.getMessage();
			DebugLog.logError();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return callLogList;
	}

	/**
	 * Insert as outgoing call by contact number
	 * 
	 * @param context
	 * @param contactNumber
	 */
	public static void insertAsOutgoingcallByContactNumber(Context context, String contactNumber) {
		try {
			ContentValues addValues = new ContentValues();
			addValues.put("log_caller_name", ContactModel.getContactDisplayName(context, contactNumber));
			addValues.put("log_caller", contactNumber);
			addValues.put("log_duration", "");
			addValues.put("log_data_dt", CommonUtils.nowSeconds());
			addValues.put("log_calltype", "OUTGOING");
			// Outgoing rows are written already read, so they never add to the badge count.
			addValues.put("log_isread", 0);

			context.getContentResolver().insert(CallLogUri.uri, addValues);

		} catch (Exception e) {
			String message = "insertAsOutgoingcallByContactNumber exception : "
					+ e.getMessage();
			DebugLog.logError();

		}
	}

	/**
	 * Update call log name
	 * 
	 * @param contactNumber
	 * @param contactName
	 */

	public static void updateCallLog(Context context, String contactNumber, String contactName) {
		try {

			String[] selectionArgs = { contactNumber };

			ContentValues updateValues = new ContentValues();
			updateValues.put("log_caller_name", contactName);

			// Renames the stored caller name on every row for that number, not just the latest.
			context.getContentResolver().update(CallLogUri.uri, updateValues,
					"( log_caller = ?  )", selectionArgs);

		} catch (Exception e) {
			String message = "updateCallLog exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Get call badges number
	 * 
	 * @param context
	 * @return
	 */
	public static int getCallBadges(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			// The aggregate yields a single row, so column 0 of the first row is the whole count.
			String[] projection = { "COUNT (_id)" };
			String sort = "_id DESC limit 1";
			// Same filter as getUnreadCalls, so the badge equals the size of that list.
			String selection = "(log_isread != ? ) AND ( log_calltype =? ) ";

			String[] selectionArgs = { String.valueOf(0),
					"MISSED" };

			cursor = context.getContentResolver().query(CallLogUri.uri, projection, selection,
					selectionArgs, sort);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				count = cursor.getInt(0);

			}

		} catch (Exception e) {
			String message = "getCallBadges CALL Exception: " + e.getMessage();
			DebugLog.logError();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		// When the query returned null, count was never set and is still 0, so both branches give
		// the same result.
		if (cursor != null)
			return count;
		else
			return 0;
	}

	/**
	 * Get current call id
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentCallId(Context context) {

		int callLogID = 0;

		Cursor cursor = null;
		try {
			String[] projection = { "_id" };
			// Descending order with limit 1 picks the largest _id; an empty table leaves the
			// result at 0.
			String sort = "_id DESC  limit 1";

			cursor = context.getContentResolver().query(CallLogUri.uri, projection, null, null, sort);
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

				callLogID = cursor.getInt(0);

			}

		} catch (Exception e) {
			String message = "getCurrentCallId Exception: " + e.getMessage();
			DebugLog.logError();

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return callLogID;
	}

	/**
	 * Update call log is read
	 * 
	 * @param context
	 */

	public static void updateCallLogIsRead(Context context) {
		try {
			ContentValues updateValues = new ContentValues();
			updateValues.put("log_isread", 0);

			// Clears every unread missed call at once, which brings getCallBadges back to 0.
			String selection = "log_isread != ? AND log_calltype =? ";

			String[] selectionArgs = { String.valueOf(0),
					"MISSED" };

			context.getContentResolver().update(CallLogUri.uri, updateValues, selection,
					selectionArgs);

		} catch (Exception e) {
			String message = "updateCallLogIsRead exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Reset call log
	 * 
	 * @param context
	 */
	public static void resetCallLog(Context context) {
		try {

			// A null selection deletes every row behind CallLogUri.
			context.getContentResolver().delete(CallLogUri.uri, null, null);

		} catch (Exception e) {
			String message = "resetCallLog exception : " + e.getMessage();
			DebugLog.logError();
		}
	}

}
