/*
 * Builds iCalendar text in a buffer, driven by named configuration keys. A key without a value
 * reads a setting, a key with one stores it, and unmatched keys go to the superclass. A calendar
 * is made by StartCalendar, which clears the buffer and writes the header and an optional
 * time-zone block. Any number of BuildEvent calls then each append one component from the event
 * fields, and EndCalendar closes and returns the text. StartCalendar must come before BuildEvent
 * or RecurrenceExceptionDatesAttrs, because only it creates the recurrence object they read.
 */
package crypto;

import java.util.Vector;

public final class ICalendarEvent extends WebDavResource
{
    
    private String productId;
    
    private String serverProductId;
    
    private String version;
    
    private String serverVersion;
    
    private String url;
    
    /**
     * Read and written through the DebugTrace key as the strings True and False.
     */
    boolean debugTrace;
    
    private boolean expandRecurring;
    
    /**
     * Holds the calendar text between StartCalendar and EndCalendar; only StartCalendar clears it.
     */
    private TextBuffer calendar = new TextBuffer();

    private String uid;

    /**
     * Selects the component that writeEvent writes: 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 rejected with
     * error 222, and any other value VEVENT.
     */
    private int eventType;

    private String summary;

    private String description;

    private String dtStamp;

    private String dtStart;

    private String dtEnd;
    
    private String duration;

    private String lastModified;

    private String location;
    
    private String categories;
    
    /**
     * Written on every event, even when 0, because writeIntProperty turns 0 into the non-empty
     * text "0"; sequence below behaves the same.
     */
    private int priority;
    
    private int sequence;
    
    private String status;
    
    private String classification;

    private String transparency;
    
    /**
     * Supplies the RDATE, EXDATE, EXRULE, RECURRENCE-ID and RRULE lines. It is created by
     * StartCalendar when still null and then kept, so its values carry over into later calendars.
     */
    private RecurrenceInfo recurrence;
    
    private String attendee;

    private String organizer;
    
    private String completed;
    
    private String created;

    private String dueDate;

    private String dueDateParams;
    
    /**
     * When non-null, each of its string fields is read with length(), so none may be null.
     */
    private TimeZoneInfo timeZone;
    
    /**
     * Holds CustomProperty elements; alarms below holds CalendarAlarm elements. writeEvent creates
     * both empty when they are still null.
     */
    private Vector extraProperties;
    
    private Vector alarms;
    
    /****************************************/
    /* Configuration methods and properties */
    /****************************************/

    @Override
    protected final String applyConfig(ConfigProperty p)
    {

        // Setter branches fall through and return this empty string, getters return early, and
        // unmatched keys replace it with the superclass result.
        String retVal = "";

        if (p.matchesKey("FullRequest"))
        {
            // Joins the sent header bytes and the recorded request bytes as one text.
            return Base64Codec.bytesToTrimmedString(sentHeaders) + Base64Codec.bytesToTrimmedString(requestTrace.toByteArray());
        } 
        else if (p.matchesKey("FullResponse"))
        {
            // build the response into a string from the components
            return statusLine + "\r\n" + headerTrace.toString() + "\r\n" + Base64Codec.bytesToTrimmedString(bodyTrace.toByteArray());
        }
        else if (p.matchesKey("Version"))
        {
            // This key and the next three read their field when given no value and store p.value
            // otherwise.
            if (p.valueless)
                return version;
            else
                version = p.value;
        }
        else if (p.matchesKey("ServerVersion"))
        {
            if (p.valueless)
                return serverVersion;
            else
                serverVersion = p.value;
        }
        else if (p.matchesKey("ProductId"))
        {
            if (p.valueless)
                return productId;
            else
                productId = p.value;
        }
        else if (p.matchesKey("ServerProductId"))
        {
            if (p.valueless)
                return serverProductId;
            else
                serverProductId = p.value;
        }
        else if (p.matchesKey("DebugTrace"))
        {
            // Booleans are reported as True or False and parsed with getBoolean.
            if (p.valueless)
                return debugTrace ? "True" : "False";
            else
                debugTrace = p.getBoolean();
        }
        else if (p.matchesKey("AuthScheme"))
        {
            // Reads the scheme through getAuthScheme2 but writes it through setAuthType, as an
            // integer.
            if (p.valueless)
                return "" + super.getAuthScheme2();
            else
                super.setAuthType(p.getInt());
        }
        else if (p.matchesKey("ExpandRecurringEvents"))
        {
            if (p.valueless)
                return expandRecurring ? "True" : "False";
            else
                expandRecurring = p.getBoolean();
        }
        else if (p.matchesKey("DueDate"))
        {
            if (p.valueless)
                return dueDate;
            // Setting a due date also resets its parameter text to empty.
            dueDate = p.value;
            dueDateParams = "";
        }
        else if (p.matchesKey("StartCalendar"))
        {
            if (p.valueless)
            {
                // Clearing first drops the text of any earlier calendar, including its END line.
                // The content type is also set to text/calendar here.
                calendar.clear();

                // begin: vcalendar
                if (recurrence == null) recurrence = new RecurrenceInfo();
                contentType = "text/calendar";
                writeProperty(calendar, "BEGIN", "VCALENDAR");
                writeProperty(calendar, "PRODID", productId);
                writeProperty(calendar, "VERSION", version);

                // optional tags
                if (timeZone != null)
                {
                    TimeZoneInfo l = timeZone;

                    // Test to see if anything in the tag was set.
                    boolean doText = false;
                    // doText becomes true if any one of the fourteen time-zone fields is
                    // non-empty.
                    doText |= l.tzid.length() > 0;
                    doText |= l.lastModified.length() > 0;
                    doText |= l.tzUrl.length() > 0;
                    doText |= l.tzOther.length() > 0;
                    doText |= l.standardStart.length() > 0;
                    doText |= l.standardRule.length() > 0;
                    doText |= l.standardOffsetFrom.length() > 0;
                    doText |= l.standardOffsetTo.length() > 0;
                    doText |= l.standardName.length() > 0;
                    doText |= l.daylightStart.length() > 0;
                    doText |= l.daylightRule.length() > 0;
                    doText |= l.daylightName.length() > 0;
                    doText |= l.daylightOffsetTo.length() > 0;
                    doText |= l.daylightOffsetFrom.length() > 0;

                    // Stays empty when no time-zone field is set, so the append below then adds
                    // nothing.
                    String vTimeZone = "";
                    if (doText)
                    {
                        TextBuffer tx1 = new TextBuffer();
                        writeProperty(tx1, "BEGIN", "VTIMEZONE");
                        writeProperty(tx1, "TZID", l.tzid);
                        writeProperty(tx1, "LAST-MODIFIED", l.lastModified);
                        writeProperty(tx1, "TZURL", l.tzUrl);
                        // Free-form extra time-zone text is appended as is, not as a NAME:VALUE
                        // line.
                        tx1.append(Base64Codec.ensureTrailingCrlf(l.tzOther));

                        // If anyone of the standard values is set, include
                        // the standard timezone
                        if (l.standardStart.length() > 0 || l.standardRule.length() > 0 || l.standardOffsetFrom.length() > 0 || l.standardOffsetTo.length() > 0
                                || l.standardName.length() > 0)
                        {
                            // The STANDARD and DAYLIGHT blocks are each written only if one of
                            // their own five fields is set. Empty properties inside them are
                            // dropped by writeRawProperty.
                            writeProperty(tx1, "BEGIN", "STANDARD");
                            writeProperty(tx1, "DTSTART", l.standardStart);
                            writeProperty(tx1, "RRULE", l.standardRule);
                            writeProperty(tx1, "TZOFFSETFROM", l.standardOffsetFrom);
                            writeProperty(tx1, "TZOFFSETTO", l.standardOffsetTo);
                            writeProperty(tx1, "TZNAME", l.standardName);
                            writeProperty(tx1, "END", "STANDARD");
                        }

                        // If anyone of the daylight values is set, include
                        // the daylight timezone
                        if (l.daylightStart.length() > 0 || l.daylightRule.length() > 0 || l.daylightOffsetFrom.length() > 0 || l.daylightOffsetTo.length() > 0
                                || l.daylightName.length() > 0)
                        {
                            writeProperty(tx1, "BEGIN", "DAYLIGHT");
                            writeProperty(tx1, "DTSTART", l.daylightStart);
                            writeProperty(tx1, "RRULE", l.daylightRule);
                            writeProperty(tx1, "TZOFFSETFROM", l.daylightOffsetFrom);
                            writeProperty(tx1, "TZOFFSETTO", l.daylightOffsetTo);
                            writeProperty(tx1, "TZNAME", l.daylightName);
                            writeProperty(tx1, "END", "DAYLIGHT");
                        }

                        // End the TimeZone
                        writeProperty(tx1, "END", "VTIMEZONE");
                        vTimeZone = tx1.getText();
                    }
                    calendar.append(vTimeZone);
                }
            }
        }
        else if (p.matchesKey("BuildEvent"))
        {
            // A value given with BuildEvent is ignored, and nothing is built.
            if (p.valueless)
                writeEvent(calendar);
        }        
        else if (p.matchesKey("EndCalendar"))
        {
            if (p.valueless)
            {
                // The buffer is not cleared here, so calling EndCalendar again adds a second END
                // line to the same text.
                writeProperty(calendar, "END", "VCALENDAR");
                return calendar.getText();
            }
        } 
        else if (p.matchesKey("RecurrenceExceptionDatesAttrs"))
        {
            // Sets the comma-separated parameter list that writeListProperty pairs item by item
            // with the EXDATE values.
            if (p.valueless) return recurrence.exDateAttrs;
            recurrence.exDateAttrs = p.value;
        } 
        else retVal = super.applyConfig(p);

        return retVal;
    }

    /**
     * Appends one BEGIN/END component to out, built from the event fields, then its alarms, then
     * its extra properties. String fields that are null or empty produce no line, while PRIORITY,
     * SEQUENCE and each alarm's REPEAT are always written.
     */
    private void writeEvent(TextBuffer out)
    {
        String comp;

        switch (eventType)
        {
        case 0:
            comp = "VEVENT";
            break;
        case 1:
            comp = "VTODO";
            break;
        case 2:
            comp = "VJOURNAL";
            break;
        case 3:
            // Thrown before anything is written, so out is unchanged for this type.
            throw new CryptoException(222, "You cannot Put VFREEBUSY events.");
        default:
            comp = "VEVENT";
            break;
        }

        // write the tags to the calendar object
        writeProperty(out, "BEGIN", comp);
        writeProperty(out, "UID", uid);
        writeProperty(out, "DTSTAMP", dtStamp);
        writeProperty(out, "DTSTART", dtStart);

        // Attendees may be a comma-separated list; each becomes its own ATTENDEE line with no
        // parameters.
        writeListProperty(out, "ATTENDEE", attendee, "");
        writeProperty(out, "CATEGORIES", categories);
        writeProperty(out, "CLASS", classification);
        writeProperty(out, "COMPLETED", completed);
        writeProperty(out, "CREATED", created);
        writeProperty(out, "DESCRIPTION", description);
        writeProperty(out, "DURATION", duration);
        writeProperty(out, "DUE", dueDate);
        writeProperty(out, "DTEND", dtEnd);
        writeProperty(out, "LAST-MODIFIED", lastModified);
        writeProperty(out, "LOCATION", location);
        writeProperty(out, "ORGANIZER", organizer);
        writeIntProperty(out, "PRIORITY", priority);
        writeProperty(out, "RDATE", recurrence.rDate);

        // EXDATE is taken into recurrance descriptor
        writeListProperty(out, "EXDATE", recurrence.exDate, recurrence.exDateAttrs);

        writeProperty(out, "EXRULE", recurrence.exRule);
        writeProperty(out, "RECURRENCE-ID", recurrence.recurrenceId);
        writeProperty(out, "RRULE", recurrence.rRule);
        writeIntProperty(out, "SEQUENCE", sequence);
        writeProperty(out, "STATUS", status);
        writeProperty(out, "SUMMARY", summary);
        writeProperty(out, "TRANSP", transparency);
        writeProperty(out, "URL", url);

        // initialize the Vectors
        if (alarms == null) alarms = new Vector();
        // Creating both lists when missing lets the loops below run for an event that never had
        // alarms or extra properties.
        if (extraProperties == null) extraProperties = new Vector();

        // add all the alarms
        for (int i = 0; i < alarms.size(); i++)
        {
            // Each element is cast to CalendarAlarm, so any other type in alarms raises
            // ClassCastException.
            CalendarAlarm alarm = (CalendarAlarm) alarms.elementAt(i);
            
            String valarm = "";
            // Action 0 adds no text and skips every alarm check.
            if (alarm.action == 0)    valarm = "";
            else {
                // Check that all the rules are met.
                if (alarm.trigger.length() == 0)
                    throw new CryptoException(702, "A Trigger is required for each alarm.");
                
                // Duration and repeat are valid only together. A duration with repeat 0, or a
                // repeat above 0 without a duration, fails with error 703.
                if (alarm.duration.length() > 0 && alarm.repeat == 0)
                        throw new CryptoException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
                if (alarm.duration.length() == 0 && alarm.repeat > 0)
                        throw new CryptoException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
            
                String params = "";
                // The attachment type becomes an FMTTYPE parameter, used only on the ATTACHMENT
                // lines below.
                if (alarm.attachmentType.length() > 0) params =     "FMTTYPE=" + alarm.attachmentType.trim();
                
                // The alarm is assembled in its own buffer, so an invalid action adds none of its
                // lines. Event lines already appended to out stay there.
                TextBuffer seg = new TextBuffer();

                // Write the alarm
                writeProperty(seg, "BEGIN", "VALARM");

                writeProperty(seg, "TRIGGER", alarm.trigger);
                writeProperty(seg, "DURATION", alarm.duration);
                // REPEAT is always written, as REPEAT:0 when unset.
                writeIntProperty(seg, "REPEAT", alarm.repeat);
            
                switch (alarm.action)
                {
                case 1:
                        // audio
                        writeProperty(seg, "ACTION", "AUDIO");
                        writeRawProperty(seg, "ATTACHMENT", alarm.attachment, params);
                        break;

                case 2:
                        // display
                        writeProperty(seg, "ACTION", "DISPLAY");
                        writeProperty(seg, "DESCRIPTION", alarm.description);
                        break;

                case 3:
                        // email
                        writeProperty(seg, "ACTION", "EMAIL");
                        writeProperty(seg, "SUMMARY", alarm.summary);
                        writeProperty(seg, "DESCRIPTION", alarm.description);
                        writeProperty(seg, "ATTENDEE", alarm.attendee);
                        writeRawProperty(seg, "ATTACHMENT", alarm.attachment, params);
                        break;

                default:
                        throw new CryptoException(222, "Invalid action encountered when building an alarm.");
                }
            
                writeProperty(seg, "END", "VALARM");
                valarm = seg.getText();
            }
            
            // The empty valarm of an action-0 alarm appends nothing.
            out.append(valarm);
        }

        // add the extra properties
        for (int i = 0; i < extraProperties.size(); i++)
        {
            // Extra properties are written raw, with their own name and parameters, after all
            // alarms and just before the END line; their params must be non-null.
            CustomProperty prop = (CustomProperty) extraProperties.elementAt(i);
            writeRawProperty(out, prop.name, prop.value, prop.params);
        }

        writeProperty(out, "END", comp);
    }

    /**
     * Example: PRIORITY 5 gives PRIORITY:5 followed by CRLF, and 0 gives PRIORITY:0 rather than no
     * line.
     */
    private static void writeIntProperty(TextBuffer out, String property, int value)
    {
        writeRawProperty(out, property, "" + value, "");
    }

    private static void writeProperty(TextBuffer out, String property, String str)
    {
        // Little wrapper to write a line to a buffer.
        writeRawProperty(out, property, str, "");
    }

    /**
     * Writes one line per comma-separated item, pairing the n-th item with the n-th
     * comma-separated parameter. Example: list A,B with params P,Q gives EXDATE;P:A and
     * EXDATE;Q:B. The last item takes all remaining parameter text, so list A with params P,Q
     * gives EXDATE;P,Q:A. A comma at position 0 is not a separator, so such a list is written as
     * one item.
     */
    private static void writeListProperty(TextBuffer out, String property, String list, String params)
    {
        // add each element in the list seperate to the output
        if (list != null && list.length() > 0)
        {
            int idx = 0;

            while (true)
            {
                String item, restList, restParams;
                int offs = list.indexOf(",");
                if (offs > 0)
                {
                    item = list.substring(0, offs);
                    restList = list.substring(offs + 1);

                    // peel params
                    idx = params.indexOf(",");
                    // When no comma is left in params, this item takes all of params and every
                    // later item gets none.
                    if (idx >= 0)
                    {
                        restParams = params.substring(idx + 1);
                        params = params.substring(0, idx);
                    } else
                        restParams = "";
                } else
                {
                    item = list;
                    restList = "";
                    restParams = "";
                }

                // write the element to the output
                writeRawProperty(out, property, item, params);

                // divide the list and dispatch
                if (offs <= 0) return;
                list = restList;
                params = restParams;
            }
        }
    }

    /**
     * Writes NAME;PARAMS:VALUE followed by CRLF and leaves out ;PARAMS when params is empty.
     * Example: LOCATION with value Room 1 and no params gives LOCATION:Room 1. A null or empty
     * value writes nothing, so unset fields leave no line; params must be non-null.
     */
    private static void writeRawProperty(TextBuffer out, String property, String value, String params)
    {
        // skip empty values
        if (value == null || value.length() <= 0) return;

        // write tag
        out.append(property);
        // write params if they exist
        if (params.length() > 0) out.append(";" + params);
        out.append(":" + value + "\r\n");
    }

    /**************************************/
    /* Method and state for event handler */
    /**************************************/
    private ClientEventListener eventListener2;


    /**
     * Reports progress to the per-event buffer only when a listener is set; eventId must index
     * buffers. The data always reaches the superclass.
     */
    @Override
    public final void onData(int eventId, long n, byte[] b) {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
            buffers[eventId].percentDone(n);
        }
        super.onData(eventId, n, b);
    }

    @Override
    public final void logNumbered(int eventId, String msg) {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void onTrace(String e, int n, String msg) {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void onErrorCode(int force, String msg) {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    /**
     * Calls the superclass before the listener check, whereas onData reports progress first.
     */
    @Override
    public final void onCloseStatus(int force, String msg) {
        super.onCloseStatus(force, msg);
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void notifyHeaderRead() {
        if (eventListener2 != null && output == null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void completeConnection() {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void waitForMainThread() {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void notifyCookie() {
        if (eventListener2 != null && output == null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void notifyRedirect() {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    @Override
    public final void notifyStatus() {
        if (eventListener2 != null) {
            ClientEventListener listener = eventListener2;
        }
    }

    /**
     * Returns the same url field that writeEvent writes as the URL property.
     */
    @Override
    public final String getLastUrl() {
        return url;
    }

}
