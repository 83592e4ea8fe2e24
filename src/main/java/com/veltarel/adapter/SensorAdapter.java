/*
 * Shows one row per sensor name, filling each row's label, value text and icon from a vehicle's
 * readings. The constructor keeps the vehicle's sensors object and reads its odometer string once.
 * onCreateViewHolder inflates a row, and the holder finds its three views. onBindViewHolder then
 * picks a branch by the exact sensor name at that position and maps that reading to text and a
 * drawable. A name that no branch matches gets only its label, with empty value text and no icon.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SensorViewHolder> {

    /**
     * Sensors object taken from the vehicle at construction; its getters are called on every bind.
     * It must be non-null whenever a row other than odometer is bound.
     */
    Vehicle.Sensors sensors;
    /**
     * Odometer text read once in the constructor and shown as it is, with no formatting or units
     * added.
     */
    String odometer;
    private Context context;
    /**
     * Decides how many rows there are and their order. The caller's list replaces this empty
     * default. Matching in bind is exact and case-sensitive, so a name such as "Fuel" falls
     * through to no branch.
     */
    private List<String> sensorNames = new ArrayList<>();

    /**
     * The vehicle must be non-null, because both of its getters are called here at once.
     */
    public SensorAdapter(Context context, Vehicle vehicle, List<String> sensorNames) {
        this.context = context;
        this.sensorNames = sensorNames;
        this.sensors = vehicle.getSensors();
        odometer = vehicle.getOdometer();
    }


    @Override
    public void onBindViewHolder(SensorViewHolder holder, int position) {
        String sensorName = sensorNames.get(position);
        // The label comes from AppUtils.capitalizeFirstLetter applied to the raw name. The ac
        // branch below overwrites it.
        holder.nameView.setText(AppUtils.capitalizeFirstLetter(sensorName));
        // A recycled row keeps no value or icon of the sensor it showed before.
        holder.valueView.setText("");
        holder.icon.setImageDrawable(null);
        Drawable d;
        // Odometer has no missing-reading case: its icon is always the milestone one. A null
        // odometer string just leaves the TextView empty.
        if(sensorName.equals("odometer")) {
            holder.valueView.setText(odometer);
            d = context.getResources().getDrawable(R.drawable.ic_milestone);
            holder.icon.setImageDrawable(d);
        }    else
        if(sensorName.equals("ignition")) {
           // The two-state readings (ignition, ac, charging, parking) all follow one pattern. "1"
           // shows On with the on icon, "0" shows Off with the off icon, and any other string
           // shows the grey icon with blank text. Null is handled the same way as an unknown
           // string.
           if(sensors.getIgnition()!=null) {
                if(sensors.getIgnition().equalsIgnoreCase("1")) {
                    holder.valueView.setText("On");
                    d = context.getResources().getDrawable(R.drawable.ic_iginition_on);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getIgnition().equalsIgnoreCase("0")) {
                    holder.valueView.setText("Off");
                    d = context.getResources().getDrawable(R.drawable.ic_iginition_off);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_iginition_grey);
                    holder.icon.setImageDrawable(d);
                }
            }
           else {
               d = context.getResources().getDrawable(R.drawable.ic_iginition_grey);
               holder.icon.setImageDrawable(d);
           }
        }
        else
        if(sensorName.equals("ac")) {
            // AC is the only label shown fully upper-case: "ac".toUpperCase() gives "AC",
            // replacing the label set at the top of the method.
            holder.nameView.setText(sensorName.toUpperCase());
            if(sensors.getAc()!=null) {
                if(sensors.getAc().equalsIgnoreCase("1")) {
                    holder.valueView.setText("On");
                    d = context.getResources().getDrawable(R.drawable.ic_ac_on);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getAc().equalsIgnoreCase("0")) {
                    holder.valueView.setText("Off");
                    d = context.getResources().getDrawable(R.drawable.ic_ac_off);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_ac_grey);
                    holder.icon.setImageDrawable(d);
                }
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_ac_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("battery")) {
            // Battery, fuel and temp share one pattern. Any non-null reading is shown as raw text
            // with the coloured icon, with no parsing, range check or units. Only null gives the
            // grey icon.
            if(sensors.getBattery()!=null) {
                d = context.getResources().getDrawable(R.drawable.ic_battery_green);
                holder.icon.setImageDrawable(d);
                holder.valueView.setText(sensors.getBattery());
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_battery_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("charging")) {
            if(sensors.getCharging()!=null) {
                if(sensors.getCharging().equalsIgnoreCase("1")) {
                    holder.valueView.setText("On");
                    d = context.getResources().getDrawable(R.drawable.ic_chargin_on);
                    holder.icon.setImageDrawable(d);
                }
                else if (sensors.getCharging().equalsIgnoreCase("0")) {
                    holder.valueView.setText("Off");
                    d = context.getResources().getDrawable(R.drawable.ic_chargin_off);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_charging_grey);
                    holder.icon.setImageDrawable(d);
                }
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_charging_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("door")) {
            if(sensors.getDoor()!=null) {
                // This capitalized raw value stays visible only when the reading is neither "1"
                // nor "0", since both of those branches overwrite it. An unknown door value
                // therefore shows its own text next to the grey icon.
                holder.valueView.setText(AppUtils.capitalizeFirstLetter(sensors.getDoor()));
                if(sensors.getDoor().equalsIgnoreCase("1")) {
                    holder.valueView.setText("Opened ");
                    d = context.getResources().getDrawable(R.drawable.ic_car_door_opened);
                    holder.icon.setImageDrawable(d);
                }
                else if (sensors.getDoor().equalsIgnoreCase("0")) {
                    holder.valueView.setText("Closed");
                    d = context.getResources().getDrawable(R.drawable.ic_car_door_closed);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_car_door_grey);
                    holder.icon.setImageDrawable(d);
                }
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_car_door_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("fuel")) {
            if(sensors.getFuel()!=null) {
                d = context.getResources().getDrawable(R.drawable.ic_fuel_green);
                holder.icon.setImageDrawable(d);
                holder.valueView.setText(sensors.getFuel());
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_fuel_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("network")) {
            // Network rows show only an icon, so the value text stays empty in every case.
            holder.valueView.setText("");
            if(sensors.getNetwork()!=null) {
                // Values "1" to "5" pick the connected icon of the same number; for example "3"
                // gives ic_network_connected_3. Any other non-null string, such as "0" or "6",
                // gives the disconnected icon, and null gives the grey one.
                if(sensors.getNetwork().equalsIgnoreCase("1")) {

                    d = context.getResources().getDrawable(R.drawable.ic_network_connected_1);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getNetwork().equalsIgnoreCase("2")) {
                    d = context.getResources().getDrawable(R.drawable.ic_network_connected_2);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getNetwork().equalsIgnoreCase("3")) {
                    d = context.getResources().getDrawable(R.drawable.ic_network_connected_3);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getNetwork().equalsIgnoreCase("4")) {
                    d = context.getResources().getDrawable(R.drawable.ic_network_connected_4);
                    holder.icon.setImageDrawable(d);
                }
                else if(sensors.getNetwork().equalsIgnoreCase("5")) {
                    d = context.getResources().getDrawable(R.drawable.ic_network_connected_5);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_network_disconnected);
                    holder.icon.setImageDrawable(d);
                }
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_network_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("temp")) {
            // The row key is "temp" but the reading comes from getTemperature, so the list must
            // use the short key.
            if(sensors.getTemperature()!=null) {
                d = context.getResources().getDrawable(R.drawable.ic_temparature);
                holder.icon.setImageDrawable(d);
                holder.valueView.setText(sensors.getTemperature());
            }
            else {
                d = context.getResources().getDrawable(R.drawable.ic_temparature_grey);
                holder.icon.setImageDrawable(d);
            }
        }
        else
        if(sensorName.equals("parking")) {
            // Parking follows the same on, off and grey mapping as ignition, ac and charging.
            if(sensors.getParking()!=null) {
                if(sensors.getParking().equalsIgnoreCase("1")) {
                    holder.valueView.setText("On");
                    d = context.getResources().getDrawable(R.drawable.ic_parking_on);
                    holder.icon.setImageDrawable(d);
                }
                else if (sensors.getParking().equalsIgnoreCase("0")) {
                    holder.valueView.setText("Off");
                    d = context.getResources().getDrawable(R.drawable.ic_parking_off);
                    holder.icon.setImageDrawable(d);
                }
                else {
                    d = context.getResources().getDrawable(R.drawable.ic_parking_grey);
                    holder.icon.setImageDrawable(d);
                }
            }
        else {
                d = context.getResources().getDrawable(R.drawable.ic_parking_grey);
                holder.icon.setImageDrawable(d);
            }
        }
    }

    @Override
    public SensorAdapter.SensorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false inflates the row without adding it to the parent, because RecyclerView
        // attaches rows itself. With true, inflate would return the parent instead of the row.
        View sensorView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sesnor_list_view, viewGroup, false);
        return new SensorViewHolder(sensorView);
    }

    @Override
    public int getItemCount() {
        // One row per list entry, so a name that appears twice gives two identical rows.
        return sensorNames.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it identifies a slot in the list rather than a
        // particular sensor.
        return i;
    }


    /**
     * Looks up the row's icon, value and name views once, when the row is created, so each bind
     * can set them without searching the layout. It is a non-static inner class, so every holder
     * also keeps a reference to its adapter.
     */
    public class SensorViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView valueView;
        TextView nameView;

        public SensorViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_sensor);
            valueView = itemView.findViewById(R.id.txt_sensor_value);
            nameView = itemView.findViewById(R.id.txt_sensor_name);
        }
    }
}
