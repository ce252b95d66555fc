/*
 * Static helpers around epoch-second timestamps, hashing and phone numbers. The formatting methods
 * take whole seconds and multiply by 1000 only when building a Date. sha1Hash, createMessageId and
 * toDialableNumber produce strings for callers to send or store. The class keeps no mutable state;
 * createMessageId reads the AppSettings singleton, and the two arrays are fixed tables.
 */
package com.eltero.eltero.util;

import android.content.Context;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CommonUtils
{
	private static String tag = "StringUtils";
	
	public static long nowSeconds()
	{
		// Integer division drops the milliseconds, so 12345 ms gives 12 seconds.
		return (long) (System.currentTimeMillis()/1000);
	}
	
	public static String formatDateTime(long epoch)
	{
		// Zero means no time and yields null, but negative epochs are still formatted, unlike in
		// formatRelativeDate.
		if(epoch!=0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
			return sdf.format(new Date(epoch*1000L));
		}
		else
		{
			return null;
		}
	}
	
	// Shows "today" instead of the date when the epoch falls on the current day
	public static String formatRelativeDate(Context ctx, long epoch)
	{
		String logItem = null;
		
		// An epoch of zero or below, or any exception while splitting, leaves the result null.
		if(epoch>0)
		{
			String dateStr = null;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
			dateStr = sdf.format(new Date(epoch*1000L)); 
			
	 		try
	 		{
	 			String dateTime = String.valueOf(dateStr);
				// The date part holds no spaces, so the first space splits "dd/MM/yyyy" from "h:mm
				// aa"; the date is then compared with today's date in the same pattern.
				String datePart = dateTime.substring(0, dateTime.indexOf(' '));
				String timePart = dateTime.substring(dateTime.indexOf(' ')+1);
				Calendar now = Calendar.getInstance();
			
				sdf = new SimpleDateFormat("dd/MM/yyyy");
				if(datePart.equals(sdf.format(now.getTime())))
				{
					logItem = ctx.getResources().getString(R.string.today)+"\n"+timePart;
				}
				else
				{
					logItem = datePart+"\n"+timePart;
				}
	 		}
	 		catch(Exception e)
	 		{
	 		}
		}

		return logItem;
	}
	
	public static String sha1Hash(String toHash)
	{
	    String hash = null;
	    
	    try
	    {
	        MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
	        // A null input throws here and is caught, so the method returns null.
	        byte[] bytes = toHash.getBytes("UTF-8");
	        digest.update(bytes, 0, bytes.length);
	        bytes = digest.digest();

	        // lowercase hex encoding of the digest
	        char[] hexChars = new char[bytes.length * 2];
	        for ( int j = 0; j < bytes.length; j++ ) 
	        {
	            // Masking maps the signed byte to 0..255, so -1 becomes 255 and encodes as "ff";
	            // the 20-byte digest yields 40 hex digits.
	            int v = bytes[j] & 0xFF;
	            hexChars[j * 2] = hexDigits[v >>> 4];
	            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
	        }
	        hash = new String(hexChars);
	    }
	    catch(Exception e)
	    {
			String logItem = "sha1Hash Exception: "+e.getMessage();
			DebugLog.logError();
	    }
	    return hash;
	}

	private static final char[] hexDigits = "0123456789abcdef".toCharArray();
	
	public static String createMessageId()
	{
		AppSettings settings = AppSettings.getInstance();
		long now = ((long)(System.currentTimeMillis()/1000));
		// Seconds times ten plus one, then the suffix appended as text: at 1000 seconds the id
		// starts "10001".
		return ((now*10)+1)+settings.idSuffix;
	}
    
	public static String formatTime(long epoch)
	{
		if(epoch!=0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss aa");
			return sdf.format(new Date(epoch*1000L));
		}
		else
		{
			return null;
		}
	}
    
	public static boolean isNumeric(String sValue)
	{
		// "-3.5" passes; "1.", ".5" and "+1" fail, and null throws.
		return (sValue.matches("-?\\d+(\\.\\d+)?"));
	}
	
	// Service numbers get no dial prefix
	public static String toDialableNumber(String phoneNumber)
	{
		String dialablePhoneNumber = "";
		// The listed identifiers map to an empty string; any other value gets "+" prepended, so
		// "441234" becomes "+441234".
		if(phoneNumber.equalsIgnoreCase("1800000001") ||
				phoneNumber.equalsIgnoreCase("1800000002") ||
				phoneNumber.equalsIgnoreCase("1800000003") ||
				phoneNumber.equalsIgnoreCase("1800000004") ||
				phoneNumber.equalsIgnoreCase("1800000005") ||
				phoneNumber.equalsIgnoreCase("1800000006") ||
				phoneNumber.equalsIgnoreCase("1800000007") ||
				phoneNumber.equalsIgnoreCase("checkvoicequality"))
		{
			dialablePhoneNumber = "";
		}
		else
		{
			dialablePhoneNumber = "+"+phoneNumber;
		}
		
		return dialablePhoneNumber;
	}

	/**
	 * Fifty "#RRGGBB" strings in a public, non-final array.
	 */
	public static String[] colors = {
		"#000000",
		"#0000FF",
		"#8A2BE2",
		"#A52A2A",
		"#5F9EA0",
		"#D2691E",
		"#FF7F50",
		"#6495ED",
		"#DC143C",
		"#00008B",
		"#008B8B",
		"#B8860B",
		"#006400",
		"#BDB76B",
		"#8B008B",
		"#556B2F",
		"#FF8C00",
		"#9932CC",
		"#8B0000",
		"#E9967A",
		"#483D8B",
		"#2F4F4F",
		"#00CED1",
		"#9400D3",
		"#00BFFF",
		"#696969",
		"#1E90FF",
		"#B22222",
		"#228B22",
		"#DAA520",
		"#808080",
		"#008000",
		"#CD5C5C",
		"#4B0082",
		"#F08080",
		"#32CD32",
		"#FF00FF",
		"#800000",
		"#0000CD",
		"#C71585",
		"#191970",
		"#808000",
		"#FFA500",
		"#FF4500",
		"#CD853F",
		"#800080",
		"#663399",
		"#FF0000",
		"#4169E1",
		"#8B4513"
	};
}
