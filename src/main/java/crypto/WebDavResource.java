/*
 * An HTTP connection that keeps a resizable list of properties and a capped list of pending
 * NameRecord entries, plus a MaxResources setting and strings for the file name and extra headers.
 * Body data arriving on channel 1 goes to a multistatus parser when resourceType is 1 and the
 * status code starts with "2". onStateChanged finishes that parser before the base class handles
 * the change.
 */
package crypto;

import java.util.Vector;

public class WebDavResource extends HttpConnection {
   private static final String[] ACTION_NAMES = new String[]{"", "set", "remove"};
   protected String label;
   private Vector properties = new Vector();
   private Vector pendingEntries = new Vector();
   private DavMultiStatusParser outputWriter;
   private String displayName;
   /**
    * Read by addEntry: -1 means no limit, 0 rejects every entry, and a positive value caps the
    * size of pendingEntries.
    */
   private int maxResources;
   protected Vector children;
   public boolean enabled;
   private Marker listener;
   private int resourceType;

   public final Vector getNamespaces() {
      return this.children;
   }

   final void clearProperties() {
      this.properties.clear();
   }

   public final int getPropertyCount() {
      return this.properties.size();
   }

   public final void checkResponseStatus() {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   protected String applyConfig(ConfigProperty property) {
      // With a value, the "MaxResources" key stores it as an int and returns an empty string.
      // Without a value it returns the current setting as text, for example "50". Any other key
      // goes to the base class.
      if(property.matchesKey("MaxResources")) {
         String result;
         if(!property.valueless) {
            this.maxResources = property.getInt();
            result = "";
         } else {
            result = "" + this.maxResources;
         }

         return result;
      } else {
         return super.applyConfig(property);
      }
   }

   @Override
   public void onData(int channel, long count, byte[] data) {
      // Progress updates and parsing both happen only while a listener is set; progress is
      // recorded for every channel before the channel 1 test.
      if(this.listener != null) {
         Marker marker = this.listener;
         this.buffers[channel].percentDone(count);
         if(channel == 1) {
            try {
               // A CryptoException from the parser is passed to onError, while one from reading
               // the status code ends the call without reporting.
               if(this.resourceType == 1 && this.getStatusCode(this.statusLine).startsWith("2")) {
                  try {
                     String text = Base64Codec.bytesToTrimmedString(data);
                     this.outputWriter.feedString(text);
                  } catch (CryptoException e) {
                     this.onError(e);
                  }
               }
            } catch (CryptoException ignored) {
               return;
            }

         }
      }
   }

   @Override
   public void logNumbered(int number, String message) {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void onTrace(String source, int level, String message) {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   public final void addEntry(String first, String second, String third, String fourth, String fifth, String sixth) {
      // Entries over the cap are dropped without notice. With maxResources 3 and three entries
      // pending, a fourth call adds nothing, while -1 always adds.
      if(this.maxResources == -1 || this.maxResources > 0 && this.pendingEntries.size() < this.maxResources) {
         NameRecord record = new NameRecord(first, second, third, fourth, fifth, sixth);
         this.pendingEntries.addElement(record);
      }

      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public final void onStateChanged(boolean state) {
      // The parser, if one exists, is finished before the base class sees the state change.
      if(this.outputWriter != null) {
         this.outputWriter.finish();
      }

      super.onStateChanged(state);
   }

   @Override
   public final String getFileName() {
      return this.label;
   }

   @Override
   public final void setFileName(String fileName) {
      // The write is made while holding lock, but getFileName reads label without taking it.
      synchronized(this.lock) {
         this.label = Base64Codec.nullToEmpty(fileName);
      }
   }

   @Override
   public void onErrorCode(int code, String message) {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   /**
    * Indexes outside 0 to size minus 1 throw error 202. A null slot is filled with a new
    * NameRecord and kept, so later calls with that index return the same object.
    */
   public final DavProperty processBody(int index) {
      if(index >= 0 && index < this.properties.size()) {
         if(this.properties.elementAt(index) == null) {
            this.properties.setElementAt(new NameRecord(), index);
         }

         return (DavProperty)this.properties.elementAt(index);
      } else {
         throw new CryptoException(202, "Invalid DAVPropertyIndex.");
      }
   }

   @Override
   public void onCloseStatus(int code, String reason) {
      super.onCloseStatus(code, reason);
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void notifyHeaderRead() {
      if(this.listener != null && this.output == null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public final void setOtherHeaders(String headers) {
      // The headers are kept in displayName after passing through ensureTrailingCrlf, and
      // getOtherHeaders returns that stored form.
      this.displayName = Base64Codec.ensureTrailingCrlf(headers);
   }

   /**
    * Resizes properties to size and keeps the existing elements. Shrinking drops the tail; growing
    * appends new DavProperty objects, so going from 2 to 5 adds three.
    */
   final void handleRedirect(int size) {
      if(size <= this.properties.size()) {
         this.properties.setSize(size);
      } else {
         for(int index = this.properties.size(); index < size; ++index) {
            this.properties.addElement(new DavProperty());
         }
      }

   }

   @Override
   public void completeConnection() {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void waitForMainThread() {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void notifyCookie() {
      if(this.listener != null && this.output == null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void notifyRedirect() {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public void notifyStatus() {
      if(this.listener != null) {
         Marker marker = this.listener;
      }

   }

   @Override
   public final String getOtherHeaders() {
      return this.displayName;
   }
}
