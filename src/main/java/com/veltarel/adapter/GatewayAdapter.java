/*
 * Shows payment gateways as icons with a single selection mark and reports the selected gateway to
 * a listener. setGateways replaces the list and redraws every row. On each bind the row at
 * selectedPosition is marked and its gateway is passed to the listener. A tap on an unmarked row
 * moves selectedPosition and redraws all rows, so the old mark clears and the new row reports
 * itself when it is bound again.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.payment.PaymentHelper;
import com.veltarel.model.Gateway;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.GatewayViewHolder> {
    private Context context;
    private List<Gateway> gateways;
    /**
     * Index of the marked row. It starts at 0, so the first gateway is selected and reported as
     * soon as it is bound.
     */
    private int selectedPosition = 0;
    OnGatewaySelectedListener listener;
    public GatewayAdapter(Context context,OnGatewaySelectedListener listener) {
        this.gateways = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GatewayViewHolder holder, int position) {
        Gateway gateway = gateways.get(position);
        // Names are compared in lower case, and a matching drawable is found under that lower-case
        // name. For a name PaymentHelper does not recognise, the icon view is not touched here.
        if(PaymentHelper.isKnownGateway(gateway.getName().toLowerCase()))
            holder.icon.setImageResource(AppUtils.getDrawableId(this.context,gateway.getName().toLowerCase()));
        // Cleared first because holders are reused. Without it, a recycled row could keep the mark
        // of the row it showed before.
        holder.selectIcon.setSelected(false);
        if (position == selectedPosition) {
            holder.selectIcon.setSelected(true);
            // Runs on every bind of the marked row, so the listener can get the same gateway more
            // than once, for example after each notifyDataSetChanged.
            listener.onGatewaySelected(gateways.get(position));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is already marked does nothing. getAdapterPosition reads
                // the holder's position at tap time, not the position it was bound with.
                if(!holder.selectIcon.isSelected()) {
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public GatewayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gateway_list_item, parent, false);
        return new GatewayViewHolder(view);
    }

    public void setGateways(List<Gateway> gateways) {
        this.gateways = gateways;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // setGateways can store null, which counts as an empty list.
        return this.gateways == null ? 0 : this.gateways.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions.
        return position;
    }

    public class GatewayViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView selectIcon;
        LinearLayout container;

        public GatewayViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_gateway);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_select);
            container = (LinearLayout) itemView.findViewById(R.id.ll_main);
        }
    }

    public interface OnGatewaySelectedListener {
        public void onGatewaySelected(Gateway gateway);
    }
}
