/*
 * Shows a fixed list of nine place categories; tapping one opens Google Maps searching for that
 * category around the given coordinates. The dialog window and its full-width layout are set up
 * only on the first show(). Later calls reuse them and only rebuild the item array and the
 * adapter. Each item's title becomes the search query.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.adapter.NearByAdapter;
import com.veltarel.model.NearBy;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

public class NearbyPlacesDialog {
    private Context context;
    private Dialog dialog;
    private ListView listView;

    private double latitude;
    private double longitude;

    public NearbyPlacesDialog(Context context, double latitude, double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void show() {

        // Content and window attributes are applied once, inside this branch, and they are already
        // in place when dialog.show() runs at the end of the method.
        if (dialog == null) {
            dialog = new Dialog(context);

            dialog.setContentView(R.layout.dialog_near_by);

            WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }

        // Declared final so the click listener below can read it; array positions match the list
        // rows, which is how i picks the tapped item.
        final NearBy[] items = {
                new NearBy(R.drawable.ic_hospital, AppUtils.capitalizeFirstLetter("hospital")),
                new NearBy(R.drawable.ic_atm, AppUtils.capitalizeFirstLetter("atm")),
                new NearBy(R.drawable.ic_restaurant, AppUtils.capitalizeWords("restaurant")),
                new NearBy(R.drawable.ic_petrolpump, AppUtils.capitalizeWords("petrol pump")),
                new NearBy(R.drawable.ic_gasstation, AppUtils.capitalizeWords("gas station")),
                new NearBy(R.drawable.ic_hotels, AppUtils.capitalizeWords("hotel")),
                new NearBy(R.drawable.ic_police_station, AppUtils.capitalizeWords("police station")),
                new NearBy(R.drawable.ic_shopping_mall, AppUtils.capitalizeWords("shopping mall")),
                new NearBy(R.drawable.ic_service_station, AppUtils.capitalizeWords("service point"))};

        listView = (ListView) dialog.findViewById(R.id.list);

        NearByAdapter adapter = new NearByAdapter(context, R.layout.nearby_list_item, items);

        listView = (ListView) dialog.findViewById(R.id.listnearby);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item's title fills q and the stored coordinates fill sll, so latitude 12.5
                // and longitude 77.25 give "sll=12.5,77.25".
                final String location = "http://maps.google.com/maps?q=" + items[i].title + "&" + "sll=" + latitude + "," + longitude + "&" + "dirflg=d&layer=t";
                Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                // Naming the class sends the intent only to the Maps app's activity; if that
                // activity is not installed, startActivity throws ActivityNotFoundException.
                mapsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(mapsIntent);
            }
        });

        dialog.show();
    }
}
