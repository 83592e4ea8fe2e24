/*
 * Read-only holder for one alert setting, filled by JSON deserialization only. is_active stays
 * text, so callers compare strings.
 */
package com.veltarel.model;

/**
 * One alert setting from "alerts" (api/settings/alerts). Field names are the JSON keys;
 * is_active is "true" or "false".
 */
public class Alerts {

    private String type;
    private String value;
    private String is_active;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getIs_active() {
        return is_active;
    }
}
