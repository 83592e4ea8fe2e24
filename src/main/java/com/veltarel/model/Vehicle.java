/*
 * Holds one vehicle exactly as the server describes it. Most values stay strings; nested objects
 * hold sensor readings and properties. A few setters let screens change a loaded copy: defence,
 * icon id, expiry status and cart flag. Because writeToParcel serializes the current state, those
 * changes travel with the object. To cross screens it is parcelled as its own JSON, and toObjects
 * turns a received array back into Vehicle[].
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One vehicle as the server sends it in "devices" (api/devices) or "device" (api/track). Field
 * names are the JSON keys.
 */
public class Vehicle implements Parcelable {

    private int id;
    private String name;
    private String title;
    private String address;
    /**
     * Coordinates and speed are strings; parse them before placing a marker or doing arithmetic.
     */
    private String latitude;
    private String longitude;
    private String last_latitude;
    private String last_longitude;
    /**
     * The only float field, so it can feed a marker rotation directly.
     */
    private float angle;
    private String speed;
    private String unit_of_speed;
    private String state;
    private String status;
    private String dt_tracker;
    private String info;
    /**
     * These status flags are ints, and a key missing from the reply reads as 0, the same as "off".
     */
    private int ignition_status;
    private int connection;
    private int defence;
    private int blocked;
    private int fine_address;
    private int fuel_cut;
    /**
     * Null when the reply has no "properties" key, and the same holds for sensors, so check before
     * calling getLocateable or a sensor getter.
     */
    private Properties properties;
    private String sim_number;
    private String icon_file;
    private String icon;
    private int device_icon_id;
    private String odometer;
    private Sensors sensors;
    private String expiration_date;
    private String expiry_status;
    private boolean is_add_to_cart;

    /**
     * Every reading is a string, possibly null, and formatting is up to the caller.
     */
    public static class Sensors {
        private String ignition;
        private String ac;
        private String battery;
        private String charging;
        private String door;
        private String fuel;
        private String network;
        private String temperature;
        private String parking;

        public String getIgnition() {
            return ignition;
        }

        public String getAc() {
            return ac;
        }

        public String getBattery() {
            return battery;
        }

        public String getCharging() {
            return charging;
        }

        public String getDoor() {
            return door;
        }

        public String getFuel() {
            return fuel;
        }

        public String getNetwork() {
            return network;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getParking() {
            return parking;
        }
    }

    public static class Properties {
        private int locateable;

        public int getLocateable() {
            return locateable;
        }
    }

    /**
     * The vehicles of a parcelable array extra; none when the extra is missing.
     */
    public static Vehicle[] toObjects(Parcelable[] parcelables) {
        // Returning an empty array instead of null lets callers loop without a check.
        if (parcelables == null) {
            return new Vehicle[0];
        }
        Vehicle[] vehicles = new Vehicle[parcelables.length];
        // A Parcelable[] array cannot be cast to Vehicle[] as a whole, so each element is cast on
        // its own. For example, three parcelables give a Vehicle[3] in the same order, and a
        // non-Vehicle element throws ClassCastException.
        for (int i = 0; i < parcelables.length; i++) {
            vehicles[i] = (Vehicle) parcelables[i];
        }
        return vehicles;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLast_latitude() {
        return last_latitude;
    }

    public String getLast_longitude() {
        return last_longitude;
    }

    public float getAngle() {
        return angle;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUnit_of_speed() {
        return unit_of_speed;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getDt_tracker() {
        return dt_tracker;
    }

    public String getInfo() {
        return info;
    }

    public int getIgnition_status() {
        return ignition_status;
    }

    public int getConnection() {
        return connection;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Changes only this copy; nothing here sends it to the server.
     */
    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getFine_address() {
        return fine_address;
    }

    public int getFuel_cut() {
        return fuel_cut;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getSim_number() {
        return sim_number;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public String getIcon() {
        return icon;
    }

    public int getDevice_icon_id() {
        return device_icon_id;
    }

    public void setDevice_icon_id(int device_icon_id) {
        this.device_icon_id = device_icon_id;
    }

    public String getOdometer() {
        return odometer;
    }

    public Sensors getSensors() {
        return sensors;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public String getExpiry_status() {
        return expiry_status;
    }

    /**
     * Like the other setters, this only changes local state, which is then parcelled along with
     * the rest.
     */
    public void setExpiry_status(String expiry_status) {
        this.expiry_status = expiry_status;
    }

    public boolean isIs_add_to_cart() {
        return is_add_to_cart;
    }

    public void setIs_add_to_cart(boolean is_add_to_cart) {
        this.is_add_to_cart = is_add_to_cart;
    }

    // Parcelled as its JSON text, the same form Gson reads it from.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are left out by Gson's default settings and so come back null; int and float
        // fields always travel, even when 0.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            // Parses the single string written by writeToParcel; the read must mirror that one
            // write.
            return new Gson().fromJson(in.readString(), Vehicle.class);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
