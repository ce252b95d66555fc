/*
 * Reconciles the device's phone contacts with the app's stored contact list and hands the result
 * to ElteroMediaService.syncContacts. run scans every phone row, reduces each number to digits,
 * and collects the distinct numbers with the first display name seen; in "auto" mode it also
 * collects numbers on rows flagged dirty. Each number it sees is struck from the stored list, and
 * stored numbers left over are handed to ElteroMessagingService, being deleted locally unless
 * artist mode is on. The sync result and the mode then pick follow-up service intents, broadcasts
 * and popups, which are posted to the main thread through helper runnables that reach the service
 * via this task. The static ElteroMediaService.syncing flag brackets the whole run.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactSyncTask implements Runnable {
   /**
    * Package-visible so the posted helper runnables can reach context, resources and broadcasts
    * through parent.service.
    */
   final ElteroMediaService service;

   /**
    * mode must be non-null and is matched case-insensitively against "auto", "activate", "manual"
    * and "group"; any other value still uploads the full list but gets no mode-specific follow-up.
    * groupId is read only in "group" mode.
    */
   ContactSyncTask(ElteroMediaService service, String mode, String groupId) {
      this.service = service;
      this.mode = mode;
      this.groupId = groupId;
   }

   private final String mode;
   /** The group (from the "group" sync's start intent) whose members are refreshed afterwards. */
   private final String groupId;

   @Override
   public final void run() {
      try {
         // Set before anything else and cleared at the end of run, so it stays true for the whole
         // scan and upload.
         ElteroMediaService.syncing = true;
         // Posted, not awaited: the scan below starts while the start broadcast and popups may
         // still be queued on the main thread.
         MainActivity.activity.runOnUiThread(new SyncStartRunnable(this, mode));

         // One {"phone": digits} object per distinct number, deduplicated through unames; uploaded
         // in every mode except "auto".
         JSONArray phoneContacts = new JSONArray();
         // Filled only in "auto" mode, with one object per dirty row, so a number on two dirty
         // rows appears twice.
         JSONArray dirtyContacts = new JSONArray();
         // Maps each distinct number to the display name of the first row that carried it; passed
         // to syncContacts in every mode.
         Hashtable<String, String> unames = new Hashtable<String, String>();
         // Each number seen on the device is removed from this list, so what remains afterwards
         // counts as a contact no longer on the phone.
         ArrayList<String> oldContacts = ContactModel.getAllContacts(service);
         Cursor cur = null;
         try {
            // A null projection returns every column, so the "dirty" and "deleted" lookups below
            // run against the provider's full column set.
            cur = service.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            // A null or empty cursor skips the loop and leaves oldContacts whole. A failed query,
            // caught below, empties oldContacts, so no stored contact then reaches the removal step.
            if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
               // moveToFirst already placed the cursor on the first row; the loop ends when
               // moveToNext returns false.
               while (true) {
                  final String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                  String phoneNo = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                  if (phoneNo != null) {
                     // Supplies the user's own number, which is never uploaded, and the region
                     // used to parse numbers without a country code.
                     final AppSettings appsettings = AppSettings.getInstance();
                     com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                     try {
                        // numbers starting with "1" are reduced to their digits, others are normalized to E.164 digits
                        if (phoneNo.startsWith("1")) {
                           // For example "1 (555) 010-0000" becomes "15550100000"; this branch
                           // performs no validity check.
                           phoneNo = phoneNo.replaceAll("\\D+", "");
                           // ArrayList.remove(Object) drops only the first equal entry, so a
                           // number stored twice keeps one copy and is later handled as removed.
                           oldContacts.remove(phoneNo);
                           // The user's own number is deleted as a buddy and kept out of both
                           // upload lists.
                           if (phoneNo.equals(appsettings.phoneNumber)) {
                              ContactModel.deleteBuddyByContactNumber(service, phoneNo);
                           } else {
                              // Only the first row with a number adds it to phoneContacts and
                              // fixes its name; later rows for that number still go through the
                              // dirty check below.
                              String test = unames.get(phoneNo);
                              if (test == null) {
                                 try {
                                    JSONObject newContact = new JSONObject();
                                    newContact.put("phone", phoneNo);
                                    phoneContacts.put(newContact);
                                 } catch (Exception e) {
                                    String message = "syncContact Exception: " + e.getMessage();
                                    DebugLog.logError();
                                 }
                                 unames.put(phoneNo, name);
                              }
                              String phoneMessage = "syncContact PHONE: " + name + "#" + phoneNo;
                              DebugLog.logDebug();
                              if (mode.equalsIgnoreCase("auto")) {
                                 // getColumnIndex returns -1 for a missing column; "deleted" is
                                 // checked for that but "dirty" is not, and any exception from
                                 // these reads lands in the per-row catch after the row was
                                 // already added to phoneContacts.
                                 int dirtyint = cur.getInt(cur.getColumnIndex("dirty"));
                                 if (cur.getColumnIndex("deleted") >= 0) {
                                    // Only logged; a deleted flag keeps the row out of neither
                                    // list.
                                    int deleteint = cur.getInt(cur.getColumnIndex("deleted"));
                                    String deleteMessage = "syncContact delete: " + deleteint + "#" + name + "#" + phoneNo;
                                    DebugLog.logDebug();
                                 }
                                 if (dirtyint == 1) {
                                    String dirtyMessage = "syncContact dirty: " + dirtyint + "#" + name + "#" + phoneNo;
                                    DebugLog.logDebug();
                                    try {
                                       JSONObject phone = new JSONObject();
                                       phone.put("phone", phoneNo);
                                       dirtyContacts.put(phone);
                                    } catch (Exception e) {
                                       String message = "syncContact Exception: " + e.getMessage();
                                       DebugLog.logError();
                                    }
                                 }
                              }
                           }
                        } else {
                           com.google.i18n.phonenumbers.Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNo, appsettings.regionCode);
                           // E.164 output begins with "+", which the replace strips: "020 7946
                           // 0000" parsed for region "GB" formats as "+442079460000" and is kept
                           // as "442079460000".
                           phoneNo = phoneUtil.format(numberProto, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll("\\D+", "");
                           // Invalid numbers are skipped entirely and stay in oldContacts, so a
                           // stored number whose only device rows fail here is handled as removed.
                           if (phoneUtil.isValidNumber(numberProto)) {
                              oldContacts.remove(phoneNo);
                              if (phoneNo.equals(appsettings.phoneNumber)) {
                                 ContactModel.deleteBuddyByContactNumber(service, phoneNo);
                              } else {
                                 String test = unames.get(phoneNo);
                                 if (test == null) {
                                    try {
                                       JSONObject newContact = new JSONObject();
                                       newContact.put("phone", phoneNo);
                                       phoneContacts.put(newContact);
                                    } catch (Exception e) {
                                       String message = "syncContact Exception: " + e.getMessage();
                                       DebugLog.logError();
                                    }
                                    unames.put(phoneNo, name);
                                 }
                                 String phoneMessage = "syncContact PHONE: " + name + "#" + phoneNo;
                                 DebugLog.logDebug();
                                 if (mode.equalsIgnoreCase("auto")) {
                                    int dirtyint = cur.getInt(cur.getColumnIndex("dirty"));
                                    if (cur.getColumnIndex("deleted") >= 0) {
                                       int deleteint = cur.getInt(cur.getColumnIndex("deleted"));
                                       String deleteMessage = "syncContact delete: " + deleteint + "#" + name + "#" + phoneNo;
                                       DebugLog.logDebug();
                                    }
                                    if (dirtyint == 1) {
                                       String dirtyMessage = "syncContact dirty: " + dirtyint + "#" + name + "#" + phoneNo;
                                       DebugLog.logDebug();
                                       try {
                                          JSONObject phone = new JSONObject();
                                          phone.put("phone", phoneNo);
                                          dirtyContacts.put(phone);
                                       } catch (Exception e) {
                                          String message = "syncContact Exception: " + e.getMessage();
                                          DebugLog.logError();
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     } catch (Exception e) {
                        // A parse failure skips only this row; the loop still advances to the next
                        // one.
                        String message = "syncContact phoneUtil Exception: " + e.getMessage();
                        DebugLog.logDebug();
                     }
                  }
                  if (!cur.moveToNext()) {
                     break;
                  }
               }
            }
         } catch (Exception e) {
            // A failed query or iteration clears oldContacts, so no stored contact is removed, yet
            // the lists built so far are still uploaded.
            String message = "syncContact cur phonememory Exception: " + e.getMessage();
            DebugLog.logDebug();
            oldContacts.clear();
         } finally {
            if (cur != null) {
               cur.close();
            }
         }

         boolean result = false;
         AppSettings appsettings = AppSettings.getInstance();

         // In artist mode leftovers stay in the local store; each is sent to
         // ElteroMessagingService with MODE 2, one intent per number.
         if (appsettings.artistMode) {
            for (int i = 0; i < oldContacts.size(); i++) {
               String t = oldContacts.get(i);
               String addMessage = "syncContact artist add fans: " + t;
               DebugLog.logDebug();
               Intent messagingIntent = new Intent(service, ElteroMessagingService.class);
               messagingIntent.putExtra("MODE", 2);
               messagingIntent.putExtra("contactNumber", t);
               service.startService(messagingIntent);
            }
         } else {
            // Otherwise each leftover is deleted locally first, then sent to
            // ElteroMessagingService with MODE 4.
            for (int i = 0; i < oldContacts.size(); i++) {
               String t = oldContacts.get(i);
               String removeMessage = "syncContact remove: " + t;
               DebugLog.logDebug();
               ContactModel.deleteBuddyByContactNumber(service, t);
               Intent messagingIntent = new Intent(service, ElteroMessagingService.class);
               messagingIntent.putExtra("MODE", 4);
               messagingIntent.putExtra("contactNumber", t);
               service.startService(messagingIntent);

            }
         }
         String fromMessage = "syncContact from: " + mode;
         DebugLog.logDebug();
         // Auto syncs upload only dirty rows, while every other mode uploads all distinct numbers;
         // the boolean result picks the branch below.
         if (mode.equalsIgnoreCase("auto")) {
            result = service.syncContacts(dirtyContacts, unames);
         } else {
            result = service.syncContacts(phoneContacts, unames);
         }

         // Both branches start the same service intents for "activate" and "manual" and send the
         // same group broadcast; only the popup runnable differs.
         if (result) {

            if (mode.equalsIgnoreCase("activate")) {
               Intent messagingIntent = new Intent(service, ElteroMessagingService.class);
               messagingIntent.putExtra("MODE", 34);
               service.startService(messagingIntent);

               Intent mediaIntent = new Intent(service, ElteroMediaService.class);
               mediaIntent.putExtra("MODE", 3);
               mediaIntent.putExtra("avatarName", appsettings.getAvatarName());
               service.startService(mediaIntent);

               // A failure posting the popup is logged, so the end broadcast and the presence
               // broadcast below still go out.
               try {
                  MainActivity.activity.runOnUiThread(new SyncCompleteRunnable(this));
               } catch (Exception e) {
                  String message = "syncContact Exception: " + e.getMessage();
                  DebugLog.logError();
               }
            } else if (mode.equalsIgnoreCase("manual")) {
               Intent accountIntent = new Intent(service, ElteroMessagingService.class);
               accountIntent.putExtra("MODE", 34);
               service.startService(accountIntent);
               MainActivity.activity.runOnUiThread(new SyncSuccessRunnable(this));
            } else if (mode.equalsIgnoreCase("group")) {
               // Sent whether or not the sync succeeded.
               Intent intent = new Intent("com.eltero.eltero.group.member");
               intent.putExtra("groupID", groupId);
               service.sendBroadcast(intent);
            }

         } else {

            if (mode.equalsIgnoreCase("activate")) {
               Intent messagingIntent = new Intent(service, ElteroMessagingService.class);
               messagingIntent.putExtra("MODE", 34);
               service.startService(messagingIntent);

               Intent mediaIntent = new Intent(service, ElteroMediaService.class);
               mediaIntent.putExtra("MODE", 3);
               mediaIntent.putExtra("avatarName", appsettings.getAvatarName());
               service.startService(mediaIntent);

               try {
                  MainActivity.activity.runOnUiThread(new SyncCompleteAfterErrorRunnable(this));
               } catch (Exception e) {
                  String message = "syncContact Exception: " + e.getMessage();
                  DebugLog.logError();
               }
            } else if (mode.equalsIgnoreCase("manual")) {
               Intent accountIntent = new Intent(service, ElteroMessagingService.class);
               accountIntent.putExtra("MODE", 34);
               service.startService(accountIntent);
               MainActivity.activity.runOnUiThread(new SyncSuccessAfterFailureRunnable(this));
            } else if (mode.equalsIgnoreCase("group")) {
               Intent intent = new Intent("com.eltero.eltero.group.member");
               intent.putExtra("groupID", groupId);
               service.sendBroadcast(intent);
            }

            // The result is logged only on failure.
            String resultMessage = "syncContact result: " + result;
            DebugLog.logDebug();
         }

         // Posted for every mode and result, clearing the isSync flag that SyncStartRunnable
         // broadcast as true.
         MainActivity.activity.runOnUiThread(new SyncEndBroadcastRunnable(this));

         // Re-announces the user's own presence with the current online and status values from
         // AppSettings.
         Intent intent = new Intent("com.eltero.eltero.contact.presence");
         intent.putExtra("contactNumber", appsettings.phoneNumber);
         intent.putExtra("contactAvailability", appsettings.online);
         intent.putExtra("contactStatusText", appsettings.status);
         service.sendBroadcast(intent);
         // Reached only when nothing above threw; an exception skips both broadcasts and this
         // record.
         PreferenceStore.editContactSync(service);

      } catch (Exception e) {

         // Any exception ends the run here and is only logged; control then falls through to
         // clearing the flag.
         String message = "syncContact Exception: " + e.getMessage();
         DebugLog.logError();
      }

      // Cleared after a normal run and after any caught exception alike.
      ElteroMediaService.syncing = false;
   }
}
