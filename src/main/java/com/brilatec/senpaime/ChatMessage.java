/*
 * Plain data holder for one chat message. The constructor fills all six fields and the setters
 * replace them one at a time. Only content, sender and timestamp have getters for the chat screens
 * to read.
 */
package com.brilatec.senpaime;

/**
 * One chat message. setValue stores it under conversations/<chat_id>/<key> by its field names,
 * which are the keys ChatActivity reads back. timestamp is in seconds.
 */
public class ChatMessage {

    private String content;
    private String fromID;
    /**
     * ChatTest expects a message that has just been sent to be stored with this set to false.
     */
    private Boolean isRead;
    private Long timestamp;
    private String toID;
    private String type;

    /**
     * No argument is checked for null; callers supply every value, for example type "text" in the
     * tests.
     */
    public ChatMessage(String content, String fromID, Boolean isRead, Long timestamp, String toID, String type) {
        this.content = content;
        this.fromID = fromID;
        this.isRead = isRead;
        this.timestamp = timestamp;
        this.toID = toID;
        this.type = type;
    }

    public void setContent(String content) { this.content = content; }
    public void setFromID(String fromID) { this.fromID = fromID; }
    public void setisRead(Boolean isRead) { this.isRead = isRead; }
    public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
    public void setToID(String toID) { this.toID = toID; }
    public void setType(String type) { this.type = type; }

    public String getContent() { return content; }
    public String getFromID() { return fromID; }
    public Long getTimestamp() { return timestamp; }
}
