/*
 * Holds a server host name and two path helpers: one maps a media type code to a folder under
 * external storage, the other extracts a file name.
 */
package com.eltero.eltero.api;

import com.eltero.eltero.util.DebugLog;

public final class FileUtils {

	public static final String serverHost = "xmpp.messenger.example";	
	
	/**
	 * Codes 2, 4, and both 3 and 6 map to the photo, video and audio folders; any other code
	 * returns null.
	 */
	public static String getMediaDirectory(final int n) {
        String externalDir = null;
        switch (n) {
            case 2:
            {
            	externalDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/";
            	break;
            }
            case 4:
            {
            	externalDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/";
            	break;
            }
            case 3:
            case 6:
            {
            	externalDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/";
            	break;
            }
        }
        return externalDir;
    }
	
	/**
	 * Returns the text between the first ':' and the last ')', e.g. "img:photo.jpg)" gives
	 * "photo.jpg". If the ')' comes before the ':', as in "a)b:c", substring throws, the error is
	 * logged and the input is returned unchanged.
	 */
	public static String getFileName(String path){
    	try {
    		if (path != null && path.contains(":") && path.contains(")")){

				int index = path.indexOf(":");
				int lastIndex = path.lastIndexOf(")");

				path = path.substring(index+1, lastIndex);
			}
		} catch (Exception e) {
			final String message = "getFileName Exception: "+e.getMessage();
			DebugLog.logError();
		}
		return path;
	}
	
}
