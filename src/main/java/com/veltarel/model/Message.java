/*
 * Read-only notification record. It is Serializable, so a whole notification can be passed as a
 * Serializable intent extra.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * A notification from "notifications" (api/notifications). Field names are the JSON keys.
 */
public class Message implements Serializable {

    private String id;
    private String type;
    private String device_name;
    private String description;
    private String timestamp;
    /**
     * Coordinates stay strings and may be null when the reply lacks them; parse before use.
     */
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDescription() {
        return description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
