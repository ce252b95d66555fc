/*
 * Plain holder for one stored message: type and status start at 0, deleted and archived at false,
 * the text and path fields at null, and timestamp at creation time in Unix seconds.
 */
package com.eltero.eltero.service;

public final class MessageRecord
{
    public int type = 0;
    public Boolean deleted = false;
    public Boolean archived = false;
    public int status = 0;
    public String chatSender = null;
    public String recipient = null;
    public String attachmentPath = null;
    public String thumbnailPath = null;
    public String mimeType = null;
    public String title = null;
    public String content = null;
    public String key = null;
    public String description = null;
    public long timestamp = System.currentTimeMillis()/1000;
}
