/*
 * Plain data holder for one user profile, with every value, including age, coordinates and yes/no
 * settings, kept as a public String. Five photo URLs live in separate fields, user_pics0 to
 * user_pics4, rather than in a list. The empty constructor leaves every field null for code that
 * fills them one by one.
 */
package com.brilatec.senpaime;

public class User {
    public String password;
    public String first_name;
    public String last_name;
    public String email;

    public String gender;
    public String age;
    public String location;
    public String coor_lat;
    public String coor_lng;

    public String uid;
    public String about;
    public String watching;
    public String mangas;
    public String cosplay;
    public String attending;

    public String isfacebook;
    public String token;

    public String show_distance;
    public String show_gender;
    public String show_age;

    public String user_pics0;
    public String user_pics1;
    public String user_pics2;
    public String user_pics3;
    public String user_pics4;

    public User() {
        //Empty
    }

    /**
     * Copies its arguments into the matching fields and leaves password and about null. pics must
     * hold at least five entries, or an ArrayIndexOutOfBoundsException is thrown; entries after
     * the fifth are ignored.
     */
    public User(String first_name, String last_name, String email,
                String pics[], String gender,
                String location, String lat, String lng, String age, String uid,
                String show_distance, String show_gender, String show_age,
                String isfacebook, String token, String watching, String mangas,
                String cosplay, String attending) {

        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;

        // Slot order is kept, so pics[0] becomes user_pics0.
        this.user_pics0 = pics[0];
        this.user_pics1 = pics[1];
        this.user_pics2 = pics[2];
        this.user_pics3 = pics[3];
        this.user_pics4 = pics[4];

        this.gender = gender;
        this.location = location;
        this.coor_lat = lat;
        this.coor_lng = lng;
        this.uid = uid;

        this.show_distance = show_distance;
        this.show_gender = show_gender;
        this.show_age = show_age;

        this.isfacebook = isfacebook;
        this.age = age;
        this.token = token;

        this.watching = watching;
        this.mangas = mangas;
        this.cosplay = cosplay;
        this.attending = attending;
    }
}
