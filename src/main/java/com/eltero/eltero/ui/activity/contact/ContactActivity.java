/*
 * Lists the device's contacts and lets the user act on them in a mode chosen by the "type" intent
 * extra: open a chat, return a picked number, build a group invite, create a new group, or mark
 * favourites and location contacts. onCreate reads the type, shows the matching header controls
 * and captures any shared stream or text. onResume loads the list with LoadContactsTask and
 * registers six broadcast receivers, which onPause unregisters. Taps toggle numbers in the shared
 * selectedNumbers list, and the header action button turns that list into results, service
 * requests or database writes. An avatar picked in a dialog comes back through onActivityResult as
 * a file named after groupId.
 */
package com.eltero.eltero.ui.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.widget.IndexableListView;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;
import com.eltero.eltero.util.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity to list all the available contacts.
 */
public class ContactActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
   /**
    * Static reference to the current screen, set in onCreate; onItemClick hands it to PopupWidget
    * when it shows the contact dialog.
    */
   static Activity instance;
   /**
    * Media chooser built by the group_avatar click; it is static, so only the most recently opened
    * dialog is held here.
    */
   static Dialog avatarDialog;
   static String logTag = "ContactActivity", selectedNumber;
   /**
    * Screen mode read from the "type" extra in onCreate. Any value not handled there is rewritten
    * to 2, so later switches only ever see the listed cases or 2.
    */
   static int contactType = 0;

   /**
    * Public statics so the sync controls can be toggled between button and spinner by code that
    * has no reference to this activity.
    */
   public static ImageButton syncButton;
   public static ProgressBar syncProgress;
   public static LinearLayout syncLayout;

   /**
    * Header action button whose label ("invite", "save" or "done"), set in onCreate, picks the
    * branch onClick runs for it.
    */
   private static Button actionButton;

   ProgressBar contactProgress;

   private TextView logoText, addText;

   private LinearLayout contactLayout, groupLayout;
   private ToggleButton toggleButton;
   private EmojiconEditText selectedField, groupNameField;
   ImageView groupAvatar;

   EditText searchField;

   IndexableListView contactList;
   /**
    * selectedNumbers holds contact number strings, not ContactItem objects, so membership checks
    * compare numbers. For type 15, onCreate replaces it with the stored location list.
    */
   List allContacts, filteredContacts, selectedNumbers = new ArrayList();
   ContactAdapter contactAdapter;
   /**
    * groupId names both the group sent to the services and the avatar file. streamPath and
    * extrasText carry shared content into MessageActivity. groupAvatarName is set only after an
    * avatar is accepted.
    */
   String groupId, streamPath, extrasText, groupAvatarName;

   /**
    * Image bytes used by onActivityResult when the result intent carries no data.
    */
   public static byte[] pendingImageBytes;


   /**
    * Group modes copy the selection size into this after every tap and use it in the member-limit
    * check.
    */
   private int selectedCount = 0;


   private Uri streamUri;

   /**
    * Each receiver gets this activity so it can update the screen. All six are registered in
    * onResume and unregistered in onPause, and the two lists must stay paired because
    * unregistering a receiver that is not registered throws.
    */
   private BroadcastReceiver availabilityReceiver = new PresenceReceiver(this);
   private BroadcastReceiver addBuddyReceiver = new ContactNumberReceiver(this);
   private BroadcastReceiver subscribeReceiver = new ContactNumberChangeReceiver(this);
   private BroadcastReceiver avatarReceiver = new ContactNumberUpdateReceiver(this);
   private BroadcastReceiver presenceReceiver = new ContactNumberRefreshReceiver(this);
   private BroadcastReceiver lastOnlineReceiver = new ContactNumberMatchReceiver(this);


   /**
    * Get the file path from a Uri
    * 
    * @param uri data
    * 
    * @return String filePath
    */
   private String resolveUriPath(Uri uri)
   {
      // The raw Uri path is kept up front as the fallback when the content query yields nothing.
      String uriPath = uri.getPath(), filePath = null;
      Cursor cursor = null;

      try
      {
         // Asks the content resolver for the DATA column, which holds a file path for media-store
         // Uris. Other Uris may return null or throw, and both cases leave filePath null.
         cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
         // The cursor is read only when it exists and has a first row, so an empty result falls
         // through to the raw path.
         if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
         {
            filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
         }

      }
      catch (Exception e)
      {
         String message = "parseUriToFilename Exception: " + e.getMessage();
         DebugLog.logError();
      }
      finally
      {
         // The cursor is closed in finally so it is released even when reading the column throws.
         if (cursor != null)
         {
            cursor.close();
         }

      }

      if (filePath == null)
      {
         // Fall back to the raw path of the Uri
         filePath = uriPath;

      }

      // A resolved path inside the app's private data directory is discarded, so the caller gets
      // null instead of a file under the app's own storage.
      if (filePath != null && isInsideAppData(filePath))
      {
         filePath = null;
      }

      return filePath;

   }


   /**
    * Check whether a file path lies within this application's private data directory
    * 
    * @param path file path
    * 
    * @return true if the path resolves inside the data directory
    */
   private boolean isInsideAppData(String path)
   {
      try
      {
         // Both paths are made canonical before comparing, so ".." segments and symbolic links are
         // resolved to their real locations first.
         String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
         String canonical = new File(path).getCanonicalPath();
         // Appending the separator keeps sibling directories out. With data directory /d/app, the
         // path /d/app/files/x matches but /d/app2/x does not, even though it starts with the same
         // text.
         return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
      }
      catch (IOException e)
      {
         // A path that cannot be made canonical counts as inside, so resolveUriPath drops it
         // rather than using it unchecked.
         return true;
      }
   }


   /**
    * Filter the contacts by name or number
    * 
    * @param query the search text
    */
   void filterContacts(String query)
   {
      try
      {
         // The filtered list is emptied and refilled in place because the adapter is notified
         // about this same list object rather than handed a new one.
         if (!filteredContacts.isEmpty())
         {
            filteredContacts.clear();
         }

         for (ContactItem contact : (List<ContactItem>) allContacts)
         {
            // A name match is tried first and the number test runs only in the else branch, so a
            // contact matching both is added once. An empty query is contained in every string, so
            // it restores the full list.
            if (contact.contactName.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase()))
            {
               filteredContacts.add(contact);
            }
            else if (contact.contactNumber.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase()))
            {
               filteredContacts.add(contact);
            }
         }

         contactAdapter.notifyDataSetChanged();
      }
      catch (Exception e)
      {
         DebugLog.logException(e);
      }
   }


   /**
    * Set the online status icon next to the header logo
    * 
    * @param isOnline whether the account is online
    */
   void setOnlineStatus(boolean isOnline)
   {
      if (isOnline)
      {
         // Only the right-hand drawable changes between the online and offline icons; the left
         // arrow stays the same in both cases.
         logoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
      }
      else
      {
         logoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
      }
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      try
      {
         // requestCode is not read, so every successful result, whether from the gallery or the
         // camera, is stored as the group avatar.
         if (resultCode == RESULT_OK)
         {
            // The directory is created on demand because the copy helpers write straight into it.
            File directory = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/");
            if (!directory.exists())
            {
               directory.mkdirs();
            }

            String groupFile = groupId + ".png";
            File selectedGroupFile = new File(directory, groupFile);

            // Any earlier avatar for this group is deleted first, so the new image writes to a
            // fresh file with the same name.
            if (selectedGroupFile.exists())
            {
               selectedGroupFile.delete();

            }

            // The source is picked in order: the intent's data Uri, then the "data" bitmap extra
            // when there is no Uri, and, when there is no intent at all, pendingImageBytes or,
            // failing that, a copy from a null Uri.
            if (data != null)
            {
               Uri selectedImage = null;
               try
               {
                  selectedImage = data.getData();
               }
               catch(Exception e)
               {
                  String message = "onActivityResult Exception: " + e.getMessage();
                  DebugLog.logError();
               }

               if (selectedImage == null)
               {
                  Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                  ImageUtils.createFileFromBitmap(bitmap, selectedGroupFile);

               }
               else
               {
                  ImageUtils.copyFileFromUri(this, selectedImage, selectedGroupFile);

               }

            }
            else
            {
               if (null != pendingImageBytes)
               {
                  DebugLog.logDebug();

                  ImageUtils.createFileFromBytes(pendingImageBytes, selectedGroupFile);
               }
               else
               {
                  ImageUtils.copyFileFromUri(this, null, selectedGroupFile);
               }

            }

            // Compression runs before the size check, so the limit applies to the compressed file.
            ImageUtils.compressImage(selectedGroupFile);

            long length = selectedGroupFile.length();
            // Integer division rounds the size down to whole megabytes. A 13,000,000-byte file
            // gives 12 and passes the limit of 12, while 13,631,488 bytes gives 13 and is
            // rejected.
            length = length / (1024 * 1024);
            long max_Image_size = 12;

            if (length > max_Image_size)
            {
               PopupWidget.showToast(this, getResources().getString(R.string.max_size));
            }
            else
            {
               // Only an accepted file is recorded, so groupAvatarName stays null, or keeps its
               // earlier value, when the image is too large.
               groupAvatarName = selectedGroupFile.getName();
               AvatarLoader avatar = new AvatarLoader(this);
               avatar.loadAvatar(groupAvatar, groupId, groupAvatarName, null);

            }

         }
      }
      catch (Exception e)
      {
         DebugLog.logException(e);
      }
   }


   @Override
   public void onBackPressed()
   {
      // The keyboard is hidden for both input fields before finishing, so it does not stay open
      // over the previous screen.
      InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
      mgr.hideSoftInputFromWindow(groupNameField.getWindowToken(), 0);
      finish();
      super.onBackPressed();
   }


   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.toggleButton:
            // The clicked toggle has already flipped, so its new checked state is saved as the
            // roaming preference.
            if (!toggleButton.isChecked())
            {
               toggleButton.setChecked(false);
               PreferenceStore.editProfileRoaming(this, false);
            }
            else
            {
               toggleButton.setChecked(true);
               PreferenceStore.editProfileRoaming(this, true);
            }
            break;
         case R.id.group_avatar:
            // The dialog offers choosing or taking a photo. Remove appears only when GroupDao
            // already has an avatar for groupId, and both video options are always hidden.
            avatarDialog = new Dialog(this);
            avatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            avatarDialog.setContentView(R.layout.dialog_media);

            LinearLayout ll_choose_photo = (LinearLayout) avatarDialog.findViewById(R.id.ll_choose_photo);
            ll_choose_photo.setOnClickListener(new ChoosePhotoListener(this));

            LinearLayout ll_take_photo = (LinearLayout) avatarDialog.findViewById(R.id.ll_take_photo);
            ll_take_photo.setOnClickListener(new TakePhotoClickListener(this));

            LinearLayout ll_remove_photo = (LinearLayout) avatarDialog.findViewById(R.id.ll_remove_photo);
            if (GroupDao.getGroupAvatar(this, groupId) != null)
            {
               ll_remove_photo.setVisibility(View.VISIBLE);
               ll_remove_photo.setOnClickListener(new PhotoIconClickListener(this));
            }
            else
            {
               ll_remove_photo.setVisibility(View.GONE);
            }

            LinearLayout ll_choose_video = (LinearLayout) avatarDialog.findViewById(R.id.ll_choose_video);
            ll_choose_video.setVisibility(View.GONE);

            LinearLayout ll_take_video = (LinearLayout) avatarDialog.findViewById(R.id.ll_take_video);
            ll_take_video.setVisibility(View.GONE);

            Button btn_cancel = (Button) avatarDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new DismissClickListener(this));

            avatarDialog.show();

            break;

         case R.id.header_logo:
            onBackPressed();
            break;

         case R.id.header_sync:
            // A manual sync starts only when none is running. Otherwise the header just shows the
            // spinner.
            if (!ElteroMediaService.syncing)
            {
               Intent intent = new Intent(this, ElteroMediaService.class);
               intent.putExtra("MODE", 5);
               intent.putExtra("from", "manual");
               startService(intent);

            }
            else
            {
               syncButton.setVisibility(View.GONE);
               syncProgress.setVisibility(View.VISIBLE);
            }
            break;

         case R.id.header_txt:
            // The label set in onCreate is compared with these words ignoring case to decide
            // between inviting, saving and finishing.
            if (actionButton.getText().toString().equalsIgnoreCase("invite"))
            {
               if (!selectedNumbers.isEmpty())
               {
                  StringBuffer selectedContactNumber = new StringBuffer();
                  StringBuffer selectedContactName = new StringBuffer();
                  List contacts = contactAdapter.contacts;

                  // Numbers are collected in adapter order, not tap order, each followed by ", ".
                  // Selecting 111 and 222 gives "111, 222, ", and that string is both saved as
                  // draft members and sent to the service.
                  for (int i = 0; i < contacts.size(); i++)
                  {
                     ContactItem contact = (ContactItem) contacts.get(i);
                     if (selectedNumbers.contains(contact.contactNumber))
                     {
                        selectedContactNumber.append(contact.contactNumber + ", ");
                        selectedContactName.append(contact.contactName + ", ");

                     }

                  }

                  GroupDao.insertDraftGroupMembers(this, groupId, selectedContactNumber.toString());

                  Intent intent = new Intent(this, ElteroMessagingService.class);
                  intent.putExtra("MODE", 42);
                  intent.putExtra("groupID", groupId);
                  intent.putExtra("memberList", selectedContactNumber.toString());
                  intent.putExtra("memberType", "member");
                  startService(intent);
                  finish();
               }
               else
               {
                  PopupWidget.showToast(this, getResources().getString(R.string.no_contact_select));
               }
            }
            else if (actionButton.getText().toString().equalsIgnoreCase("save"))
            {
               // Type 15 writes a flag for every contact in the adapter, 1 if selected and 0
               // otherwise, and then breaks without finishing, so the screen stays open.
               if (contactType == 15)
               {
                  List contacts = contactAdapter.contacts;
                  if (selectedNumbers.size() != 0)
                  {
                     StringBuffer selectedNumber = new StringBuffer();
                     ContactItem contact;
                     for (int i = 0; i < contacts.size(); i++)
                     {
                        contact = (ContactItem) contacts.get(i);
                        if (selectedNumbers.contains(contact.contactNumber))
                        {
                           selectedNumber.append(contact.contactNumber + ", ");
                           ContactModel.updateLocationByContactNumber(this, contact.contactNumber, 1);
                        }
                        else
                        {
                           ContactModel.updateLocationByContactNumber(this, contact.contactNumber, 0);
                        }
                     }
                  }
                  break;
               }

               String groupSubject = groupNameField.getText().toString();
               // An empty group name stops the save with a toast before anything is written.
               if (groupSubject.length() > 0)
               {
                  StringBuffer selectedContactNumber = new StringBuffer();
                  StringBuffer selectedContactName = new StringBuffer();

                  // The draft group is written before its members, and member rows are added only
                  // when at least one contact is selected; the service is then started with the
                  // group's id, subject and avatar name.
                  GroupDao.insertDraftGroup(this, groupId, groupSubject, groupAvatarName);

                  List contacts = contactAdapter.contacts;
                  if (selectedNumbers.size() != 0)
                  {
                     for (int position = 0; position < contacts.size(); position++)
                     {
                        ContactItem contact = (ContactItem) contacts.get(position);
                        if (selectedNumbers.contains(contact.contactNumber))
                        {
                           selectedContactNumber.append(contact.contactNumber + ", ");
                           selectedContactName.append(contact.contactName + ", ");

                        }

                     }

                     GroupDao.insertDraftGroupMembers(this, groupId, selectedContactNumber.toString());

                  }

                  Intent intent = new Intent(this, ElteroMessagingService.class);
                  intent.putExtra("MODE", 36);
                  intent.putExtra("groupID", groupId);
                  intent.putExtra("groupSubject", groupSubject);
                  intent.putExtra("groupAvatarName", groupAvatarName);
                  startService(intent);
                  finish();
               }
               else
               {
                  PopupWidget.showToast(this, getResources().getString(R.string.invalid_group_name));
               }
            }
            else if (actionButton.getText().toString().equalsIgnoreCase("done"))
            {
               StringBuffer selectedContactNumber = new StringBuffer();
               List contacts = contactAdapter.contacts;

               if (selectedNumbers.size() != 0)
               {
                  for (int position = 0; position < contacts.size(); position++)
                  {
                     ContactItem contact = (ContactItem) contacts.get(position);
                     if (selectedNumbers.contains(contact.contactNumber))
                     {
                        selectedContactNumber.append(contact.contactNumber + ", ");
                     }

                  }

               }

               // The joined numbers are used only when something is selected. Type 14 returns them
               // as the "selectedContact" result and finishes, while type 15 only logs them.
               if (!selectedNumbers.isEmpty())
               {
                  if (contactType == 15)
                  {
                     String message = "TYPE_LOCATION selectedNumber: " + selectedContactNumber;
                     DebugLog.logError();
                  }
                  else if (contactType == 14)
                  {
                     Intent intent = new Intent();
                     intent.putExtra("selectedContact", selectedContactNumber.toString());
                     setResult(Activity.RESULT_OK, intent);
                     finish();
                  }
               }
               else
               {
                  PopupWidget.showToast(this, getResources().getString(R.string.no_contact_select));
               }
            }
            break;

         default:
            break;

      }
   }


   /*
    * (non-Javadoc)
    * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // instance and contactType are static, so a newer instance of this screen overwrites the
      // values from an earlier one.
      instance = this;
      contactType = getIntent().getIntExtra("type", 0);
      setContentView(R.layout.activity_contact);

      searchField = (EditText) findViewById(R.id.header_search);
      searchField.addTextChangedListener(new SearchTextWatcher(this));

      logoText = (TextView) findViewById(R.id.header_logo);
      logoText.setOnClickListener(this);

      syncLayout = (LinearLayout) findViewById(R.id.ll_sync);
      syncButton = (ImageButton) findViewById(R.id.header_sync);
      syncButton.setOnClickListener(this);
      syncProgress = (ProgressBar) findViewById(R.id.header_progress_sync);

      actionButton = (Button) findViewById(R.id.header_txt);
      actionButton.setOnClickListener(this);

      toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
      toggleButton.setOnClickListener(this);
      toggleButton.setChecked(PreferenceStore.isRoaming(this));

      addText = (TextView) findViewById(R.id.txt_add);

      contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
      selectedField = (EmojiconEditText) findViewById(R.id.txt_selected);
      selectedField.setOnLongClickListener(new NoOpLongClickListener(this));
      groupAvatar = (ImageView) findViewById(R.id.group_avatar);
      groupAvatar.setOnClickListener(this);

      groupLayout = (LinearLayout) findViewById(R.id.ll_group);
      groupNameField = (EmojiconEditText) findViewById(R.id.group_name);

      contactProgress = (ProgressBar) findViewById(R.id.pb_contact);

      contactList = (IndexableListView) findViewById(R.id.lv_contact);
      contactList.setFastScrollEnabled(true);
      contactList.setOnItemClickListener(this);

      groupLayout.setVisibility(View.GONE);
      syncLayout.setVisibility(View.GONE);
      // The spinner is chosen from the current sync state, but the next step makes it visible in
      // every case, and onResume sets the state again.
      if (ElteroMediaService.syncing == false)
      {
         syncButton.setVisibility(View.VISIBLE);
         syncProgress.setVisibility(View.GONE);
      }
      else
      {
         syncButton.setVisibility(View.GONE);
         syncProgress.setVisibility(View.VISIBLE);
      }

      syncProgress.setVisibility(View.VISIBLE);
      // The action button and selection area start hidden; only types 4, 5, 14 and 15 show them
      // below.
      actionButton.setVisibility(View.GONE);
      contactLayout.setVisibility(View.GONE);

      switch (contactType)
      {
         case 1:
         case 12:
            syncLayout.setVisibility(View.VISIBLE);
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_call, 0, 0, 0);
            break;

         case 14:
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favourite_search, 0, 0, 0);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getResources().getString(R.string.done));
            contactLayout.setVisibility(View.VISIBLE);
            addText.setText(getResources().getString(R.string.add_favourite));
            break;

         case 15:
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getResources().getString(R.string.save));
            contactLayout.setVisibility(View.VISIBLE);
            addText.setText(getResources().getString(R.string.add_location));
            break;

         case 4:
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_chat, 0, 0, 0);
            // Type 4 invites into an existing group whose id must come in the "groupID" extra.
            groupId = getIntent().getExtras().getString("groupID");
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getResources().getString(R.string.invite));
            contactLayout.setVisibility(View.VISIBLE);
            addText.setText(getResources().getString(R.string.add_people));
            break;
         case 5:
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_chat, 0, 0, 0);

            // Type 5 creates a new group. Its id is the SHA-1 hash of the user's phone number
            // joined with a fresh message id, so each new group gets a different id and avatar
            // file name.
            groupId = String.valueOf(AppSettings.getInstance().phoneNumber) + CommonUtils.createMessageId();
            groupId = CommonUtils.sha1Hash(groupId);

            groupLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getResources().getString(R.string.save));
            contactLayout.setVisibility(View.VISIBLE);
            addText.setText(getResources().getString(R.string.add_people));
            break;

         case 6:
            syncLayout.setVisibility(View.VISIBLE);
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_chat, 0, 0, 0);
            break;

         case 11:
            syncLayout.setVisibility(View.VISIBLE);
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_chat, 0, 0, 0);
            break;

         // Any other type, including 0 when the extra is missing, becomes 2, which onItemClick
         // treats as opening a chat.
         default:
            syncLayout.setVisibility(View.VISIBLE);
            contactType = 2;
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search_chat, 0, 0, 0);
            break;
      }

      // Content shared to this screen is kept so a chosen contact's chat can attach it. A stream
      // takes priority over text.
      if (Intent.ACTION_SEND.equals(getIntent().getAction()))
      {
         if (getIntent().getExtras().containsKey(Intent.EXTRA_STREAM))
         {
            try
            {
               // Type 3 keeps the Uri string as is. Other types resolve it to a file path, which
               // can be null when the path lies in app-private storage.
               if (contactType == 3)
               {
                  streamUri = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
                  streamPath = streamUri.toString();
               }
               else
               {
                  streamUri = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
                  streamPath = resolveUriPath(streamUri);
               }

            }
            catch (Exception e)
            {
               String message = "EXTRA_STREAM Exception: " + e.getMessage();
               DebugLog.logError();
            }

         }
         else if (getIntent().getExtras().containsKey(Intent.EXTRA_TEXT))
         {
            extrasText = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
         }

      }

      contactProgress.setVisibility(View.VISIBLE);

      // The stored location list replaces the empty list only for type 15, which lists its
      // names up front.
      if (contactType == 15)
      {
         // Type 15 starts from the stored location list, so previously marked contacts appear
         // selected and are written again on save.
         selectedNumbers = ContactModel.getAllLocation(this);
      }

      if (contactType == 15)
      {
         StringBuffer selectedContactName = new StringBuffer();
         if (selectedNumbers.size() != 0)
         {
            for (int position = 0; position < selectedNumbers.size(); position++)
            {
               // Each stored number is turned into a display name, and the joined names are shown
               // with the cursor placed at the end.
               String number = (String) selectedNumbers.get(position);
               String name = ContactModel.getContactDisplayName(this, number);
               selectedContactName.append(name + ", ");
            }

            selectedField.setText(selectedContactName);
            int position = selectedField.getText().length();
            selectedField.setSelection(position, position);
         }
         else
         {
            selectedField.setText("");

         }
      }

   }


   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // A single always-visible item; onOptionsItemSelected does not check which item was chosen.
      menu.addSubMenu("Synchronize contact").getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
      return true;
   }


   @Override
   public void onItemClick(AdapterView view, View arg1, int position, long arg3)
   {
      InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
      mgr.hideSoftInputFromWindow(groupNameField.getWindowToken(), 0);

      AppSettings settings = AppSettings.getInstance();

      // Positions index filteredContacts, the list that filterContacts refills, so a tap maps to
      // the contact in the current search result.
      selectedNumber = ((ContactItem) filteredContacts.get(position)).contactNumber;
      String name = ((ContactItem) filteredContacts.get(position)).contactName;
      int type = ((ContactItem) filteredContacts.get(position)).subscription;
      int status = ((ContactItem) filteredContacts.get(position)).presence;

      // When the account is online and the tapped contact has subscription type 3 and presence 0,
      // a request for that number is sent through MainActivity's service context before the
      // mode-specific action.
      if (settings.online && type == 3)
      {
         if (status == 0)
         {
            Intent changeIntent = new Intent(MainActivity.activity, ElteroMessagingService.class);
            changeIntent.putExtra("MODE", 14);
            changeIntent.putExtra("contactNumber", selectedNumber);
            MainActivity.activity.startService(changeIntent);

         }

      }

      switch (contactType)
      {
         case 2:
         case 3:
            // Chat modes open the conversation for the tapped number, pass along any shared file
            // or text, and close this screen.
            Intent newIntent = new Intent(this, MessageActivity.class);
            newIntent.putExtra("chatID", ChatModel.getChatIDByContactNumber(this, selectedNumber));
            newIntent.putExtra("contactNumber", selectedNumber);
            newIntent.putExtra("contactName", name);
            newIntent.putExtra("TAG", "single");
            newIntent.putExtra("extrasFile", streamPath);
            newIntent.putExtra("extrasText", extrasText);
            startActivity(newIntent);
            finish();
            break;

         case 1:
         case 6:
            PopupWidget.showBasicContactDialog(instance, selectedNumber);

            break;

         case 4:
         case 5:
         case 14:
         case 15:
            // Selection modes toggle the number: a second tap removes it, and a new number is
            // added subject to the rules below.
            if (selectedNumbers.contains(((ContactItem) filteredContacts.get(position)).contactNumber))
            {
               selectedNumbers.remove(((ContactItem) filteredContacts.get(position)).contactNumber);
            }
            else
            {
               switch (contactType)
               {
                  case 4:
                  case 5:
                     int memberCount = GroupDao.getGroupMemberCount(this, groupId);
                     int maxMembers = GroupDao.getGroupMembersLimit(this, groupId);

                     // The selection plus existing members must stay below the limit minus one.
                     // With 5 members, a limit of 10 and 3 selected, 8 >= 9 is false and the
                     // contact is added. With 4 selected, 9 >= 9 shows the toast.
                     if ((selectedCount + memberCount) >= (maxMembers - 1))
                     {
                        PopupWidget.showToast(this, getResources().getString(R.string.group_max_members));
                     }
                     else
                     {
                        selectedNumbers.add(((ContactItem) filteredContacts.get(position)).contactNumber);

                     }
                     break;

                  case 14:
                  case 15:
                     selectedNumbers.add(((ContactItem) filteredContacts.get(position)).contactNumber);

                     break;
                  default:
                     break;

               }

            }

            switch (contactType)
            {
               case 4:
               case 5:
                  // The count is refreshed after both adding and removing, so the next limit check
                  // uses the current selection size.
                  selectedCount = selectedNumbers.size();
                  break;

               default:
                  break;

            }
            break;

         case 11:
         case 12:
            // Picker modes return only the tapped number as the result and close.
            Intent contactData = new Intent();
            contactData.putExtra("contactNumber", selectedNumber);
            setResult(Activity.RESULT_OK, contactData);
            finish();
            break;

         default:
            break;

      }

      // The summary field is rebuilt from scratch after every tap in every mode, listing each
      // selected number's display name followed by ", ".
      StringBuffer selectedContactName = new StringBuffer();
      if (selectedNumbers.size() != 0)
      {
         for (int i = 0; i < selectedNumbers.size(); i++)
         {
            String selectCnumber = (String) selectedNumbers.get(i);
            String selectCname = ContactModel.getContactDisplayName(this, selectCnumber);
            selectedContactName.append(selectCname + ", ");
         }

         selectedField.setText(selectedContactName);
         int position1 = selectedField.getText().length();
         selectedField.setSelection(position1, position1);
      }
      else
      {
         selectedField.setText("");
      }

      // Notifying the adapter redraws the rows, so their selection state matches the updated list.
      contactAdapter.notifyDataSetChanged();
   }


   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Same rule as the header sync button: start a manual sync only when none is running,
      // otherwise toast and show the spinner.
      if (ElteroMediaService.syncing == false)
      {
         Intent intent = new Intent(this, ElteroMediaService.class);
         intent.putExtra("MODE", 5);
         intent.putExtra("from", "manual");
         startService(intent);

      }
      else
      {
         PopupWidget.showToast(this, getResources().getString(R.string.sync_progress));

         syncButton.setVisibility(View.GONE);
         syncProgress.setVisibility(View.VISIBLE);

      }

      return true;
   }


   @Override
   public void onPause()
   {
      // These match the registrations in onResume one to one, and each must be registered when
      // this runs.
      unregisterReceiver(availabilityReceiver);
      unregisterReceiver(addBuddyReceiver);
      unregisterReceiver(subscribeReceiver);
      unregisterReceiver(avatarReceiver);
      unregisterReceiver(presenceReceiver);
      unregisterReceiver(lastOnlineReceiver);

      // A new task object is created here and cancelled, separate from the one started in
      // onResume.
      new LoadContactsTask(this).cancel(true);
      super.onPause();

   }


   @Override
   public void onResume()
   {
      // Contacts reload each time the screen resumes, so a list changed by a sync while paused is
      // fetched again.
      new LoadContactsTask(this).execute();

      AppSettings settings = AppSettings.getInstance();
      if (settings != null)
      {
         setOnlineStatus(settings.online);
      }

      if (ElteroMediaService.syncing == false)
      {
         syncButton.setVisibility(View.VISIBLE);
         syncProgress.setVisibility(View.GONE);
      }
      else
      {
         syncButton.setVisibility(View.GONE);
         syncProgress.setVisibility(View.VISIBLE);
      }

      // When the contact-sync preference is on, every resume starts a sync marked "activate"
      // rather than "manual".
      if (PreferenceStore.getContactSync(this))
      {
         Intent intent = new Intent(this, ElteroMediaService.class);
         intent.putExtra("MODE", 5);
         intent.putExtra("from", "activate");
         startService(intent);

      }

      // Receivers are registered only while the screen is in the foreground, so broadcasts sent
      // while paused are not delivered here.
      registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
      registerReceiver(addBuddyReceiver, new IntentFilter("com.eltero.eltero.profile.addbuddy"));

      registerReceiver(subscribeReceiver, new IntentFilter("com.eltero.eltero.contact.subscribe"));
      registerReceiver(avatarReceiver, new IntentFilter("com.eltero.eltero.contact.avatar"));
      registerReceiver(presenceReceiver, new IntentFilter("com.eltero.eltero.contact.presence"));
      registerReceiver(lastOnlineReceiver, new IntentFilter("com.eltero.eltero.contact.lastonline"));

      super.onResume();

   }
}
