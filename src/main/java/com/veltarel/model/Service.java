/*
 * Read-only service-reminder record, filled from JSON and parcelled to other screens. The parcel
 * holds a single string of its Gson JSON, and CREATOR rebuilds the object by parsing that string.
 * Writing and reading therefore must stay symmetric.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A service reminder of a vehicle, from "device_services" (api/device/services). Field names are
 * the JSON keys.
 */
public class Service implements Parcelable {

    private int id;
    private int device_id;
    private String name;
    private int interval;
    private String interval_type;
    private String interval_unit;
    private String last_service_at;
    private String next_service_at;
    private String time_left;
    private int trigger_margin;
    /**
     * is_active and is_due are ints rather than booleans, so callers test them against numbers.
     */
    private int is_active;
    private int is_due;

    public int getId() {
        return id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getName() {
        return name;
    }

    public int getInterval() {
        return interval;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public String getInterval_unit() {
        return interval_unit;
    }

    public String getLast_service_at() {
        return last_service_at;
    }

    public String getNext_service_at() {
        return next_service_at;
    }

    public String getTime_left() {
        return time_left;
    }

    public int getTrigger_margin() {
        return trigger_margin;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getIs_due() {
        return is_due;
    }

    // Parcelled as its JSON text, the same form Gson reads it from.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves out null fields by default, so a null name is still null after the round
        // trip; int fields always travel, even when 0.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so 0 is the right answer here.
        return 0;
    }

    /**
     * Android finds this field by the exact name CREATOR; renaming it breaks unparcelling.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            // Reads the one string written above. Any field later added to the class travels with
            // no change here, as long as Gson can handle its type.
            return new Gson().fromJson(in.readString(), Service.class);
        }

        @Override
        public Service[] newArray(int size) {
            // Only allocates an array; every slot starts null.
            return new Service[size];
        }
    };
}
