/*
 * Lists vehicles with their subscription expiry and lets the user tick vehicles for a cart. The
 * list starts empty and is filled, together with a Plan, by setVehicles. Each bind shows either
 * "Expired" or the days left, shows the tick only when the plan has gateways, and mirrors the
 * vehicle's add-to-cart flag. A tap flips that flag on the Vehicle object itself and calls
 * SelectionListener, which also fires when a vehicle that is already ticked is bound.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class VehicleExpiryAdapter extends RecyclerView.Adapter<VehicleExpiryAdapter.ExpiryViewHolder> {
    private List<Vehicle> vehicles = new ArrayList<Vehicle>();
    /**
     * Set only through setVehicles; while it is null or has no gateways, the tick image stays
     * hidden.
     */
    Plan plan;
    private Context context;
    /**
     * Called after every tap and on each bind of a ticked vehicle, so it can run several times for
     * the same selection as rows are rebound.
     */
    SelectionListener listener;
    public VehicleExpiryAdapter(Context context, SelectionListener listener) {

        this.context = context;
        this.listener = listener;

    }





    @Override
    public ExpiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expiry_vehicle_list, parent, false);
        return new ExpiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExpiryViewHolder holder, final int position) {

        final Vehicle vehicle = vehicles.get(position);
        // The text and green background are reset first because holders are reused for other
        // vehicles.
        holder.expiryText.setBackground(context.getResources().getDrawable(R.drawable.text_bg_green));
        holder.expiryText.setText("");
        // The status check ignores case and treats a null or empty status as not expired.
        if(!TextUtils.isEmpty(vehicle.getExpiry_status()) && vehicle.getExpiry_status().equalsIgnoreCase("expired")){
            holder.expiryText.setText("Expired");
            holder.expiryText.setBackground(context.getResources().getDrawable(R.drawable.text_bg_red));

        }else {
            // If the date fails to parse, the text stays empty.
            try {
                // The daysUntil result is appended as is, e.g. 12 shows "Days Left: 12".
                holder.expiryText.setText("Days Left: " + AppUtils.daysUntil(vehicle.getExpiration_date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.expiryText.setBackground(context.getResources().getDrawable(R.drawable.text_bg_green));
        }

        // The tick is shown only when a plan with at least one gateway has been set.
        if(plan!=null && plan.getGateways()!=null && plan.getGateways().length>0){
            holder.checkImage.setVisibility(View.VISIBLE);
         }else {
            holder.checkImage.setVisibility(View.GONE);
        }

        // The tick state is read back from the vehicle on each bind, so it survives recycling.
        holder.checkImage.setSelected(vehicle.isIs_add_to_cart());
        if(vehicle.isIs_add_to_cart()){
            listener.onSelectionChanged();
        }
        holder.deviceText.setText(vehicle.getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the tick and writes the new state into the vehicle at the position
                // captured at bind time.
                holder.checkImage.setSelected(!holder.checkImage.isSelected());
                vehicles.get(position).setIs_add_to_cart( holder.checkImage.isSelected());
                listener.onSelectionChanged();
            }
        });
    }



    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list passed to setVehicles counts as zero rows.
        return (null != vehicles ? vehicles.size() : 0);
    }

    public void setVehicles(List<Vehicle> vehicles, Plan plan) {
        this.vehicles = vehicles;
        this.plan = plan;
        // Redraws every row, which also fires the listener again for each ticked vehicle that gets
        // bound.
        notifyDataSetChanged();
    }

    public class ExpiryViewHolder extends RecyclerView.ViewHolder {
        TextView expiryText,deviceText;
        ImageView checkImage;
        LinearLayout container;

        public ExpiryViewHolder(View view) {
            super(view);
            expiryText = (TextView) view.findViewById(R.id.txt_expiry);
            deviceText = (TextView) view.findViewById(R.id.txt_device);
            checkImage = (ImageView) view.findViewById(R.id.check_add);
            container = (LinearLayout) view.findViewById(R.id.ll_view);
        }
    }
    /**
     * Lets the host react to changes in which vehicles are ticked; it gets no arguments, so the
     * host reads the vehicles' flags itself.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
