/*
 * Plain holder of one phone contact, filled through setters and starting with null fields. The id
 * has a setter but no getter, and the number set with setPhoneNumber is read back under the name
 * getMobileNumber.
 */
package com.braralor.marketyard.model;

/**
 * One phone contact: its provider id, display name and phone number.
 */
public class ContactItem {
    private int id;
    private String name;
    private String phoneNumber;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The number set with setPhoneNumber.
     */
    public String getMobileNumber() {
        return phoneNumber;
    }
}
