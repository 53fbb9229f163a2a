/*
 * Mutable bean of the radio's contact details, created empty and filled through setters; every
 * field stays null until it is set.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

import app.cache.model.LocationField;

/**
 * The radio's contacts; address is the content service's location (coordinates, name and
 * formatted address).
 */
public class Contacts implements Serializable {

    private String name;
    private String email;
    private String phone;
    /**
     * LocationField is Serializable, which this field needs so that serializing Contacts does not
     * fail. Its name and formatted address may still be null.
     */
    private LocationField address;
    private String website;

    public Contacts() {

    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public LocationField getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(LocationField address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
