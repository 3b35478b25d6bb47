/*
 * Holds a title and text pair for a list row; the title is fixed at construction and only the text
 * can be replaced.
 */
package com.brilatec.senpaime;

/**
 * One row of the profile lists: a title and its text.
 */
public class Editinfodata {

    private String title;
    private String text;

    public Editinfodata(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String gettitle() {
        return title;
    }

    public String gettext() {
        return text;
    }

    public void settext(String text) {
        this.text = text;
    }
}
