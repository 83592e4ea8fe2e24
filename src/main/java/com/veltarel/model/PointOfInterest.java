/*
 * Read-only place record. It is Serializable, and so is its nested Geofence, so that it can be
 * passed whole between screens.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * A place from "point_of_interests" (api/pois). Field names are the JSON keys. vertices is a
 * string holding a JSON array of "lat,lng" strings; geofence comes only with a device_id query.
 */
public class PointOfInterest implements Serializable {

    private int id;
    private String name;
    private String address;
    private String type;
    /**
     * shape tells which geometry applies: a circle uses latitude, longitude and radius, while
     * other shapes use vertices.
     */
    private String shape;
    private String latitude;
    private String longitude;
    private String radius;
    /**
     * Needs its own JSON parse to become a list of points, and each "lat,lng" entry must then be
     * split and parsed.
     */
    private String vertices;
    private Geofence geofence;

    /**
     * Must be Serializable as well, or serializing a PointOfInterest that holds one throws
     * NotSerializableException.
     */
    public static class Geofence implements Serializable {
        /**
         * Ints, so they read 0 when the keys are missing.
         */
        private int in;
        private int out;

        public int getIn() {
            return in;
        }

        public int getOut() {
            return out;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getShape() {
        return shape;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }

    public String getVertices() {
        return vertices;
    }

    public Geofence getGeofence() {
        return geofence;
    }
}
