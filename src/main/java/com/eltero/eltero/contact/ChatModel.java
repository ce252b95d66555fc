/*
 * Stores and reads chat data through the ContentResolver: a chat log table holds one row per
 * conversation (keyed by _id, chat_to_phonenumber and, for groups, groupchat_fk) and a message
 * table holds each message (keyed by msgid, chat_id and recipient). Writers insert and patch
 * message rows as messages arrive or are queued, and keep the chat log's title, timestamp and read
 * flag in step with the newest message. Readers turn cursor rows into MessageItem and ChatItem
 * lists, pulling names, nicknames, avatars and presence from ContactModel and GroupDao row by row.
 * pushPendingMessages and updateChatIsReadByChatID go further and start the messaging or media
 * service to send queued messages or read receipts. Each method catches its own exceptions, logs
 * through DebugLog and falls back to a default such as 0, null, false or the list built so far,
 * and closes any cursor it opened in a finally block.
 */
package com.eltero.eltero.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.FileUtils;
import com.eltero.eltero.db.ChatLogUri;
import com.eltero.eltero.db.GroupChatMembersUri;
import com.eltero.eltero.db.GroupChatUri;
import com.eltero.eltero.db.MessageUri;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageItem;
import com.eltero.eltero.ui.chat.ChatItem;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

/**
 * Holds no instance state: every member is static, and each method reaches the tables only through
 * the Context's ContentResolver, so nothing is cached between calls and each call sees the current
 * provider data.
 */
public final class ChatModel {

    private static String TAG = "ChatModel";

    /**
     * Retrieve number of unread messages over all chats
     */
    public static int getChatBadges(Context context) {
        // The cursor starts as null so the finally block closes only a cursor the query actually
        // returned.
        Cursor cr = null;
        int badges = 0;

        try {
            // DISTINCT is placed inside the first projected column, so the provider's SELECT
            // yields each distinct pair of number and chat_to once; a number stored under two
            // different chat_to labels would still be summed twice.
            String[] projection = new String[]{" DISTINCT chat_to_phonenumber",
                    "chat_to"};

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri,
                            projection,
                            null,
                            null,
                            null);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    do {
                        String chat_to_phonenumber = cr.getString(0);

                        // Each chat costs one extra COUNT query on the message table, so the total
                        // work grows with the number of chat log rows.
                        int cnt = getMessageUnreadByContactNumber(context, chat_to_phonenumber);

                        // Worked example: two chats with 3 and 2 matching unread rows give 0 + 3 +
                        // 2 = 5.
                        badges = badges + cnt;

                    } while (cr.moveToNext());
                }
            }

        } catch (Exception ex) {
            // On any failure the loop stops and the sum gathered before the failure is returned,
            // not 0.
            String error = "getChatBadges Exception : " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return badges;
    }

    /**
     * Get the read state of the chat with a contact
     */
    public static int getChatIsReadByContactNumber(Context context, String contactNumber) {
        Cursor cr = null;
        int is_read = 0;

        try {
            String[] projection = new String[]{"chat_isread"};
            String selection = "( chat_to_phonenumber = ?  )";
            String args[] = new String[]{contactNumber};
            // Sorting by _id descending makes the newest chat log row for the number win when
            // several rows share it; with no row, or on error, 0 is returned.
            String sort = "_id DESC";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri,
                            projection,
                            selection,
                            args,
                            sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    // Only the first row of the sorted cursor is read, so any older rows for the
                    // same number are ignored.
                    is_read = cr.getInt(0);

                }
            }
        } catch (Exception ex) {
            String error = "getChatIsreadByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return is_read;
    }

    /**
     * Update chat sent status by message id
     */
    public static int updateChatSendStatusByMsgID(Context context, String msgid, int status) {
        int row = 0;
        ContentValues values = null;
        try {
            values = new ContentValues();

            // The status value is written as given; pushPendingMessages later selects outgoing
            // rows whose sent_status is 3 or 4, so writing another value takes a row out of that
            // retry set.
            values.put("sent_status",
                    status);

            String selection = "( msgid = ?  )";
            String args[] = new String[]{msgid};

            // Every row sharing the msgid is updated and the returned count is the provider's row
            // count; it stays 0 when nothing matches or the update throws.
            row = context.getContentResolver()
                    .update(MessageUri.uri,
                            values,
                            selection,
                            args);

        } catch (Exception ex) {
            String error = "updateChatSendStatusByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

        return row;

    }

    /**
     * Update file name by Message ID
     */
    public static int updateFileNameByMsgID(Context context, String msgid, String filename) {
        int row = 0;
        ContentValues values = null;

        try {
            values = new ContentValues();
            // Writes into the message column, the same column insertChatMessage fills with the
            // "(photo:name)" style text for media and that pushPendingMessages parses a file name
            // back out of.
            values.put("message", filename);

            String selection = "( msgid = ?  )";
            String args[] = new String[]{msgid};

            // Returns the number of rows changed, or 0 when no row has this msgid or the update
            // fails.
            row = context.getContentResolver().update(MessageUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateFileNameByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

        return row;
    }

    /**
     * Update the chat log of a group, inserting it when missing
     */
    public static int updateChatLogByGroupChatFK(Context context, String group_fk, String nickname, int is_read, String message, long date_time) {
        ContentValues values = null;
        int row = 0;
        try {
            values = new ContentValues();

            // The nickname argument is stored in chat_to_phonenumber, not in chat_to, for the
            // group's chat log row.
            values.put("chat_to_phonenumber", nickname);
            values.put("chat_isread", 0);
            values.put("chat_isread", is_read);

            // A null message leaves the existing title untouched rather than clearing it, and a
            // date of 0 or less leaves the stored date untouched.
            if (message != null) {
                values.put("chat_title", message);
            }

            if (date_time > 0) {
                values.put("chat_data_dt", date_time);
            }

            String selection = "( groupchat_fk = ?  )";
            String args[] = new String[]{group_fk};
            // Every chat log row with this group fk is updated; the count decides whether an
            // insert follows.
            row = context.getContentResolver().update(ChatLogUri.uri, values, selection, args);

            // When no row matched, a fresh row is inserted with the nickname as its contact
            // number, a null nickname (so insertChatLog builds a "+number ~nick" label), a zero
            // date and the given read flag; the message and date passed here are not carried into
            // that insert, and the method still returns 0.
            if (row == 0) {
                insertChatLog(context, nickname, null, null, null, null, 0, is_read, group_fk);
            }
        } catch (Exception ex) {
            String error = "updateChatLogByGroupChatFK Exception: " + ex.getMessage();
            DebugLog.logError();
        }
        return row;
    }

    /**
     * Update when receiving a new msg
     */
    public static int updateChatLogByContactNumber(Context context, String phonenumber, String nickname, String title, long date_time, int is_read, String status, String bothway) {
        ContentValues values = null;
        int row = 0;
        try {
            values = new ContentValues();
            String selection = "( chat_to_phonenumber = ?  )";
            String args[] = new String[]{phonenumber};

            // Nickname
            if (nickname == null) {
                // Builds a fallback label from the number and the group nickname, with status used
                // as the group fk; for number 6012 and nickname x the label is "+6012 ~x".
                nickname = "+" + phonenumber + " ~" + GroupDao.getContactNickName(context, status, phonenumber);
            }

            values.put("chat_to", nickname);

            // Title
            if (title != null) {
                values.put("chat_title", title);
            } else {
                // Falls back to getLastChatText, which returns text only for media, sticker or
                // location messages and null for plain text, so after a plain text message the
                // stored title is left as it was.
                title = getLastChatText(context, phonenumber);
                if (title != null) {
                    values.put("chat_title", title);
                }
            }

            // Date Time
            if (date_time > 0) {
                values.put("chat_data_dt", date_time);
            } else {
                // Falls back to the newest data_dt of any message whose recipient is this number;
                // when there is none, getLastChatDT returns 0 and the stored date is explicitly
                // cleared below.
                date_time = getLastChatDT(context, phonenumber);
                if (date_time > 0) {
                    values.put("chat_data_dt", date_time);
                } else {
                    values.putNull("chat_data_dt");
                }
            }

            // A read flag of 0 or less leaves the stored value alone, so this method can raise the
            // flag but cannot reset it to 0.
            if (is_read > 0) {
                values.put("chat_isread", is_read);
            }
            if (status != null) {
                // status is stored as the group chat fk of the row; a null status leaves the
                // existing fk unchanged.
                values.put("groupchat_fk", status);
            }
            if (bothway != null) {
                values.put("chat_bothway", bothway);
            } else {
                // Without a bothway value the column is overwritten with the string "false" on
                // every update, not left unchanged.
                values.put("chat_bothway", "false");
            }

            // Only existing rows for the number are changed; nothing is inserted here, so a number
            // with no chat log row gives 0.
            row = context.getContentResolver().update(ChatLogUri.uri,
                    values,
                    selection,
                    args);
        } catch (Exception ex) {
            String error = "updateChatLogByContactNumber exception: " + ex.getMessage();
            DebugLog.logError();
        }

        return row;
    }

    /**
     * Update an outgoing message by Message ID and mark it as pending upload
     */
    public static int updateChatByMsgID(Context context, String msgID, String sender, String chatID, String recipient, long data_dt, String status, int msgType, String message) {
        ContentValues values = null;
        int row = 0;
        try {
            values = new ContentValues();

            values.put("sender", sender);
            values.put("chat_id", chatID);
            values.put("recipient", recipient);

            if (data_dt > 0) {
                // A positive time is stored as given; 0 or less is replaced with the current time
                // from CommonUtils.nowSeconds.
                values.put("data_dt", data_dt);
            } else {
                values.put("data_dt", CommonUtils.nowSeconds());
            }

            values.put("isread", 0);
            // Value 4, together with direction 0 below, is one of the combinations
            // pushPendingMessages selects, so after this update the row is picked up by its next
            // run.
            values.put("sent_status", 4);

            if (status != null) {
                values.put("groupchat_fk", status);
            } else {
                // A null status clears any previous group fk instead of keeping it, so the row
                // then counts as one-to-one.
                values.putNull("groupchat_fk");
            }

            // Direction 0 is the value getAllMessagesByChatID renders as outgoing with the user's
            // own number and avatar.
            values.put("direction", 0);
            values.put("msgtype", msgType);
            values.put("message", message);

            String selection = "( msgid = ?  )";
            String args[] = new String[]{msgID};

            // All rows with the msgid are rewritten; the return is the provider's changed-row
            // count, 0 on no match or failure.
            row = context.getContentResolver().update(MessageUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateChatByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

        return row;
    }

    /**
     * Insert message
     */
    public static long insertChatMessage(Context context, String sender, String chatID, String recipient, String msgID, long data_dt, int is_read, int direction, int sent_status, int message_type, String status, String groupchat_sender, String message, String filename) {
        ContentValues values = null;
        long chatRowID = 0;
        try {
            values = new ContentValues();
            values.put("sender", sender);

            // A null chat id or message id is simply not put, so the column takes whatever the
            // table supplies; pending outgoing rows with a null msgid are later deleted by
            // pushPendingMessages.
            if (chatID != null) {
                values.put("chat_id", chatID);
            }

            values.put("recipient", recipient);

            if (msgID != null) {
                values.put("msgid", msgID);
            }

            if (data_dt > 0) {
                values.put("data_dt", data_dt);
            } else {
                // Same rule as updateChatByMsgID: a time of 0 or less becomes the current time.
                values.put("data_dt", CommonUtils.nowSeconds());
            }

            values.put("isread", is_read);
            values.put("direction", direction);
            values.put("sent_status", sent_status);
            values.put("msgtype", message_type);

            // The group test compares status to "groupchat" ignoring case; any other value,
            // including null, stores the row as one-to-one with both group columns null.
            if (status != null && status.equalsIgnoreCase("groupchat")) {
                if (groupchat_sender != null) {
                    // Keeps only the text after the first '/', e.g. "room@host/6012" becomes
                    // "6012"; with no '/' indexOf gives -1, so substring starts at 0 and the whole
                    // string is kept.
                    values.put("groupchat_sender", groupchat_sender.substring(groupchat_sender.indexOf('/') + 1, groupchat_sender.length()));
                }
                // The group fk is resolved from the recipient, which for group messages is the
                // group id.
                values.put("groupchat_fk", GroupDao.getGroupChatFKByGroupID(context, recipient));
            } else {
                values.putNull("groupchat_fk");
                values.putNull("groupchat_sender");
            }

            // Types 0, 1, 8 and 9 store the text as given; types 2, 3, 4 and 6 store a wrapped
            // file name, e.g. type 2 with "a.jpg" gives "(photo:a.jpg)"; any other type, such as
            // 7, puts no message column at all.
            switch (message_type) {
                case 0:
                case 1:
                case 8:
                case 9:
                    values.put("message", message);
                    break;
                case 2:
                    values.put("message", "(photo:" + filename + ")");
                    break;
                case 3:
                case 6:
                    values.put("message", "(audio:" + filename + ")");
                    break;
                case 4:
                    values.put("message", "(video:" + filename + ")");
                    break;
                default:
                    break;
            }

            Uri result = context.getContentResolver().insert(MessageUri.uri, values);
            // parseId reads the numeric last path segment of the returned Uri; if the insert
            // returns null or the Uri has no id the call throws, the exception is logged and 0 is
            // returned.
            chatRowID = ContentUris.parseId(result);

        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

        return chatRowID;
    }


    /**
     * Get the messages of a chat, with sender details for group chats
     */
    public static ArrayList getAllMessagesByChatID(Context context, String chatID, String status, String displayName, int pos, int off_set, int size) {
        Cursor cr = null;
        ArrayList al = null;

        try {
            al = new ArrayList();
            // Worked example of the paging suffix: pos 50, off_set 20, size 30 gives "data_dt ASC
            // LIMIT 30, 20", skipping 30 rows and returning 20; pos 25 with the same off_set and
            // size gives just "ASC" and every row; pos at or below off_set gives no suffix and
            // every row in default ascending order.
            String limitation = "";
            if (pos > off_set) {
                if (pos > size) {
                    limitation = " ASC LIMIT " + (pos - off_set) + ", " + off_set;
                } else {
                    limitation = " ASC";
                }
            } else {
                limitation = "";
            }

            String selection = "( chat_id = ? )";
            String selectionArgs[] = new String[]{chatID};
            // The LIMIT clause is passed inside the sort order string, so it works only because
            // the provider places sortOrder verbatim at the end of its SQL query.
            String sort = "data_dt" + limitation;

            cr = context.getContentResolver().query(MessageUri.uri,
                    null,
                    selection,
                    selectionArgs,
                    sort);

            ArrayList list = new ArrayList();
            String avatar = null;
            String contactNumber = null;

            // A non-null status marks a group chat, and status is used as the group fk for the
            // member lookup.
            if (status != null) {
                //Check total unique sender, used as colour index of each sender
                Cursor grpCr = null;
                try {
                    String columns[] = new String[]{"phonenum"};
                    // Only members with status 1 are listed, ordered by id ascending with repeated
                    // numbers dropped, so a member's position in this list is stable and becomes
                    // the colour index set further down.
                    String grpSelection = "( groupchat_fk = ? AND status = 1 )";
                    String grpSelArg[] = new String[]{status};
                    String grpSort = "id ASC";

                    grpCr = context.getContentResolver().query(GroupChatMembersUri.uri, columns, grpSelection, grpSelArg, grpSort);

                    if (grpCr != null && grpCr.moveToFirst()) {
                        if (grpCr.getCount() > 0) {
                            do {
                                // Phonenumber
                                String phonenumber = grpCr.getString(0);
                                if (!list.contains(phonenumber)) {
                                    list.add(phonenumber);
                                }
                            } while (grpCr.moveToNext());
                        }
                    }
                } catch (Exception ex) {
                    String error = "getAllMessageByChatID color Exception: " + ex.getMessage();
                    DebugLog.logError();
                } finally {
                    if (grpCr != null) {
                        grpCr.close();
                    }
                }
            } else {
                // For a one-to-one chat the contact number and avatar are looked up once, before
                // the loop, and reused for every incoming row.
                contactNumber = getContactNumberByChatID(context, chatID);
                avatar = ContactModel.getContactAvatarByContactNumber(context, contactNumber);
            }

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    // The settings singleton supplies the user's own number and avatar for
                    // outgoing rows.
                    AppSettings appSetting = AppSettings.getInstance();
                    do {

                        // Direction
                        int direction = cr.getInt(cr.getColumnIndex("direction"));

                        // MessageID
                        String message_id = cr.getString(cr.getColumnIndex("msgid"));

                        // Message Type
                        int message_type = cr.getInt(cr.getColumnIndex("msgtype"));

                        // Message
                        String message = cr.getString(cr.getColumnIndex("message"));

                        // Date Time
                        long date_time = cr.getLong(cr.getColumnIndex("data_dt"));

                        // Sent Status
                        int sentStatus = cr.getInt(cr.getColumnIndex("sent_status"));

                        // Groupchat Sender
                        String groupchatSender = cr.getString(cr.getColumnIndex("groupchat_sender"));

                        String rowGroupChatFK = cr.getString(cr.getColumnIndex("groupchat_fk"));

                        MessageItem messageItem = new MessageItem();

                        // Direction 0 is rendered as outgoing, 1 as incoming, and any other value
                        // falls to the default branch, which sets no sender number or avatar.
                        switch (direction) {
                            case 0:
                                if (status != null) {
                                    messageItem.isGroup = true;
                                } else {
                                    messageItem.isGroup = false;
                                }
                                // Message
                                messageItem.message = message;
                                // Date Time
                                messageItem.setTime(date_time);
                                // Direction
                                messageItem.isOutgoing = true;
                                // Phone Number
                                messageItem.contactNumber = appSetting.phoneNumber;
                                // Avatar
                                messageItem.avatar = appSetting.getAvatarName();
                                // Sent Status
                                messageItem.sentStatus = sentStatus;
                                // Message ID
                                messageItem.msgId = message_id;

                                // Message Type
                                if (message_type != 0) {
                                    // Any non-zero type gets a file name derived from the stored
                                    // message text by FileUtils.getFileName; type 0 is plain text
                                    // and keeps no file name.
                                    messageItem.msgType = message_type;
                                    messageItem.fileName = FileUtils.getFileName(message);
                                } else {
                                    messageItem.msgType = 0;
                                }
                                break;
                            case 1:

                                if (status != null) {
                                    messageItem.isGroup = true;
                                    if (groupchatSender == null)
                                    {
                                        // A group row with no stored sender gets empty strings for
                                        // number and names rather than nulls.
                                        messageItem.contactNumber = "";
                                        messageItem.displayName = "";
                                        messageItem.nickName = "";
                                    }
                                    else {
                                        // Phone Number
                                        messageItem.contactNumber = groupchatSender;
                                        // Name
                                        String name = ContactModel.getContactDisplayName(context, groupchatSender);
                                        // The contact's display name is used only when it does not
                                        // contain the raw number, e.g. a lookup that just echoes
                                        // "6012" is rejected; then the group nickname for the
                                        // row's own group fk is used, or "" when that is null.
                                        if (name != null && !name.contains(groupchatSender)) {
                                            messageItem.displayName = name;
                                        } else {
                                            String nickname = GroupDao.getContactNickName(context, rowGroupChatFK, groupchatSender);
                                            if (nickname != null) {
                                                messageItem.nickName = nickname;
                                            }
                                            else{
                                                messageItem.nickName = "";
                                            }
                                        }
                                    }
                                    // Group Chat
                                    messageItem.isGroup = true;
                                    // Avatar
                                    avatar = ContactModel.getContactAvatarByContactNumber(context, groupchatSender);

                                    // Each incoming group row gets its sender's avatar, looked up
                                    // per row, so a long chat makes one avatar query per message.
                                    messageItem.avatar = avatar;

                                    // Worked example: with members [A, B, C], sender B gets index
                                    // 1; a sender missing from the member list gets 25.
                                    messageItem.colorIndex = list.indexOf(groupchatSender) >= 0 ? list.indexOf(groupchatSender) : 25;

                                } else {
                                    messageItem.isGroup = false;
                                    // One-to-one incoming rows reuse the number and avatar fetched
                                    // before the loop and the displayName passed in by the caller.
                                    messageItem.contactNumber = contactNumber;

                                    messageItem.displayName = displayName;

                                    messageItem.avatar = avatar;
                                }

                                // Message
                                messageItem.message = message;
                                // Date Time
                                messageItem.setTime(date_time);
                                // Direction
                                messageItem.isOutgoing = false;
                                // Sent Status
                                messageItem.sentStatus = sentStatus;

                                // Message ID
                                messageItem.msgId = message_id;

                                // Message Type
                                if (message_type != 0) {
                                    // Same rule as for outgoing rows: non-zero types get a file
                                    // name from the message column.
                                    messageItem.msgType = message_type;
                                    messageItem.fileName = FileUtils.getFileName(message);
                                } else {
                                    messageItem.msgType = 0;
                                }

                                break;
                            default:
                                // Here the group flag comes from the row's own groupchat_fk, not
                                // from the status argument, and isOutgoing and contactNumber keep
                                // whatever MessageItem starts with.
                                if (rowGroupChatFK != null) {
                                    if (groupchatSender != null) {
                                        // Name
                                        String name = ContactModel.getContactDisplayName(context, groupchatSender);
                                        // The display name is set as returned, without the number
                                        // check the incoming branch applies.
                                        messageItem.displayName = name;
                                    }

                                    // Group Chat
                                    messageItem.isGroup = true;
                                } else {
                                    messageItem.isGroup = false;
                                }
                                // Message
                                messageItem.message = message;
                                // Date Time
                                messageItem.setTime(date_time);
                                // Sent Status
                                messageItem.sentStatus = sentStatus;
                                // Message ID
                                messageItem.msgId = message_id;

                                // Message Type
                                if (message_type != 0) {
                                    messageItem.msgType = message_type;
                                    messageItem.fileName = FileUtils.getFileName(message);
                                } else {
                                    messageItem.msgType = 0;
                                }
                                break;
                        }

                        // Items are added in cursor order, so the list follows the ascending
                        // data_dt sort.
                        al.add(messageItem);
                    } while (cr.moveToNext());
                }
            }

        } catch (Exception ex) {
            // If anything throws, the items built so far are returned, since the list was created
            // before the query.
            DebugLog.logException(ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return al;
    }

    /**
     * Update the title, date time and read state of a chat log row
     */
    public static void updateChatLogByChatID(Context context, String chatID, String message, long datetime, int is_read) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            // A null message clears the stored title rather than leaving it.
            if (message == null) {
                values.putNull("chat_title");
            } else {
                values.put("chat_title", message);
            }

            // A date of 0 or less clears the stored date; resetChat relies on this by passing 0.
            if (datetime > 0) {
                values.put("chat_data_dt", datetime);
            } else {
                values.putNull("chat_data_dt");
            }

            if (is_read > 0) {
                values.putNull("chat_isread");
            } else {
                values.put("chat_isread", is_read);
            }
            // Matches the chat log primary key, so at most one row changes; the update count is
            // not returned.
            String selection = "( _id = ?  )";
            String args[] = new String[]{chatID};

            context.getContentResolver().update(ChatLogUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateChatLogByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

    }

    /**
     * Insert a chat log row
     */
    public static void insertChatLog(Context context, String contactNumber, String nickname, String avatar, String chatTitle, String bothway, long date_time, int is_read, String groupchatFK) {
        ContentValues values = null;

        try {
            values = new ContentValues();
            values.put("chat_to_phonenumber", contactNumber);

            // Same label rule as updateChatLogByContactNumber, with groupchatFK as the group fk;
            // number 6012 with nickname x becomes "+6012 ~x".
            if (nickname == null) {
                nickname = "+" + contactNumber + " ~" + GroupDao.getContactNickName(context, groupchatFK, contactNumber);
            }

            values.put("chat_to",                  nickname);

            if (avatar != null) {
                // A null avatar is stored as an explicit null so the column is always present in
                // the insert.
                values.put("chat_profile_pic",     avatar);
            }
            else{
                values.putNull("chat_profile_pic");
            }

            if(chatTitle != null){
                values.put("chat_title",           chatTitle);
            }
            else{
                values.putNull("chat_title");
            }

            values.put("chat_title",               chatTitle);

            if (bothway != null) {
                values.put("chat_bothway", bothway);
            } else {
                // A missing bothway value is stored as the string "false", the same value
                // getAdminBothwayByChatID falls back to.
                values.put("chat_bothway", "false");
            }

            // Unlike the update methods, only exactly 0 means no date here; any other value,
            // negative included, is stored as given.
            if (date_time != 0) {
                values.put("chat_data_dt",         date_time);
            } else {
                values.putNull("chat_data_dt");
            }

            // The read flag is always written as passed, with no default applied.
            values.put("chat_isread", is_read);

            if (groupchatFK != null) {
                values.put("groupchat_fk", groupchatFK);
            } else {
                values.putNull("groupchat_fk");
            }

            // No check for an existing row is made, so two calls for one number store two rows;
            // the number-based lookups here sort by _id descending and so read the newer one.
            context.getContentResolver().insert(ChatLogUri.uri, values);

        } catch (Exception ex) {
            String error = "insertChatLog Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Get count of unread chat text
     */
    public static int getMessageUnreadByContactNumber(Context context, String phonenumber) {
        Cursor cursor = null;
        int count = 0;

        try {
            // A COUNT aggregate returns one row even when nothing matches, so the result is read
            // from that row and 0 means no matches.
            String[] columns = new String[]{"COUNT (chat_id)"};
            String selection = "( isread = ? ) AND ( direction != ?  ) AND ( recipient = ? )";
            // Counts rows whose isread is 2, whose direction is not 0, and whose recipient is the
            // given number; e.g. three incoming rows with isread 2 give 3.
            String[] args = new String[]{String.valueOf(2), String.valueOf(0), phonenumber};

            cursor = context.getContentResolver().query(MessageUri.uri, columns, selection, args, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception ex) {
            String error = "getMessageUnreadByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Retrieve array list of all unread messages
     */
    public static ArrayList getUnreadMessages(Context context) {
        Cursor cr = null;
        ArrayList al = null;
        MessageItem messageItem;

        try {
            al = new ArrayList();
            // Same isread and direction filter as getMessageUnreadByContactNumber, but across
            // every contact and group, oldest first.
            String selection = "( isread = ? ) AND ( direction != ?  )";
            String args[] = new String[]{String.valueOf(2), String.valueOf(0)};

            cr = context.getContentResolver().query(MessageUri.uri,
                    null,
                    selection,
                    args,
                    "data_dt");

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    do {
                        // Message ID
                        String message_id = cr.getString(cr.getColumnIndex("msgid"));
                        // Message Type
                        int message_type = cr.getInt(cr.getColumnIndex("msgtype"));
                        // Message
                        String message = cr.getString(cr.getColumnIndex("message"));
                        // Date Time
                        long date_time = cr.getLong(cr.getColumnIndex("data_dt"));
                        // Sent Status
                        int sentStatus = cr.getInt(cr.getColumnIndex("sent_status"));
                        // Phone Number
                        String phonenumber = cr.getString(cr.getColumnIndex("recipient"));
                        // Groupchat Fk
                        String status = cr.getString(cr.getColumnIndex("groupchat_fk"));

                        messageItem = new MessageItem();

                        if (status != null) {
                            // Group Chat
                            messageItem.isGroup = true;
                        } else {
                            messageItem.isGroup = false;
                        }

                        // Name
                        String name = ContactModel.getContactDisplayName(context, phonenumber);

                        // A name that contains the raw number is treated as no real name, and the
                        // nickname, or "", is used instead.
                        if (name != null && !name.contains(phonenumber)) {
                            messageItem.displayName = name;
                        } else {
                            String nickname = GroupDao.getContactNickName(context, status, phonenumber);
                            if (nickname != null) {
                                messageItem.nickName = nickname;
                            }
                            else{
                                messageItem.nickName = "";
                            }
                        }
                        // Phone Number
                        messageItem.contactNumber = phonenumber;
                        // Avatar
                        String avatar = ContactModel.getContactAvatarByContactNumber(context, phonenumber);
                        messageItem.avatar = avatar;
                        // Message
                        messageItem.message = message;
                        // Date Time
                        messageItem.setTime(date_time);
                        // Direction
                        messageItem.isOutgoing = false;
                        // Sent Status
                        messageItem.sentStatus = sentStatus;
                        // Message ID
                        messageItem.msgId = message_id;
                        // Message Type
                        if (message_type != 0) {
                            // Non-zero types get a file name from the message column, as in
                            // getAllMessagesByChatID.
                            messageItem.msgType = message_type;
                            messageItem.fileName = FileUtils.getFileName(message);
                        } else {
                            messageItem.msgType = 0;
                        }

                        al.add(messageItem);

                    } while (cr.moveToNext());
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return al;
    }

    /**
     * Update the read state of the chat log of a contact
     */
    private static void updateChatLogIsReadByContactNumber(Context context, String contactNumber, int is_read) {
        ContentValues values = null;

        try {
            values = new ContentValues();
            // Every chat log row for the number gets the same flag; used only by
            // updateChatIsReadByChatID.
            values.put("chat_isread", is_read);
            String selection = "( chat_to_phonenumber = ?  )";
            String args[] = new String[]{contactNumber};

            context.getContentResolver().update(ChatLogUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateChatLogIsReadByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        }

    }

    /**
     * Update the chat log of a group whose creation failed
     */
    public static void updateChatLogCreateFailedByGroupID(Context context, String group_id, String title) {
        ContentValues values = null;

        try {
            values = new ContentValues();
            values.put("chat_title", title);
            // The group id is written into chat_to_phonenumber, the column getGroupIDByChatID
            // reads back for group chat rows.
            values.put("chat_to_phonenumber", group_id);
            // The row is stamped with the current time so it sorts as recent activity.
            values.put("chat_data_dt", CommonUtils.nowSeconds());

            // Rows are matched by the group fk resolved from the group id, not by the id itself.
            String groupFK = GroupDao.getGroupChatFKByGroupID(context, group_id);
            String selection = "( groupchat_fk = ?  )";
            String args[] = new String[]{groupFK};
            context.getContentResolver().update(ChatLogUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateChatLogCreateFailedByGroupID exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Get list of all chat logs
     */
    public static ArrayList getAllChatLog(Context context) {
        Cursor cr = null;
        ArrayList al = null;

        try {
            al = new ArrayList();

            // No selection or sort is given, so every chat log row comes back in the provider's
            // default order.
            cr = context.getContentResolver().query(ChatLogUri.uri, null, null, null, null);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    do {
                        ChatItem chatItem;

                        // Chat ID
                        String chatID = cr.getString(cr.getColumnIndex("_id"));
                        // Chat To
                        String chatTo = cr.getString(cr.getColumnIndex("chat_to"));
                        // Phone Number
                        String phonenumber = cr.getString(cr.getColumnIndex("chat_to_phonenumber"));
                        // Avatar
                        String chat_profile_pic = cr.getString(cr.getColumnIndex("chat_profile_pic"));
                        // Group Chat FK
                        String groupChatFk = cr.getString(cr.getColumnIndex("groupchat_fk"));
                        // Chat Title
                        String title = cr.getString(cr.getColumnIndex("chat_title"));
                        // Date Time
                        long date_time = cr.getLong(cr.getColumnIndex("chat_data_dt"));
                        // Status
                        int status = cr.getInt(cr.getColumnIndex("status"));

                        // Formatting and the unread count below run before the status check, so
                        // hidden rows still cost those calls.
                        String dateTime = CommonUtils.formatDateTime(date_time);
                        // Unread Message
                        int is_read = getMessageUnreadByContactNumber(context, phonenumber);

                        // Rows with status 4 are left out of the list; every other status is
                        // returned.
                        if (status != 4) {
                            chatItem = new ChatItem();

                            // Chat ID
                            chatItem.chatId = chatID;
                            // Display Name
                            if (chatTo == null) {
                                // Without a stored chat_to label the contact's display name is
                                // used, which may be null.
                                String name = ContactModel.getContactDisplayName(context, phonenumber);
                                chatItem.displayName = name;
                            } else {
                                chatItem.displayName = chatTo;
                            }

                            if (phonenumber.startsWith("admin")) {
                                // Numbers beginning with "admin" show the text after the first
                                // "/", e.g. "admin/help" shows "help"; with no "/" the whole
                                // number is shown.
                                chatItem.displayName = phonenumber.substring(phonenumber.indexOf("/") + 1, phonenumber.length());
                            }

                            // Presence
                            int presence = ContactModel.getContactPresenceByContactNumber(context, phonenumber);
                            chatItem.presence = presence;
                            // Phone Number
                            chatItem.contactNumber = phonenumber;
                            // Avatar
                            chatItem.avatar = chat_profile_pic;
                            // Group chat
                            chatItem.groupChatFk = groupChatFk;
                            // Title
                            chatItem.title = title;
                            // Unread Count
                            chatItem.unreadCount = is_read;
                            // Timestamp
                            chatItem.time = dateTime;
                            // Status
                            chatItem.status = status;

                            al.add(chatItem);

                        }

                    } while (cr.moveToNext());
                }
            }

        } catch (Exception ex) {
            String error = "getAllChatLog Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return al;
    }

    /**
     * Update the read state of a message
     */
    private static void updateChatIsReadByMsgID(Context context, String msgID, int is_read) {
        ContentValues values = null;

        try {
            values = new ContentValues();
            // Sets the flag on every row with this msgid; used only by updateChatIsReadByChatID.
            values.put("isread", is_read);
            String selection = "( msgid = ? )";
            String args[] = new String[]{msgID};

            context.getContentResolver().update(MessageUri.uri, values, selection, args);

        } catch (Exception ex) {
            String error = "updateChatIsReadByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

    }

    /**
     * Whether a message with this id is stored (a message the server sends again is not stored twice)
     */
    public static boolean isMessageExistByMsgID(Context context, String msgid) {
        Cursor cursor = null;
        try {
            // Projects only msgid and matches it exactly; no moveToFirst is needed since only the
            // row count is checked.
            cursor = context.getContentResolver().query(MessageUri.uri, new String[]{"msgid"}, "( msgid = ? )", new String[]{msgid}, null);
            // Returning inside the try still runs the finally block, so the cursor is closed on
            // this path too.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            String error = "isMessageExistByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so a failed query reports the message as not stored.
        return false;
    }

    /**
     * Check if an incoming message is still unread by message ID
     */
    public static boolean isMessageUnreadByMsgId(Context context, String msgid) {
        Cursor cursor = null;
        boolean is_read = false;

        try {
            String[] columns = new String[]{"COUNT (chat_id)"};
            // Same isread and direction filter as getMessageUnreadByContactNumber, narrowed to one
            // msgid.
            String selection = "( isread = ? ) AND ( direction != ?  ) AND ( msgid = ? )";
            String[] args = new String[]{String.valueOf(2),
                    String.valueOf(0),
                    msgid};

            cursor = context.getContentResolver().query(MessageUri.uri,
                    columns,
                    selection,
                    args,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    // The count query always returns one row, so check the count itself
                    is_read = cursor.getInt(0) > 0;
                }
            }
        } catch (Exception ex) {
            String error = "isMessageUnreadByMsgId Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The result is true when the count is above 0 and false when nothing matches or the query
        // fails.
        return is_read;
    }

    /**
     * Gets the date-time of last chat with the user, based on sent or received
     */
    public static long getLastChatDT(Context context, String phonenumber) {
        Cursor cr = null;
        long last_chat_dt = 0;

        try {

            String[] projection = new String[]{"data_dt"};
            String selection = "( recipient = ?  )";
            String[] args = new String[]{phonenumber};
            // "limit 1" is appended to the sort string and relies on the provider placing it at
            // the end of its SQL; it matches rows in either direction with this recipient.
            String sort = "data_dt DESC limit 1";

            cr = context.getContentResolver()
                    .query(MessageUri.uri,
                            projection,
                            selection,
                            args,
                            sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    // Only the newest data_dt is read; 0 is returned when the contact has no
                    // message rows.
                    last_chat_dt = cr.getLong(0);
                }
            }

        } catch (Exception ex) {
            String error = "getLastChatDT Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return last_chat_dt;
    }

    /**
     * Reset chat sections
     */
    public static void resetChat(Context context) {
        Cursor cr = null;

        try {

            String[] projection = new String[]{"groupchat_fk",
                    "_id"};

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri,
                            projection,
                            null,
                            null,
                            null);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    do {
                        // Column 0 is groupchat_fk and column 1 is _id, in projection order.
                        String status = cr.getString(0);
                        String chatID = cr.getString(1);

                        // Group chat rows are kept with title and date cleared and read flag 0,
                        // while one-to-one chat log rows are removed entirely.
                        if (status != null) {
                            updateChatLogByChatID(context, chatID, null, 0, 0);
                        } else {
                            deleteChatLogByChatID(context, chatID);
                        }

                    } while (cr.moveToNext());
                }
            }

            // The message delete has its own try, so its failure is logged separately and the
            // outer finally still closes the cursor.
            try {
                // A null selection deletes every message row, for groups and one-to-one chats
                // alike.
                context.getContentResolver().delete(MessageUri.uri, null, null);
            } catch (Exception ex) {
                String error = "deleteAllChat Exception: " + ex.getMessage();
                DebugLog.logError();
            }

        } catch (Exception ex) {
            String error = "resetChat Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

    }

    /**
     * Get chat id using contact number
     */
    public static String getChatIDByContactNumber(Context context, String contactNumber) {
        Cursor cursor = null;
        String chatID = null;

        try {
            String[] columns = new String[]{"_id"};
            String selection = "( chat_to_phonenumber = ?  )";
            String[] args = new String[]{contactNumber};
            // The newest chat log row for the number is chosen; null is returned when there is
            // none or the query fails.
            String sort = "_id DESC limit 1";

            cursor = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, sort);

            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    chatID = cursor.getString(0);

                }
            }
        } catch (Exception ex) {
            String error = "getChatIDByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chatID;
    }

    /**
     * push pending messages
     */
    public static void pushPendingMessages(Context context) {

        Cursor cr = null;

        try {

            String[] projection = new String[]{"chat_id",
                    "msgid",
                    "recipient",
                    "msgtype",
                    "message",
                    "data_dt"};

            // Selects outgoing rows, direction 0, whose sent_status is 3 or 4; updateChatByMsgID
            // sets 4 and direction 0, putting a row into this set.
            String selection = "(sent_status = ? OR sent_status = ?) AND direction = ?";

            String[] selectionArgs = new String[]{String.valueOf(3),
                    String.valueOf(4),
                    String.valueOf(0)};

            String sort = "msgid ASC";

            cr = context.getContentResolver()
                    .query(MessageUri.uri,
                            projection,
                            selection,
                            selectionArgs,
                            sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    do {
                        Intent intent;
                        String rsChatID = cr.getString(0);
                        String rsMsgID = cr.getString(1);
                        String rsRecipient = cr.getString(2);
                        int rsMsgType = cr.getInt(3);
                        String rsMessage = cr.getString(4);
                        long rsDataDT;

                        // A null data_dt is replaced with the current time so the service always
                        // receives a send time.
                        if (!cr.isNull(5)) {
                            rsDataDT = cr.getLong(5);
                        } else {
                            rsDataDT = CommonUtils.nowSeconds();
                        }

                        if (rsMsgID != null) {
                            String buddy;
                            int type;

                            // A recipient that is a known group gets the group domain suffix and
                            // send type 2; any other recipient gets the one-to-one suffix and type
                            // 0.
                            if (GroupDao.isGroupExist(context, rsRecipient)) {
                                buddy = rsRecipient + "@chat.messenger.example";
                                type = 2;
                            } else {
                                // One-to-one chat
                                buddy = rsRecipient + "@messenger.example";
                                type = 0;
                            }

                            // If contact not subscribe, update message now and don't send (a
                            // group has no contact row: its messages go)
                            if (type == 0 && !ContactModel.isContactSubscribeByContactNumber(context, rsRecipient)) {
                                updateChatSendStatusByMsgID(context, rsMsgID, 2);
                                updateChatSendStatusByMsgID(context, rsMsgID, 2);
                            } else {
                                // Types 0 and 1 go to the messaging service with MODE 10; types 2,
                                // 3 and 4 go to the media service; any other type has no case, so
                                // its row stays pending and is selected again on every call.
                                switch (rsMsgType) {
                                    case 0:
                                    case 1:
                                        Intent xmppService = new Intent(context, ElteroMessagingService.class);
                                        xmppService.putExtra("MODE", 10);
                                        xmppService.putExtra("buddy", buddy);
                                        xmppService.putExtra("recipient", rsRecipient);
                                        xmppService.putExtra("message", rsMessage);
                                        xmppService.putExtra("sendType", type);
                                        xmppService.putExtra("sentdatetime", rsDataDT);
                                        xmppService.putExtra("msgtype", rsMsgType);
                                        xmppService.putExtra("chatID", rsChatID);
                                        xmppService.putExtra("msgID", rsMsgID);

                                        // Starting the service hands off the send; this method
                                        // does not change sent_status for sent rows, so the row
                                        // remains in the retry set until something else updates
                                        // it.
                                        context.startService(xmppService);
                                        break;
                                    case 3:
                                    case 2:
                                    case 4:
                                        AppSettings appSettings = AppSettings.getInstance();
                                        String filename;

                                        try {
                                            // Takes the text between the first ':' and the first
                                            // ')', e.g. "(photo:a.jpg)" gives "a.jpg"; when there
                                            // is no ')' substring throws and the whole message
                                            // text is used.
                                            filename = rsMessage.substring(rsMessage.indexOf(":") + 1, rsMessage.indexOf(")"));
                                        } catch (Exception ex) {
                                            filename = rsMessage;
                                            String error = "XmppDoPendingMessage Exception: " + ex.getMessage();
                                            DebugLog.logError();
                                        }

                                        intent = new Intent(context, ElteroMediaService.class);
                                        intent.putExtra("MODE", 2);
                                        intent.putExtra("filename", filename);
                                        intent.putExtra("chatID", rsChatID);
                                        intent.putExtra("buddy", buddy);
                                        intent.putExtra("recipient", rsRecipient);
                                        intent.putExtra("contactNumber", appSettings.phoneNumber);

                                        if (GroupDao.isGroupExist(context, rsRecipient)) {
                                            intent.putExtra("sendType", 2);
                                        } else {
                                            intent.putExtra("sendType", 0);
                                        }

                                        intent.putExtra("sentdatetime", rsDataDT);
                                        intent.putExtra("msgID", rsMsgID);
                                        // Each media request is flagged as an upload already in
                                        // progress, and the rest of its extras mirror the text
                                        // branch.
                                        intent.putExtra("uploadInProgress", true);

                                        // The folder under external storage depends on the type;
                                        // audio gets an empty thumbnail path, while photo and
                                        // video get a thumbnail subfolder.
                                        switch (rsMsgType) {
                                            case 2:
                                                intent.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/");
                                                intent.putExtra("pathThumb", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/");
                                                intent.putExtra("media_type", 2);
                                                break;
                                            case 3:
                                                intent.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/");
                                                intent.putExtra("pathThumb", "");
                                                intent.putExtra("media_type", 3);
                                                break;
                                            case 4:
                                                intent.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/");
                                                intent.putExtra("pathThumb", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/");
                                                intent.putExtra("media_type", 4);
                                                break;
                                        }

                                        context.startService(intent);
                                        break;
                                }
                            }

                        } else {
                            // A pending row with a null msgid cannot be sent, and this delete
                            // removes every message row whose msgid is null, not only the current
                            // one.
                            context.getContentResolver().delete(MessageUri.uri, "( msgid IS NULL  )", null);
                        }

                    } while (cr.moveToNext());
                }
            }
        } catch (Exception ex) {
            String error = "XmppDoPendingMessage Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

    }

    /**
     * Get the avatar stored in the chat log of a contact
     */
    public static String getChatLogAvatarByContactNumber(Context context, String phonenumber) {
        Cursor cr = null;
        String avatar = null;

        try {

            String[] columns = new String[]{"chat_profile_pic"};
            String selection = "( chat_to_phonenumber = ?  )";
            String[] args = new String[]{phonenumber};
            // Newest chat log row for the number wins; null comes back when there is no row or no
            // stored avatar.
            String sort = "_id DESC limit 1";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    avatar = cr.getString(0);
                }
            }
        } catch (Exception ex) {
            String error = "getChatLogAvatarByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return avatar;
    }

    /**
     * Get the group id stored as phone number of a chat log row
     */
    public static String getGroupIDByChatID(Context context, String chatID) {
        Cursor cr = null;
        String status = null;

        try {
            // Group chat log rows keep the group id in chat_to_phonenumber, so this reads the same
            // column as getContactNumberByChatID.
            String[] columns = new String[]{"chat_to_phonenumber"};
            String selection = "( _id = ?  )";
            String[] args = new String[]{chatID};
            String sort = "_id DESC limit 1";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    status = cr.getString(0);
                }
            }
        } catch (Exception ex) {
            String error = "getGroupIDByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return status;
    }

    /**
     * Get the group chat fk of a chat log row
     */
    public static String getGroupChatFKByChatID(Context context, String chatID) {
        Cursor cr = null;
        String status = null;

        try {

            // One-to-one rows store a null fk in insertChatLog, so a null result marks a
            // one-to-one chat as well as a missing row.
            String[] columns = new String[]{"groupchat_fk"};
            String selection = "( _id = ?  )";
            String[] args = new String[]{chatID};
            String sort = "_id DESC limit 1";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    status = cr.getString(0);

                }
            }
        } catch (Exception ex) {
            String error = "getGroupChatFKByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return status;
    }

    /**
     * Get the status of a group chat
     */
    public static int getGroupStatusByGroupID(Context context, String groupId) {
        Cursor cr = null;
        int status = 0;

        try {

            String[] columns = new String[]{"status"};
            String selection = "( groupid = ?  )";
            String[] args = new String[]{groupId};
            // Reads the group chat table, not the chat log; the newest row by id wins and 0 is
            // returned for no row or a failure, so a stored 0 looks the same as none.
            String sort = "id DESC limit 1";

            cr = context.getContentResolver()
                    .query(GroupChatUri.uri,
                            columns,
                            selection,
                            args,
                            sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    status = cr.getInt(0);

                }
            }
        } catch (Exception ex) {
            String error = "getGroupStatusByGroupID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return status;
    }

    /**
     * Get the contact number using the chat id
     */
    public static String getContactNumberByChatID(Context context, String chatID) {
        Cursor cr = null;
        String contactNumber = null;

        try {

            String[] columns = new String[]{"chat_to_phonenumber"};
            String selection = "( _id = ?  )";
            String[] args = new String[]{chatID};
            // _id is unique, so the sort and limit only matter if the provider returns several
            // rows.
            String sort = "_id DESC limit 1";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    contactNumber = cr.getString(0);
                }
            }

        } catch (Exception ex) {
            String error = "getContactNumberByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return contactNumber;
    }

    /**
     * Get the group chat sender using the message id
     */
    public static String getGroupSenderByMsgID(Context context, String msgID) {
        Cursor cr = null;
        String contactNumber = null;

        try {
            // Returns the sender as stored by insertChatMessage, already cut to the part after
            // '/'.
            String[] columns = new String[]{"groupchat_sender"};
            String selection = "( msgid = ?  )";
            String[] args = new String[]{msgID};
            String sort = "_id DESC limit 1";

            cr = context.getContentResolver()
                    .query(MessageUri.uri, columns, selection, args, sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    contactNumber = cr.getString(0);

                }
            }
        } catch (Exception ex) {
            String error = "getContactNumberByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return contactNumber;
    }

    /**
     * Get the bothway flag of a chat log row, "false" when not found
     */
    public static String getAdminBothwayByChatID(Context context, String chatId) {
        Cursor cr = null;
        String status = null;

        try {
            String columns[] = new String[]{"chat_bothway"};
            String selection = "( _id = ?  )";
            String args[] = new String[]{chatId};
            String order = "_id ASC";

            cr = context.getContentResolver()
                    .query(ChatLogUri.uri, columns, selection, args, order);

            // Every path without a row, and any exception, gives "false"; a row whose column is
            // null still returns null.
            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    status = cr.getString(0);
                } else {
                    status = "false";
                }
            } else {
                status = "false";
            }

        } catch (Exception ex) {
            String error = "getAdminBothwayByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
            status = "false";
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return status;
    }

    /**
     * Delete the chat by group chat fk
     */
    public static void deleteChatByGroupChatFK(Context context, String group_fk) {

        // The chat log delete and the message delete sit in separate try blocks, so message rows
        // are removed even if the chat log delete fails.
        try {
            String args[] = new String[]{group_fk};
            String cl_selection = "( groupchat_fk = ?  )";
            // Removes every chat log row with this group fk.
            context.getContentResolver().delete(ChatLogUri.uri, cl_selection, args);
        } catch (Exception ex) {
            String error = "deleteChatByGroupChatFK chatlog Exception: " + ex.getMessage();
            DebugLog.logError();
        }

        try {
            String args[] = new String[]{group_fk};
            String selection = "( groupchat_fk = ?  )";
            // Removes every message row with this group fk, so the group's whole history goes with
            // its chat log.
            context.getContentResolver().delete(MessageUri.uri, selection, args);
        } catch (Exception ex) {
            String error = "deleteChatByGroupChatFK Exception: " + ex.getMessage();
            DebugLog.logError();
        }

    }

    /**
     * Delete a chat log row by chat id
     */
    public static void deleteChatLogByChatID(Context context, String chatID) {

        try {
            String args[] = new String[]{chatID};
            String selection = "( _id = ?  )";
            context.getContentResolver().delete(ChatLogUri.uri, selection, args);
        } catch (Exception ex) {
            String error = "deleteChatLogByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        }

    }

    // Delete the messages by chat id
    public static void deleteMessagesByChatID(Context context, String checkChatID) {
        try {
            String args[] = new String[]{checkChatID};
            String selection = "( chat_id = ?  )";
            // Removes every message of the chat, but leaves its chat log row;
            // updateChatLogPrevMsgByChatID then clears that row's title, date and read flag.
            context.getContentResolver().delete(MessageUri.uri, selection, args);
        } catch (Exception ex) {
            String error = "deleteChatLogByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Delete the chat by message id
     */
    public static void deleteChatByMsgID(Context context, String msgID) {
        try {
            String args[] = new String[]{msgID};
            String selection = "( msgid = ?  )";
            // Removes every row with this msgid; the chat log title is not refreshed here.
            context.getContentResolver().delete(MessageUri.uri, selection, args);
        } catch (Exception ex) {
            String error = "deleteChatByMsgID Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * update chat log recent chat message
     */
    public static void updateChatLogPrevMsgByChatID(Context context, String chatID) {
        ContentValues values;
        Cursor cr = null;

        try {
            values = new ContentValues();
            String projection[] = new String[]{"msgtype",
                    "message",
                    "isread",
                    "data_dt",
                    "groupchat_sender"};
            String selection = "( chat_id = ?  )";
            String args[] = new String[]{chatID};
            // Newest first, and only the first row is read, so the chat log mirrors the latest
            // message.
            String sort = "data_dt DESC ";

            cr = context.getContentResolver().query(MessageUri.uri, projection, selection, args, sort);

            if (cr != null && cr.moveToFirst() && cr.getCount() > 0) {
                int message_type = cr.getInt(0);

                // Group chats get a sender prefix: the contact's name, or "+" and the number when
                // no name is found, e.g. an unknown sender 6012 with a type 2 message becomes
                // "+6012: " followed by the photo string.
                String groupFK = getGroupChatFKByChatID(context, chatID);
                String message = "";

                if (groupFK != null) {
                    String groupchatSender = cr.getString(4);
                    String name = ContactModel.getContactDisplayName(context, groupchatSender);

                    if (name == null) {
                        name = "+" + groupchatSender;
                    }

                    message = name + ": ";
                }

                // Types 1 to 4, 6 and 7 show a localized label; type 0 shows the text; any other
                // type, such as 8 or 9, replaces the whole value with the raw text, dropping the
                // sender prefix.
                switch (message_type) {
                    case 0:
                        message += cr.getString(1);
                        break;
                    case 1:
                        message += context.getResources().getString(R.string.sticker);
                        break;
                    case 2:
                        message += context.getResources().getString(R.string.photo);
                        break;
                    case 3:
                        message += context.getResources().getString(R.string.audio);
                        break;
                    case 4:
                        message += context.getResources().getString(R.string.video);
                        break;
                    case 6:
                        message += context.getResources().getString(R.string.voicemail);
                        break;
                    case 7:
                        message += context.getResources().getString(R.string.location);
                        break;
                    default:
                        message = cr.getString(1);
                        break;
                }
                values.put("chat_title", message);
                // The read flag and date are copied from the message row as strings; with no
                // message left, the else branch clears all three columns.
                values.put("chat_isread", cr.getString(2));
                values.put("chat_data_dt", cr.getString(3));

            } else {
                values.putNull("chat_title");
                values.putNull("chat_isread");
                values.putNull("chat_data_dt");
            }
            String selection2 = "( _id = ?  )";
            String args2[] = new String[]{chatID};

            // The update targets the chat log primary key, which equals the chat_id used on the
            // message rows above.
            context.getContentResolver().update(ChatLogUri.uri, values, selection2, args2);
        } catch (Exception ex) {
            String error = "updateChatLogPrevMsgByChatID exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Mark the incoming messages of a contact as read and send read receipts
     */
    public static void updateChatIsReadByChatID(Context context, String contactNumber) {
        Cursor cr = null;

        try {
            String[] columns = new String[]{"msgid"};
            // Despite the method name, the argument is a contact or group number matched against
            // recipient; only incoming rows, direction 1, with isread cast to an integer above 0
            // are selected.
            String selection = "( recipient = ? AND (CAST(isread as integer) > ?)  AND direction = ? )";
            String[] args = new String[]{contactNumber,
                    String.valueOf(0),
                    String.valueOf(1)};

            cr = context.getContentResolver()
                    .query(MessageUri.uri,
                            columns,
                            selection,
                            args,
                            null);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    int colIndex = cr.getColumnIndex("msgid");
                    do {
                        String msgID = null;
                        if (!cr.isNull(colIndex)) {
                            msgID = cr.getString(colIndex);
                        }

                        // Settings are read per row, and receipts are sent only when
                        // sendReadReceipts is on; otherwise the row and chat log get flag 1 with
                        // nothing sent.
                        AppSettings app = AppSettings.getInstance();

                        if (app.sendReadReceipts) {

                            // Group chats and unsubscribed contacts get flag 0 on the message and
                            // chat log with no receipt sent.
                            if (GroupDao.isGroupExist(context, contactNumber)) {
                                updateChatIsReadByMsgID(context, msgID, 0);
                                updateChatLogIsReadByContactNumber(context, contactNumber, 0);
                            } else {

                                // If contact not subscribe, update message now and don't send
                                if (!ContactModel.isContactSubscribeByContactNumber(context, contactNumber)) {
                                    updateChatIsReadByMsgID(context, msgID, 0);
                                    updateChatLogIsReadByContactNumber(context, contactNumber, 0);
                                } else {
                                    // A read receipt request is started on the messaging service
                                    // with MODE 19 for this one msgid.
                                    Intent xmppService = new Intent(context, ElteroMessagingService.class);
                                    xmppService.putExtra("MODE", 19);
                                    xmppService.putExtra("buddy", contactNumber + "@messenger.example");
                                    xmppService.putExtra("sendType", 0);
                                    xmppService.putExtra("msgID", msgID);
                                    context.startService(xmppService);

                                    // After the request, presence 0 on a non-admin number gives
                                    // flag 1, and any other presence gives 0; since the chat log
                                    // row is rewritten for each message, the flag from the last
                                    // row wins.
                                    int status = ContactModel.getContactPresenceByContactNumber(context, contactNumber);

                                    if (status == 0 && !contactNumber.startsWith("admin")) {
                                        updateChatIsReadByMsgID(context, msgID, 1);
                                        updateChatLogIsReadByContactNumber(context, contactNumber, 1);
                                    } else {
                                        updateChatIsReadByMsgID(context, msgID, 0);
                                        updateChatLogIsReadByContactNumber(context, contactNumber, 0);
                                    }

                                }
                            }
                        } else {
                            updateChatIsReadByMsgID(context, msgID, 1);
                            updateChatLogIsReadByContactNumber(context, contactNumber, 1);
                        }

                    } while (cr.moveToNext());
                }
            }

        } catch (Exception ex) {
            String error = "updateChatIsReadByChatID Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Clear the avatar in the chat log of a contact
     */
    public static void updateChatLogAvatarByContactNumber(Context context, String phonenumber) {
        ContentValues values;

        try {
            values = new ContentValues();
            // Clears the avatar on every chat log row for the number rather than storing a new
            // one.
            values.putNull("chat_profile_pic");
            String selection = "( chat_to_phonenumber = ? )";
            String args[] = new String[]{phonenumber};
            context.getContentResolver().update(ChatLogUri.uri, values, selection, args);
        } catch (Exception ex) {
            String error = "updateChatLogAvatarByContactNumber Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Get the text of the last non-plain message with a contact, or null
     */
    private static String getLastChatText(Context context, String phonenumber) {
        Cursor cr = null;
        String message = null;

        try {

            String[] projection = new String[]{"message", "msgtype"};
            String selection = "( recipient = ?  )";
            String[] args = new String[]{phonenumber};
            // The newest message with this recipient is read, in either direction.
            String sort = "data_dt DESC limit 1";

            cr = context.getContentResolver()
                    .query(MessageUri.uri,
                            projection,
                            selection,
                            args,
                            sort);

            if (cr != null && cr.moveToFirst()) {
                if (cr.getCount() > 0) {
                    message = cr.getString(0);

                    int message_type = cr.getInt(1);

                    // Types 1, 2, 3, 4 and 7 map straight to localized labels; other types fall
                    // through to a scan of the stored text.
                    switch (message_type) {
                        case 3:
                            message = context.getResources().getString(R.string.audio);
                            break;
                        case 2:
                            message = context.getResources().getString(R.string.photo);
                            break;
                        case 4:
                            message = context.getResources().getString(R.string.video);
                            break;
                        case 1:
                            message = context.getResources().getString(R.string.sticker);
                            break;
                        case 7:
                            message = context.getResources().getString(R.string.location);
                            break;
                        default:
                            // The scan looks for the wrappers insertChatMessage writes, e.g. a
                            // type 6 message "(audio:x)" maps to the audio label; plain text or an
                            // empty message returns null, which leaves a caller's title unchanged.
                            if (message.length() > 0) {
                                if (message.contains("(sticker:")) {
                                    message = context.getResources().getString(R.string.sticker);
                                } else if (message.contains("(photo:")) {
                                    message = context.getResources().getString(R.string.photo);
                                } else if (message.contains("(audio:")) {
                                    message = context.getResources().getString(R.string.audio);
                                } else if (message.contains("(video:")) {
                                    message = context.getResources().getString(R.string.video);
                                } else if (message.contains("(location:")) {
                                    message = context.getResources().getString(R.string.location);
                                } else {
                                    message = null;
                                }
                            } else {
                                message = null;
                            }
                            break;
                    }

                }
            }

        } catch (Exception ex) {
            String error = "getLastChat Exception: " + ex.getMessage();
            DebugLog.logError();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        // Also null when the contact has no messages, and when the query or a null message text
        // throws.
        return message;
    }

}
