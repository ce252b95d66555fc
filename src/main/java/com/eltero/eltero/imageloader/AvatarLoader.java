/*
 * Picks and shows a contact or group avatar on the calling thread, rounding every bitmap to one
 * size that each loader computes once from the default drawable. Bundled drawables are decoded on
 * every call. Avatars from the profile media folder are decoded, rounded and kept in a static
 * MemoryCache keyed by File, so all loaders share them until clearCache runs. Any exception ends
 * in a default avatar, so the view is always set.
 */
package com.eltero.eltero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

import java.io.File;

/**
 * Sets an ImageView to a rounded avatar chosen by phone number, the stored profile file, and
 * whether a group id is given. Avatars read from files are kept in a cache shared by all loaders,
 * which clearCache empties when a new avatar file lands.
 */
public final class AvatarLoader {
	private static String TAG = "ImageLoaderAvatarSize"; 
	/**
	 * Edge length in pixels passed to getRoundedBitmap for every avatar this loader shows; fixed
	 * once the constructor ends.
	 */
	private int avatarSize;
	private Context context;
	/**
	 * Static, so all loaders share the rounded bitmaps and one clearCache empties them for
	 * everyone. Entries are keyed by the File path, so a changed image saved under the same name
	 * keeps showing the old bitmap until the cache is cleared.
	 */
	private static final MemoryCache cache = new MemoryCache();
	
	public AvatarLoader(Context context) {
		this.context = context;
		BitmapDrawable bd = null;
		// API level 21 added the getDrawable overload that takes a theme; older levels only have
		// the one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact, null);
		} else {		  
			bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact);
		}
		// Avatar size is 1.5 times the default avatar's height, so 64 gives "96" and then 96.
		// A height that makes the product fractional is rounded to the nearest whole pixel, so
		// 65 gives 98.
	    avatarSize = (int) Math.round(bd.getBitmap().getHeight()*1.5);
	}

    /**
     * Sets photoToLoad to the avatar for the given number. avatarUrl is a file name in the profile
     * media folder; groupId matters only when a default avatar is shown, where it picks the group
     * picture over the single-contact one. File decoding happens on the caller's thread, so a
     * caller on the UI thread pays for the first decode of each file.
     */
    public final void loadAvatar(ImageView photoToLoad, String phoneNumber, String avatarUrl, String groupId) {
    	File f = null;
        try{
        	if (phoneNumber != null) {
                if (avatarUrl != null) {
                	// f is set only when avatarUrl is given. A null avatarUrl takes the default
                	// branch below, so the last branch always has f.
                	f = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", avatarUrl);
                	// From here avatarUrl holds only the file's extension, so a file name without
                	// one shows the default avatar.
                	avatarUrl = MimeTypeMap.getFileExtensionFromUrl(f.toURI().toString());
                }
                // These listed numbers always get a fixed directory avatar, whatever file is
                // stored.
                if ((phoneNumber.equalsIgnoreCase("5550100001")) || 
            			(phoneNumber.equalsIgnoreCase("5550100002")) ||
            			(phoneNumber.equalsIgnoreCase("5550100003")) ||
            			(phoneNumber.equalsIgnoreCase("checkvoicequality"))) {
            		// The bundled directory drawable is decoded and rounded again on every call;
            		// only file avatars go through the cache.
            		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
            				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_directory_tmuc), avatarSize));
                } else if ((phoneNumber.equalsIgnoreCase("5550100004")) || 
                		(phoneNumber.equalsIgnoreCase("5550100005")) ||
                		(phoneNumber.equalsIgnoreCase("5550100006")) ||
                		(phoneNumber.equalsIgnoreCase("5550100007"))) {
                	photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
            				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_directory_tmcs), avatarSize));
                }
                else if ((avatarUrl == null) || (avatarUrl.length() == 0)) {
                	// A group id picks the group avatar; otherwise the single-contact one is used.
                	if (groupId == null) {
                		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
                				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact), avatarSize));
                	} else {
                		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
                				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact_group), avatarSize));
                	}
                } else {
                	// Scaling to the bitmap's own width and height keeps its dimensions. Any
                	// exception while decoding or scaling goes to the catch, which shows a default
                	// avatar.
                	Bitmap rounded = cache.get(f);
                	if (rounded == null) {
                		Bitmap bitmap = ImageUtils.decodeSampledBitmap(context, f.getAbsoluteFile());
                		rounded = ImageUtils.getRoundedBitmap(
                				Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true), avatarSize);
                		// Only the rounded result is cached, under the same File used for the
                		// lookup, so later calls skip both decoding and rounding.
                		cache.put(f, rounded);
                	}
                	photoToLoad.setImageBitmap(rounded);
                }
        	} else {
        		// With no phone number, only a default avatar is shown.
        		if (groupId == null) {
            		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
            				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact), avatarSize));
            	} else {
            		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
            				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact_group), avatarSize));
            	}
        	}
        	
        	
        }catch(Exception ex){
        	// Every failure still leaves the view with a default avatar before the exception is
        	// logged.
        	if (groupId == null) {
        		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
        				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact), avatarSize));
        	} else {
        		photoToLoad.setImageBitmap(ImageUtils.getRoundedBitmap(
        				BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_contact_group), avatarSize));
        	}
        	String tag = TAG;
        	DebugLog.logException(ex);
        }			
    }

    /**
     * Forgets every cached avatar, so the next load reads the files again.
     */
    public static void clearCache() {
        cache.clear();
    }
}
