/*
 * Plain data for one chat row: the other party's id, a flag whose value 0 makes Adapter show the
 * add button, an image reference passed to Glide, a user name, the last message and a timestamp
 * string.
 */
package com.brilatec.senpaime;

public class Chat {

    public String to_ID;
    public int  flag;
    public String mImage;
    public String mUser;
    public String mMessage;
    public String mTimeStamp;

    /**
     * Leaves every field null and flag at 0.
     */
    public Chat() {
    }

    /**
     * Every constructor that takes arguments starts mTimeStamp at "0".
     */
    public Chat(String id, int flag, String image, String name, String text) {
        this.to_ID = id;
        this.flag = flag;
        this.mImage = image;
        this.mUser = name;
        this.mMessage = text;
        this.mTimeStamp = "0";
    }

    /**
     * Without a message text, mMessage defaults to "No Message".
     */
    public Chat(String id, int flag, String image, String name) {
        this.to_ID = id;
        this.flag = flag;
        this.mImage = image;
        this.mUser = name;
        this.mMessage = "No Message";
        this.mTimeStamp = "0";
    }

    public Chat(String id, int flag) {
        this.to_ID = id;
        this.flag = flag;
        // Image and name default to empty strings, so Adapter shows a blank name and hands Glide
        // an empty source.
        this.mImage = "";
        this.mUser = "";
        this.mMessage = "No Message";
        this.mTimeStamp = "0";
    }

    public int getFlag() {
        return flag;
    }

    public String getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(String stamp) {
        this.mTimeStamp = stamp;
    }

    public String getTo_ID() {
        return to_ID;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public String getmUser() {
        return mUser;
    }

    public void setmUser(String mUser) {
        this.mUser = mUser;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mText) {
        this.mMessage = mText;
    }
}
