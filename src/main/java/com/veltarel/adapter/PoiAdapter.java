/*
 * Lists points of interest in a RecyclerView, with two switches per row for entering and leaving
 * the geofence. onBindViewHolder fills in the name, address and type, gives the row a cycling
 * background and sets the switches from the POI's geofence flags. Only after that does it attach
 * the switch listeners. Each listener reads the other switch and passes both flags, the vehicle id
 * and the POI id to the protected updateGeofence hook.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {
   private List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
   /**
    * Row background drawables, used in turn by position.
    */
   private int[] colors={
            R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo,
            R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown };
    /**
     * Passed unchanged to every updateGeofence call.
     */
    int vehicleId;
    boolean geofenceChanged;
    public PoiAdapter(Context context, int vehicleId,List<PointOfInterest> pois) {
       this.pois = pois;
        this.vehicleId = vehicleId;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_device_geofence, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PoiViewHolder holder, int position) {
        // Final so the listeners created on this bind refer to this row's POI and holder.
        final PointOfInterest poi = pois.get(position);
        // The index is the position modulo six, e.g. position 7 gives index 1, the green
        // background, so the colors repeat every six rows.
        holder.background.setBackgroundResource(colors[position%(colors.length)]);
        holder.nameText.setText(AppUtils.capitalizeFirstLetter(poi.getName()));
        holder.addressText.setText(poi.getAddress());
        holder.typeText.setText(AppUtils.capitalizeFirstLetter(poi.getType()));
        // The previous row's listeners are removed first, so setting the switches sends nothing.
        // Both start off; a null geofence leaves them off.
        holder.inGeofenceSwitch.setOnCheckedChangeListener(null);
        holder.outGeofenceSwitch.setOnCheckedChangeListener(null);
        holder.inGeofenceSwitch.setChecked(false);
        holder.outGeofenceSwitch.setChecked(false);
        // A flag counts as on only when it equals 1; any other value leaves the switch off.
        if(poi.getGeofence()!=null) {
            if (poi.getGeofence().getIn() == 1) holder.inGeofenceSwitch.setChecked(true);
            if (poi.getGeofence().getOut() == 1) holder.outGeofenceSwitch.setChecked(true);
        }
        // The out listener sends its new state together with the current in state, e.g. turning
        // out on while in is off sends in=0, out=1.
        holder.outGeofenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              boolean in = holder.inGeofenceSwitch.isChecked();
               int inValue = holder.inGeofenceSwitch.isChecked()?1:0;

                geofenceChanged = isChecked || in;
                updateGeofence(inValue,isChecked? 1:0,vehicleId,poi.getId());
            }
        });

        // The in listener does the reverse, sending its new state with the current out state, so
        // every call carries both flags.
        holder.inGeofenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               boolean out = holder.outGeofenceSwitch.isChecked();
                int outValue = holder.outGeofenceSwitch.isChecked()?1:0;

                geofenceChanged = isChecked || out;
                updateGeofence(isChecked?1:0,outValue,vehicleId,poi.getId());
            }
        });

    }

    // Implemented by subclasses.
    protected void updateGeofence(int in, int out, final int vehicleId, int poiId) {
        throw null;
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the item id.
        return i;
    }


    /**
     * Holds each row's views, found once when the holder is created.
     */
    public class PoiViewHolder extends RecyclerView.ViewHolder {
        Switch inGeofenceSwitch,outGeofenceSwitch;
        TextView nameText,addressText,typeText;
        LinearLayout background;

        public PoiViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_poi_name);
            addressText = (TextView) view.findViewById(R.id.txt_poi_address);
            background = (LinearLayout) view.findViewById(R.id.liner_background);
            typeText = (TextView) view.findViewById(R.id.txt_poi_type);
            inGeofenceSwitch = (Switch) view.findViewById(R.id.switch_in_geo);
            outGeofenceSwitch = (Switch) view.findViewById(R.id.switch_out_geo);
        }
    }

}
