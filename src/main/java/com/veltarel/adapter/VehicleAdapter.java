/*
 * Shows a card for each vehicle and opens the tracking screen for it on tap. The card holds the
 * vehicle's icon, ignition, connection, AC, temperature, fuel and defence indicators, plus its
 * name, last report time, status, address and speed. A vehicle whose expiration date has been
 * reached shows a renew button in place of the stats and address, and the button opens the expiry
 * screen for it. Each bind stores its vehicle in the holder, so a remote icon that loads late can
 * check that the holder still shows the same vehicle. The list given to the constructor is used as
 * it is, and null counts as empty.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {
    private List<Vehicle> vehicles = new ArrayList<>();
    private Context context;

    public VehicleAdapter(Context context, Activity activity, List<Vehicle> vehicles) {
        // The renew click casts this context to Activity to start a screen, so an Activity context
        // is required.
        this.context = context;
        this.vehicles = vehicles;
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout card;
        TextView nameText, addressText, lastTimeText, statusText, unitText, speedText, renewButton;
        ImageView ignitionIcon, connectionIcon, acIcon, vehicleImage, defenceIcon;
        LinearLayout temperatureLayout, fuelLayout, statsLayout;
        TextView temperatureText, fuelText;
        /**
         * The vehicle most recently bound into this holder. The Glide callback compares it by
         * reference with the vehicle its load was started for.
         */
        Vehicle boundVehicle;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            card = (LinearLayout) itemView.findViewById(R.id.vehicleinfoCard);

            nameText = (TextView) itemView.findViewById(R.id.txt_device);
            addressText = (TextView) itemView.findViewById(R.id.txt_device_address);
            speedText = (TextView) itemView.findViewById(R.id.txt_device_speed);

            ignitionIcon = (ImageView) itemView.findViewById(R.id.image_ignition_status);
            connectionIcon = (ImageView) itemView.findViewById(R.id.img_connection_status);
            acIcon = (ImageView) itemView.findViewById(R.id.image_ac);

            statusText = (TextView) itemView.findViewById(R.id.txt_device_status);
            lastTimeText = (TextView) itemView.findViewById(R.id.txt_vehicle_last_time);
            unitText = (TextView) itemView.findViewById(R.id.txt_unit_of_speed);

            vehicleImage = (ImageView) itemView.findViewById(R.id.image);
            vehicleImage.setScaleType(ImageView.ScaleType.FIT_XY);
            defenceIcon = (ImageView) itemView.findViewById(R.id.img_defence);

            temperatureLayout = (LinearLayout) itemView.findViewById(R.id.linearTemperature);
            temperatureText = (TextView) itemView.findViewById(R.id.txt_temperature);
            fuelLayout = (LinearLayout) itemView.findViewById(R.id.linearFuel);
            fuelText = (TextView) itemView.findViewById(R.id.txt_fuel);

            statsLayout = (LinearLayout) itemView.findViewById(R.id.layoutStats);
            renewButton = (TextView) itemView.findViewById(R.id.txt_renew);
            // Set once per holder. getAdapterPosition reads the row at click time, so recycling
            // does not send the wrong vehicle.
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ExpiryVehicleListActivity.class);
                    // If the row was removed before layout ran again, getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1) and vehicles.get throws.
                    intent.putExtra("vehicle", vehicles.get(getAdapterPosition()));
                    ((Activity) context).startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final VehicleViewHolder holder, int i) {
        final Vehicle vehicle = vehicles.get(i);

        // Picks the icon in this order: a bundled drawable named after icon_file, then the remote
        // icon, then a car icon chosen from the vehicle state. A blank icon_file gets the car icon
        // for the vehicle state.
        holder.boundVehicle = vehicle;
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String imageName = vehicle.getIcon_file();
            // Strips the extension, for example "truck.png" becomes "truck". A name without a dot
            // is used as it is.
            imageName = AppUtils.withoutExtension(imageName);
            // A positive id means the app bundles a drawable with that name. Its bitmap is then
            // built by AppUtils at 80 by 80 and set directly, with no remote request.
            if (AppUtils.getDrawableId(context, imageName) > 0) {
                Log.i("Image>>>", imageName);
                Log.i("Image>>>", "Found");
                holder.vehicleImage.setImageBitmap(AppUtils.createScaledDrawableBitmap(context, imageName, 80, 80));
            } else {
                if (vehicle.getIcon() != null) {
                    Log.i("Image>>>", "No Found");

                    Log.i("Image>>> Url", AppUtils.getBaseUrl(context) + vehicle.getIcon());
                    // The remote icon is fetched as a bitmap through a CustomTarget that asks
                    // Glide for 50 by 50. Glide ties the request to the context's lifecycle.
                    Glide.with(context)
                            .asBitmap()
                            .load(AppUtils.getFullUrl(context,vehicle.getIcon()))
                            .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(50, 50) {

                                @Override
                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    // Dropped if the holder was bound to another vehicle
                                    // before the bitmap arrived.
                                    if (holder.boundVehicle == vehicle)
                                        holder.vehicleImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                            });
                } else {
                    // With no icon file in the app and no remote icon, the car icon for the
                    // vehicle state is loaded through Glide. The same resource is also the
                    // placeholder, so the view never shows blank while it loads.
                    Glide.with(context)
                            .load(AppUtils.getCarIconResource(context, vehicle.getState()))
                            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(AppUtils.getCarIconResource(context, vehicle.getState())))
                            .into(holder.vehicleImage);
                }
            }
        } else {
            // A null or blank icon_file skips both lookups and sets the state's car icon directly.
            holder.vehicleImage.setImageResource(AppUtils.getCarIconResource(context, vehicle.getState()));
        }

        // Only 1 counts as ignition on. Any other value shows the off icon.
        if (vehicle.getIgnition_status() == 1)
            holder.ignitionIcon.setImageResource(R.drawable.ic_iginition_on);
        else
            holder.ignitionIcon.setImageResource(R.drawable.ic_iginition_off);

        // "1" shows the AC on icon and "0" the off icon. Any other value, a null value or missing
        // sensors hide the icon. Each indicator sets visibility in every branch, so a recycled
        // card does not keep the previous vehicle's state.
        if (vehicle.getSensors() != null && vehicle.getSensors().getAc() != null && vehicle.getSensors().getAc().equals("1")) {
            holder.acIcon.setVisibility(View.VISIBLE);
            holder.acIcon.setImageResource(R.drawable.ic_ac_icon_on);
        } else if (vehicle.getSensors() != null && vehicle.getSensors().getAc() != null && vehicle.getSensors().getAc().equals("0")) {
            holder.acIcon.setVisibility(View.VISIBLE);
            holder.acIcon.setImageResource(R.drawable.ic_ac_icon_off);
        } else
            holder.acIcon.setVisibility(View.GONE);

        // Temperature and fuel are shown only when they are non-blank after trimming. The
        // untrimmed value is what gets displayed.
        if (vehicle.getSensors() != null && vehicle.getSensors().getTemperature() != null && vehicle.getSensors().getTemperature().trim().length() > 0) {
            holder.temperatureLayout.setVisibility(View.VISIBLE);
            holder.temperatureText.setText(vehicle.getSensors().getTemperature());
        } else
            holder.temperatureLayout.setVisibility(View.GONE);

        if (vehicle.getSensors() != null && vehicle.getSensors().getFuel() != null && vehicle.getSensors().getFuel().trim().length() > 0) {
            holder.fuelLayout.setVisibility(View.VISIBLE);
            holder.fuelText.setText(vehicle.getSensors().getFuel());
        } else
            holder.fuelLayout.setVisibility(View.GONE);

        // A value of 2 shows green and 1 shows orange. Any other value shows grey.
        if (vehicle.getConnection() == 2) {
            holder.connectionIcon.setImageResource(R.drawable.connection_green);
        } else if (vehicle.getConnection() == 1) {
            holder.connectionIcon.setImageResource(R.drawable.connection_orange);
        } else {
            holder.connectionIcon.setImageResource(R.drawable.connection_grey);
        }

        holder.nameText.setText(vehicle.getName());
        // Turns a "yyyy-MM-dd HH:mm:ss" tracker time into day, short month name, two-digit year
        // and 12-hour time with an AM/PM marker.
        holder.lastTimeText.setText(AppUtils.formatDate(vehicle.getDt_tracker(),
                "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy hh:mm:ss a"));
        holder.statusText.setText(vehicle.getStatus());
        holder.addressText.setText(vehicle.getAddress());
        holder.speedText.setText(vehicle.getSpeed());
        holder.unitText.setText(vehicle.getUnit_of_speed());
        // Only a value of 1 shows the defence icon.
        if (vehicle.getDefence() == 1) {
            holder.defenceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.defenceIcon.setVisibility(View.GONE);
        }

        try {
            // A result of zero or fewer days means the expiry day has come or passed, so the stats
            // and address make way for the renew button. A null expiration date counts as not
            // expired.
            if (vehicle.getExpiration_date() != null && AppUtils.daysUntil(vehicle.getExpiration_date()) <= 0) {
                holder.statsLayout.setVisibility(View.GONE);
                holder.addressText.setVisibility(View.GONE);
                holder.renewButton.setVisibility(View.VISIBLE);
            } else {
                holder.renewButton.setVisibility(View.GONE);
                holder.statsLayout.setVisibility(View.VISIBLE);
                holder.addressText.setVisibility(View.VISIBLE);
            }

        } catch (ParseException e) {
            // A date that cannot be parsed is reported to Bugsnag, and the three visibility
            // settings are skipped for this bind.
            com.bugsnag.android.Bugsnag.notify(e);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrackingActivity.class);
                // The whole Vehicle goes to TrackingActivity under the key "device".
                intent.putExtra("device", vehicle);
                Log.e("device_id", String.valueOf(vehicle.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_vehicle_list_card, viewGroup, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    /**
     * The first position gets type 2 and the rest type 1. onCreateViewHolder ignores the type and
     * inflates the same card for both, but the split keeps the first row's holders in a separate
     * recycling pool.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFirstItem(position)) {
            return 2;
        }
        return 1;
    }

    private boolean isFirstItem(int position) {
        return position == 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions.
        return position;
    }
}
