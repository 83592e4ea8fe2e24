/*
 * Lists points of interest as cards showing name, address and type, and passes user actions to the
 * hosting PointOfInterestActivity. Tapping a card moves the map camera to that point, and the edit
 * icon starts editing it. The delete icon asks for confirmation and deletes only on Yes. The card
 * at selectedPosition gets the highlighted ring background and every other card the grey one. The
 * constructor stores the caller's list as given.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;

import java.util.List;

import ui.dialog.alert.Dialog;
import ui.dialog.alert.DialogBuilder;
import ui.dialog.alert.DialogListener;

public class PointOfInterestAdapter extends RecyclerView.Adapter<PointOfInterestAdapter.PoiViewHolder> {
    /**
     * Starts at 0, so the first card is highlighted before any tap.
     */
    private int selectedPosition = 0;

    private List<PointOfInterest> pois;
    private Context context;
    /**
     * Cast to PointOfInterestActivity inside each click handler, so this must be that activity.
     * Any other Activity throws ClassCastException on the first tap.
     */
    private Activity activity;

    public PointOfInterestAdapter(Context context, Activity activity, List<PointOfInterest> pois) {
        this.context = context;
        this.pois = pois;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final PoiViewHolder holder, final int position) {
        final PointOfInterest poi = pois.get(position);

        holder.row.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped index. The background is chosen from selectedPosition only in
                // onBindViewHolder, so the highlight moves when rows are bound again.
                selectedPosition = position;
                ((PointOfInterestActivity) activity).moveCameraToInterest(poi);
            }
        });


        // Both branches set a background, so a recycled card never keeps the highlight of the
        // position it showed before.
        if (selectedPosition == position) {
            holder.row.setBackgroundResource(R.drawable.geofence_on_ring_list);
        } else {
            holder.row.setBackgroundResource(R.drawable.geofence_on_grey_ring_list);
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PointOfInterestActivity) activity).editPointOfInterest(poi);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setTitle("Delete POI!");
                dialogBuilder.setMessage("Would you like to delete this poi?");
                // The back button closes the dialog, but a touch outside it does not.
                dialogBuilder.setCancelable(true);
                dialogBuilder.setCanceledOnTouchOutside(false);
                // The point is deleted only on Yes, and the dialog then closes. No just closes the
                // dialog.
                dialogBuilder.setPositiveButton("Yes", new DialogListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        ((PointOfInterestActivity) activity).deletePointOfInterest(poi);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.build().show();

            }
        });

        holder.nameText.setText(poi.getName());
        holder.addressText.setText(poi.getAddress());
        holder.typeText.setText(poi.getType());
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_list, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // pois must not be null, because size() is called directly.
        return pois.size() ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, addressText, typeText;
        ImageView deleteButton, editButton;
        LinearLayout row;

        public PoiViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            addressText = (TextView) itemView.findViewById(R.id.txt_address);
            typeText = (TextView) itemView.findViewById(R.id.txt_type);
            // This LinearLayout takes both the card tap and the ring background.
            row = (LinearLayout) itemView.findViewById(R.id.reltvPoi);

            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_poi);
            editButton = (ImageView) itemView.findViewById(R.id.img_edit_poi);

        }
    }
}
