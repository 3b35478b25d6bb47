/*
 * Holds one user's profile and settings as 25 String fields, with a constructor that fills every
 * field at once and a plain getter and setter for each field. Because it is Serializable and every
 * field is a String, an instance can be placed in an Intent extra or a Bundle without extra work.
 * Numeric values such as age and the coordinates are kept as text, so callers must parse them. No
 * method checks or changes its input, and null or empty strings are stored exactly as given.
 */
package com.brilatec.senpaime;

import java.io.Serializable;

public class SignedUser implements Serializable {
    private String uid;
    private String email;
    private String password;
    private String first_name;
    private String last_name;
    private String gender;
    /**
     * age is text, for example "24", not a number. Parse it before comparing or doing arithmetic.
     */
    private String age;
    private String token;
    /**
     * Five fixed picture slots, numbered 0 to 4 in their names rather than held in an array. Code
     * that walks all pictures must call each of the five getters by name.
     */
    private String user_pics0;
    private String user_pics1;
    private String user_pics2;
    private String user_pics3;
    private String user_pics4;
    private String location;
    /**
     * Latitude and longitude are stored as strings. A caller that needs arithmetic must parse
     * them, for example Double.parseDouble(getCoor_lat()), which throws on null or on non-numeric
     * text.
     */
    private String coor_lat;
    private String coor_lng;
    /**
     * isfacebook is a String, not a boolean, so any check on it is a string comparison.
     */
    private String isfacebook;
    /**
     * The three show_* settings are also plain strings, so values such as a distance or age limit
     * are stored as text.
     */
    private String show_distance;
    private String show_gender;
    private String show_age;
    private String watching;
    private String mangas;
    private String cosplay;
    private String attending;
    private String about;

    /**
     * All 25 parameters are Strings in the same order as the field declarations above. Passing two
     * of them in the wrong order still compiles, so match the order carefully. There is no
     * no-argument constructor, so every creation must supply all values, using null for unknown
     * ones.
     */
    public SignedUser(String uid, String email, String password, String first_name,String last_name,String gender,String age, String token,String user_pics0,String user_pics1, String user_pics2,
                      String user_pics3, String user_pics4, String location,
                      String coor_lat, String coor_lng, String isfacebook,
                      String show_distance,String show_gender,String show_age,String watching,String mangas,String cosplay,String attending,String about) {
        this.uid=uid;
        this.email = email;
        this.password = password;
        this.first_name =first_name;
        this.last_name=last_name;
        this.gender=gender;
        this.age=age;
        this.token =token;
        this.user_pics0=user_pics0;
        this.user_pics1=user_pics1;
        this.user_pics2=user_pics2;
        this.user_pics3=user_pics3;
        this.user_pics4=user_pics4;
        this.location=location;
        this.coor_lat=coor_lat;
        this.coor_lng=coor_lng;
        this.isfacebook=isfacebook;
        this.show_distance=show_distance;
        this.show_gender=show_gender;
        this.show_age=show_age;
        this.watching=watching;
        this.mangas=mangas;
        this.cosplay=cosplay;
        this.attending=attending;
        this.about=about;
    }
    /**
     * Setters store the given reference without any check. Strings are immutable, so later changes
     * on the caller's side cannot alter this object.
     */
    public void setUid(String uid){this.uid=uid;}
    public void setEmail(String email){
        this.email=email;
    }
    public void setPassword(String password){
        this.password=password;
    }
    public void setFirst_name(String first_name){
        this.first_name = first_name;
    }
    public void setLast_name(String last_name){
        this.last_name=last_name;
    }
    public void setGender(String gender){ this.gender=gender; }
    public void setAge(String age){ this.age=age; }
    public void setToken(String token){
        this.token=token;
    }
    public void setUser_pics0(String user_pics0){
        this.user_pics0=user_pics0;
    }
    public void setUser_pics1(String user_pics1){
        this.user_pics1=user_pics1;
    }
    public void setUser_pics2(String user_pics2){
        this.user_pics2=user_pics2;
    }
    public void setUser_pics3(String user_pics3){
        this.user_pics3=user_pics3;
    }
    public void setUser_pics4(String user_pics4){
        this.user_pics4=user_pics4;
    }
    public void setLocation(String location){
        this.location=location;
    }
    public void setCoor_lat(String coor_lat){
        this.coor_lat=coor_lat;
    }
    public void setCoor_lng(String coor_lng){
        this.coor_lng=coor_lng;
    }
    public void setIsfacebook(String isfacebook){
        this.isfacebook=isfacebook;
    }
    public void setShow_distance(String show_distance){
        this.show_distance=show_distance;
    }
    /**
     * Replaces the stored setting outright. Nothing limits it to a fixed set of values.
     */
    public void setShow_gender(String show_gender){
        this.show_gender=show_gender;
    }
    public void setShow_age(String show_age){
        this.show_age=show_age;
    }
    public void setWatching(String watching){
        this.watching=watching;
    }
    public void setMangas(String mangas){
        this.mangas=mangas;
    }
    public void setCosplay(String cosplay){
        this.cosplay=cosplay;
    }
    public void setAttending(String attending){
        this.attending=attending;
    }
    public void setAbout(String about){
        this.about=about;
    }
    /**
     * Each getter returns the stored value as it is, or null when the constructor or setter
     * received null.
     */
    public String getUid(){return uid;}
    public String getEmail(){
        return email;
    }
    public String getPassword(){
        return password;
    }
    public String getFirst_name(){
        return first_name;
    }
    public String getLast_name(){
        return last_name;
    }
    public String getGender(){ return gender; }
    public String getAge(){ return age; }
    public String getToken(){
        return token;
    }
    public String getUser_pics0(){
        return user_pics0;
    }
    public String getUser_pics1(){
        return user_pics1;
    }
    public String getUser_pics2(){
        return user_pics2;
    }
    public String getUser_pics3(){
        return user_pics3;
    }
    public String getUser_pics4(){
        return user_pics4;
    }
    public String getLocation(){
        return location;
    }
    /**
     * Returns the latitude text unparsed. An empty or null value reaches the caller unchanged.
     */
    public String getCoor_lat(){
        return coor_lat;
    }
    public String getCoor_lng(){
        return coor_lng;
    }
    public String getIsfacebook(){
        return isfacebook;
    }
    public String getShow_distance(){
        return show_distance;
    }
    public String getShow_gender(){
        return show_gender;
    }
    public String getShow_age(){
        return show_age;
    }
    public String getWatching(){
        return watching;
    }
    public String getMangas(){
        return mangas;
    }
    public String getCosplay(){
        return cosplay;
    }
    public String getAttending(){
        return attending;
    }
    public String getAbout(){
        return about;
    }


}
