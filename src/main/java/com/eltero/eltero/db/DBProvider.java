/*
 * Exposes the app's SQLite tables (chatLog, contactlist, message, setting, groupchat,
 * groupchat_members, profile, calllog) through the Android ContentProvider interface. Each of
 * query, insert, update, delete and getType passes the URI to ProviderUriMatcher.uriMatcher and
 * switches on the integer code it returns to pick a table. For codes that address one row, the row
 * id is read from the URI's last path segment. All database access goes through the single static
 * DatabaseHelper built in onCreate, so onCreate must run before any other method. Writes notify
 * the content resolver of the URI so observers reload. Reads use SQLiteQueryBuilder or, for some
 * codes called without a projection, fixed joined SQL.
 */
package com.eltero.eltero.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.eltero.eltero.util.DebugLog;

public class DBProvider extends ContentProvider {
    /**
     * Static, so every instance of this provider in the process shares the helper last assigned by
     * onCreate; each method reads it directly, so a call before onCreate would dereference null.
     */
    private static DatabaseHelper helper;

    public DBProvider() {
    }

    /**
     * Runs hand-written SQL on the readable database, binding selectionArgs to the '?'
     * placeholders in order; the caller owns and must close the returned cursor.
     */
    private static Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Builds the argument array for a where clause of the form "_id=? and " + selection: the id
     * binds to the first placeholder and the caller's arguments shift one place right. Example: id
     * "7" with {"a", "b"} gives {"7", "a", "b"}; with null arguments it gives just {"7"}.
     */
    private static String[] withId(String id, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /**
     * Removes rows chosen by the match code and returns how many were removed. Codes below 100
     * apply the caller's selection to the whole table, while most codes of 100 or more also
     * restrict to the id in the URI. Unknown codes throw IllegalArgumentException before any
     * notification is sent.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = null;
        int uriType = ProviderUriMatcher.uriMatcher.match(uri);
        int count = 0;
        SQLiteDatabase sqlDB = helper.getWritableDatabase();

        // Read for every code, though only the by-id cases use it; Uri.getLastPathSegment returns
        // null when the path has no segments.
        id = uri.getLastPathSegment();

        switch (uriType) {

            // The selection is passed through as is, so a null selection makes
            // SQLiteDatabase.delete remove every row of chatLog.
            case 13:

                count = sqlDB.delete("chatLog", selection, selectionArgs);
                break;

            case 113:

                // With no selection the id alone picks the row; otherwise the id is ANDed in front
                // of the caller's clause and withId puts the id first so it lines up with the
                // leading placeholder.
                if (TextUtils.isEmpty(selection)) {
                    count = sqlDB.delete("chatLog", "_id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("chatLog", "_id=? and " + selection, withId(id, selectionArgs));
                }
                break;

            case 11:

                count = sqlDB.delete("contactlist", selection, selectionArgs);
                break;

            case 111:

                if (TextUtils.isEmpty(selection)) {
                    count = sqlDB.delete("contactlist", "_id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("contactlist",
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            case 14:

                count = sqlDB.delete("message", selection, selectionArgs);

                break;
            case 114:

                // A missing id is matched with "_id IS NULL" instead of binding null into "_id=?",
                // so only rows whose _id is NULL are removed.
                if (id == null) {
                    count = sqlDB.delete("message", "_id IS NULL ", null);
                } else if (TextUtils.isEmpty(selection)) {
                    count = sqlDB.delete("message", "_id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("message", "_id=? and " + selection, withId(id, selectionArgs));
                }
                break;
            case 22:

                count = sqlDB.delete("setting", selection, selectionArgs);
                break;
            case 122:

                if (TextUtils.isEmpty(selection)) {
                    count = sqlDB.delete("setting", "_id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("setting", "_id=? and " + selection, withId(id, selectionArgs));
                }
                break;
            case 19:

                count = sqlDB.delete("groupchat", selection, selectionArgs);
                break;
            case 119:

                if (TextUtils.isEmpty(selection)) {
                    // The two groupchat tables are keyed by the column "id", not "_id", in both
                    // delete and update.
                    count = sqlDB.delete("groupchat", "id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("groupchat", "id=? and " + selection, withId(id, selectionArgs));
                }
                break;
            case 20:

                count = sqlDB.delete("groupchat_members", selection, selectionArgs);
                break;
            case 120:

                if (TextUtils.isEmpty(selection)) {
                    count = sqlDB.delete("groupchat_members", "id=?", new String[]{id});
                } else {
                    count = sqlDB.delete("groupchat_members", "id=? and " + selection, withId(id, selectionArgs));
                }
                break;
            case 15:

                count = sqlDB.delete("calllog", selection, selectionArgs);
                break;

            // Codes 15, 16 and 116 all run the same table-wide delete on calllog; 116 ignores the
            // id in the URI and relies only on the caller's selection.
            case 16:
                count = sqlDB.delete("calllog", selection, selectionArgs);
                break;

            case 116:
                count = sqlDB.delete("calllog", selection, selectionArgs);
                break;

            case 115:
                // a single call log entry is not deleted here
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: "
                        + uri);
        }
        // Sent for every matched code, including 115 and deletes that removed nothing, so
        // observers of the URI are told even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns the MIME type for a matched URI: codes below 100 get the "dir" type for a set of
     * rows and codes of 100 or more get the "item" type for one row, both with the same vendor
     * suffix. The empty starting value is never returned, because unmatched codes throw.
     */
    @Override
    public String getType(Uri uri) {
        int match = ProviderUriMatcher.uriMatcher.match(uri);
        String type = "";


        switch (match) {
            case 11:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 111:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;
            case 13:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 14:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 22:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 122:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;
            case 113:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;

            case 114:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;
            case 19:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 119:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;
            case 20:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;
            case 120:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;
            case 15:
                type = "vnd.android.cursor.dir/vnd.com.eltero.eltero";
                break;

            case 115:
                type = "vnd.android.cursor.item/vnd.com.eltero.eltero";
                break;

            // Codes that the other methods handle but this switch lists no case for, such as 12,
            // 16, 17, 18, 112 and 116, end up here too and throw.
            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

        return type;
    }

    /**
     * Inserts one row into the table chosen by the match code and returns a URI for it built from
     * that table's base URI. SQLiteDatabase.insert returns -1 when the insert fails, and that
     * value is appended unchanged. The change notification is sent before the result URI is built.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = null;
        long id;
        Uri resultUri = null;
        sqlDB = helper.getWritableDatabase();
        switch (ProviderUriMatcher.uriMatcher.match(uri)) {
            case 13:
                id = sqlDB.insert("chatLog", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Example: a chatLog insert that receives row id 42 returns ChatLogUri.uri with
                // "42" appended as a new path segment.
                resultUri = ChatLogUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 14:
                id = sqlDB.insert("message", null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                resultUri = MessageUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 11:
                id = sqlDB.insert("contactlist", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = ContactsUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 19:
                id = sqlDB.insert("groupchat", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = GroupChatUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 20:
                id = sqlDB.insert("groupchat_members", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = GroupChatMembersUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 12:
                id = sqlDB.insert("profile", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = ProfileUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;
            case 22:
                id = sqlDB.insert("setting", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = SettingUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;

            case 15:
                id = sqlDB.insert("calllog", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = CallLogUri.uri.buildUpon().appendPath(String.valueOf(id)).build();
                break;

            default:
                // Only the codes listed above can insert; by-id codes and the calllog query codes
                // 16 to 18 are rejected here.
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        return resultUri;
    }

    /**
     * Runs when the provider instance is created and replaces the shared static helper; returning
     * true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Returns a cursor over the table chosen by the match code. Builder branches honour
     * projection, selection, selectionArgs and sortOrder. The raw SQL branches, taken when
     * projection is null, use their own fixed columns and ordering. An unmatched code returns
     * null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase sqlDB = null;
        Cursor cursor = null;


        sqlDB = helper.getReadableDatabase();

        switch (ProviderUriMatcher.uriMatcher.match(uri)) {
            case 11:

                SQLiteQueryBuilder contactsQueryBuilder = new SQLiteQueryBuilder();
                contactsQueryBuilder.setTables("contactlist");

                cursor = contactsQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 12:

                SQLiteQueryBuilder profileQueryBuilder = new SQLiteQueryBuilder();
                profileQueryBuilder.setTables("profile");

                cursor = profileQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 13:

                // A non-null projection reads chatLog directly; a null projection switches to the
                // joined summary query below, where the caller's selection and sortOrder are not
                // used.
                if (projection != null) {

                    SQLiteQueryBuilder chatQueryBuilder = new SQLiteQueryBuilder();
                    chatQueryBuilder.setTables("chatLog");

                    cursor = chatQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    // one row per contact chat and one per group chat, newest first
                    String sql = "SELECT a._id AS _id, a.chat_to AS chat_to, a.chat_to_phonenumber AS chat_to_phonenumber, a.chat_title AS chat_title, a.chat_isread AS chat_isread, a.chat_data_dt AS chat_data_dt, b.profile_pic AS chat_profile_pic, b.contact_presence AS contact_presence, 1 AS status, NULL AS groupchat_fk FROM chatLog a LEFT OUTER JOIN contactlist b ON a.chat_to_phonenumber = b.contact_number WHERE groupchat_fk IS NULL  GROUP BY a.chat_to_phonenumber UNION " +
                            "SELECT a._id AS _id, b.subject AS chat_to, a.chat_to_phonenumber AS chat_to_phonenumber, a.chat_title AS chat_title, a.chat_isread AS chat_isread, a.chat_data_dt AS chat_data_dt, b.avatar AS chat_profile_pic, NULL AS contact_presence, b.status AS status, a.groupchat_fk AS groupchat_fk" +
                            " FROM chatLog a INNER JOIN groupchat b ON a.chat_to_phonenumber = b.groupid GROUP BY a.chat_to_phonenumber ORDER BY a.chat_data_dt DESC, a.chat_to ASC, a.chat_to_phonenumber";
                    // Both halves of the UNION alias the same ten columns in the same order so the
                    // rows line up. Contact rows take their picture and presence from contactlist
                    // through a LEFT JOIN and report a constant status of 1. Group rows take their
                    // subject, avatar and status from groupchat by matching chat_to_phonenumber
                    // against groupid. The ORDER BY sorts the combined result, not only the second
                    // half.
                    cursor = rawQuery(sql, selectionArgs);
                }
                break;
            case 14:

                SQLiteQueryBuilder messageQueryBuilder = new SQLiteQueryBuilder();
                messageQueryBuilder.setTables("message");

                cursor = messageQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 19:

                SQLiteQueryBuilder GROUPCHATQueryBuilder = new SQLiteQueryBuilder();
                GROUPCHATQueryBuilder.setTables("groupchat");

                cursor = GROUPCHATQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 20:

                SQLiteQueryBuilder GROUPCHAT_MEMBERSQueryBuilder = new SQLiteQueryBuilder();
                GROUPCHAT_MEMBERSQueryBuilder.setTables("groupchat_members");

                cursor = GROUPCHAT_MEMBERSQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 22:

                SQLiteQueryBuilder SETTINGQueryBuilder = new SQLiteQueryBuilder();
                SETTINGQueryBuilder.setTables("setting");

                cursor = SETTINGQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);


                break;
            case 16:
                if (projection != null) {

                    SQLiteQueryBuilder clTBQueryBuilder = new SQLiteQueryBuilder();
                    clTBQueryBuilder.setTables("calllog");

                    cursor = clTBQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    // The single placeholder filters on log_caller, so selectionArgs must hold the
                    // caller's number and nothing more.
                    String sql = "SELECT log_calltype, log_data_dt, log_duration FROM calllog WHERE log_caller = ?  ORDER BY log_data_dt DESC ";
                    cursor = rawQuery(sql, selectionArgs);
                }

                break;
            case 18:
                if (projection != null) {

                    SQLiteQueryBuilder clTBQueryBuilder = new SQLiteQueryBuilder();
                    clTBQueryBuilder.setTables("calllog");

                    cursor = clTBQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    // This branch has no placeholder and no filter: every call is returned, newest
                    // first, with the contactlist join adding no selected columns.
                    String sql = "SELECT a.log_calltype AS log_calltype, a.log_data_dt AS log_data_dt, a.log_duration AS log_duration FROM calllog a LEFT OUTER JOIN contactlist"
                            + " b ON a.log_caller = b.contact_number ORDER BY a.log_data_dt DESC ";

                    cursor = rawQuery(sql, selectionArgs);
                }
                break;
            case 15:
                if (projection != null) {

                    SQLiteQueryBuilder clTBQueryBuilder = new SQLiteQueryBuilder();
                    clTBQueryBuilder.setTables("calllog");

                    cursor = clTBQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                } else {

                    // calls grouped by caller, type, read state and day
                    String sql = "SELECT a._id AS _id, COUNT(a._id) AS number_of_call, a.log_caller AS log_caller, a.log_calltype AS log_calltype, a.log_data_dt"
                            + " AS log_data_dt, a.log_isread AS log_isread, a.log_duration AS log_duration, a.log_caller_name AS log_caller_name, b.contact_name AS "
                            + "contact_name, b.profile_pic AS log_profile_pic, b.contact_status_text AS contact_status_text"
                            + ", date(a.log_data_dt, 'unixepoch' , 'localtime') as dates FROM calllog a LEFT OUTER JOIN contactlist b ON a.log_caller = b.contact_number"
                            + " GROUP BY a.log_caller, a.log_calltype, a.log_isread, dates ORDER BY datetime(log_data_dt, 'unixepoch') DESC ";

                    // Grouping by the local calendar day of log_data_dt means the column holds
                    // Unix seconds. Example: three unread calls of one type from the same number
                    // on one day collapse into one row with number_of_call 3. Ungrouped columns
                    // such as _id and log_duration come from one row of the group, and SQLite does
                    // not fix which one.
                    cursor = rawQuery(sql, selectionArgs);
                }

                break;
            case 17:

                if (projection != null) {

                    SQLiteQueryBuilder clTBQueryBuilder = new SQLiteQueryBuilder();
                    clTBQueryBuilder.setTables("calllog");

                    cursor = clTBQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    // The single placeholder filters on log_calltype, so selectionArgs must hold
                    // exactly that value.
                    String sql = "SELECT a.log_calltype AS log_calltype, a.log_data_dt AS log_data_dt, a.log_duration AS log_duration FROM calllog a LEFT OUTER JOIN contactlist"
                            + " b ON a.log_caller = b.contact_number WHERE a.log_calltype =?  ORDER BY a.log_data_dt DESC ";

                    cursor = rawQuery(sql, selectionArgs);
                }
                break;

            default:
                // Unmatched URIs are only logged; the method then returns the null cursor set at
                // the start.
                DebugLog.logInfo();
                break;
        }


        return cursor;
    }

    /**
     * Changes rows chosen by the match code and returns the number changed. Codes below 100 apply
     * the caller's selection to the whole table, while by-id codes AND the URI's id in front of
     * it. Unknown codes throw IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = ProviderUriMatcher.uriMatcher.match(uri);
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = helper.getWritableDatabase();

        // Read for every code but used only by the by-id cases.
        String id = uri.getLastPathSegment();

        switch (uriType) {
            case 11:
                // Only this case catches exceptions; failures in every other case propagate to the
                // caller, and then no notification is sent.
                try {
                    rowsUpdated = sqlDB.update("contactlist", values, selection, selectionArgs);
                } catch (Exception e) {
                    // a failed contact list update leaves the count at 0
                }
                break;
            case 111:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("contactlist", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("contactlist", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;

            case 12:
                rowsUpdated = sqlDB.update("profile", values, selection, selectionArgs);
                break;

            // Only update handles code 112; delete and getType have no case for it.
            case 112:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("profile", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("profile", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            case 13:
                rowsUpdated = sqlDB.update("chatLog", values, selection, selectionArgs);
                break;
            case 14:
                rowsUpdated = sqlDB.update("message", values, selection, selectionArgs);
                break;
            case 15:
                rowsUpdated = sqlDB.update("calllog", values, selection, selectionArgs);
                break;
            case 113:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("chatLog", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("chatLog", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;

            case 114:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("message", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("message", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            case 22:
                rowsUpdated = sqlDB.update("setting", values, selection, selectionArgs);
                break;
            case 122:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("setting", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("setting", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            case 19:
                rowsUpdated = sqlDB.update("groupchat", values, selection, selectionArgs);
                break;
            case 119:
                if (TextUtils.isEmpty(selection)) {
                    // Keyed on "id", matching how delete addresses groupchat rows.
                    rowsUpdated = sqlDB.update("groupchat", values, "id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("groupchat", values,
                            "id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            case 20:
                rowsUpdated = sqlDB.update("groupchat_members", values, selection, selectionArgs);
                break;
            case 120:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("groupchat_members", values, "id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("groupchat_members", values,
                            "id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            // Update can change a single calllog row by _id, while delete does nothing for the
            // same code.
            case 115:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("calllog", values, "_id=?", new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("calllog", values,
                            "_id=? and " + selection,
                            withId(id, selectionArgs));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent after every matched code, even when no row changed, so observers of the URI always
        // reload after an update call.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }


}
