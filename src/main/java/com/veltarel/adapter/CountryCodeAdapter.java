/*
 * Shows country names with their flags in a spinner, and in the closed spinner either the name or,
 * when showDialCode is set, the country's dial code from a fixed map. Both view methods first turn
 * the country name into a small flag number and then switch on that number to pick the flag image,
 * so adding a country means updating the map and both pairs of switches. Each call inflates a
 * fresh view without reusing convertView.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.neo.R;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeAdapter extends ArrayAdapter<String> {

    /**
     * Six countries with their dial codes; a name not in this map gets no dial code text.
     */
    Map<String, String> countryCodes = new HashMap<>();
    boolean showDialCode;

    public CountryCodeAdapter(Context context, String[] countries, boolean showDialCode) {
        super(context, 0, countries);
        this.showDialCode = showDialCode;
        countryCodes.put("Ghana", "+233");
        countryCodes.put("India", "+91");
        countryCodes.put("Canada", "+1");
        countryCodes.put("Philippines", "+63");
        countryCodes.put("Zimbabwe", "+263");
        countryCodes.put("Kenya", "+254");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String value = getItem(position);

        // Flag numbers are only internal keys between the two switches; -1 for an unknown name
        // matches no case, so the image view keeps whatever the layout gives it.
        int flag;
        // Matching is exact and case-sensitive, so "india" falls to the default.
        switch (value) {
            case "Ghana":
                flag = 1;
                break;
            case "India":
                flag = 0;
                break;
            case "Canada":
                flag = 2;
                break;
            case "Zimbabwe":
                flag = 3;
                break;
            case "Kenya":
                flag = 4;
                break;
            case "Philippines":
                flag = 5;
                break;
            default:
                flag = -1;
                break;
        }
        // A new dropdown row is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_country_dropdown_view, parent, false);
        TextView textView = view.findViewById(R.id.tv_tinted_spinner);
        ImageView imageView = view.findViewById(R.id.countryFlagImage);
        switch (flag) {
            case 1:
                imageView.setImageResource(R.drawable.ghana);
                break;
            case 2:
                imageView.setImageResource(R.drawable.canada);
                break;
            case 3:
                imageView.setImageResource(R.drawable.zimbabwe);
                break;
            case 4:
                imageView.setImageResource(R.drawable.kenya);
                break;
            case 5:
                imageView.setImageResource(R.drawable.philippines);
                break;
            case 0:
                imageView.setImageResource(R.drawable.india);
                break;
        }
        textView.setText(value);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        parent.setPadding(0, 0, 0, 0);
        String value = getItem(position);

        int flag;
        switch (value) {
            case "Ghana":
                flag = 1;
                break;
            case "India":
                flag = 0;
                break;
            case "Canada":
                flag = 2;
                break;
            case "Zimbabwe":
                flag = 3;
                break;
            case "Kenya":
                flag = 4;
                break;
            case "Philippines":
                flag = 5;
                break;
            default:
                flag = -1;
                break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_country_selected, parent, false);
        // With the spinner's own padding cleared just above, zeroing this view's padding too lets
        // the flag and text sit flush with the spinner's edges.
        view.setPadding(0, 0, 0, 0);
        TextView textView = view.findViewById(R.id.tv_tinted_spinner);
        // With showDialCode set, India shows "+91" next to its flag; otherwise it shows "India".
        if (showDialCode) {
            textView.setText(countryCodes.get(value));
        } else {
            textView.setText(value);
        }

        ImageView imageView = view.findViewById(R.id.countryFlagImage);
        switch (flag) {
            case 1:
                imageView.setImageResource(R.drawable.ghana);
                break;
            case 2:
                imageView.setImageResource(R.drawable.canada);
                break;
            case 3:
                imageView.setImageResource(R.drawable.zimbabwe);
                break;
            case 4:
                imageView.setImageResource(R.drawable.kenya);
                break;
            case 5:
                imageView.setImageResource(R.drawable.philippines);
                break;
            case 0:
                imageView.setImageResource(R.drawable.india);
                break;
        }

        return view;
    }
}
