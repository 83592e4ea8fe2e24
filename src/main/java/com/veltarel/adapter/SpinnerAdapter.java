/*
 * Shows plain strings in a spinner, with one layout for dropdown rows and another for the selected
 * item; both methods inflate a new view on every call and set its single text view to the item at
 * that position.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.neo.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, String[] values) {
        super(context, 0, values);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String value = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_spinner_listview, parent, false);
        TextView textView = view.findViewById(R.id.tv_list);

        textView.setText(value);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String value = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The selected item uses its own layout and text view id, separate from the dropdown rows.
        View view = inflater.inflate(R.layout.comman_spinner_selectedview, parent, false);
        TextView textView = view.findViewById(R.id.tv_selected);

        textView.setText(value);
        return view;
    }

}
