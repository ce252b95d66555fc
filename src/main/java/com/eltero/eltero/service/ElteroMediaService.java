/*
 * Background service that dispatches media and contact work by the MODE extra of each start
 * intent: downloads, uploads, profile and group image uploads, and contact sync each run on a new
 * thread. The static syncing flag, shared with ContactSyncTask, gates contact syncs. syncContacts
 * posts contacts with the stored login to the server through HttpHelper, then, for each contact
 * the server returns, updates the contact, call and chat logs and starts ElteroMessagingService
 * for those marked true. Static helpers build and prune the HyppMe media folders on external
 * storage and wipe app files and preferences.
 */
package com.eltero.eltero.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;
import com.thin.downloadmanager.ThinDownloadManager;

public class ElteroMediaService extends Service
{
    static String logTag = "ElteroMediaService";
    /**
     * Checked before a contact sync starts, so a second request is skipped while one runs. Set
     * when a sync is started and cleared by ContactSyncTask when it ends.
     */
    public static boolean syncing = false;
    ThinDownloadManager downloadManager = new ThinDownloadManager();


    // readStream is used to read the server response into a string.
    private static StringBuilder readStream(InputStream in)
    {

        // Lines are appended with no separator, since readLine strips line endings, so a
        // multi-line JSON reply arrives as one line; a read error is logged and whatever was read
        // so far is returned.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        try
        {
            while((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (Exception e)
        {
            String message = "inputStreamToString Exception: "+e.getMessage();
            DebugLog.logError();
        }

        return sb;
    }

    // sendJson sends JSON data to the server and reads the response.
    private static StringBuilder sendJson(JSONObject jsonObjSend)
    {

        // Stays null when HttpHelper returns no response or any step throws, and syncContacts
        // treats null as a failed sync.
        StringBuilder sb = null;

        try
        {
            HttpResponse response = HttpHelper.syncContacts(jsonObjSend);
            if (response != null)
            {
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                sb = readStream(in);
            }
            else
            {
                DebugLog.logError();
            }
        }
        catch (Exception e)
        {
            String message = "sendJSON Exception: "+e.getMessage();
            DebugLog.logError();
        }

        return sb;
    }

    /**
     * Builds the HyppMe media tree (profile, photo and video folders with thumbnail subfolders,
     * plus audio), puts .nomedia markers in five of them, removes markers from the root, Media,
     * photo and video folders, and deletes the Sticker folder; does nothing when external storage
     * is not mounted.
     */
    public static void createFolders()
    {

        try
        {
            if (ExternalStorage.isExternalStorageMounted())
            {
                File profile = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/thumbnail/");
                File image = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/");
                File audio = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/");
                File video = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/");
                File sticker = new File(ExternalStorage.externalDir + "/HyppMe/Sticker/");

                File HyppMe = new File(ExternalStorage.externalDir + "/HyppMe/.nomedia");
                // The doubled slash is harmless because java.io.File collapses repeated
                // separators, so this names Media/.nomedia.
                File Media = new File(ExternalStorage.externalDir + "/HyppMe/Media//.nomedia");
                File MediaProfile = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile//.nomedia");
                File MediaProfileThumb = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/thumbnail//.nomedia");
                File MediaPhoto = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo//.nomedia");
                File MediaPhotoThumb = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail//.nomedia");
                File MediaAudio = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio//.nomedia");
                File MediaVideo = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video//.nomedia");
                File MediaVideoThumb = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail//.nomedia");

                // mkdirs also creates missing parents, so these four calls build HyppMe and Media
                // too; its false result for a folder that already exists is ignored.
                profile.mkdirs();
                image.mkdirs();
                audio.mkdirs();
                video.mkdirs();

                // Markers are created after mkdirs because createNewFile fails when the parent
                // folder is missing; an exception here skips the remaining markers but not the
                // deletions below.
                try
                {
                    MediaProfile.createNewFile();
                    MediaProfileThumb.createNewFile();
                    MediaPhotoThumb.createNewFile();
                    MediaAudio.createNewFile();
                    MediaVideoThumb.createNewFile();
                }
                catch(Exception e)
                {
                    String message = "createFolder create Exception: "+e.getMessage();
                    DebugLog.logError();
                }

                // File.delete returns false without throwing when the file is absent, so markers
                // that never existed are simply skipped.
                try
                {
                    HyppMe.delete();
                    Media.delete();
                    MediaPhoto.delete();
                    MediaVideo.delete();
                    deleteDir(sticker);
                }
                catch(Exception e)
                {
                    String message = "createFolder delete Exception: "+e.getMessage();
                    DebugLog.logError();
                }
            }
        }
        catch(Exception e)
        {
            String message = "createFolder Exception: "+e.getMessage();
            DebugLog.logError();
        }
    }

    /**
     * Wipes local state in order: every entry of the app data directory (the parent of the cache
     * dir) except lib, then the contents of the external HyppMe folder, then the cache dir, then
     * preferences plus a second pass over the data directory through clearAppTask. Each step
     * catches its own exceptions, so a failure in one does not stop the later ones.
     */
    public static void clearAppData(Context context)
    {

        try
        {
            File jarFile = context.getCacheDir();
            if (jarFile != null)
            {
                File jar = new File(jarFile.getParent());
                if (jar.exists())
                {
                 for (String fName : jar.list())
                     {
                         // The lib entry is skipped and stays in place; everything else under the
                         // data directory is deleted recursively.
                         if (!fName.equals("lib"))
                         {
                             deleteDir(new File(jar, fName));
                         }
                     }
                }
            }

        }
        catch (Exception e)
        {
            String message = "clearApplicationData Exception: "+e.getMessage();
            DebugLog.logError();
        }

        clearHyppMeDir();

        try
        {
            // Runs after the external folder is cleared; deleteDir removes the cache dir's
            // contents first and then the folder itself.
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory())
            {
                deleteDir(dir);
            }
        }
        catch (Exception e)
        {
            String message = "trimCache Exception: "+e.getMessage();
            DebugLog.logError();
        }

        clearAppTask(context);
    }

    /**
     * Deletes a file or a whole directory tree depth first, because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that cannot be deleted,
     * leaving later siblings and the parent in place, and returns false for a null argument
     * because the exception is caught.
     */
    private static boolean deleteDir(File dir)
    {

        boolean ret = false;

        try
        {
            if (dir != null && dir.isDirectory())
            {
                String[] children = dir.list();
                // For example, a folder holding a.txt and sub/b.txt loses b.txt, then sub, then
                // a.txt (in list() order), and only then the folder.
                for (int i = 0; i < children.length; i++)
                {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success)
                    {
                        return ret;
                    }
                }
            }
            ret = dir.delete();
        }
        catch(Exception e)
        {
            String message = "deleteDir Exception: "+e.getMessage();
            DebugLog.logError();
        }

        return ret;
    }


    /**
     * Sends contactArray with the stored login and password and applies the server's per-contact
     * answer; htContacts maps phone numbers to local names. Returns true only when the request was
     * built, a response arrived, it parsed as JSON with a status field, and its contact array was
     * processed without error.
     */
    final boolean syncContacts(JSONArray contactArray, Hashtable<String, String> htContacts)
    {

        JSONObject jsonObjSend = new JSONObject();
        boolean ret = false;
        AppSettings settings = AppSettings.getInstance();

        try
        {
            jsonObjSend.put("contact", contactArray);
            jsonObjSend.put("login", settings.phoneNumber);
            jsonObjSend.put("password", settings.password);

            String message = "readyJSON jsonObjSendPhoneNumber success: " + contactArray;
            DebugLog.logDebug();
        }
        catch(Exception e)
        {
            String message = "readyJSON Exception: "+e.getMessage();
            DebugLog.logError();
            return ret;
        }

        StringBuilder responseData = sendJson(jsonObjSend);
        if (responseData != null)
        {
            String status = null;
            JSONObject mainObject = null;
            try
            {
                mainObject = new JSONObject(responseData.toString());

                String message = "readyJSON responsedata.toString(): " + responseData.toString();
                DebugLog.logDebug();
            }
            catch(Exception e)
            {
                String message = "readyJSON Exception: "+e.getMessage();
                DebugLog.logError();
                return false;
            }

            try
            {
                // A status of false, in any case, requires a message field; without one the sync
                // ends with false, and otherwise the contact array is still read below.
                status = mainObject.getString("status");
                if (status.equalsIgnoreCase("false"))
                {
                    mainObject.getString("message");
                }
            }
            catch(Exception e)
            {
                String message = "readyJSON Exception: "+e.getMessage();
                DebugLog.logError();
                return false;
            }

            String statusMessage = "readyJSON response Status:" + status;
            DebugLog.logDebug();

            JSONArray contactJArray;
            try
            {
                contactJArray = mainObject.getJSONArray("contact");
                for (int i = 0; i < contactJArray.length(); i++)
                {
                    JSONObject jo = contactJArray.getJSONObject(i);

                    String contactNumber = jo.getString("phone");
                    String contactName = htContacts.get(contactNumber);
                    // A phone the server returns but htContacts lacks is stored as Fan when the
                    // fan setting is on, else as Unknown.
                    if (contactName == null)
                    {
                        if (AppSettings.getInstance().fan)
                        {
                            contactName = "Fan";
                        }
                        else
                        {
                            contactName = "Unknown";
                        }
                        String message = "htContacts not found for["+i+"]: " + contactNumber;
                        DebugLog.logDebug();
                    }

                    // counter is 0 for contacts whose status is the string true and 1 for any
                    // other value, and is passed on to updateContactByContactNumber as given.
                    int counter = 1;
                    if (jo.getString("status").equals("true"))
                    {
                        counter = 0;
                        // Each such contact gets its own start request to the messaging service
                        // with MODE 1 and its number.
                        Intent contactSubscriber = new Intent(this, ElteroMessagingService.class);
                        contactSubscriber.putExtra("MODE", 1);
                        contactSubscriber.putExtra("contactNumber", contactNumber);
                        startService(contactSubscriber);
                    }

                    ContactModel.updateContactByContactNumber(this, contactNumber, contactName, counter);
                    CallModel.updateCallLog(this, contactNumber, contactName);
                    // Only the number and name carry data in this call; the remaining arguments
                    // are null or zero.
                    ChatModel.updateChatLogByContactNumber(this, contactNumber, contactName, null, 0L, 0, null, null);
                }
                // Set only after the whole array is processed; an exception partway leaves earlier
                // contacts already updated and the method returns false.
                ret = true;
            }
            catch(Exception e)
            {
                String message = "readyJSON Exception: "+e.getMessage();
                DebugLog.logError();
            }
        }

        return ret;
    }

    /**
     * Clears stored preferences, then deletes every entry of the app data directory except lib,
     * the same pass clearAppData runs first.
     */
    public static void clearAppTask(Context context)
    {

        try
        {

            // Preferences go first, so they are cleared even when the file pass below throws.
            PreferenceStore.clearPreferences(context);

            File jarFile = context.getCacheDir();
            if (jarFile != null)
            {
                File jar = new File(jarFile.getParent());
                if (jar.exists())
                {
                    for (String fName : jar.list())
                    {
                        if (!fName.equals("lib"))
                        {
                            deleteDir(new File(jar, fName));
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            String message = "clearApplicationTask Exception: "+e.getMessage();
            DebugLog.logError();
        }

    }

    /**
     * Empties the external HyppMe folder, deleting subfolders through deleteDir and plain files
     * directly, but keeps the HyppMe folder itself; a failure is logged and ends the pass.
     */
    private static void clearHyppMeDir()
    {

        try
        {
            File HyppMeDir = new File(ExternalStorage.externalDir + "/HyppMe");
            if (HyppMeDir.exists())
            {
                File[] files = HyppMeDir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        deleteDir(files[i]);
                    }
                    else
                    {
                        files[i].delete();
                    }
                }
            }
        }
        catch(Exception e)
        {
            String message = "clearHyppMeDir Exception: "+e.getMessage();
            DebugLog.logError();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Reads MODE only when the intent carries extras; an intent without extras, or a MODE outside
     * 1 to 5, starts nothing. Each handled mode hands its work to a new thread so this returns at
     * once, and START_NOT_STICKY keeps the system from restarting the service with these intents
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Bundle data = intent.getExtras();

        if(data != null)
        {
            int mode = intent.getIntExtra("MODE", 0);
            String message = "MediaService onStartCommand: "+mode;
            DebugLog.logDebug();

            switch(mode)
            {
                case 1://downloading mediaFiles
                    String path = intent.getStringExtra("path");
                    // type defaults to 2; only type 10 reads a contactNumber, which otherwise
                    // stays null for MediaDownloadTask.
                    int type = intent.getIntExtra("type", 2);
                    String contactNumber = null;
                    if(type == 10)
                    {
                        contactNumber = intent.getStringExtra("contactNumber");
                    }
                    String filename = intent.getStringExtra("filename");

                    AppSettings settings = AppSettings.getInstance();
                    // The download starts only for a non-empty filename and when downloads are
                    // enabled in AppSettings.
                    if(filename.length() != 0 && settings.downloadEnabled)
                    {
                        Thread thread = new Thread(new MediaDownloadTask(this, path, filename, type, contactNumber));
                        thread.start();
                    }
                    break;

                case 2://uploading mediaFiles
                    String fName = intent.getStringExtra("filename");
                    String fPath = intent.getStringExtra("path");
                    int media_type = intent.getIntExtra("media_type", 0);
                    String recieverNum = intent.getStringExtra("buddy");
                    String chatID = intent.getStringExtra("chatID");
                    int sendType = intent.getIntExtra("sendType", 0);
                    long sentDateTime = intent.getLongExtra("sentdatetime", 0);
                    String recipient = intent.getStringExtra("recipient");
                    String msgID = intent.getStringExtra("msgID");
                    // Uploads need only a non-empty filename; media_type, sendType and
                    // sentdatetime default to 0 and the string extras to null when absent.
                    if(fName.length() != 0)
                    {
                        Thread uThread = new Thread(new MediaUploadTask(this, fPath, fName, media_type, recieverNum, chatID, sendType, sentDateTime, recipient, msgID));
                        uThread.start();
                    }
                    break;

                case 3://uploading profile image
                    String avatarName = intent.getStringExtra("avatarName");
                    // Modes 3 and 4 start their upload with the extras exactly as read, null when
                    // absent.
                    Thread aThread = new Thread(new AvatarUploadTask(this, avatarName));
                    aThread.start();
                    break;

                case 4://upload group image
                    String groupID = intent.getStringExtra("groupID");
                    String groupPhoto = intent.getStringExtra("groupAvatar");
                    Thread gThread = new Thread(new GroupAvatarUploadTask(this, groupPhoto, groupID));
                    gThread.start();
                    break;

                case 5://syncContacts
                    String from = intent.getStringExtra("from");

                    if(!syncing)
                    {
                        // Set before the thread starts, so a request arriving meanwhile is skipped too.
                        syncing = true;
                        // groupID is passed on as read, null when the sender set none, as in
                        // ContactsObserver's requests.
                        Thread pThread = new Thread(new ContactSyncTask(this, from, intent.getStringExtra("groupID")));
                        pThread.start();
                    }
                    break;

                default:
                    break;
            }
        }

        return START_NOT_STICKY;
    }
}
