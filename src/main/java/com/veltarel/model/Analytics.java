/*
 * Read-only per-day statistics filled from JSON, with no setters and no logic.
 */
package com.veltarel.model;

/**
 * One day of "analytics" (api/device/analytics). Field names are the JSON keys; the figures are
 * numeric strings.
 */
public class Analytics {

    private String date;
    /**
     * These figures arrive as strings; callers parse them, and a key missing from the reply leaves
     * the field null, which makes a parse throw.
     */
    private String distance_travelled;
    private String stoppage_time;
    private String moving_time;
    private String max_speed;
    private String avg_speed;

    public String getDate() {
        return date;
    }

    public String getDistance_travelled() {
        return distance_travelled;
    }

    public String getStoppage_time() {
        return stoppage_time;
    }

    public String getMoving_time() {
        return moving_time;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }
}
