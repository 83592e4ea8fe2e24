/*
 * Read-only stop or drive details, kept as the strings received; nothing here parses times or
 * durations.
 */
package com.veltarel.model;

/**
 * A stop or drive of a history route, the "event" object of a "route" point (api/history).
 * Field names are the JSON keys.
 */
public class Event {

    private String event;
    /**
     * The stop_* and move_* fields come in two sets, each with a start, an end and a duration.
     */
    private String stop_start;
    private String stop_end;
    private String stop_duration;
    private String move_start;
    private String move_end;
    private String moving_duration;

    public String getEvent() {
        return event;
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

    public String getMove_start() {
        return move_start;
    }

    public String getMove_end() {
        return move_end;
    }

    public String getMoving_duration() {
        return moving_duration;
    }
}
