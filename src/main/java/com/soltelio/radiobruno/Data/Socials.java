/*
 * Mutable bean holding one link string per social network, created empty and filled through
 * setters.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

/**
 * The radio's social links; an empty or missing one gets no tab.
 */
public class Socials implements Serializable {

    /**
     * Each link stays null until it is set; no trimming or checking happens here, so a blank
     * string is stored as given.
     */
    private String facebook;
    private String twitter;
    private String instagram;
    private String youtube;

    public Socials() {

    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }
}
