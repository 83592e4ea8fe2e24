/*
 * Read-only dealer contact card, every field a string.
 */
package com.veltarel.model;

/**
 * The dealer's contact details, "support" of api/support. Field names are the JSON keys.
 */
public class Support {

    private String name;
    private String mobile_no;
    private String alt_mobile_no;
    private String email;
    private String address;
    private String address_2;
    private String city;
    private String state;
    /**
     * Kept as a string, so leading zeros survive.
     */
    private String pincode;
    /**
     * A path as given by the server; any resolving against a base happens elsewhere.
     */
    private String image_path;

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAlt_mobile_no() {
        return alt_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getImage_path() {
        return image_path;
    }
}
