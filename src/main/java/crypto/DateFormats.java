/*
 * Formats dates with a caller-given pattern and parses date strings by trying a fixed list of
 * patterns in order, always with the US locale. Parsing returns the date from the first pattern
 * that accepts the text. A formatting failure and a string that no pattern parses both surface as
 * CryptoException code 202.
 */
package crypto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class DateFormats {

    /**
     * Order matters: parsing stops at the first pattern that accepts the text, so an earlier,
     * broader pattern wins over a later, more exact one.
     */
    public static final String[] formats = {
                "EEE, d MMM yy HH:mm:ss z"
               ,"EEE, d MMM yyyy HH:mm:ss z"
               ,"d MMM yy HH:mm:ss z"
               ,"d MMM yyyy HH:mm:ss z"
               ,"EEEE, MMMM dd, yyyy h:mm:ss a"     // Monday, September 09, 2002 3:24:00 AM
               ,"yyyy'-'MM'-'dd'T'HH':'mm':'ss"     // 2012-10-01T16:01:24
               ,"yyyy'-'MM'-'dd HH':'mm':'ss'Z'"    // 2013-08-27 12:27:30Z
               ,"M/d/yyyy hh:mm:ss a"               // 4/18/2013 8:05:52 AM
               ,"M/d/yyyy hh:mm a"                 // 8/26/2013 11:18 AM
               ,"MM/dd/yyyy HH:mm:ss"               // 03/06/2008 09:35:42
               ,"EEEE, MMMM dd, yyyy h:mm:ss a"     // Tuesday, August 27, 2013 12:45:16 PM
               ,"EEEE, MMMM dd yyyy h:mm a"         // Wednesday, August 28 2013 11:44 PM
               ,"yyMMddHHmmssZ"
               ,"yyyyMMddHHmmssZ"
               ,"yyyyMMddHHmmss'Z'"                 // 20100403193348Z
               ,"yyMMddHHmmss'Z'"                   // 100403193348Z
               ,"yyMMddHHmmsszzzz"                  // 091019115823-0400
               ,"yyyyMMddHHmmsszzzz"
               ,"yyyyMMddHHmmssSSSS"                // 201404221140591771
               ,"dd-MMM-yyyy HH:mm:ss"              // 05-Sep-2013 10:27:29
             };
    /**
     * The US locale keeps the month and weekday names matched by EEE and MMM in English whatever
     * the platform default is.
     */
    private static Locale locale = Locale.US;
    
    private Calendar calendar;

    static String format2(Date obj, java.lang.String f) {
        try {
            // A new SimpleDateFormat is built on each call, and an invalid pattern makes its
            // constructor throw, which is reported as code 202.
            SimpleDateFormat df = new SimpleDateFormat(f, locale);
            return df.format(obj);
        }
        catch (Exception ex) {
            throw new CryptoException(202, "Could not understand date format string.");
        }
    }

    static Date parse2(String value) {
        return parseAny(value);
    }

    private static Date tryParse(String f, String value) {
        Date date = null;
        try {
            // A parse failure is swallowed and leaves null, which tells parseAny to move on to the
            // next pattern.
            date = new SimpleDateFormat(f, locale).parse(value);
        }
        catch (Exception ex) {
        }
        return date;
    }

    private static Date parseAny(String value) {
        try {
            for (int i = 0; i < formats.length; ++i) {
                Date result = tryParse(formats[i], value);
                if (result != null) {
                    return result;
                }
            }
        }
        catch (Exception ex) {
        }
        // Reached when no pattern produced a date.
        throw new CryptoException(202, "Date string is in an unknown format.");
    }

    @Override
	public final String toString() {
        return format2(calendar.getTime(), "MM/dd/yyyy HH:mm:ss");
    }
}
