/*
 * Fills a ListView row for each NearBy item with an icon and a title. A row is inflated only when
 * no view is offered for reuse, and its child views are kept in a holder stored as the row's tag,
 * so reused rows skip the lookups.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.model.NearBy;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

public class NearByAdapter extends ArrayAdapter<NearBy> {

    Context context;
    NearBy items[] = null;

    public NearByAdapter(Context context, int layoutResourceId,
                         NearBy[] items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View row = view;
        NearByViewHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity. Any other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.nearby_list_item, parent, false);

            holder = new NearByViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.titleText = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        } else {
            holder = (NearByViewHolder) row.getTag();
        }

        NearBy nearBy = items[position];
        // Underscores become spaces before AppUtils capitalises the first letter; for example
        // "gas_station" becomes "gas station" first.
        String name = nearBy.title.replace("_", " ");
        holder.titleText.setText(AppUtils.capitalizeFirstLetter(name));

        // nearBy.icon is used as a drawable resource id.
        holder.icon.setImageDrawable(context.getResources().
                getDrawable(nearBy.icon));

        return row;
    }

    /**
     * Static so it holds no reference to the adapter. It only caches the two child views of one
     * row.
     */
    static class NearByViewHolder {
        ImageView icon;
        TextView titleText;
    }
}
