/*
 * Holds app-wide state in one lazily created instance: the signed-in user's profile, a list of
 * other users, and the last known coordinates and location text. App.onCreate calls
 * initAppDataInstance, which also creates an empty login user. If getInstance has to create the
 * instance itself, loginUser stays null until setLoginUser is called.
 */
package com.brilatec.senpaime;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

/**
 * A singleton class for storing and getting data for everywhere in the APP.
 */

public class AppData {

    private static AppData mInstance = null;
    private Context mContext;

    private SenpaiMEUser loginUser;
    private ArrayList<SenpaiMEOtherUser> otherUsersArray = new ArrayList<>();

    public String toID = "123";
    public int card_Count = 0;

    /**
     * Coordinates are kept as text, and "0.0" and "Unknown" remain until a setter replaces them.
     */
    public String m_coor_lat = "0.0";
    public String m_coor_lng = "0.0";
    public String m_location = "Unknown";

    public void setM_coor_lat(String value) {m_coor_lat = value;};
    public String getM_coor_lat() {return m_coor_lat;};
    public void setM_coor_lng(String value) {m_coor_lng = value;};
    public String getM_coor_lng() {return m_coor_lng;};
    public void setM_location(String value) {m_location = value;};
    public String getM_location() {return m_location;};

    public static void initAppDataInstance(Context context) {

        // Only the first call creates the instance, and later calls keep the existing one with its
        // original context.
        if(AppData.isNull(mInstance)) {

            mInstance = new AppData();
            mInstance.mContext = context;
            mInstance.loginUser = new SenpaiMEUser();
        }
    }

    public static boolean isNull(Object object) {

        return object == null;
    }

    //get appdata hanlder instance
    public static AppData getInstance() {

        if (AppData.isNull(mInstance)) {
            synchronized (AppData.class) {
                mInstance = new AppData();
                mInstance.mContext = App.getInstance();
            }
        }
        return mInstance;
    }

    //get user associated id with FireBase
    public String getUID() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            return FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Null means no Firebase user is signed in.
        return null;
    }

    public ArrayList<SenpaiMEOtherUser> getOtherUsersArray() {
        return otherUsersArray;
    }

    public void setOtherUsersArray(ArrayList<SenpaiMEOtherUser> otherUsersArray) {
        // The caller's list is stored by reference, so later changes to that list show through
        // here.
        this.otherUsersArray = otherUsersArray;
    }

    public SenpaiMEOtherUser getOtherUser(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size minus one.
        return otherUsersArray.get(index);
    }
    public void setOtherUser(SenpaiMEOtherUser user) {
        // Appends without checking for an existing entry, so the same user can be added twice.
        otherUsersArray.add(user);
    }

    // set and get login user info
    public void setLoginUser(SenpaiMEUser user) {
        loginUser = user;
    }
    public SenpaiMEUser getLoginUser() {
        return loginUser;
    }

    //logout
    public void logout() {

        // Signing out is skipped when nobody is signed in, and loginUser and the other-users list
        // are left unchanged either way.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }
}
