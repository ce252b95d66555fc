package com.eltero.eltero.service;

/**
 * One message stanza: what MessageXml.buildXml writes and parseMessage reads (to, from, id, type,
 * body, avatar file, the jabber:x:event flags, group activity, invite and delay). String fields
 * start empty rather than null, except id and those filled only by parsing.
 */
public final class MessageDetails
{
    public String from = new String();
    public String to = new String();
    public String body = new String();
    public String email = new String();
    public String type = new String();
    public String city = new String();
    public String country = new String();
    public String avatarUrl = new String();
    public String state = new String();
    public String nickname = new String();
    public String mood = new String();
    public String language = new String();
    public String birthday = new String();
    public String avatarFile = new String();

    public String id;

    public String toName;
    public String fromName;
    public String domain;
    public String bothway;
    public String subject;
    public String activity;
    public String command;
    public String member;
    public String memberType;
    public String inviteFrom;
    public String inviteReason;
    public String statusCode;
    /** 1 chat, 0 normal or avatar, 2 group, 99 error (from the type attribute). */
    public int messageKind;
    public boolean offline;
    public boolean delivered;
    public boolean displayed;
    public boolean composing;
    /** Time of a delayed (offline) message in Unix seconds; 0 when not delayed. */
    public long delayEpoch;

    public int level = 3;
    public boolean muted = false;
    public boolean blocked = false;
    public boolean hidden = false;
    public boolean pinned = false;
    public long lastSeen = System.currentTimeMillis()/1000; // UNIX time in seconds.
    public String lastMessage = new String();
    public String lastAction = new String();

    public String extra = new String();
    public String extraInfo = new String();
}
