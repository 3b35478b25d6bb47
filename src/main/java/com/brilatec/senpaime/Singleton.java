/*
 * Holds one eagerly created instance whose public, mutable fields screens read and write directly
 * to share signup and profile state.
 */
package com.brilatec.senpaime;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

public class Singleton {
    /**
     * The instance is created when the class loads, so getInstance never returns null.
     */
    private static Singleton INSTANCE = new Singleton();
    public  String user_pics0;
    public  String user_pics1;
    public  String user_pics2;
    public  String user_pics3;
    public  String user_pics4;
    public  String location;
    public  String coor_lat;
    public  String coor_lng;
    public String isfacebook;
    public String uid;
    public String email;
    public String password;
    public String firstname;
    public String last_name;
    public String gender;
    public String age;
    public String show_distance;
    public String show_gender;
    public String show_age;
    public int count;
    /**
     * bitmap and circle have five slots each, matching user_pics0 to user_pics4 in count, and
     * every slot is null until it is filled.
     */
    public Bitmap bitmap[]={null,null,null,null,null};
    public ImageView []circle = {null,null,null,null,null};
    public int check_data_flag;
    public String currentuser_userid;
    public String currentuser_url;
    public String receiveprofile;
    public int index;
    public ArrayList<User> userarray;
    public int profile_flag=0;
    private Singleton() {
        // userarray starts empty, never null.
        userarray = new ArrayList<>();
    }



    public static Singleton getInstance() { return INSTANCE; }


    public void showdialog(){

    }
}
