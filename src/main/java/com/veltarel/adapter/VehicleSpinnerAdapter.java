/*
 * Shows Vehicle names in a spinner, using one layout for the open drop-down list and another for
 * the selected item of the closed spinner.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

public class VehicleSpinnerAdapter extends ArrayAdapter<Vehicle> {

	public VehicleSpinnerAdapter(Context context, Vehicle[] vehicles) {
		// Resource id 0 is passed because both view methods inflate their own layouts.
		super(context, 0,vehicles);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {		
		  // Each call inflates a new ms__list_item row; convertView is not reused.
		  Vehicle vehicle=getItem(position);
		  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		  View vehicleView= inflater.inflate(R.layout.ms__list_item, parent, false);
		  TextView textView=(TextView)vehicleView.findViewById(R.id.tv_list);
		  textView.setText(vehicle.getName());
		
		return vehicleView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		  // The closed spinner shows the selected vehicle's name in the spinner_textview layout.
		  Vehicle vehicle=getItem(position);
		  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		  View vehicleView= inflater.inflate(R.layout.spinner_textview, parent, false);
		  TextView textView=(TextView)vehicleView.findViewById(R.id.tv_selected);
		  textView.setText(vehicle.getName());	
		  return vehicleView;
	}
}
