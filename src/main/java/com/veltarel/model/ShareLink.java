/*
 * Read-only share-link record. It is Serializable, so a link can be handed to another screen
 * whole.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * A share link from "sharedDevices" (api/share). Field names are the JSON keys.
 */
public class ShareLink implements Serializable {

    private int id;
    private int device_id;
    private String device_name;
    private String name;
    /**
     * Times and the token stay strings as received; nothing here parses them or checks expiry.
     */
    private String start_at;
    private String expiry_at;
    private String token;

    public int getId() {
        return id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getName() {
        return name;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getExpiry_at() {
        return expiry_at;
    }

    public String getToken() {
        return token;
    }
}
