/*
 * Pairs an image string and a username with an int flag, all set once in the constructor and
 * exposed through public fields and getters.
 */
package com.brilatec.senpaime;

public class UserModel {

    public String mImage;
    public String mUsername;
    public int isAdded;

    public UserModel(String image, String username, int added) {
        mImage = image;
        mUsername = username;
        isAdded = added;
    }

    public String getmImage() { return mImage; }

    public String getmUsername() {
        return mUsername;
    }

    public int getAdded() { return isAdded; }
}
