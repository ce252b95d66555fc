package com.eltero.eltero.service;

/**
 * Mutable profile and chat-state holder. String fields start empty rather than null. chatId is the
 * only field left null.
 */
public final class MessageDetails
{
    public String accountId = new String();
    public String name = new String();
    public String phone = new String();
    public String email = new String();
    public String address = new String();
    public String city = new String();
    public String country = new String();
    public String avatarUrl = new String();
    public String state = new String();
    public String nickname = new String();
    public String mood = new String();
    public String language = new String();
    public String birthday = new String();
    public String timezone = new String();

    public String chatId;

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
