package com.veltarel.model;

/**
 * A row of a report: "stoppages" and "drives" (api/reports/{type}) or "overSpeeds". Field names
 * are the JSON keys; each report fills only its own fields.
 */
public class EventInfo {

    /**
     * One flat class serves several reports, so most fields in any given row are null.
     */
    private String start;
    private String end;
    private String duration;
    private String address;
    /**
     * Speeds and lengths stay strings, as the server sends them; callers convert and format them.
     */
    private String top_speed;
    private String avg_speed;
    private String route_length;
    /**
     * The start and end addresses belong together with start_latitude and start_longitude.
     */
    private String start_address;
    private String end_address;
    /**
     * These stop times are separate from start, end and duration, so a screen must read the set
     * its own report fills.
     */
    private String stop_start;
    private String stop_end;
    private String stop_duration;
    /**
     * Coordinates are strings; Double.parseDouble on one that is absent (null) throws, so a caller
     * must check before it places a marker.
     */
    private String latitude;
    private String longitude;
    private String start_latitude;
    private String start_longitude;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDuration() {
        return duration;
    }

    public String getAddress() {
        return address;
    }

    public String getTop_speed() {
        return top_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getRoute_length() {
        return route_length;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getStop_start() {
        return stop_start;
    }

    public String getStop_end() {
        return stop_end;
    }

    public String getStop_duration() {
        return stop_duration;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStart_latitude() {
        return start_latitude;
    }

    public String getStart_longitude() {
        return start_longitude;
    }
}
