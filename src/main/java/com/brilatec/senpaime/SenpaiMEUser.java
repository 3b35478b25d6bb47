/*
 * Holds one user's profile as a Serializable bean that parseJSON fills from JSON with Gson. The
 * setters store values exactly as given. Most string getters ask AppData.isNull about the field
 * and, when it says yes, return a fallback instead of the stored value. The fallbacks are empty
 * text for profile fields, "0.0" for coordinates, "0" for the facebook flag, and fixed preferences
 * for distance, gender and age range. getUser_pics, getIsdisabled and getDevice return the raw
 * field with no fallback, so callers of those three must handle whatever was stored.
 */
package com.brilatec.senpaime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SenpaiMEUser implements Serializable{

    private String uid;
    private String email;
    private String password;
    private String first_name;
    private String last_name;
    private String gender;
    private String age;
    private String token;
    /**
     * Starts as an empty list, but a user_pics array in the parsed JSON or a call to setUser_pics
     * replaces it, and setUser_pics stores whatever it is given, null included.
     */
    private List<String> user_pics = new ArrayList<String>();

    private String location;
    /**
     * Coordinates are kept as strings, not numbers, and travel that way to and from the settings
     * screen and the database.
     */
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
     * Boxed, so it stays null when the JSON has no isdisabled key; getIsdisabled passes that null
     * through unchanged.
     */
    private Boolean isdisabled;
    private String device;

    /**
     * A default Gson matches JSON keys to fields by their exact Java names, so keys must be
     * spelled like first_name or coor_lat. Keys with no matching field are ignored, and missing
     * keys leave the field at its initial value. Malformed JSON makes fromJson throw.
     */
    public static SenpaiMEUser parseJSON(String json)
    {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, SenpaiMEUser.class);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_pics(List<String> user_pics) {
        this.user_pics = user_pics;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCoor_lat(String coor_lat) {
        this.coor_lat = coor_lat;
    }

    public void setCoor_lng(String coor_lng) {
        this.coor_lng = coor_lng;
    }

    public void setIsfacebook(String isfacebook) {
        this.isfacebook = isfacebook;
    }

    public void setShow_distance(String show_distance) {
        this.show_distance = show_distance;
    }

    public void setShow_gender(String show_gender) {
        this.show_gender = show_gender;
    }

    public void setShow_age(String show_age) {
        this.show_age = show_age;
    }

    public void setWatching(String watching) {
        this.watching = watching;
    }

    public void setMangas(String mangas) {
        this.mangas = mangas;
    }

    public void setCosplay(String cosplay) {
        this.cosplay = cosplay;
    }

    public void setAttending(String attending) {
        this.attending = attending;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setIsdisabled(Boolean isdisabled) {
        this.isdisabled = isdisabled;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Like the text getters after it, this returns "" instead of the stored uid whenever
     * AppData.isNull accepts the value.
     */
    public String getUid() {
        if(AppData.isNull(uid)) return "";
        return uid;
    }

    public String getEmail() {
        if(AppData.isNull(email)) return "";
        return email;
    }

    public String getPassword() {
        if(AppData.isNull(password)) return "";
        return password;
    }

    public String getFirst_name() {
        if(AppData.isNull(first_name)) return "";
        return first_name;
    }

    public String getLast_name() {
        if(AppData.isNull(last_name)) return "";
        return last_name;
    }

    public String getGender() {
        if(AppData.isNull(gender)) return "";
        return gender;
    }

    public String getAge() {
        if(AppData.isNull(age)) return "";
        return age;
    }

    public String getToken() {
        if(AppData.isNull(token)) return "";
        return token;
    }

    public List<String> getUser_pics() {
        return user_pics;
    }

    public String getLocation() {
        if(AppData.isNull(location)) return "";
        return location;
    }

    /**
     * The fallback "0.0" keeps the result in numeric form, so a user with no stored latitude reads
     * as "0.0" rather than empty text.
     */
    public String getCoor_lat() {
        if(AppData.isNull(coor_lat)) return "0.0";
        return coor_lat;
    }

    public String getCoor_lng() {
        if(AppData.isNull(coor_lng)) return "0.0";
        return coor_lng;
    }

    public String getIsfacebook() {
        if(AppData.isNull(isfacebook)) return "0";
        return isfacebook;
    }

    /**
     * The fallback "100" equals the distance bar's maximum in SettingActivity. There reloadView
     * shows it as "100+ mi" and passes it to Integer.valueOf, so any stored value must also be an
     * integer string.
     */
    public String getShow_distance() {
        if(AppData.isNull(show_distance)) return "100";
        return show_distance;
    }

    public String getShow_gender() {
        if(AppData.isNull(show_gender)) return "Men and Women";
        return show_gender;
    }

    /**
     * The fallback "18-45" has the start-end form that SettingActivity.reloadView splits on "-"
     * into its two age thumbs, here 18 and 45.
     */
    public String getShow_age() {
        if(AppData.isNull(show_age)) return "18-45";
        return show_age;
    }

    public String getWatching() {
        if(AppData.isNull(watching)) return "";
        return watching;
    }

    public String getMangas() {
        if(AppData.isNull(mangas)) return "";
        return mangas;
    }

    public String getCosplay() {
        if(AppData.isNull(cosplay)) return "";
        return cosplay;
    }

    public String getAttending() {
        if(AppData.isNull(attending)) return "";
        return attending;
    }

    public String getAbout() {
        if(AppData.isNull(about)) return "";
        return about;
    }

    /**
     * No fallback: returns null when the flag was never set or was missing from the parsed JSON.
     */
    public Boolean getIsdisabled() {
        return isdisabled;
    }

    public String getDevice() {
        return device;
    }

}
