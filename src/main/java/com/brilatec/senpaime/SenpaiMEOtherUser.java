/*
 * Serializable holder for another user's data, with fields matching the keys of the user record
 * plus password and token. Setters store values exactly as given. The String getters, apart from
 * getDevice, pass the field through AppData.isNull and return a default when it reports null:
 * mostly "", but "0.0" for coordinates, "0" for isfacebook, and "100", "Men and Women" and "18-45"
 * for the show_ preferences. parseJSON is a static Gson helper that builds a SenpaiMEUser rather
 * than an instance of this class.
 */
package com.brilatec.senpaime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Serializable lets an instance travel in an Intent or Bundle; that only works if the
 * list held in user_pics is serializable too, which the default ArrayList is.
 */
public class SenpaiMEOtherUser implements Serializable {
    private String uid;
    private String email;
    private String password;
    private String first_name;
    private String last_name;
    private String gender;
    private String age;
    private String token;
    /**
     * Starts as an empty list, so getUser_pics returns non-null until setUser_pics replaces it,
     * possibly with null.
     */
    private List<String> user_pics = new ArrayList<>();
    private String location;
    private String coor_lat;
    private String coor_lng;
    private String isfacebook;
    private String show_distance;
    private String show_gender;
    private String show_age;
    private String watching;
    private String mangas;
    private String cosplay;
    private String attending;
    private String about;
    /**
     * Boolean object rather than boolean, so it stays null until set.
     */
    private Boolean isdisabled;
    private String device;

    /**
     * Gson matches JSON keys to SenpaiMEUser field names; a null or empty string returns null, and
     * malformed JSON throws JsonSyntaxException.
     */
    public static SenpaiMEUser parseJSON(String jsonString) {
        Gson gson = new GsonBuilder().create();
        SenpaiMEUser data = gson.fromJson(jsonString, SenpaiMEUser.class);

        return data;
    }

    //SETTER
    public void setUid(String uid) { this.uid = uid; }
    public void setEmail(String email) { this.email = email; }
    public void setPassword(String password) { this.password = password; }
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setAge(String age) { this.age = age; }
    public void setToken(String token) {this.token = token;}
    /**
     * Keeps the caller's list reference itself, so later changes to that list show through this
     * object.
     */
    public void setUser_pics(List<String> user_pics) { this.user_pics = user_pics; }
    public void setLocation(String location) { this.location = location; }
    public void setCoor_lat(String coor_lat) { this.coor_lat = coor_lat; }
    public void setCoor_lng(String coor_lng) { this.coor_lng = coor_lng; }
    public void setIsfacebook(String isfacebook) {this.isfacebook = isfacebook;}
    public void setShow_distance(String show_distance) { this.show_distance = show_distance; }
    public void setShow_gender(String show_gender) {this.show_gender = show_gender;}
    public void setShow_age(String show_age) {this.show_age = show_age;}
    public void setWatching(String watching) {this.watching = watching;}
    public void setMangas(String mangas) {this.mangas = mangas;}
    public void setCosplay(String cosplay) {this.cosplay = cosplay;}
    public void setAttending(String attending) {this.attending = attending;}
    public void setAbout(String about) {this.about = about;}
    public void setIsdisabled(Boolean isdisabled) {this.isdisabled = isdisabled;}
    public void setDevice(String device) {this.device = device;}

    // GETTER
    public String getUid() {
        if (AppData.isNull(this.uid)) return "";
        return this.uid;
    }
    public String getEmail() {
        if (AppData.isNull(this.email)) return "";
        return this.email;
    }
    public String getPassword() {
        if (AppData.isNull(this.password)) return "";
        return this.password;
    }
    public String getFirst_name() {
        if (AppData.isNull(this.first_name)) return "";
        return this.first_name;
    }
    public String getLast_name() {
        if (AppData.isNull(this.last_name)) return "";
        return this.last_name;
    }
    public String getGender() {
        if (AppData.isNull(this.gender)) return "";
        return this.gender;
    }
    public String getAge() {
        if (AppData.isNull(this.age)) return "";
        return this.age;
    }
    public String getToken() {
        if (AppData.isNull(this.token)) return "";
        return this.token;
    }
    /**
     * Returns the stored list itself with no default, so callers can change it and must handle
     * null after setUser_pics(null).
     */
    public List<String> getUser_pics() { return this.user_pics; }
    public String getLocation() {
        if (AppData.isNull(this.location)) return "";
        return this.location;
    }
    /**
     * Coordinates are kept as text; an unset value reads as "0.0", which still parses as a number.
     */
    public String getCoor_lat() {
        if (AppData.isNull(this.coor_lat)) return "0.0";
        return this.coor_lat;
    }
    public String getCoor_lng() {
        if (AppData.isNull(this.coor_lng)) return "0.0";
        return this.coor_lng;
    }

    public String getIsfacebook() {
        if (AppData.isNull(this.isfacebook)) return "0";
        return this.isfacebook;
    }
    public String getShow_distance() {
        if (AppData.isNull(this.show_distance)) return "100";
        return this.show_distance;
    }
    public String getShow_gender() {
        if (AppData.isNull(this.show_gender)) return "Men and Women";
        return this.show_gender;
    }
    public String getShow_age() {
        // An unset age preference reads as "18-45"; values are text in "low-high" form, like the
        // "18-60" written at sign-up.
        if (AppData.isNull(this.show_age)) return "18-45";
        return this.show_age;
    }
    public String getWatching() {
        if (AppData.isNull(this.watching)) return "";
        return this.watching;
    }
    public String getMangas() {
        if (AppData.isNull(this.mangas)) return "";
        return this.mangas;
    }
    public String getCosplay() {
        if (AppData.isNull(this.cosplay)) return "";
        return this.cosplay;
    }
    public String getAttending() {
        if (AppData.isNull(this.attending)) return "";
        return this.attending;
    }
    public String getAbout() {
        if (AppData.isNull(this.about)) return "";
        return this.about;
    }
    /**
     * Unlike the String getters above, these two apply no default and return null when the field
     * is unset.
     */
    public Boolean getIsdisabled() {
        return this.isdisabled;
    }
    public String getDevice() {
        return this.device;
    }
}
