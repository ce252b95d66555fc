/*
 * Reads and writes group-chat records through the app's content provider. One table, addressed by
 * GroupChatUri, holds one row per group keyed by the groupid string. A members table, addressed by
 * GroupChatMembersUri, links each member to a group through groupchat_fk, which holds the group
 * row's id. getGroupChatFKByGroupID translates between the two keys, so the group row must exist
 * before insertDraftGroup writes its chat-log entry or insertDraftGroupMembers adds members. Each
 * method wraps its provider calls in a try that catches Exception, logs through DebugLog and
 * returns a default (0, false, null, an empty list or a fixed limit), so a caller cannot tell a
 * failure from an empty result. Single-row lookups put "limit 1" inside the sort string, so the
 * newest (highest id) row wins when a groupid repeats.
 */
package com.eltero.eltero.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.db.ChatLogUri;
import com.eltero.eltero.db.GroupChatMembersUri;
import com.eltero.eltero.db.GroupChatUri;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only static helpers live here and no instance state is kept, so each call opens and closes its
 * own cursor.
 */
public final class GroupDao 
{
	private static String TAG = "GroupModel";
	
	/**
	 * Sets the status column of every group row whose groupid matches and returns the row count
	 * the provider reports. A result of 0 means either no row matched or an exception was caught.
	 */
	public static int updateGroupStatus(Context context, String groupID, int status)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("status", status);
			
			final String selection = "( groupid = ?  )";
			String[] selectionArgs = {groupID};
			
			count = context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupStatusByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}

	
	
	/**
	 * Refreshes an existing member row matched by both phone number and group row id. A null
	 * nickname leaves the stored name untouched rather than clearing it. member_type is always
	 * overwritten and the status flag is always set to true. The return value is the update count,
	 * so 0 tells the caller that no such member row exists yet.
	 */
	public static int updateGroupMember(Context context, String groupChatFK, String phoneNumber, String contactNickName, String memberType)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			
	        if ( contactNickName != null )
	        {
	        	values.put("name", contactNickName);
	        }
	        
			values.put("member_type", memberType);
			values.put("status", true);
			
			final String selection = "( phonenum = ? AND groupchat_fk = ? )";
			String[] selectionArgs = {phoneNumber, groupChatFK};
			
			count = context.getContentResolver().update(GroupChatMembersUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupMemberByGroupChatFKContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}
	
	
	/**
	 * Collects the phone number of every member row of one group, whatever its status, ordered by
	 * the stored name. A row with a null phonenum adds a null entry. The list is empty when the
	 * group has no rows or the query fails.
	 */
	public static ArrayList getGroupMemberNumbers(Context context, String groupChatFK)
	{
		ArrayList list = new ArrayList();
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = { "phonenum" };
			final String orderBy = "name ASC";
			final String selection = "( groupchat_fk = ? )";
			String[] selectionArgs = {groupChatFK};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	// The do/while runs only after moveToFirst succeeds, so an empty cursor never
	        	// reads a row; moveToNext followed by the isAfterLast test ends the loop after the
	        	// last row.
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		do 
	        		{
	        			String phoneNumber = cursor.getString(0);
	        					
	        			list.add(phoneNumber);
	        			
	           	        cursor.moveToNext();
	           	        
	        		} 
	        		while (cursor.isAfterLast() == false);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupMembersByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return list;
	}
	
	
	/**
	 * For each group row with status 2, taken in ascending id order, starts ElteroMessagingService
	 * in mode 43. The intent carries that groupid plus the local user's phone number as the
	 * memberList extra. One service start is made per matching row, so a groupid stored twice is
	 * sent twice.
	 */
	public static void resendPendingGroups(Context context)
	{
		AppSettings setting = AppSettings.getInstance();
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = { "groupid" };
			final String orderBy = "id";
			final String selection = "( status = ? )";
			String[] selectionArgs = {String.valueOf(2)};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		do 
	        		{
	    				// A fresh Intent per row keeps each groupID extra separate. startService
	    				// returns without waiting, so the loop finishes before the service handles
	    				// any of them.
	    				Intent i = new Intent(context, ElteroMessagingService.class);
	    				i.putExtra("MODE", 43);
	    				i.putExtra("groupID", cursor.getString(0));
	    				i.putExtra("memberList", setting.phoneNumber);
	    				context.startService(i);
	        					
	           	        cursor.moveToNext();
	           	        
	        		} 
	        		while (cursor.isAfterLast() == false);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "deleteGroupChat Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
	}
	
	
	/**
	 * Inserts a group row from the supplied values with fallbacks. memberlimit is first set to 50
	 * and replaced only by a positive memberLimit, so 0 or -1 keep 50. A non-positive
	 * moderatorLimit leaves moderatorlimit unset, and a null name or avatar leaves that column
	 * unset. No duplicate check is made, so a repeated groupid yields a second row, which the
	 * limit-1 lookups elsewhere resolve to the newest.
	 */
	public static void insertGroup(Context context, String groupID, int status, String name, String avatar, int memberLimit, int moderatorLimit)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("groupid", groupID);
			values.put("status", status);
			values.put("memberlimit", 50);
			
			if ( name != null )
			{
				values.put("subject", name);
			}
			
			if ( avatar != null )
			{
				values.put("avatar", avatar);
			}
			
			if ( memberLimit > 0 )
			{
				values.put("memberlimit", memberLimit);
			}
			
			if ( moderatorLimit > 0 )
			{
				values.put("moderatorlimit", moderatorLimit);
			}
			
			// password and admin are written as explicit nulls, so this row carries no admin,
			// unlike insertDraftGroup, which stores the local number as admin.
			values.putNull("password");
			values.putNull("admin");

	
			context.getContentResolver().insert(GroupChatUri.uri, values);
		} 
		catch ( Exception e )
		{
			String message = "insertGroup Exception: " + e.getMessage();
			DebugLog.logError();
			
		}   
	}
	
	
	/**
	 * Creates a local placeholder group and its chat-log entry before anything is confirmed
	 * remotely. The local user becomes admin. status is 5 when AppSettings reports online and 0
	 * otherwise, and the chat title text follows the same choice. A null or empty name stores a
	 * null subject, and a null avatar stores a null avatar.
	 */
	public static void insertDraftGroup(Context context, String groupId, String groupName, String groupAvatar)
	{
		AppSettings setting = AppSettings.getInstance();
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("groupid", groupId);
			if ( setting.online )
			{
				values.put("status", 5);
			}
			else
			{
				values.put("status", 0);
			}
			
			values.putNull("password");

			values.put("admin", setting.phoneNumber);
			values.put("memberlimit", 50);
			if ( groupAvatar != null )
			{
				values.put("avatar", groupAvatar);
			}
			else
			{
				values.putNull("avatar");
			}
			
			if ( groupName != null && !groupName.isEmpty() )
			{
				values.put("subject", groupName);
			}
			else
			{
				values.putNull("subject");
			}
			
			
	
			// The group row has to be inserted first, because the chat-log entry below finds its
			// id through getGroupChatFKByGroupID.
			context.getContentResolver().insert(GroupChatUri.uri, values);
			
			ContentValues values2 = new ContentValues();
			
			if ( setting.online )
			{
				values2.put("chat_title", "Creating group...");
			}
			else
			{
				values2.put("chat_title", "Failed. Tap to retry.");
			}
			
			// Unlike subject above, an empty name is still written as chat_to; only null skips it.
			if ( groupName != null )
			{
				values2.put("chat_to", groupName);
			}
			
			values2.put("chat_to_phonenumber", groupId);
			// The time is stored in whole seconds by integer division, e.g. 12,345 ms becomes 12.
			values2.put("chat_data_dt", (System.currentTimeMillis()/1000));
			// If the lookup returns null, parseInt throws NumberFormatException and the catch logs
			// it. The chat-log row is then skipped, while the group row already inserted stays.
			values2.put("groupchat_fk", Integer.parseInt(getGroupChatFKByGroupID(context, groupId)));
        	
			context.getContentResolver().insert(ChatLogUri.uri, values2);
		} 
		catch ( Exception e )
		{
			String message = "insertDraftGroup Exception: " + e.getMessage();
			DebugLog.logError();
			
		}   
	}
	
	
	/**
	 * Reconciles local groups against a list of groupids. Each local group row whose groupid is
	 * missing from groupList gets status 3. For each such row, the messaging service is also
	 * started in mode 33 and a chat refresh broadcast is sent. Rows are updated, not deleted. An
	 * empty groupList marks every local group. contains compares with equals, so the list must
	 * hold the groupids as Strings.
	 */
	public static void deleteGroupsNotExist(Context context, ArrayList groupList)
	{
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"groupid" , "subject"};
			
			// With no selection, every group row is read, including rows already at status 3.
			// Those rows are processed again, with another service start and broadcast, if they
			// are still absent from the list.
			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, null, null, null);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		do 
	        		{
	        			String groupID = cursor.getString(0);
	        			
	        			String debugMessage = "deleteGroupNotExistByGroupListingID: " + cursor.getString(1) + "#" + groupID;
	        	    	DebugLog.logDebug();
	        			if ( !groupList.contains(groupID) )
	        			{
	        				ContentValues groupValues = new ContentValues();
	        	        	groupValues.put("status", 3);
	        	        	
	        				final String selection = "( groupid = ?  )";
	        				String[] selectionArgs3 = {groupID};
	        				
	        	        	// Updating by groupid changes every row sharing that groupid, so a
	        	        	// duplicated groupid is updated once per cursor row that carries it.
	        	        	context.getContentResolver().update(GroupChatUri.uri, groupValues, selection, selectionArgs3);
	        	        	
	        	        	Intent intent = new Intent(context, ElteroMessagingService.class);
	        				intent.putExtra("MODE", 33);
	        	        	context.startService(intent);	
	        	        	
	    					// The from extra labels which path sent the refresh.
	    					Intent i = new Intent("com.eltero.eltero.chat.refresh");
	    					i.putExtra("from", "deleteGroupNotExistByGroupListingID");
	    					context.sendBroadcast(i); 
	        			}
	        					
	           	        cursor.moveToNext();
	           	        
	        		} 
	        		while (cursor.isAfterLast() == false);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "deleteGroupNotExistByGroupListingID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
	}
	
	
	/**
	 * Reports whether any member row exists for this phone number in this group, whatever its
	 * status. The status column is projected but never read, so pending and active rows both
	 * count.
	 */
	public static boolean isMemberExist(Context context, String phoneNumber, String groupChatFK)
	{
		boolean flag = false;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"status"};
			
			final String selection = "( phonenum = ? AND groupchat_fk = ? )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {phoneNumber, groupChatFK};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		flag = true;
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "isMemberExistByContactNumberGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return flag;
	}
	
	
	/**
	 * Stores the value as given, with no range check. getGroupMembersLimit later treats 0 or
	 * negatives as 50.
	 */
	public static int updateGroupMemberLimit(Context context, String groupID, int value)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("memberlimit", value);
			
			final String selection = "( groupid = ?  )";
			String[] selectionArgs = {groupID};
			
			count = context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupMemberLimitByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}
	
	
	/**
	 * Deletes only rows with status 1 for this member, so a row with another status, such as the
	 * false written by insertDraftGroupMembers, survives. Returns the delete count, which is 0 on
	 * failure.
	 */
	public static int deleteGroupMemberByGroupChatFKContactNumber(Context context, String groupChatFK, String phoneNumber)
	{
		int count = 0;
		
		try
		{
			final String selection = "( groupchat_fk = ? AND phonenum = ? AND status = 1 )";
			String[] selectionArgs = {groupChatFK, phoneNumber};

			count = context.getContentResolver().delete(GroupChatMembersUri.uri, selection, selectionArgs);
		}
		catch (Exception e)
		{
			String message = "deleteGroupMemberByGroupChatFKContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		return count;
	}
	
	
	/**
	 * Builds ContactItem objects for the group's status-1 members, excluding the local user's
	 * number. Each item is filled with display name, eltero status, status text, subscription,
	 * presence and avatar from ContactModel. A missing nickname becomes an empty string, a missing
	 * member_type becomes member, and a null display name becomes Unknown.
	 */
	public static List getGroupMembers(Context context, String groupChatFK)
	{
		List list = new ArrayList();
		
		Cursor cursor = null;
		
		AppSettings setting = AppSettings.getInstance();
		
		try
		{
			final String[] projection = { "phonenum", "name", "member_type" };
			final String orderBy = "name ASC, phonenum ASC";
			final String selection = "( groupchat_fk = ? AND status = 1 AND phonenum != ? )";
			String[] selectionArgs = {groupChatFK, setting.phoneNumber};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		do 
	        		{
	        			String phoneNum = cursor.getString(0);
	        			
	        			// A row with a null phone number is not returned. Instead, every
	        			// null-phonenum row in the members table, for any group, is deleted while
	        			// this cursor is still open, and the loop moves on.
	        			if ( phoneNum == null )
	        			{
	        				context.getContentResolver().delete(GroupChatMembersUri.uri, "( phonenum is null )", null);
	        			}
	        			else
	        			{
		        			String contactNickName = "";
		        			if ( cursor.getString(1) != null )
		        			{
		        				contactNickName = cursor.getString(1);
		        			}
		        			
		        			String member_type = "member";
		        			if ( cursor.getString(2) != null )
		        			{
		        				member_type = cursor.getString(2);
		        			}
		        			
		        			// Six ContactModel lookups run per member, so the cost of this method
		        			// grows with group size.
		        			String contactDisplayName = ContactModel.getContactDisplayName(context, phoneNum);
		        			int contactIsEltero = ContactModel.getContactElteroStatusByContactNumber(context, phoneNum);
		
		        			String contactStatusText = ContactModel.getContactStatusTextByContactNumber(context, phoneNum);
		        			int contactSubscription = ContactModel.getContactSubscriptionByContactNumber(context, phoneNum);
		        			int contactPresence = ContactModel.getContactPresenceByContactNumber(context, phoneNum);
		        			String contactAvatar = ContactModel.getContactAvatarByContactNumber(context, phoneNum);
		        			
		        			ContactItem contactItem = new ContactItem();
		        			contactItem.contactNumber = phoneNum;
		        			contactItem.contactName =  contactDisplayName == null ? "Unknown" : contactDisplayName;
		        			contactItem.nickName = contactNickName;
		        			contactItem.elteroStatus = contactIsEltero;
		        			contactItem.statusText = contactStatusText;
		        			contactItem.subscription = contactSubscription;
		        			contactItem.presence = contactPresence;
		        			contactItem.profilePic = contactAvatar;
		        			contactItem.memberType = member_type;
		        	
		
		        			list.add(contactItem);
	        			}
	        	        cursor.moveToNext();
	           	        
	        		} 
	        		while (cursor.isAfterLast() == false);
	        	}
	        }
	        
	        // The final order is the one ContactComparator defines. Collections.sort is stable, so
	        // the SQL name-then-number order only decides ties. An exception inside the loop skips
	        // this sort and returns whatever items were added so far.
	        Collections.sort(list, new ContactComparator());
	        
		}
		catch ( Exception e )
		{
			String message = "getGroupMemberByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
			
		}    
		finally 
		{
			if ( cursor != null )
		    {
				cursor.close();
		    }
		}
		
		return list;
	}
	
	
	
	/**
	 * Inserts a member row with status true, linking contact_fk when ContactModel knows the
	 * number. Without a contact, the local user's own number gets the local avatar name and any
	 * other number gets a null profilepic. With a contact, its stored avatar is copied. A null
	 * nickname leaves name unset. No existence check is made, so calling this for an existing
	 * member adds a second row.
	 */
	public static void insertGroupMember(Context context, String contactNumber, String contactNickName, String groupChatFK, String memberType)
	{
		try
		{
			AppSettings setting = AppSettings.getInstance();
			
			String contactFK = ContactModel.getContactFKByContactNumber(context, contactNumber);
			
			ContentValues values = new ContentValues();
			if ( contactFK == null )
	      	{
	        	values.putNull("contact_fk");
	        	
	        	if ( contactNumber.equalsIgnoreCase(setting.phoneNumber) )
	        	{
	        		values.put("profilepic", setting.getAvatarName());
	        	}
	        	else
	        	{
	        		values.putNull("profilepic");
	        	}
	      	}
	        else
	        {
	        	values.put("contact_fk", contactFK);
	        	
	        	String avatarBytesStr = ContactModel.getContactAvatarByContactNumber(context, contactNumber);
	        	if ( avatarBytesStr != null )
	        	{
	        		values.put("profilepic", avatarBytesStr);
	        	}
	        	else
	        	{
	        		values.putNull("profilepic");
	        	}
	        }

	        if ( contactNickName != null )
	        {
	        	values.put("name", contactNickName);
	        }
	        
	        
	        values.put("groupchat_fk", groupChatFK);
	        values.put("phonenum", contactNumber);
	        values.put("status", true);
	        values.put("member_type", memberType);
	        
			context.getContentResolver().insert(GroupChatMembersUri.uri, values);
		} 
		catch ( Exception e )
		{
			String message = "insertGroupMember Exception: " + e.getMessage();
			DebugLog.logError();
			
		}   
	}
	
	
	/**
	 * Stores moderatorlimit as given, including 0 or negatives. Only getGroupModeratorLimit
	 * replaces such values with 5 when it reads them.
	 */
	public static int updateGroupModeratorLimit(Context context, String groupID, int value)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("moderatorlimit", value);
			
			final String selection = "( groupid = ?  )";
			String[] selectionArgs = {groupID};
			
			count = context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupModeratorLimitByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}
	
	
	/**
	 * Overwrites the subject of every row with this groupid; a null value is stored as null and
	 * clears the column.
	 */
	public static int updateGroupSubject(Context context, String groupID, String value)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("subject", value);
			
			final String selection = "( groupid = ?  )";
			String[] selectionArgs = {groupID};
			
			count = context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupSubjectByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}
	
	
	/**
	 * Returns true only when the newest row for the groupid has status 2, the value
	 * updateGroupRemovedById writes. A missing group, any other status or a failure gives false.
	 */
	public static boolean isRemoveSelf(Context context, String groupID)
	{
		boolean flag = false;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"status"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		
	        		if ( cursor.getInt(0) == 2 )
	        		{
	        			flag = true;
	        		}
	
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "isRemoveSelfByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return flag;
	}
	
	
	
	/**
	 * A null value is written explicitly with putNull, so the stored avatar is cleared rather than
	 * left unchanged.
	 */
	public static int updateGroupAvatar(Context context, String groupID, String value)
	{
		int count = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			
			if ( value == null )
			{
				values.putNull("avatar");
			}
			else
			{
				values.put("avatar", value);
			}
			
			final String selection = "( groupid = ?  )";
			String[] selectionArgs = {groupID};
			
			count = context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs);
		}
		catch ( Exception e )
		{
			String message = "updateGroupAvatarByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		
		return count;
	}
	
	
	/**
	 * Applies status 1 inside the SQL filter, so true means some row with this groupid has status
	 * 1. Unlike isGroupActive, an older row with status 1 still counts even when a newer row for
	 * the same groupid has another status.
	 */
	public static boolean isGroupStatusActive(Context context, String groupID)
	{
		boolean flag = false;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"id"};
			
			final String selection = "( groupid = ? AND status = ? )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID, String.valueOf(1)};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		flag = true;
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupStatusByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return flag;
	}
	
	
	/**
	 * Returns the stored name of the newest member row for this number in this group. It returns
	 * null when either argument is null, when no row exists, when the name column is null or when
	 * the query fails.
	 */
	public static String getContactNickName(Context context, String groupChatFK, String contactNumber)
	{
		String contactNumberNickName = null;
		
		if ( groupChatFK == null || contactNumber == null )
		{
			return contactNumberNickName;
		}
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = { "name" };
			final String orderBy = "id DESC limit 1";
			final String selection = "( groupchat_fk = ?  ) AND ( phonenum = ?  )";
			String[] selectionArgs = {groupChatFK, contactNumber};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		contactNumberNickName = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getContactsNickName Exception: " + e.getMessage() + "#" + contactNumber;
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return contactNumberNickName;
	}
	
	
	/**
	 * True when at least one row carries the groupid. Used as a guard by getGroupMemberCount and
	 * both limit getters. Failures are logged at debug level and give false.
	 */
	public static boolean isGroupExist(Context context, String groupID)
	{
		boolean flag = false;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"id"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		flag = true;
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "isGroupExistByGroupID Exception: " + e.getMessage();
			DebugLog.logDebug();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return flag;
	}
	
	
	/**
	 * Defaults to member when groupChatFK is null or no row matches. A matching row whose
	 * member_type is null returns null, because getString overwrites the default.
	 */
	public static String getGroupMemberType(Context context, String groupChatFK, String phoneNum)
	{
		String memberType = "member";
		
		if ( groupChatFK == null )
		{
			return memberType;
		}
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"member_type"};
			
			final String selection = "( groupchat_fk = ? AND phonenum = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupChatFK, phoneNum};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		memberType = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupMemberTypeByGroupIDContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return memberType;
	}
	
	
	/**
	 * Reads the status of the newest row for the groupid and returns true only when it equals "1".
	 * A null status makes equalsIgnoreCase throw, and the catch turns that into false.
	 */
	public static boolean isGroupActive(Context context, String groupID)
	{
		boolean flag = false;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"status"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		if ( cursor.getString(0).equalsIgnoreCase("1") )
	        		{
	        			flag = true;
	        		}

	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "isGroupActiveByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return flag;
	}
	
	
	/**
	 * Removes every member row of the group regardless of status and returns the number deleted.
	 */
	public static int deleteGroupMembers(Context context, String groupChatFK)
	{
		int count = 0;
		
		try
		{
			final String selection = "( groupchat_fk = ? )";
			String[] selectionArgs = {groupChatFK};

			count = context.getContentResolver().delete(GroupChatMembersUri.uri, selection, selectionArgs);
		}
		catch (Exception e)
		{
			String message = "deleteGroupMemberByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		return count;
	}
	
	
	/**
	 * Fills the members table for a draft group. First the local user is added as admin with
	 * status true, unless already present. Then each number from a comma-separated list is added
	 * as a member with status false. The group row must already exist, since groupChatFK comes
	 * from getGroupChatFKByGroupID.
	 */
	public static void insertDraftGroupMembers(Context context, String groupID, String memberList)
	{
		String groupChatFK = getGroupChatFKByGroupID(context, groupID);
		
		AppSettings setting = AppSettings.getInstance();
		
		try
		{
			if ( !isMemberExist(context, setting.phoneNumber, groupChatFK) )
			{
				ContentValues values = new ContentValues();
				values.putNull("contact_fk");
				values.put("groupchat_fk", groupChatFK);
				values.put("name", setting.nickname);
				values.put("phonenum", setting.phoneNumber);
				values.put("profilepic", setting.getAvatarName());
				values.put("status", true);
				values.put("member_type", "admin");
				
				context.getContentResolver().insert(GroupChatMembersUri.uri, values);
			}
			
			if ( memberList != null )
			{
			    // Spaces are stripped before splitting. For example, "111, 222,,333" gives 111,
			    // 222, an empty item and 333; the empty item is skipped below, and split drops any
			    // trailing empty items.
			    String groupArray[] = memberList.replace(" ", "").split(",");
			    
			    for (String item : groupArray)
			    {
			    	// A try per item keeps one failing number from stopping the rest of the list.
			    	try
					{
			    		if ( (item == null) || (item.isEmpty()) )
			    		{
			    	    	DebugLog.logDebug();
			    			continue;
			    		}
			    		// The existence check means repeating the same list adds no duplicates. It
			    		// also keeps the local user, if listed, from being re-added as a plain
			    		// member.
			    		if ( !isMemberExist(context, item, groupChatFK) )
						{
							ContentValues values = new ContentValues();
							String contactFK = ContactModel.getContactFKByContactNumber(context, item);
							if ( contactFK == null )
							{
								values.putNull("contact_fk");
							}
							else
							{
								values.put("contact_fk", contactFK);
							}
							values.put("groupchat_fk", groupChatFK);
							// Display name and avatar are copied from ContactModel at insertion
							// time; this method does not refresh them later.
							values.put("name", ContactModel.getContactDisplayName(context, item));
							values.put("phonenum", item);
							values.put("profilepic", ContactModel.getContactAvatarByContactNumber(context, item));
							values.put("status", false);
							values.put("member_type", "member");
							
							context.getContentResolver().insert(GroupChatMembersUri.uri, values);
						}
					} 
					catch ( Exception e )
					{
						String message = "insertDraftGroupMember item Exception: " + e.getMessage();
						DebugLog.logError();
						
					}  
			    }
			}
		} 
		catch ( Exception e )
		{
			String message = "insertDraftGroupMember Exception: " + e.getMessage();
			DebugLog.logError();
			
		}  
	}
	
	
	/**
	 * Returns 0 for an unknown groupid. Otherwise it counts the status-1 member rows that point at
	 * the newest group row with that groupid.
	 */
	public static int getGroupMemberCount(Context context, String groupId)
	{
		int memberCount = 0;
		
		Cursor cursor = null;
		
		try
		{
			if ( !isGroupExist(context, groupId) )
			{
				return memberCount;
			}
			
			final String selection = "( groupchat_fk = ? AND status = 1 )";
			final String orderBy = "id DESC";
			String[] selectionArgs = {getGroupChatFKByGroupID(context, groupId)};

			// Counts the group's active members, the local user included.
			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, null, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		memberCount = cursor.getCount();
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupMemberCountByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return memberCount;
	}
	
	
    /**
     * Stores the admin phone number on every row with this groupid. The update count is discarded,
     * and failures are only logged.
     */
    public static void updateGroupAdmin(Context context, String groupId, String groupAdmin)
    {
		try
		{
			ContentValues values = new ContentValues();
	        values.put("admin", groupAdmin);

			final String selection = "( groupid = ?  )";
			final String[] selectionArgs = {groupId};

			context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs); 
		}
		catch ( Exception e )
		{
			String message = "updateGroupAdminByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
    }
	
    
	/**
	 * Starts at 1 for the local user and adds the active members whose number differs from the
	 * local one; e.g. three other status-1 rows give 4. Unlike getGroupMemberCount, the local user
	 * is counted even without a member row, and a failure still returns 1.
	 */
	public static int getTotalGroupMember(Context context, String groupChatFK)
	{
		int count = 1;
		
		Cursor cursor = null;
		
		AppSettings setting = AppSettings.getInstance();
		
		try
		{
			final String orderBy = "name ASC, phonenum ASC";
			final String selection = "( groupchat_fk = ? AND status = 1 AND phonenum != ? )";
			String[] selectionArgs = {groupChatFK, setting.phoneNumber};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, null, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		count += cursor.getCount();
	        	}
	        }
	        
		}
		catch ( Exception e )
		{
			String message = "getTotalGroupMemberByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
		}    
		finally 
		{
			if ( cursor != null )
		    {
				cursor.close();
		    }
		}
		
		return count;
	}
	
	
    /**
     * Returns the group's member limit. It defaults to 50 for a null groupid, an unknown group, a
     * stored value of 0 or less, or a failure. For example, a stored 20 gives 20 and a stored 0
     * gives 50.
     */
    public static int getGroupMembersLimit(Context context, String groupID)
    {
    	int limit = 50;
    	
    	if ( groupID == null )
    	{
    		return limit;
    	}
    	
    	Cursor cursor = null;
    	try
    	{
			if ( !isGroupExist(context, groupID) )
			{
				return limit;
			}
			
			final String[] projection = {"memberlimit"};
			
			final String selection = "( groupid = ?  )";
			// Without limit 1, every matching row comes back, but only the first one, the highest
			// id, is read.
			final String orderBy = "id DESC";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		
	        		if ( cursor.getInt(0) <= 0 )
	        		{
	        			limit = 50;
	        		}
	        		else
	        		{
	        			limit = cursor.getInt(0);
	        		}
 	        		
	        	}
	        }
    	}
    	catch (Exception e)
    	{
    		String message = "getGroupMembersLimitByGroupID Exception: " + e.getMessage();
    		DebugLog.logError();
    	}
    	finally
    	{
    		if ( cursor != null )
    		{
    			cursor.close();
    		}
    	}
    	
    	return limit;
    }
	
    
	/**
	 * Counts rows typed moderator in the group with no status filter, so moderator rows of any
	 * status are included.
	 */
	public static int getTotalGroupModerator(Context context, String groupChatFK)
	{
		int count = 0;
		
		Cursor cursor = null;
		
		try
		{
			final String orderBy = "name ASC, phonenum ASC";
			final String selection = "( groupchat_fk = ? AND member_type = ? )";
			String[] selectionArgs = {groupChatFK, "moderator"};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, null, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		count += cursor.getCount();
	        	}
	        }
	        
		}
		catch ( Exception e )
		{
			String message = "getTotalGroupModeratorByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
		}    
		finally 
		{
			if ( cursor != null )
		    {
				cursor.close();
		    }
		}
		
		return count;
	}
    
	
    /**
     * Works like getGroupMembersLimit but reads moderatorlimit, with 5 as the fallback for a null
     * groupid, an unknown group, a non-positive stored value or a failure.
     */
    public static int getGroupModeratorLimit(Context context, String groupID)
    {
    	int limit = 5;
    	
    	if ( groupID == null )
    	{
    		return limit;
    	}
    	
    	Cursor cursor = null;
   
    	try
    	{
			if ( !isGroupExist(context, groupID) )
			{
				return limit;
			}
     		
			final String[] projection = {"moderatorlimit"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		
	        		if ( cursor.getInt(0) <= 0 )
	        		{
	        			limit = 5;
	        		}
	        		else
	        		{
	        			limit = cursor.getInt(0);
	        		}
  
	        	}
	        }
    	}
    	catch (Exception e)
    	{
    		String message = "getGroupModeratorLimitByGroupID Exception: " + e.getMessage();
    		DebugLog.logError();
    	}
    	finally
    	{
    		if ( cursor != null )
    		{
    			cursor.close();
    		}
    	}
    	
    	return limit;
    }
    
    
	/**
	 * Collects the numbers of the group's members with status 0. They come in provider order,
	 * since no sort is given.
	 */
	public static ArrayList getPendingMemberNumbers(Context context, String groupChatFK)
	{
		ArrayList list = new ArrayList();
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = { "phonenum" };
			final String selection = "( groupchat_fk = ? AND status = 0 )";
			String[] selectionArgs = {groupChatFK};

			cursor = context.getContentResolver().query(GroupChatMembersUri.uri, projection, selection, selectionArgs, null);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		do 
	        		{
	        			String phoneNumber = cursor.getString(0);
	        					
	        			list.add(phoneNumber);
	        			
	           	        cursor.moveToNext();
	           	        
	        		} 
	        		while (cursor.isAfterLast() == false);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupMemberForElementByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return list;
	}
	
	
	/**
	 * Maps a groupid to the id of its newest group row, returned as a string; member rows store
	 * this id in groupchat_fk. Returns null if no row matches or the query fails.
	 */
	public static String getGroupChatFKByGroupID(Context context, String groupID)
	{
		String groupChatFK = null;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = new String[] { "id" };
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		groupChatFK = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupChatFKByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally
		{
     	    if ( cursor != null )
     	    {
     	    	cursor.close();
     	    }
		}
		
		return groupChatFK;
	}
	
	
	/**
	 * Reverse lookup: returns the groupid stored on the group row whose id equals the argument, or
	 * null.
	 */
	public static String getGroupIdById(Context context, String groupId)
	{
		String groupID = null;

		Cursor cursor = null;

		try
		{
			final String[] projection = new String[] { "groupid" };

			final String selection = "( id = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = { groupId };

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);

			if (cursor != null)
			{
				if (cursor.moveToFirst() && cursor.getCount() > 0)
				{
					groupID = cursor.getString(0);
				}
			}
		}
		catch (Exception e)
		{
			String message = "getGroupChatFKByGroupID Exception: " + e.getMessage();
			DebugLog.logError();

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return groupID;
	}
	
	
	/**
	 * Returns the subject of the newest row for the groupid. The literal Subject comes back when
	 * no row matches or the query fails; a row whose subject is null still returns null.
	 */
	public static String getGroupSubject(Context context, String groupID)
	{
		String groupSubject = "Subject";
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"subject"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		groupSubject = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupSubjectByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return groupSubject;
	}
	
	
	public static String getGroupAvatar(Context context, String groupID)
	{
		String groupAvatar = null;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"avatar"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		groupAvatar = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupAvatarByGroupID Exception: " + e.getMessage();
			DebugLog.logDebug();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return groupAvatar;
	}
	
	
	/**
	 * Performs the same read as getGroupSubject but falls back to null, and skips the query
	 * entirely for a null groupid.
	 */
	public static String getGroupName(Context context, String groupID)
	{
		String groupName = null;
		
		Cursor cursor = null;
		
		if ( groupID == null )
		{
			return groupName;
		}
		
		try
		{
			final String[] projection = {"subject"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupID};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		groupName = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupNameByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return groupName;
	}
	
	
	/**
	 * Reads subject from the newest group row whose groupid column equals the argument, returning
	 * null when none matches.
	 */
	public static String getGroupChatTitle(Context context, String groupChatFK)
	{
		String groupChatName = null;
		
		Cursor cursor = null;
		
		try
		{
			final String[] projection = {"subject"};
			
			final String selection = "( groupid = ?  )";
			final String orderBy = "id DESC limit 1";
			String[] selectionArgs = {groupChatFK};

			cursor = context.getContentResolver().query(GroupChatUri.uri, projection, selection, selectionArgs, orderBy);
			
	        if(cursor != null) 
	        {
	        	if(cursor.moveToFirst() && cursor.getCount() > 0 ) 
	        	{
	        		groupChatName = cursor.getString(0);
	        	}
	        }
		}
		catch ( Exception e )
		{
			String message = "getGroupChatTitleByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
		finally 
     	{
        	 if (cursor != null)
        	 {
        		 cursor.close();
        	 }
     	} 
		
		return groupChatName;
	}
	
	
	/**
	 * Deletes the group's member rows first, then the group row whose id is groupChatFK. Separate
	 * try blocks mean a failure while deleting members does not stop deletion of the group row.
	 */
	public static void deleteGroupByGroupChatFK(Context context, String groupChatFK)
	{
		try
		{
			final String selection = "( groupchat_fk = ?  )";
			String[] selectionArgs = {groupChatFK};

			context.getContentResolver().delete(GroupChatMembersUri.uri, selection, selectionArgs);
		}
		catch (Exception e)
		{
			String message = "deleteGroupByGroupChatFK Members Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		try
		{
			final String selection = "( id = ?  )";
			String[] selectionArgs = {groupChatFK};

			context.getContentResolver().delete(GroupChatUri.uri, selection, selectionArgs);
		}
		catch (Exception e)
		{
			String message = "deleteGroupByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	
    /**
     * Sets status 2 on the row addressed by its id, not its groupid; isRemoveSelf reads this value
     * back as true.
     */
    public static void updateGroupRemovedById(Context context, String id)
    {
		try
		{
			ContentValues values = new ContentValues();
	        values.put("status", 2);

			final String selection = "( id = ?  )";
			final String[] selectionArgs = {id};

			context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs); 
		}
		catch ( Exception e )
		{
			String message = "updateGroupStatusByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
    }
    
    
    /**
     * Sets status 0 by groupid, the same value insertDraftGroup writes when offline. The chat-log
     * title written there is not touched here.
     */
    public static void markGroupCreateFailed(Context context, String groupID)
    {
		try
		{
			ContentValues values = new ContentValues();
	        values.put("status", 0);

			final String selection = "( groupid = ?  )";
			final String[] selectionArgs = {groupID};

			context.getContentResolver().update(GroupChatUri.uri, values, selection, selectionArgs); 
		}
		catch ( Exception e )
		{
			String message = "updateGroupCreateFailedByGroupID Exception: " + e.getMessage();
			DebugLog.logError();
			
		}
    }
    
    
}
